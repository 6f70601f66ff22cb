package com.solmero.android.drprotection.fingerprint;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;

/**
 * dialog of user fingerprint.
 *
 */
public class FingerprintDialog extends Dialog {

    @Res
    private TextView txtTitle, txtContent;
    @Res
    private ImageView imgIcon;
    @Res
    private Button btnNegative;

    protected FingerprintDialog() {
        super(null);
    }

    public static class Builder {
    }
}
