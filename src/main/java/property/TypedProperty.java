package property;

import runtime.jvm.functions.Invokable;

/**
 * Joins the readable Property and Invokable types without adding members.
 */
public interface TypedProperty<T, R> extends ReadableProperty<R>, Invokable {

}
