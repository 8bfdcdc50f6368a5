/*
 * Stand-in for the platform's permission service: a user's org grants of one kind, read from the
 * perm_orggrant table (user, kind, org, allorgs).
 */
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /** The orgs of the given view type (the grant's kind) that the user may use. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity,
                                                  String permItem) {
        DynamicObject[] grants = new HRBaseServiceHelper("perm_orggrant").queryOriginalArray("org,allorgs",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("kind", "=", orgViewType)});
        boolean all = false;
        for (DynamicObject grant : grants) {
            all = all || grant.getBoolean("allorgs");
        }
        List<Long> orgs = Arrays.stream(grants).map(g -> g.getLong("org")).filter(id -> id != 0L)
                .collect(Collectors.toList());
        return new HasPermOrgResult(all, orgs);
    }
}
