/*
 * The backend stand-in's area for the ID card, the face check and the location uploads: the real-name check of an
 * ID (the number's checksum and date of birth, then the two photos, then the details, which must be the checked
 * ones), the identity the borrower has once checked (the loan summary, the SaaS server's user identity), the face
 * check's biz token (for that identity only) and its verdict on the liveness data (the photo's person, as
 * stub.device.PictureText reads it, must be that identity), and the GPS and network type the app sends. The borrower
 * is the one whose session key the request's Authorization header or a cookie carries (AccountApi.SESSIONS -> BORROWERS).
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;
import stub.device.PictureText;

public final class OcrApi {
    /** Tables: borrower id -> borrower; biz token -> face check; uploads of locations. */
    public static final String BORROWERS = "borrowers", FACE_TOKENS = "face_tokens",
            LOCATIONS = "locations";
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private OcrApi() {
    }

    static void register(Backend b) {
        // 实名认证: 校验姓名和身份证号，上传正反面照片，提交证件信息
        b.route(Server.BORROWER, "POST", "api/v2/borrower/idinformation/validate", r -> validate(b, r));
        b.route(Server.BORROWER, "POST", "api/v2/borrower/upload/document", r -> upload(b, r));
        b.route(Server.BORROWER, "POST", "api/v2/borrower/idinformation/details", r -> details(b, r));
        // 人脸识别
        b.route(Server.BORROWER, "GET", "gw/borrow-api/v3/borrower/summary", r -> summary(b, r));
        b.route(Server.BORROWER, "POST", "gw/borrow-api/v4/borrower/face-plus/biz-token", r -> bizToken(b, r));
        b.route(Server.BORROWER, "POST", "gw/borrow-api/v4/borrower/face-plus/verify", r -> verify(b, r));
        b.route(Server.SAAS_API, "GET", "v1/user-identity/verify", r -> identity(b, r));
        b.route(Server.SAAS_API, "POST", "v1/face-recon/biz-token", r -> bizToken(b, r));
        b.route(Server.SAAS_API, "POST", "v1/face-recon/verify", r -> verify(b, r));
        // 定位和网络类型
        b.route(Server.BORROWER, "POST", "api/v2/borrower/agent/attribute", r -> location(b, r));
    }

    /** Adds a borrower (with no checked identity yet) and its account, signed in under the session key; returns its record. */
    public static Map<String, Object> addBorrower(Backend b, String sessionKey, String cellphone) {
        Map<String, Object> account = AccountApi.addAccount(b, cellphone, null);
        b.table(AccountApi.SESSIONS).put(sessionKey, account.get("userId"));
        return AccountApi.borrower(b, sessionKey);
    }

    /** A new borrower (with no checked identity yet) of an account. */
    static Map<String, Object> newBorrower(Backend b, String cellphone) {
        Map<String, Object> borrower = new LinkedHashMap<>();
        borrower.put("id", String.valueOf(b.table(BORROWERS).size() + 1));
        borrower.put("cellphone", cellphone);
        borrower.put("idPhotos", new ArrayList<String>());
        b.table(BORROWERS).put((String) borrower.get("id"), borrower);
        return borrower;
    }

    /** The borrower of the session key in the Authorization header, else in a cookie. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> borrower(Backend b, Request r) {
        String session = r.header("Authorization");
        Object id = session == null ? null : AccountApi.borrowerId(b, session);
        String cookies = r.header("Cookie");
        for (String cookie : cookies == null || id != null ? new String[0] : cookies.split(";")) {
            id = AccountApi.borrowerId(b, cookie.substring(cookie.indexOf('=') + 1).trim());
            if (id != null) {
                break;
            }
        }
        return id == null ? null : (Map<String, Object>) b.table(BORROWERS).get(id);
    }

    private static Object validate(Backend b, Request r) {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        String name = r.param("name");
        String ssn = r.param("ssn");
        if (name == null || name.isBlank() || !validSsn(ssn)) {
            return error("ID_INVALID", "姓名或身份证号码有误，请核对");
        }
        if (borrower.get("ssn") != null && !borrower.get("ssn").equals(ssn)) {
            return error("ID_MISMATCH", "身份证与已认证的信息不一致");
        }
        borrower.put("checkedName", name);
        borrower.put("checkedSsn", ssn);
        return ServicesApi.wrap(Map.of("result", true));
    }

    @SuppressWarnings("unchecked")
    private static Object upload(Backend b, Request r) throws Exception {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        Backend.Part photo = r.part("file_IDENTITY_CARD");
        if (photo == null || ImageIO.read(new java.io.ByteArrayInputStream(photo.data)) == null) {
            return error("FILE_INVALID", "照片无法识别，请重新拍摄");
        }
        ((List<String>) borrower.get("idPhotos")).add(photo.fileName);
        return ServicesApi.wrap(Map.of());
    }

    @SuppressWarnings("unchecked")
    private static Object details(Backend b, Request r) {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        String ssn = r.param("ssn");
        if (ssn == null || !ssn.equals(borrower.get("checkedSsn")) || !String.valueOf(r.param("name")).equals(borrower.get("checkedName"))) {
            return error("ID_NOT_CHECKED", "证件信息与校验的不一致，请重新认证");
        }
        if (((List<String>) borrower.get("idPhotos")).size() < 2) {
            return error("PHOTO_MISSING", "请上传身份证正反面照片");
        }
        String deadline = r.param("deadline");
        Matcher end = Pattern.compile("-(\\d{8})$").matcher(deadline == null ? "" : deadline);
        if (end.find() && LocalDate.parse(end.group(1), DAY).isBefore(LocalDate.now())) {
            return error("ID_EXPIRED", "身份证已过期");
        }
        borrower.put("name", r.param("name"));
        borrower.put("ssn", ssn);
        borrower.put("address", r.param("address"));
        borrower.put("issuer", r.param("issuer"));
        borrower.put("deadline", deadline);
        borrower.put("nation", r.param("nation"));
        return ServicesApi.wrap(Map.of("result", true));
    }

    private static Object summary(Backend b, Request r) throws Exception {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Backend.status(401, Map.of("errorCode", "SESSION_EXPIRED", "errorMessage", "请重新登录"));
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("name", borrower.get("name"));
        summary.put("ssn", borrower.get("ssn"));
        summary.put("cellphone", borrower.get("cellphone"));
        summary.put("loanAppId", borrower.getOrDefault("loanAppId", 0));
        return summary;
    }

    private static Object identity(Backend b, Request r) throws Exception {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Backend.status(401, Map.of("errorCode", "SESSION_EXPIRED", "errorMessage", "请重新登录"));
        }
        Map<String, Object> identity = new LinkedHashMap<>();
        identity.put("name", borrower.get("name"));
        identity.put("ssn", borrower.get("ssn"));
        identity.put("signPlace", borrower.get("issuer"));
        identity.put("deadLine", borrower.get("deadline"));
        identity.put("address", borrower.get("address"));
        identity.put("identityCardInfoComplete", borrower.get("ssn") != null);
        return identity;
    }

    /** bizTokenReq: the URL-encoded JSON of the check (comparisonType, livenessType, idcardName, idcardNumber, ...). */
    private static Object bizToken(Backend b, Request r) throws Exception {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Backend.status(401, Map.of("errorCode", "SESSION_EXPIRED", "errorMessage", "请重新登录"));
        }
        Map<?, ?> req = Backend.JSON.readValue(r.query.getOrDefault("bizTokenReq", "{}"), Map.class);
        if (borrower.get("ssn") == null) {
            return Backend.status(400, Map.of("errorCode", "ID_NOT_VERIFIED", "errorMessage", "请先完成实名认证"));
        }
        if (!"OPTIMUM_COMPARISON".equals(req.get("comparisonType"))
                || !borrower.get("ssn").equals(req.get("idcardNumber")) || !borrower.get("name").equals(req.get("idcardName"))) {
            return Backend.status(400, Map.of("errorCode", "FACE_ID_MISMATCH", "errorMessage", "比对的身份与实名认证的不一致"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        b.table(FACE_TOKENS).put(token, Map.of("borrowerId", borrower.get("id"), "idcardNumber", borrower.get("ssn")));
        return Map.of("bizToken", token, "requestId", UUID.randomUUID().toString());
    }

    /** megliveData: the liveness data (the Megvii stand-in's Base64 photo); PASSED when it shows the token's person. */
    private static Object verify(Backend b, Request r) throws Exception {
        Map<String, Object> borrower = borrower(b, r);
        Map<?, ?> check = (Map<?, ?>) b.table(FACE_TOKENS).remove(String.valueOf(r.query.get("bizToken")));
        if (borrower == null || check == null || !borrower.get("id").equals(check.get("borrowerId"))) {
            return Backend.status(400, Map.of("errorCode", "BIZ_TOKEN_INVALID", "errorMessage", "人脸识别已失效，请重新识别"));
        }
        Backend.Part data = r.part("megliveData");
        String person = null;
        try {
            byte[] photo = Base64.getDecoder().decode(new String(data.data, StandardCharsets.UTF_8).trim());
            person = PictureText.value(PictureText.comment(photo), "公民身份号码");
        } catch (RuntimeException e) {
            // not liveness data: no person in it
        }
        String status = check.get("idcardNumber").equals(person) ? "PASSED" : "FAILED";
        borrower.put("faceReconStatus", status);
        long now = System.currentTimeMillis();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", b.table("face_checks").size() + 1);
        result.put("faceReconChannel", "MEGVII");
        result.put("faceReconStatus", status);
        result.put("gmtCreate", now);
        result.put("gmtUpdate", now);
        b.table("face_checks").put(String.valueOf(result.get("id")), result);
        return result;
    }

    private static Object location(Backend b, Request r) {
        Map<String, Object> borrower = borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("borrowerId", borrower.get("id"));
        record.put("actionType", r.query.get("actionType"));
        for (String field : new String[] {"lat", "lng", "locType", "signalType"}) {
            record.put(field, r.param(field));
        }
        try {
            Double.parseDouble(r.param("lat"));
            Double.parseDouble(r.param("lng"));
        } catch (RuntimeException e) {
            return ServicesApi.wrap(Map.of("result", false));
        }
        b.table(LOCATIONS).put(String.valueOf(b.table(LOCATIONS).size() + 1), record);
        return ServicesApi.wrap(Map.of("result", true));
    }

    /** 18 characters, the date of birth a real day, the last one the ISO 7064 MOD 11-2 check character. */
    static boolean validSsn(String ssn) {
        if (ssn == null || !ssn.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(ssn.substring(6, 14), DAY);
            if (birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (ssn.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == ssn.charAt(17);
    }
}
