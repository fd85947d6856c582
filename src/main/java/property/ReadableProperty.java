package property;

/**
 * Adds no members to Property<R>; it only names a type.
 */
public interface ReadableProperty<R> extends Property<R> {

}
