package core;

/**
 * The boxed form of a Kotlin Result, which Java cannot build through Result's own constructor:
 * a success is the value itself and a failure the object kotlin.ResultKt.createFailure makes.
 */
public final class Outcome {
    private Outcome() {
    }

    /**
     * Both forms pass through as they are: a success value, or a failure already built by
     * createFailure.
     */
    public static Object wrap(Object value) {
        return value;
    }
}
