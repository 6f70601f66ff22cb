/*
 * Education-level options that fall back to a built-in list while the store is empty, and save
 * that list when they do.
 */
package com.solmero.android.borrow.ui.baseinfo

class Education : BaseInfoOptionModel {

    /**
     * Once the store is seeded, or filled by loadOptions, reads come from the store and these
     * defaults are ignored.
     */
    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                    Item("初中及以下", "MIDDLE_SCHOOL_OR_BELLOW", 0),
                    Item("中专职业高中", "SECONDARY_OR_VOCATIONAL", 1),
                    Item("高中", "HIGH_SCHOOL", 2),
                    Item("大专", "UNGRADUATE", 3),
                    Item("本科", "COLLEGE", 4),
                    Item("硕士/MBA及以上", "MASTERS_OR_MBA_OR_ABOVE", 5),
                    Item("博士及以上", "PHD_AND_ABOVE", 6)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    override fun getKey(): String {
        return "dEducationLevel"
    }
}
