/*
 * Provides prefix, region and equality checks on strings that switch between exact and
 * case-insensitive comparison through a flag. Each check delegates to java.lang.String's own
 * methods.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

class StringComparison extends LongParser {
    public static final boolean regionMatchesAt(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        return !ignoreCase ? text.regionMatches(thisOffset, other, otherOffset, length) : text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    /**
     * This is a default-argument bridge: when the mask i has the bit of value 2 set, ignoreCase
     * falls back to false. The obj argument is not used.
     */
    public static boolean startsWithDefault( String text, String prefix, boolean ignoreCase, int i, Object obj) {
        if ((i & 2) != 0) {
            ignoreCase = false;
        }
        return startsWithPrefix(text, prefix, ignoreCase);
    }

    public static final boolean startsWithPrefix(String text, String prefix, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // The case-insensitive path compares prefix.length() characters from offset 0 of both
        // strings, so a prefix longer than text yields false.
        return !ignoreCase ? text.startsWith(prefix) : regionMatchesAt(text, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean equalsOrIgnoreCase(String text, String other, boolean ignoreCase) {
        // Two nulls count as equal, and a null never equals a non-null string.
        return text == null ? other == null : !ignoreCase ? text.equals(other) : text.equalsIgnoreCase(other);
    }
}
