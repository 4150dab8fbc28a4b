/*
 * Keeps a fixed-capacity first-in, first-out queue of short-sample frames in a circular array of
 * rows. write copies the caller's samples into the row at the write index, and read copies the row
 * at the read index out; each then moves its index forward modulo the row count. One row always
 * stays unused, so equal indices mean empty, and a write index one step behind the read index
 * means full. That allows at most FrameNumber minus one stored frames. Oversized or full writes
 * and empty reads are logged and ignored instead of throwing.
 */
package com.norvevia.app.audio;

import android.util.Log;

public class RingBuffer {
    private short[][] mBuffer;
    private int mWriteIndex;
    private int mReadIndex;
    private int mFrameSize;
    private int mFrameNumber;
    private static final String TAG = "RingBuffer";

    /**
     * Each frame occupies one row of FrameSize samples, allocated up front; with FrameNumber rows
     * the usable capacity is FrameNumber minus one.
     */
    public RingBuffer(int FrameSize, int FrameNumber) {
        mFrameSize = FrameSize;
        mFrameNumber = FrameNumber;
        mBuffer = new short[mFrameNumber][mFrameSize];
        mWriteIndex = 0;
        mReadIndex = 0;
    }

    public void reset() {
        // Allocates fresh zeroed rows rather than clearing the old ones, and returns both indices
        // to zero, which makes the buffer empty.
        mBuffer = new short[mFrameNumber][mFrameSize];
        mWriteIndex = 0;
        mReadIndex = 0;
    }

    public void write(short[] poBuf, int poOffset, int poLength) {
        if (poLength > mFrameSize) {
            Log.e(TAG, "Frame Overflow for offset = " + poOffset + " length=" + poLength + " frameSize=" + mFrameSize);
            return;
        }
        if (isFull()) {
            Log.e(TAG, "buffer is Full.");
            return;
        }
        // Only poLength samples are copied, so the rest of the row keeps samples from an earlier
        // frame, and read still returns the whole row of mFrameSize samples.
        System.arraycopy(poBuf, poOffset, mBuffer[mWriteIndex], 0, poLength);
        mWriteIndex = nextIndex(mWriteIndex);
    }

    public short[] read() {
        if (isEmpty()) {
            Log.e(TAG, "buffer is Empty.");
            return null;
        }

        // Returns a new array each time, so the caller can keep it after its row is overwritten by
        // later writes.
        final short[] lpRtnShort = new short[mFrameSize];
        System.arraycopy(mBuffer[mReadIndex], 0, lpRtnShort, 0, lpRtnShort.length);
        mReadIndex = nextIndex(mReadIndex);
        return lpRtnShort;
    }

    public boolean isFull() {
        return nextIndex(mWriteIndex) == mReadIndex;
    }

    public boolean isEmpty() {
        return mWriteIndex == mReadIndex;
    }

    int getFrameCount() {
        // Index gap, wrapped when the write index has passed the end; for example, with 4 rows,
        // write 1 and read 3 give -2, plus 4, so 2 frames.
        int count = mWriteIndex - mReadIndex;
        if (count < 0) {
            count += mFrameNumber;
        }
        return count;
    }

    private int nextIndex(int nowIndex) {
        return (nowIndex + 1) % mFrameNumber;
    }
}
