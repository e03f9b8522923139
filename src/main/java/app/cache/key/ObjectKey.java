/*
 * Wraps a non-null object as a Glide cache key: equals and hashCode defer to that object, and the
 * disk cache digest is fed its toString bytes in Key.CHARSET.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class ObjectKey implements Key {

    private final Object instance;

    public ObjectKey(Object object) {
        // Null is rejected at construction, so later methods never check for it.
        Preconditions.checkNotNull(object);
        this.instance = object;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(instance.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return instance.equals(other.instance);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return instance.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object="
                + instance
                + '}';
    }
}
