/*
 * Empty marker interface, implemented by the refresh header's skin helper.
 */
package com.solmero.widget.refresh;

interface LenderAnimationRefreshHeaderViewSkinSupportable {
}
