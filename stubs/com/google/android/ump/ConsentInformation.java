/*
 * Stand-in for the consent SDK's consent information (not served): consent is not required, ads may
 * be requested, and privacy options are not required unless a test sets privacyOptionsStatus.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    /** The privacy options requirement status. */
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    /** Called when the consent information is up to date. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the consent information could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public static PrivacyOptionsRequirementStatus privacyOptionsStatus =
            PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    /** The privacy options requirement status. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsStatus;
    }

    /** Whether ads may be requested. */
    public boolean canRequestAds() {
        return true;
    }

    /** Updates the consent information: there is nothing to ask, so it succeeds at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onUpdated,
            OnConsentInfoUpdateFailureListener onFailure) {
        onUpdated.onConsentInfoUpdateSuccess();
    }
}
