/*
 * An executor runs this to call a CancelRegistration's OnCanceledListener. It reads and calls the
 * listener while holding that registration's lock, and skips the call when the listener is null.
 */
package app.task2;

final class CancelNotifier implements Runnable
{

    CancelNotifier(CancelRegistration registration)
    {
        owner = registration;
    }

    @Override
    public final void run()
    {
        synchronized(CancelRegistration.getLock(owner))
        {
            if(CancelRegistration.getListener(owner) != null)
                CancelRegistration.getListener(owner).onCanceled();
        }
    }

    final CancelRegistration owner;
}
