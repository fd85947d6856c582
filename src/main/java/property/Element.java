package property;

/**
 * Root of the property types; it has no members.
 */
public interface Element {
}
