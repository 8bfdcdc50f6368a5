/*
 * The perf-file reads of the application and domain services, on the rows of reads.json.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

/**
 * Tests of the perf-file reads of the application and domain services, on the rows of reads.json.
 */
class PerffileReadTest {
    private final PerffileApplicationService app = new PerffileApplicationService();
    private final PerffileDomainService domain = new PerffileDomainService();

    /**
     * Other tests of this package use this helper to compare the id column of an array, in array
     * order.
     */
    static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @BeforeEach
    void load() {
        Store.loadFile("src/test/resources/reads.json");
    }

    @Test
    void readsFilesDepempsKeyPropertiesAndEmployees() {
        // An empty field list with null ids reads every stored file, and the files come back as
        // 41, 42, 43.
        assertEquals(List.of(41L, 42L, 43L), ids(app.getPerffileListByIds("", null)));
        // A field list limits the columns read, and employee.name is reached through the employee
        // reference.
        assertEquals("Ann", app.getPerffileListByIds("number,employee.name", List.of(43L))[0].getString("employee.name"));
        // The unknown pk 999 is skipped; it gives no null entry.
        assertEquals(List.of(42L), ids(app.loadDynamicObjectArray(new Object[]{42L, 999L})));
        assertTrue(app.isExists(new QFilter("empposrel", "=", 32L)));
        // The key property list has exactly one row, and its propnumber is adminorg.id.
        assertEquals("adminorg.id", app.getKeyPropList()[0].getString("propnumber"));
        assertEquals(1, app.getKeyPropList().length);
        // getEmploeeByIds reads employee rows, not files, so empnumber is read on the result.
        assertEquals("E002", app.getEmploeeByIds(List.of(12L))[0].getString("empnumber"));
        // 22 has the labor status 1030_S and 23 is not primary
        assertEquals(List.of(21L), ids(new PerffileDepempDomainService().queryDepemp()));
        // queryDepempByIds does not apply the filters of queryDepemp, so the non-primary depemp 23
        // comes back with admin org 200.
        assertEquals(200L, new PerffileDepempDomainService().queryDepempByIds(List.of(23L))[0].getLong("adminorg"));
    }

    @Test
    void currentVersionsBoidsAndFilterCombinations() {
        // The same id list gives one row from queryOriginalCollectionById and two rows from query.
        assertEquals(1, app.queryOriginalCollectionById("id", List.of(41L)).size());
        assertEquals(2, app.query("id", List.of(41L)).size());
        // Relation 31 has the files 41 and 42, and 42 is a history row of boid 41. The batch
        // look-up gives only 41, while getPerffileByEmpposrelIds returns both.
        assertEquals(List.of(41L), ids(new PerffileBatchDomainService().getPerfFileByEmpposorgrelId(List.of(31L))));
        assertEquals(List.of(41L, 42L), ids(domain.getPerffileByEmpposrelIds(List.of(31L))));
        assertEquals(1, domain.getPerffileListByNumbers(List.of("PF000001")).length);
        // The relation and the pmd org together pick a single file.
        assertEquals(41L, domain.getPerfFileByEmpposrelAndPmdOrg(31L, 300L).getLong("id"));
        // Relation 31 appears once although two files use it, so the relation ids come back
        // without duplicates.
        assertEquals(List.of(31L, 32L), domain.getExistenceEmpposrelIds());
        // (empposrel and adminorg) or pmdorg; without pmdorgs both must match, on current files only
        DynamicObject[] byPmdOrg = domain.getPerfFiles(Set.of(31L), Set.of(999L), Set.of(400L));
        assertEquals(1, byPmdOrg.length);
        assertEquals(32L, byPmdOrg[0].getLong("empposrel"));
        // With no pmd orgs, relation 31 must also sit in admin org 100. With org 200 nothing
        // matches.
        assertEquals(1, domain.getPerfFiles(Set.of(31L), Set.of(100L), Set.of()).length);
        assertEquals(0, domain.getPerfFiles(Set.of(31L), Set.of(200L), Set.of()).length);
    }
}
