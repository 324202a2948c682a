/* Stand-in for the ads SDK's initialisation status (not linkable here). */
package l3;

public class b_2 {
}
