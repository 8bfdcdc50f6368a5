/*
 * Date helpers of the performance module.
 */
package kd.opmc.pmd.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class PMDDateTimeUtils {

    private PMDDateTimeUtils() {
    }

    /** Today at 00:00. */
    public static Date getTodayDateWithoutTime() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
