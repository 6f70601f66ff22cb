package com.solmero.android.foxtalk.ui.widget;

/**
 * 评星
 */
public interface Rating {
}
