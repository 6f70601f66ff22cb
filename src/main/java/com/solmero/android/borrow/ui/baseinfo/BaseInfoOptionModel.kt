/*
 * Describes one set of form options identified by a key: the items are saved and loaded by that
 * key in a store shared by every implementer, and loadOptions replaces them with a list from a
 * remote dictionary. The other methods turn the list into picker rows or map between a stored
 * value and its shown title.
 */
package com.solmero.android.borrow.ui.baseinfo

import android.content.Context
import com.solmero.android.borrow.BorrowApplication
import com.solmero.android.borrow.R
import com.solmero.android.borrow.service.CMSRequest
import com.solmero.android.borrow.service.entity.CMSDictionaryEntity
import com.solmero.android.borrow.widget.DRPickerViewHelper
import com.solmero.android.common.utils.Log
import com.solmero.android.network.ContentWrapper
import com.solmero.android.network.NetworkFactory
import com.solmero.android.network.retrofit.ServiceCreator
import io.reactivex.functions.Consumer

interface BaseInfoOptionModel {

    /**
     * This is both the store key and the dictionary name that loadOptions sends, so it must be
     * unique among implementers.
     */
    fun getKey(): String

    fun setItems(list: List<Item>) {
        SOURCES.save(getKey(), list)
    }

    fun getItems(): List<Item> {
        return SOURCES.load(getKey())
    }

    fun loadOptions(context: Context) {
        val url = context.getString(R.string.CMS_HOST) + "/feapi/dictionary/arrayed"
        ServiceCreator.createFlowable("requestCMS", NetworkFactory.getRetrofit().create(CMSRequest::class.java)
                .requestDictionary(url, getKey()))
                .subscribe(Consumer<ContentWrapper<CMSDictionaryEntity>> {
                    // An empty response leaves the saved items untouched, and failures are only
                    // logged below.
                    if (it.content.totalRecords > 0) {
                        val configurationList = it.content.list
                        // 按 "#" 之前的部分排序，"#" 之后的部分作为标题
                        configurationList.sortBy { cmsDictionaryItemEntity ->
                            cmsDictionaryItemEntity.value.substringBefore("#")
                        }
                        // This is a stable sort on the numeric prefix. For example, "10#A", "2#B"
                        // and "x#C" end as B, A, C, with non-numeric prefixes last in their
                        // earlier string order.
                        configurationList.sortBy { cmsDictionaryItemEntity ->
                            cmsDictionaryItemEntity.value.substringBefore("#").toLongOrNull() ?: Long.MAX_VALUE
                        }
                        // The index follows the sorted position. When a value has no "#", the
                        // whole value becomes the title.
                        setItems(configurationList.mapIndexed { index, cmsDictionaryItemEntity ->
                            Item(cmsDictionaryItemEntity.value.substringAfter("#"), cmsDictionaryItemEntity.key, index)
                        })
                    }
                }, Consumer<Throwable> {
                    Log.debug("BaseInfoOptionModel", it.message)
                })
    }

    fun getPickerData(): List<DRPickerViewHelper.PickerData> {
        return getItems().map {
            DRPickerViewHelper.PickerData(it.title, it.value)
        }
    }

    /**
     * Returns "" when nothing matches. If several items share a value, the last match wins.
     */
    fun getTitleByValue(value: String?): String? {
        var result = ""
        getItems().forEach {
            if (it.value == value) {
                result = it.title
            }
        }
        return result
    }

    /**
     * Follows the same rules as getTitleByValue, keyed by title.
     */
    fun getValueByTitle(title: String?): String? {
        var result = ""
        getItems().forEach {
            if (it.title == title) {
                result = it.value
            }
        }
        return result
    }

    companion object {
        val SOURCES: BaseInfoDataSP by lazy {
            BaseInfoDataSP(BorrowApplication.INSTANCE)
        }
    }
}
