/*
 * Stand-in for the platform's operation error: code, level, message and the pk of the object.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;

public class OperateErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private String errorLevel;
    private Object pkValue;
    private String message;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
