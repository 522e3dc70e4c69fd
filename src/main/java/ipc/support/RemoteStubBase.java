/*
 * Server-side base for Binder stubs that routes incoming transactions to handleTransaction.
 */
package ipc.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStubBase extends Binder implements IInterface {

  protected RemoteStubBase(String interfaceDescriptor) {
    this.attachInterface(this, interfaceDescriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  /**
   * Should handle all methods on the interface.
   */
  protected boolean handleTransaction(int method, Parcel param, Parcel reply, int flags) {
    // throw null raises a NullPointerException, so subclasses must override this.
    throw null;
  }

  @Override
  public final boolean onTransact(
      int method, Parcel param, Parcel reply, int flags) throws RemoteException {
    boolean handled = false;
    // Codes above 0xffffff are the platform's reserved transactions and go to Binder; all others
    // must carry the matching interface token, checked by enforceInterface.
    if (method > 0xffffff) {
      handled = super.onTransact(method, param, reply, flags);
    } else {
      param.enforceInterface(getInterfaceDescriptor());
    }
    return handled || handleTransaction(method, param, reply, flags);
  }

}
