/*
 * Supplies heart-beat info as a space-separated "name/version" string. The component definition
 * depends on the set of LibraryVersion contributions. Its factory joins that set once into
 * versionString. Each getHeartBeatInfo call then appends whatever the LibraryRegistry singleton
 * holds at that moment.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class HeartBeatInfoComponent implements HeartBeatProvider {
    private final String versionString;

    private final LibraryRegistry registry;

    HeartBeatInfoComponent(Set<LibraryVersion> versions, LibraryRegistry registry) {
        this.versionString = joinRegisteredLibraries(versions);
        this.registry = registry;
    }

    /**
     * Declares HeartBeatProvider as needing every LibraryVersion in the container, so versions
     * contributed through LibraryVersionRegistrar end up in the constructor's set.
     */
    public static Component<HeartBeatProvider> getComponents() {
        return Component.builder(HeartBeatProvider.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(c -> HeartBeatInfoComponent.createComponent(c))
                .build();
    }

    private static HeartBeatProvider createComponent(ComponentContainer container) {
        Set<LibraryVersion> registeredLibraries = container.setOf(LibraryVersion.class);
        LibraryRegistry registry = LibraryRegistry.getInstance();
        return new HeartBeatInfoComponent(registeredLibraries, registry);
    }

    private static String joinRegisteredLibraries(Set<LibraryVersion> libraries) {
        StringBuilder infoJoiner = new StringBuilder();
        // Order follows the set's iteration. For example, {("a","1.0"), ("b","2.0")} gives "a/1.0
        // b/2.0", with a space only between entries, and an empty set gives "".
        for (Iterator<LibraryVersion> iter = libraries.iterator(); iter.hasNext(); ) {
            LibraryVersion info = iter.next();
            infoJoiner.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (iter.hasNext()) {
                infoJoiner.append(' ');
            }
        }
        return infoJoiner.toString();
    }

    @Override
    public String getHeartBeatInfo() {
        // With an empty registry the cached string is returned as is. Otherwise one space joins it
        // to the registry's entries, so "a/1.0" plus ("c","3") gives "a/1.0 c/3".
        if (registry.getRegisteredLibraries().isEmpty()) {
            return versionString;
        } else {
            return versionString + ' ' + joinRegisteredLibraries(registry.getRegisteredLibraries());
        }
    }
}
