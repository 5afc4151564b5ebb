/*
 * Maps each element of a collection, in its iteration order, into an unmodifiable list.
 */
package kd.fi.bd.util;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** Small collection helpers. */
public final class BDUtil {
    private BDUtil() {
    }

    public static <T, R> List<R> extractToList(Collection<T> source, Function<? super T, R> mapper) {
        return source.stream().<R>map(mapper).toList();
    }
}
