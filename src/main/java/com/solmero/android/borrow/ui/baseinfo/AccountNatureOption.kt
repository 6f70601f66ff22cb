/*
 * Supplies two account-nature choices for the "dAccountNature" key, building them on first use and
 * storing them with `setItems` so later calls return the stored list.
 */
package com.solmero.android.borrow.ui.baseinfo

class AccountNatureOption: BaseInfoOptionModel {

    override fun getKey(): String = "dAccountNature"

    override fun getItems(): List<Item> {
        // Items already held by the base model take priority; otherwise `mapIndexed` gives "RURAL"
        // index 0 and "URBAN" index 1.
        if(super.getItems().isEmpty()){
            val list = listOf("农村" to "RURAL",
                "城市" to "URBAN").mapIndexed { index, pair ->
                Item(pair.first, pair.second, index)
            }
            setItems(list)
            return list
        }
        return super.getItems()
    }
}
