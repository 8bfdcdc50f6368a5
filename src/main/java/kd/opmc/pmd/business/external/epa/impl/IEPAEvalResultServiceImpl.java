/*
 * Fetches evaluation results through a local service call to the queryByPerfBoId method of
 * IEPAEvalResultCalcService in the opmc epa app. The id is passed as the only argument, and the
 * return value is cast to an array.
 */
package kd.opmc.pmd.business.external.epa.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pbs.business.localinvoke.LocalServiceInvokeHelper;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;

public class IEPAEvalResultServiceImpl implements IEPAEvalResultService {
	@Override
	public DynamicObject[] queryByPerfBoId(long perfFileBoId) {
		return (DynamicObject[]) LocalServiceInvokeHelper.getServiceInstanceMethod("opmc", "epa",
				"IEPAEvalResultCalcService", "queryByPerfBoId", new Object[] {perfFileBoId});
	}

}
