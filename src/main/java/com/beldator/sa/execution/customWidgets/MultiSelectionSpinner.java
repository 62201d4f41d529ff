/*
 * Turns a spinner into a multi-choice picker. The items and a parallel array of checked flags are
 * kept here, while the spinner's own adapter holds only one summary row. Every change to the flags
 * calls refresh, which rebuilds that row from the checked items joined by the separator, or from
 * the place holder when none is checked. A tap opens a dialog of checkboxes that writes into the
 * flags live through onClick; pressing OK then passes the checked indexes and texts to the
 * listener. setItems resets all flags, so a selection must be applied after the items.
 */
package com.beldator.sa.execution.customWidgets;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that lets several items be checked in a dialog. It shows the checked items joined by
 * the separator, or the place holder when none is checked.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * items and selection keep the same length because setItems replaces both together; the loops
     * below index one by the other.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    /**
     * Holds the single summary row the spinner displays, not the list of items.
     */
    private final ArrayAdapter<String> simpleAdapter;
    private String separator = ", ";
    /**
     * Shown when nothing is checked; it is empty until setPlaceHolder runs.
     */
    private String placeHolder = "";
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context) {
        super(context);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
        refresh();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Runs on every checkbox tap while the dialog is open, so the flags and summary change
        // even if the dialog is later dismissed without OK.
        if (selection != null && which < selection.length) {
            selection[which] = isChecked;
            refresh();
        }
    }

    @Override
    public boolean performClick() {
        // A disabled spinner, or one without items, consumes the tap and shows nothing.
        if (!isEnabled() || items.length == 0) return true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog takes the current flags array as its initial checks and writes taps back
        // through this object's onClick.
        builder.setMultiChoiceItems(items, selection, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.selectedIndices(getSelectedIndices());
                    listener.selectedStrings(getSelectedStrings());
                }
            }
        });
        builder.show();
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // Every item starts unchecked.
        selection = new boolean[items.length];
        refresh();
    }

    public void setItems(List<String> items) {
        setItems(items.toArray(new String[0]));
    }

    /** Checks the items whose text is in selection, unchecks the others. */
    public void setSelection(List<String> selection) {
        // Each text checks every item equal to it, so duplicates in the list are all checked;
        // texts not in the list are ignored.
        Arrays.fill(this.selection, false);
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    this.selection[j] = true;
                }
            }
        }
        refresh();
    }

    /** Checks the items at the given indexes, unchecks the others. */
    public void setSelection(int[] selectedIndices) {
        Arrays.fill(selection, false);
        for (int index : selectedIndices) {
            // Out-of-range indexes are skipped.
            if (index >= 0 && index < selection.length) {
                selection[index] = true;
            }
        }
        refresh();
    }

    public void clearAllSelection() {
        Arrays.fill(selection, false);
        refresh();
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {
            if (selection[i]) selected.add(i);
        }
        return selected;
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < items.length; ++i) {
            if (selection[i]) selected.add(items[i]);
        }
        return selected;
    }

    /** The checked items joined by the separator, "" when none is checked. */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        for (int i = 0; i < items.length; ++i) {
            if (selection[i]) {
                // The separator goes only between checked items: with A, B and C and the default
                // separator, checking A and C gives "A, C".
                if (foundOne) sb.append(separator);
                foundOne = true;
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the single adapter row so the spinner shows the current summary, or the place
     * holder when the summary is empty.
     */
    private void refresh() {
        String shown = getSelectedItemsAsString();
        simpleAdapter.clear();
        simpleAdapter.add(shown.isEmpty() ? placeHolder : shown);
        simpleAdapter.notifyDataSetChanged();
    }
}
