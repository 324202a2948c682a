/*
 * Deprecated. Items expose a string id, and nested callbacks report completion or a keyed change.
 */
package app.options;

@Deprecated
public interface Identifiable {

  String getId();

  interface Completion {
    void onComplete(Identifiable item);
  }

  interface ChangeListener {
    void onChanged(Identifiable item, String key);
  }
}
