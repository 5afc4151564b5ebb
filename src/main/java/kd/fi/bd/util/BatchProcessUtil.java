package kd.fi.bd.util;

import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Works through long id lists in bounded batches. */
public final class BatchProcessUtil {
    /**
     * No query gets more than 1000 ids. For example, 2500 ids make three queries of 1000, 1000 and
     * 500.
     */
    private static final int BATCH_SIZE = 1000;

    private BatchProcessUtil() {
    }

    /** The query's rows for each batch of ids, one after another. */
    public static DynamicObjectCollection batchQueryDynColl(List<Long> ids, Function<List<Long>, DynamicObjectCollection> query) {
        // An empty id list runs no query and gives an empty collection.
        DynamicObjectCollection all = new DynamicObjectCollection();
        for (int from = 0; from < ids.size(); from += BATCH_SIZE) {
            all.addAll(query.apply(ids.subList(from, Math.min(from + BATCH_SIZE, ids.size()))));
        }
        return all;
    }
}
