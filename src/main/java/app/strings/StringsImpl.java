package app.strings;

import kotlin.text.StringsKt;

/**
 * String search and replace. The trailing int marks the optional arguments the caller left out
 * (bit value 2 the first, 4 the second), which then take their defaults; the Object is unused.
 */
final class StringsImpl {
    private StringsImpl() {
    }

    /**
     * marker is unused. Bit 2 forces startIndex to 0 and bit 4 forces ignoreCase to false,
     * whatever was passed.
     */
    static int indexOfChar(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            startIndex = 0;
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.indexOf(text, c, startIndex, ignoreCase);
    }

    static String replaceWith(String text, String oldValue, String newValue, int mask, Object marker) {
        // mask is ignored here. Matching is always case-sensitive, which is also the default of
        // the left-out argument.
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    static String replaceCharWith(String text, char oldChar, String newValue, int mask, Object marker) {
        return StringsKt.replace(text, String.valueOf(oldChar), newValue, false);
    }

    static String replaceFirstText(String text, String oldValue, String newValue, int mask, Object marker) {
        return StringsKt.replaceFirst(text, oldValue, newValue, false);
    }

    static String replaceCharFirst(String text, char oldChar, String newValue, int mask, Object marker) {
        return StringsKt.replaceFirst(text, String.valueOf(oldChar), newValue, false);
    }

    static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        // Here bit 2 stands for ignoreCase, the first optional argument of contains.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return StringsKt.contains(text, other, ignoreCase);
    }

    static CharSequence trimSequence(CharSequence text) {
        // Trims characters that Kotlin treats as whitespace at both ends.
        return StringsKt.trim(text);
    }
}
