/*
 * Stand-in for the host platform (kd.bos): an entity type, read from the schema resource
 * entities.json. A property is a scalar kind, "->entity" (a reference), "*entity" (multi-base-data
 * rows with one reference fbasedataid), or an object of properties (an entry). A top-level string
 * names another entity whose rows it shares.
 */
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.KDBizException;

public class DynamicObjectType {
    private static final Map<String, DynamicObjectType> TYPES = loadSchema();

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DynamicObjectType(String name) {
        this.name = name;
    }

    public static DynamicObjectType of(String entityName) {
        DynamicObjectType type = TYPES.get(entityName);
        if (type == null) {
            throw new KDBizException("Unknown entity: " + entityName);
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    /** The same entity carrying id and the named properties only, as a load returns it. */
    public DynamicObjectType subset(Collection<String> propertyNames) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.properties.put("id", properties.get("id"));
        for (String propertyName : propertyNames) {
            DynamicProperty property = properties.get(propertyName);
            if (property == null) {
                throw new KDBizException("Unknown property " + propertyName + " of " + name);
            }
            type.properties.put(propertyName, property);
        }
        return type;
    }

    private static Map<String, DynamicObjectType> loadSchema() {
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/entities.json")) {
            JsonNode root = new ObjectMapper().readTree(in);
            Map<String, DynamicObjectType> types = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entity = it.next();
                if (entity.getValue().isObject()) {
                    types.put(entity.getKey(), build(entity.getKey(), entity.getValue(), false));
                }
            }
            for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entity = it.next();
                if (entity.getValue().isTextual()) {
                    types.put(entity.getKey(), types.get(entity.getValue().asText()));
                }
            }
            return types;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read entities.json", e);
        }
    }

    private static DynamicObjectType build(String name, JsonNode fields, boolean row) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.add(new DynamicProperty("id", "long", null, null));
        if (row) {
            type.add(new DynamicProperty("seq", "int", null, null));
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = fields.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            String fieldName = field.getKey();
            String spec = field.getValue().asText();
            if (field.getValue().isObject()) {
                type.add(new DynamicProperty(fieldName, "entry", null, build(name + "." + fieldName, field.getValue(), true)));
            } else if (spec.startsWith("*")) {
                DynamicObjectType multiType = new DynamicObjectType(name + "." + fieldName);
                multiType.add(new DynamicProperty("id", "long", null, null));
                multiType.add(new DynamicProperty("fbasedataid", "ref", spec.substring(1), null));
                type.add(new DynamicProperty(fieldName, "multi", null, multiType));
            } else if (spec.startsWith("->")) {
                type.add(new DynamicProperty(fieldName, "ref", spec.substring(2), null));
            } else {
                type.add(new DynamicProperty(fieldName, spec, null, null));
            }
        }
        return type;
    }

    private void add(DynamicProperty property) {
        properties.put(property.name, property);
    }
}
