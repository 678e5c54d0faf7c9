/*
 * Stand-in for the host platform (kd.bos): one property of an entity type, declared in the schema
 * resource entities.json.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;

public class DynamicProperty {
    /** text, int, long, decimal, boolean, date, ref, entry or multi. */
    public final String name;
    public final String kind;
    /** Target of a reference: an entity, or "entity.entry" for a row of another bill's entry. */
    public final String refEntity;
    /** Row type of an entry or multi-base-data collection. */
    public final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public boolean isRef() {
        return "ref".equals(kind);
    }

    public boolean isCollection() {
        return itemType != null;
    }

    /** The value a database stores for a new row. */
    Object defaultValue() {
        switch (kind) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
                return "";
            case "entry":
            case "multi":
                return new DynamicObjectCollection(itemType);
            default:
                return null;
        }
    }
}
