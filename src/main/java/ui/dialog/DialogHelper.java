package ui.dialog;

import app.base.DimenIds;
import app.base.StringIds;

import app.ads.FontSizeManager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DialogHelper {

    public interface OnDialogButtonListener {
        void onButtonClick(AlertDialog dialog, int which);
    }

    public interface OnItemChosenListener {
        void onItemChosen(Object item, String label);
    }

    /**
     * The context must be an Activity, because the cast fails otherwise. Returns null when the
     * activity is finishing, so callers must check the result before showing it.
     */
    public static AlertDialog createProgressDialog(Context context, String message) {
        if (((Activity) context).isFinishing()) {
            return null;
        }
        // Converts 10dp to pixels, with +0.5 rounding to nearest. At density 2.75 this is 27.5 +
        // 0.5, which gives 28 px.
        int paddingPx = (int) ((context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        ProgressBar progressBar = new ProgressBar(context);

        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT. The spinner keeps its natural size and the
        // text takes the rest of the row.
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(-1, -2);
        progressBar.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, DimenIds.dimenId3));
        progressBar.setLayoutParams(wrapParams);

        TextView textView = new TextView(context);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setTextSize(FontSizeManager.getSubTextSize());
        textView.setTextColor(ContextCompat.getColor(context, StringIds.stringId1));
        textView.setText(message);
        textView.setLayoutParams(matchParams);

        layout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // 0 is HORIZONTAL and 16 is CENTER_VERTICAL, so the spinner and message sit side by side,
        // vertically centred.
        layout.setOrientation(0);
        layout.setGravity(16);
        layout.addView(progressBar);
        layout.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.d(false);
        builder.p(layout);
        return builder.a();
    }

    public static void showDialogWithButtons(Context context, CharSequence title, CharSequence message, View customView, CharSequence positiveText, CharSequence negativeText, CharSequence neutralText, OnDialogButtonListener buttonListener) {
        // A null context or a finishing activity returns silently and shows nothing. Any other
        // context must be an Activity.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.d(false);
        if (title != null) {
            builder.o(title);
        }
        if (message != null) {
            builder.g(message);
        }
        if (customView != null) {
            builder.p(customView);
        }
        if (positiveText != null) {
            builder.l(positiveText, (dialog, which) -> {
            });
        }
        if (negativeText != null) {
            builder.i(negativeText, (dialog, which) -> {
            });
        }
        if (neutralText != null) {
            builder.j(neutralText, (dialog, which) -> {
            });
        }
        AlertDialog dialog = builder.a();
        // Button clicks are routed to the listener once shown, so the dialog does not close by itself
        dialog.setOnShowListener(d -> {
            // The codes -1, -2 and -3 match DialogInterface.BUTTON_POSITIVE, NEGATIVE and NEUTRAL.
            // They are set for all three codes even when a button's text was null. buttonListener
            // must be non-null for any click to work.
            dialog.n(-1).setOnClickListener(v -> buttonListener.onButtonClick(dialog, -1));
            dialog.n(-2).setOnClickListener(v -> buttonListener.onButtonClick(dialog, -2));
            dialog.n(-3).setOnClickListener(v -> buttonListener.onButtonClick(dialog, -3));
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnDialogButtonListener buttonListener) {
        // Same as showDialogWithButtons, but with no custom view and no neutral button.
        showDialogWithButtons(context, title, message, null, positiveText, negativeText, null, buttonListener);
    }

    /**
     * A LinkedHashMap keeps insertion order, so index i refers to the same key in itemValues and
     * the same label in itemLabels. Values must be Strings and keys must be non-null.
     */
    public static void showSingleChoiceDialog(Context context, String title, LinkedHashMap items, Object checkedItem, OnItemChosenListener listener) {
        final List<Object> itemValues = new ArrayList<>();
        final List<String> itemLabels = new ArrayList<>();
        // Stays -1 when no key equals checkedItem, which preselects nothing. Keys are unique, so
        // at most one index matches.
        int checkedIndex = -1;
        int index = 0;
        for (Map.Entry entry : (Set<Map.Entry>) items.entrySet()) {
            itemValues.add(entry.getKey());
            itemLabels.add((String) entry.getValue());
            if (entry.getKey().equals(checkedItem)) {
                checkedIndex = index;
            }
            index++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.o(title);
        }
        builder.n((CharSequence[]) itemLabels.toArray(new String[0]), checkedIndex, (dialogInterface, i) -> {
            ((AlertDialog) dialogInterface).o().setTag(i);
            // The listener gets the chosen key and label before the dialog is dismissed.
            listener.onItemChosen(itemValues.get(i), itemLabels.get(i));
            dialogInterface.dismiss();
        });
        builder.q();
    }
}
