/*
 * Shows the device's images grouped into albums and launches GalleryActivity to pick from one of
 * them. onCreate reads the picker options, stops if external storage is not mounted, then fills
 * the list with an "all images" entry followed by the queried albums. When options ask for the
 * gallery first, GalleryActivity opens straight away. Every launch uses request code 1000, and
 * onActivityResult relays a successful pick to this activity's caller. Result code -100, also set
 * by the cancel_pick menu item, is passed up and finishes this screen, so it can unwind the whole
 * chain.
 */
package com.solmero.android.imagepicker.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.common.utils.Log;
import com.solmero.android.imagepicker.ImagePickerOptions;
import com.solmero.android.imagepicker.R;
import com.solmero.android.imagepicker.utils.ImagesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册
 */
public class AlbumListActivity extends AppCompatActivity {
    private List<String> imagePaths;     //传递照片的list
    private ImagePickerOptions options;
    private ListView listView;
    private TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drip_activity_album);
        listView = (ListView) findViewById(R.id.select_img_album);
        emptyView = (TextView) findViewById(R.id.txtNoPic);
        setupActionBar();

        // Options are read before the storage check so that the later gallery launches can forward
        // them.
        options = getIntent().getParcelableExtra("extra_image_picker_options");
        if (!checkExternalStorage()) {
            // The return skips loadImages and the gallery launch when storage is unavailable.
            onBackPressed();
            return;
        }
        loadImages();
        // This runs after loadImages, so imagePaths is already set when its size is passed as
        // photoNumer.
        if (options.isShowGalleryByFirst()) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("showPhotoType", 1);
            intent.putExtra("extra_image_picker_options", options);
            intent.putExtra("photoNumer", imagePaths.size());
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cancel_pick) {
            setResult(-100);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置Actionbar
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayOptions(-5);
            actionbar.setTitle(R.string.drip_albumListActivity_albumList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK forwards the gallery's data and finishes. RESULT_CANCELED only logs and stays
        // on the album list. -100 is passed up and finishes.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1000) {
                    Log.info("AlbumListActivity", "onActivityResult(), request gallery success");
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case RESULT_CANCELED:
                if (requestCode == 1000) {
                    Log.error("AlbumListActivity", "onActivityResult(), request gallery failed");
                }
                break;
            case -100:
                setResult(-100);
                finish();
                break;
        }
    }

    //加载图片
    private void loadImages() {
        imagePaths = ImagesUtils.queryImagePaths(getApplicationContext());
        if (imagePaths == null || imagePaths.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            final ArrayList<PhotoAlbumItemInfo> albums = new ArrayList<>();
            // Entry 0 is the synthetic "all images" album, which uses the total count and the
            // first path as its cover. The queried albums follow from position 1.
            albums.add(new PhotoAlbumItemInfo(getString(R.string.drip_albumListActivity_allImage), imagePaths.size(), imagePaths.get(0)));
            List<PhotoAlbumItemInfo> albumList = ImagesUtils.queryAlbums(getApplicationContext());
            albums.addAll(albumList);
            final PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(this, albums);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Albums with a count of 0 ignore taps.
                    if (adapter.getItems().get(position).getCount() != 0) {
                        Intent intent = new Intent(AlbumListActivity.this, GalleryActivity.class);
                        // REORDER_TO_FRONT brings an existing GalleryActivity in the task to the
                        // front instead of creating another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("extra_image_picker_options", options);
                        // Position 0 opens every image with showPhotoType 1. Other positions use
                        // showPhotoType 0 and pass that album's folder path.
                        if (position == 0) {
                            intent.putExtra("showPhotoType", 1);
                            intent.putExtra("photoNumer", (Serializable) adapter.getSelectedPositions().get(position));
                        } else {
                            intent.putExtra("showPhotoType", 0);
                            intent.putExtra("folderPath", albums.get(position).getPath());
                            intent.putExtra("photoNumer", (Serializable) adapter.getSelectedPositions().get(position));
                        }
                        startActivityForResult(intent, 1000);
                    }
                }
            });
        }
    }

    private boolean checkExternalStorage() {
        // Any storage state other than MEDIA_MOUNTED shows a toast and returns false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getString(R.string.drip_albumListActivity_noSDcard), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
