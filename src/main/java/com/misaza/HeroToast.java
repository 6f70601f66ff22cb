package com.misaza;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示
 */
public class HeroToast {
    private HeroToast() {
    }

    /**
     * iconId 小于等于 0 时不显示图标；duration 为 null 时显示较短时间
     */
    public static void show(Context context, String text, int iconId, Integer duration) {
        Toast toast = Toast.makeText(context, text, duration == null ? Toast.LENGTH_SHORT : duration);
        if (iconId > 0) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            TextView label = new TextView(context);
            label.setText(text);
            label.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            layout.addView(label);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
