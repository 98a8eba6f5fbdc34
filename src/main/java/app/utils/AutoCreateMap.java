package app.utils;

import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * A map that creates the value of a missing key on first lookup, so grouping code can add to
 * get(key) without checking. Keys keep the order of their first lookup.
 */
public class AutoCreateMap<K, V> extends LinkedHashMap<K, V> {

    private final Function<K, V> factory;

    public AutoCreateMap(Function<K, V> factory) {
        this.factory = factory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        return computeIfAbsent((K) key, factory);
    }
}
