/*
 * Resolves employee appointment and position-relation records for performance-file import. The
 * getDepEmpList overloads turn position records or plain maps into a request batch for the depemp
 * service and regroup its answer. The two getWith*EmpposrelMap methods query hrpi_empposorgrel
 * once for all employee numbers and then keep only the rows whose composite key appears among the
 * caller's conditions. The remaining methods load relation rows by id, by employee or by
 * assignment.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;

import org.apache.commons.collections.MapUtils;

public class PerfFileImportDomainService {
    /**
     * One shared helper bound to hrpi_empposorgrel, which every query in this class goes through.
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * @param dys
     * @return java.util.Map<java.lang.String, java.util.List < kd.bos.dataentity.entity.DynamicObject>>
     * @description 根据任职信息获取员工任免信息实体数据
     */
    public Map<String,List<DynamicObject>> getDepEmpList(DynamicObject[] dys){
        // 批量获取员工任免信息
        List<Map<String,Object>> depEmpList = new ArrayList<>(16);
        // Builds one request map per record, keyed personNumber, adminOrgId and positionId, which
        // is the input shape the list overload expects.
        for (DynamicObject dy : dys) {
            Map<String,Object> depEmpDyTmp = new HashMap<>(3);
            depEmpDyTmp.put("personNumber",dy.getString("employee.empnumber"));
            depEmpDyTmp.put("adminOrgId",dy.getLong("adminorg.id"));
            // A position id of 0 is sent as null, so that request is not narrowed to a position.
            depEmpDyTmp.put("positionId",0L ==  dy.getLong("position.id") ? null : dy.getLong("position.id"));
            depEmpList.add(depEmpDyTmp);
        }
        // Hands the maps to the list overload, so both entry points share one service call and one
        // grouping.
        return getDepEmpList(depEmpList);
    }

    /**
     * Returns an empty map when the input is empty, when the service reports no success, or when
     * it returns no data. Otherwise the result is keyed by employee number followed directly by
     * admin org id.
     */
    public Map<String,List<DynamicObject>> getDepEmpList(List<Map<String,Object>> dys){
        Map<String,List<DynamicObject>> depDyMap = new HashMap<>(16);
        if (null == dys || dys.isEmpty()) {
            return depDyMap;
        }

        // 入参处理
        List<Map<String,Object>> requestList = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> depList = Lists.newArrayListWithCapacity(10);
        for (Map<String, Object> dy : dys) {
            // Renames the keys to number, adminorg and position before sending the batch to
            // listDepEmpInfo.
            Map<String,Object> requestMap = Maps.newHashMapWithExpectedSize(16);
            requestMap.put("number",dy.get("personNumber"));
            requestMap.put("adminorg",dy.get("adminOrgId"));
            requestMap.put("position",dy.get("positionId"));
            requestList.add(requestMap);
        }
        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> dempMap = depEmpService.listDepEmpInfo(requestList);
        boolean success = MapUtils.getBoolean(dempMap, "success");
        if (!success) {
            return depDyMap;
        }
        // The data map's values are lists of DynamicObject. They are flattened into one list, and
        // their own keys are dropped.
        Map dempData = MapUtils.getMap(dempMap, "data");
        if (HRObjectUtils.isEmpty(dempData)){
            return depDyMap;
        }
        // 查询结果重新封装
        for (Object value : dempData.values()) {
            for (Object o : (List) value) {
                depList.add((DynamicObject) o);
            }
        }
        // 数据分组
        depDyMap = depList.stream().collect(Collectors.groupingBy(dy -> dy.getString("employee.empnumber") + dy.getLong("adminorg.id")));
        return depDyMap;
    }


    /**
     * Takes condition maps with empnumber and adminOrgId entries, and ignores any map that lacks
     * either one. Only relations that are not quit assignments are kept, and each kept relation
     * must be either primary or, if not primary, the latest record.
     */
    public Map<String, List<DynamicObject>> getWithoutEmpposrelMap(List<Map<String, Object>> depEmpGetDyList) {
        if (depEmpGetDyList == null || depEmpGetDyList.isEmpty()) {
            return new HashMap<>();
        }

        // Assuming empnumber and adminOrgId values do not contain "###"
        final String SEPARATOR = "###";

        // The keys joined with ### filter the query result exactly, while the emp number set only
        // narrows the database query.
        Set<String> conditionKeys = new HashSet<>(16);
        Set<Object> empNumbers = new HashSet<>(16);

        for (Map<String, Object> conditionMap : depEmpGetDyList) {
            final Object empnumber = conditionMap.get("empnumber");
            final Object adminOrgId = conditionMap.get("adminOrgId");
            if (empnumber != null && adminOrgId != null) {
                String key = empnumber.toString() + SEPARATOR + adminOrgId.toString();
                conditionKeys.add(key);
                empNumbers.add(empnumber);
            }
        }

        if (conditionKeys.isEmpty()) {
            return new HashMap<>();
        }

        // A single query fetches every relation of the listed employees, including those in other
        // orgs; the key check below drops the unwanted orgs in memory.
        QFilter empInFilter = new QFilter("employee.empnumber", "in", empNumbers);
        DynamicObject[] rawDatas = HRPI_EMPPOSORGREL.queryOriginalArray(
                "id,employee.empnumber,adminorg,isprimary,isquitassignment,islatestrecord,enddate",
                new QFilter[]{empInFilter},
                "enddate desc");

        // adminorg and adminOrgId are compared through toString, so a Long 100 and a String "100"
        // both give the key E001###100.
        List<DynamicObject> empOrgMatched = Arrays.stream(rawDatas)
                .filter(dy -> {
                    Object empNum = dy.get("employee.empnumber");
                    Object adminOrg = dy.get("adminorg");
                    if (empNum != null && adminOrg != null) {
                        String dataKey = empNum.toString() + SEPARATOR + adminOrg.toString();
                        return conditionKeys.contains(dataKey);
                    }
                    return false;
                })
                .collect(Collectors.toList());

        // For example, a primary row with isquitassignment false is kept whatever its
        // islatestrecord value, while a non-primary row is kept only when it is also the latest
        // record.
        List<DynamicObject> filteredResults = empOrgMatched.stream()
                .filter(dy -> {
                    Boolean isPrimary = dy.getBoolean("isprimary");
                    Boolean isQuitAssign = dy.getBoolean("isquitassignment");
                    Boolean isLatest = dy.getBoolean("islatestrecord");
                    // 条件1：既是主任职且不是停职的记录
                    boolean firstCondition = isPrimary && !isQuitAssign;
                    // 条件2：非主任职但是不是停职的且最新的记录
                    boolean secondCondition = !isPrimary && !isQuitAssign && isLatest;
                    // 满足以上任一条件都返回true
                    return firstCondition || secondCondition;
                })
                .collect(Collectors.toList());

        // Unlike the filter key, this grouping key has no separator, giving E001100. Each group
        // keeps the enddate-descending order of the query.
        return filteredResults.stream().collect(Collectors.groupingBy(dy -> dy.getString("employee.empnumber") + dy.getLong("adminorg")));
    }

    /**
     * Matches on employee number, relation number and admin org together, and returns groups keyed
     * by relation number. An empty input or a lack of usable conditions returns an immutable empty
     * map.
     */
    public Map<String, List<DynamicObject>> getWithEmpposrelMap(List<Map<String, Object>> depEmpGetDyList) {
        if (depEmpGetDyList == null || depEmpGetDyList.isEmpty()) {
            return Collections.emptyMap();
        }

        final String SEPARATOR = "###";
        Set<String> conditionKeys = new HashSet<>(16);
        Set<Object> empNumbers = new HashSet<>(16);

        for (Map<String, Object> conditionMap : depEmpGetDyList) {
            final Object empnumber = conditionMap.get("empnumber");
            // The number entry is cast to String, so a condition holding any other type fails here
            // with ClassCastException.
            final String empposrelNumber = (String) conditionMap.get("number");
            final Object adminOrgId = conditionMap.get("adminOrgId");
            if (empnumber != null && empposrelNumber != null && adminOrgId != null) {
                String key = empnumber.toString() + SEPARATOR + empposrelNumber + SEPARATOR + adminOrgId.toString();
                conditionKeys.add(key);
                empNumbers.add(empnumber);
            }
        }

        if (conditionKeys.isEmpty()) {
            return Collections.emptyMap();
        }

        QFilter empInFilter = new QFilter("employee.empnumber", "in", empNumbers);
        // This query sets no sort order, so the order within each group follows whatever order the
        // database returns.
        DynamicObject[] rels = HRPI_EMPPOSORGREL.queryOriginalArray("id, number, employee.empnumber, adminorg",
                new QFilter[]{empInFilter});

        List<DynamicObject> filteredResults = new ArrayList<>();
        for (DynamicObject dy : rels) {
            Object empNum = dy.get("employee.empnumber");
            String num = dy.getString("number");
            Object adminOrg = dy.get("adminorg");

            if (empNum != null && num != null && adminOrg != null) {
                String dataKey = empNum.toString() + SEPARATOR + num + SEPARATOR + adminOrg.toString();
                if (conditionKeys.contains(dataKey)) {
                    filteredResults.add(dy);
                }
            }
        }

        // A LinkedHashMap keeps the relation numbers in the order they first appear in the query
        // result.
        return filteredResults.stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("number"), LinkedHashMap::new, Collectors.toList()));
    }


    /**
     * The two branches load different shapes of data: a non-blank field list loads only those
     * fields, through an id-in filter. A blank field list loads the full objects for every id.
     */
    public DynamicObject[] getEmpposrelByIds(Set<Long> empposrelIds, String selectFields){
        // 批量查询生效的员工任职经历
        if(StringUtils.isNotBlank(selectFields)){
            QFilter filter = new QFilter("id", "in", empposrelIds);
            return HRPI_EMPPOSORGREL.load(selectFields, new QFilter[]{filter});
        } else {
            // The ids are copied into a Long array because loadDynamicObjectArray takes an array
            // rather than a Set.
            return HRPI_EMPPOSORGREL.loadDynamicObjectArray(empposrelIds.toArray(new Long[0]));
        }
    }


    /**
     * @param employeeId 员工ID
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @description 根据员工ID获取任职经历
     */
    public DynamicObject[] getEmpposrelByEmployeeId(long employeeId) {
        // Returns only the id field, and only for relations whose isquitassignment is 0.
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        QFilter isQuitAssignFilter = new QFilter("isquitassignment", "=", "0");
        return HRPI_EMPPOSORGREL.queryOriginalArray("id", new QFilter[]{qFilter, isQuitAssignFilter});
    }

    /**
     * Applies the same id-only, isquitassignment 0 query as the employee lookup, keyed on
     * assignment instead.
     */
    public DynamicObject[] getEmpposrelByAssignmnetId(long assignmentId) {
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        QFilter isQuitAssignFilter = new QFilter("isquitassignment", "=", "0");
        return HRPI_EMPPOSORGREL.queryOriginalArray("id", new QFilter[]{qFilter, isQuitAssignFilter});
    }
}
