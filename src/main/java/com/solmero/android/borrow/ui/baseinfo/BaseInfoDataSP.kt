/*
 * Persists `Item` lists in a private SharedPreferences file as a string set, one tab-joined
 * "index, title, value" entry per item. `load` sorts the entries by their leading index to restore
 * the order, because a set keeps none.
 */
package com.solmero.android.borrow.ui.baseinfo

import android.content.Context

class BaseInfoDataSP(private val context: Context) {
    /**
     * Titles and values must not contain a tab, or `load` would split them into the wrong fields.
     */
    private val separator = "\t"
    private val preferences = context.getSharedPreferences("ULoan", Context.MODE_PRIVATE)
    fun save(tag: String, list: List<Item>) {
        val set = HashSet<String>()
        // An item with index 1, title "A" and value "B" becomes "1\tA\tB". The index prefix keeps
        // otherwise equal entries distinct and gives `load` its sort key.
        set.addAll(list.map { "${it.index}$separator${it.title}$separator${it.value}" })
        preferences.edit().putStringSet(tag, set).apply()
    }

    fun load(tag: String): List<Item> {
        // A tag that was never saved yields an empty set, so the result is an empty list.
        return preferences.getStringSet(tag, HashSet())
            .sortedBy { it.substringBefore(separator).toInt() }
            .map {
                val dataList = it.split(separator)
                // Only the title and value are passed back; the index read from the entry is used
                // solely for sorting.
                Item(dataList[1], dataList[2])
            }
    }
}
