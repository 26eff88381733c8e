/*
 * Shows a single placing as bold, centred text over a background icon that setData chooses from
 * the "place" value of a JSONObject. Setting the place also sets a content description, and a tap
 * shows that description as a toast.
 */
package com.hk43420.race668.views;

import com.hk43420.race668.R;

import app.ads.ToastHelper;
import app.ads.FontSizeManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

/**
 * The text size is taken once from FontSizeManager at construction and is not changed later by
 * setData.
 */
public class MyPlaceView extends AppCompatTextView {

    public MyPlaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The click sound starts off. setData turns it on only for place 98.
     */
    private void initView() {
        setTextSize(FontSizeManager.getSubTextSize());
        setTextColor(ContextCompat.getColor(getContext(), R.color.normalText));
        setGravity(Gravity.CENTER);
        setTypeface(null, android.graphics.Typeface.BOLD);
        setSoundEffectsEnabled(false); // 禁用点击音效
        setOnClickListener(click -> {
            // Shows a toast only when the content description that setData last set is not an
            // empty string.
            if (!getContentDescription().equals("")) {
                ToastHelper.getInstance().showToast(getContentDescription().toString());
            }
        });
    }

    /**
     * A missing or non-numeric "place" counts as 0 and uses the default branch.
     */
    public void setData(JSONObject obj) {
        // Places 1 to 4 each get their own trophy icon and show the number itself. Each branch
        // turns the click sound off again in case an earlier call had set place 98.
        switch (obj.optInt("place", 0)) {
            case 1:
                // 第一名
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_trophy_gold"));
                setText(String.format("%s", obj.optInt("place", 0)));
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
            case 2:
                // 第二名
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_trophy_silver"));
                setText(String.format("%s", obj.optInt("place", 0)));
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
            case 3:
                // 第三名
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_trophy_copper"));
                setText(String.format("%s", obj.optInt("place", 0)));
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
            case 4:
                // 第四名
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_trophy_iron"));
                setText(String.format("%s", obj.optInt("place", 0)));
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
            // This is the only branch that takes its text and its toast message from other keys
            // ("place98" and "place98info"), and the only one that enables the click sound.
            case 98:
                // 顯示place98文字及說明
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_scr_iron"));
                setText(String.format("%s", obj.optString("place98")));
                setSoundEffectsEnabled(true); // 启用点击音效
                setContentDescription(obj.optString("place98info"));
                break;
            // Shows a fixed label (退出) in place of a number, on the same background icon as place
            // 98.
            case 99:
                // 退出
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_scr_iron"));
                setText("退出");
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
            default:
                // 其他名次
                setBackgroundResource(FontSizeManager.getIconResId(getContext(), "ic_horseshoe_iron"));
                // Places 0 and 5 or higher, and any other value without its own case, show the
                // number on the horseshoe icon.
                setText(String.format("%s", obj.optInt("place", 0)));
                setSoundEffectsEnabled(false); // 禁用点击音效
                setContentDescription(obj.optString(""));
                break;
        }
    }
}
