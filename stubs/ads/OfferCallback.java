/* Stand-in for the ads SDK's offer listener (an ad service is not rebuilt), told of the offer page's clicks. */
package ads;

public interface OfferCallback {
    void onOfferClicked(String page);

    void onOfferClosed(String page);
}
