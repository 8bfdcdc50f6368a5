/*
 * Stand-in for the HR SDK's permission helper: a user's admin-org grants, the perm_orggrant rows of
 * kind "adminorg".
 */
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class HRPermissionServiceHelper {
    private HRPermissionServiceHelper() {
    }

    public static AuthorizedOrgResult getUserAdminOrgs(long userId, String appId, String entity, String permItem,
                                                       String propKey, Map<String, Object> params) {
        HasPermOrgResult grants = PermissionServiceHelper.getAllPermOrgs(userId, "adminorg", appId, entity, permItem);
        return new AuthorizedOrgResult(grants.hasAllOrgPerm(), grants.getHasPermOrgs());
    }
}
