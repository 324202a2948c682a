/* Stand-in for the ads SDK's initialisation listener (not linkable here). */
package l3;

public interface c_2 {
    void a(b_2 initializationStatus);
}
