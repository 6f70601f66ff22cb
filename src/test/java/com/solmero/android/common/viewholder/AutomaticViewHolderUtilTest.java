package com.solmero.android.common.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.widgets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** @Res fields are bound by their names to the views of the layout. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticViewHolderUtilTest {

    @Test
    public void commonDialogShowsWhatTheBuilderSetThroughItsBoundViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ICommonDialog dialog = new CommonDialogBuilder(activity)
                .setTitle("标题")
                .setButton(DialogInterface.BUTTON_POSITIVE, "确定")
                .create();
        dialog.show();

        TextView title = dialog.getDialog().findViewById(R.id.txtTitle);
        assertEquals("标题", title.getText().toString());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        positive.performClick();
        assertFalse(dialog.getDialog().isShowing());
    }

    static class Holder extends AutomaticViewHolder {
        @Res TextView txtTitle;
        // screens mark such fields too (DrawerFragment, SupportBankListActivity): they stay as they are
        @Res boolean isVerify = true;
        @Res static String TAG = "tag";

        Holder(View root) {
            super(root);
        }
    }

    @Test
    public void onlyViewFieldsAreBound() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View root = LayoutInflater.from(activity).inflate(R.layout.drdialog_common_dialog, null);
        Holder holder = new Holder(root);
        assertNotNull(holder.txtTitle);
        assertEquals(R.id.txtTitle, holder.txtTitle.getId());
        assertTrue(holder.isVerify);
        assertEquals("tag", Holder.TAG);
    }
}
