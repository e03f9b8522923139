/*
 * Pooled InputStream wrapper that turns IOExceptions from reads and skips into end-of-stream
 * results, storing the exception for the caller to fetch with getException. obtain takes an
 * instance from a static queue shared by all threads, or makes one, and binds it to a stream;
 * release clears both fields and puts the instance back. After release the wrapper holds no
 * stream, so it must not be used until obtained again.
 */
package app.cache.util;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class RecyclableInputStream extends InputStream {
    /**
     * Every access to the queue is inside synchronized (pool).
     */
    private static final Queue<RecyclableInputStream> pool = Util.createQueue(0);
    private InputStream inputStream;
    private IOException exception;

    RecyclableInputStream() {
    }

    public static RecyclableInputStream obtain(InputStream inputStream) {
        RecyclableInputStream stream;
        synchronized (pool) {
            stream = pool.poll();
        }
        if (stream == null) {
            stream = new RecyclableInputStream();
        }
        stream.setInputStream(inputStream);
        return stream;
    }

    public IOException getException() {
        return exception;
    }

    void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    public void release() {
        exception = null;
        inputStream = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing only closes the wrapped stream; the wrapper goes back to the pool only through
        // release.
        inputStream.close();
    }

    @Override
    public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read() {
        try {
            return inputStream.read();
        } catch (IOException e) {
            // Returning -1 makes a failure look like end of stream; callers tell the two apart by
            // checking getException afterwards.
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return inputStream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    @Override
    public long skip(long byteCount) {
        try {
            return inputStream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            return 0;
        }
    }
}
