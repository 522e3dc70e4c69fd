package collection;

/**
 * Base of a container created with a fixed size.
 */
public abstract class SizedContainer {
  /**
   * Fixed at construction; no range check is made, so zero or negative sizes are accepted.
   */
  private final int size;

  protected SizedContainer(int size) {
    this.size = size;
  }
}
