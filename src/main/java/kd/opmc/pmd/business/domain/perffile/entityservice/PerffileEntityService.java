/*
 * Data access for the pmd_perffile entity, built on BaseOpmcEntityService. It supplies the shared
 * helper to the base class and adds query, existence and save methods that call that same helper
 * directly.
 */
package kd.opmc.pmd.business.domain.perffile.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.BaseOpmcEntityService;

public class PerffileEntityService extends BaseOpmcEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject[] getExistence() {
        // The id != 0 filter matches every record with a nonzero id, so the result is the
        // empposrel and assignment ids of each stored perf file.
        return HELPER.queryOriginalArray("empposrel.id,assignment.id", new QFilter[]{new QFilter("id", "!=", 0L)});
    }

    /**
     * A null or empty selectFields falls back to "id". A null or empty ids list leaves the filter
     * array empty, so nothing is filtered. For example, (null, empty list) runs query("id", [])
     * and returns the id of every pmd_perffile record.
     */
    public DynamicObject[] getPerffileListByIds(String selectFields, List<Long> ids) {
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = "id";
        }

        QFilter[] qFilters = new QFilter[0];
        if (CollectionUtils.isNotEmpty(ids)) {
            qFilters = new QFilter[]{new QFilter("id", "in", ids)};
        }
        return HELPER.query(selectFields, qFilters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return HELPER.isExists(filters);
    }

    public boolean isExists(QFilter filter) {
        return HELPER.isExists(filter);
    }

    /**
     * Saves the collection through the helper and returns the helper's result array unchanged.
     */
    public Object[] save(DynamicObjectCollection colls){
        return HELPER.save(colls);
    }



}
