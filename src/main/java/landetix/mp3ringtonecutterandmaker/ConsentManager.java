package landetix.mp3ringtonecutterandmaker;

import android.app.Activity;
import android.content.Context;

/**
 * Single process-wide wrapper around consentInformation, created on the first request.
 */
public class ConsentManager {

    private static ConsentManager instance;
    private final v5.c_2 consentInformation;

    private ConsentManager(Context context) {
        consentInformation = v5.f_2.a(context);
    }

    /**
     * The first caller's context is kept. Later calls ignore their argument and return the same
     * instance.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean a() {
        return consentInformation.b();
    }

    public interface ConsentCallback {
        void onConsentResult(v5.e_2 formError);
    }

    /**
     * callback receives the formError from whichever path consentInformation.c takes: the v5.f_2.b
     * step after success, or the failure lambda.
     */
    public void b(Activity activity, final ConsentCallback callback) {
        new v5.a_2.a_3(activity).a();

        v5.d_2 params = new v5.d_2.a_2()
                .a();

        consentInformation.c(
                activity,
                params,
                () -> {
                    v5.f_2.b(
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
     * True only when the status equals REQUIRED. Every other status gives false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.a() == v5.c_2.c_3.REQUIRED;
    }

    /**
     * Passes straight through to v5.f_2.c with the given activity and listener.
     */
    public void showPrivacyOptions(Activity activity, v5.b_2.a_2 listener) {
        v5.f_2.c(activity, listener);
    }
}
