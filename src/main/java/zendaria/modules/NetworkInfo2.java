/*
 * Answers network queries by key: "netype" and "imsi" are delegated to a DeviceInfoCollector, and
 * "netip" returns a local IP address. An unknown key or any thrown error gives an empty object.
 * When Wi-Fi is enabled, the IP comes from the Wi-Fi connection info; otherwise it is the first
 * non-loopback address found on any network interface. The static block loads the native zendaria
 * library when the class is initialized.
 */
package zendaria.modules;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.utils.Logger2;

public class NetworkInfo2 implements DataCollector {

	private Context context ;
	private DeviceInfoCollector telephonyInfo ;

    public NetworkInfo2(Context context) {
        this.context = context ;
        Logger2.log("[+]\t开启习惯变更监测");

        try {
            // A construction failure is only logged and leaves telephonyInfo null. The "netype"
            // and "imsi" queries then throw inside query and return an empty object.
            telephonyInfo = new DeviceInfoCollector(this.context);
        } catch (Throwable e) {
            Logger2.log("[-]\t" + e.toString()) ;
        }
    }

    @Override
    public JSONObject query(String key, String inputJson) {
        JSONObject res = new JSONObject();
        try {
            switch (key){
                case "netype":
                    res.put("netype", telephonyInfo.getNetworkCode());
                    break;
                case "imsi":
                    res.put("imsi", telephonyInfo.getIspCode());
                    break;
                case "netip":
                    res.put("netip", getLocalIp());
            }
        } catch (Throwable e) {
        	Logger2.log("[-]\t" + e.toString()) ;
        }

        return res ;
    }

    private String getLocalIp() {
        String localIp = "" ;

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        // Interfaces and their addresses are taken in enumeration order, so with
                        // several active interfaces the first non-loopback address found, IPv4 or
                        // IPv6, is returned.
                        if (!inetAddress.isLoopbackAddress()) {
                            localIp = inetAddress.getHostAddress().toString();
                            return localIp ;
                        }
                    }
                }
            } catch (SocketException e) {
				Logger2.log("[-]\t" + e.toString()) ;
            }

            // Reached only when enumeration found no non-loopback address or failed with a
            // SocketException.
            localIp = "no risk" ;
        }
        else {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            localIp = intToIp(ipAddress);
        }

        return localIp ;
    }

    private String intToIp(int i) {

        // The Wi-Fi int stores the first octet in its lowest byte, so 0x0100A8C0 becomes
        // 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    static {
        System.loadLibrary("zendaria");
    }
}
