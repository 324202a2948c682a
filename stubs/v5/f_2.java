/* Stand-in for the consent SDK's entry point (not served): no form is ever required. */
package v5;

import android.app.Activity;
import android.content.Context;

public class f_2 {

    private static final c_2 consentInformation = new c_2();

    /** The consent information. */
    public static c_2 a(Context context) {
        return consentInformation;
    }

    /** Shows the consent form when one is required: none is, so it is dismissed at once. */
    public static void b(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }

    /** Shows the privacy options form; the stand-in has none to show, so it is dismissed at once. */
    public static void c(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }
}
