/* Stand-in for the consent SDK's debug settings (not served). */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    /** Builds the debug settings. */
    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
