/*
 * Folds an object into an int hash seed, descending into arrays, nested ones included, element by
 * element, so an empty array leaves the seed unchanged.
 */
package com.mivorio.dev491009.app450293;

import java.lang.reflect.Array;

public final class HashUtils {

    public static int hashCombine(int seed, final Object value) {
        if(value == null) {
            seed *= 37;
        }
        else {
            final Class type = value.getClass();
            if(type.isArray()) {
                final int length = Array.getLength(value);
                for(int index = 0; index < length; ++index) {
                    seed = hashCombine(seed, Array.get(value, index));
                }
            }
            else {
                // Example: seed 1 with "a", whose hash code is 97, gives 1 * 37 + 97 = 134; null
                // only multiplies the seed by 37.
                seed = seed * 37 + value.hashCode();
            }
        }
        return seed;
    }
}
