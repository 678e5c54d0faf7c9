/*
 * Stand-in for the host platform (kd.bos): the properties of an entity type by name. The id of a
 * reference x counts as a property of its own under the name x_id.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, DynamicProperty> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key) || getRefOfIdName((String) key) != null;
    }

    /** The reference x named by x_id, or null. */
    public DynamicProperty getRefOfIdName(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        DynamicProperty property = get(name.substring(0, name.length() - 3));
        return property != null && property.isRef() ? property : null;
    }
}
