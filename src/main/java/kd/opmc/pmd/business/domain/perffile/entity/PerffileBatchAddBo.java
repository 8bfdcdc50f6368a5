/*
 * Serializable carrier with plain getters and setters for an employee-position-organization
 * relation id and three organization DynamicObjects. It does no validation, so any field may be
 * null.
 */
package kd.opmc.pmd.business.domain.perffile.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class PerffileBatchAddBo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = 1647238968504901239L;

    /**
     * The id is boxed, so an unset value is null rather than 0.
     */
    private Long empPosOrgRelId;

    private DynamicObject adminOrg;

    private DynamicObject affiliateAdminOrg;

    private DynamicObject pmdOrg;


    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public DynamicObject getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(DynamicObject adminOrg) {
        this.adminOrg = adminOrg;
    }

    public DynamicObject getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(DynamicObject affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public DynamicObject getPmdOrg() {
        return pmdOrg;
    }

    public void setPmdOrg(DynamicObject pmdOrg) {
        this.pmdOrg = pmdOrg;
    }
}
