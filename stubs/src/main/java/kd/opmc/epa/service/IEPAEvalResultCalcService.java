/*
 * Stand-in for the evaluation app's (epa) result service: the stored evaluation results
 * (epa_evalresult) of the files of one business object id.
 */
package kd.opmc.epa.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IEPAEvalResultCalcService {

    public DynamicObject[] queryByPerfBoId(long perfBoId) {
        return new HRBaseServiceHelper("epa_evalresult").loadDynamicObjectArray(
                new QFilter[]{new QFilter("perffile.boid", "=", perfBoId)});
    }
}
