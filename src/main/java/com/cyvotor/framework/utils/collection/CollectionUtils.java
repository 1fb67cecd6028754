package com.cyvotor.framework.utils.collection;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True when collection is null or has no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null and empty are treated alike, so callers need no separate null check.
        return collection == null || collection.isEmpty();
    }
}
