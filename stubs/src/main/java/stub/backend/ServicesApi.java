/*
 * The backend stand-in's services area: the upgrade check and the APK download (CMS), the analytics collector
 * (ANALYTICS), the sensor upload (BORROWER), the device-data upload (API), and, on the literal hosts the app writes
 * (WWW), the push report callback and the CMS breakers that switch the emergent page. It keeps what it receives
 * (analytics events, sensor data, push reports, device data) and answers from the state a run or a test sets
 * (the published version and APK, the breakers).
 */
package stub.backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.Backend.Server;

public final class ServicesApi {
    /** Tables of the state: what the app sent, and what a run or a test publishes. */
    public static final String ANALYTICS_EVENTS = "analytics_events", SENSOR_DATA = "sensor_data",
            PUSH_REPORTS = "push_reports", DEVICE_DATA = "device_data", UPGRADE = "upgrade", FILES = "files",
            BREAKERS = "breakers";

    private ServicesApi() {
    }

    static void register(Backend b) {
        // 版本检查: the version published for the platform, with a link to its APK and the APK's md5.
        b.route(Server.CMS, "GET", "feapi/versions", r -> wrap(b.table(UPGRADE).get(r.param("platform"))));
        // The files published for download: an APK, a push message's picture.
        b.route(Server.CMS, "GET", "download/{name}", r -> {
            byte[] file = (byte[]) b.table(FILES).get(r.pathParams.get("name"));
            return file == null ? Backend.status(404, Map.of("error", "no such file"))
                    : new Backend.Response(200, "application/octet-stream", file);
        });

        // 埋点: a JSON array of events, kept by event id ("eid").
        b.route(Server.ANALYTICS, "POST", "collect", r -> {
            List<?> events = Backend.JSON.readValue(r.body, List.class);
            for (Object e : events) {
                b.table(ANALYTICS_EVENTS).put(String.valueOf(((Map<?, ?>) e).get("eid")), e);
            }
            return Map.of("received", events.size());
        });

        // 陀螺仪和加速度: each batch of samples, by type, with the loan status it was sent for.
        b.route(Server.BORROWER, "POST", "api/v2/gather/gyroscope-linear-accelerator", r -> {
            Map<?, ?> body = Backend.JSON.readValue(r.body, Map.class);
            List<?> batches = (List<?>) body.get("gyroscopeLinearAcceleratorRequest");
            if (batches == null) {
                return wrap(Map.of("result", false));
            }
            for (Object batch : batches) {
                b.table(SENSOR_DATA).put(String.valueOf(b.table(SENSOR_DATA).size() + 1), batch);
            }
            return wrap(Map.of("result", true));
        });

        // 设备指纹: the device data of a borrower at an action (LOGIN, IDENTITY_VERIFY, LOGOUT).
        b.route(Server.API, "POST", "gw/borrow-api/v4/borrowers/{borrowerId}/device-data", r -> {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("borrowerId", r.pathParams.get("borrowerId"));
            record.put("actionType", r.query.get("actionType"));
            record.put("data", Backend.JSON.readValue(r.body, Map.class));
            b.table(DEVICE_DATA).put(String.valueOf(b.table(DEVICE_DATA).size() + 1), record);
            return Map.of("result", true);
        });

        // push统计: action 1 = arrived, 2 = clicked.
        b.route(Server.WWW, "POST", "notification/callback/push/{pushApp}/msg/{action}", r -> {
            Map<String, Object> report = new LinkedHashMap<>(r.params());
            report.put("pushApp", r.pathParams.get("pushApp"));
            report.put("action", r.pathParams.get("action"));
            b.table(PUSH_REPORTS).put(String.valueOf(b.table(PUSH_REPORTS).size() + 1), report);
            return wrap(null);
        });

        // 熔断: the breaker of the given name, as the CMS lists it; without a name, all of the app's (the AB switches)
        for (Server s : new Server[] {Server.WWW, Server.CMS}) {
            b.route(s, "GET", "feapi/breakers", r -> {
                List<Object> list = new ArrayList<>();
                Object breaker = b.table(BREAKERS).get(String.valueOf(r.query.get("name")));
                if (breaker != null) {
                    list.add(breaker);
                } else if (r.query.get("name") == null) {
                    list.addAll(b.table(BREAKERS).values());
                }
                return wrap(Map.of("totalRecords", list.size(), "list", list));
            });
        }
    }

    /**
     * Publishes a version for a platform: its APK served under download/{name} and the upgrade info that points at
     * it with the APK's md5.
     */
    public static Map<String, Object> publishUpgrade(Backend b, String platform, int upperVersion, int lowerVersion,
                                                     String versionName, String name, byte[] apk) throws Exception {
        b.table(FILES).put(name, apk);
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", x));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("upperVersion", upperVersion);
        info.put("lowerVersion", lowerVersion);
        info.put("currentVersion", versionName);
        info.put("link", Server.CMS.url() + "download/" + name);
        info.put("md5", md5.toString());
        info.put("forcing", "此版本修复了重要问题，请升级后使用");
        info.put("recommendation", "新版本体验更流畅");
        b.table(UPGRADE).put(platform, info);
        return info;
    }

    /** The app's response wrapper (network.ContentWrapper) around a successful answer. */
    static Map<String, Object> wrap(Object content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "success");
        m.put("content", content);
        return m;
    }
}
