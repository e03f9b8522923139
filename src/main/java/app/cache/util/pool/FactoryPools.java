package app.cache.util.pool;

import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SimplePool;
import android.support.v4.util.Pools.SynchronizedPool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps pools so that an empty pool falls back to a Factory and every returned object passes
 * through a Resetter.
 */
public final class FactoryPools {
    /**
     * Creates a pool backed by {@link SimplePool} with the given {@code maxSize}.
     *
     * <p>The {@code factory} is used to allocate new instances of the object being pooled.
     */
    public static <T extends Poolable> Pool<T> createPool(int maxSize, Factory<T> factory) {
        return createPoolWithDefaultResetter(new SimplePool<>(maxSize), factory);
    }

    public static <T> Pool<List<T>> createListPool(int size) {
        return createPoolWithResetter(
                new SynchronizedPool<>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        // Lists are cleared on return, so a reused list always starts empty.
                        object.clear();
                    }
                });
    }

    private static <T extends Poolable> Pool<T> createPoolWithDefaultResetter(Pool<T> pool, Factory<T> factory) {
        return createPoolWithResetter(pool, factory, FactoryPools.<T>emptyResetter());
    }

    private static <T> Pool<T> createPoolWithResetter(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResetPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("WeakerAccess")
    public interface Poolable {
        /*
         * Returns the {@link StateVerifier} for this instance.
         */
        StateVerifier getStateVerifier();
    }

    /**
     * Returns a pool of lists created with a size of 20.
     */
    public static <T> Pool<List<T>> createDefaultListPool() {
        // 20 is the size handed to SynchronizedPool.
        return createListPool(20);
    }

    /**
     * Returns a new pool backed by {@link SynchronizedPool} of the given {@code size} that uses the given
     * {@link Factory} to create new objects.
     */
    public static <T extends Poolable> Pool<T> createDefaultPool(int size, Factory<T> factory) {
        return createPoolWithDefaultResetter(new SynchronizedPool<>(size), factory);
    }

    @SuppressWarnings("WeakerAccess")
    public interface Factory<T> {
        T create();
    }

    @SuppressWarnings("WeakerAccess")
    public interface Resetter<T> {
        /*
         * Resets the object.
         */
        void reset(T object);
    }

    private static <T> Resetter<T> emptyResetter() {
        // The unchecked cast holds for any T because this resetter never touches its argument.
        return (Resetter<T>) EMPTY_RESETTER;
    }

    private static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * A Poolable is flagged not recycled when handed out. It is flagged recycled when returned,
     * before the resetter runs and before it goes back to pool.
     */
    private static final class ResetPool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResetPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null from pool.acquire() is replaced by a fresh instance from the factory. The log
            // message is only built at VERBOSE level.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true);
            }
            // Resetting before pool.release(instance) clears the object whatever that call returns.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
