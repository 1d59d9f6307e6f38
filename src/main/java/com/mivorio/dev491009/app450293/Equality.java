package com.mivorio.dev491009.app450293;

/**
 * Utility methods for testing the equality of pairs of objects.
 */
public final class Equality {

    /**
     * Two nulls are equal; a null never equals a non-null value.
     */
    public static boolean equalObjects(Object left, Object right) {
        return (left == null ? right == null : left.equals(right));
    }

    public static boolean equalLongs(long left, long right) {
        return left == right;
    }
}
