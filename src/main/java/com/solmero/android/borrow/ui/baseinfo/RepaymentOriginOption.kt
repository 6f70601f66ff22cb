/*
 * Supplies the repayment-source options under the key "dRepaymentOrigin", built on
 * BaseInfoOptionModel. Apart from getKey and getItems, which returns five built-in entries
 * whenever the base holds none, every override only delegates to the base.
 */
package com.solmero.android.borrow.ui.baseinfo

import android.content.Context

import com.solmero.android.borrow.widget.DRPickerViewHelper

class RepaymentOriginOption : BaseInfoOptionModel {

    override fun getKey(): String {
        return "dRepaymentOrigin"
    }

    override fun setItems(items: List<Item>) {
        super.setItems(items)
    }

    override fun getItems(): List<Item> {
        // Fall back to the built-in options and cache them when nothing is cached yet
        return if (super.getItems().isEmpty()) {
            // Codes run from OPERATING_INCOME to OTHER, and the third argument counts 0 to 4 in
            // list order.
            val items = listOf(
                    Item("经营收入", "OPERATING_INCOME", 0),
                    Item("上班工资", "SALARY", 1),
                    Item("投资收益", "INVEST", 2),
                    Item("租金", "RENTAL", 3),
                    Item("其他", "OTHER", 4)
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

    override fun loadOptions(context: Context) {
        super.loadOptions(context)
    }
}
