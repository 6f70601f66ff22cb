/*
 * Pages through a list of image Uris in a ViewPager, each page a PhotoView that Glide loads the
 * page's Uri into. Views removed by destroyItem go into a queue and are handed back out by
 * instantiateItem, so a view is inflated only when the queue is empty.
 */
package com.solmero.android.foxtalk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmero.android.foxtalk.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.LinkedList;

public class PhotoAdapter extends PagerAdapter {

    private ArrayList<Uri> uris;
    private LinkedList<View> recycledViews = new LinkedList<>();
    private OnPhotoTapListener tapListener;

    public PhotoAdapter(ArrayList<Uri> uris, OnPhotoTapListener tapListener) {
        this.uris = uris;
        this.tapListener = tapListener;
    }

    @Override
    public int getCount() {
        // A null list counts as having no pages.
        return uris != null ? uris.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view;
        if (recycledViews.peek() == null) {
            view = LayoutInflater.from(context).inflate(R.layout.foxtalk_layout_photo_page_item, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
            // The tap listener is set only on newly inflated views, because a reused view already
            // carries it.
            photoView.setOnPhotoTapListener(tapListener);
        } else {
            view = recycledViews.poll();
        }
        container.addView(view);
        Uri uri = uris.get(position);
        // Runs for reused views too, so the previous page's image is replaced with this position's
        // Uri.
        Glide.with(context).load(uri).into((ImageView) view.findViewById(R.id.photo));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.offer(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
