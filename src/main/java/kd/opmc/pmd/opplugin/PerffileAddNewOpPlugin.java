/*
 * Handler of the perffileaddnew operation of pmd_perffile. When the option
 * perffileappendemployeeinfo is true it fills the employee fields of the new files, then saves them
 * in add-new mode, with the option hadprevaildate telling whether the licence check already ran,
 * and merges that save's result into the operation's result.
 */
package kd.opmc.pmd.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

public class PerffileAddNewOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        PerffileApplicationService service = new PerffileApplicationService();
        if (Boolean.parseBoolean(getOption().getVariableValue("perffileappendemployeeinfo", "false"))) {
            service.appendEmployeeInfoByScene(dataEntities);
        }
        boolean hadPreVaildate = Boolean.parseBoolean(getOption().getVariableValue("hadprevaildate", "false"));
        OperationResult saveResult = service.save(dataEntities, true, hadPreVaildate);
        getOperationResult().mergeOperateResult(saveResult);
    }
}
