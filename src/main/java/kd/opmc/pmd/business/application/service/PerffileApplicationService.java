/*
 * Thin facade in which every method creates its own PerffileDomainService and forwards its
 * arguments unchanged, returning that service's result as it is. No state is kept between calls.
 */
package kd.opmc.pmd.business.application.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

public class PerffileApplicationService {

    public DynamicObject[] getPerffileListByIds(String selectFields, List<Long> ids) {
        return new PerffileDomainService().getPerffileListByIds(selectFields, ids);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return new PerffileDomainService().loadDynamicObjectArray(ids);
    }

    /**
     * Both isExists overloads forward to the matching overload on the domain service, one for a
     * filter array and one for a single filter.
     */
    public boolean isExists(QFilter[] filters) {
        return new PerffileDomainService().isExists(filters);
    }

    public boolean isExists(QFilter filter) {
        return new PerffileDomainService().isExists(filter);
    }

    /**
     * deletePerffile returns nothing, while delete below returns the OperationResult. Both forward
     * the ids as they are.
     */
    public void deletePerffile(ArrayList<Long> idList) {
        new PerffileDomainService().deletePerffile(idList);
    }

    /**
     * addNew takes an array of perf file objects and returns the domain service's OperationResult
     * as it is.
     */
    public OperationResult addNew(DynamicObject[] perfFileDynObjects) {
        return new PerffileDomainService().addNew(perfFileDynObjects);
    }

    /**
     * Both flags go through untouched, so their meaning is set entirely by
     * PerffileDomainService.save.
     */
    public OperationResult save(DynamicObject[] perfFileDynObjects, boolean addNew, boolean hadPreVaildate) {
        return new PerffileDomainService().save(perfFileDynObjects, addNew, hadPreVaildate);
    }

    public OperationResult delete(List<Long> idList) {
        return new PerffileDomainService().delete(idList);
    }

    /**
     * queryOriginalCollectionById and query take the same argument types but call different domain
     * methods. Pick the one whose domain behaviour is needed.
     */
    public DynamicObjectCollection queryOriginalCollectionById(String selectedFields, List<Long> idList){
        return new PerffileDomainService().queryOriginalCollectionById(selectedFields, idList);
    }

    public DynamicObjectCollection query(String selectedFields, List<Long> boIdList){
        return new PerffileDomainService().query(selectedFields, boIdList);
    }

    /**
     * Modifies the passed objects in place through the domain service and returns nothing.
     */
    public void appendEmployeeInfoByScene(DynamicObject[] perfFileDynObjects) {
        new PerffileDomainService().appendEmployeeInfoByScene(perfFileDynObjects);
    }

    public DynamicObject[] getKeyPropList(){
        return new PerffileDomainService().getKeyPropList();
    }
    /**
     * 设置绩效档案 基础资料字段
     * @param dys
     */
    public void setPerfFileFields(DynamicObject[] dys){
        new PerffileDomainService().setPerfFileFields(dys);
    }

    /**
     * 根据员工ids获取员工信息
     * @param employeeIds
     * @return dyn数组
     */
    public DynamicObject[] getEmploeeByIds(List<Long> employeeIds){
        return new PerffileDomainService().getEmploeeByIds(employeeIds);
    }
}
