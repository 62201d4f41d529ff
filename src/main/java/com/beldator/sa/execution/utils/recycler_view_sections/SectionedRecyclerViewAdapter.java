package com.beldator.sa.execution.utils.recycler_view_sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter made of {@link StatelessSection}s shown one after the other, each with
 * its header row (when it has one) and its item rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPES_PER_SECTION = 2;

    private final List<StatelessSection> sections = new ArrayList<>();
    /** Sections removed so far: view types go on from there, so no holder of theirs is reused. */
    private int removedSections = 0;
    private final boolean hideEmptySections;

    public SectionedRecyclerViewAdapter() {
        this(false);
    }

    /**
     * @param hideEmptySections when true, a section without items shows no header either
     */
    public SectionedRecyclerViewAdapter(boolean hideEmptySections) {
        this.hideEmptySections = hideEmptySections;
    }

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    public void removeAllSections() {
        removedSections += sections.size();
        sections.clear();
    }

    public List<StatelessSection> getSections() {
        return sections;
    }

    private boolean isShown(StatelessSection section) {
        return section.isVisible() && !(hideEmptySections && section.getContentItemsTotal() == 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection s : sections) {
            if (isShown(s)) count += s.getSectionItemsTotal();
        }
        return count;
    }

    /** Section index and the row's offset in that section (header first, when there is one). */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection s = sections.get(i);
            if (!isShown(s)) continue;
            int total = s.getSectionItemsTotal();
            if (position < start + total) return new int[]{i, position - start};
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        StatelessSection s = sections.get(at[0]);
        boolean header = s.hasHeader() && at[1] == 0;
        return (removedSections + at[0]) * TYPES_PER_SECTION + (header ? TYPE_HEADER : TYPE_ITEM);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StatelessSection s = sections.get(viewType / TYPES_PER_SECTION - removedSections);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % TYPES_PER_SECTION == TYPE_HEADER) {
            return s.getHeaderViewHolder(inflater.inflate(s.getHeaderResourceId(), parent, false));
        }
        return s.getItemViewHolder(inflater.inflate(s.getItemResourceId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        StatelessSection s = sections.get(at[0]);
        if (s.hasHeader()) {
            if (at[1] == 0) s.onBindHeaderViewHolder(holder);
            else s.onBindItemViewHolder(holder, at[1] - 1);
        } else {
            s.onBindItemViewHolder(holder, at[1]);
        }
    }

    /** Holder of a header row that binds nothing. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
