/*
 * Stand-in for the HR platform's micro-service call: invokes the named method of the service
 * class kd.hrmp.<app>.service.<service>, which stands for that app's service.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke("kd.hrmp." + appId + ".service." + serviceName, methodName, args);
    }

    /** Calls the public method of that name and argument count on a new instance of the class. */
    public static Object invoke(String className, String methodName, Object[] args) {
        try {
            Class<?> service = Class.forName(className);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException(className + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
