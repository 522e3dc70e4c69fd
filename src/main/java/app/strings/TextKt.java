/*
 * Gives callers one static entry point that forwards each string helper, unchanged, to
 * StringsImpl, StringComparison or LongParser. Methods with a trailing int and Object pass them
 * straight through as the callee's default-argument mask and marker, so the callee decides which
 * defaults apply.
 */
package app.strings;

public final class TextKt extends StringsBase {
    public static int indexOfChar(CharSequence text, char c, int startIndex, boolean ignoreCase, int i, Object obj) {
        return StringsImpl.indexOfChar(text, c, startIndex, ignoreCase, i, obj);
    }

    public static String replaceWith(String text, String oldValue, String newValue, int i, Object obj) {
        return StringsImpl.replaceWith(text, oldValue, newValue, i, obj);
    }

    public static String replaceCharWith(String text, char oldChar, String newValue, int i, Object obj) {
        return StringsImpl.replaceCharWith(text, oldChar, newValue, i, obj);
    }

    public static String replaceFirstText(String text, String oldValue, String newValue, int i, Object obj) {
        return StringsImpl.replaceFirstText(text, oldValue, newValue, i, obj);
    }

    public static String replaceCharFirst(String text, char oldChar, String newValue, int i, Object obj) {
        return StringsImpl.replaceCharFirst(text, oldChar, newValue, i, obj);
    }

    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase, int i, Object obj) {
        return StringsImpl.containsText(text, other, ignoreCase, i, obj);
    }

    /**
     * When the mask has the bit of value 2 set, the ignoreCase argument is replaced by false.
     */
    public static boolean startsWithMaybe(String text, String prefix, boolean ignoreCase, int i, Object obj) {
        return StringComparison.startsWithDefault(text, prefix, ignoreCase, i, obj);
    }

    /**
     * This comparison tolerates null: two null strings compare equal.
     */
    public static boolean equalsMaybeIgnoreCase(String text, String str, boolean z) {
        return StringComparison.equalsOrIgnoreCase(text, str, z);
    }

    /**
     * Parses in base 10. It returns null instead of throwing for text that is not a number in long
     * range, for example "12a" or "9223372036854775808".
     */
    public static Long parseLong(String text) {
        return LongParser.parseLongOrNull(text);
    }

    public static CharSequence trimSequence(CharSequence text) {
        return StringsImpl.trimSequence(text);
    }
}
