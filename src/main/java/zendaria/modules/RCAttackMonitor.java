package zendaria.modules;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.utils.Logger2;

/**
 * Answers one risk query per call. cmd selects the check, and param, when given, is a JSON object
 * of names to paths.
 */
public class RCAttackMonitor implements DataCollector {

    static {
        // The native methods here and in RCDeviceFingerprint resolve from this library; if it
        // cannot load, class initialization fails.
        System.loadLibrary("zendaria");
    }

    //native方法
    private native int check(String path);
    private native int isDebuger();
    private native int DetectInject();

    private static LocationTracker locationTracker;

    private Context context;
    public RCAttackMonitor(Context ctx) {
        context = ctx;
        // locationTracker is static, so each new instance replaces the tracker that getGpsJson
        // uses for all instances.
        locationTracker = new LocationTracker( context);
        Logger2.log("[+]\t开启风险攻击监测");
    }

    @Override
    public JSONObject query(String cmd, String param) {
        JSONObject jsonObject = new JSONObject();
        JSONObject threats = new JSONObject();
        try {
            JSONObject clientinfo = null;

            if(param != null)
                clientinfo = new JSONObject(param);

            switch (cmd){
                case "gamehack":
                // "gamehack" and "threats" share this code; the hits are stored under whichever
                // key cmd was.
                case "threats": {
                    if(clientinfo == null)
                        break;
                    Iterator it = clientinfo.keys();

                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String path = clientinfo.getString(key);
                        // A path is reported when the native check returns 0 for it.
                        if (check(path) == 0) {
                            threats.put(key, path);
                        }
                    }
                    // An empty threats object is left out so the "no risk" fallback applies.
                    if(threats.length() > 0) {
                        jsonObject.put(cmd, threats);
                    }
                    break;
                }
                case "attack" : {
                    //检测XposedInstaller
                    if (check(HookToolPackages.xposedInstallerPackage) == 0) {
                        jsonObject.put(cmd, "1");
                    }
                    break;
                }
                case "mockgps" : {
                    //是否开启模拟位置应用
                    if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1) {
                        jsonObject.put("mock", "1");
                    } else {
                        jsonObject.put("mock", "0");
                    }

                    JSONObject jsonObj = getGpsJson();
                    if (jsonObj != null) {
                        // When no location is available, gps holds zero fields.
                        jsonObject.put("gps", jsonObj);
                    }
                    break;
                }
                case "debuger" :{
                    // Either the native probe or the platform debugger flag is enough to report.
                    if (isDebuger() == 1 || Debug.isDebuggerConnected()) {
                        jsonObject.put("debuger", "1");
                    }

                    break;
                }
                case "javahook": {
                    if (RCDeviceFingerprint.DetectXposedHook()) {
                        jsonObject.put("javahook", String.valueOf(1));
                    }
                    break;
                }
                case "inject": {
                    // The native inject check signals a hit by returning 0, the same as check().
                    if (DetectInject() == 0) {
                        jsonObject.put("inject", String.valueOf(1));
                    }
                    break;
                }
                case "hijack": {
                    //检测应用是否被另一个应用覆盖
                    boolean isBackground = ForegroundCheck.isAppInBackground(context);
                    if (isBackground){
                        jsonObject.put("hijack", String.valueOf(1));
                    }
                    break;
                }
            }

        } catch (Throwable e) {
            Logger2.log( "[-]\t" + e.toString());
        }
        if(jsonObject.length() == 0) {
            try {
                jsonObject.put(cmd, "no risk");
            } catch(JSONException e) {
                Logger2.log( "[-]\t" + e.toString());
            }
        }
        return jsonObject;
    }
    /**
     * Needs an RCAttackMonitor to have been constructed first; until then locationTracker is null.
     */
    public static JSONObject getGpsJson() {
        Location loc = locationTracker.requestLocation();
        JSONObject gpsObject = new JSONObject();
        try {
            if (loc != null) {
                gpsObject.put("time", loc.getTime());
                gpsObject.put("longitude", loc.getLongitude());
                gpsObject.put("latitude", loc.getLatitude());
                gpsObject.put("altitude", loc.getAltitude());
            } else {
                // A missing fix is reported as all-zero fields rather than absent keys, so time 0
                // means no location.
                gpsObject.put("time", 0);
                gpsObject.put("longitude", 0);
                gpsObject.put("latitude", 0);
                gpsObject.put("altitude", 0);

            }
        }catch (JSONException e) {
            Logger2.log( "[-]\t获取 GPS 出错");
        }
        return  gpsObject;
    }
    static class HookToolPackages{
        static String substratePackage = "com.saurik.substrate";
        static String wsmPackage = "pro.burgerz.wsm.manager";
        static String xposedInstallerPackage = "de.robv.android.xposed.installer";
        static String gameHackPackage = "org.sbtools.gamehack";
        static String jokePackage = "com.zhangkongapp.joke.bamenshenqi";
        static String xxAssistantPackage = "com.xxAssistant";
        static String muzhiwanPackage = "com.muzhiwan.installer";
        static String huluxiaPackage = "com.huluxia.gametools";

        static String myXposedPackage = "com.example.myxposed";
    }

    /**
     * Constructed directly with a Context and used as a LocationListener and fix holder; its own
     * Service lifecycle is not used by the shown code.
     */
    public class LocationTracker extends Service implements LocationListener {

        private final Context context;

        // flag for GPS status
        boolean gpsEnabled = false;
        // flag for network status
        boolean networkEnabled = false;
        // flag for whether any provider is enabled
        boolean providerFound = false;

        Location lastLocation; // location
        double latitude; // latitude
        double longitude; // longitude

        // The minimum distance to change Updates in meters
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

        // The minimum time between updates in milliseconds
        private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

        // Declaring a Location Manager
        protected LocationManager locationManager;

        public LocationTracker(Context context) {
            this.context = context;
        }

        public Location requestLocation() {
            try {

                // Either fine or coarse permission is enough. With neither, null is returned
                // before any provider is touched.
                if ( ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }

                locationManager = (LocationManager) context
                        .getSystemService(LOCATION_SERVICE);

                // getting GPS status
                gpsEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                networkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!gpsEnabled && !networkEnabled) {
                    // no network provider is enabled
                } else {
                    providerFound = true;
                    if (networkEnabled) {
                        // The listener callbacks below are empty, so the returned value comes only
                        // from getLastKnownLocation.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, LocationTracker.this);
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    if (gpsEnabled) {
                        // GPS is consulted only when the network provider gave no fix.
                        if (lastLocation == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, LocationTracker.this);
                            if (locationManager != null) {
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    latitude = lastLocation.getLatitude();
                                    longitude = lastLocation.getLongitude();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logger2.log( "[-]\t" + e.toString());
            }

            if (locationManager != null) {
                locationManager.removeUpdates(LocationTracker.this);
            }

            // lastLocation is a field, so a fix from an earlier call is returned again when no
            // provider is enabled now or an exception occurs.
            return lastLocation;
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


}
