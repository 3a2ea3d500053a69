/*
 * LOCAL STAND-IN for GoLite's own backend (the "golite" host behind network/GLService.kt):
 * users and tokens, SMS and WeChat sign-in stand-ins, profile, VIP / billing stand-ins (orders are
 * created unpaid and every query answers unpaid), redeem codes, backup records, sensitive words,
 * Amway submissions and the golite_config dictionary. PK contests live in Pk.java.
 *
 * Sign-in: sendPhone makes a random 6-digit code per phone (valid 5 min, 5 tries), prints it on
 * the console and exposes it to tests through GET /stub/smsCode?phone=...; WeChat authLogin accepts
 * any non-empty code (callback.code or third.code) and maps it, or the given openid, to one user.
 * VIP: only POST /stub/grantVip or redeeming a code a test added with POST /stub/redeemCode (or a
 * code issued by approving an Amway post through POST /stub/reviewAmway). No code ships.
 */
package emmo.golite.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static emmo.golite.stubs.server.StubServer.*;

final class Backend {
    static final class User {
        final String id;
        final JSONObject f = new JSONObject(true);
        User(String id) { this.id = id; }
        String get(String k) { return f.getString(k) == null ? "" : f.getString(k); }
    }

    static final String[] USER_FIELDS = {"userId", "username", "avatarUrl", "sex", "mobile", "email", "birthday",
            "isVip", "registrationId", "loginStatus", "vipType", "token", "isNew", "loginType", "isRoomOwner",
            "userPkStatus", "pkRoomId", "meridiemType", "gmtCreate", "createTime", "height", "initialWeight",
            "targetWeight", "vipEndTime"};
    static final String[] EDITABLE = {"username", "avatarUrl", "sex", "birthday", "height", "initialWeight",
            "targetWeight", "registrationId", "email"};
    static final String[] SENSITIVE = {"傻逼", "操你", "草泥马", "妈的", "去死", "fuck", "shit", "bitch", "asshole",
            "赌博", "博彩", "毒品", "冰毒", "色情", "约炮", "枪支", "代开发票", "法轮"};
    static final String[][] DICT = {
            {"ai_deepseek_api_key", "local-stub-key"}, {"ai_doubao_api_key", "local-stub-key"},
            {"ai_deepseek_api_url", "ai/chat/completions"}, {"ai_doubao_api_url", "ai/chat/completions"},
            {"ai_deepseek_model", "local-stub-chat"}, {"ai_doubao_model", "local-stub-vision"},
            {"ai_doubao_responses_url", "ai/responses"},
            {"cos_bucket", "golite-local-0"}, {"cos_secret_id", "local-stub-id"}, {"cos_secret_key", "local-stub-secret"}};

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> userId
    final Map<String, String[]> sms = new HashMap<>();           // phone -> {code, expiresAtMs, failures}
    final Map<String, String> wxUsers = new HashMap<>();         // openid -> userId
    final Map<String, JSONObject> codes = new HashMap<>();       // redeem code -> {code, days, usedBy, usedAt}
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> backups = new HashMap<>();
    final List<JSONObject> amway = new ArrayList<>();
    long seq = 10000;

    // ---------------------------------------------------------------- routes

    static void routes() {
        open("/golite/user/verification/sendPhone", (b, me, ex) -> backend.sendPhone(need(b, "phone", "phone", "phoneNumber", "mobile")));
        open("/golite/user/login", (b, me, ex) -> backend.phoneLogin(b));
        open("/golite/user/authLogin", (b, me, ex) -> backend.authLogin(b));
        authed("/golite/user/getUser", (b, me, ex) -> obj("user", backend.view(me, token(ex))));
        authed("/golite/user/editUser", (b, me, ex) -> backend.editUser(me, b));
        authed("/golite/user/rebindPhone", (b, me, ex) -> backend.rebindPhone(me, b));
        authed("/golite/user/logout", (b, me, ex) -> { backend.tokens.remove(token(ex)); return null; });
        authed("/golite/user/cancelUser", (b, me, ex) -> backend.cancelUser(me));
        open("/golite/user/tProducts/list", (b, me, ex) -> obj("list", products(ex)));
        open("/golite/user/tProducts/yearVipInfo", (b, me, ex) -> products(ex).getJSONObject(1));
        authed("/golite/user/wx/app", (b, me, ex) -> backend.order(me, b, "wx", ex));
        authed("/golite/user/ali/app", (b, me, ex) -> backend.order(me, b, "ali", ex));
        authed("/golite/user/wx/query", (b, me, ex) -> backend.queryOrder(me, b));
        authed("/golite/user/ali/query", (b, me, ex) -> backend.queryOrder(me, b));
        authed("/golite/user/restorePurchase", (b, me, ex) -> obj("userIsVip", "0"));
        authed("/golite/user/conversionCode/verify", (b, me, ex) -> backend.redeem(me, need(b, "code", "code", "conversionCode")));
        authed("/golite/user/userDataFile/backup", (b, me, ex) -> backend.backup(me, b));
        authed("/golite/user/userDataFile/getLast", (b, me, ex) -> backend.lastBackup(me));
        open("/golite/user/system/dictData/listByType", (b, me, ex) -> obj("dictDataList", dictionary(str(b, "type", "dictType"))));
        open("/golite/user/sensitiveWord/check", (b, me, ex) -> sensitiveCheck(b));
        authed("/golite/operate/operateActivities/add", (b, me, ex) -> backend.amwayAdd(me, b));
        authed("/golite/operate/operateActivities/list", (b, me, ex) -> backend.amwayList(me));
    }

    // ---------------------------------------------------------------- users, sign-in

    User userByToken(String token) {
        if (token == null) return null;
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User user(String id) { return id == null ? null : users.get(id); }

    private User newUser(String loginType) {
        User u = new User(String.valueOf(++seq));
        for (String k : USER_FIELDS) u.f.put(k, "");
        String t = String.valueOf(now());
        u.f.put("userId", u.id); u.f.put("username", "GoLite" + u.id); u.f.put("isVip", "0");
        u.f.put("loginStatus", "1"); u.f.put("isNew", "1"); u.f.put("loginType", loginType);
        u.f.put("gmtCreate", t); u.f.put("createTime", t);
        users.put(u.id, u);
        return u;
    }

    /** Everything the app's User holds, with the PK fields and VIP expiry computed now. */
    JSONObject view(User u, String token) {
        JSONObject v = u.f.clone();
        String end = u.get("vipEndTime");
        if ("1".equals(u.get("isVip")) && !end.isEmpty() && Long.parseLong(end) < now()) {
            u.f.put("isVip", "0"); v.put("isVip", "0");
        }
        v.put("token", token == null ? "" : token);
        JSONObject room = pk.activeRoomOf(u.id);
        v.put("pkRoomId", room == null ? "" : room.getString("pkRoomId"));
        v.put("userPkStatus", room == null ? "-1" : room.getString("pkStatus"));
        v.put("isRoomOwner", room != null && u.id.equals(room.getString("ownerUserId")) ? "1" : "0");
        v.put("userExtend", obj("userId", u.id, "isRoomOwner", v.get("isRoomOwner"), "userPkStatus", v.get("userPkStatus"),
                "pkRoomId", v.get("pkRoomId"), "meridiemType", u.get("meridiemType"), "gmtCreate", u.get("gmtCreate"), "gmtModified", u.get("gmtCreate")));
        return v;
    }

    /** What other users may see (PK owner/opponent info, applicants). */
    JSONObject pub(String id) {
        User u = users.get(id);
        if (u == null) return obj("userId", id, "username", "", "avatarUrl", "");
        JSONObject o = obj();
        for (String k : new String[]{"userId", "username", "avatarUrl", "sex", "birthday", "height", "initialWeight", "targetWeight", "isVip"})
            o.put(k, u.get(k));
        return o;
    }

    private Object sendPhone(String phone) {
        if (!phone.matches("\\+?[0-9]{5,20}")) throw new Fail(1001, "invalid phone number");
        String code = digits(6);
        sms.put(phone, new String[]{code, String.valueOf(now() + 5 * 60_000L), "0"});
        log("SMS code for " + phone + ": " + code);
        return null;
    }

    /** Consumes the code if it matches; wrong or expired codes fail (5 wrong tries void it). */
    private void checkCode(String phone, String code) {
        String[] s = sms.get(phone);
        if (s == null || Long.parseLong(s[1]) < now()) throw new Fail(1001, "verification code expired, request a new one");
        if (!s[0].equals(code)) {
            int fails = Integer.parseInt(s[2]) + 1;
            if (fails >= 5) sms.remove(phone); else s[2] = String.valueOf(fails);
            throw new Fail(1001, "wrong verification code");
        }
        sms.remove(phone);
    }

    private JSONObject issue(User u, boolean created) {
        String token = "gl_" + hex(16);
        tokens.put(token, u.id);
        if (!created) u.f.put("isNew", "0");
        return obj("isNew", created ? 1 : 0, "user", view(u, token), "userId", u.id, "token", token);
    }

    /** PhoneLoginParams: phoneNumber/verificationCode, or the callers' phone/code. */
    private Object phoneLogin(JSONObject b) {
        String phone = need(b, "phone", "phoneNumber", "phone", "mobile");
        checkCode(phone, need(b, "verification code", "verificationCode", "code"));
        User u = users.values().stream().filter(x -> phone.equals(x.get("mobile"))).findFirst().orElse(null);
        boolean created = u == null;
        if (created) {
            u = newUser("1");
            u.f.put("mobile", phone);
            u.f.put("username", "GoLite" + phone.substring(Math.max(0, phone.length() - 4)));
        }
        u.f.put("loginType", "1");
        return issue(u, created);
    }

    /** AuthLoginParams{authSource, avatarUrl, nickname, openid, callback{code}} or {authKey, appId, secret, scope, third{code}}. */
    private Object authLogin(JSONObject b) {
        String code = "";
        for (String k : new String[]{"callback", "third"}) {
            JSONObject o = b.get(k) instanceof JSONObject ? b.getJSONObject(k) : null;
            if (o != null && code.isEmpty()) code = str(o, "code", "authCode");
        }
        if (code.isEmpty()) code = str(b, "code");
        String openid = str(b, "openid");
        if (code.isEmpty() && openid.isEmpty()) throw new Fail(1001, "WeChat auth code is required");
        if (openid.isEmpty()) openid = "wx-" + md5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        User u = user(wxUsers.get(openid));
        boolean created = u == null;
        if (created) {
            u = newUser("2");
            wxUsers.put(openid, u.id);
            String nick = str(b, "nickname");
            if (!nick.isEmpty()) u.f.put("username", nick);
            u.f.put("avatarUrl", str(b, "avatarUrl"));
        }
        u.f.put("loginType", "2");
        return issue(u, created);
    }

    private Object editUser(User me, JSONObject b) {
        Map<String, String> patch = new LinkedHashMap<>();
        for (String k : EDITABLE) if (b.containsKey(k) && b.get(k) != null) patch.put(k, String.valueOf(b.get(k)).trim());
        if (patch.isEmpty()) throw new Fail(1001, "nothing to change");
        for (Map.Entry<String, String> e : patch.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (k.equals("sex") && !v.matches("[01]?")) throw new Fail(1001, "sex must be 0 or 1");
            if (k.matches("birthday|height|initialWeight|targetWeight") && !v.isEmpty() && !v.matches("\\d+(\\.\\d+)?"))
                throw new Fail(1001, k + " must be a number");
            if (k.equals("username")) {
                if (v.isEmpty() || v.length() > 30) throw new Fail(1001, "username must be 1-30 characters");
                if (sensitiveWord(v) != null) throw new Fail(1001, "username contains a sensitive word");
            }
        }
        me.f.putAll(patch);
        return null;
    }

    private Object rebindPhone(User me, JSONObject b) {
        String phone = need(b, "phone", "phoneNumber", "phone", "mobile");
        checkCode(phone, need(b, "verification code", "verificationCode", "code"));
        for (User x : users.values())
            if (x != me && phone.equals(x.get("mobile"))) throw new Fail(1003, "this phone number is bound to another account");
        me.f.put("mobile", phone);
        return null;
    }

    private Object cancelUser(User me) {
        pk.onUserDeleted(me.id);
        users.remove(me.id);
        tokens.values().removeIf(me.id::equals);
        wxUsers.values().removeIf(me.id::equals);
        backups.remove(me.id);
        amway.removeIf(a -> me.id.equals(a.getString("userId")));
        return null;
    }

    // ---------------------------------------------------------------- VIP, billing stand-ins

    private static JSONArray products(HttpExchange ex) {
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        boolean zh = lang == null || lang.toLowerCase(Locale.ROOT).startsWith("zh");
        JSONArray a = new JSONArray();
        Object[][] rows = {  // id, days, zh title, en title, original price, discount rate %, android product id
                {"1", 30, "月度会员", "Monthly VIP", 18.0, null, "golite_vip_month"},
                {"2", 365, "年度会员", "Yearly VIP", 168.0, 20, "golite_vip_year"},
                {"3", 36500, "终身会员", "Lifetime VIP", 298.0, null, "golite_vip_lifetime"}};
        for (Object[] r : rows) {
            Integer rate = (Integer) r[5];
            double orig = (Double) r[4];
            double price = rate == null ? orig : Math.round(orig * (100 - rate)) / 100.0;
            int days = (Integer) r[1];
            // The caption the VIP pages show under the price: the price per month, or "for life".
            String cover = days >= 36500 ? (zh ? "一次购买，终身有效" : "Pay once, yours for life")
                    : String.format(Locale.ROOT, zh ? "每月仅￥%.2f" : "Only ￥%.2f a month", price / Math.max(1, Math.round(days / 30.0)));
            a.add(obj("id", r[0], "type", Integer.parseInt((String) r[0]), "productTitle", zh ? r[2] : r[3], "productAmount", r[1],
                    "coverUrl", null, "currency", "CNY", "discountRate", rate,
                    "discountPrice", rate == null ? null : price, "originalPrice", orig,
                    "status", 1, "remark", "local stand-in price list", "androidProductId", r[6], "iosProductId", r[6], "coverName", cover));
        }
        return a;
    }

    /** Creates an unpaid order; the SDK payloads are stand-ins that no real SDK would accept. */
    private Object order(User me, JSONObject b, String channel, HttpExchange ex) {
        String pid = need(b, "productId", "productId");
        JSONObject product = null;
        for (Object o : products(ex)) if (pid.equals(((JSONObject) o).getString("id")) || pid.equals(((JSONObject) o).getString("androidProductId"))) product = (JSONObject) o;
        if (product == null) throw new Fail(1002, "unknown product");
        double amount = product.getDouble("discountPrice") != null ? product.getDouble("discountPrice") : product.getDouble("originalPrice");
        String tradeNo = "GL" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + digits(6);
        orders.put(tradeNo, obj("outTradeNo", tradeNo, "userId", me.id, "productId", product.getString("id"), "channel", channel,
                "amount", amount, "status", "NOTPAY", "gmtCreate", now()));
        String ts = String.valueOf(now() / 1000), nonce = hex(8);
        if (channel.equals("wx")) {
            JSONObject info = obj("appid", "wx_local_stub", "partnerid", "local-stub", "prepayid", "wx_local_" + tradeNo,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts);
            info.put("sign", md5(info.toJSONString().getBytes(StandardCharsets.UTF_8)).toUpperCase(Locale.ROOT));
            return obj("orderInfo", info, "outTradeNo", tradeNo);
        }
        JSONObject j = obj("app_id", "local-stub", "biz_content", obj("out_trade_no", tradeNo, "total_amount", String.format(Locale.ROOT, "%.2f", amount),
                        "subject", product.getString("productTitle"), "product_code", "QUICK_MSECURITY_PAY").toJSONString(),
                "charset", "utf-8", "format", "JSON", "method", "alipay.trade.app.pay", "notify_url", "",
                "sign_type", "RSA2", "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now())), "version", "1.0");
        j.put("sign", md5(j.toJSONString().getBytes(StandardCharsets.UTF_8)));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : j.entrySet())
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        return obj("orderInfo", s.toString(), "outTradeNo", tradeNo, "orderInfoJson", j);
    }

    /** Billing never completes here: a known order always answers unpaid. */
    private Object queryOrder(User me, JSONObject b) {
        String no = need(b, "tradeNo or orderNo", "tradeNo", "orderNo", "outTradeNo");
        JSONObject o = orders.get(no);
        if (o == null || !me.id.equals(o.getString("userId"))) throw new Fail(1002, "order not found");
        return obj("isVip", "0", "tradeState", o.getString("status"));
    }

    private void grant(User u, int days) {
        u.f.put("isVip", "1");
        if (days <= 0) { u.f.put("vipType", "1"); u.f.put("vipEndTime", ""); return; }
        if ("1".equals(u.get("vipType")) && u.get("vipEndTime").isEmpty()) return; // already lifetime
        long base = now();
        if (!u.get("vipEndTime").isEmpty()) base = Math.max(base, Long.parseLong(u.get("vipEndTime")));
        u.f.put("vipEndTime", String.valueOf(base + days * 86_400_000L));
        u.f.put("vipType", days >= 365 ? "2" : "4");
    }

    private Object redeem(User me, String code) {
        JSONObject c = codes.get(code.toUpperCase(Locale.ROOT));
        if (c == null) throw new Fail(1001, "invalid redeem code");
        if (c.getString("usedBy") != null) throw new Fail(1001, "this redeem code has already been used");
        c.put("usedBy", me.id); c.put("usedAt", now());
        grant(me, c.getIntValue("days"));
        return null;
    }

    // ---------------------------------------------------------------- backup, moderation, dictionary, Amway

    /** BackupUploadParams{userId, fileUrl, fileMd5}; the caller sends the URL as fileName. */
    private Object backup(User me, JSONObject b) {
        String url = need(b, "fileUrl", "fileUrl", "fileName", "url");
        String md5 = need(b, "fileMd5", "fileMd5", "md5").toLowerCase(Locale.ROOT);
        if (url.contains("/store/")) {
            Blob blob = blobForUrl(url);
            if (blob == null) throw new Fail(1002, "backup file not found in the object store");
            if (!blob.md5.equals(md5)) throw new Fail(1001, "fileMd5 does not match the stored file");
        }
        backups.computeIfAbsent(me.id, k -> new ArrayList<>()).add(obj("userId", me.id, "fileUrl", url, "fileMd5", md5, "gmtCreate", now()));
        return null;
    }

    private Object lastBackup(User me) {
        List<JSONObject> l = backups.get(me.id);
        if (l == null || l.isEmpty()) return obj("fileUrl", "", "fileMd5", "");
        JSONObject r = l.get(l.size() - 1);
        return obj("fileUrl", r.get("fileUrl"), "fileMd5", r.get("fileMd5"));
    }

    static String sensitiveWord(String text) {
        String t = text.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
        for (String w : SENSITIVE) if (t.contains(w)) return w;
        return null;
    }

    /** SensitiveWordCheckParams' key is not in the tree: checks name/content/word/text, else every string value. */
    private static Object sensitiveCheck(JSONObject b) {
        String text = str(b, "name", "content", "word", "text", "keyword");
        if (text.isEmpty()) for (Map.Entry<String, Object> e : b.entrySet())
            if (!e.getKey().equals("userId") && e.getValue() instanceof String) text += " " + e.getValue();
        String hit = sensitiveWord(text);
        return obj("exist", hit != null, "keyword", hit);
    }

    /**
     * Plain values, isEncrypted 0; dictLabel is the key, dictValue the value. The AI URLs point at this
     * server over plain http, which AIConfigValues.urlValue (https only) ignores: the app must take
     * them from its own setting; they are listed so the keys are complete.
     */
    private static JSONArray dictionary(String type) {
        JSONArray a = new JSONArray();
        if (!type.isEmpty() && !type.equals("golite_config")) return a;
        for (String[] kv : DICT)
            a.add(obj("dictLabel", kv[0], "dictValue", kv[1].startsWith("ai/") ? baseUrl() + kv[1] : kv[1],
                    "dictType", "golite_config", "status", "0", "isEncrypted", 0));
        return a;
    }

    private Object amwayAdd(User me, JSONObject b) {
        String link = need(b, "workLink", "workLink");
        if (!link.matches("(?i)https?://\\S+")) throw new Fail(1001, "workLink must be a http(s) link");
        String pic = need(b, "picUrl", "picUrl");
        String platform = str(b, "platform").isEmpty() ? "1" : str(b, "platform");
        if (!platform.matches("[12]")) throw new Fail(1001, "platform must be 1 or 2");
        String t = String.valueOf(now());
        amway.add(obj("operateActivitiesId", String.valueOf(++seq), "userId", me.id, "platform", platform, "workLink", link,
                "picUrl", pic, "likeCount", "0", "commentCount", "0", "reviewStatus", "1", "failReason", "",
                "redemptionCode", "", "gmtCreate", t, "gmtModified", t));
        return null;
    }

    private Object amwayList(User me) {
        JSONArray a = new JSONArray();
        for (int i = amway.size() - 1; i >= 0; i--) if (me.id.equals(amway.get(i).getString("userId"))) a.add(amway.get(i));
        return obj("operateActivitiesList", a);
    }

    // ---------------------------------------------------------------- admin (tests only)

    Object admin(String path, JSONObject b) {
        switch (path) {
            case "/stub/smsCode": {
                String phone = need(b, "phone", "phone", "phoneNumber");
                String[] s = sms.get(phone);
                if (s == null) throw new Fail(1002, "no code pending for " + phone);
                return obj("phone", phone, "code", s[0], "expiresAt", Long.parseLong(s[1]));
            }
            case "/stub/grantVip": {
                String id = str(b, "userId"), phone = str(b, "phone", "mobile");
                User u = user(id);
                if (u == null && !phone.isEmpty()) u = users.values().stream().filter(x -> phone.equals(x.get("mobile"))).findFirst().orElse(null);
                if (u == null) throw new Fail(1002, "no such user");
                grant(u, b.containsKey("days") ? b.getIntValue("days") : 365);
                return view(u, null);
            }
            case "/stub/redeemCode": {
                String code = str(b, "code").toUpperCase(Locale.ROOT);
                if (code.isEmpty()) code = hex(5).toUpperCase(Locale.ROOT);
                JSONObject c = obj("code", code, "days", b.containsKey("days") ? b.getIntValue("days") : 365, "usedBy", null, "usedAt", null);
                codes.put(code, c);
                return c;
            }
            case "/stub/reviewAmway": {
                String id = need(b, "operateActivitiesId", "operateActivitiesId", "id");
                for (Iterator<JSONObject> it = amway.iterator(); it.hasNext(); ) {
                    JSONObject a = it.next();
                    if (!id.equals(a.getString("operateActivitiesId"))) continue;
                    if (b.getBooleanValue("approve")) {
                        JSONObject c = (JSONObject) admin("/stub/redeemCode", obj("days", b.containsKey("days") ? b.getIntValue("days") : 30));
                        a.put("reviewStatus", "2"); a.put("redemptionCode", c.getString("code")); a.put("failReason", "");
                    } else {
                        a.put("reviewStatus", "3"); a.put("failReason", str(b, "failReason").isEmpty() ? "not approved" : str(b, "failReason"));
                    }
                    a.put("gmtModified", String.valueOf(now()));
                    return a;
                }
                throw new Fail(1002, "no such submission");
            }
            default: throw new Fail(1002, "unknown admin call " + path);
        }
    }
}
