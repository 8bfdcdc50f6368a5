/*
 * The import look-ups of PerfFileImportDomainService, on the rows of reads.json.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static kd.opmc.pmd.business.domain.perffile.service.PerffileReadTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

class PerfFileImportDomainServiceTest {
    private final PerfFileImportDomainService service = new PerfFileImportDomainService();

    @BeforeEach
    void load() {
        Store.loadFile("src/test/resources/reads.json");
    }

    @Test
    void findsDepempsAndRelationsOfImportedRows() {
        // An empty field list still loads the relations. getDepEmpList then groups the depemps
        // under the employee number followed by the admin org id, so E001 in org 100 gives the key
        // "E001100".
        DynamicObject[] relations = service.getEmpposrelByIds(Set.of(31L, 32L), "");
        Map<String, List<DynamicObject>> depemps = service.getDepEmpList(relations);
        assertEquals(List.of(21L), ids(depemps.get("E001100").toArray(new DynamicObject[0])));
        assertEquals(List.of(23L), ids(depemps.get("E001200").toArray(new DynamicObject[0])));
        // With "number" as the field list, the relation number can be read, and relation 31 has
        // the number R001.
        assertEquals("R001", service.getEmpposrelByIds(Set.of(31L), "number")[0].getString("number"));
        // 34 is a quit assignment
        assertEquals(3, service.getEmpposrelByEmployeeId(11L).length);
        assertEquals(3, service.getEmpposrelByAssignmnetId(21L).length);
    }

    @Test
    void conditionKeysPickTheRelationsToKeep() {
        // The conditions are plain maps. Each key of the result is the empnumber followed by the
        // org id, whether the id is given as a Long or as text. A condition without adminOrgId
        // yields no key.
        Map<String, List<DynamicObject>> without = service.getWithoutEmpposrelMap(List.of(
                Map.of("empnumber", "E001", "adminOrgId", 200L),
                Map.of("empnumber", "E001", "adminOrgId", "100"),
                Map.of("empnumber", "E002")));
        // in org 200 the part-time 33 is not the latest; in org 100 (given as text) 34 is quit; E002 has no org
        assertEquals(Set.of("E001200", "E001100"), without.keySet());
        // Each kept list holds one relation id per employee and org key.
        assertEquals(List.of(32L), ids(without.get("E001200").toArray(new DynamicObject[0])));
        assertEquals(List.of(31L), ids(without.get("E001100").toArray(new DynamicObject[0])));
        // getWithEmpposrelMap keys its result by the relation number in each condition. R001
        // belongs to relation 31, which sits under org 100, so its condition with org 200 yields
        // no entry.
        Map<String, List<DynamicObject>> with = service.getWithEmpposrelMap(List.of(
                Map.of("empnumber", "E001", "number", "R002", "adminOrgId", 200L),
                Map.of("empnumber", "E001", "number", "R001", "adminOrgId", 200L)));
        assertEquals(Set.of("R002"), with.keySet());
        // An empty condition list gives an empty map, not null.
        assertTrue(service.getWithoutEmpposrelMap(List.of()).isEmpty());
    }
}
