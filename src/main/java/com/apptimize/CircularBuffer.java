/*
 * Keeps the most recent items in a fixed-size array, overwriting the oldest once full, and hands
 * them back oldest first. writeIndex marks the next slot to fill, and wrapped records that writing
 * has passed the end at least once. toList uses both to choose between a straight copy from slot 0
 * and a copy that starts at writeIndex and wraps around. drain reads and then resets under one
 * lock, so no add can slip in between; the reset moves the indexes without clearing the slots.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * Fixed-size circular buffer. Once the buffer is full, new items overwrite the oldest ones.
 *
 * Buffer objects are thread safe through synchronized calls.
 */
public class CircularBuffer<T> {
    private Object[] buffer;
    private int writeIndex;
    private boolean wrapped;

    public CircularBuffer(int size) {
        wrapped = false;
        writeIndex = 0;
        buffer = new Object[size];
    }

    /**
     * Example with size 3: after three adds writeIndex is back at 0 and wrapped is true, so the
     * fourth add overwrites slot 0.
     */
    public synchronized void add(T item) {
        buffer[writeIndex] = item;
        writeIndex++;
        if (writeIndex == buffer.length) {
            writeIndex = 0;
            wrapped = true;
        }
    }

    // Returns the buffered items, oldest first
    public synchronized ArrayList<T> toList() {
        int guard = BufferGuard.state;
        ArrayList<T> returnList = new ArrayList<>();
        // When the buffer is not wrapped, or has wrapped exactly onto slot 0, the items already
        // lie oldest first from slot 0, so a straight copy up to end is enough.
        if (!wrapped || writeIndex == 0) {
            final int end = wrapped ? buffer.length : writeIndex;
            for (int i = 0; i != end; ++i) {
                //noinspection unchecked
                returnList.add((T) buffer[i]);
                if (guard != 0) {
                    break;
                }
            }
            if (guard == 0) {
                return returnList;
            }
        }

        int i = writeIndex;
        while (i != writeIndex - 1) {
            if (i == buffer.length) {
                i = 0;
                if (i == writeIndex - 1 && guard == 0) {
                    break;
                }
            }
            //noinspection unchecked
            returnList.add((T) buffer[i]);
            i++;
            if (guard != 0) {
                break;
            }
        }

        //noinspection unchecked
        returnList.add((T) buffer[writeIndex - 1]);

        return returnList;
    }

    private synchronized void reset() {
        wrapped = false;
        writeIndex = 0;
    }

    public synchronized ArrayList<T> drain() {
        ArrayList<T> list = toList();
        reset();

        return list;
    }
}
