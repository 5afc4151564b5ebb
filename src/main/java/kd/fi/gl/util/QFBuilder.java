/*
 * Collects conditions in call order; add returns the builder so calls can chain, and toArray gives
 * them as the array that queries take.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Puts filters together. */
public class QFBuilder {
    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(String field, String cp, Object value) {
        filters.add(new QFilter(field, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
