package app.version;

import java.util.Iterator;
import java.util.Set;

import p6.r_2;

public class HeartBeatInfoComponent implements HeartBeatProvider {
    private final String versionString;

    private final LibraryRegistry registry;

    HeartBeatInfoComponent(Set<LibraryVersion> versions, LibraryRegistry registry) {
        this.versionString = joinRegisteredLibraries(versions);
        this.registry = registry;
    }

    /**
     * Declares a set dependency on every registered LibraryVersion component.
     */
    public static p6.d_2<HeartBeatProvider> getComponents() {
        return p6.d_2.c(HeartBeatProvider.class)
                .b(r_2.k(LibraryVersion.class))
                .f(c -> HeartBeatInfoComponent.createComponent(c))
                .d();
    }

    private static HeartBeatProvider createComponent(p6.e_2 container) {
        Set<LibraryVersion> registeredLibraries = container.b(LibraryVersion.class);
        LibraryRegistry registry = LibraryRegistry.getInstance();
        return new HeartBeatInfoComponent(registeredLibraries, registry);
    }

    /**
     * Joins entries as "name/version" separated by single spaces, e.g. "a/1 b/2"; an empty set
     * gives "".
     */
    private static String joinRegisteredLibraries(Set<LibraryVersion> libraries) {
        StringBuilder infoJoiner = new StringBuilder();
        for (Iterator<LibraryVersion> iter = libraries.iterator(); iter.hasNext(); ) {
            LibraryVersion info = iter.next();
            infoJoiner.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (iter.hasNext()) {
                infoJoiner.append(' ');
            }
        }
        return infoJoiner.toString();
    }

    /**
     * Version string is fixed at construction, while registry entries are read on every call.
     */
    @Override
    public String getHeartBeatInfo() {
        if (registry.getRegisteredLibraries().isEmpty()) {
            return versionString;
        } else {
            // The separating space is added only when the registry is non-empty, so no trailing
            // space appears.
            return versionString + ' ' + joinRegisteredLibraries(registry.getRegisteredLibraries());
        }
    }
}
