package observable;

/**
 * Marker type with no members; holders cast it to concrete types.
 */
public interface Delegate<R, T> {

}
