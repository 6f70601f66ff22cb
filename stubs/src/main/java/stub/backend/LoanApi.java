/*
 * The backend stand-in's loan area: the native loan app's borrowers and loan applications, and the lender's
 * decisions on them.
 *
 * Borrower: OcrApi's record (table OcrApi.BORROWERS, by id; the session key in the request's Authorization header or
 * in a cookie names it through AccountApi.SESSIONS). This area reads its id, cellphone, name, ssn, address, issuer, deadline
 * ("yyyyMMdd-yyyyMMdd", or an end that is not a date for a card without end), faceReconStatus and city (where the
 * borrower lives, null when unknown), and keeps in it:
 *   loanAppId       long, the current application (0: none)
 *   bankAccountNum  int, bank cards bound (the card area sets it)
 * Loan application: table LOAN_APPS, by id (String.valueOf(long)):
 *   id, borrowerId, productCode, appSource, marketChannel, amount (long, yuan), maturity (String), loanId (long,
 *   given on approval)
 *   status / subStatus   L_APPLY: APPLY_INFO (created) -> REQUIRE_AUTHORIZED (base information saved)
 *                        L_APPROVE (submitted, in review)
 *                        L_CONFIRMING_LOAN (approved: to confirm and sign)
 *                        L_INCREASE_CREDIT (a higher credit asked for, AuthApi; in review)
 *                        L_ISSUE: ISSUING (funds ready: SignApi.fund) -> ISSUED | ISSUE_FAILED_INVALID_BANKCARD
 *                        L_ERROR: REJECTED (rejectCategory COMMON_REJECT or BLACKLIST_REJECT, applyRejectTimeLimit ms)
 *                        L_CLOSE: SETTLED
 *   approvedLoanAmount (long), insurance (boolean: the borrower can fill in the insurance form),
 *   increaseCreditProcesses (int: the higher-credit processes submitted, AuthApi)
 *   materials       Map configCode -> the JSON object the app saved (ULOAN_BASEINFO: ULOAN_baseinfo, ULOAN_contactinfo)
 *   authorizations  Map name -> Boolean: the REQUIRED and OPTIONAL items (FACE_RECOGNITION also counts as done when
 *                   the borrower's faceReconStatus is PASSED); the authorisation areas set them
 *   createdTime, submittedTime, approvedTime, acceptedTime, confirmLoanTime (withdrawn: SignApi), loanStartDate
 *   (issued), settledDate: epoch ms, 0 = not yet; the approval expires APPROVAL_VALID after approvedTime (an NBA
 *   credit at its expiredTime)
 * The app's requests move an application (create, save base information, submit; signing and withdrawal: SignApi,
 * which serves accepted-application and adds L_CONTRACT and L_PREPARING_FUND); the lender's staff
 * decide the rest with decide(...) or POST admin/loan?cellphone=&decision=[&credit=] on the borrower server.
 * Also here: unread messages (MESSAGES), the CMS dictionaries and banners, the loan-market ads and the credit
 * inquiry link the status screens show.
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class LoanApi {
    /** Tables: applications by id; messages by id (borrowerId, title, content, time, read); CMS dictionary type ->
     * list of {key, value}; banner type -> list of {name, image, link}; CMS item type (a notice) -> list of {title,
     * content}; ad type -> list of ads; ad clicks. */
    public static final String LOAN_APPS = "loan_apps", MESSAGES = "messages", DICTIONARIES = "cms_dictionaries",
            BANNERS = "cms_banners", ITEMS = "cms_items", ADS = "loan_ads", AD_CLICKS = "loan_ad_clicks";
    /** The authorisations an application needs before it can be submitted, and those it may add. */
    public static final List<String> REQUIRED = List.of("FACE_RECOGNITION", "TELECOM");
    public static final List<String> OPTIONAL = List.of("JINGDONG_AGENCY", "CREDIT_CARD", "REVENUE_EXPENDITURE",
            "ACCUMULATION_FUND_AGENCY", "SOCIAL_SECURITY_AGENCY", "EDUCATIONAL", "CREDIT_AGENCY", "INSURANCE_POLICY");
    public static final String BASE_INFO = "ULOAN_BASEINFO";
    /** How long a rejected borrower waits before applying again. */
    static final long REJECT_WAIT = 30L * 24 * 60 * 60 * 1000;
    /** How long an approval may be signed, and the native product's least and most credit (yuan). */
    static final long APPROVAL_VALID = 7L * 24 * 60 * 60 * 1000, MIN_CREDIT = 1000, MAX_CREDIT = 50000;
    private static final AtomicLong IDS = new AtomicLong(1000);

    private LoanApi() {
    }

    static void register(Backend b) {
        Server s = Server.BORROWER;
        // 借款人和当前借款
        b.route(s, "GET", "api/v2/borrower/loanapp/current", r -> withBorrower(b, r, br -> ServicesApi.wrap(current(b, br))));
        b.route(s, "GET", "api/v2/borrower/info", r -> withBorrower(b, r, br -> ServicesApi.wrap(info(b, br))));
        b.route(s, "GET", "api/v2/borrower/identitycard/info", r -> withBorrower(b, r, br -> ServicesApi.wrap(identity(br))));
        b.route(s, "GET", "api/v2/user/appmsgs/unreadNum", r -> withBorrower(b, r, br -> ServicesApi.wrap(Map.of("unreadNum",
                b.table(MESSAGES).values().stream().map(m -> (Map<?, ?>) m)
                        .filter(m -> br.get("id").equals(m.get("borrowerId")) && !Boolean.TRUE.equals(m.get("read"))).count()))));
        // 申请借款: 创建、基本信息、授权、提交
        b.route(s, "POST", "api/v2/borrower/loanapp/loan-application", r -> withBorrower(b, r, br -> create(b, br, r)));
        b.route(s, "GET", "api/v2/borrower/loanapp/materials", r -> withApp(b, r, r.param("loanAppId"),
                (br, app) -> ServicesApi.wrap(materials(app).getOrDefault(r.param("configCode"), Map.of()))));
        b.route(s, "POST", "api/v2/borrower/loanapp/materials", r -> withApp(b, r, r.query.get("loanAppId"), (br, app) -> saveMaterials(r, app)));
        b.route(s, "GET", "api/v2/borrower/creditSource/{loanAppId}", r -> withApp(b, r, r.pathParams.get("loanAppId"),
                (br, app) -> ServicesApi.wrap(authStatus(br, app))));
        b.route(s, "POST", "api/v2/borrower/loanapp/{loanAppId}/submit", r -> withApp(b, r, r.pathParams.get("loanAppId"), LoanApi::submit));
        b.route(s, "POST", "api/v2/borrower/loanapp/accepted-application", r -> withApp(b, r, r.param("loanAppId"), SignApi::accept));
        b.route(s, "GET", "api/v2/loanappApi/borrower/uid/apps/{loanAppId}/statuslog", r -> withApp(b, r, r.pathParams.get("loanAppId"),
                (br, app) -> ServicesApi.wrap(statusLog(app))));
        // 放款中的保险、被拒后的推荐、征信查询 (gateway)
        b.route(Server.API, "GET", "gw/borrow-api/v4/borrowers/{borrowerId}/insurance/self-policy/{loanAppId}/show",
                r -> withApp(b, r, r.pathParams.get("loanAppId"), (br, app) -> Map.of("result", Boolean.TRUE.equals(app.get("insurance")))));
        b.route(Server.API, "GET", "gw/loanriver-backend/app/v1/ads", r -> Map.of("list", b.table(ADS).getOrDefault(r.param("type"), List.of())));
        b.route(Server.API, "POST", "gw/loanriver-backend/app/v1/click", r -> {
            b.table(AD_CLICKS).put(String.valueOf(b.table(AD_CLICKS).size() + 1), r.params());
            return Map.of();
        });
        b.route(Server.API, "GET", "gw/borrow-api/v4/third-party/txxy/open-url/{borrowerId}", r -> withBorrower(b, r, br ->
                Map.of("url", Server.HOMEPAGE.url() + "h5app/credit-inquiry.html?borrowerId=" + br.get("id"))));
        // CMS: 数据字典（基本信息的选项）、Banner 和提示
        b.route(Server.CMS, "GET", "feapi/dictionary/arrayed", r -> {
            List<?> list = (List<?>) b.table(DICTIONARIES).getOrDefault(r.param("type"), List.of());
            return ServicesApi.wrap(Map.of("totalRecords", list.size(), "list", list));
        });
        b.route(Server.CMS, "GET", "feapi/banners", r -> ServicesApi.wrap(Map.of("list", b.table(BANNERS).getOrDefault(r.param("type"), List.of()))));
        b.route(Server.CMS, "GET", "feapi/items", r -> ServicesApi.wrap(Map.of("list", b.table(ITEMS).getOrDefault(r.param("type"), List.of()))));
        // 放贷人员的决定
        b.route(s, "POST", "admin/loan", r -> {
            try {
                return decide(b, r.param("cellphone"), r.param("decision"),
                        r.param("credit") == null ? 0 : Long.parseLong(r.param("credit")));
            } catch (IllegalArgumentException | IllegalStateException e) {
                return Backend.status(400, Map.of("error", e.getMessage()));
            }
        });
    }

    /**
     * What the lender's staff decide on the borrower's current application: approve or reject (blacklist: rejected
     * for the blacklist) one in review, issue or fail to issue (invalid bank card) an accepted one, settle an issued
     * one. Returns the application.
     */
    public static synchronized Map<String, Object> decide(Backend b, String cellphone, String decision) {
        return decide(b, cellphone, decision, 0);
    }

    /**
     * As above; a higher-credit review ends as an approval again: approve gives it the credit (yuan, at most the
     * product's maximum), reject keeps the old one.
     */
    public static synchronized Map<String, Object> decide(Backend b, String cellphone, String decision, long credit) {
        Map<String, Object> app = null;
        for (Object o : b.table(OcrApi.BORROWERS).values()) {
            Map<?, ?> br = (Map<?, ?>) o;
            if (String.valueOf(cellphone).equals(br.get("cellphone"))) {
                app = app(b, br.get("loanAppId"));
            }
        }
        if (app == null) {
            throw new IllegalArgumentException("no application of " + cellphone);
        }
        String status = (String) app.get("status");
        long now = System.currentTimeMillis();
        if ("L_INCREASE_CREDIT".equals(status) && ("approve".equals(decision) || "reject".equals(decision))) {
            if ("approve".equals(decision)) {
                if (credit <= 0 || credit > MAX_CREDIT) {
                    throw new IllegalArgumentException("no credit " + credit);
                }
                app.put("approvedLoanAmount", credit);
                app.put("approvedTime", now);
            }
            move(app, "L_CONFIRMING_LOAN", null);
            return app;
        }
        switch (String.valueOf(decision)) {
            case "approve":
                expect(app, "L_APPROVE".equals(status));
                move(app, "L_CONFIRMING_LOAN", null);
                app.put("loanId", app.get("id"));
                app.put("approvedLoanAmount", app.get("amount"));
                app.put("approvedTime", now);
                break;
            case "reject":
            case "blacklist":
                expect(app, "L_APPLY".equals(status) || "L_APPROVE".equals(status));
                move(app, "L_ERROR", "REJECTED");
                app.put("rejectCategory", "reject".equals(decision) ? "COMMON_REJECT" : "BLACKLIST_REJECT");
                app.put("applyRejectTimeLimit", REJECT_WAIT);
                break;
            case "issue":
                expect(app, "L_ISSUE".equals(status) && !"ISSUED".equals(app.get("subStatus")));
                move(app, "L_ISSUE", "ISSUED");
                app.put("loanStartDate", now);
                break;
            case "fail":
                expect(app, "L_ISSUE".equals(status) && "ISSUING".equals(app.get("subStatus")));
                move(app, "L_ISSUE", "ISSUE_FAILED_INVALID_BANKCARD");
                break;
            case "settle":
                expect(app, "L_ISSUE".equals(status) && "ISSUED".equals(app.get("subStatus")));
                move(app, "L_CLOSE", "SETTLED");
                app.put("settledDate", now);
                break;
            default:
                throw new IllegalArgumentException("no decision " + decision);
        }
        return app;
    }

    private static void expect(Map<String, Object> app, boolean allowed) {
        if (!allowed) {
            throw new IllegalStateException("application " + app.get("id") + " is " + app.get("status") + "/" + app.get("subStatus"));
        }
    }

    private static void move(Map<String, Object> app, String status, String subStatus) {
        app.put("status", status);
        app.put("subStatus", subStatus);
        app.put("currentStatusTime", System.currentTimeMillis());
    }

    interface BorrowerHandler {
        Object handle(Map<String, Object> borrower) throws Exception;
    }

    interface AppHandler {
        Object handle(Map<String, Object> borrower, Map<String, Object> app) throws Exception;
    }

    /** The borrower as OcrApi knows it: the session key of the Authorization header, or of a cookie. */
    private static Object withBorrower(Backend b, Request r, BorrowerHandler handler) throws Exception {
        Map<String, Object> borrower = OcrApi.borrower(b, r);
        if (borrower == null) {
            return Map.of("result", "login");
        }
        synchronized (LoanApi.class) {
            return handler.handle(borrower);
        }
    }

    /** The borrower's own application of that id, or the server's error. */
    private static Object withApp(Backend b, Request r, String loanAppId, AppHandler handler) throws Exception {
        return withBorrower(b, r, br -> {
            Map<String, Object> app = app(b, loanAppId);
            if (app == null || !br.get("id").equals(app.get("borrowerId"))) {
                return error("LOAN_APP_NOT_FOUND", "借款申请不存在");
            }
            return handler.handle(br, app);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> app(Backend b, Object id) {
        return id == null ? null : (Map<String, Object>) b.table(LOAN_APPS).get(String.valueOf(id));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> materials(Map<String, Object> app) {
        return (Map<String, Object>) app.get("materials");
    }

    private static Map<String, Object> current(Backend b, Map<String, Object> borrower) {
        Map<String, Object> app = app(b, borrower.get("loanAppId"));
        Map<String, Object> m = new LinkedHashMap<>();
        if (app == null) {
            return m;
        }
        m.put("loanAppId", app.get("id"));
        m.put("approveLoanId", app.getOrDefault("loanId", 0L));
        m.put("productCode", app.get("productCode"));
        m.put("marketChannel", app.get("marketChannel"));
        m.put("amount", String.valueOf(app.get("amount")));
        m.put("approvedLoanAmount", app.getOrDefault("approvedLoanAmount", 0L));
        m.put("status", app.get("status"));
        m.put("subStatus", app.get("subStatus"));
        m.put("appDate", app.get("createdTime"));
        m.put("checkPassDate", app.getOrDefault("approvedTime", 0L));
        m.put("loanStartDate", app.getOrDefault("loanStartDate", 0L));
        m.put("settledDate", app.getOrDefault("settledDate", 0L));
        m.put("rejectCategory", app.get("rejectCategory"));
        m.put("applyRejectTimeLimit", app.getOrDefault("applyRejectTimeLimit", 0L));
        m.put("display", true);
        // 倒计时: what is left of the approval, from now
        m.put("countdown", Math.max(0L, expiry(app) - System.currentTimeMillis()));
        m.put("confirmLoanDate", app.getOrDefault("confirmLoanTime", 0L));
        m.put("productMinCredit", MIN_CREDIT);
        m.put("productMaxCredit", MAX_CREDIT);
        m.put("isMaxCredit", ((Number) app.getOrDefault("approvedLoanAmount", 0L)).longValue() >= MAX_CREDIT);
        m.put("increaseCreditProcessesCount", app.getOrDefault("increaseCreditProcesses", 0));
        return m;
    }

    /** When the approval expires: an NBA credit's expiredTime, else approvedTime and APPROVAL_VALID. */
    private static long expiry(Map<String, Object> app) {
        return (long) app.getOrDefault("expiredTime", (long) app.getOrDefault("approvedTime", 0L) + APPROVAL_VALID);
    }

    private static Map<String, Object> info(Backend b, Map<String, Object> borrower) {
        Map<String, Object> app = app(b, borrower.get("loanAppId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("aid", Integer.parseInt((String) borrower.get("id")));
        m.put("name", borrower.get("name"));
        m.put("ssn", borrower.get("ssn"));
        m.put("gender", gender((String) borrower.get("ssn")));
        m.put("cellphone", borrower.get("cellphone"));
        m.put("city", borrower.get("city"));
        m.put("bankAccountNum", borrower.getOrDefault("bankAccountNum", 0));
        m.put("specialActor", Boolean.TRUE.equals(borrower.get("specialActor")));
        m.put("loanAppId", app == null ? 0L : app.get("id"));
        if (app != null) {
            m.put("status", app.get("status"));
            m.put("loanAppStatus", app.get("subStatus"));
            m.put("productCode", app.get("productCode"));
        }
        return m;
    }

    /** 男 when the ID number's 17th digit is odd. */
    private static String gender(String ssn) {
        return ssn == null || ssn.length() != 18 ? null : (ssn.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    private static Map<String, Object> identity(Map<String, Object> borrower) {
        String deadline = (String) borrower.get("deadline");
        boolean expired = false;
        if (deadline != null && deadline.matches(".*-\\d{8}")) {
            expired = LocalDate.parse(deadline.substring(deadline.length() - 8), DateTimeFormatter.BASIC_ISO_DATE).isBefore(LocalDate.now());
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", borrower.get("name"));
        m.put("ssn", borrower.get("ssn"));
        m.put("signPlace", borrower.get("issuer"));
        m.put("deadLine", deadline);
        m.put("address", borrower.get("address"));
        m.put("identityCardInfoComplete", borrower.get("ssn") != null);
        m.put("expired", expired);
        return m;
    }

    /** A new application needs the borrower's checked ID, and no other one open. */
    private static Object create(Backend b, Map<String, Object> borrower, Request r) {
        if (borrower.get("ssn") == null) {
            return error("ID_NOT_VERIFIED", "请先完成实名认证");
        }
        Map<String, Object> open = app(b, borrower.get("loanAppId"));
        if (open != null && !List.of("L_ERROR", "L_CLOSE").contains(open.get("status"))) {
            return error("LOAN_APP_EXISTS", "您有一笔借款正在进行中");
        }
        if (open != null && "REJECTED".equals(open.get("subStatus"))
                && System.currentTimeMillis() < (long) open.get("currentStatusTime") + (long) open.get("applyRejectTimeLimit")) {
            return error("LOAN_APP_REJECTED", "您的借款申请未通过，请稍后再申请");
        }
        Map<String, Object> params = r.params();
        long id = IDS.incrementAndGet();
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("id", id);
        app.put("borrowerId", borrower.get("id"));
        app.put("productCode", params.get("productCode"));
        app.put("appSource", params.get("appSource"));
        app.put("marketChannel", params.get("appStatusExt_marketChannelCode"));
        app.put("amount", Long.parseLong(String.valueOf(params.getOrDefault("loan_appAmount", 0))));
        app.put("maturity", params.get("loan_maturity"));
        app.put("materials", new LinkedHashMap<String, Object>());
        app.put("authorizations", new LinkedHashMap<String, Boolean>());
        app.put("createdTime", System.currentTimeMillis());
        move(app, "L_APPLY", "APPLY_INFO");
        b.table(LOAN_APPS).put(String.valueOf(id), app);
        borrower.put("loanAppId", id);
        return ServicesApi.wrap(Map.of("applicationId", id));
    }

    /** Base information needs the loan purpose and two contacts with name, relation and phone. */
    @SuppressWarnings("unchecked")
    private static Object saveMaterials(Request r, Map<String, Object> app) throws Exception {
        Map<String, Object> body = Backend.JSON.readValue(r.body, Map.class);
        String configCode = r.query.get("configCode");
        if (BASE_INFO.equals(configCode)) {
            Map<String, Object> info = (Map<String, Object>) body.get("ULOAN_baseinfo");
            List<Map<String, Object>> contacts = (List<Map<String, Object>>) body.get("ULOAN_contactinfo");
            boolean complete = info != null && !blank(info.get("loan_purpose")) && contacts != null && contacts.size() >= 2;
            for (int i = 0; complete && i < contacts.size(); i++) {
                Map<String, Object> c = contacts.get(i);
                complete = !blank(c.get("contact_name")) && !blank(c.get("contact_relation")) && !blank(c.get("contact_phone"));
            }
            if (!complete) {
                return error("BASE_INFO_INCOMPLETE", "基本信息不完整");
            }
        }
        materials(app).put(configCode, body);
        if (BASE_INFO.equals(configCode) && "L_APPLY".equals(app.get("status"))) {
            move(app, "L_APPLY", "REQUIRE_AUTHORIZED");
        }
        return ServicesApi.wrap(Map.of("result", true));
    }

    private static boolean blank(Object o) {
        return o == null || String.valueOf(o).isBlank();
    }

    @SuppressWarnings("unchecked")
    private static boolean authorized(Map<String, Object> borrower, Map<String, Object> app, String name) {
        return Boolean.TRUE.equals(((Map<String, Object>) app.get("authorizations")).get(name))
                || "FACE_RECOGNITION".equals(name) && "PASSED".equals(borrower.get("faceReconStatus"));
    }

    private static Map<String, Object> authStatus(Map<String, Object> borrower, Map<String, Object> app) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String list : new String[] {"requiredList", "nonRequiredList"}) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String name : list.equals("requiredList") ? REQUIRED : OPTIONAL) {
                items.add(Map.of("name", name, "authorized", authorized(borrower, app, name)));
            }
            m.put(list, items);
        }
        return m;
    }

    private static Object submit(Map<String, Object> borrower, Map<String, Object> app) {
        if (!"L_APPLY".equals(app.get("status")) || !"REQUIRE_AUTHORIZED".equals(app.get("subStatus"))) {
            return error("LOAN_APP_STATUS", "请先填写基本信息");
        }
        for (String name : REQUIRED) {
            if (!authorized(borrower, app, name)) {
                return error("AUTH_REQUIRED", "请先完成必填的授权项");
            }
        }
        move(app, "L_APPROVE", null);
        app.put("submittedTime", System.currentTimeMillis());
        return ServicesApi.wrap(Map.of("result", true));
    }

    private static Map<String, Object> statusLog(Map<String, Object> app) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String time : new String[] {"submittedTime", "approvedTime", "acceptedTime", "currentStatusTime"}) {
            m.put(time, app.getOrDefault(time, 0L));
        }
        return m;
    }
}
