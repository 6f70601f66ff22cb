/*
 * A small replacement of IndexBar (com.mcxtzhang.indexlib) for this project: turns items into
 * pinyin and index tags, and sorts them.
 */
package com.mcxtzhang.indexlib.IndexBar.helper;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public interface IIndexBarDataHelper {
    /** Fills each item's pinyin and tag (its first letter, "#" for any other start), then sorts the list by them, "#" last. */
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas);
}
