package app.location;

import android.os.IInterface;

/**
 * Binder interface of device orientation updates; the stub accepts no calls.
 */
public interface DeviceOrientationListener extends IInterface {
}
