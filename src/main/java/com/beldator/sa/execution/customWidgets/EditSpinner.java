/*
 * Combines a single-line text field and an arrow image in a horizontal row, with a modal list
 * popup anchored to the whole row. The popup's items come from the adapter. Tapping the arrow, or
 * tapping the field while it is not editable, opens the popup; picking a row copies that item's
 * text into the field and closes the popup. showDropDown refuses while the adapter is null, so
 * setAdapter must run before the list can appear. setEditable changes only focus and cursor, so a
 * read-only field still takes text set by code or by picking.
 */
package com.beldator.sa.execution.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * An editable label with a dropdown: the text can be typed (while editable) or picked from the
 * adapter's items, which the arrow (or a tap on a read-only label) shows in a popup list.
 */
public class EditSpinner extends LinearLayout {

    public ListAdapter mAdapter;
    private AppCompatEditText editText;
    private AppCompatImageView arrow;
    private ListPopupWindow popup;
    private boolean editable = true;

    public EditSpinner(Context context) {
        super(context);
        init(context);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two-argument constructor arrives here with defStyleAttr 0; the one-argument constructor
     * skips the hint.
     */
    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // The layout's android:hint is the text field's hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new AppCompatEditText(context);
        editText.setSingleLine(true);
        // Width 0 with weight 1 lets the field take all the space the arrow leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        arrow = new AppCompatImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        // The clicked row goes through selectItem, so a position outside the adapter's range
        // changes nothing.
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                popup.dismiss();
            }
        });
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editable) showDropDown();
            }
        });
    }

    private void showDropDown() {
        // Does nothing without an adapter, while the row is disabled, or when the list is already
        // open.
        if (mAdapter != null && isEnabled() && !popup.isShowing()) {
            popup.show();
        }
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Both references are set together so the list the popup shows matches the items
        // selectItem reads.
        popup.setAdapter(adapter);
    }

    /** Puts the adapter's item at position into the text. */
    public void selectItem(int position) {
        // Positions outside 0 to count - 1 are ignored, and a null item clears the text.
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            Object item = mAdapter.getItem(position);
            editText.setText(item == null ? "" : item.toString());
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // With focus turned off the field takes no typing, and its click listener opens the list
        // instead.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children follow the row's enabled state; showDropDown also checks isEnabled.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }
}
