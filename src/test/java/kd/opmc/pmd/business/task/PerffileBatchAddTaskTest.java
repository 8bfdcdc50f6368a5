/*
 * The batch add task, started by the host's runner on stubs/data/sample.json, where the
 * current user may use pmd org 300 and department 100 only.
 */
package kd.opmc.pmd.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.schedule.executor.TaskRunner;
import kd.bos.stub.Store;

class PerffileBatchAddTaskTest {
    /**
     * One task instance is used per test, and its last custom data, progress and progress data are
     * read after each run.
     */
    private final PerffileBatchAddTask task = new PerffileBatchAddTask();

    @BeforeEach
    void load() {
        Store.loadFile("stubs/data/sample.json");
    }

    /**
     * Collects, in order, the reason texts of the errorDetails rows that carry the given relation
     * number. The cast relies on errorDetails being a list of maps.
     */
    private List<String> reasons(Map<String, Object> data, String relationNumber) {
        return ((List<Map<String, Object>>) data.get("errorDetails")).stream()
                .filter(row -> relationNumber.equals(row.get("empposrelNumber")))
                .map(row -> (String) row.get("reason")).collect(Collectors.toList());
    }

    @Test
    void anEmployeeWithoutAnyFileIsRefusedByTheLicenceServer() throws InterruptedException {
        // Each argument to TaskRunner.run is one colon-separated item. The item "21:300" leads to
        // the error row of relation R001.
        TaskRunner.run(task, "21:300");
        assertTrue(reasons(task.getLastCustomData(), "R001").get(0).startsWith("No licence"));
        // the refused relation is dealt with, as a failure
        assertEquals(1, task.getLastCustomData().get("failNum"));
        // A refused item still counts as dealt with, so progress reaches 100 and the store keeps
        // its two rows.
        assertEquals(100, task.getLastProgress());
        assertEquals(2, Store.rows("pmd_perffile").size());
    }

    @Test
    void deniedOrgsAndAnExistingFileAreLeftOutEachWithItsError() throws InterruptedException {
        // The second part of an item is a pmd org and the optional third part a department. R007
        // is refused for pmd org 400 and R006 for department 200, since the user may use only pmd
        // org 300 and department 100.
        TaskRunner.run(task, "27:400:100", "26:300:200", "25:300");
        Map<String, Object> data = task.getLastCustomData();
        assertEquals(List.of("无“绩效管理组织”的数据权限，请联系管理员。"), reasons(data, "R007"));
        assertEquals(List.of("无“管理部门”的数据权限，请联系管理员。"), reasons(data, "R006"));
        assertEquals(List.of("绩效管理组织中已存在该人员的绩效档案。"), reasons(data, "R005"));
        // all three relations are dealt with, as failures
        assertEquals(List.of(3, 3, 3, 0), List.of(data.get("totalNum"), data.get("dealNum"), data.get("failNum"), data.get("successNum")));
        assertEquals(100, task.getLastProgress());
        // None of the three items writes a file, so the store still holds its two rows.
        assertEquals(2, Store.rows("pmd_perffile").size());
    }

    @Test
    void aNewActiveFileIsRefusedAtTheLicenceAccountingAndNothingStays() {
        // Here the run itself throws a KDException with the code PerfFileBatchGenerationError
        // instead of returning.
        KDException failure = assertThrows(KDException.class, () -> TaskRunner.run(task, "26:300", "25:300"));
        assertEquals("PerfFileBatchGenerationError", failure.getErrorCode().getCode());
        // After the throw, the details are read from getLastProgressData. R005 has the
        // existing-file reason followed by the generation-error reason, and R006 has only the
        // generation-error reason.
        Map<String, Object> data = task.getLastProgressData();
        assertEquals(List.of("绩效档案创建异常，请联系管理员处理。"), reasons(data, "R006"));
        assertEquals(List.of("绩效管理组织中已存在该人员的绩效档案。", "绩效档案创建异常，请联系管理员处理。"), reasons(data, "R005"));
        // only the relation left out for its file is dealt with
        assertEquals(50, task.getLastProgress());
        // After the failure, no new file stays, and the store holds its two rows.
        assertEquals(2, Store.rows("pmd_perffile").size());
    }

    @Test
    void anEmptyListReportsDoneAtOnce() throws InterruptedException {
        // With no items, progress reaches 100 at once and no custom data is set.
        TaskRunner.run(task);
        assertEquals(100, task.getLastProgress());
        assertNull(task.getLastCustomData());
    }
}
