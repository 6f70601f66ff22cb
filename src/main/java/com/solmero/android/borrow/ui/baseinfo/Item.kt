package com.solmero.android.borrow.ui.baseinfo

/**
 * index is the item's position in its list, counted from 0.
 */
data class Item(val title: String = "", val value: String = "",
                val index: Int = 0)// title 展示名称
