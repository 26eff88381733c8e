/*
 * Static helpers that build AlertDialogs: a non-cancelable spinner with a message, a general
 * dialog whose button clicks go to a listener, a two-button shortcut to it, and a single-choice
 * list built from a map of keys to labels. createProgressDialog and showDialogWithButtons cast the
 * Context to Activity, so any other Context throws ClassCastException. createProgressDialog
 * returns its dialog unshown; the others show theirs.
 */
package ui.dialog;

import com.hk43420.race668.R;

import app.ads.FontSizeManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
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

    /**
     * which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    public interface OnDialogButtonListener {
        void onButtonClick(AlertDialog dialog, int which);
    }

    /**
     * Receives the chosen map key and its label.
     */
    public interface OnItemChosenListener {
        void onItemChosen(Object item, String label);
    }

    /**
     * Returns null when the Activity is finishing, so callers must check before calling show on
     * the result.
     */
    public static AlertDialog createProgressDialog(Context context, String message) {
        if (((Activity) context).isFinishing()) {
            return null;
        }
        // Converts 10 dp to pixels rounded to nearest: at density 2.0 this is (int) 20.5 = 20 px,
        // used for every padding here.
        int paddingPx = (int) ((context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        ProgressBar progressBar = new ProgressBar(context);

        // The spinner keeps its natural size and the text takes the rest of the row.
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_spinner));
        progressBar.setLayoutParams(wrapParams);

        TextView textView = new TextView(context);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setTextSize(FontSizeManager.getSubTextSize());
        textView.setTextColor(ContextCompat.getColor(context, R.color.dialog_text));
        textView.setText(message);
        textView.setLayoutParams(matchParams);

        layout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // The spinner and message sit side by side, vertically centred.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(progressBar);
        layout.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back press and outside taps cannot close it, so the caller must dismiss it.
        builder.setCancelable(false);
        builder.setView(layout);
        return builder.create();
    }

    public static void showDialogWithButtons(Context context, CharSequence title, CharSequence message, View customView, CharSequence positiveText, CharSequence negativeText, CharSequence neutralText, OnDialogButtonListener buttonListener) {
        // A null context or a finishing Activity returns silently, and the listener is never
        // called.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (customView != null) {
            builder.setView(customView);
        }
        if (positiveText != null) {
            // The empty handler only makes the builder add the button; clicks are handled by the
            // show listener below.
            builder.setPositiveButton(positiveText, (dialog, which) -> {
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
            });
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, (dialog, which) -> {
            });
        }
        AlertDialog dialog = builder.create();
        // Button clicks are routed to the listener once shown, so the dialog does not close by itself
        dialog.setOnShowListener(d -> {
            // Listeners are set for all three buttons even when a button's text was null. buttonListener
            // must be non-null for any click to work.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> buttonListener.onButtonClick(dialog, DialogInterface.BUTTON_POSITIVE));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> buttonListener.onButtonClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> buttonListener.onButtonClick(dialog, DialogInterface.BUTTON_NEUTRAL));
        });
        try {
            // Any exception from show is swallowed, so a failed show leaves no trace.
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnDialogButtonListener buttonListener) {
        // No custom view and no neutral text are passed, so only the positive and negative buttons
        // get text.
        showDialogWithButtons(context, title, message, null, positiveText, negativeText, null, buttonListener);
    }

    public static void showSingleChoiceDialog(Context context, String title, LinkedHashMap items, Object checkedItem, OnItemChosenListener listener) {
        final List<Object> itemValues = new ArrayList<>();
        final List<String> itemLabels = new ArrayList<>();
        // Stays -1 when no key equals checkedItem, which shows the list with nothing checked.
        int checkedIndex = -1;
        int index = 0;
        // Entries are read in the map's iteration order, insertion order for a LinkedHashMap, so
        // list index i maps back to the same key; every value must be a String or the cast throws,
        // and a null key throws on equals.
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
            builder.setTitle(title);
        }
        // A click stores the row index as the list view's tag, passes that row's key and label to
        // listener, then dismisses the dialog.
        builder.setSingleChoiceItems(itemLabels.toArray(new String[0]), checkedIndex, (dialogInterface, i) -> {
            ((AlertDialog) dialogInterface).getListView().setTag(i);
            listener.onItemChosen(itemValues.get(i), itemLabels.get(i));
            dialogInterface.dismiss();
        });
        // The dialog is shown at once and not returned, so it closes only on a choice or by the
        // builder's default cancel.
        builder.show();
    }
}
