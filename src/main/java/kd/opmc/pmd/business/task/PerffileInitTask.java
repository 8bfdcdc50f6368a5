/*
 * Scheduled task that creates a performance file record for every depemp record that does not yet
 * have one. execute loads all depemp rows, removes the ids already linked to a file, and hands the
 * remaining ids to ListUtils.excute with a size of 1000 and batchInitPerffile. Each batch is
 * queued on a shared cached pool, with a five-permit semaphore limiting how many run at once. A
 * batch loads its depemp rows and their org relation rows, and resolves a performance org per
 * admin org through a static local cache. It then builds one new record per row, injects
 * numbers under the pmd_perffile code rule and saves the records as new files through the
 * licence-checked PerffileDomainService.save.
 */
package kd.opmc.pmd.business.task;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.common.utils.ListUtils;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

public class PerffileInitTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(PerffileInitTask.class);
    /**
     * The pool is static, so all runs of this task in the JVM share it; the semaphore below, not
     * the pool, caps how many batches run at once.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("PerffileInitTask#&", 2, 5);
    private static final int MAX_INIT = 1000;
    /**
     * One permit per in-flight batch: it is taken on the submitting thread and returned in the
     * worker's finally block, so a sixth submission blocks until a running batch ends.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(5);

    /**
     * Maps adminorg_id, as a string, to its resolved performance org id; it is shared by all
     * batches and threads and is written only when a record is built.
     */
    private static final LocalMemoryCache LOCALCACHE;

    static {
        CacheConfigInfo localConfig = new CacheConfigInfo();
        // Holds at most 50 admin orgs with a timeout of 600, so a lookup for an evicted or expired
        // org just calls the strategy service again.
        localConfig.setMaxItemSize(50);
        localConfig.setTimeout(600);
        LOCALCACHE = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("hr_opmc", "perffileInitTask", localConfig);
    }

    /**
     * Logs the time taken by each phase; batchInitPerffile returns once its job is queued, so the
     * excute timing does not wait for the last batches to finish.
     */
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info(MessageFormat.format("=================start init {0}=================", Thread.currentThread().getName()));
        long startTime = System.currentTimeMillis();
        PerffileDepempDomainService depempDomainService = new PerffileDepempDomainService();
        DynamicObject[] dynamicObjects = depempDomainService.queryDepemp();
        LOG.info(MessageFormat.format("queryDepemp cost:{0} ms", System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        PerffileDomainService perffileDomainService = new PerffileDomainService();
        List<Long> depempIds = perffileDomainService.getExistenceDepempIds();
        LOG.info(MessageFormat.format("getExistenceDepempIds cost:{0} ms", System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // Keeps only ids with no existing file; if getExistenceDepempIds returns null, the filter
        // rejects every id and nothing is initialized. Each contains call scans the whole list.
        List<Long> initIds = Arrays.stream(dynamicObjects).map(depemp -> depemp.getLong("id"))
                .filter(depempId -> depempIds != null && !depempIds.contains(depempId)).collect(Collectors.toList());
        LOG.info(MessageFormat.format("get initIds cost:{0} ms", System.currentTimeMillis() - startTime));
        LOG.info(MessageFormat.format("initIds size:{0}", String.valueOf(initIds.size())));
        startTime = System.currentTimeMillis();
        ListUtils.excute(initIds, MAX_INIT, this::batchInitPerffile);
        LOG.info(MessageFormat.format("excute cost:{0} ms", System.currentTimeMillis() - startTime));
        LOG.info(MessageFormat.format("=================end init {0}=================", Thread.currentThread().getName()));
    }

    private void batchInitPerffile(List<Long> ids) {
        try {
            LOG.info("==================start batchInitPerffile==================");
            // Blocks the calling thread until a permit is free; if it is interrupted here, no
            // permit was taken, so the catch below rethrows without a release.
            SEMAPHORE.acquire();
            LOG.info("==================acquire semaphore batchInitPerffile==================");
            THREAD_POOL.execute(() -> {
                try {
                    LOG.info(ids.toString());
                    long startTime = System.currentTimeMillis();
                    PerffileDepempDomainService depempDomainService = new PerffileDepempDomainService();
                    DynamicObject[] dynamicObjects = depempDomainService.queryDepempByIds(ids);
                    LOG.info(MessageFormat.format("queryDepempByIds cost:{0} ms", System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    List<Long> dycIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                    List<DynamicObject> resultList = new DepempServiceImpl().listDataEmpOrgrelDys(dycIds);
                    // Keyed by depemp.id; on a duplicate key the later row wins, e.g. two relation
                    // rows for depemp 7 leave only the second in the map.
                    Map<Long, DynamicObject> resultMap = resultList.stream().collect(Collectors.toMap(dyc -> dyc.getLong("depemp.id"), dyc -> dyc, (former, latter) -> latter));
                    List<DynamicObject> batchDyc = new ArrayList<>();
                    initData(dynamicObjects, resultMap, batchDyc);
                    LOG.info(MessageFormat.format("initDynamicObject cost:{0} ms", System.currentTimeMillis() - startTime));
                    // Numbers go only to records that were actually built; rows skipped by
                    // initDynamicObject get none.
                    if (!ObjectUtils.isEmpty(batchDyc)) {
                        CodeRuleServiceHelper.injectNumbers("pmd_perffile", batchDyc);
                    }
                    final DynamicObject[] dycs = batchDyc.toArray(new DynamicObject[0]);
                    // A batch in which no record could be built returns here, and the finally
                    // block still releases the permit.
                    if (HRObjectUtils.isEmpty(dycs) || dycs.length == 0) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    new PerffileDomainService().save(dycs, true, false);
                    LOG.info(MessageFormat.format("hisVersionChange cost:{0} ms", System.currentTimeMillis() - startTime));
                } catch (Exception exception) {
                    LOG.error("==================batchInitPerffile==================", exception);
                    throw new KDBizException(exception, BosErrorCode.systemError);
                } finally {
                    // Runs on every exit path, including the early return and the exception, so a
                    // worker always gives back its permit.
                    SEMAPHORE.release();
                    LOG.info("==================release semaphore batchInitPerffile==================");
                }
            }, RequestContext.get());
        } catch (InterruptedException interruptedException) {
            LOG.error("==================batchInitPerffile InterruptedException==================", interruptedException);
            throw new KDBizException(interruptedException, BosErrorCode.systemError);
        }
    }

    /**
     * Fills batchDyc in input order, dropping rows that have no relation row or no usable
     * performance org.
     */
    private void initData(DynamicObject[] dynamicObjects, Map<Long, DynamicObject> resultMap, List<DynamicObject> batchDyc) {
        for (DynamicObject dyc : dynamicObjects) {
            DynamicObject dynamicObject = initDynamicObject(dyc, resultMap);
            if (dynamicObject != null) {
                batchDyc.add(dynamicObject);
            }
        }
    }

    private DynamicObject initDynamicObject(DynamicObject dyc, Map<Long, DynamicObject> depempMap) {
        long startTime = System.currentTimeMillis();
        // The relation row is found by matching this depemp's own id against the depemp.id keys
        // built in batchInitPerffile.
        DynamicObject depemp = depempMap.get(dyc.getLong("id"));
        if (HRObjectUtils.isEmpty(depemp)) {
            return null;
        }
        // 计算归属权
        Long pmdgroup = null;
        // A cached value is used only when it is positive; a missing, null or non-positive value
        // falls through to getPerfOrgId.
        if (LOCALCACHE.get(String.valueOf(depemp.get("adminorg_id"))) != null) {
            pmdgroup = (Long) LOCALCACHE.get(String.valueOf(depemp.get("adminorg_id")));
        }
        if (ObjectUtils.isEmpty(pmdgroup) || pmdgroup <= 0) {
            pmdgroup = new StrategyServiceImpl().getPerfOrgId((Long) depemp.get("adminorg_id"));
        }
        LOG.info(MessageFormat.format("getPerfOrgId cost:{0} ms", System.currentTimeMillis() - startTime));
        // Rows whose admin org resolves to no positive performance org get no file record.
        if (ObjectUtils.isEmpty(pmdgroup) || pmdgroup <= 0) {
            return null;
        }
        return getDynamicObject(dyc, depemp, pmdgroup);
    }

    private DynamicObject getDynamicObject(DynamicObject dyc, DynamicObject depemp, Long pmdgroup) {
        // Caches the resolved org, so later rows with the same admin org in any batch skip
        // getPerfOrgId until the entry expires.
        LOCALCACHE.put(String.valueOf(depemp.get("adminorg_id")), pmdgroup);
        PerffileDomainService perffileDomainService = new PerffileDomainService();
        DynamicObject dynamicObject = perffileDomainService.generateEmpty();
        dynamicObject.set("assignment", dyc.getLong("id"));
        // 生效日期 bsed
        dynamicObject.set("bsed", new Date());
        // 生效日期 startdate
        dynamicObject.set("startdate", new Date());
        // 失效日期 bsled
        Date maxDate = HRDateTimeUtils.getSysMaxDate();
        dynamicObject.set("bsled", maxDate);
        // 失效日期 enddate
        dynamicObject.set("enddate", maxDate);
        // Start dates default to now and end dates to the system max date; a non-empty bsed on the
        // relation row replaces both bsed and startdate.
        Object bsed = depemp.get("bsed");
        if (!ObjectUtils.isEmpty(bsed)) {
            dynamicObject.set("bsed", bsed);
            dynamicObject.set("startdate", bsed);
        }
        // empposrel and the empentryentity row both hold the relation row's id, while assignment
        // holds the depemp id.
        dynamicObject.set("empposrel", depemp.get("id"));
        // pmdorg and org both take the resolved performance org.
        dynamicObject.set("pmdorg", pmdgroup);
        dynamicObject.set("org", pmdgroup);
        // The affiliated admin org and the employee are copied from the depemp row, not from the
        // relation row.
        dynamicObject.set("affiliateadminorg", dyc.get("adminorg"));
        dynamicObject.set("employee", dyc.get("employee"));
        dynamicObject.set("isescrow", false);
        dynamicObject.set("archivesstatus", "1");
        // Every new file starts with exactly one policy row, set to the default policy.
        dynamicObject.getDynamicObjectCollection("policyentryentity").addNew().set("policy", PerffilePageConstants.DEFULTE_POLICY);
        DynamicObject empentryentity = dynamicObject.getDynamicObjectCollection("empentryentity").addNew();
        empentryentity.set("empposorgrel", depemp.get("id"));

        return dynamicObject;
    }
}
