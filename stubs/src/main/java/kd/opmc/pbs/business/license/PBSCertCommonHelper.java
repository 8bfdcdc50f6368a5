/*
 * Stand-in for the pbs app's licence helper, behind a licence server that ALWAYS REFUSES: no
 * check and no grant ever says yes. A release occupies nothing and is accepted. convertPidByIds
 * is a data lookup (employee id to its globalperson id).
 */
package kd.opmc.pbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PBSCertCommonHelper {
    private PBSCertCommonHelper() {
    }

    private static String refusal(String appId, String what, int count) {
        return "No licence of " + appId + " " + what + " " + count + " person(s).";
    }

    private static Map<String, Object> data(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map<Long, Long> convertPidByIds(List<Long> employeeIds) {
        Map<Long, Long> pids = new LinkedHashMap<>();
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").queryOriginalArray("id,globalperson",
                new QFilter[]{new QFilter("id", "in", employeeIds)})) {
            pids.put(employee.getLong("id"), employee.getLong("globalperson"));
        }
        return pids;
    }

    /** Refuses every person to be added; with none to add there is nothing to refuse. */
    public static String checkCertByEmpIds(String appId, String entity, List<Long> addPids, List<Long> releasePids) {
        return addPids.isEmpty() ? null : refusal(appId, "is available for", addPids.size());
    }

    public static Map<String, Object> verifyCertByPid(String appId, String entity, List<Long> pids) {
        Map<String, Object> result = data("result", Boolean.FALSE);
        result.put("STATE", "FORBID");
        result.put("NEXISTID", new ArrayList<>(pids));
        result.put("DATA", data("message", refusal(appId, "is available for", pids.size())));
        return result;
    }

    public static void releaseCertByPersonId(String appId, String entity, List<Long> pids) {
    }

    public static Map<String, Object> updateUsedCertCount(String appId, String entity, List<Long> pids) {
        Map<String, Object> answer = data("infoType", "FORBIDDEN");
        answer.put("message", refusal(appId, "could be occupied for", pids.size()));
        return data("DATA", answer);
    }

    public static Map<String, Object> prepareVerifyCertCount(String appId, String entity, List files) {
        return data("message", refusal(appId, "is available for", files.size()));
    }
}
