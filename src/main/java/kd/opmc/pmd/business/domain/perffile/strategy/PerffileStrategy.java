/*
 * Contract for one rule that processes a change context in place.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

public interface PerffileStrategy {

	void processPerffile(PerffileChangeContext changeContext);
}
