/*
 * Reads evaluation data linked to perf files. Two methods filter the epa_actevalobj and
 * epa_assessobject entities by a list of file ids, and the third delegates to a newly created
 * IEPAEvalResultServiceImpl.
 */
package kd.opmc.pmd.business.domain.evaluobject.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;
import kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl;

public class PerfFileEvaluObjectSerivce {
    /**
     * The helpers are static and bound to fixed entity names, so every instance shares them.
     */
    private static final HRBaseServiceHelper EPA_ACTEVALOBJ_HELPER = new HRBaseServiceHelper("epa_actevalobj");
    private static final HRBaseServiceHelper EPA_ASSESS_OBJ_HELPER = new HRBaseServiceHelper("epa_assessobject");


    /**
     * 根据ids获取已参评绩效档案
     */
    public DynamicObject[] getActEvalObjByFileIds(List<Long> perfileIds){
        // Each returned row holds the linked file's id plus its employee's number and name, for
        // every row whose perffile is in the list.
        return EPA_ACTEVALOBJ_HELPER.queryOriginalArray("perffile.id,perffile.employee.empnumber,perffile.employee.name",new QFilter[]{
                new QFilter("perffile","in",perfileIds)
        });
    }

    /**
     * 根据查询参与绩效归档评估结果
     * @param perfFileBoId
     * @return
     */
    public DynamicObject[] queryByPerfBoId(long perfFileBoId){
        // A new implementation object is created on each call, and its result is returned as it
        // is.
        IEPAEvalResultService service = new IEPAEvalResultServiceImpl();
        return service.queryByPerfBoId(perfFileBoId);
    }

    /**
     * 根据ids获取评估对象
     */
    public DynamicObject[] getAssessObjectByFileId(List<Long> perfileIds){
        // This entity's reference field is named "perfile", not "perffile", so both the selected
        // paths and the filter use that spelling.
        return EPA_ASSESS_OBJ_HELPER.queryOriginalArray("perfile.id,perfile.employee.empnumber,perfile.employee.name",new QFilter[]{
                new QFilter("perfile","in",perfileIds)
        });
    }

}
