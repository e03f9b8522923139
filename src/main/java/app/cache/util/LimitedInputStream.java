/*
 * Wraps a stream so that, after mark(n), no more than n bytes can be read or skipped until reset;
 * markLimit holds the bytes still allowed, with Integer.MIN_VALUE meaning no mark is active.
 * clampToLimit caps each request before it reaches the wrapped stream, and consumeLimit subtracts
 * what was actually read or skipped.
 */
package app.cache.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    private int markLimit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns -1 once the budget is spent; for example after mark(10) a request for 16 becomes 10,
     * and after those 10 bytes are consumed markLimit is 0, so the next read reports end of
     * stream.
     */
    private long clampToLimit(long byteCount) {
        if (markLimit == 0) {
            return -1;
        } else if (markLimit != Integer.MIN_VALUE) {
            return byteCount > markLimit ? markLimit : byteCount;
        } else {
            return byteCount;
        }
    }

    private void consumeLimit(long read) {
        if (markLimit == Integer.MIN_VALUE || read == -1) {
            return;
        }
        markLimit -= read;
    }

    @Override
    public int available() throws IOException {
        return markLimit != Integer.MIN_VALUE ? Math.min(markLimit, super.available()) : super.available();
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int value = super.read();
        consumeLimit(1);
        return value;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        if ((byteCount = (int) clampToLimit(byteCount)) == -1) {
            return -1;
        }

        int read = super.read(buffer, byteOffset, byteCount);
        consumeLimit(read);
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Clearing the limit means reads after reset are no longer capped.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byteCount = clampToLimit(byteCount);
        if (byteCount == -1) {
            return 0;
        }

        long skipped = super.skip(byteCount);
        consumeLimit(skipped);
        return skipped;
    }
}
