/*
 * Runs environment checks chosen by key in query: root status via a native method, battery level
 * against a threshold, emulator signs, a CRC32 fingerprint of build properties, an HTTP proxy in a
 * private range, and a running tcpdump process. Most checks return "1" on a hit and "no risk"
 * otherwise; an unknown key, unparsable input or thrown error gives an empty object. The
 * constructor registers a battery receiver whose suspicious flag the emulator check reads, so that
 * flag only reflects broadcasts delivered before "emu" is queried. The static block loads the
 * native library that provides isRoot.
 */
package zendaria.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.DataCollector;
import zendaria.utils.Logger2;
import zendaria.utils.SystemUtils;

public class RCEnvMonitor implements DataCollector {

    BatteryMonitor batteryMonitor = null;
    Context context;

    public RCEnvMonitor(Context context) {
        this.context = context;
        batteryMonitor = new BatteryMonitor(context);
        Logger2.log("[+]\t开启运行环境监测");
    }

    @Override
    public JSONObject query(String key, String inputJson) {
        try {
            // The input must be valid JSON for every key, even keys that ignore it; otherwise the
            // parse throws before the switch and an empty object is returned.
            JSONObject inputJsonObject = new JSONObject(inputJson);

            switch (key) {
                case "root":
                    RootCheck rootCheck = new RootCheck();
                    return rootCheck.checkRoot();
                case "battery":
                    BatteryLevel batteryLevelCheck = new BatteryLevel();
                    // The "battery" key needs an integer "battery" field holding the threshold
                    // percentage; without it, getInt throws and the result is empty.
                    int lv = inputJsonObject.getInt("battery");
                    return batteryLevelCheck.checkBatteryLevel(lv);
                case "emu":
                    EmulatorCheck emulatorCheck = new EmulatorCheck();
                    return emulatorCheck.check();
                case "dev":
                    DeviceInfo2 deviceInfoUtil = new DeviceInfo2();
                    return deviceInfoUtil.collectDeviceInfo();
                case "wifiproxy":
                    return checkWifiProxy(context);
                case "tcpdump":
                    return checkTcpdump(context);
            }
        } catch (Throwable e) {
            Logger2.log("[-]\t" + e.toString());
        }

        return new JSONObject();
    }

    private JSONObject checkWifiProxy(Context context) {
        JSONObject res = new JSONObject();

        String sProxy;
        int iProxyPort;
        // From API 14 on, the proxy is read from JVM system properties; a missing port becomes -1,
        // which counts as no proxy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            sProxy = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            iProxyPort = Integer.parseInt((port != null ? port : "-1"));
        } else {

            sProxy = android.net.Proxy.getHost(context);
            iProxyPort = android.net.Proxy.getPort(context);
        }


        if (!TextUtils.isEmpty(sProxy) && iProxyPort != -1) {

            long a_end = ipToLong("10.255.255.255") >> 24;//10.255.255.255 网络前8位 二进制位 二进制右移 运算拿到10
            long b_end = ipToLong("172.31.255.255") >> 20;

            long c_end = ipToLong("192.168.255.255") >> 16;

            long wifiProxyLong;
            try {
                // A host name or fewer than four parts fails to parse and becomes -1. Every shift
                // of -1 stays -1, so it never matches a private prefix.
                wifiProxyLong = ipToLong(sProxy);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                wifiProxyLong = -1;
            }

            if (wifiProxyLong >> 24 == a_end || wifiProxyLong >> 20 == b_end || wifiProxyLong >> 16 == c_end) {
                try {
                    res.put("wifiproxy", "1");
                } catch (JSONException e) {
                    Logger2.log("[-]\t" + e.toString());
                }
            }
        }


        // An entry is added only when a private-range proxy is found, so an empty object here
        // means no risk.
        if (res.length() == 0) {
            try {
                res.put("wifiproxy", "no risk");
            } catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }
        }


        return res;
    }

    private long ipToLong(String strIp) {
        String[] ip = strIp.split("\\.");

        return (Integer.parseInt(ip[0]) * 256L * 256L * 256L + Integer.parseInt(ip[1]) * 256L * 256L + Integer.parseInt(ip[2]) * 256L + Integer.parseInt(ip[3]));
    }

    private JSONObject checkTcpdump(Context context) {
        JSONObject res = new JSONObject();
        String processName = "tcpdump";
        // A pid of -1 from the ps lookup means no process named tcpdump was found.
        boolean exist = SystemUtils.getPidByPsCommand(context, processName) != -1;
        if (exist) {
            try {
                res.put("tcpdump", "1");
            } catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }
        } else {
            try {
                res.put("tcpdump", "no risk");
            } catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }
        }

        return res;
    }

    /**
     * 获取系统属性方式检测电池信息是否被修改。
     */
    public class BatteryMonitor {

        int voltage;
        double temperature;
        public boolean suspicious;

        public BatteryMonitor(Context context) {
            this.voltage = 0;
            this.temperature = 0.0;
            this.suspicious = false;

            // The battery-changed broadcast is sticky, so the receiver gets the current state soon
            // after registering and again on each change.
            context.registerReceiver(this.receiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }

        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                voltage = intent.getIntExtra("voltage", 0);
                // The temperature extra is in tenths of a degree Celsius, so 250 becomes 25.0.
                temperature = 0.1 * intent.getIntExtra("temperature", 0);
                String baseVersion = getBasebandVersion();

                boolean cond1 = voltage == 10000;
                boolean cond2 = temperature == 0.0;
                boolean cond3 = baseVersion == "no message";

                // Any two of the three conditions mark the battery suspicious. Nothing shown here
                // resets the flag to false after that.
                if ((cond1 && cond2) || (cond1 && cond3) || (cond2 && cond3))
                    suspicious = true;
            }
        };

        public String getBasebandVersion() {
            String baseBandVersion = "";

            try {
                // The SystemProperties class is reached by reflection, and its get method is
                // static, hence the null instance. "no message" is the default returned when the
                // property is unset.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Object instance = null;
                Method mth = cls.getMethod("get", String.class, String.class);
                baseBandVersion = (String) mth.invoke(instance, "gsm.version.baseband", "no message");
            } catch (Exception e) {
                Logger2.log("[-]\t" + e.toString());
            }

            return baseBandVersion;
        }

    }

    public class RootCheck {
        JSONObject checkRoot() {
            JSONObject res = new JSONObject();

            try {
                int rootRes = isRoot();
                // Only a native result of exactly 1 reports root; every other value reports "0".
                if (rootRes == 1) {
                    res.put("root", "1");
                } else {
                    res.put("root", "0");
                }
            } catch (Throwable e) {
                Logger2.log("[-]\t" + e.toString());
            }

            return res;
        }
    }

    public class BatteryLevel {
        public JSONObject checkBatteryLevel(int threshold) {
            JSONObject res = new JSONObject();

            try {
                int level = readBatteryLevel(context);
                // The key is added only at or below the threshold, so a higher level gives an
                // empty object. For example, level 15 with threshold 20 gives "15%".
                if (level <= threshold) {
                    res.put("battery", String.valueOf(level) + "%");
                }
            } catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }

            return res;
        }

        private int readBatteryLevel(Context c) {
            // Registering a null receiver returns the last sticky battery intent without
            // subscribing to later changes.
            Intent batteryInfo = c.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));;
            int level = batteryInfo.getIntExtra("level", 0);
            // Scales the raw level to a percentage: level 50 on a scale of 200 gives 25, and a
            // missing scale defaults to 100.
            level = level * 100 / batteryInfo.getIntExtra("scale", 100);
            return level;
        }
    }

    public class EmulatorCheck {

        private String[] qemuSockets = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe"};
        private String[] qemuFiles = new String[]{"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace"};
        private String[] fakeImeis = new String[]{"15555215554", "15555215556", "15555215558", "15555215560", "15555215562",
                                                  "15555215564", "15555215566", "15555215568", "15555215570", "15555215572",
                                                  "15555215574", "15555215576", "15555215578", "15555215580", "15555215582",
                                                  "15555215584"};
        private String[] zeroImei = new String[]{"000000000000000"};
        private String[] fakeImsi = new String[]{"310260000000000"};

        public JSONObject check() {
            JSONObject res = new JSONObject();

            try {
                // The checks short-circuit in order, so the file checks run first and the
                // telephony lookup runs only when they find nothing.
                if (hasQemuSockets() ||
                        hasQemuFiles() ||
                        isGenericBuild(context) ||
                        isEmulatorOperator(context) ||
                        batteryMonitor.suspicious) {
                    res.put("emulator", "1");
                } else {
                    res.put("emulator", "no risk");
                }
            } catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }

            return res;
        }


        public boolean hasQemuSockets() {
            for (int i = 0; i < this.qemuSockets.length; i++) {
                String socket = qemuSockets[i];
                if (new File(socket).exists()) {
                    return true;
                }
            }
            return false;
        }

        public Boolean hasQemuFiles() {
            for (int i = 0; i < this.qemuFiles.length; i++) {
                String path = qemuFiles[i];
                if (new File(path).exists()) {
                    Log.d("illa-log", path);
                    return true;
                }
            }
            return false;
        }

        public Boolean isGenericBuild(Context context)
        {
            String board = Build.BOARD;
            String bootloader = Build.BOOTLOADER;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String hardware = Build.HARDWARE;
            String model = Build.MODEL;
            String product = Build.PRODUCT;

            // Returns false only when no field carries one of the listed emulator values; a single
            // match, such as hardware "goldfish", makes the build generic.
            if (!"unknown".equals(board) && !"unknown".equals(bootloader) && !"generic".equals(brand) && !"generic".equals(device)
                    && !"sdk".equals(model) && !"sdk".equals(product) && !"goldfish".equals(hardware))
            {
                return false;
            }

            return true;
        }

        public boolean isEmulatorOperator(Context context)
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatornamestring = telephonyManager.getNetworkOperatorName();
            // The operator name is compared case-insensitively with "android".
            if (operatornamestring.toLowerCase().equals("android")) {
                return true;
            }
            return false;
        }

    }

    public class DeviceInfo2 {

        String crc32Hex(String inputString) {
            CRC32 crc = new CRC32();
            crc.update(inputString.getBytes());

            // Long.toHexString drops leading zeros, so the fingerprint can be shorter than eight
            // characters.
            return Long.toHexString(crc.getValue());
        }

        JSONObject collectDeviceInfo() {
            JSONObject res = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            try {
                deviceInfo.put("主板", android.os.Build.BOARD);
                deviceInfo.put("系统启动程序版本号", android.os.Build.BOOTLOADER);
                deviceInfo.put("设备名称", android.os.Build.DEVICE);
                deviceInfo.put("标志字符串", android.os.Build.DISPLAY);
                deviceInfo.put("设备信息字符串", android.os.Build.FINGERPRINT);
                deviceInfo.put("硬件名称", android.os.Build.HARDWARE);
                deviceInfo.put("HOST", android.os.Build.HOST);
                deviceInfo.put("修订版本列表", android.os.Build.ID);
                deviceInfo.put("硬件制造商", android.os.Build.MANUFACTURER);
                deviceInfo.put("手机型号", android.os.Build.MODEL);
                deviceInfo.put("硬件序列号", android.os.Build.SERIAL);
                deviceInfo.put("产品名称", android.os.Build.PRODUCT);


                // The build values are serialized together and hashed, so a change to any one of
                // them changes the fingerprint.
                String deviceInfoNeedHash = deviceInfo.toString();

                String deviceInfoCrc = crc32Hex(deviceInfoNeedHash);
                res.put("deviceInfo", deviceInfoCrc);
            }
            catch (JSONException e) {
                Logger2.log("[-]\t" + e.toString());
            }

            return res;

        }

    }

    /**
     * 调用so文件来检测root状态。
     */
    public native int isRoot();

    static {
        // If the library cannot be loaded, the class fails to initialize, and isRoot cannot be
        // called.
        System.loadLibrary("zendaria");
    }
}
