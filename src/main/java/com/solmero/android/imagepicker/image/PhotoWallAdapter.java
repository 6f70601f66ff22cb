/*
 * Fills a grid with photo thumbnails from a list of paths and, when built as selectable, tracks
 * which positions are selected. Selection is kept as a list of positions in the order they were
 * chosen, and getSelectedPaths maps it back to paths. A tap on a cell's selector only reports the
 * position to the listener. The listener decides whether to call setItemSelected, which updates
 * the list and repaints the cell if it is on screen.
 */
package com.solmero.android.imagepicker.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmero.android.imagepicker.R;
import com.solmero.android.imagepicker.utils.DrawableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PhotoWallAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private boolean selectable = false;
    private LayoutInflater inflater;
    private GridView gridView;
    /**
     * Created only when selectable, so the selection methods need a selectable adapter; getView
     * tests selectable first and reads this list only after that.
     */
    private ArrayList<Integer> selectedPositions;
    OnItemSelectorClickListener listener;

    public PhotoWallAdapter(Context context, GridView gridView, List<String> paths, boolean selectable) {
        this.context = context;
        this.paths = paths;
        this.selectable = selectable;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        if (selectable) {
            selectedPositions = new ArrayList<>();
        }
    }

    public void setOnItemSelectorClickListener(OnItemSelectorClickListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(int position, boolean selected) {
        if (selectedPositions.contains(position) && !selected) {
            // The cast makes this remove by value; a plain int would instead remove the entry at
            // that index.
            selectedPositions.remove((Integer) position);
        } else if (!selectedPositions.contains(position) && selected) {
            selectedPositions.add(position);
        }

        int firstVisPos = gridView.getFirstVisiblePosition();
        int lastVisPos = gridView.getLastVisiblePosition();

        // We can workaround the notifyDataSetChanged()
        // call, if the position is not visible on screen
        if (position < firstVisPos || position > lastVisPos) {
            return;
        }
        // Grid children are counted from the first visible position, so position 15 with a first
        // visible position of 12 is child 3.
        View view = gridView.getChildAt(position - firstVisPos);

        if (view == null) {
            return;
        }

        // Only cells inflated by getView carry a ViewHolder tag.
        if (view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.selector.setEnabled(selected);
        holder.mask.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isItemSelected(int position) {
        return selectedPositions.contains(position);
    }

    public List<String> getSelectedPaths() {
        List<String> results = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            // The order follows selection order, not grid order: selecting 5 and then 2 returns
            // the paths of 5 and 2 in that order.
            results.add(paths.get(selectedPositions.get(i)));
        }
        return results;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String url = (String) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drip_photo_wall_item, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
            holder.mask = (ImageView) convertView.findViewById(R.id.photo_select_hightlight_mask);
            holder.selector = (ImageView) convertView.findViewById(R.id.photo_selector);
            holder.selector.setImageDrawable(DrawableUtils.createTintedStateDrawable(context,
                    R.drawable.drimagepicker_ic_select_highlight, R.drawable.drimagepicker_ic_select_normal));
            holder.selectorFrame = convertView.findViewById(R.id.photo_selector_fl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.selector.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // A recycled cell is reset on every bind, because it may have shown another position
        // before.
        holder.selector.setEnabled(selectable && selectedPositions.contains(position));

        if (selectable) {
            // The listener is bound again on each pass so that a recycled cell reports its current
            // position; a listener has to be set before a selectable grid is tapped.
            holder.selectorFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelectorClick(position);
                }
            });
        }

        holder.mask.setVisibility(selectable && selectedPositions.contains(position) ? View.VISIBLE : View.INVISIBLE);

        Glide.with(context).load(new File(url)).into(holder.photo);
        return convertView;
    }

    interface OnItemSelectorClickListener {
        void onItemSelectorClick(int position);
    }

    class ViewHolder {
        ImageView photo;
        ImageView selector;
        View selectorFrame;
        ImageView mask;
    }
}
