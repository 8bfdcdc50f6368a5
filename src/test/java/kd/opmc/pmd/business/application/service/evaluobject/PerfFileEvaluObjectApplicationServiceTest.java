/*
 * The evaluation objects and results of perf files, on the rows of reads.json.
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

import java.util.List;

class PerfFileEvaluObjectApplicationServiceTest {

    @Test
    void readsEvaluationObjectsAndResultsOfFiles() {
        Store.loadFile("src/test/resources/reads.json");
        PerfFileEvaluObjectApplicationService service = new PerfFileEvaluObjectApplicationService();
        DynamicObject[] evaluated = service.getActEvalObjByFileIds(List.of(41L, 43L));
        assertEquals(1, evaluated.length);
        assertEquals(41L, evaluated[0].getLong("perffile.id"));
        assertEquals("E001", evaluated[0].getString("perffile.employee.empnumber"));
        assertEquals("Ann", service.getAssessObjectByFileId(List.of(43L))[0].getString("perfile.employee.name"));
        // the result stored on the history row 42 belongs to boid 41
        DynamicObject[] results = service.queryByPerfBoId(41L);
        assertEquals(1, results.length);
        assertEquals(90L, results[0].get("score"));
    }
}
