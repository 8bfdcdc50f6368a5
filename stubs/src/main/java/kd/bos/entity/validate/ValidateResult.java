/*
 * Stand-in for the platform's result of one validator: its errors.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
        this.allErrorInfo = allErrorInfo;
    }
}
