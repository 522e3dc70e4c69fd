package app.version;

public final class SdkVersionProvider {

    // Returns null when the version class is not on the classpath
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ignored) {
        }
        return null;
    }
}
