package com.solmero.android.feedback;

/**
 * screen shot monitor listener
 */
final class ScreenShotMonitorListener implements ScreenShotMonitor.OnScreenShotListener {
    private ScreenShotMonitor monitor;

    ScreenShotMonitorListener(ScreenShotMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onScreenShot(String path) {
        // Replaces any earlier popup in the field; each delayed hide acts on the popup shown
        // with it.
        final ScreenShotPopupWindow popup = new ScreenShotPopupWindow(monitor.activity);
        monitor.popupWindow = popup;
        monitor.popupWindow.setPath(path);
        monitor.popupWindow.show();
        monitor.handler.postDelayed(() -> popup.hide(), ScreenShotMonitor.delayMillis);
    }
}
