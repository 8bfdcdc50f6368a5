/*
 * Constants of the performance file page.
 */
package kd.opmc.pmd.common.constants;

public final class PerffilePageConstants {

    /** The policy that every new file's policy row gets. */
    public static final Long DEFULTE_POLICY = 1001L;

    private PerffilePageConstants() {
    }
}
