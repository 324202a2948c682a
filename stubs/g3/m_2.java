/*
 * Stand-in for the ads SDK's entry point (not linkable here): initialisation completes at once, and
 * the request configuration is kept.
 */
package g3;

import android.content.Context;

public class m_2 {

    public static q_2 requestConfiguration;

    /** Initialises the SDK and calls the listener back. */
    public static void a(Context context, l3.c_2 listener) {
        listener.a(new l3.b_2());
    }

    /** Sets the request configuration. */
    public static void b(q_2 configuration) {
        requestConfiguration = configuration;
    }
}
