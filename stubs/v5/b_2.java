/* Stand-in for the consent SDK's consent form (not served). */
package v5;

public class b_2 {

    /** Called when a form is dismissed, with its error or null. */
    public interface a_2 {
        void a(e_2 formError);
    }
}
