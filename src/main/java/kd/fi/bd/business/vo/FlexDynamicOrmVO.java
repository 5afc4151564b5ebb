package kd.fi.bd.business.vo;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** An entity type to query under, with the filters that narrow its rows to assist dimension values. */
public class FlexDynamicOrmVO {
    private final MainEntityType mainEntityType;
    private final List<QFilter> filters;

    /**
     * The list is kept as given. Each filter narrows rows by one assist dimension, and a row must
     * pass all of them.
     */
    public FlexDynamicOrmVO(MainEntityType mainEntityType, List<QFilter> filters) {
        this.mainEntityType = mainEntityType;
        this.filters = filters;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public List<QFilter> getFilters() {
        return filters;
    }
}
