/*
 * Stand-in for the pbs app's strategy service: the performance org of an admin org is the HR unit
 * that the hrcs service gives for it under the performance relation policy.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.opmc.pmd.common.constants.PerffileConstants;

public class StrategyServiceImpl {

    public Long getPerfOrgId(Long adminOrgId) {
        List<Map<String, Long>> units = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{Map.of(adminOrgId, Set.of(PerffileConstants.PMD_RELATION_POLICY_ID)), 1010L});
        return units.isEmpty() ? null : units.get(0).get("hrBuId");
    }
}
