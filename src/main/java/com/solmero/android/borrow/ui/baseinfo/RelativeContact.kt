/*
 * Supplies the relationship options for a contact picker under the key "RelativeContact", built on
 * BaseInfoOptionModel. Label and value lookups pass straight to the base's title-based methods,
 * and getItems returns four built-in entries whenever the base holds none.
 */
package com.solmero.android.borrow.ui.baseinfo

import com.solmero.android.borrow.widget.DRPickerViewHelper

class RelativeContact : BaseInfoOptionModel {

    override fun getKey(): String {
        return "RelativeContact"
    }

    fun getLabelByValue(value: String?): String? {
        return super.getTitleByValue(value)
    }

    /**
     * Declared public so code outside the class can replace the options; it adds no behaviour of
     * its own.
     */
    public override fun setItems(items: List<Item>) {
        super.setItems(items)
    }

    fun getValueByLabel(label: String?): String? {
        return super.getValueByTitle(label)
    }

    override fun getItems(): List<Item> {
        // Fall back to the built-in options and cache them when nothing is cached yet
        return if (super.getItems().isEmpty()) {
            val items = listOf(
                    Item("父亲", "FATHER_AND_CHILDREN", 0),
                    Item("母亲", "MOTHER_AND_CHILDREN", 1),
                    Item("子女", "CHILD", 2),
                    Item("兄弟姐妹", "SIBLING", 3)
            )
            setItems(items)
            items
        } else {
            super.getItems()
        }
    }

    override fun getPickerData(): List<DRPickerViewHelper.PickerData> {
        return super.getPickerData()
    }
}
