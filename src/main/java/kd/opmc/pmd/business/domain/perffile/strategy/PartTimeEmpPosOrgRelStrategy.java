/*
 * Processes part-time position relations. The maintain parameter decides the split: by
 * organization, non-primary records are handled here and primary ones stay in the source list for
 * later strategies; otherwise every record is handled here and the source list ends empty. The
 * handled records and their effective stored files go to splitNewPerfFile with relation matching
 * on.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.opmc.pbs.business.application.service.PerfParamConfigApplicationService;
import kd.opmc.pbs.business.domain.param.enums.PerffileMaintainParamEnum;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

/**
 * 人员兼任经历处理策略。
 * <p>1.根据绩效档案维护规则('参数维护依据')，将需要在此维护档案的数据(无人员任职关系视为需要维护)筛选出来，</p>
 * <p>1.1若按绩效组织，处理非主任职数据，主任职数据留给后续流程；否则处理全部数据。</p>
 * <p>2.处理同时规则：</p>
 * <p>2.1比对主键，存在旧数据则视为全量信息变更或已录用档案修改，获得待修订和待确认变更</p>
 * <p>2.2若不存在旧数据，则视为新增档案</p>
 */
public class PartTimeEmpPosOrgRelStrategy implements PerffileStrategy {

    @Override
    public void processPerffile(PerffileChangeContext changeContext) {
        List<DynamicObject> srcPerfFileList = changeContext.getSrcPerfFileList();
        String param = new PerfParamConfigApplicationService().getMaintainParam();
        List<DynamicObject> partTimeList;
        // Example: with three records, one of them primary, by-organization mode handles two here
        // and passes one on; any other mode handles all three and passes none.
        if (PerffileMaintainParamEnum.BY_ORGANIZATION.getValue().equals(param)) {
            // 按绩效组织，按是否主任职分组
            Map<Boolean, List<DynamicObject>> empposrelMap = srcPerfFileList.stream()
                    .collect(Collectors.groupingBy(dy -> dy.getBoolean("empposrel.isprimary")));
            // 非主任职数据在此处理，主任职数据留给后续流程
            partTimeList = CollectionUtils.isNotEmpty(empposrelMap.get(false)) ? empposrelMap.get(false) : new ArrayList<>();
            srcPerfFileList = CollectionUtils.isNotEmpty(empposrelMap.get(true)) ? empposrelMap.get(true) : new ArrayList<>();
        } else {
            partTimeList = srcPerfFileList;
            srcPerfFileList = new ArrayList<>();
        }
        // 有效的绩效档案
        DynamicObject[] effectPerffiles = new PerffileDomainService().getEffectPerffile(partTimeList, true);
        //后续流程处理
        changeContext.setNeedEmpposrel(true);
        //新旧数据处理
        PerfFileChangeCompareHelper.splitNewPerfFile(changeContext, partTimeList, Arrays.asList(effectPerffiles));
        changeContext.setSrcPerfFileList(srcPerfFileList);
    }

}
