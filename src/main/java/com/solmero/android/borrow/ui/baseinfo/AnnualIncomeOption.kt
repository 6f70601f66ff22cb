/*
 * Supplies eight annual-income ranges for the "dAnnualIncome" key, building them on first use and
 * storing them with `setItems` so later calls return the stored list.
 */
package com.solmero.android.borrow.ui.baseinfo

class AnnualIncomeOption: BaseInfoOptionModel {
    override fun getKey(): String = "dAnnualIncome"

    override fun getItems(): List<Item> {

        // Each range's value is its upper bound, for example "12001-24000" maps to "24000", and
        // the open top range uses "240001". Indices follow list order from 0 to 7.
        if(super.getItems().isEmpty()){
            val list = listOf(
                "0-12000" to "12000",
                "12001-24000" to "24000",
                "24001-60000" to "60000",
                "60001-84000" to "84000",
                "84001-120000" to "120000",
                "120001-180000" to "180000",
                "180001-240000" to "240000",
                "240000以上" to "240001"
                ).mapIndexed { index, pair ->
                Item(pair.first, pair.second, index)
            }
            // Storing the list here means later calls take the `super.getItems()` branch instead
            // of rebuilding it.
            setItems(list)
            return list
        }
        return super.getItems()
    }

}
