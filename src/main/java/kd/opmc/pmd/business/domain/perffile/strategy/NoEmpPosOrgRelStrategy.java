/*
 * Handles source records with no position relation (empposrel.id 0): it fetches their effective
 * stored files, turns off relation matching in the context, passes both lists to
 * PerfFileChangeCompareHelper.splitNewPerfFile, then leaves only records with a relation in the
 * source list.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

/**
 * 人员任职关系为空时，匹配原人员绩效档案，处理同时规则：
 * <p>1.比对主键，存在旧数据则视为全量信息变更或已录用档案修改，获得待修订和待确认变更</p>
 * <p>2.若不存在旧数据，则视为新增档案</p>
 */
public class NoEmpPosOrgRelStrategy implements PerffileStrategy {

    @Override
    public void processPerffile(PerffileChangeContext changeContext) {
        List<DynamicObject> srcPerfFileList = changeContext.getSrcPerfFileList();
        // 无人员任职关系的绩效档案
        List<DynamicObject> noEmpposrelList = srcPerfFileList.stream().filter(dy -> dy.getLong("empposrel.id") == 0)
                .collect(Collectors.toList());
        DynamicObject[] effectPerffiles = new PerffileDomainService().getEffectPerffile(noEmpposrelList, false);
        //后续处理，无任职关系
        changeContext.setNeedEmpposrel(false);
        //新旧数据处理
        PerfFileChangeCompareHelper.splitNewPerfFile(changeContext, noEmpposrelList, Arrays.asList(effectPerffiles));
        //剩余任职关系不为空的后续流程处理
        srcPerfFileList = srcPerfFileList.stream().filter(dy -> dy.getLong("empposrel.id") != 0).collect(Collectors.toList());
        changeContext.setSrcPerfFileList(srcPerfFileList);
    }

}
