/*
 * Stand-in for the HR platform's date helper.
 */
package kd.hr.hbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** 2999-12-31, the end of every open period. */
    public static Date getSysMaxDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
