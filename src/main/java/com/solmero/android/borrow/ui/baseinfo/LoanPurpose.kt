/*
 * Borrowing-purpose options backed by the shared store, with eleven defaults written on any read
 * that finds it empty.
 */
package com.solmero.android.borrow.ui.baseinfo

class LoanPurpose : BaseInfoOptionModel {

    /**
     * Index values 0 to 10 mirror the list order, just as loadOptions assigns them to server
     * items.
     */
    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                    Item("租房", "HOUSE_RENT", 0),
                    Item("教育培训", "TRAINING", 1),
                    Item("婚庆", "WEDDING", 2),
                    Item("旅游", "TRAVEL", 3),
                    Item("购车", "CAR", 4),
                    Item("家庭装修", "HOUSE_RENOVATION", 5),
                    Item("医疗", "MEDICAL", 6),
                    Item("微整形", "MICRO_PLASTIC", 7),
                    Item("购物", "SHOPPING", 8),
                    Item("生活缴费", "LIVING_PAYMENT", 9),
                    Item("预付卡充值", "PREPAID_CARD_RECHARGE", 10)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    override fun getKey(): String {
        // This key is shared by the store and the dictionary request.
        return "dBorrowingPurpose"
    }
}
