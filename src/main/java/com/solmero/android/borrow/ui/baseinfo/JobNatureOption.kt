/*
 * Job-nature options, defaulting to eight built-in entries while the store holds none.
 */
package com.solmero.android.borrow.ui.baseinfo

class JobNatureOption : BaseInfoOptionModel {

    /**
     * A server list saved by loadOptions takes precedence, and the defaults come back only if the
     * store is empty again.
     */
    override fun getItems(): List<Item> {
        return if (super.getItems().isEmpty()) {
            listOf(
                    Item("企业员工", "ENTERPRISE_EMPLOYEE", 0),
                    Item("商人", "BUSINESSMAN", 1),
                    Item("公务员", "OFFICER", 2),
                    Item("自由职业者", "FREELANCE", 3),
                    Item("工人", "WORKER", 4),
                    Item("农民", "PEASANT", 5),
                    Item("学生", "STUDENT", 6),
                    Item("其他", "OTHERS", 7)
            ).also {
                setItems(it)
            }
        } else {
            super.getItems()
        }
    }

    override fun getKey(): String {
        // Serves as both the store key and the requested dictionary name.
        return "dJobNature"
    }
}
