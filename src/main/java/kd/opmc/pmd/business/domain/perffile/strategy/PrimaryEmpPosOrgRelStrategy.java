/*
 * Sorts the source files whose empposrel is primary against the effective files already on record
 * for the same employee, assignment and pmdorg. A file with no such group, or whose group has no
 * primary effective file, becomes a new file stamped with the current user as creator. Its
 * employee is queued for certificate use when archivesstatus is "1" and for release otherwise. A
 * file whose empposrel matches an effective file is paired with that file. Otherwise it is paired
 * with the group's primary effective file. Each kind of pairing goes to its own
 * PerfFileChangeCompareHelper call. Non-primary source files are ignored.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

public class PrimaryEmpPosOrgRelStrategy implements PerffileStrategy {

	private final static Log LOG = LogFactory.getLog(PrimaryEmpPosOrgRelStrategy.class);

	@Override
	public void processPerffile(PerffileChangeContext changeContext) {
		//获取所有当前选择主任职记录
		List<DynamicObject> srcPerfFileList = changeContext.getSrcPerfFileList();
		// Filters on the empposrel's isprimary flag, so a file whose empposrel is not primary is
		// left out of every list this strategy fills.
		List<DynamicObject> primaryList = srcPerfFileList.stream().filter(dy -> dy.getBoolean("empposrel.isprimary"))
				.collect(Collectors.toList());

		LOG.info("PrimaryEmpPosOrgRelStrategy primaryList size:{}",primaryList.size());
		PerffileDomainService domainService = new PerffileDomainService();
		DynamicObject[] effectPerffiles = domainService.getEffectPerffile(primaryList, false);
		// needEmpposrel is false while the first helper call runs and true during the second.
		// Anything that reads the context afterwards sees true.
		changeContext.setNeedEmpposrel(false);

		// The key is "employeeId_assignmentId_pmdorgId". For example, employee 5, assignment 7 and
		// org 9 give "5_7_9". Each source file's key is built the same way below, so the two sides
		// match.
		Map<String, List<DynamicObject>> effectPerffileMap = Arrays.stream(effectPerffiles).collect(
				Collectors.groupingBy(dy -> String.join("_", dy.getString("employee.id"),
						dy.getString("assignment.id"), dy.getString("pmdorg.id"))));

		List<DynamicObject> newPerfFileList = changeContext.getNewPerfFileList();
		Set<Long> addCertIds = changeContext.getAddCertIds();
		Set<Long> releaseCertIds = changeContext.getReleaseCertIds();

		List<DynamicObject> withEffectPerfFileList = new ArrayList<>(10);
		List<DynamicObject> withEffectExistingPerfFileList = new ArrayList<>(10);
		List<DynamicObject> withoutEffectPerfFileList = new ArrayList<>(10);
		List<DynamicObject> withoutEffectExistingPerfFileList = new ArrayList<>(10);
		Date today = new Date();
		for (DynamicObject empposrelDy : primaryList) {
			String key = String.join("_", empposrelDy.getString("employee.id"), empposrelDy.getString("assignment.id"),
					empposrelDy.getString("pmdorg.id"));
			// A missing bsed is set to the current time on the source file itself, before the file
			// is sorted.
			if (empposrelDy.getDate("bsed") == null) {
				empposrelDy.set("bsed", today);
			}
			if (effectPerffileMap.containsKey(key)) {
				List<DynamicObject> effectPerfFileList = effectPerffileMap.get(key);
				// Matches on the same empposrel id. If several effective files share that id, the
				// first one wins.
				DynamicObject effectPerfFile = effectPerfFileList.stream()
						.filter(dy -> dy.getLong("empposrel.id") == empposrelDy.getLong("empposrel.id")).findFirst()
						.orElse(null);
				if (effectPerfFile == null) {
					// With no exact match, the group's primary effective file, if there is one, is
					// paired with the source file instead.
					DynamicObject primaryEffectPerfFile = effectPerfFileList.stream()
							.filter(dy -> dy.getBoolean("isprimary")).findFirst().orElse(null);
					if (primaryEffectPerfFile != null) {
						withoutEffectPerfFileList.add(empposrelDy);
						withoutEffectExistingPerfFileList.add(primaryEffectPerfFile);
					} else {
						empposrelDy.set("creator", RequestContext.get().getCurrUserId());
						newPerfFileList.add(empposrelDy);
						String activeStatus = empposrelDy.getString("archivesstatus");
						long employeeId = empposrelDy.getLong("employee.id");
						// Status "1" goes to addCertIds, and any other value, including null, goes
						// to releaseCertIds. An employee with files in both states can end up in
						// both sets.
						if ("1".equals(activeStatus)){
							addCertIds.add(employeeId);
						}else {
							releaseCertIds.add(employeeId);
						}

					}
				} else {
					withEffectPerfFileList.add(empposrelDy);
					withEffectExistingPerfFileList.add(effectPerfFile);
				}
			} else {
				empposrelDy.set("creator", RequestContext.get().getCurrUserId());
				newPerfFileList.add(empposrelDy);
				String activeStatus = empposrelDy.getString("archivesstatus");
				long employeeId = empposrelDy.getLong("employee.id");
				if ("1".equals(activeStatus)){
					addCertIds.add(employeeId);
				}else {
					releaseCertIds.add(employeeId);
				}
			}
		}
		LOG.info("PrimaryEmpPosOrgRelStrategy newPerfFileList:{} withoutEffectPerfFileList:{} withoutEffectExistingPerfFileList:{} "
				+ "withEffectPerfFileList:{} withEffectExistingPerfFileList:{}",newPerfFileList.size(),withoutEffectPerfFileList.size(),
				withoutEffectExistingPerfFileList.size(),withEffectPerfFileList.size(),withEffectExistingPerfFileList.size());

		// The lists and sets were changed in place, so these setters store the same instances
		// back.
		changeContext.setNewPerfFileList(newPerfFileList);
		changeContext.setAddCertIds(addCertIds);
		changeContext.setReleaseCertIds(releaseCertIds);

		// Each pair of lists was filled in step, so element i of the file list is paired with
		// element i of the existing list, and both lists are always the same length.
		PerfFileChangeCompareHelper.splitChangedAndRevisedPerfFile(changeContext, withoutEffectPerfFileList,
				withoutEffectExistingPerfFileList);
		changeContext.setNeedEmpposrel(true);
		PerfFileChangeCompareHelper.splitExistingPerfFile(changeContext, withEffectPerfFileList,
				withEffectExistingPerfFileList);

	}
}
