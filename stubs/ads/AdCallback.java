/* Stand-in for the ads SDK's callback base class (an ad service is not rebuilt): it does nothing. */
package ads;

public class AdCallback {
}
