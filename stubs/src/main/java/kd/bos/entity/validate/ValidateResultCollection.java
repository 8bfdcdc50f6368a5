/*
 * Stand-in for the platform's validation results of an operation.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(String validatorKey, ValidateResult result) {
        validateErrors.add(result);
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /** The pks of every object that has an error. */
    public HashSet<Object> getErrorPkIds() {
        HashSet<Object> pks = new HashSet<>();
        validateErrors.forEach(r -> r.getAllErrorInfo().stream().map(OperateErrorInfo::getPkValue).forEach(pks::add));
        return pks;
    }
}
