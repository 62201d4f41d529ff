/* Stand-in for com.google.android.gms.common.data.DataBufferUtils (Play services, not served here). */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** Copies the buffer's items into a list and releases the buffer. */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<>(buffer.getCount());
        try {
            for (T item : buffer) {
                list.add(item);
            }
        } finally {
            buffer.release();
        }
        return list;
    }
}
