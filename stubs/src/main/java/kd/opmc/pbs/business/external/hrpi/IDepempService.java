/*
 * Stand-in for the pbs app's depemp (assignment) service interface.
 */
package kd.opmc.pbs.business.external.hrpi;

import java.util.List;
import java.util.Map;

public interface IDepempService {

    Map<String, Object> listDepEmpInfo(List<Map<String, Object>> requests);
}
