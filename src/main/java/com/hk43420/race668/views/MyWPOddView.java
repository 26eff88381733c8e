/*
 * Shows a runner's win and place odds in a table inflated from a layout, with each side having an
 * odds text and a trend arrow. The constructor inflates the layout and sizes the children from
 * FontSizeManager. Later, setData reads one JSON object and sends each field through bindOddText
 * and bindUpDownImage. setData relies on fields assigned in initViews, so it only works after
 * construction.
 */
package com.hk43420.race668.views;

import com.hk43420.race668.R;

import app.ads.FontSizeManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class MyWPOddView extends TableLayout {

    private TextView winOddText;
    private TextView placeOddText;

    private ImageView winUpDownImage;
    private ImageView placeUpDownImage;

    public MyWPOddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing attachToRoot true adds the layout's children straight into this TableLayout,
        // which is why the findViewById calls below can find them on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_wp_odd, this, true);
        FontSizeManager.applyTextSize(findViewById(R.id.win_title));
        FontSizeManager.applyTextSize(findViewById(R.id.place_title));

        winOddText = findViewById(R.id.win_odd);
        winOddText.setTextSize(FontSizeManager.getSubTextSize());
        // The width is changed on the inflated view's existing LayoutParams, so the win and place
        // odds columns get the same cached width and line up.
        winOddText.getLayoutParams().width = FontSizeManager.getCachedTextWidth(getContext());
        winOddText.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);

        placeOddText = findViewById(R.id.place_odd);
        placeOddText.setTextSize(FontSizeManager.getSubTextSize());
        placeOddText.getLayoutParams().width = FontSizeManager.getCachedTextWidth(getContext());
        placeOddText.setPadding(FontSizeManager.getPaddingX(), 0, FontSizeManager.getPaddingX(), 0);

        // Arrow images are half as wide as they are tall
        winUpDownImage = findViewById(R.id.win_up_down);
        // For example, a cached text height of 40 gives an arrow 20 wide and 40 tall, and integer
        // division rounds odd heights down.
        winUpDownImage.getLayoutParams().width = FontSizeManager.getCachedTextHeight(getContext()) / 2;
        winUpDownImage.getLayoutParams().height = FontSizeManager.getCachedTextHeight(getContext());

        placeUpDownImage = findViewById(R.id.place_up_down);
        placeUpDownImage.getLayoutParams().width = FontSizeManager.getCachedTextHeight(getContext()) / 2;
        placeUpDownImage.getLayoutParams().height = FontSizeManager.getCachedTextHeight(getContext());
    }

    /**
     * oddsAttr 1 to 3 picks one of three highlight backgrounds, all with the highlighted text
     * colour, while 0 restores a transparent background and normal text.
     */
    private void bindOddText(TextView textView, String odds, int oddsAttr) {
        textView.setText(odds);

        // Unknown attribute values leave the current colours unchanged
        switch (oddsAttr) {
            case 1: {
                textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_bg_level1));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.odd_text_highlighted));
                break;
            }
            case 2: {
                textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_bg_level2));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.odd_text_highlighted));
                break;
            }
            case 3: {
                textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.odd_bg_level3));
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.odd_text_highlighted));
                break;
            }
            // Case 0 clears any highlight left by an earlier setData call on the same view,
            // because other cases never reset colours.
            case 0: {
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.odd_text_normal));
                break;
            }
        }
    }

    /**
     * A value of -1 shows the down arrow, 0 the flat one and 1 the up arrow, and any other value
     * keeps the previous image.
     */
    private void bindUpDownImage(ImageView imageView, int upDown) {
        switch (upDown) {
            case -1:
                imageView.setImageResource(R.drawable.odd_down);
                break;
            case 0:
                imageView.setImageResource(R.drawable.odd_same);
                break;
            case 1:
                imageView.setImageResource(R.drawable.odd_up);
                break;
        }
    }

    public void setData(JSONObject jsonObject) {
        // optBoolean gives false when the key is missing, so a record without the flag is shown as
        // a normal runner.
        final boolean isSCR = jsonObject.optBoolean("isSCR");
        if (isSCR){
            // A scratched runner shows "--" with plain colours and flat arrows, and its odds
            // fields are never read.
            bindOddText(winOddText, "--", 0);
            bindOddText(placeOddText, "--", 0);

            bindUpDownImage(winUpDownImage, 0);
            bindUpDownImage(placeUpDownImage, 0);
            return;
        }


        // A missing attribute or trend field falls back to 0, which gives plain colours and a flat
        // arrow instead of leaving the old state.
        bindOddText(winOddText, jsonObject.optString("winodd"), jsonObject.optInt("winattr", 0));
        bindOddText(placeOddText, jsonObject.optString("placeodd"), jsonObject.optInt("placeattr", 0));

        bindUpDownImage(winUpDownImage, jsonObject.optInt("winupdown", 0));
        bindUpDownImage(placeUpDownImage, jsonObject.optInt("placeupdown", 0));
    }
}
