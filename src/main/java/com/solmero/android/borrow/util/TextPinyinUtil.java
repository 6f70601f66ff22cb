package com.solmero.android.borrow.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（Android 的 ICU 音译），以及输入文字的判断
 */
public class TextPinyinUtil {
    private static TextPinyinUtil instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

    public static synchronized TextPinyinUtil getInstance() {
        if (instance == null) {
            instance = new TextPinyinUtil();
        }
        return instance;
    }

    /**
     * 小写、无声调、无空格的拼音，如“招商银行”为 zhaoshangyinhang
     */
    public String toPinyin(String text) {
        return transliterator.transliterate(text).replace(" ", "");
    }

    /**
     * 全是汉字，即拼音输入法已选好的字
     */
    public static boolean isPinyinInput(String text) {
        return !text.isEmpty() && text.codePoints().allMatch(TextPinyinUtil::isChinese);
    }

    public static boolean containsChinese(String text) {
        return text.codePoints().anyMatch(TextPinyinUtil::isChinese);
    }

    private static boolean isChinese(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }
}
