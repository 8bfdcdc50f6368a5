/*
 * Stand-in for the platform's operation result: success, the pks that succeeded and the validation
 * errors. Its message joins the messages of the errors.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public String getMessage() {
        String message = validateResult.getValidateErrors().stream().flatMap(r -> r.getAllErrorInfo().stream())
                .map(OperateErrorInfo::getMessage).distinct().collect(Collectors.joining(" "));
        return message.isEmpty() ? null : message;
    }

    /** ANDs the success of both and joins their success pks and errors. */
    public void mergeOperateResult(OperationResult other) {
        success = success && other.success;
        successPkIds.addAll(other.successPkIds);
        validateResult.getValidateErrors().addAll(other.validateResult.getValidateErrors());
    }
}
