package runtime.jvm.functions;

/**
 * Marker type with no members, as Delegate is.
 */
public interface Invokable {
}
