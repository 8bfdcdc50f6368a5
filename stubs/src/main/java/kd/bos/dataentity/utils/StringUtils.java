/*
 * Stand-in for the platform's string helper.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.isBlank();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
