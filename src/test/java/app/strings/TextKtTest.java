package app.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextKtTest {

    @Test
    public void parsesLongsWithinRangeOnly() {
        // Long.MIN_VALUE parses although its digits exceed Long.MAX_VALUE by one; the same digits
        // without the sign give null.
        assertEquals(Long.valueOf(Long.MIN_VALUE), TextKt.parseLong("-9223372036854775808"));
        assertEquals(Long.valueOf(42), TextKt.parseLong("+42"));
        assertNull(TextKt.parseLong("9223372036854775808"));
        assertNull(TextKt.parseLong("4x"));
        assertNull(TextKt.parseLong("-"));
    }

    @Test
    public void searchesAndReplacesWithDefaultsForLeftOutArguments() {
        // The fifth argument is a bit mask of arguments that take their defaults: 2 sets bit 1, so
        // startIndex 3 gives way to 0 and the case-blind search finds 'B' at 1.
        assertEquals(1, TextKt.indexOfChar("aBcb", 'b', 3, true, 2, null));
        assertEquals(3, TextKt.indexOfChar("aBcb", 'b', 0, false, 0, null));
        assertTrue(TextKt.containsText("Hello", "hell", true, 0, null));
        // Here mask 2 resets ignoreCase to false, so "hell" no longer matches "Hello".
        assertFalse(TextKt.containsText("Hello", "hell", true, 2, null));
        assertTrue(TextKt.startsWithMaybe("Hello", "he", true, 0, null));
        assertFalse(TextKt.startsWithMaybe("Hello", "he", true, 2, null));
        assertEquals("a-b-c", TextKt.replaceCharWith("a b c", ' ', "-", 0, null));
        assertEquals("x.b.c", TextKt.replaceFirstText("a.b.c", "a", "x", 0, null));
        assertEquals("trim", TextKt.trimSequence("  trim \n").toString());
    }
}
