/*
 * A fixed header row in the pinyin-indexed city list, carrying a title and a list of item strings
 * under a given index tag.
 */
package com.solmero.android.borrow.service.entity;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * 城市热门数据
 */

public class CityHeaderEntity extends BaseIndexPinyinBean {

    private List<String> headerItems;
    private String title;
    public CityHeaderEntity(List<String> headerItems, String title, String tag) {
        this.headerItems = headerItems;
        this.title = title;
        // The tag is set directly because isNeedToPinyin returns false, so no tag is derived from
        // the title.
        setBaseIndexTag(tag);
    }

    @Override
    public String getTarget() {
        return title;
    }

    public List<String> getHeaderItems() {
        return headerItems;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    @Override
    public boolean isShowSuspension() {
        return false;
    }
}
