package com.solmero.android.foxtalk.model;

import com.solmero.android.drevent.model.Attachment;

/**
 * 文本消息
 */
public interface Text extends Attachment {

    CharSequence getContent();
}
