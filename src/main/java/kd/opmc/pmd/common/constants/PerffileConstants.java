/*
 * Constants of the performance file shared by its services.
 */
package kd.opmc.pmd.common.constants;

public final class PerffileConstants {

    /** HR business type of the performance relation policy, asked of the hrcs strategy service. */
    public static final Long PMD_RELATION_POLICY_ID = 2001L;

    private PerffileConstants() {
    }
}
