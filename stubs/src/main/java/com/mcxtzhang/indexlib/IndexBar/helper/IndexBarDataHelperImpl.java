/*
 * A small replacement of IndexBar (com.mcxtzhang.indexlib) for this project: the pinyin comes from
 * Android's ICU transliterator (Han to Latin).
 */
package com.mcxtzhang.indexlib.IndexBar.helper;

import android.icu.text.Transliterator;
import android.os.Build;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexBarDataHelperImpl implements IIndexBarDataHelper {
    private static Transliterator toPinyin;

    static synchronized String pinyin(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text.toUpperCase(Locale.ROOT);
        }
        if (toPinyin == null) {
            toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        return toPinyin.transliterate(text).replace(" ", "");
    }

    /** Fills each item's pinyin and tag, in place, without sorting. */
    public void fillInexTag(List<? extends BaseIndexPinyinBean> datas) {
        for (BaseIndexPinyinBean bean : datas) {
            if (!bean.isNeedToPinyin()) {
                continue;
            }
            String pinyin = bean.getTarget() == null ? "" : pinyin(bean.getTarget());
            bean.setBaseIndexPinyin(pinyin);
            char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        }
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) {
            return this;
        }
        fillInexTag(datas);
        Collections.sort(datas, (a, b) -> {
            String tagA = a.getBaseIndexTag() == null ? "#" : a.getBaseIndexTag();
            String tagB = b.getBaseIndexTag() == null ? "#" : b.getBaseIndexTag();
            if (!tagA.equals(tagB)) {
                return tagA.equals("#") ? 1 : tagB.equals("#") ? -1 : tagA.compareTo(tagB);
            }
            String pinyinA = a.getBaseIndexPinyin() == null ? "" : a.getBaseIndexPinyin();
            return pinyinA.compareTo(b.getBaseIndexPinyin() == null ? "" : b.getBaseIndexPinyin());
        });
        return this;
    }
}
