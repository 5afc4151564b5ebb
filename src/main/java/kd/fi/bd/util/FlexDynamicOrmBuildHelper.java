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
     * has values, one of them. Rows whose group lacks a dimension drop out (FORCE_INNER).
     */
    public static FlexDynamicOrmVO build(String entityName, List<AssistFilterEntry> entries, OrmJoinType joinType, boolean filterByValues) {
        MainEntityType type = new MainEntityType();
        type.setName(entityName);
        List<QFilter> filters = new ArrayList<>();
        for (AssistFilterEntry entry : entries) {
            QFilter dimension = new QFilter("asstype", "=", entry.getFlexField());
            if (filterByValues && !entry.getValues().isEmpty()) {
                List<Long> values = entry.getValues().stream().map(value -> Long.valueOf(value.toString())).toList();
                dimension.and(new QFilter("assval", "in", values));
            }
            Set<Long> groups = new HashSet<>();
            try (DataSet found = QueryServiceHelper.queryDataSet(FlexDynamicOrmBuildHelper.class.getName(), "gl_assist_bd", "hg",
                    dimension.toArray(), null)) {
                found.forEach(row -> groups.add(row.getLong("hg")));
            }
            filters.add(new QFilter("assgrp", "in", groups));
        }
        return new FlexDynamicOrmVO(type, filters);
    }
}
