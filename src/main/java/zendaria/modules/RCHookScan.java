/*
 * Asks native code to check functions in the given libraries. The input maps keys to objects with
 * a name, a path and a functions array. Each listed function is passed to the native check; when
 * the array is empty, the library is checked once with an empty function name. A result of 1 is
 * recorded as a finding. Findings go under the query key, or "no risk" when there are none; any
 * thrown error gives an empty object.
 */
package zendaria.modules;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.utils.Logger2;
import zendaria.utils.SystemUtils;

public class RCHookScan implements DataCollector {

    private Context context = null ;

    public RCHookScan(Context context) {
        this.context = context ;
    }

    @Override
    public JSONObject query(String key, String inputJson) {
        JSONObject outRes = new JSONObject();
        JSONObject res = new JSONObject();
        String cpuAbi = SystemUtils.getCpuAbi();
        try{
            JSONObject task = new JSONObject(inputJson);

            // An empty task gets a default libc.so entry, but only on ARM ABIs. On other ABIs the
            // task stays empty and the result is "no risk".
            if (task.length() == 0){
                JSONObject one = new JSONObject();
                one.put("name", "libc.so");
                one.put("functions", new JSONArray());

                if (cpuAbi.contains("armeabi")){
                    one.put("path", "/system/lib/libc.so");
                    task.put("libc.so", one);
                }
            }

            Iterator it = task.keys();
            while (it.hasNext()) {
                String lib = (String) it.next();
                // Every entry must have name, path and functions; a missing field throws, which
                // discards all findings so far and returns an empty object.
                String name = task.getJSONObject(lib).getString("name");
                String path = task.getJSONObject(lib).getString("path");
                JSONArray functions = task.getJSONObject(lib).getJSONArray("functions");

                if (functions.length() > 0) {
                    for (int i = 0; i < functions.length(); i++) {
                        String function = functions.getString(i);
                        int checkRes = check(name, path, function);
                        // res holds a single name and function, so each later hit overwrites the
                        // previous one and only the last hit is reported.
                        if (1 == checkRes){
                            res.put("name", name);
                            res.put("function", function);
                        }
                    }
                } else {
                    int checkRes = check(name, path, "");
                    if (1 == checkRes){
                        res.put("name", name);
                    }
                }
            }

            if (res.length() > 0) {
                outRes.put(key, res);
            } else {
                outRes.put(key, "no risk");
            }
        } catch (Throwable e){
            Logger2.log("[-]\t" + e.toString());
        }

        return outRes;
    }

    private native int check(String libName, String filePath, String functionName);

}
