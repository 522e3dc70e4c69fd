package ipc.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCompatTest {

    @Test
    public void registeredReceiverGetsTheBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<>();
        // Registering through ReceiverCompat rather than context.registerReceiver makes this test
        // cover the compat path.
        ReceiverCompat.registerReceiverCompat(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("app.TEST"));

        context.sendBroadcast(new Intent("app.TEST"));
        // Robolectric queues the broadcast on the main looper. Without idling it, onReceive has
        // not run yet and the list is empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry, so a second delivery would also fail the test.
        assertEquals(List.of("app.TEST"), actions);
    }
}
