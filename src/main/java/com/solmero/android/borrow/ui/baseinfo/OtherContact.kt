/*
 * Contact-relationship options, seeded with four defaults whenever the store is empty.
 */
package com.solmero.android.borrow.ui.baseinfo

class OtherContact : BaseInfoOptionModel {

    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                Item("配偶", "COUPLE", 0),
                Item("其他亲属", "COLLATERAL", 1),
                Item("同事", "COLLEAGUE", 2),
                Item("朋友", "FRIEND", 3)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    /**
     * Unlike the other keys, this one has no leading "d", yet loadOptions still requests it as a
     * dictionary name.
     */
    override fun getKey(): String = "OtherContact"
}
