/*
 * The init task, started by the host's runner on stubs/data/sample.json, hands the files it
 * builds to the licence-checked save, so the refusing licence server lets none be stored.
 */
package kd.opmc.pmd.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.schedule.executor.TaskRunner;
import kd.bos.stub.Store;

class PerffileInitTaskTest {

    private static String runLogged() throws InterruptedException {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            TaskRunner.run(new PerffileInitTask());
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void buildsOneActiveFilePerDepempWithoutOneAndTheRefusedLicenceStoresNone() throws InterruptedException {
        Store.loadFile("stubs/data/sample.json");
        // depemps 11 and 12 only: 13's admin org has no HR unit, 14's labor status is not current,
        // 15 and 16 have files
        String log = runLogged();
        assertTrue(log.contains("is available for 2 person(s)."), log);
        assertEquals(2, Store.rows("pmd_perffile").size());

        // depemp 11's only primary relation is deleted: no file is built, nothing goes to the save
        Map<String, Object> relation = Store.row("hrpi_empposorgrel", 21L);
        relation.put("isdeleted", "1");
        Store.put("hrpi_empposorgrel", relation);
        Store.remove("hrpi_depemp", 12L);
        log = runLogged();
        assertFalse(log.contains("No licence"), log);
        assertEquals(2, Store.rows("pmd_perffile").size());
    }
}
