/*
 * Looks up the current-version performance files for a list of position relation ids. The query
 * itself is left to a new PerffileDomainService, and only id, empposrel and pmdorg.id are
 * returned.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class PerffileBatchDomainService {

    /**
     * An id that has no current version contributes no row, so the result can be shorter than the
     * input list.
     */
    public DynamicObject[] getPerfFileByEmpposorgrelId(List<Long> empposrelIds){
        PerffileDomainService perffileDomainService = new PerffileDomainService();

        // 根据员工任职记录ID查询所有的绩效档案
        QFilter[] filters = {
                new QFilter("empposrel", "in", empposrelIds),
                new QFilter("iscurrentversion", "=", "1")
        };
        String selectField = "id, empposrel, pmdorg.id";
        return perffileDomainService.query(selectField, filters);
    }
}
