package app.phenotype;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base class for wrappers of AIDL interfaces that contain the wrapped binder and define asBinder.
 */
public class BinderInterfaceBase implements IInterface {
    /**
     * The wrapped binder, returned unchanged by asBinder; it is stored as given, with no null
     * check.
     */
    private final IBinder binder;
    /**
     * The interface descriptor string passed by each subclass.
     */
    private final String descriptor;

    protected BinderInterfaceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }


}
