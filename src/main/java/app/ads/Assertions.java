package app.ads;

/**
 * The debug check. Callers pass BuildFlags.DEBUG && condition; when the build flag is on and the
 * condition is false, it throws a PreconditionFailure with the message. Off, it does nothing.
 */
public class Assertions {
    protected Assertions() {
    }

    public static void check(boolean condition, String message) {
        if (BuildFlags.DEBUG && !condition) {
            throw new PreconditionFailure(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        check(condition, message);
    }

    public static void checkCondition(boolean condition, String message) {
        check(condition, message);
    }

    public static void require(boolean condition, String message) {
        check(condition, message);
    }

    public static void verify(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertTrue(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertThat(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertCondition(boolean condition, String message) {
        check(condition, message);
    }
}
