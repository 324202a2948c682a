/* Stand-in for the consent SDK's request parameters (not served). */
package v5;

public class d_2 {

    /** Builds the request parameters. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
