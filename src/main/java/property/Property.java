package property;

/**
 * Instances are passed to afterChange to tell which delegated value changed.
 */
public interface Property<R> extends Callable<R> {
}
