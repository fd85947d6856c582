package runtime.jvm.internal;

import property.TypedProperty;

/**
 * Names one mutable property of a class: its owner, its name and its getter's signature.
 */
public class MutablePropertyRef implements TypedProperty<Object, Object> {
    public final Class<?> owner;
    public final String name;
    public final String signature;

    public MutablePropertyRef(Class<?> owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }
}
