package runtime.jvm.internal;

/**
 * Null and equality checks used by the compiled-style Java classes.
 */
public final class Checks {
    private Checks() {
    }

    public static void parameterIsNull(String paramName) {
        throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }

    public static void throwNullPointer() {
        throw new NullPointerException();
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
