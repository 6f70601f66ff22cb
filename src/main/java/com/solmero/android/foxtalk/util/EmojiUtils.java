package com.solmero.android.foxtalk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.solmero.android.foxtalk.R;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created singleton that maps literal emoji codes to drawable resources and turns them into
 * ImageSpans.
 */
public class EmojiUtils {

    private static EmojiUtils instance;

    /**
     * A collection of Emojis to search.
     */
    private final HashSet<Emoji> emojis = new HashSet<>();

    /**
     * A Spannable Factory used to create new Spannables.
     */
    private final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * The application context.
     */
    private Context appContext;

    private EmojiUtils(Context appCtx) {
        appContext = appCtx.getApplicationContext();
        // Patterns and icons are parallel arrays matched by index. The icon array must be at least
        // as long, and an entry that is not a resource yields id 0.
        String[] emojiPatterns = appCtx.getResources().getStringArray(R.array.foxtalk_emoji_patterns);
        TypedArray emojiIcons = appCtx.getResources().obtainTypedArray(R.array.foxtalk_emoji_icons);
        final int length = emojiPatterns.length;
        for (int i = 0; i < length; i++) {
            addEmoji(emojiPatterns[i], emojiIcons.getResourceId(i, 0));
        }
        emojiIcons.recycle();
    }

    /**
     * Not synchronized. The first caller's context is used, reduced to the application context.
     */
    public static EmojiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiUtils(context);
        }

        return instance;
    }

    public void addEmoji(String value, int drawable) {
        Emoji newEmoji = new Emoji();
        // Quoted so characters like '[' or ')' in the code match literally instead of acting as
        // regex syntax.
        newEmoji.pattern = Pattern.compile(Pattern.quote(value));
        newEmoji.text = value;
        newEmoji.resId = drawable;
        emojis.add(newEmoji);
    }

    /**
     * Adds ImageSpans to a Spannable that can be used to display a tag using an
     * image rather than a standard string.
     *
     * @param spannable A Spannable to add the ImageSpans to.
     * @return Returns a boolean indicating if the ImageSpans were successfully
     * added to the Spannable.
     */
    public boolean addImageSpans(Spannable spannable) {
        boolean hasChanges = false;

        for (Emoji emoji : emojis) {
            Matcher matcher = emoji.pattern.matcher(spannable);

            while (matcher.find()) {
                boolean set = true;
                // An ImageSpan lying fully inside the match is replaced. One that extends past
                // either end leaves this match untouched, so overlapping emoji codes never stack.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(),
                        ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }

                if (set) {
                    hasChanges = true;
                    // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text
                    // inserted at the end does not.
                    spannable.setSpan(
                            new ImageSpan(appContext, emoji.resId),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return hasChanges;
    }

    /**
     * Converts a CharSequence of text into a Spannable with attached
     * ImageSpans. Will return the original text if it is already Spannable.
     *
     * @param text An instance of CharSequence to search for Emoji.
     * @return A Spannable with ImageSpans if Emojis are detected, or without
     * them if no Emojis are found.
     */
    public Spannable toEmojiSpannable(CharSequence text) {
        // A Spannable input is changed in place and returned. Other text is copied first.
        Spannable result;
        if (text instanceof Spannable) {
            result = (Spannable) text;
        } else {
            result = spannableFactory.newSpannable(text);
        }

        addImageSpans(result);

        return result;
    }

    public Set<Emoji> getEmojis() {
        return emojis;
    }

    /**
     * A class that represents an Emoji, it's text representation and an int
     * resource that refers to the drawable icon.
     */
    public class Emoji {

        public Pattern pattern;
        public String text;
        public Integer resId;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Emoji)) {
                return super.equals(o);
            }

            return ((Emoji) o).pattern.equals(this.pattern);
        }
    }
}
