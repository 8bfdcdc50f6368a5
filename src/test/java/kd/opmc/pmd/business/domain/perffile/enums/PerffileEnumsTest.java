/*
 * The look-ups of PersonnelChangeTypeEnum and PositionTypeEnum.
 */
package kd.opmc.pmd.business.domain.perffile.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PerffileEnumsTest {

    @Test
    void looksUpChangeTypesByCategoryAndByAction() {
        // getChangeType and getAction look up different ids. 101360 is found as an action of
        // RANK_AND_GRADE_ADJUSTMENT, but the change-type id of that constant is 102030, so
        // getChangeType(101360) gives null.
        assertEquals(PersonnelChangeTypeEnum.CHANGE_WORK_EXPERIENCE, PersonnelChangeTypeEnum.getChangeType(103000L));
        assertEquals(PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE, PersonnelChangeTypeEnum.getAction(1929790259239996416L));
        assertEquals(PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT, PersonnelChangeTypeEnum.getAction(101360L));
        assertEquals(PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT, PersonnelChangeTypeEnum.getChangeType(102030L));
        assertNull(PersonnelChangeTypeEnum.getChangeType(101360L));
        // An id that matches no constant gives null, not an exception.
        assertNull(PersonnelChangeTypeEnum.getAction(42L));
        // PositionTypeEnum constants carry a text number, and the number of JOB is "2".
        assertEquals("2", PositionTypeEnum.valueOf("JOB").getNumber());
    }
}
