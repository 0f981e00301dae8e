/*
 * Holds one shared instance of an empty anonymous subclass of a_3, created when the class loads
 * and returned by getInstance.
 */
package app.flags;

public abstract class SingletonHolder {
    private static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3 instance = new kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3() {};

    public static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3 getInstance() {
        return instance;
    }
}
