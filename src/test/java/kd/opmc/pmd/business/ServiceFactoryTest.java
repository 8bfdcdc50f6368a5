/*
 * ServiceFactory gives a new instance for a mapped name and throws for the others.
 */
package kd.opmc.pmd.business;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;
import kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl;

/**
 * Tests of ServiceFactory.getService, for names it maps and for names it fails on.
 */
class ServiceFactoryTest {

    @Test
    void mappedNamesGiveNewInstancesAndOthersThrow() {
        // The class argument and the simple class name given as text both resolve, and
        // assertNotSame on the second look-up shows that each call returns a new instance.
        Object first = ServiceFactory.getService(PerffileDomainService.class);
        assertInstanceOf(PerffileDomainService.class, first);
        assertNotSame(first, ServiceFactory.getService("PerffileDomainService"));
        // A look-up by the interface gives an instance of its Impl class.
        assertInstanceOf(IEPAEvalResultServiceImpl.class, ServiceFactory.getService(IEPAEvalResultService.class));
        RuntimeException unknown = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertTrue(unknown.getMessage().contains("NoSuchService"));
        // This name fails differently from the unknown name above, whose failure is checked only
        // by its message: the thrown RuntimeException must carry a ClassNotFoundException as its
        // cause.
        RuntimeException absent = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("PotMemberService"));
        assertInstanceOf(ClassNotFoundException.class, absent.getCause());
    }
}
