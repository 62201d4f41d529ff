package com.beldator.sa.execution.utils.recycler_view_sections;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack;
import com.beldator.sa.execution.customInterface.MultiSelectCallBack;

/**
 * One section of a {@link SectionedRecyclerViewAdapter}: an optional header row followed by the
 * item rows. Subclasses give the item count and bind the rows; the callbacks are set by the
 * subclass for its rows to use.
 */
public abstract class StatelessSection {

    private final int headerResourceId;
    private final int itemResourceId;

    /** Multi-select state of the screen the section belongs to. */
    protected MultiSelectCallBack multiSelectCallBack;
    /** Click on a row: (section, position in the section). */
    protected AdapterOnClickCallBack onClickCallBack;
    /** A section without header shows its item rows only. */
    protected boolean hasHeader = true;
    /** An invisible section shows no rows at all. */
    protected boolean visible = true;

    public StatelessSection(@LayoutRes int headerResourceId, @LayoutRes int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public final int getHeaderResourceId() {
        return headerResourceId;
    }

    public final int getItemResourceId() {
        return itemResourceId;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Rows of the section: the header (when it has one) plus the items. */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
