/*
 * Facade that forwards each call, unchanged, to a newly created PerfFileEvaluObjectSerivce and
 * keeps no state of its own.
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.evaluobject.service.PerfFileEvaluObjectSerivce;

public class PerfFileEvaluObjectApplicationService {


    public DynamicObject[] getActEvalObjByFileIds(List<Long> perfileIds){
        return new PerfFileEvaluObjectSerivce().getActEvalObjByFileIds(perfileIds);
    }

    /**
     * The id is a primitive long, so callers cannot pass null here.
     */
    public DynamicObject[] queryByPerfBoId(long perfFileBoId){
        return new PerfFileEvaluObjectSerivce().queryByPerfBoId(perfFileBoId);
    }

    public DynamicObject[] getAssessObjectByFileId(List<Long> perfileIds){
        return new PerfFileEvaluObjectSerivce().getAssessObjectByFileId(perfileIds);
    }
}
