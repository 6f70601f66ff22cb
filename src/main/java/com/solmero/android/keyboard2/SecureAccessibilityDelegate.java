/*
 * Overrides the delegate's event, node and action callbacks to do nothing or report completion, so
 * keys using it give accessibility services no events, node details or working actions.
 */
package com.solmero.android.keyboard2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SecureAccessibilityDelegate extends View.AccessibilityDelegate {

    /**
     * Returning true reports population as complete, so no text is added to the event.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return true;
    }

    /**
     * With no provider, node info comes from onInitializeAccessibilityNodeInfo, which fills in
     * nothing here.
     */
    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        return null;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {

    }

    /**
     * Returning false stops a child's event from being sent further up.
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return false;
    }

    /**
     * Reports any action as performed while performing none.
     */
    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return true;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {

    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {

    }
}
