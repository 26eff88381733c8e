/*
 * Keeps a boolean on a preference row and shows it in the row's switch. A click on the row and a
 * toggle of the switch both offer the new value to callChangeListener and store it through
 * setChecked only if accepted, and setChecked calls notifyChanged on a real change so the row
 * rebinds. onBindViewHolder copies the stored value into the switch with its listener detached.
 * The value goes into the saved instance state only when the preference is not persistent.
 */
package com.hk43420.race668.views;

import com.hk43420.race668.R;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Preference with its own checked flag, bound to the SwitchCompat switchWidget in its row and kept
 * across instance state.
 */
public class MySwitchPreference extends Preference {
    private boolean checked;
    /**
     * An inner class, so one instance reaches this preference's callChangeListener and setChecked
     * on every bind.
     */
    private final CheckChangeListener checkListener = new CheckChangeListener();

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // onBindViewHolder looks up R.id.switchWidget in the row, so this layout must contain a
        // SwitchCompat with that id.
        setWidgetLayoutResource(R.layout.preference_switch_widget);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Unchanged values return early, so notifyChanged() runs only on a real change.
        if (this.checked != checked) {
            this.checked = checked;

            // Lets the list rebind the row, which pushes the new value into the switch.
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        SwitchCompat switchCompat = holder.itemView.findViewById(R.id.switchWidget);
        // A recycled row's switch may still hold another preference's listener.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(checked);
        // Attached only after setChecked, so binding the stored value does not call back into
        // callChangeListener.
        switchCompat.setOnCheckedChangeListener(checkListener);
    }

    @Override
    protected void onClick() {
        super.onClick();

        boolean newValue = !isChecked();
        // The flipped value is kept only when callChangeListener(newValue) returns true.
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class check: any other state, such as the plain state returned while persistent,
        // goes to super unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        setChecked(myState.checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // When isPersistent() is true the checked flag is not saved.
        if (isPersistent()) {
            return superState;
        }

        SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcel source) {
            super(source);
            // Read as an int, 1 for true, matching writeToParcel.
            checked = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }


    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Revert the switch when the change listener rejects the new value
            if (callChangeListener(isChecked)) {
                setChecked(isChecked);
            } else {
                // Reverting fires this listener again with the old value, which passes through
                // callChangeListener once more; setChecked ignores it if unchanged.
                buttonView.setChecked(!isChecked);
            }
        }
    }
}
