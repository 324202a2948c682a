/* Stand-in for the consent SDK's request parameters (not served). */
package com.google.android.ump;

public class ConsentRequestParameters {

    /** Builds the request parameters. */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
