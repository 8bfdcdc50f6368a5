/*
 * Stand-in for the HR strategy app's (hrcs) service: which HR unit serves an admin org for a
 * business type, read from the stored hrcs_strategy table (adminorg, businesstype, hrbu).
 */
package kd.hrmp.hrcs.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRCSStrategyService {

    /** One map (adminOrgId, businessTypeId, hrBuId) per stored row of an asked org and type. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        List<Map<String, Long>> result = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_strategy");
        orgId2BusinessType.forEach((orgId, businessTypes) -> {
            DynamicObject[] rows = helper.queryOriginalArray("businesstype,hrbu", new QFilter[]{
                    new QFilter("adminorg", "=", orgId), new QFilter("businesstype", "in", businessTypes)});
            for (DynamicObject row : rows) {
                Map<String, Long> map = new HashMap<>();
                map.put("adminOrgId", orgId);
                map.put("businessTypeId", row.getLong("businesstype"));
                map.put("hrBuId", row.getLong("hrbu"));
                result.add(map);
            }
        });
        return result;
    }
}
