/*
 * Lookup of evaluation results for one performance business object id.
 */
package kd.opmc.pmd.business.external.epa;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEPAEvalResultService {

	DynamicObject[] queryByPerfBoId(long perfBoId);

}
