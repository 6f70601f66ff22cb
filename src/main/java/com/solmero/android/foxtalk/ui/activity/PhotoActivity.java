/*
 * Shows a list of photo Uris in a swipeable pager, starting at a given position. Callers build the
 * launching Intent with createIntent. Setting the layout in onCreate triggers onContentChanged,
 * which reads the extras and wires the pager. A tap on a photo or the home button closes the
 * screen.
 */
package com.solmero.android.foxtalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.ui.adapter.PhotoAdapter;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import java.util.ArrayList;

public class PhotoActivity extends AppCompatActivity implements OnPhotoTapListener {
    ViewPager viewPager;

    /**
     * The extra keys "Photos" and "Index" must match the keys read back in onContentChanged.
     */
    public static Intent createIntent(Context context, ArrayList<Uri> photos, int currentIndex) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putParcelableArrayListExtra("Photos", photos);
        intent.putExtra("Index", currentIndex);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxtalk_activity_photo);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after setContentView has inflated the layout, so the pager can be
        // found here.
        viewPager = findViewById(R.id.pager);

        ArrayList<Uri> photos = getIntent().getParcelableArrayListExtra("Photos");
        // A missing index falls back to the first photo.
        int currentIndex = getIntent().getIntExtra("Index", 0);
        // Passes this activity, which implements OnPhotoTapListener, so the adapter can route
        // photo taps to onPhotoTap.
        PhotoAdapter photoAdapter = new PhotoAdapter(photos, this);
        viewPager.setAdapter(photoAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen but still lets the superclass handle the item and decide the
        // return value.
        return super.onOptionsItemSelected(item);
    }
}
