package util;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the string when it has text, else throws IllegalArgumentException with the message.
     */
    public static String h(String value, Object message) {
        // Null and "" are rejected, but white space alone passes: " " is returned.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
