package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;

/** Builds the query of a GL entity whose assist group is its flex field assgrp, narrowed by assist dimensions. */
public final class FlexDynamicOrmBuildHelper {
    private FlexDynamicOrmBuildHelper() {
    }

    /**
     * One filter per entry: the row's assist group holds the entry's dimension and, when filterByValues and the entry
     * has values, one of them (an id of a base-data dimension, a text of a text dimension). Rows whose group lacks a
     * dimension drop out (FORCE_INNER).
     */
    public static FlexDynamicOrmVO build(String entityName, List<AssistFilterEntry> entries, OrmJoinType joinType, boolean filterByValues) {
        MainEntityType type = new MainEntityType();
        type.setName(entityName);
        List<QFilter> filters = new ArrayList<>();
        // An entry whose dimension matches no group still adds an in filter, over an empty set.
        for (AssistFilterEntry entry : entries) {
            Set<Long> groups = new HashSet<>();
            // a group stores a base-data dimension's value (an id) in gl_assist_bd, a text dimension's in gl_assist_txt
            for (String table : new String[] {"gl_assist_bd", "gl_assist_txt"}) {
                boolean text = "gl_assist_txt".equals(table);
                QFilter dimension = new QFilter("asstype", "=", entry.getFlexField());
                // Without filterByValues, or when the entry has no values, the filter only
                // requires the dimension.
                if (filterByValues && !entry.getValues().isEmpty()) {
                    // Base-data values must be whole numbers, as ids. Other values are dropped for
                    // gl_assist_bd but kept as text for gl_assist_txt. For example, values {12,
                    // "abc"} look for 12 in gl_assist_bd and for "12" and "abc" in gl_assist_txt.
                    List<Object> values = entry.getValues().stream().map(Object::toString).filter(value -> text || value.matches("-?\\d+"))
                            .map(value -> text ? value : (Object) Long.valueOf(value)).toList();
                    dimension.and(new QFilter("assval", "in", values));
                }
                // Groups from both tables go into one set, so a group matching in either table
                // counts.
                try (DataSet found = QueryServiceHelper.queryDataSet(FlexDynamicOrmBuildHelper.class.getName(), table, "hg",
                        dimension.toArray(), null)) {
                    found.forEach(row -> groups.add(row.getLong("hg")));
                }
            }
            // A row must pass every entry's filter, so it needs a matching group for each
            // dimension.
            filters.add(new QFilter("assgrp", "in", groups));
        }
        return new FlexDynamicOrmVO(type, filters);
    }
}
