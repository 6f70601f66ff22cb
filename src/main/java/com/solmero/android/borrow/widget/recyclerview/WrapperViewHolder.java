/*
 * Holds one inflated item view and caches its child views by id, so repeated findView calls skip
 * findViewById. Its setters return the holder so calls can be chained. The create factory inflates
 * layoutId into a new holder when no convertView is given; otherwise it reuses the holder already
 * stored in that view's tag.
 */
package com.solmero.android.borrow.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WrapperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;
    /**
     * Refers to the same view passed to the ViewHolder superclass.
     */
    private View itemView;
    private int layoutId;
    private Context context;

    public WrapperViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static WrapperViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            WrapperViewHolder holder = new WrapperViewHolder(convertView);
            holder.layoutId = layoutId;
            return holder;
        } else {
            // The tag must already hold a WrapperViewHolder, or this cast throws.
            WrapperViewHolder holder = (WrapperViewHolder) convertView.getTag();
            holder.setPosition(position);
            return holder;
        }
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, and a stored null reads the same as a miss, so that id is
            // looked up again on each call.
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong expected type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    private int position;

    public WrapperViewHolder setText(int viewId, String text) {
        // The id must name a TextView in this item's layout.
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public WrapperViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Stores the bind-time position; the click handlers in CommonAdapter read the adapter position
     * instead.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
