/*
 * The backend stand-in's authorisation area: the data a borrower authorises for the current loan application and
 * the sites that hold it (the carrier, the housing-fund and social-insurance centres of a city, insurers, net banks,
 * credit-card issuers, JD, the credit centre, the education page), and the higher-credit process.
 *
 * The sites' accounts (what the borrower has at each site): table ACCOUNTS, key "<site>:<account>" -> {password,
 * sms (Boolean: the site asks for an SMS code at login), code (the credit centre's identity code), name and
 * cellphone (a credit card's holder and reserved phone)}; a run or a test adds them with addAccount(...). The sites:
 * "telecom" (account: the cellphone), the fund and insurance websites of the login forms ("housefund-<fullcode>",
 * "socialinsurance-<fullcode>"), an insurer's website, a bank's organizationId (account: the login name, the card
 * number or the ID number, as the bank's loginType says), "creditcard" (account: the card number), "jingdong",
 * "creditcenter".
 * What it "sends" by SMS: table CODES, key "<site>:<account>" -> the last code; the credit centre's picture captcha:
 * table CAPTCHAS, borrower id -> code (drawn in the PNG it answers).
 * The borrower is the one whose session key the Authorization header or a cookie carries (AccountApi.SESSIONS).
 * State: the carrier's task of an application (TELECOM_TASKS, by loan application id), the net banks' crawl tasks
 * (BANK_TASKS, by task id), the bound insurance policies (POLICIES, by application id), the pending JD SMS step
 * (JD_TOKENS, token -> account) and the carrier's password-reset tokens (RESET_TOKENS, token -> cellphone). Each
 * authorisation done sets authorizations[name] of the application (LoanApi's record); the carrier and the net banks
 * answer a login a moment later (an asynchronous task that the app polls).
 * Processes (GET api/v2/borrower/loanapp/process/conditions, POST .../process/complete): "increase_credit" lists
 * the optional authorisations of LoanApi.OPTIONAL with whether each is done, and its completion (one at least done)
 * moves an approved application (L_CONFIRMING_LOAN) to L_INCREASE_CREDIT (counted in its increaseCreditProcesses);
 * once there, one more completion (the supplement) is taken. Another process's conditions are the list under its
 * name in the application's "processConditions" map (maps of processConditionId, conditionType, conditionContent,
 * isCompleted, isRequired, displayWording), which the area of that process fills.
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class AuthApi {
    public static final String ACCOUNTS = "auth_accounts", CODES = "auth_codes", CAPTCHAS = "auth_captchas",
            TELECOM_TASKS = "telecom_tasks", BANK_TASKS = "bank_tasks", POLICIES = "policies", JD_TOKENS = "jd_tokens",
            RESET_TOKENS = "telecom_reset_tokens";
    /** How long a site takes to answer a login. */
    static final long ANSWER_MS = 300;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService SITES = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "auth-sites");
        t.setDaemon(true);
        return t;
    });

    /** The supported cities of the fund centres: province -> {city, fullcode}. */
    private static final String[][] HOUSEFUND_CITIES = {{"北京", "北京市", "110100"}, {"上海", "上海市", "310100"},
            {"广东", "广州市", "440100"}, {"广东", "深圳市", "440300"}, {"浙江", "杭州市", "330100"}, {"四川", "成都市", "510100"}};
    private static final String[][] SOCIAL_CITIES = {{"北京", "北京市", "110100"}, {"上海", "上海市", "310100"},
            {"广东", "广州市", "440100"}, {"广东", "深圳市", "440300"}};
    /** Insurers: website, name, online. */
    private static final Object[][] INSURERS = {{"pingan", "中国平安", true}, {"chinalife", "中国人寿", true},
            {"cpic", "太平洋保险", true}, {"taikang", "泰康人寿", false}};
    /** Net banks for the bank statement: organizationId, name, loginType. */
    private static final String[][] BANKS = {{"CMB", "招商银行", "card"}, {"ICBC", "中国工商银行", "id"},
            {"CCB", "中国建设银行", "username"}, {"ABC", "中国农业银行", "card"}, {"BOC", "中国银行", "id"}};
    /** Credit card issuers: acronym, name, the first six digits of their credit cards. */
    private static final String[][] CARD_ISSUERS = {{"CMB", "招商银行", "622575"}, {"ICBC", "中国工商银行", "625330"},
            {"CCB", "中国建设银行", "436742"}, {"CITIC", "中信银行", "622690"}, {"SPDB", "浦发银行", "622521"}};

    private AuthApi() {
    }

    static void register(Backend b) {
        Server s = Server.BORROWER;
        // 运营商
        route(b, "POST", "api/v2/borrower/telecom/async/submit", "loanId", AuthApi::telecomSubmit);
        route(b, "GET", "api/v2/borrower/telecom/async_task/status", "loanId", (br, app, r) -> {
            Map<String, Object> task = telecomTask(b, app);
            if (task == null) {
                return error("TELECOM_NO_TASK", "请先提交运营商授权");
            }
            // the task's state, which the submit answered with its id
            Map<String, Object> status = new LinkedHashMap<>(task);
            status.remove("asyncTaskId");
            return ServicesApi.wrap(status);
        });
        route(b, "POST", "api/v2/borrower/telecom/captcha/v2", null, (br, app, r) -> {
            Map<String, Object> task = telecomTask(b, app);
            if (task == null || !String.valueOf(r.param("token")).equals(task.get("token"))) {
                return error("TELECOM_TOKEN", "授权已失效，请重新提交");
            }
            sendCode(b, "telecom:" + task.get("cellphone"));
            return ServicesApi.wrap(Map.of("status", "success"));
        });
        route(b, "POST", "api/v2/borrower/telecom/confirmation/async", "loanId", AuthApi::telecomConfirm);
        route(b, "POST", "api/v2/borrower/telecom/password/reset/application/v2", "appId", (br, app, r) -> {
            String phone = r.param("phone");
            if (!String.valueOf(phone).equals(br.get("cellphone")) || account(b, "telecom:" + phone) == null) {
                return ServicesApi.wrap(Map.of("status", "ERROR_OTHER", "finish", false, "message", "该手机号不能重置服务密码"));
            }
            String token = UUID.randomUUID().toString();
            b.table(RESET_TOKENS).put(token, phone);
            sendCode(b, "telecom-reset:" + phone);
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("token", token);
            vo.put("smsRequired", true);
            vo.put("website", website(phone));
            vo.put("name", "重置服务密码");
            vo.put("category", "TELECOM");
            vo.put("categoryName", "手机运营商");
            vo.put("cellphone", phone);
            return ServicesApi.wrap(Map.of("status", "OK", "finish", true, "applyVo", vo));
        });
        route(b, "POST", "api/v2/borrower/telecom/password/reset/sms/v2", null, (br, app, r) -> {
            if (!String.valueOf(r.param("phone")).equals(b.table(RESET_TOKENS).get(String.valueOf(r.param("token"))))) {
                return error("TELECOM_TOKEN", "重置已失效，请重新申请");
            }
            sendCode(b, "telecom-reset:" + r.param("phone"));
            return ServicesApi.wrap(Map.of());
        });
        route(b, "POST", "api/v2/borrower/telecom/password/reset/v2", null, (br, app, r) -> {
            String phone = r.param("phone");
            if (!String.valueOf(phone).equals(b.table(RESET_TOKENS).get(String.valueOf(r.param("token"))))) {
                return error("TELECOM_TOKEN", "重置已失效，请重新申请");
            }
            if (!codeMatches(b, "telecom-reset:" + phone, r.param("captcha"))) {
                return error("SMS_CAPTCHA_ERROR", "短信验证码错误");
            }
            if (!String.valueOf(r.param("password")).matches("\\d{6}")) {
                return error("TELECOM_PASSWORD", "服务密码须为6位数字");
            }
            account(b, "telecom:" + phone).put("password", r.param("password"));
            b.table(RESET_TOKENS).remove(r.param("token"));
            return ServicesApi.wrap(Map.of());
        });

        // 公积金、社保
        for (String kind : new String[] {"housefund", "socialinsurance"}) {
            String[][] cities = kind.equals("housefund") ? HOUSEFUND_CITIES : SOCIAL_CITIES;
            b.route(s, "GET", "api/v2/borrower/" + kind + "/cities", r -> ServicesApi.wrap(Map.of("cities", cities(cities))));
            b.route(s, "GET", "api/v2/borrower/" + kind + "/loginform", r -> {
                Map<String, Object> form = form(kind, cities, r.param("regionCode"));
                return form == null ? error("CITY_NOT_SUPPORTED", "暂不支持该城市") : ServicesApi.wrap(form);
            });
            route(b, "POST", "api/v2/borrower/" + kind + "/authorization", "loanId", (br, app, r) -> {
                String website = String.valueOf(r.param("website"));
                Map<String, Object> form = website.startsWith(kind + "-") ? form(kind, cities, website.substring(kind.length() + 1)) : null;
                if (form == null) {
                    return error("CITY_NOT_SUPPORTED", "暂不支持该城市");
                }
                for (Object field : (List<?>) form.get("fields")) {
                    if (blank(r.param(String.valueOf(((Map<?, ?>) field).get("parameterCode"))))) {
                        return error("FORM_INCOMPLETE", "请填写完整信息");
                    }
                }
                if (!passwordMatches(b, website + ":" + r.param("account"), r.param("password"))) {
                    return error("LOGIN_FAILED", "账号或密码错误");
                }
                authorize(app, kind.equals("housefund") ? "ACCUMULATION_FUND_AGENCY" : "SOCIAL_SECURITY_AGENCY");
                return ServicesApi.wrap(Map.of());
            });
        }

        // 保单
        b.route(s, "GET", "api/v2/authorizations/commercial-insurance/support-websites", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] insurer : INSURERS) {
                list.add(Map.of("website", insurer[0], "websiteName", insurer[1], "online", insurer[2]));
            }
            return ServicesApi.wrap(list);
        });
        route(b, "GET", "api/v2/authorizations/authorization-result", "loanAppId", (br, app, r) ->
                ServicesApi.wrap("INSURANCE_POLICY".equals(r.param("creditSource")) ? policies(b, app) : List.of()));
        route(b, "POST", "api/v2/authorizations/commercial-insurance/confirmations", "loanAppId", AuthApi::insurance);

        // 工资流水（网银）
        b.route(s, "GET", "api/v2/authorizations/bank-statement/support-banks", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] bank : BANKS) {
                list.add(Map.of("id", bank[0], "name", bank[1]));
            }
            return ServicesApi.wrap(list);
        });
        b.route(s, "GET", "api/v2/authorizations/bank-statement/support-banks/{organizationId}", r -> {
            String[] bank = bank(r.pathParams.get("organizationId"));
            return bank == null ? error("BANK_NOT_SUPPORTED", "暂不支持该银行") : ServicesApi.wrap(Map.of("website", bank[0],
                    "type", "bank", "sort", "1", "loginType", bank[2], "organizationId", bank[0]));
        });
        route(b, "POST", "api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth", "loanAppId", AuthApi::bankLogin);
        route(b, "POST", "api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth/wait-task", null, (br, app, r) -> {
            Map<String, Object> task = bankTask(b, app, r);
            if (task == null || !"WAIT".equals(task.get("status"))) {
                return error("BANK_TASK", "认证已失效，请重新登录网银");
            }
            String code = r.param("smsCode");
            task.put("status", "RUNNING");
            task.put("progressMessage", "正在验证");
            later(() -> {
                if (codeMatches(b, task.get("organizationId") + ":" + task.get("account"), code)) {
                    bankComplete(app, task);
                } else {
                    bankFailed(task, "短信验证码错误");
                }
            });
            return ServicesApi.wrap(Map.of("taskInfo", taskInfo(task)));
        });
        route(b, "GET", "api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth/status", null, (br, app, r) -> {
            Map<String, Object> task = bankTask(b, app, r);
            return task == null ? error("BANK_TASK", "认证已失效，请重新登录网银") : ServicesApi.wrap(Map.of("taskInfo", taskInfo(task)));
        });

        // 信用卡
        b.route(s, "GET", "api/v2/lendingchannel/creditcard/validation", r -> {
            String no = String.valueOf(r.param("creditCardNo"));
            String[] issuer = issuer(no);
            if (issuer == null) {
                return ServicesApi.wrap(null);
            }
            return ServicesApi.wrap(Map.of("bankCardNo", no, "bankAcronym", issuer[0], "bankName", issuer[1],
                    "issuingBank", issuer[1], "bankCardType", "CREDIT"));
        });
        b.route(s, "GET", "api/v2/payment-banks/bank-acronyms", r -> {
            Map<String, String> acronyms = new LinkedHashMap<>();
            for (String[] issuer : CARD_ISSUERS) {
                acronyms.put(issuer[0], issuer[1]);
            }
            return ServicesApi.wrap(Map.of("banksAcronym", acronyms));
        });
        route(b, "POST", "api/v2/lendingchannel/creditcard/verify/elements", "appId", (br, app, r) -> {
            String no = String.valueOf(r.param("creditCardNo"));
            String[] issuer = issuer(no);
            Map<String, Object> card = account(b, "creditcard:" + no);
            if (issuer == null || card == null || !String.valueOf(card.get("name")).equals(br.get("name"))
                    || !String.valueOf(card.get("cellphone")).equals(r.param("cellphone"))) {
                return error("CARD_ELEMENTS", "信用卡信息校验失败，请核对卡号和预留手机号");
            }
            String bank = r.param("financialInstitution");
            if (bank != null && !bank.equals(issuer[0])) {
                return error("CARD_BANK", "发卡银行与卡号不符");
            }
            authorize(app, "CREDIT_CARD");
            return ServicesApi.wrap(Map.of());
        });

        // 京东
        route(b, "POST", "api/v2/borrower/ecommercewebsite/authconfirmation", "loanId", AuthApi::jd);
        route(b, "POST", "api/v2/borrower/ecommercewebsite/refetchmsgcode", null, (br, app, r) -> {
            Object account = b.table(JD_TOKENS).get(String.valueOf(r.param("token")));
            if (account == null || !"jingdong".equals(r.param("website"))) {
                return ServicesApi.wrap(Map.of("result", false));
            }
            sendCode(b, "jingdong:" + account);
            return ServicesApi.wrap(Map.of("result", true));
        });

        // 征信中心
        route(b, "POST", "api/v2/borrower/creditcenter/captchav1", null, (br, app, r) ->
                ServicesApi.wrap(Map.of("captchaString", newCaptcha(b, br))));
        route(b, "POST", "api/v2/borrower/creditcenter/authorizationv1", "loanId", AuthApi::creditCenter);

        // 学历（网页表单）
        b.route(Server.CMS, "GET", "mkt/common-workflow/index.html", r -> EDUCATION_PAGE);
        b.route(Server.CMS, "POST", "mkt/common-workflow/api/education", r -> {
            Object id = AccountApi.borrowerId(b, String.valueOf(r.param("token")));
            @SuppressWarnings("unchecked")
            Map<String, Object> br = id == null ? null : (Map<String, Object>) b.table(OcrApi.BORROWERS).get(id);
            Map<String, Object> app = br == null ? null : app(b, br, r.param("loanAppId"));
            if (app == null) {
                return error("LOAN_APP_NOT_FOUND", "借款申请不存在");
            }
            if (blank(r.param("school")) || blank(r.param("degree"))) {
                return error("FORM_INCOMPLETE", "请填写完整信息");
            }
            synchronized (LoanApi.class) {
                authorize(app, "EDUCATIONAL");
            }
            return ServicesApi.wrap(Map.of("result", true));
        });

        // 提升额度
        route(b, "GET", "api/v2/borrower/loanapp/process/conditions", "loanAppId", (br, app, r) ->
                ServicesApi.wrap(Map.of("conditions", conditions(app, r.param("process")))));
        route(b, "POST", "api/v2/borrower/loanapp/process/complete", "loanAppId", (br, app, r) -> {
            if (!"increase_credit".equals(r.param("process"))) {
                return error("PROCESS", "不支持的流程");
            }
            if (conditions(app, "increase_credit").stream().noneMatch(c -> Boolean.TRUE.equals(c.get("isCompleted")))) {
                return error("PROCESS_INCOMPLETE", "请至少完成一项认证");
            }
            if ("L_CONFIRMING_LOAN".equals(app.get("status"))) {
                app.put("status", "L_INCREASE_CREDIT");
                app.put("subStatus", null);
                app.put("currentStatusTime", System.currentTimeMillis());
                app.put("submittedTime", System.currentTimeMillis());
                app.merge("increaseCreditProcesses", 1, (n, one) -> (int) n + (int) one);
            } else if ("L_INCREASE_CREDIT".equals(app.get("status")) && !Boolean.TRUE.equals(app.get("supplemented"))) {
                app.put("supplemented", true);
            } else {
                return error("PROCESS_DONE", "额度审核中，不能再提交");
            }
            return ServicesApi.wrap(Map.of("result", true));
        });
    }

    /** Adds (or replaces) the borrower's account at a site; returns its record for further fields. */
    public static Map<String, Object> addAccount(Backend b, String site, String account, String password) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("password", password);
        b.table(ACCOUNTS).put(site + ":" + account, record);
        return record;
    }

    interface AppHandler {
        Object handle(Map<String, Object> borrower, Map<String, Object> app, Request r) throws Exception;
    }

    /** An endpoint of the signed-in borrower's application: the one the parameter names, else the current one. */
    private static void route(Backend b, String method, String path, String loanParam, AppHandler handler) {
        b.route(Server.BORROWER, method, path, r -> {
            Map<String, Object> borrower = OcrApi.borrower(b, r);
            if (borrower == null) {
                return Map.of("result", "login");
            }
            Map<String, Object> app = app(b, borrower, loanParam == null ? null : r.param(loanParam));
            if (app == null) {
                return error("LOAN_APP_NOT_FOUND", "借款申请不存在");
            }
            synchronized (LoanApi.class) {
                return handler.handle(borrower, app, r);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> app(Backend b, Map<String, Object> borrower, String loanAppId) {
        Object id = blank(loanAppId) ? borrower.get("loanAppId") : loanAppId;
        Map<String, Object> app = id == null ? null : (Map<String, Object>) b.table(LoanApi.LOAN_APPS).get(String.valueOf(id));
        return app == null || !borrower.get("id").equals(app.get("borrowerId")) ? null : app;
    }

    @SuppressWarnings("unchecked")
    private static void authorize(Map<String, Object> app, String name) {
        ((Map<String, Object>) app.computeIfAbsent("authorizations", k -> new LinkedHashMap<String, Object>())).put(name, true);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> account(Backend b, String key) {
        return (Map<String, Object>) b.table(ACCOUNTS).get(key);
    }

    private static boolean passwordMatches(Backend b, String key, String password) {
        Map<String, Object> account = account(b, key);
        return account != null && password != null && password.equals(account.get("password"));
    }

    private static void sendCode(Backend b, String key) {
        b.table(CODES).put(key, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** A code answers once. */
    private static boolean codeMatches(Backend b, String key, String code) {
        return code != null && b.table(CODES).remove(key, code);
    }

    private static void later(Runnable answer) {
        SITES.schedule(() -> {
            synchronized (LoanApi.class) {
                answer.run();
            }
        }, ANSWER_MS, TimeUnit.MILLISECONDS);
    }

    // 运营商

    /** China Mobile, China Unicom or China Telecom, by the number's prefix. */
    private static String website(String phone) {
        String p = String.valueOf(phone);
        return p.matches("1(3[4-9]|4[7]|5[0-27-9]|78|8[2-478]).*") ? "chinamobile"
                : p.matches("1(3[0-2]|45|5[56]|76|8[56]).*") ? "chinaunicom" : "chinatelecom";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> telecomTask(Backend b, Map<String, Object> app) {
        return (Map<String, Object>) b.table(TELECOM_TASKS).get(String.valueOf(app.get("id")));
    }

    private static Object telecomSubmit(Map<String, Object> br, Map<String, Object> app, Request r) {
        Backend b = Backend.get();
        Map<String, Object> old = telecomTask(b, app);
        if (old != null && "PROCESSING".equals(old.get("asyncStatus"))) {
            return error("TELECOM_TASK_PROCESSING", "运营商授权正在进行");
        }
        String phone = r.param("phone");
        if (!String.valueOf(phone).equals(br.get("cellphone"))) {
            return error("TELECOM_PHONE", "请用注册手机号授权");
        }
        if (blank(r.param("password"))) {
            return error("TELECOM_PASSWORD", "请输入服务密码");
        }
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("asyncTaskId", UUID.randomUUID().toString());
        task.put("asyncStatus", "PROCESSING");
        task.put("cellphone", phone);
        task.put("password", r.param("password"));
        task.put("website", website(phone));
        task.put("token", UUID.randomUUID().toString());
        b.table(TELECOM_TASKS).put(String.valueOf(app.get("id")), task);
        later(() -> {
            Map<String, Object> account = account(b, "telecom:" + phone);
            if (!passwordMatches(b, "telecom:" + phone, (String) task.get("password"))) {
                telecomAnswer(task, "PASSWORD_ERROR", "服务密码错误");
            } else if (Boolean.TRUE.equals(account.get("sms"))) {
                sendCode(b, "telecom:" + phone);
                telecomAnswer(task, "NEED_SMS_CAPTCHA", "请输入运营商发送的短信验证码");
            } else {
                authorize(app, "TELECOM");
                telecomAnswer(task, "OK", "授权成功");
            }
        });
        return ServicesApi.wrap(Map.of("asyncTaskId", task.get("asyncTaskId"), "asyncStatus", task.get("asyncStatus")));
    }

    private static Object telecomConfirm(Map<String, Object> br, Map<String, Object> app, Request r) {
        Backend b = Backend.get();
        Map<String, Object> task = telecomTask(b, app);
        if (task != null && "PROCESSING".equals(task.get("asyncStatus"))) {
            return error("TELECOM_TASK_PROCESSING", "运营商授权正在进行");
        }
        if (task == null || !List.of("NEED_SMS_CAPTCHA", "SMS_CAPTCHA_ERROR").contains(task.get("authStatus"))) {
            return error("TELECOM_NO_TASK", "请先提交运营商授权");
        }
        String code = r.param("captcha");
        task.put("asyncStatus", "PROCESSING");
        later(() -> {
            if (codeMatches(b, "telecom:" + task.get("cellphone"), code)) {
                authorize(app, "TELECOM");
                telecomAnswer(task, "OK", "授权成功");
            } else {
                telecomAnswer(task, "SMS_CAPTCHA_ERROR", "短信验证码错误");
            }
        });
        return ServicesApi.wrap(Map.of("asyncTaskId", task.get("asyncTaskId"), "asyncStatus", task.get("asyncStatus")));
    }

    private static void telecomAnswer(Map<String, Object> task, String authStatus, String message) {
        task.put("authStatus", authStatus);
        task.put("message", message);
        task.put("asyncStatus", "OK");
    }

    // 公积金、社保

    private static List<Map<String, Object>> cities(String[][] cities) {
        Map<String, List<Map<String, Object>>> byProvince = new LinkedHashMap<>();
        for (String[] city : cities) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", city[2]);
            c.put("name", city[1]);
            c.put("code", city[2]);
            c.put("fullcode", city[2]);
            c.put("level", 2);
            byProvince.computeIfAbsent(city[0], p -> new ArrayList<>()).add(c);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        byProvince.forEach((province, sub) -> list.add(Map.of("name", province, "level", 1, "sub", sub)));
        return list;
    }

    /** The login form of a city's centre: Beijing's logs in with the ID number, the others with the account. */
    private static Map<String, Object> form(String kind, String[][] cities, String fullcode) {
        for (String[] city : cities) {
            if (city[2].equals(fullcode)) {
                String label = kind.equals("housefund") ? "公积金" : "社保";
                List<Map<String, Object>> fields = List.of(
                        field("account", fullcode.equals("110100") ? "请输入身份证号" : "请输入" + label + "账号", "text"),
                        field("password", "请输入" + label + "查询密码", "password"));
                Map<String, Object> form = new LinkedHashMap<>();
                form.put("type", kind);
                form.put("sort", "1");
                form.put("website", kind + "-" + fullcode);
                form.put("fields", fields);
                return form;
            }
        }
        return null;
    }

    private static Map<String, Object> field(String code, String message, String type) {
        return Map.of("parameterCode", code, "parameterMessage", message, "parameterType", type);
    }

    // 保单

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> policies(Backend b, Map<String, Object> app) {
        return (List<Map<String, Object>>) b.table(POLICIES).computeIfAbsent(String.valueOf(app.get("id")), k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static Object insurance(Map<String, Object> br, Map<String, Object> app, Request r) throws Exception {
        Backend b = Backend.get();
        Map<String, Object> body = Backend.JSON.readValue(r.body, Map.class);
        String website = String.valueOf(body.get("website"));
        Object[] insurer = null;
        for (Object[] i : INSURERS) {
            insurer = i[0].equals(website) ? i : insurer;
        }
        if (insurer == null || !Boolean.TRUE.equals(insurer[2])) {
            return error("INSURER_NOT_SUPPORTED", "暂不支持该保险公司");
        }
        if (!String.valueOf(body.get("name")).equals(br.get("name")) || !String.valueOf(body.get("ssn")).equals(br.get("ssn"))) {
            return error("INSURANCE_HOLDER", "投保人须为借款人本人");
        }
        if (!passwordMatches(b, website + ":" + body.get("account"), (String) body.get("password"))) {
            return error("LOGIN_FAILED", "账号或密码错误");
        }
        List<Map<String, Object>> policies = policies(b, app);
        for (Map<String, Object> policy : policies) {
            if (policy.get("source").equals(website)) {
                return error("INSURANCE_AUTHORIZED", "该保险公司已授权");
            }
        }
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("status", "success");
        policy.put("authType", "INSURANCE_POLICY");
        policy.put("authTime", String.valueOf(System.currentTimeMillis()));
        policy.put("source", website);
        policy.put("thirdPartyKey", body.get("account"));
        policy.put("thirdPartyParameters", Map.of("insuranceInfo", List.of(Map.of("website", website, "websiteName", insurer[1]))));
        policies.add(policy);
        authorize(app, "INSURANCE_POLICY");
        return ServicesApi.wrap(Map.of());
    }

    // 工资流水

    private static String[] bank(String organizationId) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(organizationId)) {
                return bank;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bankTask(Backend b, Map<String, Object> app, Request r) {
        Map<String, Object> task = (Map<String, Object>) b.table(BANK_TASKS).get(String.valueOf(r.param("taskId")));
        return task == null || !app.get("id").equals(task.get("appId"))
                || !task.get("organizationId").equals(r.pathParams.get("organizationId")) ? null : task;
    }

    @SuppressWarnings("unchecked")
    private static Object bankLogin(Map<String, Object> br, Map<String, Object> app, Request r) throws Exception {
        Backend b = Backend.get();
        String[] bank = bank(r.pathParams.get("organizationId"));
        Map<String, Object> model = Backend.JSON.readValue(r.body, Map.class);
        if (bank == null) {
            return error("BANK_NOT_SUPPORTED", "暂不支持该银行");
        }
        String account = (String) model.get("loginAccount");
        if (!bank[2].equals(model.get("loginType")) || blank(account) || blank(model.get("password"))) {
            return error("FORM_INCOMPLETE", "请填写完整信息");
        }
        if ("id".equals(bank[2]) && !account.equals(br.get("ssn"))) {
            return error("BANK_ID", "请用本人身份证号登录");
        }
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("taskId", UUID.randomUUID().toString());
        task.put("status", "RUNNING");
        task.put("progressMessage", "正在登录网银");
        task.put("organizationId", bank[0]);
        task.put("account", account);
        task.put("appId", app.get("id"));
        b.table(BANK_TASKS).put((String) task.get("taskId"), task);
        later(() -> {
            if (!passwordMatches(b, bank[0] + ":" + account, (String) model.get("password"))) {
                bankFailed(task, "网银登录名或密码错误");
            } else if (Boolean.TRUE.equals(account(b, bank[0] + ":" + account).get("sms"))) {
                sendCode(b, bank[0] + ":" + account);
                task.put("status", "WAIT");
                task.put("progressMessage", "请输入银行发送的短信验证码");
            } else {
                bankComplete(app, task);
            }
        });
        return ServicesApi.wrap(Map.of("taskInfo", taskInfo(task)));
    }

    private static void bankComplete(Map<String, Object> app, Map<String, Object> task) {
        authorize(app, "REVENUE_EXPENDITURE");
        task.put("status", "COMPLETE");
        task.put("progressMessage", "认证完成");
    }

    private static void bankFailed(Map<String, Object> task, String message) {
        task.put("status", "FAILURE");
        task.put("progressMessage", message);
    }

    private static Map<String, Object> taskInfo(Map<String, Object> task) {
        return Map.of("taskId", task.get("taskId"), "status", task.get("status"), "progressMessage", task.get("progressMessage"));
    }

    // 信用卡

    /** The issuer of a credit card number (13 to 19 digits, Luhn checked), or null. */
    private static String[] issuer(String no) {
        if (!no.matches("\\d{13,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        for (String[] issuer : CARD_ISSUERS) {
            if (sum % 10 == 0 && no.startsWith(issuer[2])) {
                return issuer;
            }
        }
        return null;
    }

    // 京东

    private static Object jd(Map<String, Object> br, Map<String, Object> app, Request r) {
        Backend b = Backend.get();
        String account = r.param("account");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("finish", false);
        if (!"jingdong".equals(r.param("website")) || !passwordMatches(b, "jingdong:" + account, r.param("password"))) {
            answer.put("status", "PASSWORD_ERROR");
            answer.put("message", "账号或密码错误");
        } else if (Boolean.TRUE.equals(account(b, "jingdong:" + account).get("sms")) && blank(r.param("msgCaptcha"))) {
            String token = UUID.randomUUID().toString();
            b.table(JD_TOKENS).put(token, account);
            sendCode(b, "jingdong:" + account);
            answer.put("status", "NEED_SMS_CAPTCHA");
            answer.put("message", "请输入短信验证码");
            answer.put("token", token);
        } else if (Boolean.TRUE.equals(account(b, "jingdong:" + account).get("sms"))
                && !codeMatches(b, "jingdong:" + account, r.param("msgCaptcha"))) {
            answer.put("status", "SMS_CAPTCHA_ERROR");
            answer.put("message", "短信验证码错误");
        } else {
            authorize(app, "JINGDONG_AGENCY");
            answer.put("status", "OK");
            answer.put("finish", true);
            answer.put("message", "授权成功");
        }
        return ServicesApi.wrap(answer);
    }

    // 征信中心

    private static Object creditCenter(Map<String, Object> br, Map<String, Object> app, Request r) throws Exception {
        Backend b = Backend.get();
        Object captcha = b.table(CAPTCHAS).remove(String.valueOf(br.get("id")));
        Map<String, Object> account = account(b, "creditcenter:" + r.param("username"));
        String error = captcha == null || !captcha.toString().equalsIgnoreCase(String.valueOf(r.param("captcha"))) ? "图片验证码错误"
                : !passwordMatches(b, "creditcenter:" + r.param("username"), r.param("password")) ? "登录名或密码错误"
                : !String.valueOf(account.get("code")).equals(r.param("authenticationCode")) ? "身份验证码错误" : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("authorized", error == null);
        if (error == null) {
            authorize(app, "CREDIT_AGENCY");
        } else {
            answer.put("errorMessage", error);
            answer.put("captchaString", newCaptcha(b, br));
        }
        return ServicesApi.wrap(answer);
    }

    /** A new picture captcha of the borrower, as a PNG data URL. */
    private static String newCaptcha(Backend b, Map<String, Object> br) throws Exception {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        b.table(CAPTCHAS).put(String.valueOf(br.get("id")), code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code.toString(), 14, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // 学历

    /** The education form: it posts to api/education with the token and loanAppId of its address, then leaves for
     *  the returnUrl. */
    private static final String EDUCATION_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>学历认证</title></head>"
            + "<body><form id=\"f\">学校 <input name=\"school\"><br>学历 <select name=\"degree\"><option>专科</option>"
            + "<option>本科</option><option>硕士</option><option>博士</option></select><br><button>提交</button></form>"
            + "<script>var q=new URLSearchParams(location.hash.split('?')[1]||'');"
            + "document.getElementById('f').onsubmit=function(e){e.preventDefault();var d=new URLSearchParams(new FormData(this));"
            + "d.set('token',q.get('token'));d.set('loanAppId',q.get('loanAppId'));"
            + "fetch('api/education',{method:'POST',body:d}).then(function(r){return r.json()}).then(function(j){"
            + "if(j.result==='success'){location.href=q.get('returnUrl')}else{alert(j.errors[0])}})}</script></body></html>";

    // 流程

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> conditions(Map<String, Object> app, String process) {
        if (!"increase_credit".equals(process)) {
            Map<String, Object> others = (Map<String, Object>) app.getOrDefault("processConditions", Map.of());
            return (List<Map<String, Object>>) others.getOrDefault(process, List.of());
        }
        Map<String, Object> done = (Map<String, Object>) app.getOrDefault("authorizations", Map.of());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : LoanApi.OPTIONAL) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("processConditionId", list.size() + 1);
            c.put("conditionType", "AUTHORIZATION");
            c.put("conditionContent", name);
            c.put("isCompleted", Boolean.TRUE.equals(done.get(name)));
            c.put("isRequired", false);
            list.add(c);
        }
        return list;
    }

    private static boolean blank(Object o) {
        return o == null || String.valueOf(o).isBlank();
    }
}
