package assertions;

/**
 * Argument and state checks that fail with the matching unchecked exception.
 */
public final class Preconditions {

    /**
     * Both checks throw without a message; only the exception type tells an argument failure from
     * a state failure.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    private Preconditions() {
    }
}
