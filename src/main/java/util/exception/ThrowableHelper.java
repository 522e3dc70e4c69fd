/*
 * Calls Throwable.addSuppressed through reflection and hands out a Random backed by a thread-local
 * generator. The nested holder looks up addSuppressed(Throwable) and getSuppressed once, when it
 * is first initialized on the first addSuppressed call. If a lookup finds no match, the field
 * stays null and addSuppressed does nothing.
 */
package util.exception;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArraysKt;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import java.lang.reflect.Method;

public class ThrowableHelper {
    /**
     * Adds exception to cause's suppressed list. Any failure from the reflective call, including
     * the InvocationTargetException it wraps errors in, is rethrown unchanged.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = SuppressionMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public Random newDelegate() {
        return new PlatformThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable pass undeclared. The RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    private static final class SuppressionMethods {
        public static final SuppressionMethods INSTANCE = new SuppressionMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            int length = throwableMethods.length;
            Method addSuppressed = null;
            for (int i = 0; i < length; i++) {
                Method it = throwableMethods[i];
                if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    // singleOrNull gives null for zero or several parameters, so only the
                    // single-Throwable overload matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = it;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method it : throwableMethods) {
                if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
                    getSuppressed = it;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }

        private SuppressionMethods() {
        }
    }
}
