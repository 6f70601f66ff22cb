/*
 * Singleton that runs a location client and passes each fix to one OnLocationListener, plus
 * helpers that upload coordinates and network type for a loan. startLocation creates and starts
 * the client only when none exists; later calls only replace the listener. stopLocation clears
 * both, so the next start builds a new client. requestLocationUpload uploads the first result
 * delivered and then stops location. Upload responses are handled on IO threads and only logged.
 */
package com.solmero.android.borrow.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solmero.android.analytics.AnalyticsUtils;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.service.BaseInfoRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class LocationUtils {
    private static LocationUtils instance;
    /**
     * A single listener per singleton, registered with each new client.
     */
    public MyLocationListener myLocationListener = new MyLocationListener();
    public LocationClient locationClient;

    private OnLocationListener locationListener;

    private LocationUtils() {

    }

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
    return instance;
    }

    /**
     * locationClient must already be assigned. startLocation calls this before start, so these
     * options apply from the first request.
     */
    private void configureClientOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(300000);
        option.setIsNeedAddress(true);
        option.setTimeOut(20000);
        locationClient.setLocOption(option);
    }

    /**
     * If a client already exists, it keeps running with its old context and options; only the
     * listener changes, so the latest caller gets the fixes.
     */
    public void startLocation(Context context, OnLocationListener listener) {
        if (locationClient == null) {
            locationClient = new LocationClient(context);
            locationClient.registerLocationListener(myLocationListener);
            configureClientOptions();
            locationClient.start();
        }
        this.locationListener = listener;
    }

    /**
     * Nulling the client lets the next startLocation build and start a fresh one.
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
        locationListener = null;
    }

    public static void requestLocationUpload(final Context context, String loanId) {
        final Retrofit retrofit = BorrowApplication.Companion.getRetrofit();
        // The lambda holds context, retrofit and loanId until the first result arrives.
        LocationUtils.getInstance().startLocation(context, location -> uploadLocation(context, retrofit, loanId, location));
    }

    private static void uploadLocation(Context context, Retrofit retrofit, String loanId, BDLocation location) {
        // A null location, which onReceiveLocation sends for a fix without a time, skips the
        // upload and the analytics event but still stops location.
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Map<String, String> params = new HashMap<>();
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
            params.put("locType", String.valueOf(location.getLocType()));
            params.put("signalType", NetworkUtils.getNetworkType(context));
            // Subscribing and observing on IO keeps the success and error logging off the main
            // thread.
            retrofit.create(BaseInfoRequest.class).saveGPSAndNetwork(loanId, params)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe((Consumer<Object>) o -> logUploadSuccess(o),
                            throwable -> Log.e("GPS", "upload failed", throwable));
            AnalyticsUtils.trackEvent(context, "loc_fail_type", String.valueOf(location.getLocType()));
        }
        //结束定位
        LocationUtils.getInstance().stopLocation();
    }

    private static void logUploadSuccess(Object o) throws Exception {
        android.util.Log.d("GPS", "upload success");
    }

    /**
     * Uploads a map the caller built, without starting location. The analytics value comes from
     * the "locType" key, so a map without that key sends the string "null".
     */
    public static void uploadLocationMap(Context context, Map params,String loanId) {
        Retrofit retrofit= BorrowApplication.Companion.getRetrofit();
        retrofit.create(BaseInfoRequest.class).saveGPSAndNetwork(loanId, params)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe((Consumer<Object>) o -> onUploadSuccess(o),
                        (Consumer<Throwable>) throwable -> Log.e("GPS", "upload failed", throwable));
        AnalyticsUtils.trackEvent(context, "loc_fail_type", String.valueOf(params.get("locType")));
    }

    private static void onUploadSuccess(Object o) throws Exception {
        android.util.Log.d("GPS", "upload success");
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            Log.i(LocationUtils.class.getSimpleName(), "onLocDiagnosticMessage: " + locType + " type: " + diagnosticType + " (" + diagnosticMessage + ")");
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Results that arrive after stopLocation are dropped, because the listener is then
            // null.
            if (location != null && locationListener != null) {
                if (TextUtils.isEmpty(location.getTime())) {
                    locationListener.onLocation(null);
                } else {
                    locationListener.onLocation(location);
                }
            }
        }
    }

    public interface OnLocationListener {
        void onLocation(BDLocation location);
    }
}
