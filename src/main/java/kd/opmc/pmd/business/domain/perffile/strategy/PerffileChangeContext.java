/*
 * Holds the shared state for one save of performance files: the source list given to the
 * constructor, plus result lists and certificate id sets that a PerffileStrategy fills in. Callers
 * construct it, call init to create empty collections, load key property codes and attach full
 * empposrel records, then call processPerffile, which hands this context to the strategy.
 * Strategies read the lists through getters and add to them in place, so the same list and set
 * instances are shared until a setter swaps them. Before init runs, every result list and set is
 * null.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

public class PerffileChangeContext {

	/**
	 * 本次保存的业绩档案已有生效档案
	 */
	private List<DynamicObject> existingPerfFileList;

	/**
	 * 本次保存的新业绩档案列表
	 */
	private List<DynamicObject> newPerfFileList;

	/**
	 * 本次保存的标记为确认异动的业绩档案列表
	 */
	private List<DynamicObject> confirmChangeList;

	/**
	 * 本次保存的标记为调岗修订的业绩档案列表
	 */
	private List<DynamicObject> reviseList;

	/**
	 * 本次保存的需要撤销的业绩档案
	 */
	private List<DynamicObject> deleteList;

	/**
	 * 本次保存的原始业绩档案列表
	 */
	private List<DynamicObject> srcPerfFileList;

	/**
	 * 关键属性编码列表
	 */
	private List<String> keyPropList;

	/**
	 * 是否是新建业绩档案
	 */
	private Boolean isAddNew;

	/**
	 * 是否需要计算任职记录
	 */
	private Boolean needEmpposrel;

	/**
	 * 办证人员id集合
	 */
	private Set<Long> addCertIds;

	/**
	 * 退证人员id集合
	 */
	private Set<Long> releaseCertIds;

	/**
	 * Stores the given list itself rather than a copy, so the empposrel values that init sets on
	 * its elements are visible to the caller.
	 */
	public PerffileChangeContext(List<DynamicObject> srcPerfFileList, Boolean isAddNew) {
		this.srcPerfFileList = srcPerfFileList;
		this.isAddNew = isAddNew;
	}

	/**
	 * The strategy changes this context's lists and sets directly. init must run first, because
	 * strategies such as PrimaryEmpPosOrgRelStrategy add to these lists without creating them.
	 */
	public void processPerffile(PerffileStrategy perffileStrategy){
		perffileStrategy.processPerffile(this);
	}

	/**
	 * Every collection is recreated here, so calling init again discards anything a strategy has
	 * already added.
	 */
	public void init(){
		this.existingPerfFileList = new ArrayList<>(10);
		this.newPerfFileList = new ArrayList<>(10);
		this.confirmChangeList = new ArrayList<>(10);
		this.deleteList = new ArrayList<>(10);
		this.reviseList = new ArrayList<>(10);
		this.addCertIds = new HashSet<>(16);
		this.releaseCertIds = new HashSet<>(16);

		PerffileApplicationService service = new PerffileApplicationService();
		DynamicObject[] keyPropList = service.getKeyPropList();
		// Keeps each key property record's propnumber value, in the order the service returns the
		// records.
		this.keyPropList = Arrays.stream(keyPropList).map(dy -> dy.getString("propnumber"))
				.collect(Collectors.toList());

		// Duplicate empposrel ids collapse in the set, so each record is fetched once even when
		// several files share it.
		Set<Long> empposrelIds = srcPerfFileList.stream().map(dy -> dy.getLong("empposrel.id"))
				.collect(Collectors.toSet());
		Map<Long, DynamicObject> empposrelMapByIds = new PerffileDomainService().getEmpposrelMapByIds(empposrelIds);
		// Replaces each file's empposrel reference with the loaded record. A file whose id was not
		// returned keeps its current value and is not set to null.
		srcPerfFileList.forEach(dy -> {
			DynamicObject empposrel = empposrelMapByIds.get(dy.getLong("empposrel.id"));
			if (empposrel != null){
				dy.set("empposrel",empposrel);
			}
		});
	}

	public List<DynamicObject> getExistingPerfFileList() {
		return existingPerfFileList;
	}

	public void setExistingPerfFileList(List<DynamicObject> existingPerfFileList) {
		this.existingPerfFileList = existingPerfFileList;
	}

	public List<DynamicObject> getNewPerfFileList() {
		return newPerfFileList;
	}

	public void setNewPerfFileList(List<DynamicObject> newPerfFileList) {
		this.newPerfFileList = newPerfFileList;
	}

	public List<DynamicObject> getConfirmChangeList() {
		return confirmChangeList;
	}

	public void setConfirmChangeList(List<DynamicObject> confirmChangeList) {
		this.confirmChangeList = confirmChangeList;
	}

	public List<DynamicObject> getReviseList() {
		return reviseList;
	}

	public void setReviseList(List<DynamicObject> reviseList) {
		this.reviseList = reviseList;
	}

	public List<DynamicObject> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(List<DynamicObject> deleteList) {
		this.deleteList = deleteList;
	}

	public List<DynamicObject> getSrcPerfFileList() {
		return srcPerfFileList;
	}

	public void setSrcPerfFileList(List<DynamicObject> srcPerfFileList) {
		this.srcPerfFileList = srcPerfFileList;
	}

	public List<String> getKeyPropList() {
		return keyPropList;
	}

	public void setKeyPropList(List<String> keyPropList) {
		this.keyPropList = keyPropList;
	}

	public Boolean getAddNew() {
		return isAddNew;
	}

	public void setAddNew(Boolean addNew) {
		isAddNew = addNew;
	}

	public Boolean getNeedEmpposrel() {
		return needEmpposrel;
	}

	public void setNeedEmpposrel(Boolean needEmpposrel) {
		this.needEmpposrel = needEmpposrel;
	}

	public Set<Long> getAddCertIds() {
		return addCertIds;
	}

	public void setAddCertIds(Set<Long> addCertIds) {
		this.addCertIds = addCertIds;
	}

	public Set<Long> getReleaseCertIds() {
		return releaseCertIds;
	}

	public void setReleaseCertIds(Set<Long> releaseCertIds) {
		this.releaseCertIds = releaseCertIds;
	}
}
