/*
 * Stand-in for the platform's business exception.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message, null, new ErrorCode("bizError", message));
    }

    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause, errorCode);
    }
}
