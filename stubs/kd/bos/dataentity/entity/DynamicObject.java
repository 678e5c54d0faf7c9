/*
 * Stand-in for the host platform (kd.bos): a bill, entry row or base-data object of an entity type,
 * with the defaults a database stores. A reference holds the referenced object or only its id (read
 * and written as x_id); an object held by id is fetched from the store when first read. Dotted names
 * read through references.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties().values()) {
            values.put(property.name, property.defaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    /**
     * Always false in this stub, whereas the platform returns true for objects produced by a query
     * service rather than loaded as bills.
     */
    public boolean isQueryObj() {
        return false;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            Object ref = values.get(refOfIdName(name).name);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getLong("id") : ref == null ? 0L : ref;
        }
        Object value = values.get(name);
        if (property.isRef() && value instanceof Long) {
            DynamicObject referenced = MemoryStore.copyOf(property.refEntity, (Long) value);
            if (referenced == null) {
                return null;
            }
            values.put(name, referenced);
            return referenced;
        }
        return value;
    }

    /** Sets a value; a reference takes an object, an id or null. */
    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            property = refOfIdName(name);
            value = value == null ? 0L : ((Number) value).longValue();
        } else if (property.isRef() && value instanceof Number) {
            value = ((Number) value).longValue();
        }
        values.put(property.name, value);
    }

    private DynamicProperty refOfIdName(String name) {
        DataEntityPropertyCollection properties = type.getProperties();
        DynamicProperty property = properties.getRefOfIdName(name);
        if (property == null) {
            throw new KDBizException("Unknown property " + name + " of " + type.getName());
        }
        return property;
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
