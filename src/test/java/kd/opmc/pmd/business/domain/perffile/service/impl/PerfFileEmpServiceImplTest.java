/*
 * The employee HR reads of IPerfFileEmpService, on the rows of reads.json.
 */
package kd.opmc.pmd.business.domain.perffile.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.opmc.pmd.business.domain.perffile.service.IPerfFileEmpService;

class PerfFileEmpServiceImplTest {
    /**
     * The service is obtained through the static getInstance of the interface, not through a
     * constructor.
     */
    private final IPerfFileEmpService service = IPerfFileEmpService.getInstance();

    @BeforeEach
    void load() {
        Store.loadFile("src/test/resources/reads.json");
    }

    @Test
    void readsEmploymentRelationsAndCounts() {
        // The entry date comes from the employment relation of employee 11, formatted with %tF so
        // that only the day is compared.
        assertEquals("2020-05-01", String.format("%tF", service.queryEmpEntRel(11L).getDate("entrydate")));
        assertEquals(61L, service.queryEmpJobRel(21L).getLong("job.id"));
        // 34 is primary too, but quit
        assertEquals(31L, service.queryPrimaryEmpPosOrgRel(21L).getLong("id"));
        // queryEmpPosOrgRelArray gives two relations for assignment 21, while
        // queryPrimaryEmpPosOrgRel picks only relation 31.
        assertEquals(2, service.queryEmpPosOrgRelArray(21L).length);
        // With a null second argument, relation 34 is still loaded, and its orgrelseq 1 can be
        // read.
        assertEquals(1, service.queryEmpPosOrgById(34L, null).getInt("orgrelseq"));
        // The count follows the filter it is given, and a null filter gives 0 instead of counting
        // all rows.
        assertEquals(2, service.queryPrimaryEmpPosOrgRelCount(new QFilter("employee", "=", 11L).and("isprimary", "=", "1")));
        assertEquals(0, service.queryPrimaryEmpPosOrgRelCount(null));
    }

    @Test
    void jobRecordIsTheOneCoveringTheRelationsEndDate() {
        // Relations 31 and 34 get different job records, 61 and 62, and an unknown relation gives
        // null instead of throwing.
        assertEquals(61L, service.queryCurDateEmpJobRel(31L).getLong("job.id"));
        assertEquals(62L, service.queryCurDateEmpJobRel(34L).getLong("job.id"));
        assertNull(service.queryCurDateEmpJobRel(999L));
    }

    @Test
    void hrUnitsOfThePerformanceRelationPolicyOnly() {
        // The result is keyed by admin org id, and a key may map to null, so both containsKey and
        // get have to be checked.
        Map<Long, DynamicObject> units = service.getHrBuByBusinessType(List.of(100L, 200L, 500L));
        assertEquals("HRBU-1", units.get(100L).getString("number"));
        // 200 is served under another business type; the unit of 500 is not in bos_org
        assertFalse(units.containsKey(200L));
        assertTrue(units.containsKey(500L));
        assertNull(units.get(500L));
        // An empty org list gives an empty map.
        assertTrue(service.getHrBuByBusinessType(List.of()).isEmpty());
    }
}
