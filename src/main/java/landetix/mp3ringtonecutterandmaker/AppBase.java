/*
 * Declares a package-private class that adds nothing to its parent ads.AdCallback.
 */
package landetix.mp3ringtonecutterandmaker;

class AppBase extends ads.AdCallback {
}
