package app.cache.util.pool;

/**
 * Records whether a pooled object is back in its pool (recycled) or handed out.
 */
public final class StateVerifier {
    private volatile boolean isRecycled;

    public void setRecycled(boolean isRecycled) {
        this.isRecycled = isRecycled;
    }
}
