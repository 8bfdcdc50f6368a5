/*
 * Stand-in for the platform's common error codes.
 */
package kd.bos.exception;

public final class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("systemError", "system error");

    private BosErrorCode() {
    }
}
