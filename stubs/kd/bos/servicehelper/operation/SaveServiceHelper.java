/*
 * Stand-in for the host platform (kd.bos): saves bills into the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static DynamicObject[] save(DynamicObject[] objects) {
        return MemoryStore.save(objects);
    }
}
