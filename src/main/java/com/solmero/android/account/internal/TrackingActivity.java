/*
 * Activity base that sends page start on resume, page end on pause and click events through
 * AccountTracker, taking the optional payload from buildTrackingData, which subclasses override.
 * The toolbar home item is tracked as a "home" click and then handled as a back press; every other
 * menu item goes to the superclass. VdsAgent calls report each menu selection and its result to
 * the GrowingIO agent.
 */
package com.solmero.android.account.internal;

import android.view.MenuItem;

import com.solmero.android.analytics2.TrackingDataBuilder;
import com.solmero.android.component.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To tracking
 * Tracking自定义需要实现的方法
 */
public class TrackingActivity
        extends BaseActivity
        implements TrackingDataBuilder {

    @Override
    public void onResume() {
        super.onResume();

        try {
            // buildTrackingData is asked again on every resume. With the default null, only the page
            // start itself is tracked.
            AccountTracker.pageStart(this, buildTrackingData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        try {
            // Page end is sent before super.onPause runs, mirroring onResume where page start
            // follows super.onResume.
            AccountTracker.pageEnd(this, buildTrackingData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            try {
                AccountTracker.trackClick(this, "home", buildTrackingData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onBackPressed();
            VdsAgent.handleClickResult(Boolean.valueOf(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(Boolean.valueOf(handled));
        return handled;
    }


    public void trackClick(String target) {
        try {
            AccountTracker.trackClick(this, target, buildTrackingData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null by default, so pages send no payload; an override may throw JSONException,
     * which each caller in this class catches and prints.
     */
    public JSONObject buildTrackingData() throws JSONException {
        return null;
    }
}
