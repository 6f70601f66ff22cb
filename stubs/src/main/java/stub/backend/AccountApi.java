/*
 * The backend stand-in's account area (the auth server, and the borrower server's single sign-on): accounts and their
 * passwords, the SMS and voice codes it sends (it keeps and logs each one, as an SMS gateway would), the image captcha,
 * the Geetest challenge and its check, the CAS login (a ticket-granting cookie CASTGC on the auth server, one-use
 * service tickets that the borrower server's security check turns into its JSESSIONID session), access tokens and
 * token login, JWTs (also session keys, sent as the Authorization header), third-party sign-in and
 * binding, password and phone changes, and the app lock's tips.
 *
 * The fields that the app encrypts (their names in the request's "encryptedParam", ";"-separated) are RSA/PKCS#1
 * ciphertexts in hex, made with the public key the app ships (src/main/assets/dr.pem); they are read with the private
 * key below, which matches it.
 *
 * Rules it answers by: a wrong password counts against the account, and from the third failure on a login needs the
 * Geetest check; a login from another device than the last one needs the SMS code (template LOGIN_SECURITY; one that names
 * no device, as the app lock's password check, doesn't); each SMS
 * code answers its phone and template once, and a passed Geetest challenge serves one code and one resend.
 */
package stub.backend;

import static stub.backend.Backend.error;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.backend.Backend.Request;
import stub.backend.Backend.Server;

public final class AccountApi {
    /** Tables: accounts by user id; SMS codes by phone|template; the SMS log by sequence; Geetest challenges; CAS
     *  ticket-granting cookies and service tickets; sessions (a JSESSIONID or a JWT -> user id); access tokens; phones verified by SMS for a
     *  login (CASTGC|template); the image captcha; the app lock's tips (set by a run or a test). */
    public static final String ACCOUNTS = "accounts", SMS = "sms_codes", SMS_LOG = "sms_log", GEETEST = "geetest",
            TGT = "cas_tgt", TICKETS = "cas_tickets", SESSIONS = "borrower_sessions", TOKENS = "access_tokens",
            VERIFIED = "sms_verified", CAPTCHA = "image_captcha", LOCK_TIPS = "lock_tips";

    /** The Geetest account of the app (gt) and its private key. */
    static final String GT_ID = "speedloan-gt", GT_KEY = "speedloan-geetest-private-key";
    private static final byte[] JWT_KEY = "speedloan-jwt-signing-key".getBytes(StandardCharsets.UTF_8);
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKYyVX03nf9QXrWDlWQu/JNyKDtd5z08"
            + "vS/AZ+zVMPSymfcOY0vndAkETcpBte0eHXtNX7gnevtoP/a89Vppxj97xuIHtvFeA/8SCfKJ7LXqvrgwAvaA6i0/jy0s2G4gfYf6Gjohr"
            + "yG51W3MQALCgMJYeJHIJgiU4ZI72ZBonY0ZAgMBAAECgYA6Fx/Qe68q/XGNKmf+M3ovI1iyn3ji66cI2My6eC37aa3tL8c/UbA6MpnqFxu6"
            + "vKr7XSkW2h3fYCnzWUq9Bnm3SJ4+HTSyc2/AhVnBbSSd78QFtArO4S1UZpv3N30SC0ndILDwrqypDJ7w32xDBGocAh5TMllwB5hnP2SSzcR"
            + "EsQJBAM/3CcJ7rwGYYHSmW1krBo+wBANtx8p8HyxtnzR2XMPTFwqtFzkoy/kOEo4ABnnfMIm2aHKokjQhWHEbdkXQphUCQQDMlYiMuVuMpB"
            + "RN3DYqMi2L6u/DCNFI2b99CdHKPzSBWzwfzgk4SAXVQKmL89orDD9RXT33wMe2uFlDyaqqne/1AkALibUs6RfIit+vGRuwUsbGagmO9yRCg"
            + "6hnGp3el0KGSsvYd8n2DeFjK/izkCTL1ionOcuJsPiLk94ISHHDZdQRAkBTbFZ2K89tFitBZJ6hrjxsZazHNv1AW6p97lchxYw/g1iND5Mq"
            + "5BOc1fVNIG7CRwg6wW7XbEED/UBJKB7z29tRAkA2/xDSc5dO/0ij669+Sr/ys268CadJxD6vBmNxcDnKnL7e02u8HbkAthx1gAGJv7+90sD"
            + "40O/f/CRA/IkySnBG";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    /** A request's answer that is not a success: the server's error code and message. */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(Request r, Map<String, String> p) throws Exception;
    }

    static void register(Backend b) {
        Server a = Server.AUTH;
        // 极验验证：初始化（登录、注册、找回密码、修改信息、快速登录共用）
        b.route(a, "GET", "auth-server/api/captcha/geetest", r -> {
            String challenge = hex(16);
            b.table(GEETEST).put(challenge, "issued");
            return ServicesApi.wrap(Map.of("gt", GT_ID, "challenge", challenge, "success", 1, "newCaptcha", true));
        });

        // 账号密码登录；第三次起密码错误后需要极验验证，换了设备需要短信验证码
        route(b, a, "POST", "auth-server/api/login", (r, p) -> {
            Map<String, Object> account = findAccount(b, p.get("username"));
            boolean geetest = checkGeetest(b, p, p.get("username")) > 0;
            if (account == null) {
                throw new Refused("wrong_password", "账号或密码错误");
            }
            synchronized (account) {
                if (intValue(account.get("failed")) >= 3 && !geetest) {
                    throw new Refused("need_geetest", "请完成安全验证");
                }
                if (!String.valueOf(p.get("password")).equals(account.get("password"))) {
                    account.put("failed", intValue(account.get("failed")) + 1);
                    throw new Refused("wrong_password", "账号或密码错误");
                }
                String device = deviceToken(r);
                Object lastDevice = account.get("device");
                if (device != null && lastDevice != null && !lastDevice.equals(device)) {
                    String smsCode = p.get("smscode");
                    if (smsCode == null) {
                        throw new Refused("need_sms_code", "您在新设备上登录，请输入短信验证码");
                    }
                    useCode(b, (String) account.get("phone"), "LOGIN_SECURITY", smsCode);
                }
                account.put("failed", 0);
                account.put("device", device != null ? device : lastDevice);
            }
            return signIn(b, account, Map.of());
        });
        // 登录的短信验证码
        route(b, a, "GET", "auth-server/api/sms/login-security", (r, p) -> {
            Map<String, Object> account = findAccount(b, p.get("identity"));
            if (account == null) {
                throw new Refused("account_not_found", "账号不存在");
            }
            sendCode(b, (String) account.get("phone"), p.get("template"), "SMS");
            return Map.of();
        });
        // 用access token重新登录
        route(b, a, "POST", "auth-server/api/token-login", (r, p) -> {
            Map<String, Object> account = findAccount(b, p.get("userName"));
            String token = p.get("accessToken");
            if (account == null || token == null || !account.get("userId").equals(b.table(TOKENS).get(token))) {
                throw new Refused("token_invalid", "登录已失效，请重新登录");
            }
            return signIn(b, account, Map.of("accessToken", token));
        });
        // 单点登录校验：票据换成借款服务的会话
        b.route(Server.BORROWER, "GET", "api/v2/j_spring_cas_security_check", r -> {
            Object userId = r.param("ticket") == null ? null : b.table(TICKETS).remove(r.param("ticket"));
            if (userId == null) {
                return error("ticket_invalid", "登录票据无效，请重新登录");
            }
            return withSession(b, ServicesApi.wrap(Map.of()), userId);
        });
        // 会话的用户和access token
        b.route(Server.BORROWER, "GET", "api/v2/user/access-token", r -> {
            Map<String, Object> account = account(b, b.table(SESSIONS).get(cookie(r, "JSESSIONID")));
            if (account == null) {
                return Map.of("result", "login", "errors", List.of("登录已失效，请重新登录"));
            }
            String token = "AT-" + hex(16);
            b.table(TOKENS).put(token, account.get("userId"));
            return ServicesApi.wrap(Map.of("userId", Long.parseLong((String) account.get("userId")), "userName", account.get("phone"),
                    "accessToken", token));
        });
        // 会话过期时的token登录（ServiceCreator）：重新登录，借款服务和认证服务的会话都换新
        route(b, Server.BORROWER, "POST", "api/v2/token-login", (r, p) -> {
            Object userId = p.get("token") == null ? null : b.table(TOKENS).get(p.get("token"));
            if (userId == null || !userId.equals(p.get("aid"))) {
                throw new Refused("token_invalid", "登录已失效，请重新登录");
            }
            String tgt = "TGT-" + hex(16);
            b.table(TGT).put(tgt, userId);
            Backend.Response res = (Backend.Response) withSession(b, ServicesApi.wrap(Map.of()), userId);
            // a second Set-Cookie line: the server's header map folds the names' case, so both lines go out
            res.headers.put("set-cookie", "CASTGC=" + tgt + "; Path=/");
            return res;
        });
        // 登录用户的JWT
        b.route(a, "GET", "auth-server/api/jwt/sso/query", r -> {
            Map<String, Object> account = account(b, b.table(TGT).get(cookie(r, "CASTGC")));
            return account == null ? Map.of("result", "login", "errors", List.of("登录已失效，请重新登录"))
                    : ServicesApi.wrap(Map.of("authenticationJwt", jwt(b, account)));
        });

        // 第三方登录：没绑定过的第三方账号返回其信息，由用户绑定
        route(b, a, "POST", "auth-server/api/third-party/login", (r, p) -> {
            String openId = thirdPartyId(p);
            Map<String, Object> account = boundAccount(b, p.get("source"), openId);
            if (account == null) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("accessToken", p.getOrDefault("accessToken", p.get("code")));
                info.put("expiresIn", p.get("expiresIn") == null ? 7200 : Long.parseLong(p.get("expiresIn")));
                info.put("nickName", p.getOrDefault("nickName", p.get("source") + "用户"));
                info.put("openId", openId);
                return Map.of("result", "lender_not_a_member", "content", info, "errors", List.of("请绑定账号"));
            }
            return signIn(b, account, Map.of());
        });
        route(b, a, "POST", "auth-server/api/third-party/bind", (r, p) -> {
            Map<String, Object> account = findAccount(b, p.get("emailOrCellphone"));
            if (account == null || !String.valueOf(p.get("password")).equals(account.get("password"))) {
                throw new Refused("wrong_password", "账号或密码错误");
            }
            bind(account, p.get("sourceType"), thirdPartyId(p));
            return signIn(b, account, Map.of());
        });

        // 注册：图形验证后发短信或语音验证码，校验验证码，创建账号
        route(b, a, "POST", "auth-server/api/users/register/captcha", (r, p) -> {
            String phone = p.get("phone");
            boolean needCaptcha = checkHuman(b, p, phone);
            if (findAccount(b, phone) != null) {
                throw new Refused("phone_already_registered", "该手机号已注册");
            }
            sendCode(b, phone, "REGISTER", p.getOrDefault("verifyCodeChannel", "SMS"));
            return Map.of("needCaptcha", needCaptcha);
        });
        route(b, a, "POST", "auth-server/api/users/register/verify", (r, p) -> {
            checkCode(b, p.get("phone"), p.get("template"), p.get("confCode"));
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/create", (r, p) -> {
            String phone = p.get("regPhone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Refused("phone_invalid", "请输入正确的手机号");
            }
            if (p.get("regPassword") == null || !p.get("regPassword").equals(p.get("regPasswordConfirm"))) {
                throw new Refused("password_mismatch", "两次输入的密码不一致");
            }
            if (findAccount(b, phone) != null) {
                throw new Refused("phone_already_registered", "该手机号已注册");
            }
            useCode(b, phone, "REGISTER", p.get("regPhoneResponseCode"));
            Map<String, Object> account = addAccount(b, phone, p.get("regPassword"));
            account.put("referralName", p.get("referralName"));
            if (p.get("thirdPartyType") != null) {
                bind(account, p.get("thirdPartyType"), p.get("thirdPartyOpenUid"));
            }
            return Map.of("userId", account.get("userId"));
        });

        // 找回密码
        route(b, a, "POST", "auth-server/api/users/password/reset/request", (r, p) -> {
            String phone = p.get("emailOrPhone");
            boolean needCaptcha = checkHuman(b, p, phone);
            if (findAccount(b, phone) == null) {
                throw new Refused("phone_not_registered", "该手机号未注册");
            }
            sendCode(b, phone, "RESET_PASSWORD", "SMS");
            return Map.of("needCaptcha", needCaptcha);
        });
        route(b, a, "POST", "auth-server/api/users/password/reset/verify", (r, p) -> {
            checkCode(b, p.get("emailOrPhone"), "RESET_PASSWORD", p.get("confCode"));
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/password/reset/submit", (r, p) -> {
            Map<String, Object> account = findAccount(b, p.get("emailOrPhone"));
            if (account == null) {
                throw new Refused("phone_not_registered", "该手机号未注册");
            }
            useCode(b, (String) account.get("phone"), "RESET_PASSWORD", p.get("confCode"));
            account.put("password", p.get("password"));
            account.put("failed", 0);
            return Map.of();
        });

        // 修改密码、手机号：登录用户先用短信验证当前手机
        route(b, a, "POST", "auth-server/api/users/sms-captcha", (r, p) -> {
            Map<String, Object> account = signedIn(b, r);
            checkHuman(b, p, p.get("cellphone"));
            if (!account.get("phone").equals(p.get("cellphone"))) {
                throw new Refused("phone_mismatch", "手机号与当前账号不符");
            }
            sendCode(b, p.get("cellphone"), p.get("template"), "SMS");
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/sms-captcha/verify", (r, p) -> {
            signedIn(b, r);
            useCode(b, p.get("cellphone"), p.get("template"), p.get("phoneResponseCode"));
            b.table(VERIFIED).put(cookie(r, "CASTGC") + "|" + p.get("template"), p.get("cellphone"));
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/password/change", (r, p) -> {
            Map<String, Object> account = signedIn(b, r);
            if (b.table(VERIFIED).remove(cookie(r, "CASTGC") + "|CHANGE_PASSWORD") == null) {
                throw new Refused("phone_not_verified", "请先验证手机号");
            }
            account.put("password", p.get("password"));
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/sms-captcha/new-phone", (r, p) -> {
            signedIn(b, r);
            checkHuman(b, p, p.get("cellphone"));
            if (!b.table(VERIFIED).containsKey(cookie(r, "CASTGC") + "|CHANGE_PHONE")) {
                throw new Refused("phone_not_verified", "请先验证原手机号");
            }
            if (findAccount(b, p.get("cellphone")) != null) {
                throw new Refused("phone_already_registered", "该手机号已注册");
            }
            sendCode(b, p.get("cellphone"), p.get("template"), "SMS");
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/users/phone/change", (r, p) -> {
            Map<String, Object> account = signedIn(b, r);
            if (!b.table(VERIFIED).containsKey(cookie(r, "CASTGC") + "|CHANGE_PHONE")) {
                throw new Refused("phone_not_verified", "请先验证原手机号");
            }
            if (findAccount(b, p.get("phone")) != null) {
                throw new Refused("phone_already_registered", "该手机号已注册");
            }
            useCode(b, p.get("phone"), "SET_NEW_PHONE", p.get("confCode"));
            b.table(VERIFIED).remove(cookie(r, "CASTGC") + "|CHANGE_PHONE");
            account.put("phone", p.get("phone"));
            return Map.of();
        });

        // 快速登录：短信或语音验证码登录，没有账号的手机号随之注册；得到JWT
        route(b, a, "POST", "auth-server/api/sms-login/captcha", (r, p) -> {
            checkHuman(b, p, p.get("cellphone"));
            sendCode(b, p.get("cellphone"), p.get("template"), "SMS");
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/sms-login/voice-captcha", (r, p) -> {
            checkHuman(b, p, p.get("cellphone"));
            sendCode(b, p.get("cellphone"), p.get("template"), "VOICE");
            return Map.of();
        });
        route(b, a, "POST", "auth-server/api/sms-login", (r, p) -> {
            String phone = p.get("cellphone");
            useCode(b, phone, p.get("loginTemplate"), p.get("smsCode"));
            Map<String, Object> account = findAccount(b, phone);
            if (account == null) {
                account = addAccount(b, phone, null);
            }
            account.put("device", deviceToken(r));
            String token = "AT-" + hex(16);
            b.table(TOKENS).put(token, account.get("userId"));
            return signIn(b, account, Map.of("accessToken", token, "authenticationJwt", jwt(b, account)));
        });
        route(b, a, "POST", "auth-server/api/logout", (r, p) -> {
            b.table(TGT).remove(cookie(r, "CASTGC"));
            String jwt = r.header("Authorization");
            if (jwt != null) {
                b.table(SESSIONS).remove(jwt);
            }
            Backend.Response res = Backend.status(200, ServicesApi.wrap(Map.of()));
            res.headers.put("Set-Cookie", "CASTGC=; Path=/; Max-Age=0");
            return res;
        });

        // 图片验证码；测试环境下的自动填写
        b.route(Server.BORROWER, "GET", "api/v2/captcha", r -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            b.table(CAPTCHA).put("current", code);
            return new Backend.Response(200, "image/png", captchaImage(code));
        });
        b.route(Server.BORROWER, "GET", "api/v2/automation/captcha", r ->
                ServicesApi.wrap(Map.of("result", b.table(CAPTCHA).getOrDefault("current", ""))));

        // 解锁页面的提示
        b.route(Server.BORROWER, "GET", "api/v2/app/lock-tips", r -> {
            List<Object> tips = new ArrayList<>(b.table(LOCK_TIPS).values());
            return ServicesApi.wrap(Map.of("totalRecords", tips.size(), "list", tips));
        });
    }

    /** The SMS codes sent to a phone, oldest first, as "template:channel:code". */
    public static List<String> smsLog(Backend b, String phone) {
        List<String> sent = new ArrayList<>();
        synchronized (b.table(SMS_LOG)) {
            for (int i = 1; i <= b.table(SMS_LOG).size(); i++) {
                @SuppressWarnings("unchecked")
                Map<String, String> sms = (Map<String, String>) b.table(SMS_LOG).get(String.valueOf(i));
                if (sms.get("phone").equals(phone)) {
                    sent.add(sms.get("template") + ":" + sms.get("channel") + ":" + sms.get("code"));
                }
            }
        }
        return sent;
    }

    /** The last code sent to the phone. */
    public static String lastCode(Backend b, String phone) {
        List<String> sent = smsLog(b, phone);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).replaceAll(".*:", "");
    }

    /** What the Geetest page hands to the app once a person has passed the challenge. */
    public static String geetestAnswer(String challenge) {
        String validate = md5(GT_KEY + "geetest" + challenge);
        return "{\"geetest_challenge\":\"" + challenge + "\",\"geetest_validate\":\"" + validate
                + "\",\"geetest_seccode\":\"" + validate + "|jordan\"}";
    }

    /** Adds an account with a password (null: none yet, as after a fast login); returns its record. */
    public static Map<String, Object> addAccount(Backend b, String phone, String password) {
        Map<String, Object> account = new LinkedHashMap<>();
        synchronized (b.table(ACCOUNTS)) {
            account.put("userId", String.valueOf(10001 + b.table(ACCOUNTS).size()));
            account.put("phone", phone);
            account.put("password", password);
            account.put("failed", 0);
            account.put("third", new LinkedHashMap<String, String>());
            b.table(ACCOUNTS).put((String) account.get("userId"), account);
        }
        return account;
    }

    /** Registers the route; the encrypted fields are decrypted and a refusal becomes the server's error. */
    private static void route(Backend b, Server server, String method, String path, Handler handler) {
        b.route(server, method, path, r -> {
            Map<String, String> p = new LinkedHashMap<>();
            r.params().forEach((k, v) -> p.put(k, v == null ? null : String.valueOf(v)));
            try {
                decrypt(p);
                Object content = handler.handle(r, p);
                return content instanceof Map && ((Map<?, ?>) content).containsKey("result") || content instanceof Backend.Response
                        ? content : ServicesApi.wrap(content);
            } catch (Refused e) {
                return "login".equals(e.code) ? Map.of("result", "login", "errors", List.of(e.getMessage()))
                        : error(e.code, e.getMessage());
            }
        });
    }

    private static void decrypt(Map<String, String> p) throws Refused {
        String names = p.get("encryptedParam");
        if (names == null) {
            return;
        }
        for (String name : names.split(";")) {
            String value = p.get(name);
            if (value == null) {
                continue;
            }
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                PrivateKey key = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
                cipher.init(Cipher.DECRYPT_MODE, key);
                p.put(name, new String(cipher.doFinal(HexFormat.of().parseHex(value)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Refused("decrypt_failed", "参数解密失败");
            }
        }
    }

    /** A login: the ticket-granting cookie and, unless it answers with a JWT, a service ticket for the app's
     *  security check. */
    private static Object signIn(Backend b, Map<String, Object> account, Map<String, Object> extra) throws Exception {
        String tgt = "TGT-" + hex(16);
        b.table(TGT).put(tgt, account.get("userId"));
        Map<String, Object> content = new LinkedHashMap<>(extra);
        if (!extra.containsKey("authenticationJwt")) {
            String ticket = "ST-" + hex(16);
            b.table(TICKETS).put(ticket, account.get("userId"));
            content.put("serviceTicket", ticket);
        }
        Backend.Response res = Backend.status(200, ServicesApi.wrap(content));
        res.headers.put("Set-Cookie", "CASTGC=" + tgt + "; Path=/");
        return res;
    }

    private static Object withSession(Backend b, Object answer, Object userId) throws Exception {
        String session = hex(16);
        b.table(SESSIONS).put(session, userId);
        Backend.Response res = Backend.status(200, answer);
        res.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        return res;
    }

    private static Map<String, Object> signedIn(Backend b, Request r) throws Refused {
        Map<String, Object> account = account(b, b.table(TGT).get(cookie(r, "CASTGC")));
        if (account == null) {
            throw new Refused("login", "登录已失效，请重新登录");
        }
        return account;
    }

    /** A JWT of the account (AID: its user id), which is also its session key for the borrower's areas. */
    private static String jwt(Backend b, Map<String, Object> account) throws Exception {
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String header = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = url.encodeToString(("{\"AID\":\"" + account.get("userId") + "\",\"CHANNEL_STRING\":\"dr\"}").getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
        String jwt = header + "." + payload + "." + url.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
        b.table(SESSIONS).put(jwt, account.get("userId"));
        return jwt;
    }

    /** The borrower (OcrApi's record, made on first use) of the account signed in under the session key (a JSESSIONID
     *  or a JWT): the one session of every area; null when none is signed in under it. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> borrower(Backend b, String sessionKey) {
        Map<String, Object> account = sessionKey == null ? null : account(b, b.table(SESSIONS).get(sessionKey));
        if (account == null) {
            return null;
        }
        synchronized (account) {
            if (account.get("borrowerId") == null) {
                account.put("borrowerId", OcrApi.newBorrower(b, (String) account.get("phone")).get("id"));
            }
        }
        return (Map<String, Object>) b.table(OcrApi.BORROWERS).get(account.get("borrowerId"));
    }

    public static Object borrowerId(Backend b, String sessionKey) {
        Map<String, Object> borrower = borrower(b, sessionKey);
        return borrower == null ? null : borrower.get("id");
    }

    /**
     * The Geetest result of the request, when it has one, for what it is used on (a phone or an account): how often
     * it has now served that (0: the request has none). A passed challenge serves one more send of a code to the
     * same phone (a resend); after that a new one is needed.
     */
    private static int checkGeetest(Backend b, Map<String, String> p, String usedOn) throws Refused {
        String challenge = p.get("challenge");
        if (challenge == null) {
            return 0;
        }
        String validate = md5(GT_KEY + "geetest" + challenge);
        synchronized (b.table(GEETEST)) {
            Object state = b.table(GEETEST).get(challenge);
            boolean fresh = "issued".equals(state);
            if (!fresh && !(usedOn + ":1").equals(state) || !validate.equals(p.get("validate"))
                    || !(validate + "|jordan").equals(p.get("seccode"))) {
                throw new Refused("geetest_failed", "安全验证未通过，请重试");
            }
            b.table(GEETEST).put(challenge, usedOn + (fresh ? ":1" : ":2"));
            return fresh ? 1 : 2;
        }
    }

    /** A person, not a script: the Geetest check, or else the image captcha; whether the next send needs a new one. */
    private static boolean checkHuman(Backend b, Map<String, String> p, String usedOn) throws Refused {
        int uses = checkGeetest(b, p, usedOn);
        if (uses > 0) {
            return uses > 1;
        }
        String captcha = p.get("captcha");
        if (captcha == null || !captcha.equals(b.table(CAPTCHA).remove("current"))) {
            throw new Refused("captcha_invalid", "图形验证码错误");
        }
        return true;
    }

    private static void sendCode(Backend b, String phone, String template, String channel) throws Refused {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refused("phone_invalid", "请输入正确的手机号");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        b.table(SMS).put(phone + "|" + template, code);
        Map<String, String> sms = Map.of("phone", phone, "template", template, "channel", channel, "code", code);
        synchronized (b.table(SMS_LOG)) {
            b.table(SMS_LOG).put(String.valueOf(b.table(SMS_LOG).size() + 1), sms);
        }
        System.out.println("[SMS] " + channel + " to " + phone + " (" + template + "): 验证码 " + code);
    }

    private static void checkCode(Backend b, String phone, String template, String code) throws Refused {
        if (code == null || !code.equals(b.table(SMS).get(phone + "|" + template))) {
            throw new Refused("wrong_sms_code", "短信验证码错误");
        }
    }

    private static void useCode(Backend b, String phone, String template, String code) throws Refused {
        checkCode(b, phone, template, code);
        b.table(SMS).remove(phone + "|" + template);
    }

    /** The account of a phone or a user id. */
    private static Map<String, Object> findAccount(Backend b, String name) {
        for (Object o : b.table(ACCOUNTS).values()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> account = (Map<String, Object>) o;
            if (name != null && (name.equals(account.get("phone")) || name.equals(account.get("userId")))) {
                return account;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> account(Backend b, Object userId) {
        return userId == null ? null : (Map<String, Object>) b.table(ACCOUNTS).get(userId);
    }

    /** WeChat signs in with a code, the others with the user's open id. */
    private static String thirdPartyId(Map<String, String> p) {
        return p.get("code") != null ? p.get("code") : p.get("openId");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> boundAccount(Backend b, String source, String openId) {
        for (Object o : b.table(ACCOUNTS).values()) {
            Map<String, Object> account = (Map<String, Object>) o;
            if (openId != null && openId.equals(((Map<String, String>) account.get("third")).get(source))) {
                return account;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void bind(Map<String, Object> account, String source, String openId) {
        ((Map<String, String>) account.get("third")).put(source, openId);
    }

    /** The device of the request's security token (URL-safe Base64 JSON {"deviceToken":...}). */
    private static String deviceToken(Request r) {
        String token = r.header("security-token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            Map<?, ?> json = Backend.JSON.readValue(Base64.getUrlDecoder().decode(token), Map.class);
            Object device = json.get("deviceToken");
            return device == null ? null : String.valueOf(device);
        } catch (Exception e) {
            return null;
        }
    }

    private static String cookie(Request r, String name) {
        for (String header : r.headers.getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static byte[] captchaImage(String code) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
        g.drawString(code, 14, 29);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int intValue(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
