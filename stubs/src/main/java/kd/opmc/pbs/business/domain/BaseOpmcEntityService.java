/*
 * Stand-in for the pbs app's entity service base: each method hands on to the subclass's helper.
 */
package kd.opmc.pbs.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class BaseOpmcEntityService {

    protected abstract HRBaseServiceHelper getServiceHelper();

    public DynamicObject generateEmptyDynamicObject() {
        return getServiceHelper().generateEmptyDynamicObject();
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return getServiceHelper().loadDynamicObjectArray(pks);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return getServiceHelper().queryOriginalCollection(fields, filters);
    }

    public void deleteByFilter(QFilter[] filters) {
        getServiceHelper().deleteByFilter(filters);
    }
}
