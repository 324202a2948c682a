/* Stand-in for the consent SDK's debug settings (not served). */
package v5;

import android.content.Context;

public class a_2 {

    /** Builds the debug settings. */
    public static class a_3 {
        public a_3(Context context) {
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
