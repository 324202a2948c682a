/* Stand-in for the consent SDK's consent form (not served). */
package com.google.android.ump;

public class ConsentForm {

    /** Called when a form is dismissed, with its error or null. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
