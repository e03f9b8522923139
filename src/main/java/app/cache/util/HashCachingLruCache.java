/*
 * An ArrayMap that memoizes its hash code: hashCode computes super.hashCode() once and stores it,
 * and each overridden mutator (put, putAll, setValueAt, removeAt, clear) zeroes the stored value
 * before changing the map so the next call recomputes.
 */
package app.cache.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

public final class HashCachingLruCache<K, V> extends ArrayMap<K, V> {
    // Cached result of super.hashCode(); 0 means it must be recomputed.
    private int cachedHashCode;

    @Override
    public V setValueAt(int i, V v) {
        cachedHashCode = 0;
        return super.setValueAt(i, v);
    }

    @Override
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        cachedHashCode = 0;
        super.putAll(map);
    }

    @Override
    public V removeAt(int i) {
        cachedHashCode = 0;
        return super.removeAt(i);
    }

    @Override
    public void clear() {
        cachedHashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // Zero doubles as the unset marker, so a map whose real hash is 0 recomputes on every
        // call.
        if (cachedHashCode == 0) {
            cachedHashCode = super.hashCode();
        }
        return cachedHashCode;
    }

    @Override
    public V put(K k, V v) {
        cachedHashCode = 0;
        return super.put(k, v);
    }
}
