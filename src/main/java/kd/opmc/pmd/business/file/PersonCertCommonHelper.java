/*
 * Wraps the PBS and HR certificate services for performance files, always under the fixed APPID
 * and the pmd_perffile entity. A file holds a certificate only while archivesstatus is "1" and
 * bsled is today or later. verifyCert uses that test to split people before asking the service,
 * and showWarningTip turns its count message into a tip on the view. For saves, callers collect
 * employee ids to add and to release, prune the release set with checkReleaseCertSet so that
 * people who still hold an active file keep their certificate, then apply both sets with
 * calCertByEmployeeId.
 */
package kd.opmc.pmd.business.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.license.PBSCertCommonHelper;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.common.utils.PMDDateTimeUtils;

import org.apache.commons.collections.ListUtils;

/**
 * 个人证书相关接口
 *
 */
public class PersonCertCommonHelper {
    private final static Log LOGGER = LogFactory.getLog(PersonCertCommonHelper.class);

    private static final String APPID = "24E/XB8SQUZU";

    /**
     * 按人员索引id校验证书
     *
     * @param personIndexIds 人员索引id
     */
    public static Map<String, Object> verifyCertForApply(List<Long> personIndexIds) {
        // Passes the ids through unchanged. verifyCert calls this with global person ids.
        return PBSCertCommonHelper.verifyCertByPid(APPID, "pmd_perffile", personIndexIds);
    }


    /**
     * 校验证书数量，返回目前不可用的人员列表 - 业绩档案, 以人员为纬度
     *
     * @param files 人员列表
     */
    public static Map<String, Object> verifyCert(List<DynamicObject> files) {
        // 成功、失败
        Set<Long> successList = new HashSet<>(16);
        Set<Long> failList = new HashSet<>(16);
        // 所需证书的人员
        Set<Long> requireList = new HashSet<>(16);

        Long pid;
        // Ids are global person ids read through the employee path, and duplicates across files
        // collapse so each person is checked once. A person with one file that needs a certificate
        // and another that does not ends up in both requireList and successList.
        for (DynamicObject file : files) {
            pid = file.getLong("employee.globalperson.id");

            // 判断是否需要校验证书
            if (isRequireCert(file)) {
                requireList.add(pid);
            } else {
                successList.add(pid);
            }
        }

        // When nobody needs a certificate, the service is not asked and the returned map holds
        // only MSG. Callers that read successList or failList then get null.
        if (requireList.size() == 0) {
            Map<String, Object> result = new HashMap<>();
            result.put("MSG", HRCertCommonHelper.verifyCertCount(APPID, "pmd_perffile"));
            return result;
        }

        // 所需证书的人员列表，进行批量校验证书
        Map<String, Object> resultUsable = verifyCertForApply(new ArrayList<>(requireList));

        //是否可用,是否拒绝
        boolean result =
                resultUsable.get("result") == null ? !HRStringUtils.equalsIgnoreCase((String) resultUsable.get("STATE"), "FORBID")
                        : (boolean)resultUsable.get("result");
        // When the service gives no result key, result falls back to STATE: any value other than
        // FORBID, compared without regard to case, counts as usable.
        if (result){
            //可用，则添加到成功的人员列表，清空所需证书的人员列表
            successList.addAll(requireList);
            // When usable, all required people move to the success list, and requireList is
            // rebuilt only from NEXISTID.
            requireList = new HashSet<>(16);

            //若有需重新校验的人员列表，则添加到需重新校验的人员列表
            if (resultUsable.get("NEXISTID") != null) {
                requireList.addAll((List<Long>) resultUsable.get("NEXISTID"));
            }
        } else {
            // 不可用的人员列表
            List<Long> noCerts = (List<Long>) resultUsable.get("NEXISTID");
            if (failList != null && noCerts != null) {
                failList.addAll(noCerts);
            }

            // 失败的人员列表，从 证书校验人员列表 中排除
            if (requireList.size() != 0 && noCerts != null) {
                // Example: requireList {1,2,3} with NEXISTID [2] puts 2 in failList. removeAll
                // returns [1,3], and retainAll then leaves requireList as {1,3}.
                List hsaDetail = ListUtils.removeAll(requireList, noCerts);
                requireList.retainAll(hsaDetail);
            }
        }
        // 返回校验结果, 包含证书检验参数信息
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("successList", successList);
        resultMap.put("failList", failList);
        resultMap.put("requireList", requireList);
        // message comes from the service's DATA map, while MSG comes from a separate count check
        // for the same APPID and entity.
        Map<String, String> checkCountMap = (Map<String, String>) resultUsable.get("DATA");
        resultMap.put("message", checkCountMap.get("message"));
        resultMap.put("MSG", HRCertCommonHelper.verifyCertCount(APPID, "pmd_perffile"));

        // 返回结果： MSG 为证书数量校验信息
        return resultMap;
    }

    /**
     * 业绩档案状态为“1”且失效日期不早于今天（无失效日期视为最大日期）时，需占用证书
     *
     * @return 证书参数 true or false
     */
    public static boolean isRequireCert(DynamicObject perfFile) {
        // Example: with status "1", a bsled of yesterday gives false. A bsled of today gives true,
        // because only a date strictly before today fails. No bsled becomes the system maximum
        // date and so gives true.
        boolean isRequire = false;
        Date bsled = perfFile.getDate("bsled");
        if (bsled == null) {
            bsled = HRDateTimeUtils.getSysMaxDate();
        }
        Date today = PMDDateTimeUtils.getTodayDateWithoutTime();

        //需占用/可用证书数
        return "1".equals(perfFile.getString("archivesstatus")) && !bsled.before(today);
    }

    /**
     * 检查证书
     * 仅检查尚无业绩档案的人员
     *
     * @param employeeIdList 人员id
     * @return err info
     */
    public static String checkCertByEmpIds(List<Long> employeeIdList) {
        PerffileDomainService domainService = new PerffileDomainService();
        DynamicObject[] perfFiles = domainService.getPerfFileByEmployeeIds(employeeIdList);

        // Removes these ids from the caller's own list, so that list must be modifiable. It comes
        // back holding only employees who have no performance file.
        Set<Long> existEmpIdSet = Arrays.stream(perfFiles).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        employeeIdList.removeAll(existEmpIdSet);

        // null means every employee already has a performance file, so nothing needs checking.
        if (employeeIdList.isEmpty()) {
            return null;
        }
        Map<Long, Long> empIdPidMap = PBSCertCommonHelper.convertPidByIds(employeeIdList);

        List<Long> pids = new ArrayList<>(empIdPidMap.values());

        // Only additions are checked here; the release list is passed empty.
        return PBSCertCommonHelper.checkCertByEmpIds(APPID, "pmd_perffile", pids, new ArrayList<>());
    }

    /**
     * 占用/退证
     *
     * @param addCertIds       办证的人员 list
     * @param releaseCertIds 退证的人员 list
     */
    public static String calCertEmployeeId(Set<Long> addCertIds, Set<Long> releaseCertIds) {
        List<Long> addPids = new ArrayList<>();
        // An empty input set skips the id conversion and sends an empty list instead.
        if (!addCertIds.isEmpty()) {
            Map<Long, Long> addEmpIdPidMap = PBSCertCommonHelper.convertPidByIds(new ArrayList<>(addCertIds));
            addPids = new ArrayList<>(addEmpIdPidMap.values());
        }

        List<Long> releasePids = new ArrayList<>();
        if (!releaseCertIds.isEmpty()) {
            Map<Long, Long> releaseEmpIdPidMap = PBSCertCommonHelper.convertPidByIds(new ArrayList<>(releaseCertIds));
            releasePids = new ArrayList<>(releaseEmpIdPidMap.values());
        }

        // Returns whatever message the service gives for adding addPids and releasing releasePids
        // in one call.
        return PBSCertCommonHelper.checkCertByEmpIds(APPID, "pmd_perffile", addPids, releasePids);
    }

    /**
     * 退证处理
     *
     * @param addCertIds       办证的人员 list
     * @param releaseCertIds 退证的人员 list
     */
    public static void checkReleaseCertSet(Set<Long> addCertIds, Set<Long> releaseCertIds) {
        // With beforeSave false, every active file found still counts toward keeping the
        // certificate.
        checkReleaseCertSet(addCertIds, releaseCertIds, false);
    }

    /**
     * 退证处理
     *
     * @param addCertIds       办证的人员 list
     * @param releaseCertIds 退证的人员 list
     */
    public static void checkReleaseCertSet(Set<Long> addCertIds, Set<Long> releaseCertIds, boolean beforeSave) {
        if (CollectionUtils.isNotEmpty(releaseCertIds)) {
            LOGGER.info("add cert person id set before：" + addCertIds);
            LOGGER.info("release cert person id set：" + releaseCertIds);
            // Changes the caller's set in place. Anyone who is also being added is never released.
            releaseCertIds.removeAll(addCertIds);
            LOGGER.info("release cert person id set before：" + releaseCertIds);

            PerffileDomainService domainService = new PerffileDomainService();
            DynamicObject[] perfFiles = domainService.getPerfFileByEmployeeIds(new ArrayList<>(releaseCertIds));
            // Counts each employee's files whose archivesstatus is "1". Employees with no such
            // file are not in the map and stay in the release set.
            Map<Long, Long> countMap = Arrays.stream(perfFiles).filter(dy -> "1".equals(dy.getString("archivesstatus")))
                    .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id"), Collectors.counting()));

            countMap.forEach((k, v) -> {
                // Example: two active files with beforeSave true leaves 1, so the employee is
                // taken out of the release set. One active file with beforeSave true leaves 0, so
                // the employee is still released.
                long remainCount = beforeSave ? v - 1 : v;
                if (remainCount >= 1) {
                    releaseCertIds.remove(k);
                }
            });

            LOGGER.info("release cert person id set after：" + releaseCertIds);
        }
    }

    /**
     * 退证 employeeId
     *
     * @param releaseCertIds 退证的人员 id set
     */
    public static void calReleaseCertByEmpId(Set<Long> releaseCertIds) {
        // With an empty add set, only the active-file check prunes releaseCertIds, which is
        // changed in place before the release.
        Set<Long> addCertIds = new HashSet<>(16);

        // 查询人员是否仍有其他有效档案，防止出现退证问题
        checkReleaseCertSet(addCertIds, releaseCertIds);

        // 占用/退证
        calCertByEmployeeId(addCertIds, releaseCertIds);
    }

    /**
     * 占用/退证
     *
     * @param addCertIds       办证的人员 list
     * @param releaseCertIds 退证的人员 list
     */
    public static void calCertByEmployeeId(Set<Long> addCertIds, Set<Long> releaseCertIds) {
        Map<String, Object> resultMap;
        // 释放证书
        if (releaseCertIds.size() > 0) {
            // Release ids are handed over as they are, while the add path below converts employee
            // ids to global person ids first. Releases are sent before the count update.
            PBSCertCommonHelper.releaseCertByPersonId(APPID, "pmd_perffile", new ArrayList<>(releaseCertIds));
        }

        // 更新证书
        if (addCertIds.size() > 0) {
            Map<Long, Long> empIdPidMap = PBSCertCommonHelper.convertPidByIds(new ArrayList<>(addCertIds));

            List<Long> pids = new ArrayList<>(empIdPidMap.values());

            resultMap = PBSCertCommonHelper.updateUsedCertCount(APPID, "pmd_perffile", pids);

            Map<String, String> preVerifyCertMap = (Map<String, String>) resultMap.get("DATA");

            // A FORBIDDEN infoType aborts with the service's message. Any releases above have
            // already been sent by that point.
            if ((preVerifyCertMap != null) && HRStringUtils.equals("FORBIDDEN", preVerifyCertMap.get("infoType")))
                throw new KDBizException(preVerifyCertMap.get("message"));
        }
    }

    /**
     * 证书数量校验信息需要提示时，给与预警
     *
     * @param showView    页面
     * @param preMsg      提示语前缀
     * @param dys 数据列表
     */
    public static void showWarningTip(IFormView showView, String preMsg, List<DynamicObject> dys) {
        // Reads MSG, which verifyCert sets on every path, so this lookup works even when no file
        // needs a certificate.
        Map<String, Object> resultUsable = verifyCert(dys);

        // 可用证书信息 <String,String>
        Map<String, String> checkCountMap = (Map<String, String>) resultUsable.get("MSG");
        // 信息展现类型
        String showMessageType = checkCountMap.get("showMessageType");
        if("false".equals(checkCountMap.get("showMessage"))){
            showView.showTipNotification(preMsg + checkCountMap.get("message"));
        }
    }

    /**
     * 校验证书数量
     *
     * @param files 员工指定
     */
    public static Map verifyCertCount(List files) {
        return PBSCertCommonHelper.prepareVerifyCertCount(APPID, "pmd_perffile", files);
    }

    /**
     * 校验证书数量
     * @return map
     */
    public static Map<String, String> verifyCertCount() {
        return HRCertCommonHelper.verifyCertCount(APPID, "pmd_perffile");
    }

    /**
     * 是否包含证书校验时点
     */
    public static Boolean isLicenseVerificationTime() {
        return true;
    }


}
