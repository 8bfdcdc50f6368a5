/*
 * Stand-in for the platform's operation plugin: the host sets its option and result, then runs its
 * transaction step inside the operation's transaction.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;
    private OperationResult operationResult;

    public void init(OperateOption option, OperationResult operationResult) {
        this.option = option;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
