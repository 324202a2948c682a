/*
 * Stand-in for the consent SDK's consent information (not served): consent is not required, ads may
 * be requested, and privacy options are not required unless a test sets privacyOptionsStatus.
 */
package v5;

import android.app.Activity;

public class c_2 {

    /** The privacy options requirement status. */
    public enum c_3 { UNKNOWN, REQUIRED, NOT_REQUIRED }

    /** Called when the consent information is up to date. */
    public interface b_3 {
        void a();
    }

    /** Called when the consent information could not be updated. */
    public interface a_3 {
        void a(e_2 formError);
    }

    public static c_3 privacyOptionsStatus = c_3.NOT_REQUIRED;

    /** The privacy options requirement status. */
    public c_3 a() {
        return privacyOptionsStatus;
    }

    /** Whether ads may be requested. */
    public boolean b() {
        return true;
    }

    /** Updates the consent information: there is nothing to ask, so it succeeds at once. */
    public void c(Activity activity, d_2 params, b_3 onUpdated, a_3 onFailure) {
        onUpdated.a();
    }
}
