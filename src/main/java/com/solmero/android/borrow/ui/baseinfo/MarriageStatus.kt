/*
 * Marital-status options with three defaults, saved on a read that finds the store empty.
 */
package com.solmero.android.borrow.ui.baseinfo

class MarriageStatus : BaseInfoOptionModel {

    /**
     * Non-empty stored data, such as a server list, always wins over these defaults.
     */
    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                    Item("已婚", "MARRIED", 0),
                    Item("未婚", "SINGLE", 1),
                    Item("其他", "OTHER", 2)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    override fun getKey(): String {
        return "dMaritalStatus"
    }
}
