package app.ads;

/**
 * Superclass for objects which have a name.
 */
public abstract class NamedObject {

  /**
   * Fixed at construction; null is stored as given, unchecked.
   */
  private final String name;

  /** @param name the name of this object. */
  public NamedObject(String name) {
    this.name = name;
  }

  /** Returns this object's name. */
  public final String getName() {
    return name;
  }

}
