package com.solmero.android.foxtalk.model;

import com.solmero.android.drevent.model.Attachment;

/**
 * 位置消息
 */
public interface Location extends Attachment {

    double getLatitude();

    double getLongitude();
}
