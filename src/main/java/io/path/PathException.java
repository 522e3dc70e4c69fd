package io.path;

import java.io.IOException;

/**
 * Thrown when a requested operation did not complete successfully.
 */
public class PathException extends IOException {

  /**
   * Fixed serial version because IOException is Serializable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a {@link PathException} with an error message.
   *
   * @param message the error message
   */
  public PathException(final String message) {
    super(message);
  }
}
