/*
 * Stand-in for the pbs app's list helper: hands a list to a consumer in chunks of a given size.
 */
package kd.opmc.pbs.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> void excute(List<T> list, int size, Consumer<List<T>> consumer) {
        for (int from = 0; from < list.size(); from += size) {
            consumer.accept(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
    }
}
