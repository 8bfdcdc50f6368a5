/*
 * Runs as a scheduled background task that creates performance files for a list of employee
 * position-organization relations. execute decodes the relation ids and two organization lookup
 * maps from the task parameters, stores the maps in CUSTOM_FILED_MAP and seeds the shared
 * RESULT_MAP counters, then hands the ids to batchInitPerffile in groups. Each batch loads the
 * relations and rejects the whole batch if the certification check fails. It then drops relations
 * whose performance management organization or administrative department the current user may not
 * access or that already have a file in their performance management organization, and saves
 * new file objects through the perffileaddnew operation. Every rejection or
 * failure adds a row to errorDetails, each batch ends by reporting progress from dealNum over
 * totalNum, and a copy of the final result map is sent as custom data.
 */
package kd.opmc.pmd.business.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.common.utils.ListUtils;
import kd.opmc.pmd.business.domain.perffile.service.PerffileBatchDomainService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

public class PerffileBatchAddTask extends AbstractTask {
    private final static Log LOG = LogFactory.getLog(PerffileBatchAddTask.class);
    /**
     * Upper bound on relation ids per batch, so each batch runs one IN query for relations, one
     * lookup of existing files and one save call over at most this many records.
     */
    private static final int MAX_INIT = 1000;

    /**
     * Progress state shared by every batch of one run: totalNum, dealNum, failNum, successNum and
     * errorDetails. It lives on the instance, so all batches of the same execute call add to it,
     * and every progress report carries it.
     */
    private final Map<String, Object> RESULT_MAP = new ConcurrentHashMap<>(16);

    /**
     * Holds the two deserialized lookup maps, keyed by relation id, so methods called through the
     * batch method reference can read them without extra parameters. execute must fill it before
     * any batch runs, or the casts in batchInitPerffile and generateAndPreInitPerffile yield null
     * maps.
     */
    private final Map<String, Object> CUSTOM_FILED_MAP = new ConcurrentHashMap<>(16);

    private static final String MAPKEY_AFFILIATE_ADMIN_ORG_MAP = "affiliateAdminOrgMap";
    private static final String MAPKEY_PMD_ORG_MAP = "pmdOrgMap";

    /**
     * All three parameter keys must be present, since each value is read with toString before
     * Base64 deserialization. A relation missing from pmdOrgMap is later rejected, while one
     * missing from the department map falls back to its own adminorg.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 执行提示信息
        String desc = ResManager.loadKDString("提交过程中请勿退出页面，或执行保存等操作", "PerffileBatchAddTask_0",
                "opmc-pmd-business", new Object[0]);
        // 入参 - 员工任职关系id集合
        List<Long> empPosOrgRelIdList = (List<Long>) SerializationUtils
                .deSerializeFromBase64(map.get("empPosOrgRelIdList").toString());
        // 入参 - 获取【关联】的“管理部门”
        Map<Long, DynamicObject> affiliateAdminOrgIdMap = (Map<Long, DynamicObject>) SerializationUtils
                .deSerializeFromBase64(map.get(MAPKEY_AFFILIATE_ADMIN_ORG_MAP).toString());
        // 入参 - 获取“绩效管理组织”
        Map<Long, DynamicObject> pmdOrgMap = (Map<Long, DynamicObject>) SerializationUtils
                .deSerializeFromBase64(map.get(MAPKEY_PMD_ORG_MAP).toString());

        CUSTOM_FILED_MAP.put(MAPKEY_AFFILIATE_ADMIN_ORG_MAP, affiliateAdminOrgIdMap);
        CUSTOM_FILED_MAP.put(MAPKEY_PMD_ORG_MAP, pmdOrgMap);

        List<Map<String, Object>> errorDetails = new ArrayList<>(16);
        // These seeds are what each batch later reads and increments. dealNum must start as an
        // Integer because sendResult and batchInitPerffile cast it with (int).
        RESULT_MAP.put("totalNum", empPosOrgRelIdList.size());
        RESULT_MAP.put("failNum", 0);
        RESULT_MAP.put("successNum", 0);
        RESULT_MAP.put("dealNum", 0);
        RESULT_MAP.put("errorDetails", errorDetails);

        // The first report fixes progress at 10 before any work; later reports from sendResult
        // replace it with the real share of processed records.
        feedbackProgress(10, desc, RESULT_MAP);
        // With no ids the task jumps to 100 and returns without calling feedbackCustomdata. This
        // check also guarantees totalNum is above zero whenever sendResult divides by it.
        if (ObjectUtils.isEmpty(empPosOrgRelIdList)) {
            feedbackProgress(100, desc, RESULT_MAP);
            return;
        }
        // 性能调试
        long startTime = System.currentTimeMillis();
        //按照MAX_INIT条一组分批执行
        ListUtils.excute(empPosOrgRelIdList, MAX_INIT, this::batchInitPerffile);

        //复制结果集后反馈
        Map<String, Object> resultCopy = new HashMap<>(RESULT_MAP);
        // The HashMap copy is shallow, so the counters are fixed at this moment while errorDetails
        // inside it is still the same list object.
        feedbackCustomdata(resultCopy);
        LOG.info(MessageFormat.format("excute cost:{0} ms", System.currentTimeMillis() - startTime));
    }

    /**
     * 对一批任职关系生成并保存绩效档案
     * @param ids 员工任职关系id
     */
    private void batchInitPerffile(List<Long> ids) {
        // Steps run in a fixed order: load relations and existing files, certification check,
        // permission filter, build, save, count. The finally block reports progress on every exit
        // path, including the early returns and the rethrown exception.
        LOG.info("[batchInitPerffile] Procedure start, with empPosOrgIds:{}",ids.toString());
        // 性能调试
        long startTime = System.currentTimeMillis();
        // 查询任职关系数据
        DynamicObject[] empposorgrels = queryEmpposorgrelByIds(ids);
        // 查询当前的员工绩效档案数据
        DynamicObject[] existedPerfFiles = new PerffileBatchDomainService().getPerfFileByEmpposorgrelId(ids);
        LOG.info(MessageFormat.format("[batchInitPerffile] Step of Preparing Data, cost:{0} ms",
                System.currentTimeMillis() - startTime));
        // 转为Map集合，key为员工任职关系id
        Map<Long, List<DynamicObject>> existedPerfFileMap = new HashMap<>(existedPerfFiles.length);

        // Groups existing files by relation id. getOrDefault returns a fresh list for the first
        // file of a relation and the put stores it, so two files with relation id 7 end up in one
        // two-element list under key 7.
        for (DynamicObject existedPerfFile : existedPerfFiles) {
            List<DynamicObject> list = existedPerfFileMap
                    .getOrDefault(existedPerfFile.getLong("empposrel.id"), new ArrayList<>(16));
            list.add(existedPerfFile);
            existedPerfFileMap.put(existedPerfFile.getLong("empposrel.id"), list);
        }
        try {
            Map<Long, DynamicObject> pmdOrgMap = (Map<Long, DynamicObject>) CUSTOM_FILED_MAP.get(MAPKEY_PMD_ORG_MAP);
            Map<Long, DynamicObject> affiliateAdminOrgIdMap = (Map<Long, DynamicObject>) CUSTOM_FILED_MAP
                    .get(MAPKEY_AFFILIATE_ADMIN_ORG_MAP);
            //进行人员认证检查
            if(!validateCertificationCount(empposorgrels)){
                RESULT_MAP.put("dealNum", (int) RESULT_MAP.get("dealNum") + empposorgrels.length);
                RESULT_MAP.put("failNum", (int) RESULT_MAP.get("failNum") + empposorgrels.length);
                return;
            }
            //过滤有权限的任职数据
            List<DynamicObject> avaliableEmpposorgrel = availableObjectFilter(empposorgrels, existedPerfFileMap,
                    pmdOrgMap, affiliateAdminOrgIdMap);
            int rejectedNum = empposorgrels.length - avaliableEmpposorgrel.size();
            RESULT_MAP.put("dealNum", (int) RESULT_MAP.get("dealNum") + rejectedNum);
            RESULT_MAP.put("failNum", (int) RESULT_MAP.get("failNum") + rejectedNum);

            startTime = System.currentTimeMillis();
            // 生成待保存的绩效档案
            List<DynamicObject> newPerffiles = buildToBeSavedPerffileList(avaliableEmpposorgrel);
            LOG.info(MessageFormat.format("[batchInitPerffile] Step of Pre-initiation Object, cost:{0} ms",
                    System.currentTimeMillis() - startTime));

            // When the filter rejected every relation, the save service is not called; the
            // rejected relations are already counted.
            if (ObjectUtils.isEmpty(newPerffiles)) {
                return;
            }
            // 调用perffileaddnew - 保存服务
            DynamicObject[] perffileArray = newPerffiles.toArray(new DynamicObject[0]);
            startTime = System.currentTimeMillis();
            OperationResult operationResult = invokePerffileSaveService(perffileArray);
            LOG.info(MessageFormat.format("[batchInitPerffile] Step of Save, cost:{0} ms",
                    System.currentTimeMillis() - startTime));

            //保存失败时记录错误信息
            if(operationResult != null && !operationResult.isSuccess()) {
                String errorMessage = HRStringUtils.isEmpty(operationResult.getMessage()) ?
                        ResManager.loadKDString("绩效档案创建失败，请检查员工信息是否完整或联系管理员。", "PerffileBatchAddTask_2",
                                "opmc-pmd-business", new Object[0]) :
                        operationResult.getMessage();
                buildAndSetErrorDetail(empposorgrels, errorMessage);
                RESULT_MAP.put("failNum", (int) RESULT_MAP.get("failNum") + perffileArray.length);
            } else {
                RESULT_MAP.put("successNum", (int) RESULT_MAP.get("successNum") + perffileArray.length);
            }
            //处理进度数据,累加
            int dealNum = (int)RESULT_MAP.get("dealNum");
            dealNum += perffileArray.length;
            RESULT_MAP.put("dealNum", dealNum);
        } catch (Exception exception) {
            // Any exception records one generic error per loaded relation and logs the cause. It
            // is then rethrown wrapped in a KDBizException with code PerfFileBatchGenerationError,
            // after the finally block has reported progress.
            String errorMessage = ResManager.loadKDString("绩效档案创建异常，请联系管理员处理。", "PerffileBatchAddTask_3",
                    "opmc-pmd-business", new Object[0]);
            buildAndSetErrorDetail(empposorgrels, errorMessage);
            LOG.error("[batchInitPerffile] Error occurs in task process", exception);
            String errorCodeMsg = ResManager.loadKDString("绩效档案批量新增发生错误", "PerffileBatchAddTask_7",
                    "opmc-pmd-business", new Object[0]);
            throw new KDBizException(exception, new ErrorCode("PerfFileBatchGenerationError", errorCodeMsg));
        } finally {
            //反馈处理进度
            sendResult();
        }
    }

    /**
     * 进行人员认证检查
     * @param empposorgrels 任职关系对象
     * @return 检查是否通过
     */
    private boolean validateCertificationCount(DynamicObject[] empposorgrels) {
        //检查未通过时，记录错误并返回false
        List<Long> employeeIdList = Arrays.stream(empposorgrels).map(dy -> dy.getLong("employee.id")).distinct().collect(Collectors.toList());
        // Employee ids are deduplicated first, so an employee with several relations in the batch
        // is checked once. Any non-blank message from the helper counts as failure, and that same
        // message is copied onto every relation in the batch.
        String message = PersonCertCommonHelper.checkCertByEmpIds(employeeIdList);
        if(StringUtils.isNotBlank(message)){
            for(DynamicObject empposorgrel : empposorgrels){
                buildAndSetErrorDetail(empposorgrel, message);
            }
            return false;
        }
        return true;
    }

    /**
     * 调用perffileaddnew - 保存服务
     *
     * @param perffileArray 待保存的绩效档案
     * @return 操作结果
     */
    private OperationResult invokePerffileSaveService(DynamicObject[] perffileArray) {
        // Builds the options for one local call of the perffileaddnew operation over the whole
        // batch array. Because skipCheckDataPermission turns off the standard data permission
        // filtering, the permission checks that apply are the ones availableObjectFilter made
        // before this call.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("hadprevaildate", "true");
        // 跳过标准数据权限过滤
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("perffileappendemployeeinfo", "true");
        operateOption.setVariableValue("ishasright", "true");
        return new OperationServiceImpl().localInvokeOperation("perffileaddnew", perffileArray, operateOption);
    }

    /**
     * 计算并反馈处理进度
     */
    private void sendResult() {
        // Progress is dealNum over totalNum, rounded half-up to two decimals and multiplied by
        // 100. For example, 1000 of 2500 gives 0.40 and reports 40, and 1 of 3 gives 0.33 and
        // reports 33.
        int totalNum = (int)RESULT_MAP.get("totalNum");
        int dealNum = (int)RESULT_MAP.get("dealNum");
        BigDecimal dividendBigDecimal = new BigDecimal(dealNum);
        BigDecimal divisorBigDecimal = new BigDecimal(totalNum);
        BigDecimal resultBigDecimal = dividendBigDecimal.divide(divisorBigDecimal, 2, RoundingMode.HALF_UP);
        RESULT_MAP.put("dealNum", dealNum);
        // 执行提示信息
        String desc = ResManager.loadKDString("提交过程中请勿退出页面，或执行保存等操作", "PerffileBatchAddTask_0",
                "opmc-pmd-business", new Object[0]);
        feedbackProgress(resultBigDecimal.multiply(new BigDecimal("100")).intValue(), desc, RESULT_MAP);
    }


    /**
     * 根据可执行的任职关系数据,生成并初始化待保存的绩效档案数据
     *
     * @param empposorgrels 可执行的任职关系数据
     * @return 待保存的绩效档案
     */
    private List<DynamicObject> buildToBeSavedPerffileList(List<DynamicObject> empposorgrels) {
        // Keeps input order and creates one new file per filtered relation, so the list length
        // equals the number of relations that passed the filter.
        List<DynamicObject> newPerffiles = new ArrayList<>(16);
        for (DynamicObject empposorgrel : empposorgrels) {
            //预生成绩效档案数据
            DynamicObject perffile = generateAndPreInitPerffile(empposorgrel);
            newPerffiles.add(perffile);
        }
        return newPerffiles;
    }

    /**
     * 过滤有权限的任职数据
     *
     * @param empposorgrels 任职关系对象
     * @param existedPerfFileMap 已存在的绩效档案
     * @param pmdOrgMap 绩效管理组织
     * @param affiliateAdminOrgMap 关联的管理部门
     * @return 有权限的任职数据
     */
    private List<DynamicObject> availableObjectFilter(DynamicObject[] empposorgrels,
                                                      Map<Long, List<DynamicObject>> existedPerfFileMap,
                                                      Map<Long, DynamicObject> pmdOrgMap,
                                                      Map<Long, DynamicObject> affiliateAdminOrgMap) {
        // Both permission lookups run once per batch for the current user, not once per relation.
        // A null org list is replaced by an empty one, so contains simply returns false and only
        // the all-org flag can grant access.
        List<DynamicObject> avaliableEmpposorgrel = new ArrayList<>(empposorgrels.length);
        HasPermOrgResult result = getPermOrg();
        AuthorizedOrgResult adminOrgResult = getAdminOrgList();
        List<Long> hasPermOrgList = result.getHasPermOrgs();
        if (hasPermOrgList == null) {
            // 防止NPE
            hasPermOrgList = new ArrayList<>(1);
        }
        List<Long> adminOrgList = adminOrgResult.getHasPermOrgs();
        if (adminOrgList == null) {
            // 防止NPE
            adminOrgList = new ArrayList<>(1);
        }
        //遍历查询结果对象
        for (DynamicObject empposorgrel : empposorgrels) {
            boolean existPmdOrgError = false;
            boolean existAffiliateAdminOrgError = false;

            long empPosOrgRelId = empposorgrel.getLong("id");

            // “绩效管理组织”
            DynamicObject pmdOrg = pmdOrgMap.get(empPosOrgRelId);
            // A relation with no entry in pmdOrgMap is treated like a denied organization. That is
            // why generateAndPreInitPerffile can set pmdorg without a null check.
            long pmdOrgId = 0;
            if (pmdOrg == null) {
                existPmdOrgError = true;
            } else {
                pmdOrgId = pmdOrg.getLong("id");
                //有无权限 - 绩效管理组织 校验
                if (!(result.hasAllOrgPerm() || hasPermOrgList.contains(pmdOrgId))
                ) {
                    existPmdOrgError = true;
                }
            }
            // 关联的“管理部门”
            DynamicObject affiliateAdminOrg = affiliateAdminOrgMap.get(empPosOrgRelId);
            // 校验 - “管理部门”权限
            if (affiliateAdminOrg != null) {
                long affiliateAdminOrgId = affiliateAdminOrg.getLong("id");
                if (!(adminOrgResult.isHasAllOrgPerm() || adminOrgList.contains(affiliateAdminOrgId))) {
                    existAffiliateAdminOrgError = true;
                }
            } else {
                // 无关联的管理部门时，使用任职信息中的adminorg
                DynamicObject adminOrg = empposorgrel.getDynamicObject("adminorg");
                Long adminOrgId = adminOrg.getLong("id");
                if (!(adminOrgResult.isHasAllOrgPerm() || adminOrgList.contains(adminOrgId))) {
                    existAffiliateAdminOrgError = true;
                }
            }
            // Example: the pmd organization is permitted, but the department is neither in
            // adminOrgList nor covered by the all-org flag. That gives only the department
            // message, and the relation gets an error row and is left out of the save.
            if (existPmdOrgError || existAffiliateAdminOrgError) {
                // 无绩效管理组织或管理部门权限-跳过
                String errorMessage = buildPmdOrgAndAffiliateAdminOrgError(existPmdOrgError, existAffiliateAdminOrgError);
                buildAndSetErrorDetail(empposorgrel, errorMessage);
                continue;
            }
            // 该绩效管理组织中已存在绩效档案-跳过
            if (existedPerfFileMap.getOrDefault(empPosOrgRelId, new ArrayList<>(0)).stream()
                    .anyMatch(existedPerfFile -> existedPerfFile.getLong("pmdorg.id") == pmdOrg.getLong("id"))) {
                buildAndSetErrorDetail(empposorgrel, ResManager.loadKDString("绩效管理组织中已存在该人员的绩效档案。",
                        "PerffileDomainService_1", "opmc-pmd-business", new Object[0]));
                continue;
            }
            avaliableEmpposorgrel.add(empposorgrel);
        }
        return avaliableEmpposorgrel;
    }

    /**
     * 根据权限判断, 构建相应错误提示
     *
     * @param existPmdOrgError 绩效管理组织无权限
     * @param existAffiliateAdminOrgError 管理部门无权限
     * @return 错误提示，无错误时为null
     */
    private String buildPmdOrgAndAffiliateAdminOrgError(boolean existPmdOrgError, boolean existAffiliateAdminOrgError) {
        // The neither case returns null, which buildAndSetErrorDetail ignores. The filter only
        // calls this when at least one flag is set, so in practice one of the three messages comes
        // back.
        if (!existPmdOrgError && !existAffiliateAdminOrgError) {
            return null;
        }
        if (existPmdOrgError && existAffiliateAdminOrgError) {
            return ResManager.loadKDString("无“绩效管理组织”、“管理部门”的数据权限，请联系管理员。", "PerffileBatchAddTask_4",
                    "opmc-pmd-formplugin", new Object[0]);
        }
        if (existPmdOrgError) {
            return ResManager.loadKDString("无“绩效管理组织”的数据权限，请联系管理员。", "PerffileBatchAddTask_5",
                    "opmc-pmd-formplugin", new Object[0]);
        } else {
            return ResManager.loadKDString("无“管理部门”的数据权限，请联系管理员。", "PerffileBatchAddTask_6",
                    "opmc-pmd-formplugin", new Object[0]);
        }

    }


    /**
     * 获取当前用户有权限的绩效管理组织
     */
    private static HasPermOrgResult getPermOrg() {
        // Static because it needs only the current user from RequestContext. The returned all-org
        // flag and org id list drive the pmd organization check in availableObjectFilter.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "36", "24E05ECYZ6K0", "pmd_perffile", "47156aff000000ac");
    }

    /**
     * 获取当前用户有权限的管理部门
     */
    private AuthorizedOrgResult getAdminOrgList() {
        // Returns the departments the current user may use for the affiliateadminorg field of
        // pmd_perffile. availableObjectFilter checks the resolved department of each relation
        // against these.
        return HRPermissionServiceHelper.getUserAdminOrgs(RequestContext.get().getCurrUserId(), "24E05ECYZ6K0"
                , "pmd_perffile", "47156aff000000ac"
                , "affiliateadminorg", new HashMap<>(16));
    }

    /**
     * 构建错误数据并放入返回Map
     *
     * @param empposorgrel 任职关系对象
     * @param errorMessage 错误信息
     */
    private void buildAndSetErrorDetail(DynamicObject empposorgrel, String errorMessage) {
        // A null message means no error and adds nothing. Relations whose employee reference is
        // empty are skipped without a row, so errorDetails can hold fewer rows than rejected
        // relations.
        if (errorMessage == null) {
            return;
        }
        List<Map<String, Object>> errorDetails = (List<Map<String, Object>>) RESULT_MAP.get("errorDetails");

        DynamicObject employee = empposorgrel.getDynamicObject("employee");
        if (!HRObjectUtils.isEmpty(employee)) {
            Map<String, Object> errorDetail = new HashMap<>(16);
            errorDetail.put("name", employee.getString("name"));
            errorDetail.put("empNumber", employee.getString("empnumber"));
            errorDetail.put("empposrelNumber", empposorgrel.getString("number"));
            errorDetail.put("reason", errorMessage);
            errorDetails.add(errorDetail);
        }
    }

    /**
     * 批量-构建错误数据并放入返回Map
     *
     * @param empposorgrels 任职关系对象
     * @param errorMessage  错误信息
     */
    private void buildAndSetErrorDetail(DynamicObject[] empposorgrels, String errorMessage) {
        // Uses the same row layout as the single-relation version, applied to a whole batch. It
        // serves the cases where one outcome, such as a save failure or an exception, covers every
        // loaded relation.
        if (errorMessage == null) {
            return;
        }
        List<Map<String, Object>> errorDetails = (List<Map<String, Object>>) RESULT_MAP.get("errorDetails");
        for (DynamicObject empposorgrel : empposorgrels) {
            DynamicObject employee = empposorgrel.getDynamicObject("employee");
            if (!HRObjectUtils.isEmpty(employee)) {
                Map<String, Object> errorDetail = new HashMap<>(16);
                errorDetail.put("name", employee.getString("name"));
                errorDetail.put("empNumber", employee.getString("empnumber"));
                errorDetail.put("empposrelNumber", empposorgrel.getString("number"));
                errorDetail.put("reason", errorMessage);
                errorDetails.add(errorDetail);
            }
        }
    }


    /**
     * 生成预填后的绩效档案
     * @param empposorgrel 当前的任职记录
     * @return 绩效档案
     */
    private DynamicObject generateAndPreInitPerffile(DynamicObject empposorgrel) {
        // Must be called only on relations that passed availableObjectFilter, since it reads the
        // same two maps and assumes a pmdOrg entry exists.
        Map<Long, DynamicObject> affiliateAdminOrgMap = (
                Map<Long, DynamicObject>) CUSTOM_FILED_MAP.get(MAPKEY_AFFILIATE_ADMIN_ORG_MAP);
        Map<Long, DynamicObject> pmdOrgMap = (Map<Long, DynamicObject>) CUSTOM_FILED_MAP.get(MAPKEY_PMD_ORG_MAP);

        // generateEmpty supplies the blank file. The fields set here are the relation, filesource
        // and the two organizations, with the department chosen by the same precedence the filter
        // checked.
        DynamicObject dynamicObject = new PerffileDomainService().generateEmpty();
        //带入任职信息
        dynamicObject.set("empposrel", empposorgrel);
        dynamicObject.set("filesource", "1");
        //管理部门优先取关联中的管理部门，否则取任职信息中的adminorg
        DynamicObject affiliateAdminOrg = affiliateAdminOrgMap.get(empposorgrel.getLong("id"));
        if (affiliateAdminOrg != null) {
            dynamicObject.set("affiliateadminorg", affiliateAdminOrg);
        } else {
            dynamicObject.set("affiliateadminorg", empposorgrel.getDynamicObject("adminorg"));
        }
        //绩效管理组织
        DynamicObject pmdOrg = pmdOrgMap.get(empposorgrel.getLong("id"));
        //绩效管理组织在权限过滤时已做过判空
        dynamicObject.set("pmdorg", pmdOrg);
        return dynamicObject;
    }


    /**
     * 根据一批id 进行查询
     * @param ids 任职id的list集合
     * @return 返回 符合 id查询条件的 任职关系 对象集合数组
     */
    public DynamicObject[] queryEmpposorgrelByIds(List<Long> ids) {
        //使用 in 批量查询
        QFilter qfId = new QFilter("id", "in", ids);
        //根据任职关系id查询对应的任职信息
        return new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(new QFilter[]{qfId});
    }
}
