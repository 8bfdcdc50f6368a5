/*
 * Stand-in for the platform's scheduler, the host's part of a run:
 *   TaskRunner DATA.json init
 *   TaskRunner DATA.json batchadd REL:PMDORG[:DEPT] ...
 * It loads the data file into the store, builds the task's parameters as the submitting page does
 * (the relation ids and the pmd org and department maps of bos_org objects, Base64-serialized),
 * runs the task, waits for the pools, then prints the feedback (or the failure the task threw) and
 * the pmd_perffile rows.
 */
package kd.bos.schedule.executor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class TaskRunner {
    private static final Map<String, String> TASKS = Map.of(
            "init", "kd.opmc.pmd.business.task.PerffileInitTask",
            "batchadd", "kd.opmc.pmd.business.task.PerffileBatchAddTask");

    private TaskRunner() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel",
                System.getProperty("org.slf4j.simpleLogger.defaultLogLevel", "error"));
        Store.loadFile(args[0]);
        AbstractTask task = (AbstractTask) Class.forName(TASKS.get(args[1])).getDeclaredConstructor().newInstance();
        ObjectMapper json = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
        try {
            run(task, Arrays.copyOfRange(args, 2, args.length));
        } catch (KDException e) {
            System.out.println("task failed: " + e.getErrorCode().getCode() + " " + e.getMessage()
                    + (e.getCause() == null ? "" : " (" + e.getCause().getMessage() + ")"));
        }
        if (task.getLastProgress() >= 0) {
            System.out.println("progress: " + task.getLastProgress());
        }
        if (task.getLastCustomData() != null) {
            System.out.println("custom data: " + json.writeValueAsString(task.getLastCustomData()));
        } else if (task.getLastProgressData() != null) {
            System.out.println("progress data: " + json.writeValueAsString(task.getLastProgressData()));
        }
        System.out.println("pmd_perffile:");
        for (Map<String, Object> row : Store.rows("pmd_perffile")) {
            System.out.println("  " + json.writeValueAsString(row));
        }
    }

    /** Runs the task on relation specs REL:PMDORG[:DEPT] and waits until its pooled work has ended. */
    public static void run(AbstractTask task, String... relations) throws InterruptedException {
        List<Long> relationIds = new ArrayList<>();
        HashMap<Long, DynamicObject> pmdOrgMap = new HashMap<>();
        HashMap<Long, DynamicObject> affiliateAdminOrgMap = new HashMap<>();
        HRBaseServiceHelper orgs = new HRBaseServiceHelper("bos_org");
        for (String relation : relations) {
            String[] ids = relation.split(":");
            Long relationId = Long.valueOf(ids[0]);
            relationIds.add(relationId);
            Arrays.stream(orgs.loadDynamicObjectArray(new Object[]{Long.valueOf(ids[1])})).forEach(o -> pmdOrgMap.put(relationId, o));
            if (ids.length > 2) {
                Arrays.stream(orgs.loadDynamicObjectArray(new Object[]{Long.valueOf(ids[2])}))
                        .forEach(o -> affiliateAdminOrgMap.put(relationId, o));
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("empPosOrgRelIdList", SerializationUtils.serializeToBase64(relationIds));
        params.put("pmdOrgMap", SerializationUtils.serializeToBase64(pmdOrgMap));
        params.put("affiliateAdminOrgMap", SerializationUtils.serializeToBase64(affiliateAdminOrgMap));
        try {
            task.execute(RequestContext.get(), params);
        } finally {
            ThreadPools.awaitIdle();
        }
    }
}
