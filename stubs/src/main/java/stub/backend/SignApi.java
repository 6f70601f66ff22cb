/*
 * The backend stand-in's signing area: an approved loan's amount and term and the payment plan computed from them,
 * the contracts, the borrower's bank cards with their SMS binding and the supported banks, the custody (deposit)
 * account, the withdrawal, and the NBA products with their credit applications.
 *
 * Loan application (LoanApi's record) states it adds:
 *   L_CONFIRMING_LOAN --POST reviewed/info (amount, maturity)--> L_CONTRACT (signing and withdrawal)
 *   L_CONTRACT --POST accepted-application (card bound, personal information given)--> contractSigned, acceptedTime
 *   L_CONTRACT --the SIGN_HOST page signed (the wallet page's signing)--> contractSigned
 *   L_CONTRACT, signed --withdraw (the wallet page)--> L_PREPARING_FUND --fund(...) (the lender)--> L_ISSUE/ISSUING
 * and keeps in it: confirmedAmount (long, yuan), confirmedMaturity (int, months), processConditions["sign"] (the
 * risk-assurance plan, signed on the SIGN_HOST page), confirmLoanTime (epoch ms, withdrawn).
 * Borrower (OcrApi's record): bankAccountNum (cards bound), fastPay (card number bound for fast payment),
 * deposit (custody account: depositAccountStatus NONE/SUCCESS, protocolStatus, authorizationStatus), nba (Map:
 * creditAppId, productCode, amount, status, approvedTime; set by addNbaCreditApp).
 * Tables: CARDS (borrower id -> list of cards), BINDINGS (transId -> pending card binding with its SMS code).
 * SMS codes go to AccountApi's SMS log (template BIND_CARD or DEPOSIT_BIND).
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class SignApi {
    public static final String CARDS = "bank_cards", BINDINGS = "card_bindings";
    /** Yearly interest rate and monthly management fee (of the principal) of the loans. */
    static final double YEAR_RATE = 0.12, MONTHLY_FEE = 0.003;
    /** The banks that take cards: BIN prefix, name, single and daily limit (yuan). */
    static final Object[][] BANKS = {
            {"622202", "中国工商银行", 50000L, 50000L}, {"621700", "中国建设银行", 50000L, 100000L},
            {"622848", "中国农业银行", 20000L, 50000L}, {"621661", "中国银行", 50000L, 50000L},
            {"622588", "招商银行", 50000L, 200000L}, {"622262", "交通银行", 20000L, 50000L},
            {"622908", "兴业银行", 50000L, 50000L}, {"621626", "平安银行", 50000L, 100000L}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignApi() {
    }

    static void register(Backend b) {
        Server s = Server.BORROWER;
        // 确认金额和期限、还款计划
        route(b, s, "GET", "api/v2/borrower/loanapp/contract_items", "appId", (br, app, r) -> ServicesApi.wrap(contract(br, app)));
        route(b, s, "GET", "api/v2/borrower/loanapp/payment-maturity", "loanAppId", (br, app, r) ->
                ServicesApi.wrap(maturities(Long.parseLong(r.param("amount")))));
        route(b, Server.API, "GET", "gw/borrow-api/v3/loanapp/payment-maturity", "loanAppId", (br, app, r) -> maturityRanges());
        route(b, s, "POST", "api/v2/borrower/loanapp/reviewed/info", "loanAppId", SignApi::review);
        route(b, s, "GET", "api/v2/borrowers/phase-contracts/{contractType}", "loanAppId", (br, app, r) ->
                ServicesApi.wrap(Map.of("result", Server.SIGN.url() + "contracts/" + r.pathParams.get("contractType") + ".html?loanAppId=" + app.get("id"))));
        // 签约: 风险保障计划页 (SIGN_HOST)
        b.route(Server.SIGN, "GET", "dr/index.html", r -> page("风险保障计划", "<form method='post' action='sign'>"
                + hidden(r, "token") + hidden(r, "applicationId") + hidden(r, "callbackPage")
                + "<p>加入风险保障计划，保障借款安全。</p><button>同意并签署</button></form>"));
        b.route(Server.SIGN, "POST", "dr/sign", r -> signPlan(b, r));
        b.route(Server.SIGN, "GET", "contracts/{contractType}.html", r -> page("合同", "<p>合同 " + r.pathParams.get("contractType") + "，借款申请 " + r.param("loanAppId") + "</p>"));
        // 银行卡
        borrower(b, s, "POST", "api/v2/borrow-accounts/bankcards", (br, r) -> bindCard(b, br, r));
        borrower(b, s, "POST", "api/v2/borrow-accounts/bankcards/{accountId}/confirm-binding", (br, r) -> confirmCard(b, br, r));
        borrower(b, s, "GET", "api/v2/payment/bankcards/infos", (br, r) -> ServicesApi.wrap(cards(b, br)));
        borrower(b, s, "POST", "api/v2/payment/account/fastpay-account", (br, r) -> fastPay(b, br, r));
        b.route(s, "GET", "api/v2/payment/fastpay/getAmountLimit", r -> ServicesApi.wrap(Map.of("data", bankLimits())));
        // 存管
        borrower(b, s, "GET", "api/v2/borrower/deposit/status", (br, r) -> ServicesApi.wrap(depositStatus(br)));
        for (String[] page : new String[][] {{"account-application", "APPLICATION"}, {"account-activation", "ACTIVATE"},
                {"authorization-activation", "AUTHORIZATION"}, {"tradekey-reset", "PASSWORD"},
                {"payment/account-reserved-phone-modification", "PHONE"}, {"payment/account-rebind", "REBIND"}}) {
            borrower(b, s, "GET", "api/v2/borrower/deposit/" + page[0], (br, r) -> ServicesApi.wrap(Map.of("depositUrl",
                    Server.WWW.url() + "deposit/" + page[1] + "?session=" + session(b, r) + "&callbackUrl=" + encode(r.param("callbackUrl")))));
        }
        b.route(Server.WWW, "GET", "deposit/{action}", r -> page("存管银行", "<form method='post'>" + hidden(r, "session")
                + hidden(r, "callbackUrl") + "<p>请设置交易密码</p><input type='password' name='password'><button>确认</button></form>"));
        b.route(Server.WWW, "POST", "deposit/{action}", r -> depositAction(b, r));
        b.route(s, "GET", "api/v2/borrower/deposit/callback", r -> redirect(r.param("callbackUrl")));
        borrower(b, s, "POST", "api/v2/borrower/deposit/authorization-cancel", (br, r) -> cancelAuthorization(b, br));
        borrower(b, s, "POST", "api/v2/payment/deposit/protocol-binding", (br, r) -> depositBind(b, br));
        borrower(b, s, "POST", "api/v2/payment/deposit/protocol-binding/confirmation", (br, r) -> depositConfirm(b, br, r));
        // 提现 (钱包页面) 和放款人的资金到位
        // 签约页的地址由原生给出 (UL_getNativeData guarantee); 签约页到它的 callbackPage 时关闭, 原生告诉本页
        // (UL_nativeSendDataToJs), 本页再提现并关闭
        b.route(s, "GET", "u-wallet-app/index.html", r -> page("提现", "<p>签约后提现到您绑定的银行卡</p><button id='withdraw'>签约并提现</button>"
                + "<script>var h=location.hash,q=h.substring(h.indexOf('?')+1);"
                + "document.addEventListener('WebViewJavascriptBridgeReady',function(){var b=WebViewJavascriptBridge;"
                + "b.registerHandler('UL_nativeSendDataToJs',function(){fetch('withdraw?'+q,{method:'POST'}).then(function(){location.href='https://closewindow'})});"
                + "document.getElementById('withdraw').onclick=function(){b.callHandler('UL_getNativeData',JSON.stringify({type:'guarantee',"
                + "data:{loanId:new URLSearchParams(q).get('loanAppId')}}),function(d){var u=JSON.parse(d).url;b.callHandler('DR_OpenNewPage',"
                + "JSON.stringify({type:'blockUrlAction',data:{url:u,blockUrl:new URL(u).searchParams.get('callbackPage')}}))})}})</script>"));
        b.route(s, "POST", "u-wallet-app/withdraw", r -> withdraw(b, r));
        b.route(s, "POST", "admin/fund", r -> fund(b, r.param("cellphone")));
        // NBA 产品和额度申请 (gateway)；NBA 首页的 fragment 经借款人服务器取
        borrower(b, Server.API, "GET", "gw/borrow-api/v3/borrower/summary", (br, r) -> nbaSummary(b, br));
        for (Server g : new Server[] {Server.API, s}) {
            b.route(g, "GET", "gw/borrow-api/v4/productdata/query/productcode", r -> products());
            borrower(b, g, "GET", "gw/borrow-api/v4/creditapp/borrower/{borrowerId}/credit-apps/{creditAppId}", (br, r) -> creditApp(br, r));
            borrower(b, g, "GET", "gw/borrow-api/v4/borrower/{borrowerId}/creditapp/{creditAppId}/loan-maturity", (br, r) -> {
                Object error = creditApp(br, r);
                return error instanceof Map && ((Map<?, ?>) error).containsKey("errorCode") ? error : maturities((long) Double.parseDouble(r.param("amount")));
            });
            borrower(b, g, "POST", "gw/borrow-api/v4/nba/borrower/{borrowerId}/app-withdraw", (br, r) -> nbaWithdraw(b, br, r));
        }
    }

    interface BorrowerHandler {
        Object handle(Map<String, Object> borrower, Request r) throws Exception;
    }

    interface AppHandler {
        Object handle(Map<String, Object> borrower, Map<String, Object> app, Request r) throws Exception;
    }

    /** An endpoint of the signed-in borrower (the session key of the Authorization header or a cookie). */
    @SuppressWarnings("unchecked")
    static void borrower(Backend b, Server s, String method, String path, BorrowerHandler h) {
        b.route(s, method, path, r -> {
            Object id = AccountApi.borrowerId(b, session(b, r));
            Map<String, Object> br = id == null ? null : (Map<String, Object>) b.table(OcrApi.BORROWERS).get(id);
            if (br == null) {
                return Map.of("result", "login", "errors", List.of("登录已失效，请重新登录"));
            }
            synchronized (LoanApi.class) {
                return h.handle(br, r);
            }
        });
    }

    /** An endpoint on the borrower's own application named by the parameter. */
    private static void route(Backend b, Server s, String method, String path, String idParam, AppHandler h) {
        borrower(b, s, method, path, (br, r) -> {
            Map<String, Object> app = app(b, r.param(idParam));
            if (app == null || !br.get("id").equals(app.get("borrowerId"))) {
                return error("LOAN_APP_NOT_FOUND", "借款申请不存在");
            }
            return h.handle(br, app, r);
        });
    }

    /** The session key of the request: the Authorization header, a cookie, or the page's "session" parameter. */
    private static String session(Backend b, Request r) {
        String auth = r.header("Authorization");
        if (auth != null && AccountApi.borrowerId(b, auth) != null) {
            return auth;
        }
        String cookies = r.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String value = cookie.substring(cookie.indexOf('=') + 1).trim();
            if (AccountApi.borrowerId(b, value) != null) {
                return value;
            }
        }
        String page = r.query.get("session");
        return page == null ? "" : page;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> app(Backend b, Object id) {
        return id == null ? null : (Map<String, Object>) b.table(LoanApi.LOAN_APPS).get(String.valueOf(id));
    }

    private static void move(Map<String, Object> app, String status, String subStatus) {
        app.put("status", status);
        app.put("subStatus", subStatus);
        app.put("currentStatusTime", System.currentTimeMillis());
    }

    // ---- 金额、期限和还款计划 ----

    /** The terms (months) a loan of this amount can take: longer ones for larger amounts. */
    static List<String> maturities(long amount) {
        List<String> list = new ArrayList<>();
        for (int months : amount < 1000 ? new int[0] : amount < 5000 ? new int[] {3, 6} : amount < 20000 ? new int[] {3, 6, 12} : new int[] {6, 12, 24}) {
            list.add("MONTH_" + months);
        }
        return list;
    }

    /** The same rule as ranges of amounts per term. */
    private static List<Map<String, Object>> maturityRanges() {
        List<Map<String, Object>> list = new ArrayList<>();
        long[][] ranges = {{3, 1000, 19999}, {6, 1000, 999999}, {12, 5000, 999999}, {24, 20000, 999999}};
        for (long[] range : ranges) {
            list.add(Map.of("maturity", "MONTH_" + range[0], "minAmount", range[1], "maxAmount", range[2]));
        }
        return list;
    }

    private static int months(Object maturity) {
        String digits = maturity == null ? "" : String.valueOf(maturity).replaceAll("\\D", "");
        return digits.isEmpty() ? 12 : Integer.parseInt(digits);
    }

    private static long approved(Map<String, Object> app) {
        return ((Number) app.getOrDefault("approvedLoanAmount", app.getOrDefault("amount", 0L))).longValue();
    }

    /** The contract of the application: the confirmed amount and term (until then the approved ones) and its plan. */
    static Map<String, Object> contract(Map<String, Object> borrower, Map<String, Object> app) {
        long amount = ((Number) app.getOrDefault("confirmedAmount", approved(app))).longValue();
        int months = app.containsKey("confirmedMaturity") ? (int) app.get("confirmedMaturity") : months(app.get("maturity"));
        List<Map<String, Object>> plans = plan(amount, months, (long) app.getOrDefault("approvedTime", System.currentTimeMillis()));
        double fees = 0;
        for (Map<String, Object> p : plans) {
            fees += (double) p.get("dueManagementFee");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", borrower.get("name"));
        m.put("ssn", borrower.get("ssn"));
        m.put("applyId", String.valueOf(app.get("id")));
        m.put("loanId", String.valueOf(app.getOrDefault("loanId", app.get("id"))));
        m.put("applyAmount", app.getOrDefault("amount", 0L));
        m.put("paymentMethod", "MONTHLY");
        m.put("paymentMethodText", "等额本息");
        m.put("maturity", months);
        m.put("maturityType", "MONTH");
        m.put("productCode", app.get("productCode"));
        m.put("intRate", YEAR_RATE);
        m.put("approvalAmount", amount);
        m.put("loanContractFeeAmount", amount);
        m.put("managementFee", round(fees));
        m.put("totalServiceFee", round(fees));
        m.put("paymentPlans", plans);
        return m;
    }

    /**
     * Equal monthly instalments of principal and interest, plus the monthly management fee, due on start's day of each
     * following month.
     */
    public static List<Map<String, Object>> plan(long amount, int months, long start) {
        double r = YEAR_RATE / 12;
        double instalment = amount * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
        double left = amount;
        List<Map<String, Object>> plans = new ArrayList<>();
        for (int i = 1; i <= months; i++) {
            double interest = round(left * r);
            double principal = i == months ? round(left) : round(instalment - interest);
            left -= principal;
            double fee = round(amount * MONTHLY_FEE);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("index", i);
            Calendar due = Calendar.getInstance();
            due.setTimeInMillis(start);
            due.add(Calendar.MONTH, i);
            p.put("dueDate", due.getTimeInMillis());
            p.put("duePrincipal", principal);
            p.put("estimatedDueInterest", interest);
            p.put("dueManagementFee", fee);
            p.put("totalAmount", round(principal + interest + fee));
            plans.add(p);
        }
        return plans;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The borrower confirms an amount (1000 up to the approved one) and a term that the amount allows. */
    @SuppressWarnings("unchecked")
    private static Object review(Map<String, Object> borrower, Map<String, Object> app, Request r) {
        if (!"L_CONFIRMING_LOAN".equals(app.get("status"))) {
            return error("LOAN_APP_STATUS", "借款状态已变化，请刷新");
        }
        long amount = (long) Double.parseDouble(r.param("amount"));
        int months = Integer.parseInt(r.param("maturity"));
        if (amount < 1000 || amount > approved(app)) {
            return error("AMOUNT_INVALID", "借款金额超出可借范围");
        }
        if (!maturities(amount).contains("MONTH_" + months)) {
            return error("MATURITY_INVALID", "该金额不支持所选期限");
        }
        app.put("confirmedAmount", amount);
        app.put("confirmedMaturity", months);
        Map<String, Object> conditions = (Map<String, Object>) app.computeIfAbsent("processConditions", k -> new LinkedHashMap<>());
        Map<String, Object> plan = new LinkedHashMap<>(Map.of("processConditionId", 1, "conditionType", "PROTOCOL",
                "conditionContent", "RISK_ASSURANCE_PLAN", "displayWording", "风险保障计划", "isCompleted", false, "isRequired", false));
        conditions.put("sign", new ArrayList<>(List.of(plan)));
        move(app, "L_CONTRACT", null);
        return ServicesApi.wrap(Map.of("result", true));
    }

    /** The SIGN_HOST page's form: the borrower of the token signs the plan of the application, and so the loan (the wallet page withdraws it then). */
    @SuppressWarnings("unchecked")
    private static Object signPlan(Backend b, Request r) {
        Object id = AccountApi.borrowerId(b, String.valueOf(r.param("token")));
        Map<String, Object> app = app(b, r.param("applicationId"));
        if (id == null || app == null || !id.equals(app.get("borrowerId"))) {
            return page("风险保障计划", "<p>签署失败，请重新进入</p>");
        }
        synchronized (LoanApi.class) {
            Map<String, Object> conditions = (Map<String, Object>) app.getOrDefault("processConditions", Map.of());
            for (Object c : (List<Object>) conditions.getOrDefault("sign", List.of())) {
                ((Map<String, Object>) c).put("isCompleted", true);
            }
            app.put("contractSigned", true);
        }
        return redirect(r.param("callbackPage"));
    }

    /** Signing (accepted-application): the loan is being signed, a card is bound and the personal information given. */
    @SuppressWarnings("unchecked")
    static Object accept(Map<String, Object> borrower, Map<String, Object> app) {
        if (!"L_CONTRACT".equals(app.get("status"))) {
            return error("LOAN_APP_STATUS", "借款状态已变化，请刷新");
        }
        if (((Number) borrower.getOrDefault("bankAccountNum", 0)).intValue() < 1) {
            return error("BANKCARD_REQUIRED", "请先绑定银行卡");
        }
        Map<String, Object> personal = (Map<String, Object>) ((Map<String, Object>) app.get("materials")).get("ULOAN_SIGN");
        Object info = personal == null ? null : personal.get("ULOAN_SIGN_info");
        if (!(info instanceof Map) || ((Map<?, ?>) info).get("finance_incomeSource") == null) {
            return error("PERSONAL_INFO_REQUIRED", "请先完善个人信息");
        }
        app.put("contractSigned", true);
        app.put("acceptedTime", System.currentTimeMillis());
        return ServicesApi.wrap(Map.of("result", true));
    }

    // ---- 银行卡 ----

    /** The bank of a card number: 16 to 19 digits, a valid check digit (Luhn) and a supported bank's prefix. */
    static Object[] bank(String number) {
        if (number == null || !number.matches("\\d{16,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (sum % 10 != 0) {
            return null;
        }
        for (Object[] bank : BANKS) {
            if (number.startsWith((String) bank[0])) {
                return bank;
            }
        }
        return new Object[0];
    }

    private static Object bindCard(Backend b, Map<String, Object> borrower, Request r) {
        Map<String, Object> p = r.params();
        String number = (String) p.get("bankAccountNumber"), phone = (String) p.get("reservedPhone");
        Object[] bank = bank(number);
        if (borrower.get("name") == null) {
            return error("ID_NOT_VERIFIED", "请先完成实名认证");
        }
        if (bank == null) {
            return error("BANKCARD_INVALID", "银行卡号有误，请核对后重新输入");
        }
        if (bank.length == 0) {
            return error("BANK_NOT_SUPPORTED", "暂不支持该银行的银行卡");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error("PHONE_INVALID", "请输入正确的银行预留手机号");
        }
        String transId = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        long accountId = 100000 + b.table(BINDINGS).size() + 1;
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("borrowerId", borrower.get("id"));
        binding.put("accountId", accountId);
        binding.put("number", number);
        binding.put("phone", phone);
        binding.put("bank", bank[1]);
        binding.put("code", sms(b, phone, "BIND_CARD"));
        b.table(BINDINGS).put(transId, binding);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object type : (List<?>) p.getOrDefault("types", List.of("AUTO_DEDUCT"))) {
            result.add(Map.of("type", type, "accountId", accountId, "transId", transId, "status", "PENDING",
                    "needConfirm", true, "protocolBindingStatus", "NOT_VERIFIED"));
        }
        return ServicesApi.wrap(result);
    }

    /** The SMS code the bank sends to the reserved phone, kept in AccountApi's SMS log. */
    static String sms(Backend b, String phone, String template) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        synchronized (b.table(AccountApi.SMS_LOG)) {
            b.table(AccountApi.SMS_LOG).put(String.valueOf(b.table(AccountApi.SMS_LOG).size() + 1),
                    Map.of("phone", phone, "template", template, "channel", "SMS", "code", code));
        }
        System.out.println("[SMS] to " + phone + " (" + template + "): 验证码 " + code);
        return code;
    }

    @SuppressWarnings("unchecked")
    private static Object confirmCard(Backend b, Map<String, Object> borrower, Request r) {
        Map<String, Object> binding = (Map<String, Object>) b.table(BINDINGS).get(String.valueOf(r.param("transId")));
        if (binding == null || !borrower.get("id").equals(binding.get("borrowerId"))
                || !String.valueOf(binding.get("accountId")).equals(r.pathParams.get("accountId"))) {
            return error("BINDING_NOT_FOUND", "绑卡请求已失效，请重新获取验证码");
        }
        if (!binding.get("code").equals(r.param("verifyCode"))) {
            return error("SMS_CODE_INVALID", "短信验证码错误，请重新输入");
        }
        b.table(BINDINGS).remove(r.param("transId"));
        List<Map<String, Object>> cards = (List<Map<String, Object>>) b.table(CARDS).computeIfAbsent((String) borrower.get("id"), k -> new ArrayList<>());
        cards.removeIf(c -> c.get("bankCardNum").equals(binding.get("number")));
        Object[] bank = bank((String) binding.get("number"));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankName", bank[1]);
        card.put("bankCardNum", binding.get("number"));
        card.put("reservedPhone", binding.get("phone"));
        card.put("singleMaxLimit", String.valueOf(bank[2]));
        card.put("dailyLimit", String.valueOf(bank[3]));
        card.put("accountId", binding.get("accountId"));
        card.put("inSupportBanks", true);
        cards.add(0, card);
        borrower.put("bankAccountNum", cards.size());
        return ServicesApi.wrap(Map.of("type", "AUTO_DEDUCT", "accountId", binding.get("accountId"), "status", "SUCCESS",
                "needConfirm", false, "protocolBindingStatus", "VERIFIED_OK"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cards(Backend b, Map<String, Object> borrower) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> card : (List<Map<String, Object>>) b.table(CARDS).getOrDefault(borrower.get("id"), List.of())) {
            Map<String, Object> c = new LinkedHashMap<>(card);
            c.remove("accountId");
            c.put("types", List.of(Map.of("type", "AUTO_DEDUCT", "accountId", card.get("accountId"), "valid", true),
                    Map.of("type", "EXT_SAVINGS", "accountId", card.get("accountId"), "valid", true),
                    Map.of("type", "FASTPAY", "accountId", card.get("accountId"), "valid", card.get("bankCardNum").equals(borrower.get("fastPay")))));
            list.add(c);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object fastPay(Backend b, Map<String, Object> borrower, Request r) {
        for (Map<String, Object> card : (List<Map<String, Object>>) b.table(CARDS).getOrDefault(borrower.get("id"), List.of())) {
            if (card.get("bankCardNum").equals(r.param("bankCard")) && card.get("reservedPhone").equals(r.param("phone"))) {
                borrower.put("fastPay", card.get("bankCardNum"));
                return ServicesApi.wrap(Map.of("id", card.get("accountId"), "bankAccountNumber", card.get("bankCardNum"),
                        "bankName", card.get("bankName"), "reservedPhone", card.get("reservedPhone"), "type", "FASTPAY"));
            }
        }
        return error("BANKCARD_NOT_BOUND", "请先绑定该银行卡");
    }

    private static List<Map<String, Object>> bankLimits() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] bank : BANKS) {
            list.add(Map.of("bankName", bank[1], "minSingleAmount", 1L, "maxSingleAmount", bank[2], "maxDayAmount", bank[3],
                    "maxMonthAmount", (long) bank[3] * 30, "status", "SUPPORTED"));
        }
        return list;
    }

    // ---- 存管账户 ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deposit(Map<String, Object> borrower) {
        return (Map<String, Object>) borrower.computeIfAbsent("deposit", k -> new LinkedHashMap<>(Map.of(
                "depositAccountStatus", "NONE", "protocolStatus", "NOT_VERIFIED", "authorizationStatus", false)));
    }

    private static Map<String, Object> depositStatus(Map<String, Object> borrower) {
        Map<String, Object> m = new LinkedHashMap<>(deposit(borrower));
        m.put("name", borrower.get("name"));
        m.put("ssn", borrower.get("ssn"));
        return m;
    }

    /** The custody bank's page form: opening (or activating) the account, a new password, authorisation, phone, card. */
    @SuppressWarnings("unchecked")
    private static Object depositAction(Backend b, Request r) {
        Object id = AccountApi.borrowerId(b, String.valueOf(r.param("session")));
        Map<String, Object> borrower = id == null ? null : (Map<String, Object>) b.table(OcrApi.BORROWERS).get(id);
        String password = r.param("password");
        if (borrower == null || password == null || !password.matches("\\d{6}")) {
            return page("存管银行", "<p>交易密码须为6位数字，请返回重试</p>");
        }
        synchronized (LoanApi.class) {
            Map<String, Object> deposit = deposit(borrower);
            switch (r.pathParams.get("action")) {
                case "APPLICATION":
                case "ACTIVATE":
                    deposit.put("depositAccountStatus", "SUCCESS");
                    deposit.put("failedType", null);
                    break;
                case "AUTHORIZATION":
                    deposit.put("authorizationStatus", true);
                    break;
                case "REBIND":
                case "PHONE":
                    deposit.put("protocolStatus", "NOT_VERIFIED");
                    break;
                default:
                    break;
            }
        }
        return redirect(r.param("callbackUrl"));
    }

    @SuppressWarnings("unchecked")
    private static Object cancelAuthorization(Backend b, Map<String, Object> borrower) {
        Map<String, Object> app = app(b, borrower.get("loanAppId"));
        if (app != null && "L_ISSUE".equals(app.get("status")) && "ISSUED".equals(app.get("subStatus"))) {
            return error("LOAN_NOT_SETTLED", "您有待还的借款，暂不能关闭免密还款授权");
        }
        deposit(borrower).put("authorizationStatus", false);
        return ServicesApi.wrap(Map.of("result", true));
    }

    /** The custody account binds the borrower's card by protocol: an SMS code to its reserved phone. */
    @SuppressWarnings("unchecked")
    private static Object depositBind(Backend b, Map<String, Object> borrower) {
        List<Map<String, Object>> cards = (List<Map<String, Object>>) b.table(CARDS).getOrDefault(borrower.get("id"), List.of());
        if (!"SUCCESS".equals(deposit(borrower).get("depositAccountStatus"))) {
            return error("DEPOSIT_ACCOUNT_REQUIRED", "请先开通存管账户");
        }
        if (cards.isEmpty()) {
            return error("BANKCARD_REQUIRED", "请先绑定银行卡");
        }
        String phone = (String) cards.get(0).get("reservedPhone");
        String transId = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        b.table(BINDINGS).put(transId, new LinkedHashMap<>(Map.of("borrowerId", borrower.get("id"), "deposit", true,
                "code", sms(b, phone, "DEPOSIT_BIND"), "accountId", cards.get(0).get("accountId"))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("transId", transId);
        m.put("accountId", cards.get(0).get("accountId"));
        m.put("reservedPhone", phone);
        m.put("cellphoneWithDesensitization", phone.substring(0, 3) + "****" + phone.substring(7));
        m.put("needConfirm", true);
        m.put("status", "PENDING");
        m.put("protocolBindingStatus", "NOT_VERIFIED");
        return ServicesApi.wrap(m);
    }

    @SuppressWarnings("unchecked")
    private static Object depositConfirm(Backend b, Map<String, Object> borrower, Request r) {
        Map<String, Object> p = r.params();
        Map<String, Object> binding = (Map<String, Object>) b.table(BINDINGS).get(String.valueOf(p.get("transId")));
        if (binding == null || !borrower.get("id").equals(binding.get("borrowerId")) || binding.get("deposit") == null) {
            return error("BINDING_NOT_FOUND", "绑卡请求已失效，请重新获取验证码");
        }
        Object code = p.getOrDefault("verifyCode", p.get("smsCode"));
        if (!binding.get("code").equals(String.valueOf(code))) {
            return error("SMS_CODE_INVALID", "短信验证码错误，请重新输入");
        }
        b.table(BINDINGS).remove(String.valueOf(p.get("transId")));
        deposit(borrower).put("protocolStatus", "VERIFIED_OK");
        return ServicesApi.wrap(Map.of("transId", p.get("transId"), "accountId", binding.get("accountId"), "needConfirm", false,
                "status", "SUCCESS", "protocolBindingStatus", "VERIFIED_OK"));
    }

    // ---- 提现和资金到位 ----

    /** The wallet page's withdrawal: a signed loan moves on to preparing the funds. */
    private static Object withdraw(Backend b, Request r) throws Exception {
        Object id = AccountApi.borrowerId(b, String.valueOf(r.param("jwt")));
        Map<String, Object> app = app(b, r.param("loanAppId"));
        synchronized (LoanApi.class) {
            if (id == null || app == null || !id.equals(app.get("borrowerId"))) {
                return Backend.status(401, error("LOGIN", "登录已失效，请重新登录"));
            }
            if (!"L_CONTRACT".equals(app.get("status")) || !Boolean.TRUE.equals(app.get("contractSigned"))) {
                return Backend.status(400, error("CONTRACT_NOT_SIGNED", "请先完成签约"));
            }
            app.put("confirmLoanTime", System.currentTimeMillis());
            move(app, "L_PREPARING_FUND", null);
            return ServicesApi.wrap(Map.of("result", true));
        }
    }

    /** The lender has the funds of the borrower's loan that prepares them: it is being issued. */
    public static synchronized Map<String, Object> fund(Backend b, String cellphone) {
        for (Object o : b.table(OcrApi.BORROWERS).values()) {
            Map<?, ?> br = (Map<?, ?>) o;
            Map<String, Object> app = app(b, br.get("loanAppId"));
            if (String.valueOf(cellphone).equals(br.get("cellphone")) && app != null && "L_PREPARING_FUND".equals(app.get("status"))) {
                synchronized (LoanApi.class) {
                    move(app, "L_ISSUE", "ISSUING");
                }
                return app;
            }
        }
        throw new IllegalStateException("no loan preparing funds of " + cellphone);
    }

    // ---- NBA 产品 ----

    private static List<Map<String, Object>> products() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] products = {{"CONSUMPTION_TALENT", "NBA-CT-01", "200000", "0.18"}, {"CREDIT_CARD_HOLDER", "NBA-CC-01", "150000", "0.15"},
                {"WAGE_EARNER", "NBA-WE-01", "100000", "0.12"}};
        for (String[] p : products) {
            list.add(Map.of("type", p[0], "productCode", p[1], "maxQuota", Long.parseLong(p[2]), "rate", p[3],
                    "term", "MONTH_12", "termOptional", List.of("MONTH_6", "MONTH_12", "MONTH_24")));
        }
        return list;
    }

    /** A credit application of an NBA product that the lender has approved for the borrower (the NBA home's loan). */
    public static Map<String, Object> addNbaCreditApp(Backend b, Map<String, Object> borrower, String productCode, long amount, long validMillis) {
        Map<String, Object> app = new LinkedHashMap<>();
        long id = System.nanoTime();
        app.put("id", id);
        app.put("borrowerId", borrower.get("id"));
        app.put("productCode", productCode);
        app.put("amount", amount);
        app.put("approvedLoanAmount", amount);
        app.put("approvedTime", System.currentTimeMillis());
        app.put("expiredTime", System.currentTimeMillis() + validMillis);
        app.put("materials", new LinkedHashMap<>());
        app.put("authorizations", new LinkedHashMap<>());
        app.put("creditAppId", "CA" + id);
        move(app, "L_CONFIRMING_LOAN", null);
        b.table(LoanApi.LOAN_APPS).put(String.valueOf(id), app);
        borrower.put("loanAppId", id);
        return app;
    }

    private static Object nbaSummary(Backend b, Map<String, Object> borrower) {
        Map<String, Object> app = app(b, borrower.get("loanAppId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", borrower.get("name"));
        m.put("ssn", borrower.get("ssn"));
        m.put("cellphone", borrower.get("cellphone"));
        m.put("bankAccountNum", borrower.getOrDefault("bankAccountNum", 0));
        m.put("loanAppId", app == null ? 0 : app.get("id"));
        if (app != null) {
            m.put("loanId", app.getOrDefault("loanId", 0));
            m.put("creditAppId", app.get("creditAppId"));
            m.put("status", app.get("status"));
            m.put("subStatus", app.get("subStatus"));
            m.put("approvedTime", app.getOrDefault("approvedTime", 0L));
            m.put("confirmLoanAppTime", app.getOrDefault("confirmLoanTime", 0L));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> creditAppOf(Backend b, Map<String, Object> borrower, String creditAppId) {
        for (Object o : b.table(LoanApi.LOAN_APPS).values()) {
            Map<String, Object> app = (Map<String, Object>) o;
            if (creditAppId.equals(app.get("creditAppId")) && borrower.get("id").equals(app.get("borrowerId"))) {
                return app;
            }
        }
        return null;
    }

    private static Object creditApp(Map<String, Object> borrower, Request r) throws Exception {
        Map<String, Object> app = creditAppOf(Backend.get(), borrower, r.pathParams.get("creditAppId"));
        if (app == null || !borrower.get("id").equals(r.pathParams.get("borrowerId"))) {
            return Backend.status(404, Map.of("errorCode", "CREDIT_APP_NOT_FOUND", "errorMessage", "额度申请不存在"));
        }
        long left = (long) app.get("expiredTime") - System.currentTimeMillis();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productCode", app.get("productCode"));
        m.put("status", left > 0 ? app.get("status") : "EXPIRED");
        m.put("amount", String.valueOf(app.get("approvedLoanAmount")));
        m.put("expiredTime", app.get("expiredTime"));
        m.put("remainingTime", Math.max(left, 0));
        return m;
    }

    /** The NBA borrower confirms the product's amount and term: the loan moves on to preparing the funds. */
    private static Object nbaWithdraw(Backend b, Map<String, Object> borrower, Request r) throws Exception {
        Map<String, Object> p = r.params();
        Map<String, Object> app = creditAppOf(b, borrower, String.valueOf(p.get("creditAppId")));
        if (app == null || !borrower.get("id").equals(r.pathParams.get("borrowerId"))) {
            return Backend.status(404, Map.of("errorCode", "CREDIT_APP_NOT_FOUND", "errorMessage", "额度申请不存在"));
        }
        long amount = (long) Double.parseDouble(String.valueOf(p.get("appAmount")));
        String maturity = String.valueOf(p.get("maturity"));
        if (!"L_CONFIRMING_LOAN".equals(app.get("status")) || (long) app.get("expiredTime") < System.currentTimeMillis()) {
            return Backend.status(400, Map.of("errorCode", "CREDIT_APP_STATUS", "errorMessage", "额度已失效，请重新申请"));
        }
        if (amount < 1000 || amount > approved(app) || !maturities(amount).contains(maturity)) {
            return Backend.status(400, Map.of("errorCode", "MATURITY_INVALID", "errorMessage", "借款金额或期限有误"));
        }
        app.put("confirmedAmount", amount);
        app.put("confirmedMaturity", months(maturity));
        app.put("purpose", p.get("purpose"));
        app.put("confirmLoanTime", System.currentTimeMillis());
        move(app, "L_PREPARING_FUND", null);
        return Map.of();
    }

    // ---- 页面 ----

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    private static String hidden(Request r, String name) {
        String v = r.param(name);
        return "<input type='hidden' name='" + name + "' value='" + (v == null ? "" : v.replace("'", "&#39;").replace("<", "&lt;")) + "'>";
    }

    private static Backend.Response redirect(String url) {
        Backend.Response res = new Backend.Response(302, "text/plain", new byte[0]);
        res.headers.put("Location", url == null ? "/" : url);
        return res;
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
