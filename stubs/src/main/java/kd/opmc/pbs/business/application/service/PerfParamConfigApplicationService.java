/*
 * Stand-in for the pbs app's parameter service: the perf-file maintain parameter, read from the
 * stored pbs_perfparamconfig row.
 */
package kd.opmc.pbs.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerfParamConfigApplicationService {

    public String getMaintainParam() {
        DynamicObject[] rows = new HRBaseServiceHelper("pbs_perfparamconfig").queryOriginalArray("maintainparam",
                new QFilter[0]);
        return rows.length == 0 ? null : rows[0].getString("maintainparam");
    }
}
