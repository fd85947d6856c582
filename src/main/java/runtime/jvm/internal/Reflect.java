package runtime.jvm.internal;

/**
 * Builds the reflection objects that property references name.
 */
public class Reflect {
    public static final Reflect factory = new Reflect();

    public Class<?> classOf(Class<?> javaClass) {
        return javaClass;
    }

    public MutablePropertyRef mutableProperty(MutablePropertyRef property) {
        return property;
    }
}
