package property;

/**
 * Adds no members to Element; R appears in no member here.
 */
public interface Callable<R> extends Element {
}
