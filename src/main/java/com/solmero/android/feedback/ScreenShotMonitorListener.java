package com.solmero.android.feedback;

/**
 * screen shot monitor listener
 */
final class ScreenShotMonitorListener implements ScreenShotMonitor.OnScreenShotListener {
    private ScreenShotMonitor monitor;

    @Override
    public void onScreenShot(String path) {
        // Replaces any earlier popup; the delayed hide acts on whichever popup the field holds
        // when it fires.
        monitor.popupWindow = new ScreenShotPopupWindow(monitor.activity);
        monitor.popupWindow.setPath(path);
        monitor.popupWindow.show();
        monitor.handler.postDelayed(() -> monitor.popupWindow.hide(), ScreenShotMonitor.delayMillis);
    }
}
