/*
 * PerffileApplicationService.save sorts files into new, confirm-change, revise, delete and
 * already-existing ones and writes them in one transaction, behind the refusing licence server.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

class PerffileSaveTest {
    private final PerffileApplicationService service = new PerffileApplicationService();

    /**
     * Builds an unsaved file from generateEmpty, with each reference given as a raw long id.
     * Relation 0 is used below for a file without a relation.
     */
    static DynamicObject file(long relation, long employee, long assignment, long pmdorg, long adminorg, String status) {
        DynamicObject file = new PerffileDomainService().generateEmpty();
        file.set("empposrel", relation);
        file.set("employee", employee);
        file.set("assignment", assignment);
        file.set("pmdorg", pmdorg);
        file.set("adminorg", adminorg);
        file.set("archivesstatus", status);
        return file;
    }

    /**
     * Reads stored pmd_perffile rows as plain maps, matched on one field and sorted by ascending
     * id, so the lower id of a boid's versions comes first.
     */
    static List<Map<String, Object>> rows(String field, Object value) {
        return Store.select("pmd_perffile", new QFilter[]{new QFilter(field, "=", value)}, "id asc");
    }

    @BeforeEach
    void load() {
        // Each test starts from the rows of saves.json, so the writes of one test do not carry
        // over to the next.
        Store.loadFile("src/test/resources/saves.json");
    }

    @Test
    void sortsFilesIntoNewChangedRevisedAndDeleted() {
        // Relation 31 already has file 41, so this file is a revise, and its new filesource "2" is
        // what the check reads back.
        DynamicObject revised = file(31, 11, 21, 300, 100, "0");
        revised.set("filesource", "2");
        // Relation 36 also has a stored file, 45. With admin org 200 instead of the 100 used in
        // revisesFromBothPrimaryPassesInOneSave, the file is saved as a confirm-change.
        DynamicObject changed = file(36, 14, 24, 300, 200, "0");
        // Relation 32 has no stored file, so this file is new.
        DynamicObject added = file(32, 12, 22, 300, 100, "0");
        // Relation 33 is a deleted relation in saves.json, so its stored rows are removed instead
        // of being saved.
        DynamicObject onDeletedRelation = file(33, 13, 23, 300, 100, "0");
        // Relation 0 is stored as a null empposrel, and pmd org 400 is what the checks use to find
        // the file.
        DynamicObject withoutRelation = file(0, 12, 22, 400, 100, "0");

        // The save runs with add-new mode false and hadPreVaildate false. Every archive status is
        // "0", and in that case the refusing licence server does not stop the save.
        OperationResult result = service.save(new DynamicObject[]{revised, changed, added, onDeletedRelation, withoutRelation}, false, false);

        assertTrue(result.isSuccess());
        // revise: the stored row is updated and stays the only, current one of its boid
        assertEquals(1, rows("boid", 41L).size());
        assertEquals("2", rows("boid", 41L).get(0).get("filesource"));
        // confirm-change: the stored row becomes history, a new current row takes its number and boid
        List<Map<String, Object>> versions = rows("boid", 45L);
        assertEquals(List.of(false, true), versions.stream().map(r -> r.get("iscurrentversion")).collect(Collectors.toList()));
        assertEquals(200L, versions.get(1).get("adminorg"));
        assertEquals("PF000005", versions.get(1).get("number"));
        // new files, the one without a relation first, are numbered after the highest number stored
        assertEquals("PF000008", rows("pmdorg", 400L).get(0).get("number"));
        assertNull(rows("pmdorg", 400L).get(0).get("empposrel"));
        assertEquals("PF000009", rows("empposrel", 32L).get(0).get("number"));
        // every row of the deleted relation is removed
        assertTrue(rows("empposrel", 33L).isEmpty());
    }

    @Test
    void aSaveOfDeletedRelationsOnlyRemovesTheirFiles() {
        // A save whose only file sits on a deleted relation still succeeds; it only removes that
        // relation's rows.
        assertTrue(service.save(new DynamicObject[]{file(33, 13, 23, 300, 100, "0")}, false, false).isSuccess());
        assertTrue(rows("empposrel", 33L).isEmpty());
    }

    @Test
    void addNewModeReportsAnExistingFile() {
        // With add-new mode true, the existing file 41 of relation 31 makes the save fail without
        // throwing, instead of revising that file.
        OperationResult result = service.save(new DynamicObject[]{file(31, 11, 21, 300, 100, "0")}, true, true);
        assertFalse(result.isSuccess());
        assertEquals("绩效管理组织中已存在该人员的绩效档案。", result.getMessage());
        // The validate result lists the single error pk 0L, and the stored row of boid 41 is left
        // as it was.
        assertEquals(java.util.Set.of(0L), result.getValidateResult().getErrorPkIds());
        assertEquals(1, rows("boid", 41L).size());
    }

    @Test
    void maintainParameterDecidesWhereANewPrimaryRelationGoes() {
        // by organization: the primary file of the same assignment and pmd org is revised onto the new relation
        service.save(new DynamicObject[]{file(35, 11, 21, 300, 100, "0")}, false, true);
        assertEquals(35L, rows("boid", 41L).get(0).get("empposrel"));
        assertEquals(1, rows("empposrel", 35L).size());
        // otherwise every file is matched by its own relation, so the new relation gets a new file
        Store.loadFile("src/test/resources/saves.json");
        // maintainparam "2" replaces parameter row 1 for the second save.
        Store.put("pbs_perfparamconfig", new HashMap<>(Map.of("id", 1L, "maintainparam", "2")));
        service.save(new DynamicObject[]{file(35, 11, 21, 300, 100, "0")}, false, true);
        // File 41 stays on relation 31, and relation 35 gets a file of its own.
        assertEquals(31L, rows("boid", 41L).get(0).get("empposrel"));
        assertEquals(1, rows("empposrel", 35L).size());
    }

    @Test
    void revisesFromBothPrimaryPassesInOneSave() {
        // relation 35 replaces 31 on file 41's assignment, relation 36 is file 45's own
        OperationResult result = service.save(new DynamicObject[]{file(35, 11, 21, 300, 100, "0"), file(36, 14, 24, 300, 100, "0")}, false, true);
        assertTrue(result.isSuccess());
        Map<String, Object> transferred = rows("boid", 41L).get(0);
        List<Map<String, Object>> own = rows("boid", 45L);
        // Both revised rows must remain single current versions whose boid equals their own id.
        for (Map<String, Object> row : List.of(transferred, own.get(0))) {
            assertEquals("1", row.get("iscurrentversion"));
            assertEquals(row.get("id"), row.get("boid"));
        }
        assertEquals(35L, transferred.get("empposrel"));
        // File 45 keeps its number PF000005 and gains no history row.
        assertEquals("PF000005", own.get(0).get("number"));
        assertEquals(1, own.size());
    }

    @Test
    void refusedLicenceRollsEverythingBack() {
        // The filesource "3" set on the revised file must be undone when the save fails.
        DynamicObject revised = file(31, 11, 21, 300, 100, "0");
        revised.set("filesource", "3");
        // Even with hadPreVaildate true, the new active file (status "1") on relation 32 is
        // refused with an occupied-licence message, and the revise of file 41 is rolled back with
        // it.
        KDBizException occupied = assertThrows(KDBizException.class,
                () -> service.save(new DynamicObject[]{revised, file(32, 12, 22, 300, 100, "1")}, false, true));
        assertTrue(occupied.getMessage().contains("could be occupied"));
        assertEquals("1", rows("boid", 41L).get(0).get("filesource"));
        assertTrue(rows("empposrel", 32L).isEmpty());

        // With hadPreVaildate false, the refusal comes from the availability check instead, and no
        // row of relation 32 is written.
        KDBizException checked = assertThrows(KDBizException.class,
                () -> service.save(new DynamicObject[]{file(32, 12, 22, 300, 100, "1")}, false, false));
        assertTrue(checked.getMessage().contains("is available"));
        assertTrue(rows("empposrel", 32L).isEmpty());
    }
}
