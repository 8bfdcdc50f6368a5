/*
 * Stand-in for the platform's ORM collection helper.
 */
package kd.bos.orm.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return kd.bos.util.CollectionUtils.isEmpty(collection);
    }
}
