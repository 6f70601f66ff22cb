/*
 * A small replacement of IndexBar (com.mcxtzhang.indexlib) for this project: an item indexed by
 * the pinyin of its text (getTarget()).
 */
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** The text the item is indexed by. */
    public abstract String getTarget();

    /** False for an item whose tag is given, not taken from its pinyin. */
    public boolean isNeedToPinyin() {
        return true;
    }
}
