/*
 * Stand-in for the platform's code rule service: a blank number becomes the entity's prefix and a
 * running number after the highest one stored.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.stub.Store;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    public static void injectNumbers(String entity, List<DynamicObject> objects) {
        for (DynamicObject object : objects) {
            if (!StringUtils.isNotBlank(object.getString("number"))) {
                object.set("number", Store.nextNumber(entity));
            }
        }
    }
}
