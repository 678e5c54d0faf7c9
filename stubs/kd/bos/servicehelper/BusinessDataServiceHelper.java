/*
 * Stand-in for the host platform (kd.bos): loads bills from the in-memory store and creates new ones.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The matching bills, carrying id and the named properties only. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.load(entityName, selectProperties, filters);
    }

    /** The whole bill, or null when there is none. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return MemoryStore.copyOf(entityName, ((Number) pk).longValue());
    }

    /** A new, unsaved object of the entity with its defaults. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(DynamicObjectType.of(entityName));
    }
}
