/*
 * Declares an interface with no members, so implementing it needs no methods.
 */
package kotlin.reflect.jvm.internal.impl.descriptors.a_2;

public interface a_3 {
}
