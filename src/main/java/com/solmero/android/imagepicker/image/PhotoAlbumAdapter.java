/*
 * Binds a list of photo albums to list rows, each showing a thumbnail from the album's image path
 * and a label made of the folder name and the image count. Binding also records each album's count
 * in the public selectedPositions list, at that row's index.
 */
package com.solmero.android.imagepicker.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmero.android.imagepicker.R;

import java.io.File;
import java.util.ArrayList;

class PhotoAlbumAdapter extends BaseAdapter {
    /**
     * 图像分组信息
     */
    private ArrayList<PhotoAlbumItemInfo> items;
    /**
     * 上下文
     */
    private Context context;


    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    public PhotoAlbumAdapter(Context context, ArrayList<PhotoAlbumItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<PhotoAlbumItemInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * getItem always returns null and every id is 0, so album data has to be read through
     * getItems.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        ImageView thumbnail;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drip_photo_album_lv_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
            holder.label = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String filePath = items.get(position).getImagePath();
        // Glide loads the file into the recycled thumbnail view and replaces any earlier request
        // for that view.
        Glide.with(context).load(new File(filePath)).into(holder.thumbnail);
        holder.label.setText(buildLabel(items.get(position)));
        return convertView;
    }

    /**
     * 根据ItemInfo组拼label
     */
    private String buildLabel(PhotoAlbumItemInfo itemInfo) {
        String path = itemInfo.getPath();
        // The label keeps only the text after the last separator, so a path of /sdcard/DCIM/Camera
        // with a count of 12 gives Camera(12).
        int index = path.lastIndexOf(File.separator);
        // Each row keeps its album's count at its own index, however often it is bound.
        int position = items.indexOf(itemInfo);
        // Pads with zeros up to the row's index: binding row 3 into an empty list adds four
        // entries and then sets the last one, and rows never bound keep 0.
        while (selectedPositions.size() <= position) {
            selectedPositions.add(0);
        }
        selectedPositions.set(position, (int) itemInfo.getCount());
        return path.substring(index + 1) + "(" + itemInfo.getCount() + ")";
    }

}
