/*
 * Stand-in for the pbs app's local service call: invokes the named method of the service class
 * kd.<cloud>.<app>.service.<service>, which stands for that app's service.
 */
package kd.opmc.pbs.business.localinvoke;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public final class LocalServiceInvokeHelper {
    private LocalServiceInvokeHelper() {
    }

    public static Object getServiceInstanceMethod(String cloudId, String appId, String serviceName, String methodName,
                                                  Object[] args) {
        return HRMServiceHelper.invoke("kd." + cloudId + "." + appId + ".service." + serviceName, methodName, args);
    }
}
