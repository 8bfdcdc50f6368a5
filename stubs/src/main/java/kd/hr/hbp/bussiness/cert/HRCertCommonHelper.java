/*
 * Stand-in for the HR platform's licence helper, behind a licence server that ALWAYS REFUSES: the
 * count check says that no licence is available. The licence group of an app is the app itself.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {
    private HRCertCommonHelper() {
    }

    public static String getGroupIdByBizObjID(String appId, String entity) {
        return appId;
    }

    public static Map<String, String> verifyCertCount(String appId, String entity) {
        Map<String, String> result = new HashMap<>();
        result.put("showMessage", "false");
        result.put("showMessageType", "tip");
        result.put("message", "No licence of " + appId + " is available for " + entity + ".");
        return result;
    }
}
