package app.cache.util;

import a.b.g.g.n;

/**
 * Each override clears cachedHashCode before delegating, so the next hashCode() recomputes.
 */
public final class HashCachingLruCache<K, V> extends a.b.g.g.a_2<K, V> {
    // Cached result of super.hashCode(); 0 means it must be recomputed.
    private int cachedHashCode;

    @Override
    public V a(int i, V v) {
        cachedHashCode = 0;
        return super.a(i, v);
    }

    @Override
    public void a(n<? extends K, ? extends V> map) {
        cachedHashCode = 0;
        super.a(map);
    }

    @Override
    public V c(int i) {
        cachedHashCode = 0;
        return super.c(i);
    }

    @Override
    public void clear() {
        cachedHashCode = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // A real hash of 0 looks the same as "unset" and is recomputed on every call.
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
