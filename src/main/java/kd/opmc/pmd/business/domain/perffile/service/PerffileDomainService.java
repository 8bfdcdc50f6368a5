/*
 * Maintains performance file records (entity "pmd_perffile"). Most public methods are thin query,
 * load, save and delete wrappers that create a fresh PerffileEntityService or HRBaseServiceHelper
 * on each call, so the class holds no state beyond constants. The main save path builds a
 * PerffileChangeContext and runs four relation strategies to sort records into new,
 * confirm-change, revise, delete and already-existing lists. It then takes a distributed lock
 * keyed by the certificate group, runs the four operations inside one transaction, and
 * recalculates certificate usage. setPerfFileFields fills derived fields from position-org
 * relations, job relations, employment relations and termination records.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService;
import kd.opmc.pmd.business.domain.perffile.strategy.DeletedEmpPosOrgRelStrategy;
import kd.opmc.pmd.business.domain.perffile.strategy.NoEmpPosOrgRelStrategy;
import kd.opmc.pmd.business.domain.perffile.strategy.PartTimeEmpPosOrgRelStrategy;
import kd.opmc.pmd.business.domain.perffile.strategy.PerffileChangeContext;
import kd.opmc.pmd.business.domain.perffile.strategy.PrimaryEmpPosOrgRelStrategy;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

public class PerffileDomainService {
    private static final Log LOG = LogFactory.getLog(PerffileDomainService.class);
    /**
     * Application id that is passed with "pmd_perffile" to resolve the certificate group id used
     * in the save lock key.
     */
    private static final String PMD_APP_ID = "24E/XB8SQUZU";
    /**
     * Prefixed to the certificate group id to form the DLock key, so saves that resolve to the
     * same group run one at a time.
     */
    private static final String CERT_LOCK_PREFIX = "epa/datalock/cert/";
    /**
     * 创建一个空的绩效对象
     *
     * @return {@link DynamicObject}
     */
    public DynamicObject generateEmpty() {
        // A new entity service is created on every call, here and in the other wrappers, so
        // nothing is cached between calls.
        return new PerffileEntityService().generateEmptyDynamicObject();
    }

    /**
     * 获取所有已存在绩效档案的部门岗位人员关系id
     *
     * @return {@link List}<{@link Long}>
     */
    @Deprecated
    public List<Long> getExistenceDepempIds() {
        DynamicObject[] dynamicObjects = new PerffileEntityService().getExistence();
        // Unlike getExistenceEmpposrelIds, duplicates are not removed, so one id can appear once
        // per file that references it.
        return Arrays.stream(dynamicObjects).map(dyn ->dyn.getLong("assignment.id"))
                .collect(Collectors.toList());
    }

    /**
     * 获取所有已存在绩效档案的任职信息id
     *
     * @return {@link List}<{@link Long}>
     */
    public List<Long> getExistenceEmpposrelIds() {
        DynamicObject[] dynamicObjects = new PerffileEntityService().getExistence();
        // distinct() collapses the id to a single entry when several existing files point at the
        // same empposrel.
        return Arrays.stream(dynamicObjects).map(dyn ->dyn.getLong("empposrel.id")).distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据绩效档案ID集合获取绩效档案
     * @param selectFields 字段
     * @param ids  绩效档案ID集合
     * @return {@link DynamicObject}
     */
    public DynamicObject[] getPerffileListByIds(String selectFields, List<Long> ids) {
        return new PerffileEntityService().getPerffileListByIds(selectFields, ids);
    }

    public DynamicObject[] getPerffileListByNumbers(Collection<String> numbers){
        // Restricts the match to current-version rows and reads only number, affiliateadminorg and
        // pmdorg.
        return new PerffileEntityService().query("number,affiliateadminorg,pmdorg",
                new QFilter[] {new QFilter("number", "in", numbers), new QFilter("iscurrentversion", "=", true)});
    }

    /**
     * 加载动态对象数组
     *
     * @param ids ID集合
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] loadDynamicObjectArray(List<Long> ids) {
        // The list is copied into a Long[] before delegating, so a null list fails here with a
        // NullPointerException.
        return new PerffileEntityService().loadDynamicObjectArray(ids.toArray(new Long[0]));
    }

    /**
     * 加载动态对象数组
     *
     * @param ids ids
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return new PerffileEntityService().loadDynamicObjectArray(ids);
    }

    /**
     * 是否存在
     *
     * @param filters 过滤器
     * @return boolean
     */
    public boolean isExists(QFilter[] filters) {
        return new PerffileEntityService().isExists(filters);
    }

    /**
     * 是否存在
     *
     * @param filter 过滤器
     * @return boolean
     */
    public boolean isExists(QFilter filter) {
        return new PerffileEntityService().isExists(filter);
    }

    /**
     * 绩效档案查询
     *
     * @param selectFields 字段
     * @param filters      过滤器
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] query(String selectFields,QFilter[] filters) {
        return new PerffileEntityService().query(selectFields, filters);
    }

    /**
     * 保存绩效档案数据
     *
     * @param colls 参数
     * @return {@link Object}[]
     */
    public Object[] save(DynamicObjectCollection colls) {
        return new PerffileEntityService().save(colls);
    }


    /**
     * 删除绩效档案
     * @param idList 绩效档案ID集合
     */
    public void deletePerffile(ArrayList<Long> idList) {
        // Matches on boid rather than id, so every row that carries one of the given
        // business-object ids is deleted, not only the row with that primary key.
        QFilter qIdFilter = new QFilter("boid", "in", idList);
        new PerffileEntityService().deleteByFilter(new QFilter[]{qIdFilter});
    }

    /**
     * 新增绩效档案
     * @param perfFileDynObjects 绩效档案集合
     * @return {@link OperationResult}
     */
    public OperationResult addNew(DynamicObject[] perfFileDynObjects) {
        // The "ishasright" flag is the only option set here. doSave also sets
        // "skipCheckDataPermission" and "agreeSavePerffile".
        OperateOption option = OperateOption.create();

        option.setVariableValue("ishasright", Boolean.TRUE.toString());

        OperationServiceImpl operationService = new OperationServiceImpl();

        // The "save" operation takes its entity from the passed objects, because no entity number
        // is given.
        return operationService.localInvokeOperation("save", perfFileDynObjects, option);
    }

    /**
     * 保存绩效档案
     *
     * @param perfFileDynObjects 绩效档案集合
     * @param isAddNew           是否新增
     * @param hadPreVaildate     是否已校验证件管理字段
     * @return {@link OperationResult}
     */
    public OperationResult save(DynamicObject[] perfFileDynObjects, boolean isAddNew, boolean hadPreVaildate) {
        // The array is wrapped as a list and isAddNew is handed to the context. init() must run
        // before any processPerffile call.
        PerffileChangeContext perffileChangeContext = new PerffileChangeContext(Arrays.asList(perfFileDynObjects), isAddNew);
        perffileChangeContext.init();

        // 无任职信息
        perffileChangeContext.processPerffile(new NoEmpPosOrgRelStrategy());
        // 任职信息已删除
        perffileChangeContext.processPerffile(new DeletedEmpPosOrgRelStrategy());

        // 兼职任职
        perffileChangeContext.processPerffile(new PartTimeEmpPosOrgRelStrategy());

        // 主任职
        perffileChangeContext.processPerffile(new PrimaryEmpPosOrgRelStrategy());

        // The five lists are read only after all four strategies have run, so they reflect the
        // complete classification of the input.
        List<DynamicObject> newPerfFileList = perffileChangeContext.getNewPerfFileList();
        List<DynamicObject> confirmChangeList = perffileChangeContext.getConfirmChangeList();
        List<DynamicObject> reviseList = perffileChangeContext.getReviseList();
        List<DynamicObject> existingPerfFileList = perffileChangeContext.getExistingPerfFileList();
        List<DynamicObject> deletedList = perffileChangeContext.getDeleteList();

        // The group id, and so the lock key, depends only on the application id and entity, not on
        // the records. Every save of this entity therefore competes for the same lock.
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(PMD_APP_ID, "pmd_perffile");
        String lockKey = CERT_LOCK_PREFIX + groupId;
        LOG.info("[cert] save: try lock, lockKey={}", lockKey);
        // The transaction is opened before the lock. Its handle is closed in the inner finally,
        // while the lock is still held, so the commit or rollback finishes before another save can
        // take the lock.
        TXHandle txHandle = TX.required();
        OperationResult saveResult;
        // try-with-resources releases the lock on every exit path, including a rethrown
        // KDBizException.
        try (DLock dLock = DLock.create(lockKey)) {
            dLock.lock();
            LOG.info("[cert] save: locked, groupId={}", groupId);
            try {
                // Callers that already validated certificates pass hadPreVaildate=true to skip
                // this. Otherwise a failing check throws before any write and the transaction is
                // rolled back.
                if (!hadPreVaildate) {
                    Set<Long> addCertIds = perffileChangeContext.getAddCertIds();
                    Set<Long> releaseCertIds = perffileChangeContext.getReleaseCertIds();
                    this.checkCertEmployeeId(addCertIds, releaseCertIds);
                }
                // Operations run in a fixed order: new saves, confirm-change, revise, then delete.
                // Each result is merged into the result of the new-file save, which becomes the
                // single overall result.
                saveResult = doSave(newPerfFileList);
                OperationResult confirmChangeResult = doConfirmChange(confirmChangeList);
                OperationResult reviseResult = doRevise(reviseList);
                OperationResult deleteResult = doDelete(deletedList);
                saveResult.mergeOperateResult(confirmChangeResult);
                saveResult.mergeOperateResult(reviseResult);
                saveResult.mergeOperateResult(deleteResult);
                // Runs after all results are merged, so certificate recalculation can see
                // validation failures from any of the four operations.
                dealWithCert(perffileChangeContext, saveResult);
            } catch (RuntimeException exception) {
                txHandle.markRollback();
                throw exception;
            } finally {
                txHandle.close();
            }
        }
        // Already-existing files are turned into error entries only after the lock and transaction
        // are released, because they involve no writes.
        return mergeOperationResult(existingPerfFileList, saveResult);
    }

    /**
     * 计算证件管理字段
     *
     * @param perffileChangeContext 绩效档案上下文
     * @param saveResult            操作结果
     * @throws KDBizException 校验异常
     */
    private void dealWithCert(PerffileChangeContext perffileChangeContext, OperationResult saveResult) throws KDBizException {
        // Both sets come from the context, filled while the strategies classified the records.
        Set<Long> addCertIds = perffileChangeContext.getAddCertIds();
        Set<Long> releaseCertIds = perffileChangeContext.getReleaseCertIds();
        PersonCertCommonHelper.checkReleaseCertSet(addCertIds, releaseCertIds);
        // When the operations partly failed, ids in the failed records' primary keys must not
        // count as released. For example, release {5,7} with error pks {7} leaves release {5}, and
        // the certificate check is run again with the reduced set.
        if (!saveResult.isSuccess() && CollectionUtils.isNotEmpty(releaseCertIds)) {
            ValidateResultCollection validateResult = saveResult.getValidateResult();
            HashSet<Object> errorPkIds = validateResult.getErrorPkIds();
            // The full recheck runs only if at least one failed primary key is in the release set.
            // Otherwise the sets are used unchanged.
            boolean hasError = errorPkIds.stream().anyMatch(releaseCertIds::contains);
            if (hasError) {
                releaseCertIds.removeAll(errorPkIds);
                checkCertEmployeeId(addCertIds, releaseCertIds);
            }
        }
        // Final recalculation uses the add set and the possibly reduced release set.
        PersonCertCommonHelper.calCertByEmployeeId(addCertIds, releaseCertIds);
    }

    private void checkCertEmployeeId(Set<Long> addCertIds, Set<Long> releaseCertIds) throws KDBizException {
        // Validates the two sets with the extra flag true, then asks for the per-employee
        // certificate calculation message.
        PersonCertCommonHelper.checkReleaseCertSet(addCertIds, releaseCertIds, true);
        String message = PersonCertCommonHelper.calCertEmployeeId(addCertIds, releaseCertIds);
        // Any non-blank message is treated as a rejection and raised as KDBizException, which
        // save() turns into a rollback.
        if (StringUtils.isNotBlank(message)) {
            throw new KDBizException(message);
        }
    }

    /**
     * 删除绩效档案
     *
     * @param idList 绩效档案id集合
     * @return {@link OperationResult}
     */
    public OperationResult delete(List<Long> idList) {
        // Deletes by primary key through the "perffiledelete" operation on "pmd_perffile",
        // skipping the rights and data-permission checks. doDelete runs the same operation on
        // loaded objects instead.
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        return operationService.localInvokeOperation("perffiledelete", "pmd_perffile", idList.toArray(), option);
    }

    /**
     * 根据绩效档案id查询最新的字段信息
     *
     * @param selectedFields 字段
     * @param idList         绩效档案id集合
     * @return {@link DynamicObjectCollection}
     */
    public DynamicObjectCollection queryOriginalCollectionById(String selectedFields, List<Long> idList) {
        // Filters on the row id, while query(String, List) filters on boid and so can return every
        // row sharing a business-object id.
        QFilter filter = new QFilter("id", "in", idList);
        return new PerffileEntityService().queryOriginalCollection(selectedFields, new QFilter[]{filter});
    }

    /**
     * 根据boid查询绩效档案
     *
     * @param selectedFields 字段
     * @param boIdList       id集合
     * @return {@link DynamicObjectCollection}
     */
    public DynamicObjectCollection query(String selectedFields, List<Long> boIdList) {
        QFilter filter = new QFilter("boid", "in", boIdList);
        return new PerffileEntityService().queryOriginalCollection(selectedFields, new QFilter[]{filter});
    }

    public void appendEmployeeInfoByScene(DynamicObject[] perfFileDynObjects) {
        setPerfFileFields(perfFileDynObjects);
    }

    /**
     * 获取主数据标识字段
     *
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] getKeyPropList() {
        // Reads the configured key properties of "pmd_perffile" from "pbs_entitykeyprop",
        // returning only the propnumber field.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pbs_entitykeyprop");
        QFilter boidFilter = new QFilter("entitynumber", "=", "pmd_perffile");
        return helper.queryOriginalArray("propnumber", new QFilter[]{boidFilter});
    }

    /**
     * 获取生效中的绩效档案
     *
     * @param perfFilelList 绩效档案
     * @param needEmpposrel 是否需要任职信息
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] getEffectPerffile(List<DynamicObject> perfFilelList, boolean needEmpposrel) {
        // The employee, assignment and pmdorg ids are gathered into separate sets, so duplicates
        // collapse.
        Set<Long> empIdSet = perfFilelList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        Set<Long> assignmentIdSet = perfFilelList.stream().map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        Set<Long> pmdOrgIdSet = perfFilelList.stream().map(dy -> dy.getLong("pmdorg.id")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        QFilter employeeFilter = new QFilter("employee", "in", empIdSet);
        QFilter assignmnetFilter = new QFilter("assignment", "in", assignmentIdSet);
        QFilter pmdorgFilter = new QFilter("pmdorg", "in", pmdOrgIdSet);
        // Each filter is ANDed but tested against its own set. A row matches when every value
        // appears somewhere in the input, not necessarily in the same record. For example, inputs
        // (E1,A1,P1) and (E2,A2,P2) also match a current row with (E1,A2,P1).
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        if (needEmpposrel) {
            // The empposrel restriction is added only when needEmpposrel is true. Otherwise files
            // under any relation for the same employee, assignment and pmdorg match.
            Set<Long> empposrelIdSet = perfFilelList.stream().map(dy -> dy.getLong("empposrel.id")).collect(Collectors.toSet());
            QFilter empposrelFilter = new QFilter("empposrel", "in", empposrelIdSet);
            return helper.loadDynamicObjectArray(new QFilter[]{employeeFilter, assignmnetFilter, pmdorgFilter, empposrelFilter, isCurrentVersionFilter});
        } else {
            return helper.loadDynamicObjectArray(new QFilter[]{employeeFilter, assignmnetFilter, pmdorgFilter, isCurrentVersionFilter});
        }
    }

    /**
     * 根据任职信息id集合查询任职信息
     *
     * @param ids ids
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject>
     */
    public Map<Long, DynamicObject> getEmpposrelMapByIds(Set<Long> ids) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");
        DynamicObject[] objects = helper.loadDynamicObjectArray(ids.toArray());
        // Keyed by relation id. If an id somehow appears twice, the later object wins.
        return Arrays.stream(objects).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v2));
    }

    /**
     * Creates new files through "save", with rights and data-permission checks skipped and
     * "agreeSavePerffile" set.
     */
    private OperationResult doSave(List<DynamicObject> newPerfFileList) {
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("agreeSavePerffile", "true");
        return operationService.localInvokeOperation("save", newPerfFileList.toArray(new DynamicObject[0]), option);
    }

    private OperationResult doConfirmChange(List<DynamicObject> confirmChangeList) {
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        // A HisModelOPParam with boChange set is serialized to JSON under "hisOpParam", so the
        // "confirmchange" operation treats these records as business-object changes.
        HisModelOPParam hisModelOPParam = new HisModelOPParam();
        hisModelOPParam.setBoChange(true);
        option.setVariableValue("hisOpParam", SerializationUtils.toJsonString(hisModelOPParam));
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        return operationService.localInvokeOperation("confirmchange", confirmChangeList.toArray(new DynamicObject[0]), option);
    }

    private OperationResult doRevise(List<DynamicObject> reviseList) {
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        HisModelOPParam hisModelOPParam = new HisModelOPParam();
        // Uses the same "save" operation and flags as doSave. The only difference is the
        // "hisOpParam" JSON carrying reviseSave=true, which marks the save as a revision.
        hisModelOPParam.setReviseSave(true);
        option.setVariableValue("hisOpParam", SerializationUtils.toJsonString(hisModelOPParam));
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("agreeSavePerffile", "true");
        return operationService.localInvokeOperation("save", reviseList.toArray(new DynamicObject[0]), option);
    }

    private OperationResult doDelete(List<DynamicObject> deleteList) {
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("skipCheckDataPermission", "true");
        // Passes the loaded objects to "perffiledelete", unlike delete(List), which passes primary
        // keys with an explicit entity number.
        return operationService.localInvokeOperation("perffiledelete", deleteList.toArray(new DynamicObject[0]), option);
    }

    /**
     * Builds a companion result that starts as success and records one error per already-existing
     * file, then merges it into the save result.
     */
    private OperationResult mergeOperationResult(List<DynamicObject> existingPerfFileList, OperationResult saveResult) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        ValidateResult validateResult = new ValidateResult();
        ValidateResultCollection validateResultCollection = new ValidateResultCollection();
        List<OperateErrorInfo> allErrorInfo = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(existingPerfFileList)) {
            for (DynamicObject dy : existingPerfFileList) {
                // Code and message are loaded through ResManager on every iteration, so they
                // follow the current language. Each entry is keyed to the existing record's
                // primary key.
                String errorCode = ResManager.loadKDString("数据已存在。", "PerffileDomainService_0", "opmc-pmd-business");
                String errorMessage = ResManager.loadKDString("绩效管理组织中已存在该人员的绩效档案。", "PerffileDomainService_1", "opmc-pmd-business");
                ValidationErrorInfo errorInfo = new ValidationErrorInfo();
                errorInfo.setErrorCode(errorCode);
                errorInfo.setErrorLevel(ErrorLevel.Error.toString());
                errorInfo.setPkValue(dy.getPkValue());
                errorInfo.setMessage(errorMessage);
                allErrorInfo.add(errorInfo);
            }
            // The list is non-empty whenever existing files were given, so in that case the
            // companion result always becomes a failure.
            if (CollectionUtils.isNotEmpty(allErrorInfo)) {
                operationResult.setSuccess(false);
                validateResult.setAllErrorInfo(allErrorInfo);
                // All entries are registered under the single validation key "actionName".
                validateResultCollection.addValidateError("actionName", validateResult);
                operationResult.setValidateResult(validateResultCollection);
            }
        }
        // With no existing files, an empty successful result is merged, so saveResult keeps its
        // own outcome.
        saveResult.mergeOperateResult(operationResult);
        return saveResult;
    }

    /**
     * 获取绩效档案
     *
     * @param impEmpposrelIdList 任职信息id集合
     * @param impAdminOrgIdList  行政组织id集合
     * @param pmdOrgIdList       绩效组织id集合
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] getPerfFiles(Set<Long> impEmpposrelIdList, Set<Long> impAdminOrgIdList, Set<Long> pmdOrgIdList) {
        // Returns current-version files, reading only empposrel, adminorg and pmdorg.
        DynamicObject[] objects;
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        QFilter empposrelFilter = new QFilter("empposrel", "in", impEmpposrelIdList);
        QFilter adminOrgFilter = new QFilter("adminorg", "in", impAdminOrgIdList);
        QFilter pmdOrgFilter = new QFilter("pmdorg", "in", pmdOrgIdList);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");

        if (CollectionUtils.isNotEmpty(pmdOrgIdList)) {
            // The combination is (empposrel in set AND adminorg in set) OR pmdorg in set, with the
            // current-version filter ANDed on top. A current file in any listed pmdorg is returned
            // even when its empposrel and adminorg are not listed.
            QFilter finalFilter = empposrelFilter.and(adminOrgFilter).or(pmdOrgFilter);

            objects = helper.queryOriginalArray("empposrel,adminorg,pmdorg",
                    new QFilter[]{finalFilter, isCurrentVersionFilter});
        } else {
            // Without pmdorg ids, a file must match both the empposrel set and the adminorg set.
            objects = helper.queryOriginalArray("empposrel,adminorg,pmdorg",
                    new QFilter[]{empposrelFilter, adminOrgFilter, isCurrentVersionFilter});
        }
        return objects;
    }

    /**
     * 为绩效档案赋值
     *
     * @param dys 绩效档案集合
     */
    public void setPerfFileFields(DynamicObject[] dys) {
        // Zero ids, meaning no relation is set, are dropped before the lookup.
        Set<Long> impEmpposrelIdSet = Arrays.stream(dys).map(dy -> dy.getLong("empposrel.id"))
                .filter(empposrelId -> empposrelId != 0L).collect(Collectors.toSet());
        // A blank field list makes getEmpposrelByIds load full relation objects, which the lookups
        // below read from.
        DynamicObject[] empposrels = getEmpposrelByIds(impEmpposrelIdSet, "");
        Map<Long, DynamicObject> empposrelMap = Arrays.stream(empposrels)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v2));
        // Job, employment and termination lookups are built once for the whole batch, then read
        // per record inside the loop.
        Map<String, DynamicObject> defaultJobInfoMap = getDefaultJobInfoMap(Arrays.asList(empposrels));
        Map<String, DynamicObject> defaultEmpentrelMap = getDefaultEmpentrelMap(Arrays.asList(empposrels));
        Map<Long, DynamicObject> finishDateMap = getFinishDateMap(Arrays.asList(empposrels));
        // The map step has a side effect. A file with no adminorg takes the adminorg of its
        // loaded relation before the id is collected, so the business-unit lookup below is keyed on the
        // filled value.
        List<Long> adminOrgIdList = Arrays.stream(dys).map(dy -> {
            if (dy.getLong("adminorg.id") == 0L && empposrelMap.containsKey(dy.getLong("empposrel.id"))) {
                DynamicObject empposrel = empposrelMap.get(dy.getLong("empposrel.id"));
                dy.set("adminorg", empposrel.get("adminorg"));
            }
            return dy.getLong("adminorg.id");
        }).collect(Collectors.toList());
        // Maps each admin org id to the HR business unit used as the default pmdorg.
        Map<Long, DynamicObject> hrBuByBusinessTypeMap = IPerfFileEmpService.getInstance().getHrBuByBusinessType(
                adminOrgIdList);
        for (DynamicObject dy : dys) {
            // pmdorg is filled from the business-unit map only when absent. A value the caller
            // already set is kept.
            if (dy.get("pmdorg") == null) {
                long adminOrgId = dy.getLong("adminorg.id");
                DynamicObject pmdorg = hrBuByBusinessTypeMap.get(adminOrgId);
                LOG.error("setPerfFileFields pmdorg is null!");
                dy.set("pmdorg", pmdorg);
            }
            // affiliateadminorg defaults to adminorg. That default makes isescrow false below.
            if (null == dy.get("affiliateadminorg")) {
                dy.set("affiliateadminorg", dy.get("adminorg"));
            }
            DynamicObject affiliateadminorg = dy.getDynamicObject("affiliateadminorg");
            // isescrow is false only when the affiliate org is present and has the same id as
            // adminorg. For example, adminorg 100 with affiliate 100 gives false, and affiliate
            // 200 gives true.
            if (!HRObjectUtils.isEmpty(affiliateadminorg) && HRObjectUtils.equals(dy.getLong(
                            "adminorg.id"),
                    affiliateadminorg.getLong("id"))) {
                dy.set("isescrow", Boolean.FALSE);
            } else {
                dy.set("isescrow", Boolean.TRUE);
            }
            // bsed, archivesstatus and iscurrentversion are overwritten on every record, whatever
            // the caller supplied.
            dy.set("bsed", new Date());
            dy.set("archivesstatus", "1");
            dy.set("iscurrentversion", "1");
            // Relation-derived fields are copied only when the relation was loaded. assignment is
            // kept if already set, while the other fields are always overwritten.
            DynamicObject empposrel = empposrelMap.get(dy.getLong("empposrel.id"));
            if (empposrel != null) {
                if (dy.get("assignment") == null) {
                    dy.set("assignment", empposrel.get("assignment"));
                }
                dy.set("employee", empposrel.get("employee"));
                dy.set("changedate", empposrel.get("startdate"));
                dy.set("company", empposrel.get("company"));
                dy.set("postype", empposrel.get("postype"));
                dy.set("isprimary", empposrel.get("isprimary"));
                dy.set("position", empposrel.get("position"));
                dy.set("job", empposrel.get("job"));
                // The key must be built exactly like the key in getDefaultJobInfoMap: assignment
                // id, orgrelseq and end date concatenated as strings. For example, assignment 42
                // with orgrelseq 1 gives "421" followed by the date text.
                String jobKey = String.valueOf(empposrel.get("assignment.id")) + empposrel.get("orgrelseq") + empposrel.get("enddate");
                if (defaultJobInfoMap.containsKey(jobKey)) {
                    DynamicObject jobInfo = defaultJobInfoMap.get(jobKey);
                    dy.set("jobseq", jobInfo.get("jobseq"));
                    dy.set("jobfamily", jobInfo.get("jobfamily"));
                    dy.set("jobclass", jobInfo.get("jobclass"));
                    dy.set("joblevel", jobInfo.get("joblevel"));
                    dy.set("jobgrade", jobInfo.get("jobgrade"));
                }
                // Matches the key in getDefaultEmpentrelMap: the employee id followed by the
                // relation's end-date text.
                String empentrelKey = String.valueOf(empposrel.get("employee.id")) + empposrel.get("enddate");
                if (defaultEmpentrelMap.containsKey(empentrelKey)) {
                    DynamicObject empentrel = defaultEmpentrelMap.get(empentrelKey);
                    dy.set("employedate", empentrel.get("entrydate"));
                    dy.set("laborreltype", empentrel.get("laborreltype"));
                    dy.set("laborrelstatus", empentrel.get("laborrelstatus"));
                }
                // Termination info is keyed by assignment id alone, so every relation under the
                // same assignment gets the same finishdate.
                Long infokey = empposrel.getLong("assignment.id");
                if (finishDateMap.containsKey(infokey)) {
                    DynamicObject info = finishDateMap.get(infokey);

                    dy.set("finishdate", info.get("departdate"));
                }
            }
        }
    }

    /**
     * 根据任职信息id查询任职信息
     *
     * @param empposrelIds empposrelIds
     * @param selectFields selectFields
     * @return {@link DynamicObject}[]
     */
    public DynamicObject[] getEmpposrelByIds(Set<Long> empposrelIds, String selectFields) {
        // With a non-blank field list, only those fields are loaded through an id filter.
        // Otherwise full objects are loaded by primary key.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");
        if (StringUtils.isNotBlank(selectFields)) {
            QFilter filter = new QFilter("id", "in", empposrelIds);
            return helper.load(selectFields, new QFilter[]{filter});
        } else {
            return helper.loadDynamicObjectArray(empposrelIds.toArray(new Long[0]));
        }
    }

    /**
     * 获取离职日期
     */
    private Map<Long, DynamicObject> getFinishDateMap(List<DynamicObject> empposrels) {
        // Loads current termination records for the relations' assignments and keys them by
        // assignment id, keeping the first record when an assignment has several.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_terminationinfo");
        List<Long> assignmentIds = new ArrayList<>(10);
        List<Date> enddates = new ArrayList<>(10);
        empposrels.forEach(empposrel -> {
            assignmentIds.add(empposrel.getLong("assignment.id"));
            enddates.add(empposrel.getDate("enddate"));
        });
        DynamicObject[] infos = helper.queryOriginalArray(
                "assignment,enddate,departdate",
                new QFilter[]{
                        new QFilter("assignment", "in", assignmentIds),
                        new QFilter("iscurrentdata", "=", "1")
                });
        return Arrays.stream(infos).collect(Collectors.toMap(dy -> dy.getLong("assignment"), Function.identity(),
                (k1, k2) -> k1));
    }

    /**
     * 用工信息
     */
    private Map<String, DynamicObject> getDefaultEmpentrelMap(List<DynamicObject> empposrels) {
        // Runs one loadOne query per relation. It finds the employment record of the same employee
        // whose end date is on or after the relation's end date, limited to latest-stage records.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empentrel");
        Map<String, DynamicObject> retMap = new HashMap<>(16);
        empposrels.forEach(empposrel -> {
            DynamicObject empEntRel = helper.loadOne(
                    "employee,enddate,laborreltype,laborrelstatus,entrydate",
                    new QFilter[]{
                            new QFilter("employee", "=", empposrel.getLong("employee.id")),
                            new QFilter("enddate", ">=", empposrel.getDate("enddate")),
                            new QFilter("empstagelatestrecord", "=", "1")
                    }, "enddate asc");
            if (empEntRel != null) {
                // Relations without a matching employment record get no entry, so
                // setPerfFileFields leaves their employment fields untouched.
                retMap.put(String.valueOf(empposrel.getLong("employee.id")) + empposrel.getDate("enddate"), empEntRel);
            }
        });
        return retMap;
    }

    private Map<String, DynamicObject> getDefaultJobInfoMap(List<DynamicObject> empposrels) {
        Map<String, DynamicObject> retMap = new HashMap<>(16);
        // Empty or null input returns an empty map without querying.
        if (empposrels == null || empposrels.isEmpty()) {
            return retMap;
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empjobrel");
        List<Long> assignmentIds = new ArrayList<>(10);
        List<Integer> orgRelSeqs = new ArrayList<>(10);

        // The smallest non-null end date is the lower bound for a single batch query. Relations
        // without an end date never get an entry.
        Date minEndDate = empposrels.stream()
                .map(dy -> dy.getDate("enddate"))
                .filter(Objects::nonNull)
                .min(Comparator.naturalOrder())
                .orElse(null);

        empposrels.forEach(empposrel -> {
            assignmentIds.add(empposrel.getLong("assignment.id"));
            orgRelSeqs.add(empposrel.getInt("orgrelseq"));
        });

        // If every relation lacks an end date, there is nothing to match and no query runs.
        if (minEndDate == null) {
            return retMap;
        }

        // The assignment and orgrelseq filters are independent IN lists, so unrelated pairs can
        // come back. Grouping by the combined key below keeps only the relation's own pair.
        DynamicObject[] empjobrels = helper.load(
                "assignment,orgrelseq,startdate,enddate,jobseq,jobfamily,jobclass,joblevel,jobgrade",
                new QFilter[]{
                        new QFilter("assignment", "in", assignmentIds),
                        new QFilter("orgrelseq", "in", orgRelSeqs),
                        new QFilter("enddate", ">=", minEndDate)
                });

        // Groups job records by assignment id concatenated with orgrelseq, the same prefix used
        // for the result key.
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(empjobrels)
                .collect(Collectors.groupingBy(dy -> dy.get("assignment.id") + "" + dy.get("orgrelseq")));

        empposrels.forEach(empposrel -> {
            Date targetEndDate = empposrel.getDate("enddate");
            if (targetEndDate == null) {
                return;
            }
            String groupKey = empposrel.get("assignment.id") + "" + empposrel.get("orgrelseq");
            List<DynamicObject> candidates = groupMap.get(groupKey);
            if (candidates == null) {
                return;
            }
            // 职级职等记录可能区间重叠，只取结束日期不早于、开始日期早于任职结束日期的第一条
            DynamicObject matched = null;
            int matchCount = 0;
            // A record matches when it ends on or after the relation's end date and starts
            // strictly before it. A record that starts exactly on that end date is rejected. The
            // first match in query order is kept, and all matches are counted.
            for (DynamicObject cand : candidates) {
                Date candEnd = cand.getDate("enddate");
                Date candStart = cand.getDate("startdate");
                if (candEnd != null && !candEnd.before(targetEndDate)
                        && candStart != null && candStart.before(targetEndDate)) {
                    if (matched == null) {
                        matched = cand;
                    }
                    matchCount++;
                }
            }
            // More than one match means overlapping job records. Only a warning is logged, and the
            // first match is still used.
            if (matchCount > 1) {
                LOG.warn("getDefaultJobInfoMap 命中多条职级职等记录，可能存在区间重叠的脏数据。assignmentId={}, orgrelseq={}, targetEndDate={}, matchCount={}",
                        empposrel.getLong("assignment.id"), empposrel.getInt("orgrelseq"), targetEndDate, matchCount);
            }
            if (matched != null) {
                // The result key appends the end date's text to the group key, matching the key
                // rebuilt in setPerfFileFields.
                retMap.put(empposrel.get("assignment.id") + "" + empposrel.get("orgrelseq") + targetEndDate, matched);
            }
        });

        return retMap;
    }

    /**
     * 查询绩效档案
     * @param empposrelId 任职信息ID
     * @param pmdOrgId 绩效组织ID
     * @return {@link DynamicObject}
     */
    public DynamicObject getPerfFileByEmpposrelAndPmdOrg(Long empposrelId, Long pmdOrgId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        QFilter empposrelFilter = new QFilter("empposrel", "=", empposrelId);
        QFilter pmdOrgFilter = new QFilter("pmdorg", "=", pmdOrgId);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // Looks up the single current-version file for one relation and pmdorg pair.
        return helper.loadDynamicObject(new QFilter[]{empposrelFilter, pmdOrgFilter, isCurrentVersionFilter});
    }

    public DynamicObject[] getPerfFileByEmployeeIds(List<Long> employeeIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        // Reads only archivesstatus and employee.id from current-version files, for status checks
        // per employee.
        return helper.queryOriginalArray("archivesstatus,employee.id", new QFilter[]{employeeFilter,isCurrentVersionFilter});
    }

    public DynamicObject[] getEmploeeByIds(List<Long> employeeIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        QFilter filter = new QFilter("id", "in", employeeIds);
        // Returns id, empnumber and name for the given employees from "hrpi_employee".
        return helper.queryOriginalArray("id,empnumber,name", new QFilter[]{filter});
    }

    /**
     * 根据任职经历ID获取绩效档案列表
     *
     * @param empposrelIds 任职经历ID列表
     * @return DynamicObject[] 绩效档案列表
     */
    public DynamicObject[] getPerffileByEmpposrelIds(List<Long> empposrelIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
        QFilter empposrelFilter = new QFilter("empposrel", "in", empposrelIds);
        // No current-version filter is applied, so every file row referencing these relations is
        // returned, historical ones included.
        return helper.loadDynamicObjectArray(new QFilter[]{empposrelFilter});
    }
}
