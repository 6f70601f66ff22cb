/*
 * The backend stand-in's area for the web pages' modules: the feedback upload of the gateway (API_SERVER), which
 * stores the text, the images, the app, system and device information and the crash logs of each feedback and
 * refuses one with neither text nor image; and the splash advertisements of the borrower server with their
 * pictures. The advertisements are the records of the "splashAds" table (title, url, image bytes, fullScreen,
 * isAD, duration), in the order of their ids.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class WebApi {

    private WebApi() {
    }

    static void register(Backend b) {
        b.route(Backend.Server.API, "POST", "gw/borrow-api/borrowers/{borrowerId}/feedback", req -> feedback(b, req));
        b.route(Backend.Server.BORROWER, "GET", "api/v2/splash/contents", req -> splashContents(b));
        b.route(Backend.Server.BORROWER, "GET", "api/v2/splash/images/{id}", req -> splashImage(b, req));
    }

    /** A multipart feedback: text parts by name, files under "image", crash logs as crashLog0, crashLog1, ... */
    private static Object feedback(Backend b, Backend.Request req) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        List<Map<String, Object>> images = new ArrayList<>();
        Map<Integer, String> crashLogs = new TreeMap<>();
        for (Backend.Part part : req.parts()) {
            if (part.fileName != null) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("name", part.fileName);
                image.put("bytes", part.data);
                images.add(image);
            } else if (part.name.matches("crashLog\\d+")) {
                crashLogs.put(Integer.parseInt(part.name.substring("crashLog".length())), part.text());
            } else {
                fields.put(part.name, part.text());
            }
        }
        String text = fields.getOrDefault("feedback", "").trim();
        if (text.isEmpty() && images.isEmpty()) {
            return Backend.status(400, Map.of("result", "error", "code", "FEEDBACK_EMPTY", "errors", List.of("反馈内容不能为空")));
        }
        Map<String, Object> record = new LinkedHashMap<>(fields);
        record.put("borrowerId", req.pathParams.get("borrowerId"));
        record.put("images", images);
        record.put("crashLogs", new ArrayList<>(crashLogs.values()));
        Map<String, Object> table = b.table("feedback");
        synchronized (table) {
            table.put(String.valueOf(table.size() + 1), record);
        }
        return Map.of();
    }

    private static Object splashContents(Backend b) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : new TreeMap<>(b.table("splashAds")).entrySet()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> ad = (Map<String, Object>) e.getValue();
            Map<String, Object> custom = new LinkedHashMap<>();
            custom.put("fullScreen", ad.getOrDefault("fullScreen", true));
            custom.put("isAD", ad.getOrDefault("isAD", true));
            custom.put("duration", ad.getOrDefault("duration", 3));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", ad.get("title"));
            item.put("url", ad.get("url"));
            item.put("icon", Backend.Server.BORROWER.url() + "api/v2/splash/images/" + e.getKey() + ".png");
            item.put("customFieldJson", custom);
            list.add(item);
        }
        return Map.of("result", "success", "content", Map.of("list", list));
    }

    private static Object splashImage(Backend b, Backend.Request req) throws Exception {
        Object ad = b.table("splashAds").get(req.pathParams.get("id").replaceFirst("\\.png$", ""));
        if (!(ad instanceof Map) || ((Map<?, ?>) ad).get("image") == null) {
            return Backend.status(404, Map.of("result", "error", "errors", List.of("没有这张图片")));
        }
        return new Backend.Response(200, "image/png", (byte[]) ((Map<?, ?>) ad).get("image"));
    }
}
