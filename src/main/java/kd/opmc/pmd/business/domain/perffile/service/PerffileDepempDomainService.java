/*
 * A pass-through that builds a new PerffileDepempEntityService on every call and returns its
 * depemp records, either all of them or those with the given ids.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileDepempEntityService;

public class PerffileDepempDomainService {
    public DynamicObject[] queryDepemp(){
        return new PerffileDepempEntityService().queryDepemp();
    }

    public DynamicObject[] queryDepempByIds(List<Long> ids){
        return new PerffileDepempEntityService().queryDepempByIds(ids);
    }
}
