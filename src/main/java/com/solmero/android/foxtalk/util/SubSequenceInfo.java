/*
 * Pooled text fragment tagged as emoji or plain. obtain takes the head of a static singly linked
 * free list through next, or allocates when the list is empty, and recycle pushes the instance
 * back. The pool is unsynchronized, and a recycled instance must not be read again because the
 * next obtain overwrites its text.
 */
package com.solmero.android.foxtalk.util;

public class SubSequenceInfo {
    private CharSequence text;
    private boolean emoji;
    private SubSequenceInfo next;

    private SubSequenceInfo(CharSequence text, boolean emoji) {
        this.text = text;
        this.emoji = emoji;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isEmoji() {
        return emoji;
    }

    private static SubSequenceInfo pool;

    public static SubSequenceInfo obtain(CharSequence seq, boolean emoji) {
        SubSequenceInfo info = pool;
        if (info == null) {
            info = new SubSequenceInfo(seq, emoji);
        } else {
            pool = info.next;
            info.next = null;
            info.text = seq;
            info.emoji = emoji;
        }

        return info;
    }

    public void recycle() {
        next = pool;
        pool = this;
    }
}
