/*
 * Maps short service names to fully qualified class names and builds a new instance by reflection
 * on every lookup. The map is filled once in the static initializer and is only read after that.
 * getService(Class) turns the class into its simple name and hands off to getService(String),
 * which loads the named class through this class's class loader and calls its no-argument
 * constructor. An unknown name and a failed load or construction both end in a RuntimeException
 * that carries the same localized message.
 */
package kd.opmc.pmd.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务服务工厂类
 */
@Deprecated
public class ServiceFactory {


    /**
     * The key is the name a caller passes, or the simple name of the class it passes. The value is
     * the class name given to loadClass. Keys must match simple names exactly, including odd
     * spellings such as "PerfFileEvaluObjectSerivce".
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put("PerffileEntityService", "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService");
        SERVICE_MAP.put("PerffileChangeEntityService", "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileChangeEntityService");
        SERVICE_MAP.put("PerffileDepempEntityService", "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileDepempEntityService");
        SERVICE_MAP.put("PerffileDepempDomainService", "kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService");
        SERVICE_MAP.put("PerffileBaseEntityService", "kd.opmc.pmd.business.domain.perffile.entityservice.PerffileBaseEntityService");
        SERVICE_MAP.put("PerffileBaseDomainService", "kd.opmc.pmd.business.domain.perffile.service.PerffileBaseDomainService");
        SERVICE_MAP.put("PerffileChangeDomainService", "kd.opmc.pmd.business.domain.perffile.service.PerffileChangeDomainService");
        SERVICE_MAP.put("PerffileDomainService", "kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService");


        SERVICE_MAP.put("PerffileChangeApplicationService", "kd.opmc.pmd.business.application.service.PerffileChangeApplicationService");

        SERVICE_MAP.put("PotMemberService", "kd.opmc.pmd.business.domain.potmember.service.PotMemberService");

        SERVICE_MAP.put("ObjectiveDomainService", "kd.opmc.pmd.business.domain.objective.service.ObjectiveDomainService");
        SERVICE_MAP.put("ObjectiveEntityService", "kd.opmc.pmd.business.domain.objective.entityservice.ObjectiveEntityService");
        SERVICE_MAP.put("ObjectiveApplicationService", "kd.opmc.pmd.business.application.service.ObjectiveApplicationService");
        SERVICE_MAP.put("ObjectiveCoopPersonEntityService", "kd.opmc.pmd.business.domain.objective.entityservice.ObjectiveCoopPersonEntityService");

        // These two entries point into the kd.opmc.pbs package, so those classes must be visible
        // to this class's loader at run time.
        SERVICE_MAP.put("ProjectOrgTeamEntityService", "kd.opmc.pbs.business.domain.pot.entityservice.ProjectOrgTeamEntityService");
        SERVICE_MAP.put("ProjectOrgTeamDomainService", "kd.opmc.pbs.business.domain.pot.service.ProjectOrgTeamDomainService");
        SERVICE_MAP.put("PerffileApplicationService", "kd.opmc.pmd.business.application.service.PerffileApplicationService");
        SERVICE_MAP.put("PerfFileEvaluObjectApplicationService", "kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService");
        SERVICE_MAP.put("PerfFileEvaluObjectSerivce", "kd.opmc.pmd.business.domain.evaluobject.service.PerfFileEvaluObjectSerivce");
        // The key is the interface's simple name but the value is the Impl class, so
        // getService(IEPAEvalResultService.class) returns an IEPAEvalResultServiceImpl.
        SERVICE_MAP.put("IEPAEvalResultService", "kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl");
        SERVICE_MAP.put("ExportInItDataApplicationService", "kd.opmc.pmd.business.application.service.exportinitdata.ExportInItDataApplicationService");
        SERVICE_MAP.put("ExportInItDataService", "kd.opmc.pmd.business.domain.exportinitdata.service.ExportInItDataService");

        SERVICE_MAP.put("PerffileBatchDomainService","kd.opmc.pmd.business.domain.perffile.service.PerffileBatchDomainService");



    }

    public static <T> T getService(Class<T> clazz) {
        // For example, PerffileDomainService.class gives the key "PerffileDomainService", which
        // maps to the domain.perffile.service class. Any class whose simple name is not a key
        // throws. The cast is unchecked, so a mapped class that is not a T fails only where the
        // caller uses the result.
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * Nothing is cached, so each call returns a fresh object.
     */
    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // A null result means the name is not a key. A null serviceName also lands here, because
        // no null key is ever stored.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pmd-business", new Object[0]),serviceName));
        }
        try {
            // A missing class, an abstract class or an inaccessible no-argument constructor all
            // throw. The catch below rewraps the error with the same message and keeps the cause.
            Class clz = ServiceFactory.class.getClassLoader().loadClass(className);
            return clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "opmc-pmd-business", new Object[0]),serviceName),exp);
        }
    }
}
