/*
 * Static null-handling helpers modelled on java.util.Objects: equality, hashing, null checks that
 * throw NullPointerException, and null-aware toString.
 */
package com.qx.wz.dj.rtcm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 类似Objects
 * @see java.util.Objects
 */
public final class ObjectUtil {

    private ObjectUtil() {
        // Throws even when reached through reflection, so the class is never instantiated.
        throw new AssertionError("No java.util.Objects instances for you!");
    }

    public static <T> int compare(T a, T b, Comparator<? super T> comparator) {
        // Identical references, including two nulls, give 0 without calling the comparator;
        // otherwise the comparator decides how null is treated.
        return (a == b) ? 0 :  comparator.compare(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        // Hashes the varargs array, so a single value gives 31 plus its own hash, not its hash
        // alone, and no arguments give 1.
        return Arrays.hashCode(values);
    }

    public static int hashCode(Object o) {
        return (o != null) ? o.hashCode() : 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean nonNull(Object o) {
        return o != null;
    }


    public static <T> void checkNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static <T> void checkNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static String toString(Object o) {
        return String.valueOf(o);
    }

    public static String toString(Object o, String nullDefault) {
        // Unlike toString(Object), which gives the text "null", a null object here yields
        // nullDefault.
        return o != null ? o.toString() : nullDefault;
    }


}
