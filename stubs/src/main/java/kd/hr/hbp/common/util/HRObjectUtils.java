/*
 * Stand-in for the HR platform's object helper.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.utils.ObjectUtils;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
