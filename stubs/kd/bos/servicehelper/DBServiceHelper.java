/*
 * Stand-in for the host platform (kd.bos): unique, rising ids.
 */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return NEXT_ID.incrementAndGet();
    }
}
