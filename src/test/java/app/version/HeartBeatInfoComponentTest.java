package app.version;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatInfoComponentTest {

    @Test
    public void joinsEveryRegisteredLibraryVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // Component.of supplies the Context that libraryVersionWithContext needs; Runnable::run
        // runs any setup on this thread.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(LibraryVersionRegistrar.libraryVersion("fixed", "1.2"))
                .addComponent(LibraryVersionRegistrar.libraryVersionWithContext("app", c -> c.getPackageName()))
                .addComponent(HeartBeatInfoComponent.getComponents())
                .build();

        String info = runtime.get(HeartBeatProvider.class).getHeartBeatInfo();

        // Both sides are compared as sets of "name/version" entries, so their order in the
        // space-separated info is not checked.
        assertEquals(new HashSet<>(Arrays.asList("fixed/1.2", "app/" + context.getPackageName())),
                new HashSet<>(Arrays.asList(info.split(" "))));
    }
}
