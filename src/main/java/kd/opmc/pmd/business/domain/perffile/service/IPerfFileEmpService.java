/*
 * Declares the reads that performance-file code needs about an employee's employment, organization
 * relations and position assignments, each returned as DynamicObject records. Records can be
 * chosen by employee id, by assignment id, by an assignment's relation sequence and a date, or by
 * a single position relation id. The same interface also counts primary assignments under a
 * caller-built QFilter and maps admin org ids to HR business units. Both queryPrimaryEmpPosOrgRel
 * and queryEmpPosOrgRelArray are overloaded, with one form taking the fields to read and one form
 * reading a default set.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.business.domain.perffile.service.impl.PerfFileEmpServiceImpl;

public interface IPerfFileEmpService {

    /**
     * Builds a new PerfFileEmpServiceImpl on every call instead of sharing one instance.
     */
    static IPerfFileEmpService getInstance() {
        return new PerfFileEmpServiceImpl();
    }

    /**
     * 查询员工任职组织工作关系（员工、公司）
     *
     * @return
     */
    DynamicObject queryEmpEntRel(long employeeId);

    /**
     * 查询员工任职组织信息(员工、任职岗位类别等)
     *
     * @return
     */
    DynamicObject queryEmpJobRel(long assignmentId);

    /**
     * 查询员工当前有效的员工雇佣信息（员工、任职岗位类别等）
     *
     * @param empPosOrgRelId
     * @return
     */
    DynamicObject queryCurDateEmpJobRel(long empPosOrgRelId);

    /**
     * 查询指定时间有效的员工雇佣信息（有效、任职岗位类别等）
     *
     * @param assignmentId
     * @return
     */
    DynamicObject queryEmpJobRelDyTime(long assignmentId, int orgRelSeq, Date endDate);

    /**
     * 查询指定的岗位类型的员工任职关系（岗位类型、岗位、用工形式等）
     *
     * @param assignmentId
     * @return
     */
    DynamicObject queryPrimaryEmpPosOrgRel(long assignmentId, String properties);

    /**
     * 查询员工主任职岗位信息
     *
     * @param assignmentId
     * @return
     */
    DynamicObject queryPrimaryEmpPosOrgRel(long assignmentId);

    /**
     * 查询指定员工下主任职岗位数量
     * @param qFilter
     * @return
     */
    int queryPrimaryEmpPosOrgRelCount(QFilter qFilter);

    /**
     * 查询指定的岗位类型的员工任职关系（岗位类型、岗位、用工形式等）
     *
     * @param assignmentId
     * @return
     */
    DynamicObject[] queryEmpPosOrgRelArray(long assignmentId, String properties);

    /**
     * 查询员工任职关系（任职岗位与岗位类型）
     *
     * @param assignmentId
     * @return
     */
    DynamicObject[] queryEmpPosOrgRelArray(long assignmentId);

    /**
     * 根据任职记录ID以及任职类型查询任职信息
     *
     * @param empPosOrgId
     * @param properties
     * @return
     */
    DynamicObject queryEmpPosOrgById(long empPosOrgId, String properties);


    /**
     * 根据业务类型查询对应的HR业务单元
     *
     * @param orgIdList 行政组织id集合
     * @return 返回组织信息
     */
    Map<Long, DynamicObject> getHrBuByBusinessType(List<Long> orgIdList);
}
