/*
 * Builds a JSON list of installed packages for callers that go through the DataCollector query
 * method. query reads the input string as an integer flag and wraps the array from
 * getInstalledApps under "apps"; a flag of exactly 1 includes system apps. getInstalledApps walks
 * the package manager's installed list and emits, for each kept entry, its label, package name and
 * a "0"/"1" system marker.
 */
package zendaria.modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.DebugConfig;
import zendaria.utils.Logger2;

public class AppList implements DataCollector{
    private AppList(){}
    private Context context = null;

    public AppList(Context context) {
        this.context = context ;
    }

    @Override
    public JSONObject query(String key, String inputJson) {
        JSONObject res = new JSONObject();
        try {

            // Without a context no package manager is reachable, so the caller gets null rather
            // than an empty object.
            if(context == null) return null ;

            // Any number other than 1, such as "0" or "2", excludes system apps; non-numeric input
            // throws, is logged, and leaves res empty.
            boolean scanSysApp = Integer.parseInt(inputJson) == 1;
            res.put("apps", getInstalledApps(scanSysApp));
        } catch (Throwable e) {
            Logger2.log("[-]\t" + e.toString()) ;
            if(DebugConfig.debug) e.printStackTrace();
        }
        return res;

    }

    /**
     * @param includeSys : true: 包含系统应用
     *                     false: 不包含
     */
    public JSONArray getInstalledApps(boolean includeSys) throws JSONException {

        JSONArray result = new JSONArray();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {

            JSONObject appInfo = new JSONObject();
            String isSysApp = "0";

            // With the system flag set, the package is skipped unless system apps were requested;
            // otherwise it is marked "1".
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if(!includeSys) continue ;
                isSysApp = "1";
            }

            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String packageName = packageInfo.packageName ;

            appInfo.put("name", appName) ;
            appInfo.put("package", packageName) ;
            appInfo.put("sys", isSysApp) ;
            result.put(appInfo) ;
        }

        return result ;
    }

}
