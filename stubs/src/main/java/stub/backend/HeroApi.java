/*
 * The backend stand-in's area for the older "Hero" program (com.solmero.speedloan): its H5 tab pages on the borrower
 * host (placeholder pages), the uploads of its OCR screens (ID card sides and bank cards, one picture each) and of its
 * liveness check (the picture's person, as stub.device.PictureText reads it, must be the borrower whose name was
 * checked; three misses let the borrower skip), the upgrade check on its home host (the version ServicesApi
 * publishes), and the licence server of its risk kit, which always refuses. The borrower is the one whose session
 * key a cookie of the request carries (AccountApi.SESSIONS).
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;
import stub.device.PictureText;

public final class HeroApi {
    /** Tables: the pictures uploaded (by upload number); the liveness misses by borrower; the licence requests. */
    public static final String UPLOADS = "hero_uploads", LIVENESS_MISSES = "hero_liveness_misses",
            LICENCE_REQUESTS = "hero_licence_requests";
    private static final Map<String, String> PAGES = Map.of("index", "首页", "loaning", "借款", "me", "我的");

    private HeroApi() {
    }

    static void register(Backend b) {
        b.route(Server.BORROWER, "GET", "borrower-static/wallet/speed/v1.1.1/{page}", r -> page(r));
        b.route(Server.BORROWER, "POST", "api/v2/borrower/ocr/upload", r -> upload(b, r));
        b.route(Server.BORROWER, "POST", "api/v2/borrower/liveness/verify", r -> liveness(b, r));
        b.route(Server.WWW, "GET", "feapi/versions", r -> ServicesApi.wrap(b.table(ServicesApi.UPGRADE).get(r.param("platform"))));
        b.route(Server.WWW, "POST", "zendaria/downlcdb", r -> {
            b.table(LICENCE_REQUESTS).put(String.valueOf(b.table(LICENCE_REQUESTS).size() + 1), r.text());
            return Backend.status(403, Map.of("error", "licence refused"));
        });
    }

    private static Object page(Request r) throws Exception {
        String name = r.pathParams.get("page").replace(".html", "");
        String title = PAGES.get(name);
        if (title == null) {
            return Backend.status(404, Map.of("error", "no such page"));
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A picture of a scan, under the form field the screen names; kept with the text it shows. */
    private static Object upload(Backend b, Request r) throws Exception {
        String borrower = borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        Backend.Part part = firstFile(r);
        if (part == null || ImageIO.read(new ByteArrayInputStream(part.data)) == null) {
            return error("FILE_INVALID", "照片无法识别，请重新拍摄");
        }
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("borrowerId", borrower);
        upload.put("name", part.name);
        upload.put("text", PictureText.comment(part.data));
        upload.put("bytes", part.data);
        Map<String, Object> table = b.table(UPLOADS);
        synchronized (table) {
            table.put(String.valueOf(table.size() + 1), upload);
        }
        return ServicesApi.wrap(Map.of("name", part.name));
    }

    @SuppressWarnings("unchecked")
    private static Object liveness(Backend b, Request r) {
        String borrowerId = borrower(b, r);
        if (borrowerId == null) {
            return Map.of("result", "login");
        }
        Map<String, Object> borrower = (Map<String, Object>) b.table(OcrApi.BORROWERS).get(borrowerId);
        Object checked = borrower.get("checkedName") != null ? borrower.get("checkedName") : borrower.get("name");
        Backend.Part part = firstFile(r);
        String person = part == null ? null : PictureText.value(PictureText.comment(part.data), "姓名");
        String status;
        if (person != null && person.equals(checked)) {
            status = "PASS";
            b.table(LIVENESS_MISSES).remove(borrowerId);
        } else {
            int misses = (Integer) b.table(LIVENESS_MISSES).getOrDefault(borrowerId, 0) + 1;
            b.table(LIVENESS_MISSES).put(borrowerId, misses);
            status = misses >= 3 ? "CAN_SKIP" : "NEED_RETRY";
        }
        return ServicesApi.wrap(Map.of("status", status));
    }

    /** The borrower whose session key one of the request's cookies holds. */
    private static String borrower(Backend b, Request r) {
        String cookies = r.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            Object id = AccountApi.borrowerId(b, cookie.substring(cookie.indexOf('=') + 1).trim());
            if (id != null) {
                return String.valueOf(id);
            }
        }
        return null;
    }

    /** The first file part of a multipart/form-data body. */
    private static Backend.Part firstFile(Request r) {
        return r.parts().stream().filter(p -> p.fileName != null).findFirst().orElse(null);
    }
}
