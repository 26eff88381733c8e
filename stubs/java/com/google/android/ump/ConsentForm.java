// Stand-in for Google's User Messaging Platform: the consent form's dismissal listener (the error
// is null when the form closed normally or was not needed).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
