/* Stand-in for the ads SDK's interstitial ad (an ad service is not rebuilt): showing it does nothing. */
package ads;

import android.app.Activity;

public class FullScreenAd {
    public void show(Activity activity) {
    }
}
