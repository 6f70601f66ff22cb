/*
 * Turns message text into styled text by splitting it into bracketed tokens and the plain runs
 * between them. Each token goes through EmojiUtils for image spans, each plain run through
 * Html.fromHtml, and the pieces are appended in order. Example: "hi [ok] there" becomes plain "hi
 * ", token "[ok]", plain " there". Null is returned as null and empty text unchanged.
 */
package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextMessageUtils {
    public static CharSequence buildMessageText(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }

        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // A token needs at least one character and no brackets inside, so "[]" never matches and
        // "[a[b]" only matches "[b]".
        Pattern pattern = Pattern.compile("\\[([^\\[\\]]+)\\]");
        Matcher matcher = pattern.matcher(text);
        List<SubSequenceInfo> subSequenceCache = new ArrayList<>();

        int curPosition = 0;
        while (matcher.find()) {
            int startPos = matcher.start();
            if (startPos != curPosition) {
                subSequenceCache.add(SubSequenceInfo.obtain(
                        text.subSequence(curPosition, startPos), false));
            }

            curPosition = matcher.end();

            subSequenceCache.add(SubSequenceInfo.obtain(
                    text.subSequence(startPos, curPosition), true));
        }

        if (curPosition < text.length()) {
            subSequenceCache.add(SubSequenceInfo.obtain(
                    text.subSequence(curPosition, text.length()), false));
        }

        if (subSequenceCache.isEmpty()) {
            subSequenceCache.add(SubSequenceInfo.obtain(text, false));
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (SubSequenceInfo info : subSequenceCache) {
            if (info.isEmoji()) {
                // A token with no registered emoji is still appended, just without an image span.
                sb.append(EmojiUtils.getInstance(context).toEmojiSpannable(info.getText()));
            } else {
                // Plain runs are parsed as HTML, so characters such as < and & are read as markup
                // there but not inside tokens.
                sb.append(Html.fromHtml(info.getText().toString()));
            }

            // Each piece goes back to the pool as soon as it is appended, so the pooled objects
            // are not kept past this call.
            info.recycle();
        }

        return sb;
    }
}
