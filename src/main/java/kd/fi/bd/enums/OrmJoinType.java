package kd.fi.bd.enums;

/** How rows are joined to their assist dimensions; FORCE_INNER keeps only rows that hold every dimension filtered on. */
public enum OrmJoinType {
    /**
     * The only value: a row outside any filtered dimension is dropped.
     */
    FORCE_INNER
}
