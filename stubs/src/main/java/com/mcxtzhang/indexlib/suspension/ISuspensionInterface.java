/*
 * A small replacement of IndexBar (com.mcxtzhang.indexlib) for this project: an item of a list
 * grouped under section titles.
 */
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    /** Whether the item's section shows a title. */
    boolean isShowSuspension();

    /** The section the item belongs to. */
    String getSuspensionTag();
}
