package util.exception;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThrowableHelperTest {

    @Test
    public void addsTheExceptionAsSuppressed() {
        Exception cause = new Exception("cause");
        Exception later = new IllegalStateException("later");
        new ThrowableHelper().addSuppressed(cause, later);
        // The cause must carry exactly one suppressed throwable: the later exception itself.
        assertArrayEquals(new Throwable[] {later}, cause.getSuppressed());
    }
}
