/*
 * Stand-in for the host platform (kd.bos): the in-memory database behind the service helpers. Bills
 * are kept per entity with references as ids. A query joins every collection that its fields or
 * filters name into rows (one per combination of rows, nested for sub-entries; an empty collection
 * gives one row with nulls there) and filters each row.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

public class MemoryStore {
    private static final Map<String, Map<Long, DynamicObject>> BILLS = new HashMap<>();

    private MemoryStore() {
    }

    private static synchronized Map<Long, DynamicObject> bills(String entityName) {
        return BILLS.computeIfAbsent(DynamicObjectType.of(entityName).getName(), name -> new LinkedHashMap<>());
    }

    /** Writes the properties each object carries; new bills and rows get an id, written back. */
    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0L) {
                object.set("id", DBServiceHelper.genGlobalLongId());
            }
            giveRowIds(object, object.getLong("id"));
            Map<Long, DynamicObject> bills = bills(object.getDynamicObjectType().getName());
            DynamicObject stored = bills.computeIfAbsent(object.getLong("id"),
                    id -> new DynamicObject(DynamicObjectType.of(object.getDynamicObjectType().getName())));
            copy(object, stored, object.getDynamicObjectType());
        }
        return objects;
    }

    private static void giveRowIds(DynamicObject object, long billId) {
        for (DynamicProperty property : object.getDynamicObjectType().getProperties().values()) {
            if (!property.isCollection()) {
                continue;
            }
            int seq = 1;
            for (DynamicObject row : object.getDynamicObjectCollection(property.name)) {
                if (row.getLong("id") == 0L) {
                    row.set("id", DBServiceHelper.genGlobalLongId());
                }
                if (row.containsProperty("seq")) {
                    row.set("seq", seq++);
                }
                if (row.containsProperty("billid")) {
                    row.set("billid", billId);
                }
                giveRowIds(row, billId);
            }
        }
    }

    /** Copies the properties of the given type from one object to another, references by id. */
    private static void copy(DynamicObject from, DynamicObject to, DynamicObjectType over) {
        for (DynamicProperty property : over.getProperties().values()) {
            if (property.isRef()) {
                to.set(property.name + "_id", from.getLong(property.name + "_id"));
            } else if (property.isCollection()) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(property.name);
                rows.clear();
                for (DynamicObject row : from.getDynamicObjectCollection(property.name)) {
                    copy(row, rows.addNew(), row.getDynamicObjectType());
                }
            } else {
                to.set(property.name, from.get(property.name));
            }
        }
    }

    /** The stored bill, or the stored row for an "entity.entry" reference; null when there is none. */
    private static synchronized DynamicObject find(String refEntity, long id) {
        int dot = refEntity.indexOf('.');
        if (dot < 0) {
            return bills(refEntity).get(id);
        }
        for (DynamicObject bill : bills(refEntity.substring(0, dot)).values()) {
            for (DynamicObject row : bill.getDynamicObjectCollection(refEntity.substring(dot + 1))) {
                if (row.getLong("id") == id) {
                    return row;
                }
            }
        }
        return null;
    }

    /** A copy of the whole stored object, or null when there is none. */
    public static DynamicObject copyOf(String refEntity, long id) {
        DynamicObject stored = id == 0L ? null : find(refEntity, id);
        if (stored == null) {
            return null;
        }
        DynamicObject object = new DynamicObject(stored.getDynamicObjectType());
        copy(stored, object, stored.getDynamicObjectType());
        return object;
    }

    /** The matching bills, each carrying id and the named properties only. */
    public static synchronized DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        Set<String> names = new LinkedHashSet<>(split(selectProperties));
        names.remove("id");
        DynamicObjectType type = DynamicObjectType.of(entityName).subset(names);
        Set<DynamicObject> matched = new LinkedHashSet<>();
        join(entityName, Collections.emptyList(), filters, (bill, row) -> matched.add(bill));
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : matched) {
            DynamicObject object = new DynamicObject(type);
            copy(bill, object, type);
            result.add(object);
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** The joined rows that pass the filters, each a map from selected field to value. */
    public static synchronized List<Map<String, Object>> query(String entityName, String selectFields, QFilter[] filters,
                                                               String orderBy) {
        List<String> fields = split(selectFields);
        List<String> paths = new ArrayList<>(fields);
        // The whole orderBy string is read as one field path and sorted ascending, so a direction
        // such as "desc" or a list of several fields fails as an unknown field, unlike the
        // platform's query, which accepts both.
        if (orderBy != null) {
            paths.add(orderBy.trim());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        join(entityName, paths, filters, (bill, row) -> {
            Map<String, Object> values = new HashMap<>();
            for (String path : paths) {
                values.put(path, row.apply(path));
            }
            rows.add(values);
        });
        if (orderBy != null) {
            Comparator<Object> byValue = Comparator.nullsFirst(MemoryStore::compareValues);
            rows.sort((a, b) -> byValue.compare(a.get(orderBy.trim()), b.get(orderBy.trim())));
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    private static List<String> split(String fields) {
        List<String> result = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                result.add(field.trim());
            }
        }
        return result;
    }

    private interface RowConsumer {
        void accept(DynamicObject bill, Function<String, Object> row);
    }

    private static void join(String entityName, Collection<String> fields, QFilter[] filters, RowConsumer consumer) {
        DynamicObjectType type = DynamicObjectType.of(entityName);
        Set<String> paths = new HashSet<>(fields);
        for (QFilter filter : filters) {
            paths.addAll(filter.getProperties());
        }
        Set<String> collections = new HashSet<>();
        for (String path : paths) {
            DynamicObjectType current = type;
            String prefix = "";
            for (String segment : path.split("\\.")) {
                DynamicProperty property = current.getProperty(segment);
                if (property == null) {
                    throw new KDBizException("Unknown field " + path + " of " + entityName);
                }
                if (!property.isCollection()) {
                    break;
                }
                prefix += segment;
                collections.add(prefix);
                prefix += ".";
                current = property.itemType;
            }
        }
        for (DynamicObject bill : new ArrayList<>(bills(entityName).values())) {
            for (Map<String, DynamicObject> combination : expand(bill, "", collections)) {
                Function<String, Object> row = path -> read(bill, combination, path);
                boolean passed = true;
                for (QFilter filter : filters) {
                    passed = passed && filter.test(row);
                }
                if (passed) {
                    consumer.accept(bill, row);
                }
            }
        }
    }

    /** Every combination of the rows of the named collections below this object. */
    private static List<Map<String, DynamicObject>> expand(DynamicObject object, String prefix, Set<String> collections) {
        List<Map<String, DynamicObject>> combinations = new ArrayList<>();
        combinations.add(new HashMap<>());
        for (DynamicProperty property : object.getDynamicObjectType().getProperties().values()) {
            String path = prefix + property.name;
            if (!property.isCollection() || !collections.contains(path)) {
                continue;
            }
            List<Map<String, DynamicObject>> options = new ArrayList<>();
            for (DynamicObject row : object.getDynamicObjectCollection(property.name)) {
                for (Map<String, DynamicObject> option : expand(row, path + ".", collections)) {
                    option.put(path, row);
                    options.add(option);
                }
            }
            if (options.isEmpty()) {
                options.add(new HashMap<>());
            }
            List<Map<String, DynamicObject>> joined = new ArrayList<>();
            for (Map<String, DynamicObject> combination : combinations) {
                for (Map<String, DynamicObject> option : options) {
                    Map<String, DynamicObject> both = new HashMap<>(combination);
                    both.putAll(option);
                    joined.add(both);
                }
            }
            combinations = joined;
        }
        return combinations;
    }

    /** The value of a field path on one joined row; a path ending in a reference reads its id. */
    private static Object read(DynamicObject bill, Map<String, DynamicObject> combination, String path) {
        String[] segments = path.split("\\.");
        DynamicObject current = bill;
        String prefix = "";
        boolean joined = true;
        for (int i = 0; i < segments.length; i++) {
            if (current == null) {
                return null;
            }
            DynamicProperty property = current.getDynamicObjectType().getProperty(segments[i]);
            if (property == null) {
                throw new KDBizException("Unknown field " + path + " of " + bill.getDynamicObjectType().getName());
            }
            boolean last = i == segments.length - 1;
            if (property.isCollection() && joined) {
                prefix += segments[i];
                current = combination.get(prefix);
                prefix += ".";
                if (last && current != null) {
                    return current.getLong("multi".equals(property.kind) ? "fbasedataid_id" : "id");
                }
            } else if (property.isRef()) {
                long id = current.getLong(property.name + "_id");
                if (last || i == segments.length - 2 && "id".equals(segments[i + 1])) {
                    return id;
                }
                current = id == 0L ? null : find(property.refEntity, id);
                joined = false;
            } else {
                return current.get(property.name);
            }
        }
        return null;
    }
}
