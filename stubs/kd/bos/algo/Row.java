/*
 * Stand-in for the host platform (kd.bos): one row of a query, read by the field string exactly as
 * selected. Like JDBC, getLong and getInteger give 0 and getBoolean false for null.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    private Object get(String field) {
        if (!values.containsKey(field)) {
            throw new KDBizException("Field not selected: " + field);
        }
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public Boolean getBoolean(String field) {
        return Boolean.TRUE.equals(get(field));
    }

    public String getString(String field) {
        Object value = get(field);
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }
}
