/*
 * addNew stores a numbered file, delete removes files by id, deletePerffile every row of a boid.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static kd.opmc.pmd.business.domain.perffile.service.PerffileSaveTest.file;
import static kd.opmc.pmd.business.domain.perffile.service.PerffileSaveTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

class PerffileAddDeleteTest {

    @Test
    void addsNumberedFilesAndDeletesByIdAndByBoid() {
        Store.loadFile("src/test/resources/saves.json");
        PerffileApplicationService service = new PerffileApplicationService();
        // The file helper from PerffileSaveTest takes, in order, relation 32, employee 12,
        // assignment 22, pmd org 300, admin org 100 and archive status "0".
        DynamicObject added = file(32, 12, 22, 300, 100, "0");
        assertTrue(service.addNew(new DynamicObject[]{added}).isSuccess());
        Map<String, Object> stored = rows("empposrel", 32L).get(0);
        // addNew continues the stored number sequence and stores the file's own pk as its boid.
        assertEquals("PF000008", stored.get("number"));
        assertEquals(added.getPkValue(), stored.get("boid"));

        // delete takes file ids. One call removes the new file and the stored file 45.
        assertTrue(service.delete(List.of((Long) added.getPkValue(), 45L)).isSuccess());
        assertTrue(rows("empposrel", 32L).isEmpty());
        assertTrue(rows("boid", 45L).isEmpty());

        // deletePerffile takes boids in an ArrayList. It removes every version row of boid 43, and
        // the single row of boid 41 stays.
        service.deletePerffile(new ArrayList<>(List.of(43L)));
        assertTrue(rows("boid", 43L).isEmpty());
        assertEquals(1, rows("boid", 41L).size());
    }
}
