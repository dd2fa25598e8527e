/*
 * Base for single-choice BaseQuickAdapter lists. It keeps one selected index, returns the selected
 * row, and redraws both the old and the new row when the choice moves. Subclasses set the starting
 * index and read selectedPosition in convert to draw the selected state.
 */
package com.bratemex.dianzi.card.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Stays 0 unless a subclass sets it. A negative value makes getSelectedItem return null.
     */
    protected int selectedPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public T getSelectedItem() {
        // Returns null for an empty list or for an index outside 0..count-1, such as index 3 in a
        // list of 3.
        if (getItemCount() <= 0 || selectedPosition < 0 || selectedPosition >= getItemCount())
            return null;
        return getItem(selectedPosition);
    }


    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) return false;
        // A position past the last row is refused and leaves the selection unchanged.
        if (position > getItemCount() - 1) return false;
        int lastPosition = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound, so the old one drops its selected look and the new one gains it.
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }


}
