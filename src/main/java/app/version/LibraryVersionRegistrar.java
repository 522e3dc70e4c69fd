package app.version;

import android.content.Context;

import p6.r_2;

public class LibraryVersionRegistrar {


    /**
     * Registers a fixed library name and version as a LibraryVersion component.
     */
    public static p6.d_2<?> libraryVersion(String library, String version) {
        return p6.d_2.j(LibraryVersion.create(library, version), LibraryVersion.class);
    }

    /**
     * Defers version lookup until a Context is available from the container.
     */
    public static p6.d_2<?> libraryVersionWithContext(
            String libraryName, VersionExtractor<Context> versionExtractor) {
        return p6.d_2.k(LibraryVersion.class)
                .b(r_2.i(Context.class))
                .f(
                        container ->
                                LibraryVersionRegistrar.createVersionComponent(
                                        libraryName, versionExtractor, container))
                .d();
    }

    /**
     * Reads the version from the container's Context when the component is created.
     */
    private static LibraryVersion createVersionComponent(
            String libraryName, VersionExtractor extractor, p6.e_2 container) {
        return LibraryVersion.create(libraryName, extractor.extractVersion((Context) container.a(Context.class)));
    }

    public interface VersionExtractor<T> {
        public String extractVersion(T t);
    }
}
