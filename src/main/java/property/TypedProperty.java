package property;

import runtime.jvm.functions.Invokable;

/**
 * Joins readable, raw Property and Invokable types without adding members.
 */
public interface TypedProperty<T, R> extends ReadableProperty<R>, Property, Invokable {

}
