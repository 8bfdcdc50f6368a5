/*
 * PersonCertCommonHelper behind the licence server, which always refuses.
 */
package kd.opmc.pmd.business.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.common.utils.PMDDateTimeUtils;

class PersonCertCommonHelperTest {

    @BeforeEach
    void load() {
        Store.loadFile("src/test/resources/saves.json");
    }

    /**
     * Only the archive status and bsled are set; the other fields stay as generateEmpty leaves
     * them.
     */
    private static DynamicObject file(String status, Date bsled) {
        DynamicObject file = new PerffileDomainService().generateEmpty();
        file.set("archivesstatus", status);
        file.set("bsled", bsled);
        return file;
    }

    @Test
    void aCertificateIsHeldByAnActiveFileUntilItsEndDate() {
        // Today at midnight, so the end-date checks compare whole days.
        Date today = PMDDateTimeUtils.getTodayDateWithoutTime();
        // A file with status "1" needs a certificate while bsled is today, later or unset. An end
        // date of yesterday (today minus 86,400,000 ms) needs none, and neither does status "0".
        assertTrue(PersonCertCommonHelper.isRequireCert(file("1", today)));
        assertTrue(PersonCertCommonHelper.isRequireCert(file("1", null)));
        assertFalse(PersonCertCommonHelper.isRequireCert(file("1", new Date(today.getTime() - 86_400_000L))));
        assertFalse(PersonCertCommonHelper.isRequireCert(file("0", null)));
    }

    @Test
    void releasesArePrunedForPeopleWhoKeepAnActiveFile() {
        // 15 has two active files, 16 one, 17 an inactive one; 18 is being added
        Set<Long> release = new HashSet<>(Set.of(15L, 16L, 17L, 18L));
        // The release set is pruned in place. 15 and 16 keep an active file and 18 is in the added
        // set, so all three are removed and only 17 is left.
        PersonCertCommonHelper.checkReleaseCertSet(Set.of(18L), release);
        assertEquals(Set.of(17L), release);
        release = new HashSet<>(Set.of(15L, 16L, 17L, 18L));
        // With the extra flag true, 16, who has one active file, stays, and only 15, who has two,
        // and 18 are removed.
        PersonCertCommonHelper.checkReleaseCertSet(Set.of(18L), release, true);
        assertEquals(Set.of(16L, 17L), release);
    }

    @Test
    void onlyPeopleWithoutAFileAreCheckedAndAllAreRefused() {
        // 15 and 17 both have a file, so no one is checked and the result is null.
        assertNull(PersonCertCommonHelper.checkCertByEmpIds(new ArrayList<>(List.of(15L, 17L))));
        List<Long> employees = new ArrayList<>(List.of(15L, 18L));
        // The list is pruned in place down to 18, the one without a file, and the returned refusal
        // text starts with "No licence".
        assertTrue(PersonCertCommonHelper.checkCertByEmpIds(employees).startsWith("No licence"));
        assertEquals(List.of(18L), employees);

        // Files 47 and 50 are loaded from the store. verifyCert returns a map whose failList and
        // successList are Sets, here holding 95 and 97.
        DynamicObject[] files = new HRBaseServiceHelper("pmd_perffile").loadDynamicObjectArray(new Object[]{47L, 50L});
        Map<String, Object> verified = PersonCertCommonHelper.verifyCert(List.of(files));
        assertEquals(Set.of(95L), verified.get("failList"));
        assertEquals(Set.of(97L), verified.get("successList"));

        List<String> tips = new ArrayList<>();
        // showWarningTip hands the given consumer a single message: the prefix followed by the
        // refusal text.
        PersonCertCommonHelper.showWarningTip(tips::add, "Licence: ", List.of(files));
        assertEquals(1, tips.size());
        assertTrue(tips.get(0).startsWith("Licence: No licence"));
    }
}
