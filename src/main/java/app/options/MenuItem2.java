/*
 * Deprecated abstract model of a displayable entry. Subclasses supply its text, thumbnail, rating,
 * one main Action plus further Actions, and an untyped payload, while ResultCallback hands one
 * entry back.
 */
package app.options;

import model.Icon;

import java.util.List;

@Deprecated
public abstract class MenuItem2 {

  public abstract String getTitle();

  public abstract String getSubtitle();

  public abstract String getDescription();

  public abstract String getThumbnail();

  public abstract Action getAction();

  public abstract List<Action> getItems();

  public abstract String getTag();

  public abstract Double getRating();

  public abstract String getLabel();

  @Deprecated
  public abstract Icon getIcon();

  public abstract Object getPayload();

  @Deprecated
  public interface ResultCallback {
    void onResult(MenuItem2 item);
  }
}
