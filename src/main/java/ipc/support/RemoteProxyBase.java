/*
 * Client-side base for Binder proxies. Subclasses build a request parcel stamped with the
 * interface token, then send it as a blocking call with a reply, a blocking call without one, or
 * one-way. Each send recycles the request parcel.
 */
package ipc.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import lombok.SneakyThrows;

public class RemoteProxyBase implements IInterface {
  private final IBinder binder;
  private final String interfaceDescriptor;

  protected RemoteProxyBase(IBinder binder, String interfaceDescriptor) {
    this.binder = binder;
    this.interfaceDescriptor = interfaceDescriptor;
  }

  protected final Parcel newRequestParcel() {
    Parcel currentRequestParcel = Parcel.obtain();
    currentRequestParcel.writeInterfaceToken(interfaceDescriptor);
    return currentRequestParcel;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  /**
   * The caller owns the returned reply and must recycle it; readException rethrows any exception
   * the remote side wrote into the reply.
   */
  protected final Parcel transactAndReply(int method, Parcel transactParcel)
      throws RemoteException {
    Parcel replyParcel = Parcel.obtain();
    try {
      binder.transact(method, transactParcel, replyParcel, 0);
      replyParcel.readException();
    } catch (RuntimeException e) {
      replyParcel.recycle();
      throw e;
    } finally {
      transactParcel.recycle();
    }
    return replyParcel;
  }

  protected final void transactVoid(int method, Parcel parcel) throws RemoteException {
    Parcel replyParcel = Parcel.obtain();
    try {
      binder.transact(method, parcel, replyParcel, 0);
      replyParcel.readException();
    } finally {
      parcel.recycle();
      replyParcel.recycle();
    }
  }

  /**
   * SneakyThrows lets a RemoteException from transact escape without a throws clause; one-way
   * calls take no reply parcel.
   */
  @SneakyThrows
  protected final void transactOneway(int method, Parcel parcel) {
    // Flag 1 is Binder.FLAG_ONEWAY.
    try {
      binder.transact(method, parcel, null, 1);
    } finally {
      parcel.recycle();
    }
  }

}
