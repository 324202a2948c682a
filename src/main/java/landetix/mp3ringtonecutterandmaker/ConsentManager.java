/*
 * Wraps the User Messaging Platform consent state in one shared instance, so every screen reads
 * the same ConsentInformation. gatherConsent must run first: it refreshes the consent info, shows
 * a form if one is needed, and then reports back through ConsentCallback. After that callback,
 * canRequestAds and isPrivacyOptionsRequired read the refreshed status, and showPrivacyOptions
 * reopens the form on demand.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    /**
     * Built lazily by getInstance and kept for the life of the process.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only the first call's context is used to build the instance; contexts passed on later calls
     * are ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public interface ConsentCallback {
        void onConsentResult(FormError formError);
    }

    /**
     * callback receives the formError from whichever path requestConsentInfoUpdate takes: the
     * loadAndShowConsentFormIfRequired step after success, or the failure lambda.
     */
    public void gatherConsent(Activity activity, final ConsentCallback callback) {
        new ConsentDebugSettings.Builder(activity).build();

        // The parameters carry no debug settings or age flag, so the platform uses its defaults.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // Runs only after the consent info update succeeds; a form is shown only if
                    // the platform reports one is required, and formError is null when nothing
                    // failed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            formError -> {
                                callback.onConsentResult(formError);
                            }
                    );
                },
                formError -> {
                    callback.onConsentResult(formError);
                }
        );
    }

    /**
     * Reflects the status from the last consent info update, so it is meaningful only after
     * gatherConsent has called back.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Passes straight through to UserMessagingPlatform.showPrivacyOptionsForm with the given
     * activity and listener.
     */
    public void showPrivacyOptions(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
