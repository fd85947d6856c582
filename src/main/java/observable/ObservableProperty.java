package observable;

import property.Property;

/**
 * Holds one mutable value; subclasses react only after it is replaced.
 */
public abstract class ObservableProperty<T> implements Delegate<Object, T> {
    public T value;

    public ObservableProperty(T value) {
        this.value = value;
    }

    /**
     * Called after value already holds newValue, so reads see the update.
     */
    public abstract void afterChange(Property<?> property, T oldValue, T newValue);
}
