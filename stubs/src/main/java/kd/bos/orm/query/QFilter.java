/*
 * Stand-in for the platform's query filter: a condition on a field or dotted path with =, !=, in,
 * >=, <=, > or <. and/or change the filter in place and return it; a chain is read left to right,
 * so a.and(b).or(c) is (a and b) or c. A reference compares by id, true/"1" and false/"0" are
 * equal, dates and numbers compare by value, and null matches nothing but "= null".
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.EntityType;
import kd.bos.stub.Store;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    /** the and/or steps in the order they were added: {Boolean isAnd, QFilter} */
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[]{Boolean.TRUE, filter.copy()});
        return this;
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[]{Boolean.FALSE, filter.copy()});
        return this;
    }

    private QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.chain.addAll(chain);
        return copy;
    }

    /** Whether a stored row of the given entity passes this filter. */
    public boolean test(EntityType type, Map<String, Object> row) {
        boolean result = matches(Store.resolve(type, row, property));
        for (Object[] step : chain) {
            QFilter next = (QFilter) step[1];
            result = (Boolean) step[0] ? result && next.test(type, row) : result || next.test(type, row);
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return value == null ? actual == null : actual != null && same(actual, value);
            case "!=":
                return actual != null && (value == null || !same(actual, value));
            case "in":
                Collection<?> options = value instanceof Collection ? (Collection<?>) value
                        : value == null ? List.of() : Arrays.asList((Object[]) value);
                return actual != null && options.stream().anyMatch(o -> o != null && same(actual, o));
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int order = compare(actual, value);
                switch (cp) {
                    case ">=": return order >= 0;
                    case "<=": return order <= 0;
                    case ">": return order > 0;
                    case "<": return order < 0;
                    default: throw new IllegalArgumentException("unknown compare " + cp);
                }
        }
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Boolean || b instanceof Boolean) {
            return Store.isTrue(a) == Store.isTrue(b);
        }
        if (a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date) {
            return compare(a, b) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }
}
