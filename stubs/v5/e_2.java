/* Stand-in for the consent SDK's form error (not served). */
package v5;

public class e_2 {
}
