/*
 * The backend stand-in's repayment and user-centre area: the issued loan's instalments (SignApi's plan of the signed
 * amount and term, due monthly from the issue date) and what the borrower has repaid, paying off, a payment by the
 * fast-pay card (of a supported bank) confirmed with the SMS code sent to the borrower's phone, with or without a
 * coupon, its status and the history; the borrower's coupons, messages and loan list (the applications decided);
 * the super user's clearing of its loan or its data.
 *
 * Loan application (LoanApi's record) keeps: repaid (double, yuan credited to the instalments in plan order: cash and
 * coupon), paidOff (true once paid off); it is settled (L_CLOSE/SETTLED) when nothing is left. The lender charges no
 * late fee: an instalment past its due date is only marked overdue.
 * Borrower (OcrApi's record): specialActor (Boolean: the lender's test accounts, setSpecialActor or
 * POST admin/special-actor?cellphone=).
 * Tables: TRANSACTIONS (transId -> borrowerId, loanAppId, purpose CURRENT_REPAYMENT/EARLY_PAY_OFF, amount (cash),
 * couponId, deduct, code, status WAITING_SMS -> SUCCEED / FAILED, or CANCELED by a newer payment, message, time);
 * COUPONS (couponId -> borrowerId and the app's coupon fields; couponStatus BOUND or USED, expired by its end date;
 * the lender grants them with grantCoupon or POST admin/coupon?cellphone=&deductAmount=&validDays=).
 * Messages: LoanApi.MESSAGES (one for each repayment).
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class RepayApi {
    public static final String TRANSACTIONS = "repay_transactions", COUPONS = "coupons";
    static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong IDS = new AtomicLong(880000);

    private RepayApi() {
    }

    static void register(Backend b) {
        Server s = Server.BORROWER;
        // 还款: 本期和提前结清的金额、付款（短信验证码确认）、交易状态、还款记录、快捷支付卡
        SignApi.borrower(b, s, "GET", "api/v2/borrower/getPaymentSummary", (br, r) -> loan(b, br, r, app -> summary(b, br, app)));
        SignApi.borrower(b, s, "GET", "api/v2/borrower/prepayment", (br, r) -> loan(b, br, r, app -> prepayment(br, app)));
        SignApi.borrower(b, s, "POST", "api/v2/borrower/prepayment/prepay", (br, r) -> loan(b, br, r, app -> Map.of("result", settleIfPaid(br, app))));
        SignApi.borrower(b, s, "POST", "api/v2/payment/api-gateway-prepay", (br, r) -> prepay(b, br, r));
        SignApi.borrower(b, s, "POST", "api/v2/payment/confirm/with-coupon", (br, r) -> confirm(b, br, r));
        SignApi.borrower(b, s, "GET", "api/v2/payment/check_trans", (br, r) -> {
            Map<String, Object> tx = transaction(b, br, r.param("transId"));
            return tx == null ? error("TRANS_NOT_FOUND", "交易不存在") : ServicesApi.wrap(Map.of("status",
                    "WAITING_SMS".equals(tx.get("status")) ? "PROCESSING" : tx.get("status"), "message", tx.getOrDefault("message", "")));
        });
        SignApi.borrower(b, s, "GET", "api/v2/borrower/recently/recharge-repayment", (br, r) -> {
            List<Map<String, Object>> done = payments(b, br);
            return ServicesApi.wrap(Map.of("transStatus", done.isEmpty() ? "" : statusText(done.get(0))));
        });
        SignApi.borrower(b, s, "GET", "api/v2/borrower/borrowerpaymenthistory", (br, r) -> ServicesApi.wrap(history(b, br)));
        SignApi.borrower(b, s, "GET", "api/v2/payment/account/fastpay", (br, r) -> ServicesApi.wrap(fastPayCard(b, br)));
        // 优惠券: 网关的回答没有 ContentWrapper；还款页经借款人服务器取
        for (Server g : new Server[] {Server.API, s}) {
            SignApi.borrower(b, g, "GET", "gw/borrow-api/v4/borrowers/coupons/available/list", (br, r) -> coupons(b, br, true));
            SignApi.borrower(b, g, "GET", "gw/borrow-api/v4/borrowers/coupons/unavailable/list", (br, r) -> coupons(b, br, false));
        }
        // 消息、借款记录
        SignApi.borrower(b, s, "GET", "api/v2/user/appmsgs", (br, r) -> ServicesApi.wrap(messages(b, br,
                Integer.parseInt(r.param("page")), Integer.parseInt(r.param("pageSize")))));
        SignApi.borrower(b, s, "POST", "api/v2/user/appmsgs/{msgId}/read", (br, r) -> {
            Map<String, Object> msg = own(br, b.table(LoanApi.MESSAGES).get(r.pathParams.get("msgId")));
            if (msg == null) {
                return error("MSG_NOT_FOUND", "消息不存在");
            }
            msg.put("read", true);
            return ServicesApi.wrap(Map.of());
        });
        SignApi.borrower(b, s, "POST", "api/v2/user/appmsgs/readAll", (br, r) -> {
            b.table(LoanApi.MESSAGES).values().stream().map(m -> own(br, m)).filter(m -> m != null).forEach(m -> m.put("read", true));
            return ServicesApi.wrap(Map.of());
        });
        SignApi.borrower(b, s, "GET", "api/v2/borrower/loanlist", (br, r) -> ServicesApi.wrap(loanList(b, br)));
        // H5 页面: 常见问题（话题在 # 后）、理赔信息声明
        b.route(Server.WWW, "GET", "mkt/u-wallet-faq/index.html", r -> SignApi.page("常见问题",
                "<p id='topic'></p><script>document.getElementById('topic').textContent=location.hash.substring(2)</script>"));
        b.route(Server.CMS, "GET", "mkt/litev3/index.html", r -> SignApi.page("理赔信息声明",
                "<p>借款 " + String.valueOf(r.param("loanId")).replaceAll("\\D", "") + " 的保险理赔信息</p>"));
        // 超级用户: 清除借款、清除用户信息
        SignApi.borrower(b, s, "POST", "api/v2/borrower/restoreinitial", (br, r) -> clear(b, br, r, false));
        SignApi.borrower(b, s, "POST", "api/v2/borrower/loanapp/cancel", (br, r) -> clear(b, br, r, true));
        // 放贷人员: 发优惠券、设为超级用户
        b.route(s, "POST", "admin/coupon", r -> grantCoupon(b, find(b, r.param("cellphone")),
                Integer.parseInt(r.param("deductAmount")), Integer.parseInt(r.param("validDays"))));
        b.route(s, "POST", "admin/special-actor", r -> setSpecialActor(find(b, r.param("cellphone")), !"false".equals(r.param("value"))));
    }

    interface LoanHandler {
        Object handle(Map<String, Object> app) throws Exception;
    }

    /** The borrower's issued loan that the loanId parameter names. */
    private static Object loan(Backend b, Map<String, Object> br, Request r, LoanHandler h) throws Exception {
        Map<String, Object> app = issued(b, br, r.param("loanId"));
        return app == null ? error("LOAN_NOT_FOUND", "借款不存在") : ServicesApi.wrap(h.handle(app));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> issued(Backend b, Map<String, Object> br, String loanId) {
        Map<String, Object> app = (Map<String, Object>) b.table(LoanApi.LOAN_APPS).get(String.valueOf(br.get("loanAppId")));
        if (app == null || ((Number) app.getOrDefault("loanStartDate", 0L)).longValue() <= 0
                || !String.valueOf(app.getOrDefault("loanId", app.get("id"))).equals(loanId)) {
            return null;
        }
        return app;
    }

    // ---- 分期和还款 ----

    /** The loan's instalments, each with what is paid of it (payments go to the earliest first). */
    static List<Map<String, Object>> instalments(Map<String, Object> br, Map<String, Object> app) {
        Map<String, Object> contract = SignApi.contract(br, app);
        List<Map<String, Object>> plans = SignApi.plan(((Number) contract.get("approvalAmount")).longValue(),
                (int) contract.get("maturity"), ((Number) app.get("loanStartDate")).longValue());
        double left = ((Number) app.getOrDefault("repaid", 0.0)).doubleValue();
        for (Map<String, Object> p : plans) {
            double total = (double) p.get("totalAmount");
            double paid = Boolean.TRUE.equals(app.get("paidOff")) ? total : Math.min(total, left);
            left -= paid;
            p.put("paid", SignApi.round(paid));
        }
        return plans;
    }

    /** The current instalment: the first one unpaid or not yet due (the last one once all are paid). */
    private static int current(List<Map<String, Object>> plans) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < plans.size(); i++) {
            if (unpaid(plans.get(i)) > 0 || (long) plans.get(i).get("dueDate") >= now) {
                return i;
            }
        }
        return plans.size() - 1;
    }

    private static double unpaid(Map<String, Object> p) {
        return SignApi.round((double) p.get("totalAmount") - (double) p.get("paid"));
    }

    private static Map<String, Object> payment(Map<String, Object> p) {
        long now = System.currentTimeMillis(), due = (long) p.get("dueDate");
        double unpaid = unpaid(p);
        boolean overdue = unpaid > 0 && due < now;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("number", p.get("index"));
        m.put("dueDate", due);
        m.put("dueDateStr", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(due)));
        m.put("onDueDate", (due - now) / DAY == 0 && due >= now);
        m.put("principal", p.get("duePrincipal"));
        m.put("principalAmount", p.get("duePrincipal"));
        m.put("interestAmount", p.get("estimatedDueInterest"));
        m.put("managementFeeAmount", p.get("dueManagementFee"));
        m.put("totalAmount", p.get("totalAmount"));
        m.put("paidAmount", p.get("paid"));
        m.put("unpaidAmount", unpaid);
        m.put("overDueAmount", overdue ? unpaid : 0.0);
        m.put("overDueDays", overdue ? (int) ((now - due) / DAY) + 1 : 0);
        m.put("paymentStatus", unpaid <= 0 ? "completed" : overdue ? "overdue" : "normal");
        return m;
    }

    private static Map<String, Object> summary(Backend b, Map<String, Object> br, Map<String, Object> app) {
        List<Map<String, Object>> plans = instalments(br, app);
        int current = current(plans);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("interestRate", SignApi.YEAR_RATE * 100);
        m.put("maturityType", "MONTH");
        m.put("maturity", plans.size());
        m.put("loanAmount", SignApi.contract(br, app).get("approvalAmount"));
        m.put("paidMaturityCount", plans.stream().filter(p -> unpaid(p) <= 0).count());
        m.put("currentPayment", payment(plans.get(current)));
        m.put("nextPayment", current + 1 < plans.size() ? payment(plans.get(current + 1)) : null);
        Map<String, Object> card = card(b, br, false);
        if (card != null) {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("financialInstitution", card.get("bankName"));
            account.put("accountNumber", card.get("bankCardNum"));
            account.put("holderName", br.get("name"));
            account.put("unpaidAmount", SignApi.round(plans.stream().mapToDouble(RepayApi::unpaid).sum()));
            m.put("deductAccount", account);
        }
        for (Map<String, Object> p : plans) {
            p.remove("paid");
        }
        m.put("paymentPlans", plans);
        return m;
    }

    /** Paying off: the current instalment's unpaid part and the principal of the later ones. */
    private static Map<String, Object> prepayment(Map<String, Object> br, Map<String, Object> app) {
        List<Map<String, Object>> plans = instalments(br, app);
        int current = current(plans);
        Map<String, Object> cur = plans.get(current);
        double principal = 0;
        int periods = 0, overdue = 0;
        for (int i = current; i < plans.size(); i++) {
            principal += (double) plans.get(i).get("duePrincipal");
            periods += unpaid(plans.get(i)) > 0 ? 1 : 0;
            overdue += "overdue".equals(payment(plans.get(i)).get("paymentStatus")) ? 1 : 0;
        }
        double due = Boolean.TRUE.equals(app.get("paidOff")) ? 0 : SignApi.round(principal + (double) cur.get("estimatedDueInterest")
                + (double) cur.get("dueManagementFee") - (double) cur.get("paid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("interestRate", SignApi.YEAR_RATE * 100);
        m.put("fundedAmount", SignApi.contract(br, app).get("approvalAmount"));
        m.put("outPrincipal", due > 0 ? SignApi.round(principal) : 0.0);
        m.put("outPrincipalPeriods", periods);
        m.put("accrueInterest", due > 0 ? cur.get("estimatedDueInterest") : 0.0);
        m.put("monthlyManageFee", due > 0 ? cur.get("dueManagementFee") : 0.0);
        m.put("overduePeriods", overdue);
        m.put("dueAmount", Math.max(due, 0));
        m.put("totalAmountToPay", Math.max(due, 0));
        return m;
    }

    /** Settles the loan when nothing is left to pay; true if it is settled. */
    private static boolean settleIfPaid(Map<String, Object> br, Map<String, Object> app) {
        if (!Boolean.TRUE.equals(app.get("paidOff")) && instalments(br, app).stream().anyMatch(p -> unpaid(p) > 0)) {
            return false;
        }
        if (!"L_CLOSE".equals(app.get("status"))) {
            app.put("status", "L_CLOSE");
            app.put("subStatus", "SETTLED");
            app.put("settledDate", System.currentTimeMillis());
            app.put("currentStatusTime", System.currentTimeMillis());
        }
        return true;
    }

    /** Why a payment of this purpose and amount (cash and coupon) is refused now, or null. */
    private static String refusal(Backend b, Map<String, Object> br, Map<String, Object> app, String purpose, double credited,
                                  Map<String, Object> coupon) {
        if (app == null) {
            return "借款不存在";
        }
        if (coupon != null && !usable(br, coupon)) {
            return "优惠券不可用";
        }
        if (coupon != null && credited <= ((Number) coupon.get("deductAmount")).doubleValue()) {
            return "还款金额须大于优惠券的抵扣金额";
        }
        if ("EARLY_PAY_OFF".equals(purpose)) {
            double due = ((Number) prepayment(br, app).get("dueAmount")).doubleValue();
            return due <= 0 ? "借款已结清" : Math.abs(credited - due) > 0.005 ? "提前结清须还清全部" + due + "元" : null;
        }
        if (!"CURRENT_REPAYMENT".equals(purpose)) {
            return "还款类型有误";
        }
        double unpaid = (double) payment(instalments(br, app).get(current(instalments(br, app)))).get("unpaidAmount");
        return unpaid <= 0 ? "本期已还清" : credited <= 0 || credited > unpaid + 0.005 ? "还款金额须大于0且不超过本期剩余应还" + unpaid + "元" : null;
    }

    /** A payment by the fast-pay card: the bank sends a code to the borrower's phone, which confirms it. */
    @SuppressWarnings("unchecked")
    private static Object prepay(Backend b, Map<String, Object> br, Request r) {
        Map<String, Object> p = r.params();
        Map<String, Object> card = card(b, br, true);
        if (card == null || !String.valueOf(card.get("accountId")).equals(String.valueOf(p.get("accountId")))) {
            return error("FASTPAY_NOT_BOUND", "请先开通银行卡的快捷支付");
        }
        if (!(boolean) fastPayCard(b, br).get("isSupportedBank")) {
            return error("BANK_NOT_SUPPORTED", "当前银行卡不支持快捷支付");
        }
        double cash;
        try {
            cash = Double.parseDouble(String.valueOf(p.get("requestAmount")));
        } catch (NumberFormatException e) {
            return error("AMOUNT_INVALID", "请输入正确的还款金额");
        }
        Object couponId = p.get("couponId");
        Map<String, Object> coupon = couponId == null || "".equals(couponId) ? null : (Map<String, Object>) b.table(COUPONS).get(String.valueOf(couponId));
        if (couponId != null && !"".equals(couponId) && own(br, coupon) == null) {
            return error("COUPON_INVALID", "优惠券不可用");
        }
        double deduct = coupon == null ? 0 : ((Number) coupon.get("deductAmount")).doubleValue();
        Map<String, Object> app = issued(b, br, String.valueOf(p.get("loanId")));
        String purpose = String.valueOf(p.get("fundPurpose"));
        String refused = refusal(b, br, app, purpose, cash + deduct, coupon);
        if (refused != null) {
            return error("PAYMENT_REFUSED", refused);
        }
        for (Object o : b.table(TRANSACTIONS).values()) {
            Map<String, Object> old = (Map<String, Object>) o;
            if (br.get("id").equals(old.get("borrowerId")) && "WAITING_SMS".equals(old.get("status"))) {
                old.put("status", "CANCELED");
            }
        }
        String transId = String.valueOf(IDS.incrementAndGet());
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("borrowerId", br.get("id"));
        tx.put("loanAppId", app.get("id"));
        tx.put("purpose", purpose);
        tx.put("amount", SignApi.round(cash));
        tx.put("couponId", coupon == null ? null : coupon.get("couponId"));
        tx.put("deduct", deduct);
        tx.put("code", SignApi.sms(b, (String) br.get("cellphone"), "REPAYMENT"));
        tx.put("status", "WAITING_SMS");
        tx.put("time", System.currentTimeMillis());
        b.table(TRANSACTIONS).put(transId, tx);
        return ServicesApi.wrap(Map.of("paymentChannel", "FASTPAY", "responseStatus", "SMS", "transactionId", transId,
                "payParams", Map.of("message", "验证码已发送", "orderStatus", "WAITING_SMS")));
    }

    @SuppressWarnings("unchecked")
    private static Object confirm(Backend b, Map<String, Object> br, Request r) {
        String transId = r.param("transId");
        Map<String, Object> tx = transaction(b, br, transId);
        if (tx == null || !"WAITING_SMS".equals(tx.get("status"))) {
            return error("TRANS_NOT_FOUND", "还款请求已失效，请重新提交");
        }
        if (!tx.get("code").equals(r.param("token"))) {
            return ServicesApi.wrap(Map.of("responseStatus", "FAIL", "transactionId", transId,
                    "payParams", Map.of("message", "短信验证码错误，请重新输入", "orderStatus", "WAITING_SMS")));
        }
        Map<String, Object> app = (Map<String, Object>) b.table(LoanApi.LOAN_APPS).get(String.valueOf(tx.get("loanAppId")));
        Map<String, Object> coupon = tx.get("couponId") == null ? null : (Map<String, Object>) b.table(COUPONS).get(String.valueOf(tx.get("couponId")));
        double credited = (double) tx.get("amount") + (double) tx.get("deduct");
        String refused = refusal(b, br, app, (String) tx.get("purpose"), credited, coupon);
        tx.put("time", System.currentTimeMillis());
        if (refused != null) {
            tx.put("status", "FAILED");
            tx.put("message", refused);
            return ServicesApi.wrap(Map.of("responseStatus", "FAIL", "transactionId", transId,
                    "payParams", Map.of("message", refused, "orderStatus", "FAILED")));
        }
        if ("EARLY_PAY_OFF".equals(tx.get("purpose"))) {
            app.put("paidOff", true);
        }
        app.put("repaid", SignApi.round(((Number) app.getOrDefault("repaid", 0.0)).doubleValue() + credited));
        if (coupon != null) {
            coupon.put("couponStatus", "USED");
        }
        tx.put("status", "SUCCEED");
        settleIfPaid(br, app);
        String id = String.valueOf(IDS.incrementAndGet());
        b.table(LoanApi.MESSAGES).put(id, new LinkedHashMap<>(Map.of("borrowerId", br.get("id"), "title", "还款成功",
                "content", "您已成功还款" + String.format("%.2f", credited) + "元" + (coupon == null ? "" : "（含优惠券抵扣" + (int) (double) tx.get("deduct") + "元）"),
                "time", System.currentTimeMillis(), "read", false)));
        return ServicesApi.wrap(Map.of("responseStatus", "OK", "transactionId", transId, "paymentChannel", "FASTPAY"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> transaction(Backend b, Map<String, Object> br, String transId) {
        return own(br, transId == null ? null : b.table(TRANSACTIONS).get(transId));
    }

    /** The borrower's payments that were carried out or failed, the latest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> payments(Backend b, Map<String, Object> br) {
        List<Map<String, Object>> list = new ArrayList<>();
        b.table(TRANSACTIONS).forEach((id, o) -> {
            Map<String, Object> tx = own(br, o);
            if (tx != null && ("SUCCEED".equals(tx.get("status")) || "FAILED".equals(tx.get("status")))) {
                Map<String, Object> m = new LinkedHashMap<>(tx);
                m.put("transId", Long.parseLong(id));
                list.add(m);
            }
        });
        list.sort(Comparator.comparing((Map<String, Object> m) -> (long) m.get("time")).reversed());
        return list;
    }

    private static String statusText(Map<String, Object> tx) {
        return "SUCCEED".equals(tx.get("status")) ? "成功" : "失败";
    }

    private static Map<String, Object> history(Backend b, Map<String, Object> br) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> tx : payments(b, br)) {
            list.add(Map.of("transId", tx.get("transId"), "amount", tx.get("amount"), "transDate", tx.get("time"), "status", statusText(tx)));
        }
        return Map.of("paymentList", list, "total", list.size());
    }

    /** The borrower's card for fast payment (or, when fastPayOnly is false, the first card, which repays). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> card(Backend b, Map<String, Object> br, boolean fastPayOnly) {
        List<Map<String, Object>> cards = (List<Map<String, Object>>) b.table(SignApi.CARDS).getOrDefault(br.get("id"), List.of());
        for (Map<String, Object> card : cards) {
            if (card.get("bankCardNum").equals(br.get("fastPay"))) {
                return card;
            }
        }
        return fastPayOnly || cards.isEmpty() ? null : cards.get(0);
    }

    private static Map<String, Object> fastPayCard(Backend b, Map<String, Object> br) {
        Map<String, Object> card = card(b, br, false);
        if (card == null) {
            return null;
        }
        Object[] bank = SignApi.bank((String) card.get("bankCardNum"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accountId", card.get("accountId"));
        m.put("bankCardNum", card.get("bankCardNum"));
        m.put("bankName", card.get("bankName"));
        m.put("bindedFastPayAccount", card.get("bankCardNum").equals(br.get("fastPay")));
        m.put("isSupportedBank", bank != null && bank.length > 0);
        m.put("singleMinLimit", 1L);
        m.put("singleMaxLimit", Long.parseLong(String.valueOf(card.get("singleMaxLimit"))));
        m.put("dailyLimit", Long.parseLong(String.valueOf(card.get("dailyLimit"))));
        m.put("monthlyLimit", Long.parseLong(String.valueOf(card.get("dailyLimit"))) * 30);
        return m;
    }

    // ---- 优惠券 ----

    private static boolean usable(Map<String, Object> br, Map<String, Object> coupon) {
        long now = System.currentTimeMillis();
        return own(br, coupon) != null && "BOUND".equals(coupon.get("couponStatus"))
                && (long) coupon.get("validStartDate") <= now && now <= (long) coupon.get("validEndDate");
    }

    private static Map<String, Object> coupons(Backend b, Map<String, Object> br, boolean available) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : b.table(COUPONS).values()) {
            Map<String, Object> coupon = own(br, o);
            if (coupon != null && usable(br, coupon) == available) {
                Map<String, Object> c = new LinkedHashMap<>(coupon);
                c.remove("borrowerId");
                if ("BOUND".equals(c.get("couponStatus")) && !available) {
                    c.put("couponStatus", "EXPIRED");
                }
                list.add(c);
            }
        }
        list.sort(Comparator.comparing(c -> (long) c.get("validEndDate")));
        return Map.of("totalRecords", list.size(), available ? "availableCoupons" : "unavailableCoupons", list);
    }

    /** The lender gives the borrower a coupon deducting that many yuan from one repayment, valid for that many days. */
    public static Map<String, Object> grantCoupon(Backend b, Map<String, Object> br, int deductAmount, int validDays) {
        long id = IDS.incrementAndGet(), now = System.currentTimeMillis();
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("borrowerId", br.get("id"));
        c.put("couponId", id);
        c.put("couponType", "DERATE_COUPON");
        c.put("couponCode", "C" + id);
        c.put("couponDisplayName", deductAmount + "元还款减免券");
        c.put("validStartDate", now);
        c.put("validEndDate", now + validDays * DAY);
        c.put("deductAmount", deductAmount);
        c.put("couponStatus", "BOUND");
        c.put("activatedDate", now);
        b.table(COUPONS).put(String.valueOf(id), c);
        return c;
    }

    // ---- 消息、借款记录 ----

    private static Map<String, Object> messages(Backend b, Map<String, Object> br, int page, int pageSize) {
        List<Map<String, Object>> all = new ArrayList<>();
        b.table(LoanApi.MESSAGES).forEach((id, o) -> {
            Map<String, Object> msg = own(br, o);
            if (msg != null) {
                all.add(Map.of("msgId", id, "sentTm", msg.get("time"), "title", msg.get("title"), "content", msg.get("content"),
                        "isRead", Boolean.TRUE.equals(msg.get("read"))));
            }
        });
        all.sort(Comparator.comparing((Map<String, Object> m) -> (long) m.get("sentTm")).reversed());
        List<Map<String, Object>> list = all.subList(Math.min(all.size(), page * pageSize), Math.min(all.size(), (page + 1) * pageSize));
        return Map.of("msgSize", all.size(), "msgList", new ArrayList<>(list));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loanList(Backend b, Map<String, Object> br) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : b.table(LoanApi.LOAN_APPS).values()) {
            Map<String, Object> app = own(br, o);
            if (app == null) {
                continue;
            }
            String status = (String) app.get("status"), sub = String.valueOf(app.get("subStatus"));
            String display = "L_ISSUE".equals(status) ? ("ISSUED".equals(sub) ? "REPAYMENTS" : "ISSUING")
                    : "L_ERROR".equals(status) ? "REJECTED" : "L_CLOSE".equals(status) ? ("SETTLED".equals(sub) ? "SETTLED" : "APPLY_EXPIRED")
                    : List.of("L_CONFIRMING_LOAN", "L_CONTRACT", "L_PREPARING_FUND").contains(status) ? "UN_ACCEPTED" : null;
            if (display == null) {
                continue; // still applied for or in review: no outcome to list yet
            }
            Map<String, Object> contract = SignApi.contract(br, app);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("loanAppId", app.get("id"));
            m.put("loanId", app.getOrDefault("loanId", 0L));
            m.put("status", status);
            m.put("productCode", app.get("productCode"));
            m.put("appDate", app.getOrDefault("createdTime", app.getOrDefault("submittedTime", 0L)));
            m.put("appAmount", app.getOrDefault("amount", 0L));
            m.put("approvedAmount", app.getOrDefault("approvedLoanAmount", 0L));
            m.put("contractAmount", contract.get("approvalAmount"));
            m.put("maturity", contract.get("maturity"));
            m.put("maturityType", "MONTH");
            m.put("issuedDate", app.getOrDefault("loanStartDate", 0L));
            m.put("settledDate", app.getOrDefault("settledDate", 0L));
            m.put("currentLoan", String.valueOf(app.get("id")).equals(String.valueOf(br.get("loanAppId"))));
            m.put("displayStatus", display);
            list.add(m);
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> ((Number) m.get("appDate")).longValue()).reversed());
        return Map.of("totalLoanApplyRecords", list.size(), "loanList", list);
    }

    // ---- 超级用户 ----

    public static Map<String, Object> setSpecialActor(Map<String, Object> br, boolean special) {
        br.put("specialActor", special);
        return br;
    }

    /** A special actor clears its current loan (restoreinitial) or, with it, its real name, cards and custody account. */
    @SuppressWarnings("unchecked")
    private static Object clear(Backend b, Map<String, Object> br, Request r, boolean user) {
        if (!Boolean.TRUE.equals(br.get("specialActor"))) {
            return error("NOT_SPECIAL_ACTOR", "没有权限");
        }
        if (!String.valueOf(br.get("loanAppId")).equals(r.param("loanId")) || "0".equals(r.param("loanId"))) {
            return error("LOAN_APP_NOT_FOUND", "借款申请不存在");
        }
        b.table(LoanApi.LOAN_APPS).values().removeIf(o -> user ? own(br, o) != null : String.valueOf(((Map<String, Object>) o).get("id")).equals(r.param("loanId")));
        br.put("loanAppId", 0L);
        if (user) {
            for (String key : new String[] {"name", "ssn", "address", "issuer", "deadline", "faceReconStatus", "bankAccountNum", "fastPay", "deposit"}) {
                br.remove(key);
            }
            b.table(SignApi.CARDS).remove(br.get("id"));
        }
        return ServicesApi.wrap(Map.of("result", true));
    }

    // ---- 工具 ----

    /** The record if it is the borrower's. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> own(Map<String, Object> br, Object record) {
        return record instanceof Map && br.get("id").equals(((Map<String, Object>) record).get("borrowerId")) ? (Map<String, Object>) record : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(Backend b, String cellphone) {
        for (Object o : b.table(OcrApi.BORROWERS).values()) {
            if (String.valueOf(cellphone).equals(((Map<String, Object>) o).get("cellphone"))) {
                return (Map<String, Object>) o;
            }
        }
        throw new IllegalArgumentException("no borrower " + cellphone);
    }
}
