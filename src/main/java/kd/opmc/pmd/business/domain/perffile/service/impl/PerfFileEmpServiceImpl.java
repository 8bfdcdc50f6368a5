/*
 * Reads HR person data for performance files: an employee's current labor relation, an
 * assignment's job records and its position/organization relations, each through an
 * HRBaseServiceHelper bound to one entity and filtered by QFilter chains that pick current or
 * latest rows. queryCurDateEmpJobRel chains two lookups: it loads a position relation by id, then
 * uses its assignment, orgrelseq and end date to find the job record covering that date.
 * getHrBuByBusinessType asks the hrcs service which HR business unit serves each admin org for one
 * policy and loads those units from bos_org.
 */
package kd.opmc.pmd.business.domain.perffile.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.common.enums.YesNoEnum;
import kd.opmc.pmd.business.domain.perffile.service.IPerfFileEmpService;
import kd.opmc.pmd.common.constants.PerffileConstants;

/**
 * @Description: 绩效档案员工相关接口实现
 */
public class PerfFileEmpServiceImpl implements IPerfFileEmpService {

	private static final Log LOG = LogFactory.getLog(PerfFileEmpServiceImpl.class);

	/**
	 * 人员队伍关系
	 */
	private static final HRBaseServiceHelper empEntRelHelper = new HRBaseServiceHelper("hrpi_empentrel");
	/**
	 * 人员任职经历关系
	 */
	private static final HRBaseServiceHelper empJobRelHelper = new HRBaseServiceHelper("hrpi_empjobrel");
	/**
	 * 人员任职经历关系
	 */
	private static final HRBaseServiceHelper empPosOrgRelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

	/**
	 * Returns a single current-version labor-relation row for the employee, with only the listed
	 * fields loaded.
	 */
	@Override
	public DynamicObject queryEmpEntRel(long employeeId) {
		// 人员
		QFilter qFilter = new QFilter("employee.id", "=", employeeId)
				// 取当前版本数据
				.and("iscurrentdata", "=", YesNoEnum.YES.getKeyStr());
		String properties = "startdate,enddate,laborreltype.id,laborrelstatus.id,entrydate";
		return empEntRelHelper.queryOriginalOne(properties, qFilter);
	}

	/**
	 * Unlike queryEmpJobRelDyTime, this filter ignores orgrelseq and dates, so it picks a current
	 * job record of the assignment whatever position relation or period it belongs to.
	 */
	@Override
	public DynamicObject queryEmpJobRel(long assignmentId) {
		QFilter qfilter = new QFilter("assignment", "=", assignmentId);
		// 取当前版本数据
		qfilter.and(new QFilter("iscurrentdata", "=", YesNoEnum.YES.getKeyStr()));
		String properties = "startdate,enddate,jobseq.id,jobfamily.id,jobclass.id,joblevel.id,jobgrade.id,job.id";
		return empJobRelHelper.queryOriginalOne(properties, qfilter);
	}

	/**
	 * Returns null when no position relation has this id. The job record is matched at the
	 * relation's end date: for a relation whose enddate is D, the job record with startdate <= D
	 * <= enddate is chosen.
	 */
	@Override
	public DynamicObject queryCurDateEmpJobRel(long empPosOrgRelId) {
		// Passing null properties makes queryEmpPosOrgById load its default field set, which
		// includes the assignment.id and orgrelseq read below.
		DynamicObject empPosOrgRel = this.queryEmpPosOrgById(empPosOrgRelId, null);
		if (empPosOrgRel != null) {
			long assignmentId = empPosOrgRel.getLong("assignment.id");
			int orgRelSeq = empPosOrgRel.getInt("orgrelseq");
			Date endDate = empPosOrgRel.getDate("enddate");
			return this.queryEmpJobRelDyTime(assignmentId, orgRelSeq, endDate);
		}
		return null;
	}

	/**
	 * Both date bounds are inclusive, so a job record starting or ending exactly on endDate still
	 * matches; orgrelseq ties the job record to the same relation sequence.
	 */
	@Override
	public DynamicObject queryEmpJobRelDyTime(long assignmentId, int orgRelSeq, Date endDate) {
		LOG.debug("queryEmpJobRel:assigmentId:{},orgRelSeq:{},endDate:{}", assignmentId, orgRelSeq, endDate);
		QFilter qfilter = new QFilter("assignment", "=", assignmentId)
				// 取当前版本数据
				.and("iscurrentdata", "=", YesNoEnum.YES.getKeyStr())
				.and("orgrelseq", "=", orgRelSeq)
				.and("startdate", "<=", endDate)
				.and("enddate", ">=", endDate);
		String properties = "startdate,enddate,jobseq.id,jobfamily.id,jobclass.id,joblevel.id,jobgrade.id,job.id";
		return empJobRelHelper.queryOriginalOne(properties, qfilter);
	}

	@Override
	public DynamicObject queryPrimaryEmpPosOrgRel(long assignmentId, String properties) {
		// 人员任职关系
		QFilter qFilter = new QFilter("assignment", "=", assignmentId)
				// 主任职经历
				.and("isprimary", "=", YesNoEnum.YES.getKeyStr())
				// 取最新记录
				.and("isseqlatestrecord", "=", YesNoEnum.YES.getKeyStr())
				// 在职记录
				.and("isquitassignment", "=", YesNoEnum.NO.getKeyStr());
		return empPosOrgRelHelper.queryOriginalOne(properties, qFilter);
	}

	@Override
	public DynamicObject queryPrimaryEmpPosOrgRel(long assignmentId) {
		String properties = "id,adminorg.id,startdate,enddate,position.id,company.id,postype.id,job.id";
		return this.queryPrimaryEmpPosOrgRel(assignmentId, properties);
	}

	/**
	 * A null filter returns 0 without querying; otherwise the caller's filter is used as given,
	 * with no primary condition added here.
	 */
	@Override
	public int queryPrimaryEmpPosOrgRelCount(QFilter qFilter) {
		if (qFilter == null) return 0;
		return empPosOrgRelHelper.count("hrpi_empposorgrel", new QFilter[] { qFilter });
	}

	/**
	 * Unlike queryPrimaryEmpPosOrgRel, this returns every latest-in-sequence relation of the
	 * assignment, primary or not and including quit ones.
	 */
	@Override
	public DynamicObject[] queryEmpPosOrgRelArray(long assignmentId, String properties) {
		// 人员任职关系
		QFilter qFilter = new QFilter("assignment", "=", assignmentId)
				// 取最新记录
				.and("isseqlatestrecord", "=", YesNoEnum.YES.getKeyStr());
		return empPosOrgRelHelper.queryOriginalArray(properties, new QFilter[] { qFilter });
	}

	@Override
	public DynamicObject[] queryEmpPosOrgRelArray(long assignmentId) {
		String properties = "id,startdate,enddate,position.id,company.id,postype.id,job.id,isprimary";
		return this.queryEmpPosOrgRelArray(assignmentId, properties);
	}

	@Override
	public DynamicObject queryEmpPosOrgById(long id, String properties) {
		if (HRStringUtils.isEmpty(properties)) {
			properties = "id,startdate,enddate,orgrelseq,assignment.id";
		}
		QFilter filter = new QFilter("id", "=", id);
		return empPosOrgRelHelper.queryOriginalOne(properties, filter);
	}

	/**
	 * Returns a map from admin org id to its HR business unit object; an empty or null list gives
	 * an empty map without calling the service.
	 */
	@Override
	public Map<Long, DynamicObject> getHrBuByBusinessType(List<Long> orgIdList) {
		Map<Long, DynamicObject> resultMap = new HashMap<>();
		if (!CollectionUtils.isEmpty(orgIdList)) {
			long startTime = System.currentTimeMillis();
			//行政组织和业务字段关系
			Map<Long, Set<Long>> orgId2BusinessType = new HashMap<>(16);
			//HR业务数据策略编码
			Set<Long> businessFieldSet = new HashSet<>();
			// Every org maps to the same one-element set, so the remote call is asked about one
			// business type for all orgs.
			businessFieldSet.add(PerffileConstants.PMD_RELATION_POLICY_ID);
			orgIdList.forEach(orgId -> orgId2BusinessType.put(orgId, businessFieldSet));
			Long businessObjectId = 1010L;
			// The cast expects a list of maps carrying businessTypeId, hrBuId and adminOrgId, the
			// keys read below.
			List<Map<String, Long>> msResultList = (List<Map<String, Long>>)HRMServiceHelper.invokeHRMPService("hrcs",
					"IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType,businessObjectId});
			String logStr = MessageFormat.format("IHRCSStrategyService-->getHrBuByBusinessType input orgId2BusinessType:{0},businessObjectId:{1},orgIdList:{2}" +
					"output list:{3}", orgId2BusinessType, businessObjectId, orgIdList, msResultList);
			LOG.info(logStr);
			String logStrTime = MessageFormat.format("IHRCSStrategyService-->getHrBuByBusinessType cost time:{0}", System.currentTimeMillis() - startTime);
			LOG.info(logStrTime);
			HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org");
			// Collecting unit ids into a set lets bos_org be loaded in one query even when many
			// orgs share a unit.
			Set<Long> hrBUIdSet = msResultList.stream().filter(map ->
					PerffileConstants.PMD_RELATION_POLICY_ID.equals(map.get("businessTypeId"))).map(map -> map.get("hrBuId"))
					.collect(Collectors.toSet());
			DynamicObject[] hrBus = helper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", hrBUIdSet) });
			Map<Long, DynamicObject> buMap = Arrays.stream(hrBus).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(),(k1,k2)->k1));
			// An org whose unit id is absent from bos_org still gets an entry, with a null value;
			// a repeated adminOrgId keeps the last entry.
			for (Map<String, Long> map : msResultList){
				if(PerffileConstants.PMD_RELATION_POLICY_ID.equals(map.get("businessTypeId"))){
					Long hrBuId = map.get("hrBuId");
					resultMap.put(map.get("adminOrgId"), buMap.get(hrBuId));
				}
			}
		}
		return resultMap;
	}
}
