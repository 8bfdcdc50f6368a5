/*
 * Stand-in for the HR platform's data object helper.
 */
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.stub.Metadata;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** The field names that the entity's metadata declares. */
    public static List<String> getFieldsNameList(String entity) {
        return Metadata.get(entity).fieldNames();
    }
}
