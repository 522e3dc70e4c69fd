/*
 * Final subclass that passes 0 to the SizedContainer constructor.
 */
package ipc.support;

import collection.SizedContainer;

public final class ZeroArgBase extends SizedContainer {

  protected ZeroArgBase() {
    super(0);
  }

}
