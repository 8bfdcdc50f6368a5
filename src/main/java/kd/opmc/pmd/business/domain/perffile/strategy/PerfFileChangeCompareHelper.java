/*
 * Sorts candidate performance files against stored ones and writes the outcome into a
 * PerffileChangeContext. splitNewPerfFile keys both lists by employee, assignment, organization
 * and relation ids: unmatched candidates become new files, matched pairs go on to
 * splitExistingPerfFile. That either collects them as existing files in add-new mode or calls
 * splitChangedAndRevisedPerfFile, which compares the context's key properties to sort pairs into
 * confirm-change or revise lists. Along the way, archive status decides which employee ids join
 * the certificate add or release sets taken from the context.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * @Description 新旧绩效档案数据比对处理类
 */
public class PerfFileChangeCompareHelper {
	private static final Log LOG = LogFactory.getLog(PerfFileChangeCompareHelper.class);

	/**
	 * 将待处理的数据按是否存在历史数据，区分为新增数据和存在历史数据的数据，待处理数据数据第一次出现视为新增，并加入新增列表；存在历史数据视为变更
	 *
	 * @param changeContext          绩效档案处理上下文
	 * @param curSrcPerfFileList     待计算初始数据
	 * @param curExistingPerfFileList 已存在的绩效档案
	 */
	public static void splitNewPerfFile(PerffileChangeContext changeContext, List<DynamicObject> curSrcPerfFileList,
										List<DynamicObject> curExistingPerfFileList) {
		LOG.info("splitNewPerfFile curSrcPerfFileList:{}  curExistingPerfFileList:{}", curSrcPerfFileList.size(), curExistingPerfFileList.size());
		if (CollectionUtils.isEmpty(curSrcPerfFileList)) {
			return;
		}
		// 此处仅做新旧数据区分，即根据主键区分，不做其他属性值比较
		Map<String, DynamicObject> effectPerffileMap = curExistingPerfFileList.stream()
				.collect(Collectors.toMap(dy -> String.join("_",
								dy.getString("employee.id"),
								dy.getString("assignment.id"),
								dy.getString("pmdorg.id"),
								dy.getString("empposrel.id")),
						Function.identity(), (k1, k2) -> k1));
		List<DynamicObject> newPerfFileList = changeContext.getNewPerfFileList();
		Set<Long> addCertIds = changeContext.getAddCertIds();
		Set<Long> releaseCertIds = changeContext.getReleaseCertIds();
		// 初始数据中，新旧数据拆分为下一步处理数据
		List<DynamicObject> newSrcPerfFileList = new ArrayList<>(10);
		List<DynamicObject> newExistingPerfFileList = new ArrayList<>(10);
		//生效日期默认为当前时间
		Date today = new Date();
		for (DynamicObject empposrelDy : curSrcPerfFileList) {
			// The key must be built exactly like the map keys above, e.g. employee 11, assignment
			// 22, org 33, relation 44 gives 11_22_33_44; any difference makes the record look new.
			String key = String.join("_",
					empposrelDy.getString("employee.id"),
					empposrelDy.getString("assignment.id"),
					empposrelDy.getString("pmdorg.id"),
					empposrelDy.getString("empposrel.id"));
			// 初始数据与给出的历史数据，比对后，视为变更与新增
			if (effectPerffileMap.containsKey(key)) {
				// 已存在，加入变更列表，后续比对是否被修改
				newSrcPerfFileList.add(empposrelDy);
				// The two lists are filled in step, so index i of each holds a candidate and its
				// stored file.
				newExistingPerfFileList.add(effectPerffileMap.get(key));
			} else {
				// A new file without a business start date gets the current time; one that has it
				// keeps it.
				if (empposrelDy.getDate("bsed") == null){
					empposrelDy.set("bsed",today);
				}
				// 不存在，直接加入新增列表
				empposrelDy.set("creator", RequestContext.get().getCurrUserId());
				newPerfFileList.add(empposrelDy);
				// 需要改变绩效证书发放状态的数据，提取出来
				String activeStatus = empposrelDy.getString("archivesstatus");
				long employeeId = empposrelDy.getLong("employee.id");
				// Only status "1" counts as effective; any other value, including null, sends the
				// employee to the release set.
				if ("1".equals(activeStatus)) {
					// 生效档案，加入待发放列表
					addCertIds.add(employeeId);
				} else {
					// 非生效档案，加入待解绑列表
					releaseCertIds.add(employeeId);
				}
			}
		}
		LOG.info("splitNewPerfFile newPerfFileList:{}  newSrcPerfFileList:{} newExistingPerfFileList:{}", newPerfFileList.size(), newSrcPerfFileList.size(), newExistingPerfFileList.size());
		changeContext.setNewPerfFileList(newPerfFileList);
		changeContext.setAddCertIds(addCertIds);
		changeContext.setReleaseCertIds(releaseCertIds);
		// 继续处理已存在档案的数据，参数为待生成档案与对应的历史档案
		splitExistingPerfFile(changeContext, newSrcPerfFileList, newExistingPerfFileList);
	}

	/**
	 * 处理已存在历史档案的数据：新增模式下加入已存在档案列表，否则区分为变更数据与修订数据
	 *
	 * @param changeContext      绩效档案确认变更容器
	 * @param curSrcPerfFileList 待计算初始数据中，需要与历史档案进行区分的数据
	 */
	public static void splitExistingPerfFile(PerffileChangeContext changeContext, List<DynamicObject> curSrcPerfFileList,
											 List<DynamicObject> curExistingPerfFileList) {
		LOG.info("splitExistingPerfFile AddNew:{} ", changeContext.getAddNew());
		// In add-new mode matched pairs are not compared; only the candidates join the existing
		// list and the stored files are not used.
		if (changeContext.getAddNew()) {
			List<DynamicObject> existingPerfFileList = changeContext.getExistingPerfFileList();
			existingPerfFileList.addAll(curSrcPerfFileList);
			changeContext.setExistingPerfFileList(existingPerfFileList);
		} else {
			splitChangedAndRevisedPerfFile(changeContext, curSrcPerfFileList, curExistingPerfFileList);
		}
	}

	/**
	 * 将待处理数据与历史档案比对关键属性：有差异的加入确认变更列表；无差异的沿用历史版本id加入修订列表
	 *
	 * @param changeContext      绩效档案确认变更容器
	 * @param curSrcPerfFileList 待计算初始数据中，需要与历史档案进行区分的数据
	 */
	public static void splitChangedAndRevisedPerfFile(PerffileChangeContext changeContext,
													  List<DynamicObject> curSrcPerfFileList,
													  List<DynamicObject> curExistingPerfFileList) {
		LOG.info("splitChangedAndRevisedPerfFile curSrcPerfFileList:{}  curExistingPerfFileList:{}", curSrcPerfFileList.size(), curExistingPerfFileList.size());
		if (CollectionUtils.isEmpty(curSrcPerfFileList)) {
			return;
		}
		List<String> keyPropList = changeContext.getKeyPropList();
		List<DynamicObject> confirmChangeList = changeContext.getConfirmChangeList();
		List<DynamicObject> reviseList = changeContext.getReviseList();
		Set<Long> addCertIds = changeContext.getAddCertIds();
		Set<Long> releaseCertIds = changeContext.getReleaseCertIds();

		// The relation id is appended only when needEmpposrel is on, so without it the key is just
		// employee_assignment_org, e.g. 11_22_33.
		Map<String, DynamicObject> curExistMap = curExistingPerfFileList.stream()
				.collect(Collectors.toMap(dy -> {
					String key = String.join("_",
							dy.getString("employee.id"),
							dy.getString("assignment.id"),
							dy.getString("pmdorg.id"));
					if (changeContext.getNeedEmpposrel()) {
						key = key + "_" + dy.getLong("empposrel.id");
					}
					return key;
				}, Function.identity(), (k1, k2) -> k1));
		// 初始数据与给出的历史数据，比对后，视为变更与修订
		for (DynamicObject curSrcPerfFile : curSrcPerfFileList) {
			String key = String.join("_",
					curSrcPerfFile.getString("employee.id"), curSrcPerfFile.getString("assignment.id"), curSrcPerfFile.getString("pmdorg.id"));
			if (changeContext.getNeedEmpposrel()) {
				key = key + "_" + curSrcPerfFile.getLong("empposrel.id");
			}
			DynamicObject existPerfFile = curExistMap.get(key);
			boolean isChange = false;
			// An empty key property list makes every pair a revision; Objects.equals treats null
			// as equal only to null.
			for (String keyProp : keyPropList) {
				// 只要有一个属性不相等的，就说明是变更数据
				Object curValue = curSrcPerfFile.get(keyProp);
				Object existValue = existPerfFile.get(keyProp);
				if (!Objects.equals(curValue, existValue)) {
					isChange = true;
					break;
				}
			}
			// 沿用原档案的单据号与boid
			curSrcPerfFile.set("number", existPerfFile.getString("number"));
			curSrcPerfFile.set("boid", existPerfFile.get("boid"));
			curSrcPerfFile.set("iscurrentversion", "0");
			if (isChange) {
				// 关键属性有变化，加入确认变更列表
				confirmChangeList.add(curSrcPerfFile);
			} else {
				// A revision takes the stored file's sourcevid as its id; getReviseListFromDB
				// later reloads pmd_perffile rows by these ids.
				curSrcPerfFile.set("id", existPerfFile.getLong("sourcevid"));
				// 无变化，沿用原版本id加入修订列表
				reviseList.add(curSrcPerfFile);
			}

			// 绩效档案证书状态处理
			String curStatus = curSrcPerfFile.getString("archivesstatus");
			String existStatus = existPerfFile.getString("archivesstatus");
			// Certificate sets change only when the status differs: stored "0" and candidate "1"
			// adds the employee to the add set, stored "1" and candidate "0" to the release set,
			// equal statuses to neither.
			if (!StringUtils.equals(curStatus, existStatus)) {
				// 需要改变绩效证书发放状态的数据，提取出来
				long employeeId = curSrcPerfFile.getLong("employee.id");
				if ("1".equals(curStatus)) {
					// 变为生效，加入待发放列表
					addCertIds.add(employeeId);
				} else {
					// 变为非生效，加入待解绑列表
					releaseCertIds.add(employeeId);
				}
			}
		}
		LOG.info("splitChangedAndRevisedPerfFile confirmChangeList:{}  reviseList:{}", confirmChangeList.size(), reviseList.size());
		changeContext.setConfirmChangeList(confirmChangeList);
		// The context's revise list is replaced by the reloaded database objects, not the
		// candidates.
		reviseList = getReviseListFromDB(reviseList);
		changeContext.setReviseList(reviseList);
		changeContext.setAddCertIds(addCertIds);
		changeContext.setReleaseCertIds(releaseCertIds);
	}

	/**
	 * Loads the stored rows for the revise ids and copies onto each every property present on both
	 * objects except the time-sequence template fields of hbp_orimintimeseqtpl, which keep their
	 * stored values; ids not found in the database drop out, and an empty or null list is returned
	 * as is.
	 */
	private static List<DynamicObject> getReviseListFromDB(List<DynamicObject> reviseList) {
		if(ObjectUtils.isEmpty(reviseList)) {
			return reviseList;
		}
		Set<String> ignoreKeys = new HashSet<>(HRDynamicObjectUtils.getFieldsNameList("hbp_orimintimeseqtpl"));
		List<Long> idList = reviseList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
		// Two revisions with the same id keep only the first.
		Map<Long, DynamicObject> map = reviseList.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(),(k1,k2)->k1));
		HRBaseServiceHelper helper = new HRBaseServiceHelper("pmd_perffile");
		DynamicObject[] dys = helper.loadDynamicObjectArray(map.keySet().toArray(new Long[0]));
		// 以数据库中的档案为准，覆盖除时序模板字段外的属性值
		Arrays.stream(dys).forEach(dy -> {
			DynamicObject reviseDy = map.get(dy.getLong("id"));
			dy.getDataEntityType().getProperties().stream().forEach(prop ->{
				String propName = prop.getName();
				if(!ignoreKeys.contains(propName) && dy.containsProperty(propName) && reviseDy.containsProperty(propName))
					dy.set(propName,reviseDy.get(propName));
			});
		});
		return new ArrayList<>(Arrays.asList(dys));
	}
}
