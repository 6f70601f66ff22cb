/*
 * Occupation-category options with eleven built-in defaults, used when nothing is stored.
 */
package com.solmero.android.borrow.ui.baseinfo

class JobCategory : BaseInfoOptionModel {

    /**
     * An empty store is seeded with the defaults, so later reads, picker data and lookups all see
     * the same list. When the store is not empty, it is read a second time.
     */
    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                Item("商业、服务业人员", "BUSINESS_SERVICE_STAFF", 0),
                Item("专业技术人员", "TECHNICAL_STAFF", 1),
                Item("办事人员、文员、行政等有关人员", "ADMINISTRATION_STAFF", 2),
                Item("工厂、生产、运输设备操作人员", "FACTORY_EQUIPMENT_STAFF", 3),
                Item("农、林、牧、渔、水利业生产人员", "FARMING_STAFF", 4),
                Item("前线营销人员", "SALES_STAFF", 5),
                Item("国家机关、企事业单位管理人员", "GOVERNMENT_STAFF", 6),
                Item("军人", "SOLDIER", 7),
                Item("在校学生", "STUDENT", 8),
                Item("自雇人士", "SELF_EMPLOYED", 9),
                Item("无收入来源", "NO_SOURCE_OF_INCOME", 10)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    override fun getKey(): String {
        // This is also the dictionary name that loadOptions requests.
        return "dOccupationCategory"
    }
}
