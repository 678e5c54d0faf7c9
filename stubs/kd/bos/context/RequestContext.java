/*
 * Stand-in for the host platform (kd.bos): the current request. The host sets the current user.
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    private final String traceId = UUID.randomUUID().toString();
    private long currUserId;

    /**
     * Returns one instance shared by every thread, unlike the platform, which binds a context to
     * each request thread.
     */
    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
