/* Stand-in for com.google.android.gms.common.data.AbstractDataBuffer (Play services, not served here): a DataBuffer over a list. */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {

    private List<T> items;

    /**
     * The library builds this from a DataHolder; this stub copies a list.
     */
    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void release() {
        items = new ArrayList<>();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
