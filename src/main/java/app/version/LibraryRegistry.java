package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of library versions registered outside the component container.
 */
public final class LibraryRegistry {
    /**
     * Created eagerly when the class loads. There is one set per process.
     */
    private static final LibraryRegistry INSTANCE = new LibraryRegistry();

    private final Set<LibraryVersion> libraries = new HashSet<>();

    private LibraryRegistry() {
    }

    public static LibraryRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized Set<LibraryVersion> getRegisteredLibraries() {
        // Copied under the lock, so callers get a read-only snapshot that later registrations do
        // not change.
        return Collections.unmodifiableSet(new HashSet<>(libraries));
    }
}
