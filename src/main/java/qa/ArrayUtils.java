package qa;

/**
 * Array helpers.
 */
public class ArrayUtils {
    /**
     * @return the elements of first followed by those of second
     */
    public static String[] concat(String[] first, String[] second) {
        // copyOf pads with nulls, which arraycopy then fills: {a, b} and {c} give {a, b, c}. A
        // null array throws.
        String[] joined = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
