/*
 * Stand-in for the pbs app's depemp (assignment) service over the stored hrpi tables.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IDepempService;

public class DepempServiceImpl implements IDepempService {

    /** The primary, current, undeleted position relation of each depemp: id, depemp.id, adminorg_id and bsed. */
    public List<DynamicObject> listDataEmpOrgrelDys(List<Long> depempIds) {
        return Arrays.asList(new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalArray(
                "id,assignment.id depemp.id,adminorg.id adminorg_id,startdate bsed", new QFilter[]{
                        new QFilter("assignment", "in", depempIds), new QFilter("isprimary", "=", "1"),
                        new QFilter("isdeleted", "=", "0"), new QFilter("isseqlatestrecord", "=", "1"),
                        new QFilter("isquitassignment", "=", "0")}));
    }

    /** {success, data}: per request, the depemps of that employee number, admin org and (if given) position. */
    @Override
    public Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requests) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_depemp");
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < requests.size(); i++) {
            Map<String, Object> request = requests.get(i);
            List<QFilter> filters = new ArrayList<>(List.of(new QFilter("employee.empnumber", "=", request.get("number")),
                    new QFilter("adminorg", "=", request.get("adminorg"))));
            if (request.get("position") != null) {
                filters.add(new QFilter("position", "=", request.get("position")));
            }
            data.put(String.valueOf(i), Arrays.asList(helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]))));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
