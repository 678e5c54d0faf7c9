/*
 * Stand-in for the host platform (kd.bos): a filter on a field path with =, !=, in or not in. Filters
 * joined with and/or are evaluated left to right; numbers compare by value, a reference path by id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Every field path this filter and the ones joined to it name. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        for (QFilter nest : nests) {
            properties.addAll(nest.getProperties());
        }
        return properties;
    }

    /** Evaluates the filter on one row, given the value of each field path. */
    public boolean test(Function<String, Object> row) {
        boolean result = compare(row.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    private boolean compare(Object fieldValue) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return equalValues(fieldValue, value);
            case "!=":
                return !equalValues(fieldValue, value);
            case "in":
                return contains(fieldValue);
            case "not in":
                return !contains(fieldValue);
            // Only =, !=, in and not in are handled here, and any other compare type throws,
            // unlike the platform's QFilter, which also accepts comparisons such as >, >=, <, <=
            // and like.
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    private boolean contains(Object fieldValue) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        for (Object each : values) {
            if (equalValues(fieldValue, each)) {
                return true;
            }
        }
        return false;
    }

    private static boolean equalValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a == null || b == null ? a == b : Objects.equals(a.toString(), b.toString());
    }
}
