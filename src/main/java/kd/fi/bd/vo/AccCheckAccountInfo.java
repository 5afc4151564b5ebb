package kd.fi.bd.vo;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;

/** A reciprocal account master and its versions, each with the dates it is valid between (start exclusive, end inclusive). */
public class AccCheckAccountInfo {
    private final Long masterId;
    /**
     * Insertion order is kept, so versions stay in the order they were put, which is id order when
     * filled from the query.
     */
    private final Map<Long, Tuple<Date, Date>> versionDateMap = new LinkedHashMap<>();

    public AccCheckAccountInfo(Long masterId) {
        this.masterId = masterId;
    }

    public Long getMasterId() {
        return masterId;
    }

    public Map<Long, Tuple<Date, Date>> getVersionDateMap() {
        return versionDateMap;
    }

    /**
     * A live view of the map's keys, in the same order. Empty until a version is put.
     */
    public Collection<Long> getAccountIds() {
        return versionDateMap.keySet();
    }
}
