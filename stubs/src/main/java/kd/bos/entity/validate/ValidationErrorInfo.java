/*
 * Stand-in for the platform's validation error.
 */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
    private static final long serialVersionUID = 1L;
}
