package com.solmero.android.foxtalk.model;

import android.net.Uri;

import com.solmero.android.drevent.model.Attachment;

/**
 * 语音消息
 */
public interface Voice extends Attachment {

    Uri getVoiceUri();

    long getDuration();
}
