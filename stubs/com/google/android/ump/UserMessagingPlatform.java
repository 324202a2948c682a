/* Stand-in for the consent SDK's entry point (not served): no form is ever required. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    /** The consent information. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** Shows the consent form when one is required: none is, so it is dismissed at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy options form; the stand-in has none to show, so it is dismissed at once. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
