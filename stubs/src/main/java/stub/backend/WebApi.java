/*
 * The backend stand-in's area for the web pages' modules: the feedback upload of the gateway (API_SERVER), which
 * stores the text, the images, the app, system and device information and the crash logs of each feedback and
 * refuses one with neither text nor image; and the splash advertisements of the borrower server with their
 * pictures. The advertisements are the records of the "splashAds" table (title, url, image bytes, fullScreen,
 * isAD, duration), in the order of their ids.
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        for (Part part : parts(req)) {
            if (part.fileName != null) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("name", part.fileName);
                image.put("bytes", part.body);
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

    private static final class Part {
        String name;
        String fileName;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern DISPOSITION_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body. */
    private static List<Part> parts(Backend.Request req) {
        String type = req.header("Content-Type");
        List<Part> parts = new ArrayList<>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    Matcher file = DISPOSITION_FILE.matcher(line);
                    part.fileName = file.find() ? file.group(1) : null;
                    Matcher name = DISPOSITION_NAME.matcher(line.replaceAll("filename=\"[^\"]*\"", ""));
                    part.name = name.find() ? name.group(1) : "";
                }
            }
            int bodyStart = headersEnd + 4;
            int bodyEnd = next - 2;
            part.body = new byte[Math.max(0, bodyEnd - bodyStart)];
            System.arraycopy(body, bodyStart, part.body, 0, part.body.length);
            if (part.name != null) {
                parts.add(part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
