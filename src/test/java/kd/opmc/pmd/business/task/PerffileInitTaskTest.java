/*
 * Job 2: the init task, started by the host's runner on stubs/data/sample.json.
 */
package kd.opmc.pmd.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.TaskRunner;
import kd.bos.stub.Store;

class PerffileInitTaskTest {

    @Test
    void createsOneNumberedFilePerDepempWithoutOneAndNoneOnASecondRun() throws InterruptedException {
        Store.loadFile("stubs/data/sample.json");
        TaskRunner.run(new PerffileInitTask());
        List<Map<String, Object>> created = Store.select("pmd_perffile", new QFilter[]{new QFilter("id", ">", 42L)}, "id asc");
        // depemp 13's admin org has no HR unit, 14's labor status is not current, 15 and 16 have files
        assertEquals(List.of(11L, 12L), created.stream().map(r -> r.get("assignment")).collect(Collectors.toList()));
        Map<String, Object> first = created.get(0);
        assertEquals("PF000003", first.get("number"));
        assertEquals(List.of(21L, 300L, 300L, 1L, 100L), List.of(first.get("empposrel"), first.get("pmdorg"),
                first.get("org"), first.get("employee"), first.get("affiliateadminorg")));
        assertEquals("2024-01-01", String.format("%tF", first.get("bsed")));
        assertEquals("2999-12-31", String.format("%tF", first.get("bsled")));
        List<Map<String, Object>> policies = (List<Map<String, Object>>) first.get("policyentryentity");
        assertEquals(List.of(1001L), policies.stream().map(p -> p.get("policy")).collect(Collectors.toList()));

        TaskRunner.run(new PerffileInitTask());
        assertEquals(4, Store.rows("pmd_perffile").size());
    }
}
