/*
 * Shows a full-screen, swipeable preview of image paths and lets the user select or unselect each
 * page, then returns the selection to the caller. The launching intent supplies the paths, the
 * start page, the selected paths and the picker options. The selector toggle edits the selected
 * list in place, and finish writes that list back into the same intent. Page changes refresh the
 * selector from the list, and each toggle refreshes the count and the done button.
 */
package com.solmero.android.imagepicker.image;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.imagepicker.ImagePickerOptions;
import com.solmero.android.imagepicker.R;
import com.solmero.android.imagepicker.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AppCompatActivity {
    ArrayList<String> imagePaths;
    /**
     * Selected image paths, returned to the caller through the intent; a path is added only if the
     * list does not already hold it, so it appears at most once.
     */
    ArrayList<String> selectedItems;
    int currentPosition = 0;
    /**
     * Set only by the count and done taps, and read by finish to choose RESULT_OK over
     * RESULT_CANCELED; back navigation still returns the list, but as cancelled.
     */
    boolean confirmed = false;

    ImagePickerOptions options;

    AppCompatImageView selectorIcon;
    ImageView highlightMask;
    View selectorFrame;

    PhotoPagerAdapter pagerAdapter;
    ViewPager viewPager;

    TextView doneButton;
    TextView totalCountView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.drip_activity_photo);
        imagePaths = getIntent().getStringArrayListExtra("extra_image_filepath_array");
        currentPosition = getIntent().getIntExtra("extra_image_current_position", 0);
        // With nothing to show, the activity closes at once through its own finish override, so
        // the result carries a still-null selected list and RESULT_CANCELED.
        if (imagePaths == null || imagePaths.size() == 0) {
            finish();
            return;
        }
        selectedItems = getIntent().getStringArrayListExtra("extra_image_selected_items");
        options = getIntent().getParcelableExtra("extra_image_picker_options");

        initViews();

        viewPager = (ViewPager) findViewById(R.id.vpGallery);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSelectorState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager reports a selection only when the item differs from its current one, which
        // starts at 0, so opening on page 0 fires no onPageSelected and the selector has to be set
        // directly.
        viewPager.setCurrentItem(currentPosition);
        if (currentPosition == 0) {
            updateSelectorState(currentPosition);
        }

        totalCountView = (TextView) findViewById(R.id.tvGalleryTotalCount);
        totalCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed = true;
                finish();
            }
        });

        doneButton = (TextView) findViewById(R.id.btGallerySelectDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed = true;
                finish();
            }
        });

        updateDoneState();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectorIcon = (AppCompatImageView) findViewById(R.id.photo_selector);
        selectorIcon.setImageDrawable(DrawableUtils.createTintedStateDrawable(this,
                R.drawable.drimagepicker_ic_select_highlight, R.drawable.drimagepicker_ic_select_normal));
        highlightMask = (ImageView) findViewById(R.id.photo_select_hightlight_mask);
        selectorFrame = findViewById(R.id.photo_selector_fl);
        selectorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's enabled state doubles as the selected flag, so the new state is its
                // inverse.
                boolean selected = !selectorIcon.isEnabled();
                // The cap applies only when selecting: with a maximum of 9 and 9 paths held,
                // tapping an unselected page shows the dialog and changes nothing, while
                // unselecting is always allowed.
                if (selected && (selectedItems.size() >= options.getMultiChooseMaxSize())) {
                    showMaxChooseDialog();
                    return;
                }
                selectorIcon.setEnabled(selected);
                highlightMask.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                String itemPath = imagePaths.get(viewPager.getCurrentItem());
                if (selected && !selectedItems.contains(itemPath)) {
                    selectedItems.add(itemPath);
                }
                if (!selected && selectedItems.contains(itemPath)) {
                    selectedItems.remove(itemPath);
                }
                updateDoneState();
            }
        });
    }

    /**
     * Counts from the selected list: the count view is hidden and done is disabled when the list
     * is empty, so confirming needs at least one selection.
     */
    final void updateDoneState() {
        if (selectedItems.size() > 0) {
            totalCountView.setVisibility(View.VISIBLE);
            totalCountView.setText(String.valueOf(selectedItems.size()));
            doneButton.setEnabled(true);
        } else {
            totalCountView.setVisibility(View.INVISIBLE);
            doneButton.setEnabled(false);
        }
    }

    private void updateSelectorState(int newPosition) {
        boolean isSelected = selectedItems.contains(imagePaths.get(newPosition));
        selectorIcon.setEnabled(isSelected);
        highlightMask.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    final void showMaxChooseDialog() {
        ICommonDialog dialog = new CommonDialogBuilder(PhotoActivity.this)
                .setTitle(getString(R.string.drip_dialog_beyond_max_choose_size_prompt, options.getMultiChooseMaxSize()))
                .setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.drip_dialog_confirm))
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The owner is set just before the check, so showing is skipped only while the activity is
        // finishing, which keeps the dialog off a closing window.
        dialog.getDialog().setOwnerActivity(this);
        if (dialog.getDialog().getOwnerActivity() != null && !dialog.getDialog().getOwnerActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void finish() {
        // The launching intent is reused as the result, with its selected-items extra overwritten
        // by the edited list.
        getIntent().putExtra("extra_image_selected_items", selectedItems);
        setResult(confirmed ? RESULT_OK : RESULT_CANCELED, getIntent());
        super.finish();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for a position with no fragment yet, so each page gets one PhotoFragment built from its
     * path.
     */
    static class PhotoPagerAdapter extends FragmentPagerAdapter {
        List<String> paths;

        public PhotoPagerAdapter(FragmentManager fm, List<String> paths) {
            super(fm);
            this.paths = paths;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoFragment.newInstance(paths.get(position));
        }

        @Override
        public int getCount() {
            return paths.size();
        }
    }
}
