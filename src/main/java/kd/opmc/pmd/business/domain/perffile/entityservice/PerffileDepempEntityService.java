/*
 * Reads hrpi_depemp records. queryDepemp returns the ids of rows that pass three filters, and
 * queryDepempByIds loads chosen fields for given ids. Both go through one shared static helper.
 */
package kd.opmc.pmd.business.domain.perffile.entityservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerffileDepempEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrpi_depemp");

    private static final String ISPRIMARY = "isprimary";
    private static final String BUSINESSSTATUS = "businessstatus";

    public DynamicObject[] queryDepemp() {
        // isprimary and businessstatus are compared with the string "1", so rows must match that
        // value exactly.
        QFilter isPrmaryFilter = new QFilter(ISPRIMARY, "=", "1");

        QFilter businessStatusFilter = new QFilter(BUSINESSSTATUS, "=", "1");

        // Only employees whose labor relation status number is one of these three codes are kept.
        // All three filters must hold together.
        List<String> list = Arrays.asList("1010_S", "1020_S", "1040_S");
        QFilter employeeFilter = new QFilter("employee.laborrelstatus.number", "in", list);
        return HELPER.queryOriginalArray(
                "id", new QFilter[]{isPrmaryFilter, businessStatusFilter, employeeFilter});
    }

    public DynamicObject[] queryDepempByIds(List<Long> ids) {
        QFilter idsFilter = new QFilter("id", "in", ids);
        // Returns the id, employee and adminorg references of the rows whose id is in the list.
        return HELPER.queryOriginalArray("id,employee,employee,adminorg", new QFilter[]{idsFilter});
    }
}
