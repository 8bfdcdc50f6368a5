/*
 * setPerfFileFields and appendEmployeeInfoByScene fill the fields that derive from the
 * position relation, the HR unit, job, employment and termination records.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

class PerffileFieldsTest {

    @Test
    void fillsDerivedFieldsAndKeepsAGivenPmdOrg() {
        Store.loadFile("src/test/resources/saves.json");
        // generateEmpty gives a blank file. Only the relation is set on plain, so each field
        // checked below is derived from relation 31 and the records linked to it.
        DynamicObject plain = new PerffileDomainService().generateEmpty();
        plain.set("empposrel", 31L);
        DynamicObject escrowed = new PerffileDomainService().generateEmpty();
        escrowed.set("empposrel", 31L);
        // Before the fill, escrowed already has its own pmd org 400 and affiliate admin org 200.
        escrowed.set("pmdorg", 400L);
        escrowed.set("affiliateadminorg", 200L);
        // withoutRelation has no empposrel at all.
        DynamicObject withoutRelation = new PerffileDomainService().generateEmpty();

        // One call fills all three files in place. It returns nothing and saves nothing.
        new PerffileApplicationService().appendEmployeeInfoByScene(new DynamicObject[]{plain, escrowed, withoutRelation});

        assertEquals(100L, plain.getLong("adminorg.id"));
        // When no pmd org is given, pmdorg becomes 300, affiliateadminorg copies the adminorg 100,
        // and isescrow stays false.
        assertEquals(300L, plain.getLong("pmdorg.id"));
        assertEquals(100L, plain.getLong("affiliateadminorg.id"));
        assertFalse(plain.getBoolean("isescrow"));
        assertEquals(21L, plain.getLong("assignment.id"));
        assertEquals("Ann", plain.getString("employee.name"));
        // %tF formats the Date as year-month-day, so these checks compare the day only.
        assertEquals("2024-01-01", String.format("%tF", plain.getDate("changedate")));
        assertEquals(71L, plain.getLong("position.id"));
        assertEquals(81L, plain.getLong("postype.id"));
        assertTrue(plain.getBoolean("isprimary"));
        assertEquals(66L, plain.getLong("jobgrade.id"));
        assertEquals("2020-05-01", String.format("%tF", plain.getDate("employedate")));
        assertEquals(1L, plain.getLong("laborrelstatus.id"));
        assertEquals("2030-06-30", String.format("%tF", plain.getDate("finishdate")));
        // archivesstatus is set to "1" on the filled files, with or without a relation.
        assertEquals("1", plain.getString("archivesstatus"));

        // A pmd org given before the fill is kept, and the file is marked as escrowed.
        assertEquals(400L, escrowed.getLong("pmdorg.id"));
        assertTrue(escrowed.getBoolean("isescrow"));
        // no relation to take an adminorg from: the file is still filled, without one
        assertEquals(0L, withoutRelation.getLong("adminorg.id"));
        assertEquals("1", withoutRelation.getString("archivesstatus"));
    }
}
