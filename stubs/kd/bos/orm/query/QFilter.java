// Stand-in for the platform's query filter: a property compared by "=" or "in", values as text.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** "in" takes an array or a collection; any other compare is "=". */
    public boolean test(DynamicObject row) {
        String actual = String.valueOf(row.get(property));
        Collection<?> values = !"in".equals(cp) ? Collections.singleton(value)
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return values.stream().anyMatch(expected -> String.valueOf(expected).equals(actual));
    }
}
