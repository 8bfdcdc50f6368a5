/*
 * Stand-in for the platform's request context: the current user (id 1 unless set), kept per
 * thread and carried into pool threads.
 */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT =
            ThreadLocal.withInitial(() -> new RequestContext(1L));

    private final long currUserId;

    public RequestContext(long currUserId) {
        this.currUserId = currUserId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
