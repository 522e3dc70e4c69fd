/*
 * Builds container components that each add one LibraryVersion to the set HeartBeatInfoComponent
 * collects. A fixed name and version is contributed directly. A context-dependent version is
 * computed by a factory that pulls the Context from the container and hands it to a
 * VersionExtractor.
 */
package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {


    public static Component<?> libraryVersion(String library, String version) {
        return Component.intoSet(LibraryVersion.create(library, version), LibraryVersion.class);
    }

    public static Component<?> libraryVersionWithContext(
            String libraryName, VersionExtractor<Context> versionExtractor) {
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(
                        container ->
                                LibraryVersionRegistrar.createVersionComponent(
                                        libraryName, versionExtractor, container))
                .build();
    }

    private static LibraryVersion createVersionComponent(
            String libraryName, VersionExtractor extractor, ComponentContainer container) {
        // Runs when the container builds the component, so the extractor sees the container's
        // Context rather than one captured at registration.
        return LibraryVersion.create(libraryName, extractor.extractVersion((Context) container.get(Context.class)));
    }

    public interface VersionExtractor<T> {
        public String extractVersion(T t);
    }
}
