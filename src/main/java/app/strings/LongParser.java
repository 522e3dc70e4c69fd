/*
 * Parses a signed integer string in a given radix into a Long. It returns null, rather than
 * throwing, for empty text, a lone sign, an invalid digit or a value outside the long range.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

class LongParser extends NumberBase {
    public static final Long parseLongRadix(String text, int radix) {
        long cmpLimit;
        int i;
        Intrinsics.checkNotNullParameter(text, "<this>");
        CharsKt.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        char firstChar = text.charAt(0);
        // Any first character below '0' is treated as a sign. Only '-' and '+' are accepted; any
        // other such character returns null.
        int start = Intrinsics.compare(firstChar, 48) < 0 ? 1 : 0;
        boolean isNegative = false;
        if (start != 0) {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                isNegative = true;
                // Digits build up as a negative number so that Long.MIN_VALUE fits, since its
                // magnitude is one more than Long.MAX_VALUE. A positive result is therefore capped
                // at -Long.MAX_VALUE and negated at the end.
                cmpLimit = -9223372036854775808L;
            } else if (firstChar != '+') {
                return null;
            } else {
                cmpLimit = -9223372036854775807L;
            }
            i = 1;
        } else {
            cmpLimit = -9223372036854775807L;
            i = start;
        }
        // limit for the largest radix; refined for the actual radix once reached
        long stop = -256204778801521550L;
        long result = 0;
        while (i < length) {
            int digit = CharsKt.digitOf(text.charAt(i), radix);
            if (digit < 0) {
                return null;
            }
            if (result < stop) {
                // The stop is refined to the actual radix only once. If the result is still below
                // the refined stop, the next multiplication would overflow.
                if (stop != -256204778801521550L) {
                    return null;
                }
                stop = cmpLimit / radix;
                if (result < stop) {
                    return null;
                }
            }
            long result2 = result * radix;
            // This equals result2 - digit < cmpLimit, written so that the subtraction itself
            // cannot overflow. For example, "9223372036854775808" fails here on its last digit,
            // while "-9223372036854775808" passes and gives Long.MIN_VALUE.
            if (result2 < cmpLimit + digit) {
                return null;
            }
            result = result2 - digit;
            i++;
        }
        if (isNegative) {
            return Long.valueOf(result);
        }
        return Long.valueOf(-result);
    }

    public static Long parseLongOrNull(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return parseLongRadix(text, 10);
    }
}
