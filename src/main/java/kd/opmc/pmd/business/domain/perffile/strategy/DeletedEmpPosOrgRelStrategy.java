/*
 * Removes performance files whose position relation was deleted: it loads the stored files for
 * those relations into the context's delete list, queues the employees of effective ones
 * (archivesstatus "1") for certificate release, and narrows the source list to records whose
 * relation still exists.
 */
package kd.opmc.pmd.business.domain.perffile.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

/**
 * 人员任职关系删除时，删除对应的绩效档案
 */
public class DeletedEmpPosOrgRelStrategy implements PerffileStrategy {

    @Override
    public void processPerffile(PerffileChangeContext changeContext) {
        List<DynamicObject> srcPerfFileList = changeContext.getSrcPerfFileList();
        // 根据人员任职关系是否删除进行数据分组，无人员任职关系视为还存在数据
        Map<Boolean, List<DynamicObject>> empposrelMap = srcPerfFileList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getBoolean("empposrel.isdeleted")));
        List<DynamicObject> isDeleteList = empposrelMap.get(true);
        // 已删除的任职关系，加入删除列表
        if (CollectionUtils.isEmpty(isDeleteList)) {
            return;
        }
        List<Long> deleteEmpposrelIds = isDeleteList.stream().map(dy -> dy.getLong("empposrel.id")).collect(Collectors.toList());
        // The files to delete are loaded from storage by relation id, not taken from the source
        // records themselves.
        DynamicObject[] deletePerffiles = new PerffileDomainService().getPerffileByEmpposrelIds(deleteEmpposrelIds);
		List<DynamicObject> deleteList = changeContext.getDeleteList();
		Set<Long> releaseCertIds = changeContext.getReleaseCertIds();
        deleteList.addAll(Arrays.asList(deletePerffiles));
        changeContext.setDeleteList(deleteList);
        // 生效档案的解绑，需要加入待解绑列表
        List<Long> empIds = Arrays.stream(deletePerffiles).filter(dy -> "1".equals(dy.getString("archivesstatus")))
                .map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        releaseCertIds.addAll(empIds);
        changeContext.setReleaseCertIds(releaseCertIds);
        // 不存在任职关系，则不再参与后续任职关系相关的逻辑
        srcPerfFileList = empposrelMap.get(false);
        // When no record keeps its relation, the source list becomes empty.
        changeContext.setSrcPerfFileList(CollectionUtils.isNotEmpty(srcPerfFileList) ? srcPerfFileList : new ArrayList<>());
    }

}
