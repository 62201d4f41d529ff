/* Stand-in for com.google.android.gms.common.data.DataBuffer (Play services, not served here): a released-after-use list of results. */
package com.google.android.gms.common.data;

public interface DataBuffer<T> extends Iterable<T> {

    T get(int position);

    int getCount();

    void release();
}
