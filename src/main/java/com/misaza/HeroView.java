package com.misaza;

import android.graphics.Color;

/**
 * Hero 页面 JSON 里的视图属性
 */
public class HeroView {
    private HeroView() {
    }

    /**
     * 颜色："#RRGGBB"、"#AARRGGBB"，或不带 # 的同样写法
     */
    public static int parseColor(String color) {
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
