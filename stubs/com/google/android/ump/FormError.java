/* Stand-in for the consent SDK's form error (not served). */
package com.google.android.ump;

public class FormError {
}
