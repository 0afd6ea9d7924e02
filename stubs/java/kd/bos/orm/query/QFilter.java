// Stand-in for the Kingdee Cosmic platform: a condition on an entity's properties, evaluated on the objects.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Values;

/**
 * property op value, op one of =, <>, !=, in (a collection or one value), >, <, >=, <=. A DynamicObject
 * compares by its pk, booleans as "1"/"0", numbers by value, dates by time, strings case-sensitively; a
 * multi-basedata property by the basedata of its rows.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Adds a condition to this filter (and returns it). */
    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the object meets this condition and every one added with and. */
    public boolean test(DynamicObject obj) {
        if (!matchesAny(obj.get(property))) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(obj)) {
                return false;
            }
        }
        return true;
    }

    /** A multi-basedata property (rows holding fbasedataid) meets the condition when one of its rows does. */
    private boolean matchesAny(Object actual) {
        if (!(actual instanceof DynamicObjectCollection)) {
            return matches(actual);
        }
        for (DynamicObject row : (DynamicObjectCollection) actual) {
            if (matches(row.get("fbasedataid"))) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        switch (cp.trim().toLowerCase(Locale.ROOT)) {
            case "=":
                return same(actual, value);
            case "<>":
            case "!=":
                return !same(actual, value);
            case "in":
                // Only a Collection is taken as a list of values; an array is compared as one
                // value, unlike the platform's QFilter, which also accepts an array for in.
                if (value instanceof Collection) {
                    for (Object v : (Collection<?>) value) {
                        if (same(actual, v)) {
                            return true;
                        }
                    }
                    return false;
                }
                return same(actual, value);
            case ">":
                return bothSet(actual) && Values.compare(actual, value) > 0;
            case "<":
                return bothSet(actual) && Values.compare(actual, value) < 0;
            case ">=":
                return bothSet(actual) && Values.compare(actual, value) >= 0;
            case "<=":
                return bothSet(actual) && Values.compare(actual, value) <= 0;
            // Other operators the platform's QFilter accepts, such as like, not in and is null,
            // throw here.
            default:
                throw new IllegalArgumentException("Unsupported QFilter operator: " + cp);
        }
    }

    private boolean bothSet(Object actual) {
        return Values.norm(actual) != null && Values.norm(value) != null;
    }

    private static boolean same(Object a, Object b) {
        if (Values.norm(a) == null || Values.norm(b) == null) {
            return Values.norm(a) == Values.norm(b);
        }
        return Values.compare(a, b) == 0;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + Values.norm(value));
        for (QFilter filter : ands) {
            text.append(" and ").append(filter);
        }
        return text.toString();
    }
}
