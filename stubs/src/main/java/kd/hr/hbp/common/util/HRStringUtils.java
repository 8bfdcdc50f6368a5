/*
 * Stand-in for the HR platform's string helper.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
