/*
 * Shows a grid of image paths, taken from one folder or from all images, and hands picked paths
 * back to the caller as a PickResult under "extra_image_pick_result". In single-choose mode,
 * tapping an image returns it at once. In multi-choose mode, the selector toggles items up to the
 * maximum, tapping an image opens PhotoActivity with request 111, and the bottom bar returns the
 * selection. The adapter's selected paths are the shared state, changed both by grid taps and by
 * the list PhotoActivity sends back. onCreate must read the extras and build imagePaths and the
 * adapter before loadPhotos fills the list.
 */
package com.solmero.android.imagepicker.image;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.imagepicker.ImagePickerOptions;
import com.solmero.android.imagepicker.R;
import com.solmero.android.imagepicker.entity.PickResult;
import com.solmero.android.imagepicker.utils.ImagesUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览主界面，展示图片，多图模式可添加或删除图片
 **/
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the selection; getSelectedPaths feeds the count, the returned result and
     * PhotoActivity's starting selection.
     */
    PhotoWallAdapter adapter;
    /**
     * Grid positions index into this list, which onActivityResult relies on when it maps returned
     * paths back with indexOf.
     */
    List<String> imagePaths;
    ImagePickerOptions options;
    private GridView gridView;
    private TextView totalCountView;
    private TextView selectDoneButton;
    private View bottomBar;
    /**
     * Only 0 loads a folder and only 1 loads all images; any other value loads nothing and takes
     * the folder-name title.
     */
    private int showPhotoType;
    /**
     * Used for loading only when showPhotoType is 0, and for the title whenever it is not 1.
     */
    private String folderPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drip_activity_gallery);
        gridView = (GridView) findViewById(R.id.gvGalleryPhotoWall);
        totalCountView = (TextView) findViewById(R.id.tvGalleryTotalCount);
        totalCountView.setOnClickListener(this);
        selectDoneButton = (TextView) findViewById(R.id.btGallerySelectDone);
        selectDoneButton.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottomBar);
        // The same options object is forwarded under the same key to PhotoActivity.
        options = getIntent().getParcelableExtra("extra_image_picker_options");
        // Single-choose mode hides the done button and bottom bar because a tap returns
        // immediately.
        if (options.isMultiChoose()) {
            selectDoneButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            selectDoneButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        // 0: 指定文件夹, 1: 所有图片
        showPhotoType = getIntent().getIntExtra("showPhotoType", 1);
        folderPath = getIntent().getStringExtra("folderPath");

        // Created empty before the adapter is built and filled later by loadPhotosFrom.
        imagePaths = new ArrayList<>();
        // Must run after showPhotoType and folderPath are read, since the title depends on them.
        setupActionBar(); // 设置Title相关

        adapter = new PhotoWallAdapter(this, gridView, imagePaths, options.isMultiChoose());
        gridView.setAdapter(adapter);
        adapter.setOnItemSelectorClickListener(new PhotoWallAdapter.OnItemSelectorClickListener() {
            @Override
            public void onItemSelectorClick(int position) {
                // currentSelected is the state the item would take after this tap. The limit is
                // checked only when selecting, so deselecting always works: with a max of 9 and 9
                // chosen, tapping a tenth shows the dialog, while tapping a chosen one drops the
                // count to 8.
                boolean currentSelected = !adapter.isItemSelected(position);
                if (currentSelected && adapter.getSelectedPaths().size() >= options.getMultiChooseMaxSize()) {
                    showMaxSizeDialog(); /* 大于最大可选数量，提示 */
                } else {
                    adapter.setItemSelected(position, currentSelected);
                    updateBottomBar(); /* 刷新选择数量 */
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (options.isMultiChoose()) {
                    // Request code 111 is matched in onActivityResult. The preview gets the full
                    // path list, the current selection and the tapped position. The imagePaths
                    // cast holds because it is created as an ArrayList in onCreate.
                    startActivityForResult(new Intent(GalleryActivity.this, PhotoActivity.class)
                            .putExtra("extra_image_picker_options", options)
                            .putExtra("extra_image_filepath_array", (ArrayList<String>) imagePaths)
                            .putExtra("extra_image_selected_items", (ArrayList<String>) adapter.getSelectedPaths())
                            .putExtra("extra_image_current_position", position), 111
                    );
                } else {
                    /* 单图模式，直接返回 */
                    List<String> paths = new ArrayList<>();
                    // Single-choose wraps just the tapped path in a one-element list.
                    paths.add((String) adapter.getItem(position));
                    PickResult result = new PickResult(paths);
                    setResult(RESULT_OK, new Intent()
                            .putExtra("extra_image_pick_result", result)
                    );
                    finish();
                }
            }
        });

        loadPhotos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the preview yields RESULT_CANCELED with its edited selection. The grid's
        // selection is replaced by clearing every old entry first and then setting each returned
        // one.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 111) {
                ArrayList<String> selectedImagePaths = data.getStringArrayListExtra("extra_image_selected_items");
                List<String> selectedPaths = adapter.getSelectedPaths();
                /* 先取消上次的选择结果 */
                for (String selectedPath : selectedPaths) {
                    // Each old selection is cleared through its grid index.
                    adapter.setItemSelected(imagePaths.indexOf(selectedPath), false);
                }
                /* 重新设置当前选择结果 */
                for (String selectedImagePath : selectedImagePaths) {
                    adapter.setItemSelected(imagePaths.indexOf(selectedImagePath), true);
                }
                updateBottomBar(); /* 刷新选择数量 */
            }
        } else if (resultCode == RESULT_OK) {
            // RESULT_OK from the preview means its selection is final, so it is wrapped in a
            // PickResult and the same intent is passed up with its other extras.
            if (requestCode == 111) {
                ArrayList<String> selectedPaths = data.getStringArrayListExtra("extra_image_selected_items");
                PickResult result = new PickResult(selectedPaths);
                data.putExtra("extra_image_pick_result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cancel menu is inflated only in multi-choose mode.
        if (options.isMultiChoose()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_gallery, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == R.id.cancel_pick) {
            // -100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell an
            // explicit cancel from a plain back.
            setResult(-100); // 取消选择
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // No result is set here, so the caller receives the default RESULT_CANCELED.
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /**
     * Runs once at the end of onCreate, after the adapter is attached to the grid.
     */
    private void loadPhotos() {
        if (showPhotoType == 0) {
            loadPhotosFrom(0, folderPath);
        } else if (showPhotoType == 1) {
            loadPhotosFrom(1, null);
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            if (showPhotoType == 1) {
                actionBar.setTitle(getString(R.string.drip_galleryActivity_pickPhoto));
            } else {
                // The title is the last path segment, so "/sdcard/DCIM/Camera" shows "Camera".
                actionBar.setTitle(new File(folderPath).getName());
            }
        }
    }

    /**
     * 刷新底部选择数量显示
     */
    final void updateBottomBar() {
        // With 3 selected, the button is enabled and the count shows "3". With none, the button is
        // disabled and the count is INVISIBLE, so it keeps its layout space.
        selectDoneButton.setEnabled(adapter.getSelectedPaths().size() > 0);
        totalCountView.setText(String.valueOf(adapter.getSelectedPaths().size()));
        totalCountView.setVisibility(adapter.getSelectedPaths().size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadPhotosFrom(int showPhotosType, String folderPath) {
        if (showPhotosType == 0) {
            // Folder mode lists files under folderPath; all-images mode queries through the
            // application context.
            imagePaths.addAll(ImagesUtils.listImagePaths(folderPath));
        } else if (showPhotosType == 1) {
            imagePaths.addAll(ImagesUtils.queryImagePaths(getApplicationContext()));
        }
        // Redraws the grid after the paths are appended.
        adapter.notifyDataSetChanged(); // 刷新
    }

    @Override
    @Instrumented
    public void onClick(View v){
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // The count view acts as a second done button, and both return the adapter's current
        // selection.
        if (id == R.id.btGallerySelectDone || id == R.id.tvGalleryTotalCount) {
            // 选择完成，数量点击也有效
            List<String> selectedImages = adapter.getSelectedPaths();
            PickResult result = new PickResult(selectedImages);
            Intent data = new Intent();
            data.putExtra("extra_image_pick_result", result);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 超过最大数量显示弹窗
     */
    final void showMaxSizeDialog() {
        // The title is formatted with the maximum size; the single confirm button only dismisses.
        ICommonDialog commonDialog = new CommonDialogBuilder(this)
                .setTitle(getString(R.string.drip_dialog_beyond_max_choose_size_prompt, options.getMultiChooseMaxSize()))
                .setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.drip_dialog_confirm))
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VdsAgent.onClick(this, dialogInterface, which);
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Owner and isFinishing are checked so the dialog is never shown over an activity that is
        // already closing.
        commonDialog.getDialog().setOwnerActivity(this);
        if (commonDialog.getDialog().getOwnerActivity() != null && !commonDialog.getDialog().getOwnerActivity().isFinishing()) {
            commonDialog.show();
        }
    }

}
