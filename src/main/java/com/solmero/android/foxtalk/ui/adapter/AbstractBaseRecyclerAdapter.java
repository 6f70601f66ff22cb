/*
 * Keeps a RecyclerView adapter's items in a list and gives holders a shared base class.
 * onBindViewHolder stores the item at the position on the holder and then calls bindData, and a
 * holder detached from the window gets recycle. Subclasses supply the starting list through
 * initItems and change it through removeItem and addItems, which send the matching change notices.
 */
package com.solmero.android.foxtalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractBaseRecyclerAdapter<D, VH extends AbstractBaseRecyclerAdapter.AbstractViewHolder<?>> extends RecyclerView.Adapter {

    protected Context context;
    protected List<D> items;

    public static abstract class AbstractViewHolder<D> extends RecyclerView.ViewHolder {

        protected Context context;
        public Object data;

        public AbstractViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
        }

        public D getData() {
            return (D) data;
        }

        public abstract void bindData();

        public void recycle() {
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachViewHolder((VH) holder);
    }

    public AbstractBaseRecyclerAdapter(Context context) {
        this.context = context;
        // initItems runs inside the superclass constructor, so an override sees its own class's
        // fields still unset; a null result falls back to an empty ArrayList, so items is never
        // null afterwards.
        this.items = initItems();
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Walks the list from the start, so the cost grows with position; a position outside 0..size-1
     * yields null instead of an exception.
     */
    public D getItem(int position) {
        int i = 0;
        for (D d : this.items) {
            if (i == position) {
                return d;
            }
            i++;
        }
        return null;
    }

    public void bindItem(VH holder, int position) {
        holder.data = getItem(position);
        holder.bindData();
    }

    public void detachViewHolder(VH holder) {
        holder.recycle();
    }

    public void removeItem(D item) {
        // indexOf matches by equals, and only the first match is removed; an item not in the list
        // changes nothing and sends no notice.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addItems(int index, Collection<? extends D> items) {
        if (items != null) {
            this.items.addAll(index, items);
            notifyItemRangeInserted(index, items.size());
        }
    }

    protected List<D> initItems() {
        return null;
    }

    public List<D> getItems() {
        return items;
    }

}
