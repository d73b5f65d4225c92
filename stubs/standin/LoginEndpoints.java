// Stand-in for the maker's sign-in server (passport.example, paths /login/...): phone lookup with the
// account's roles, codes (kept in the store, not sent), sign-in by code and by password, and the account
// flows (forgotten and changed passwords, email, phone, identity, third-party binds, deletion).
package standin;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Accounts live in the store under "login.account.&lt;cell&gt;" as a map of strings: "password" (none:
 * no password login), "roles" ("id:name:login_type" joined by ","; login_type 1 code, 2 password) and
 * "uid"; {@link #putAccount} adds one and {@link #setAccount} sets another field: "email" (then code
 * sign-in and a forgotten password ask for it) with "emailStatus" (1 not activated, 2 activated) and
 * "activationTime", "name" and "idNum" (then they ask for the ID info), "status" "frozen" (no password
 * reset), "captcha" "1" (a picture captcha before each password try), "identity" "required" (an
 * identity check before the phone changes; "identityStatus" "0" once passed), "auth" (bound
 * third-party channels joined by ","), "cancelBlock" (why it cannot be deleted, joined by "|").
 *
 * <p>A sent code is under "login.code.&lt;cell&gt;"; a code is used up once it signs in or changes
 * something. A session's ticket is under "login.ticket.&lt;ticket&gt;" with its cell. The phone flows
 * (scenes 4 retrieve, 5 change phone, 6 check a new phone) may send codes to a cell without an account.
 *
 * <p>errno: 41009 no account for the cell, 41008 wrong code, 41015 code already used, 41001 wrong
 * password, 41020 the third wrong password in a row, 41002 captcha needed, 41003 wrong captcha, 41004
 * code accepted (set the new password), 41005 password too short, 41006 not allowed (frozen; or the
 * deletion tips), 41000 a code is needed, 41010 wrong ID info, 41011 ID info needed, 41012 email
 * needed, 41013 wrong or bad email, 51002 email used by another account, 41018 the new cell belongs
 * to another account, 41019 a code to the new cell is needed, 41021 the old cell is not the session's,
 * 41022 bad new cell, 41023 identity check needed, 41024 no session, 41025 channel not bound.
 */
public class LoginEndpoints implements Endpoints {
    public static final String HOST = "passport.example";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SCENE_RETRIEVE = 4;
    private static final int SCENE_SET_PHONE = 5;

    public static void putAccount(String cell, String password, String roles) {
        Map<String, String> account = new LinkedHashMap<>();
        if (password != null) {
            account.put("password", password);
        }
        account.put("roles", roles);
        account.put("uid", String.valueOf(Math.abs((long) cell.hashCode())));
        StandInServer.store().put("login.account." + cell, account);
    }

    public static void setAccount(String cell, String field, String value) {
        account(cell).put(field, value);
    }

    @Override
    public void register() {
        route("/login/gatekeeper", this::gatekeeper);
        route("/login/sendCode", this::sendCode);
        route("/login/signInByCode", this::signInByCode);
        route("/login/signInByPassword", this::signInByPassword);
        route("/login/captcha", this::captcha);
        route("/login/verifyCaptcha", this::verifyCaptcha);
        route("/login/forgetPassword", this::forgetPassword);
        route("/login/setPassword", this::setPassword);
        route("/login/resetPassword", this::resetPassword);
        route("/login/setEmail", this::setEmail);
        route("/login/resetEmail", this::resetEmail);
        route("/login/getEmailInfo", this::getEmailInfo);
        route("/login/sendActivateEmail", this::sendActivateEmail);
        route("/login/getIdentity", this::getIdentity);
        route("/login/getIdentityStatus", this::getIdentityStatus);
        route("/login/setCell", this::setCell);
        route("/login/verifyCode", this::verifyCode);
        route("/login/deleteAccount", this::deleteAccount);
        route("/login/getAuthList", this::getAuthList);
        route("/login/updateAuth", this::updateAuth);
        StandInServer.route(HOST, "POST", "/login/identity", this::identity);
        StandInServer.route(HOST, "GET", "/login/identity", request -> page(
                "<form method=\"post\">姓名 <input name=\"name\"> 身份证号 <input name=\"idNum\">"
                        + "<input type=\"hidden\" name=\"token\" value=\"" + request.params().get("token") + "\">"
                        + "<button>认证</button></form>"));
        StandInServer.route(HOST, "GET", "/login/law", request -> page("<h1>用户服务协议</h1>"));
    }

    private static void route(String path, Handler handler) {
        StandInServer.route(HOST, "POST", path, handler);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> account(String cell) {
        return cell == null ? null : (Map<String, String>) StandInServer.store().get("login.account." + cell);
    }

    /** The digits of a cell as a form carries it ("138 0000 0001" or "13800000001"). */
    private static String cell(Map<String, String> params, String name) {
        String cell = params.get(name);
        return cell == null ? null : cell.replaceAll("\\D", "");
    }

    /** The cell of the session whose ticket the request carries (as "ticket" or "token"). */
    private static String session(Map<String, String> params) {
        String ticket = params.get("ticket") != null ? params.get("ticket") : params.get("token");
        return ticket == null ? null : (String) StandInServer.store().get("login.ticket." + ticket);
    }

    private Reply gatekeeper(Request request) {
        Map<String, String> account = account(cell(request.params(), "cell"));
        if (account == null) {
            return error(41009, "该手机号未开通账号");
        }
        List<Map<String, Object>> roles = new ArrayList<>();
        for (String spec : account.get("roles").split(",")) {
            String[] parts = spec.split(":");
            Map<String, Object> role = new LinkedHashMap<>();
            role.put("id", Long.parseLong(parts[0]));
            role.put("name", parts[1]);
            role.put("login_type", Integer.parseInt(parts[2]));
            roles.add(role);
        }
        Map<String, Object> reply = ok();
        reply.put("roles", roles);
        reply.put("usertype", account.containsKey("password") ? 0 : 2);
        reply.put("email", hide(account.get("email")));
        return json(reply);
    }

    private Reply sendCode(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        int scene = Integer.parseInt(params.getOrDefault("scene", "0"));
        boolean phoneFlow = scene == SCENE_RETRIEVE || scene == SCENE_SET_PHONE || scene == SCENE_SET_PHONE + 1;
        if (account(cell) == null && !(phoneFlow && cell != null && cell.matches("1\\d{10}"))) {
            return error(41009, "该手机号未开通账号");
        }
        // Unlike a real sign-in server, this stub sends the six-digit code to no phone. It only
        // keeps it in the store under "login.code.<cell>", so a test has to read it from there.
        // Removing "login.code.used.<cell>" clears the used mark, so an older code that matches
        // again gives 41008 instead of 41015.
        StandInServer.store().put("login.code." + cell, String.format("%06d", RANDOM.nextInt(1000000)));
        StandInServer.store().remove("login.code.used." + cell);
        return json(ok());
    }

    /** Null when the code is the one last sent to the cell. */
    private static Reply checkCode(String cell, String code) {
        if (code != null && code.equals(StandInServer.store().get("login.code.used." + cell))) {
            return error(41015, "验证码已失效，请重新获取");
        }
        if (code == null || !code.equals(StandInServer.store().get("login.code." + cell))) {
            return error(41008, "验证码错误");
        }
        return null;
    }

    private static void useCode(String cell) {
        Object code = StandInServer.store().remove("login.code." + cell);
        if (code != null) {
            StandInServer.store().put("login.code.used." + cell, code);
        }
    }

    /** Null when the account asks for no email or ID info, or the request carries the right ones. */
    private static Reply checkEmailAndId(Map<String, String> account, Map<String, String> params) {
        if (account.containsKey("email")) {
            if (params.get("email") == null) {
                return error(41012, "请输入账号绑定的邮箱");
            }
            return account.get("email").equalsIgnoreCase(params.get("email").trim()) ? null : error(41013, "邮箱不正确");
        }
        if (account.containsKey("idNum")) {
            if (params.get("idNum") == null) {
                return error(41011, "请验证身份信息");
            }
            return account.get("idNum").equalsIgnoreCase(params.get("idNum").trim())
                    && account.get("name").equals(params.get("name")) ? null : error(41010, "身份信息不正确");
        }
        return null;
    }

    private Reply signInByCode(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41009, "该手机号未开通账号");
        }
        Reply refused = checkCode(cell, params.get("code"));
        if (refused == null) {
            refused = checkEmailAndId(account, params);
        }
        if (refused != null) {
            return refused;
        }
        useCode(cell);
        return signedIn(cell, account);
    }

    private Reply signInByPassword(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41009, "该手机号未开通账号");
        }
        if ("1".equals(account.get("captcha")) && StandInServer.store().remove("login.captcha.ok." + cell) == null) {
            return error(41002, "请输入图形验证码");
        }
        String password = account.get("password");
        if (password == null || !password.equals(params.get("password"))) {
            int failures = (Integer) StandInServer.store().merge("login.pwfail." + cell, 1,
                    (a, b) -> (Integer) a + (Integer) b);
            return failures >= 3 ? error(41020, "密码错误次数过多，可使用验证码登录或找回密码")
                    : error(41001, "密码错误");
        }
        StandInServer.store().remove("login.pwfail." + cell);
        return signedIn(cell, account);
    }

    /** A picture of four random digits, drawn as seven-segment figures. */
    private Reply captcha(Request request) throws IOException {
        String cell = cell(request.params(), "cell");
        String digits = String.format("%04d", RANDOM.nextInt(10000));
        StandInServer.store().put("login.captcha." + cell, digits);
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(Color.DARK_GRAY);
        // segments a b c d e f g of each figure, as bits
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 10, 3}, {11, 1, 3, 15}, {11, 17, 3, 15}, {2, 30, 10, 3}, {0, 17, 3, 15},
                {0, 1, 3, 15}, {2, 15, 10, 3}};
        for (int i = 0; i < 4; i++) {
            int bits = segments[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) != 0) {
                    g.fillRect(8 + i * 22 + rects[s][0], 3 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Map<String, Object> reply = ok();
        reply.put("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        return json(reply);
    }

    private Reply verifyCaptcha(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        Object digits = StandInServer.store().remove("login.captcha." + cell);
        if (digits == null || !digits.equals(params.get("captcha"))) {
            return error(41003, "图形验证码错误");
        }
        StandInServer.store().put("login.captcha.ok." + cell, Boolean.TRUE);
        return json(ok());
    }

    private Reply forgetPassword(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41009, "该手机号未开通账号");
        }
        if ("frozen".equals(account.get("status"))) {
            return error(41006, "账号状态异常");
        }
        Reply refused = checkCode(cell, params.get("code"));
        if (refused == null) {
            refused = checkEmailAndId(account, params);
        }
        if (refused != null) {
            return refused;
        }
        String password = params.get("newPassword");
        if (password == null) {
            return error(41004, "请设置新密码");
        }
        if (password.length() < 6) {
            return error(41005, "密码至少6位");
        }
        account.put("password", password);
        useCode(cell);
        return signedIn(cell, account);
    }

    private Reply setPassword(Request request) {
        Map<String, String> params = request.params();
        Map<String, String> account = account(session(params));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        String password = params.get("password");
        if (password == null || password.length() < 6) {
            return error(41005, "密码至少6位");
        }
        account.put("password", password);
        return json(ok());
    }

    private Reply resetPassword(Request request) {
        Map<String, String> params = request.params();
        Map<String, String> account = account(session(params));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        if (!String.valueOf(params.get("oldPassword")).equals(account.get("password"))) {
            return error(41001, "原密码错误");
        }
        String password = params.get("newPassword");
        if (password == null || password.length() < 6) {
            return error(41005, "密码至少6位");
        }
        account.put("password", password);
        return json(ok());
    }

    /** Null when the email may be bound to the account of the cell. */
    private static Reply checkNewEmail(String cell, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(41013, "邮箱格式不正确");
        }
        for (Map.Entry<String, Object> entry : StandInServer.store().entrySet()) {
            if (entry.getKey().startsWith("login.account.") && !entry.getKey().equals("login.account." + cell)
                    && email.equalsIgnoreCase(((Map<?, ?>) entry.getValue()).get("email") + "")) {
                return error(51002, "该邮箱已被其他账号绑定");
            }
        }
        return null;
    }

    /** The email is bound, not yet activated; an activation mail goes out. */
    private static Reply bindEmail(Map<String, String> account, String email) {
        account.put("email", email);
        account.put("emailStatus", "1");
        account.put("activationTime", String.valueOf(System.currentTimeMillis()));
        // No mail is sent here. The stub only counts activation mails per address under
        // "login.mail.<email>", starting at 1 and adding 1 for each bind or resend, so a test
        // checks that count instead of an inbox.
        StandInServer.store().merge("login.mail." + email, 1, (a, b) -> (Integer) a + (Integer) b);
        Map<String, Object> reply = ok();
        reply.put("email", email);
        return json(reply);
    }

    private Reply setEmail(Request request) {
        Map<String, String> params = request.params();
        String cell = session(params);
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        if (!String.valueOf(params.get("password")).equals(account.get("password"))) {
            return error(41001, "密码错误");
        }
        Reply refused = checkNewEmail(cell, params.get("account"));
        return refused != null ? refused : bindEmail(account, params.get("account"));
    }

    private Reply resetEmail(Request request) {
        Map<String, String> params = request.params();
        String cell = session(params);
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        Reply refused = checkNewEmail(cell, params.get("newEmail"));
        if (refused != null) {
            return refused;
        }
        if (params.get("code") == null) {
            return error(41000, "请输入手机收到的验证码");
        }
        refused = checkCode(cell, params.get("code"));
        if (refused != null) {
            return refused;
        }
        useCode(cell);
        return bindEmail(account, params.get("newEmail"));
    }

    private Reply getEmailInfo(Request request) {
        Map<String, String> account = account(session(request.params()));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        Map<String, Object> reply = ok();
        reply.put("email", hide(account.get("email")));
        reply.put("emailStatus", account.containsKey("email") ? Integer.parseInt(account.get("emailStatus")) : 0);
        reply.put("activationTime", Long.parseLong(account.getOrDefault("activationTime", "0")));
        return json(reply);
    }

    private Reply sendActivateEmail(Request request) {
        Map<String, String> account = account(session(request.params()));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        if (!"1".equals(account.get("emailStatus"))) {
            return error(41013, account.containsKey("email") ? "邮箱已激活" : "未绑定邮箱");
        }
        account.put("activationTime", String.valueOf(System.currentTimeMillis()));
        StandInServer.store().merge("login.mail." + account.get("email"), 1, (a, b) -> (Integer) a + (Integer) b);
        return json(ok());
    }

    /** The old cell's account exists: in the retrieve flow it may now be moved to a new cell. */
    private Reply getIdentity(Request request) {
        String cell = cell(request.params(), "cell");
        if (account(cell) == null) {
            return error(41009, "该手机号未开通账号");
        }
        StandInServer.store().put("login.retrieve." + cell, Boolean.TRUE);
        return json(ok());
    }

    private Reply getIdentityStatus(Request request) {
        Map<String, String> account = account(session(request.params()));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        Map<String, Object> reply = ok();
        reply.put("status", identityPending(account) ? 1 : 0);
        return json(reply);
    }

    private static boolean identityPending(Map<String, String> account) {
        return "required".equals(account.get("identity")) && !"0".equals(account.get("identityStatus"));
    }

    /** The identity page's form: the account's name and ID number pass the check. */
    private Reply identity(Request request) {
        Map<String, String> params = request.params();
        Map<String, String> account = account(session(params));
        boolean passed = account != null && params.get("idNum") != null
                && params.get("idNum").equalsIgnoreCase(account.get("idNum")) && params.get("name") != null
                && params.get("name").equals(account.get("name"));
        if (passed) {
            account.put("identityStatus", "0");
        }
        return page(passed ? "认证成功，请返回应用" : "认证失败");
    }

    private Reply setCell(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        String newCell = cell(params, "newCell");
        int scene = Integer.parseInt(params.getOrDefault("scene", "0"));
        Map<String, String> account = account(cell);
        boolean allowed = scene == SCENE_RETRIEVE ? StandInServer.store().containsKey("login.retrieve." + cell)
                : cell != null && cell.equals(session(params));
        if (account == null || !allowed) {
            return error(41021, "原手机号验证失败");
        }
        if (newCell == null || !newCell.matches("1\\d{10}") || newCell.equals(cell)) {
            return error(41022, "请输入正确的新手机号");
        }
        if (Boolean.parseBoolean(params.get("preVerify"))) {
            if (identityPending(account)) {
                return prompt(41023, "需要身份认证", "为保障账号安全，更换手机号前需完成身份认证",
                        "请准备好本人身份证", "去认证", "http://" + HOST + "/login/identity");
            }
            if (account(newCell) != null) {
                return prompt(41018, "该手机号已注册其他账号", "继续更换后，该手机号将从原账号解绑",
                        "原账号将无法再用此手机号登录", "继续更换", null);
            }
            return error(41019, "请输入新手机号收到的验证码");
        }
        Reply refused = identityPending(account) ? error(41023, "请先完成身份认证") : checkCode(newCell, params.get("newCode"));
        if (refused == null && scene == SCENE_SET_PHONE) {
            refused = checkCode(cell, params.get("code"));
        }
        if (refused != null) {
            return refused;
        }
        useCode(newCell);
        useCode(cell);
        StandInServer.store().remove("login.retrieve." + cell);
        StandInServer.store().remove("login.account." + cell);
        StandInServer.store().put("login.account." + newCell, account);
        for (Map.Entry<String, Object> entry : StandInServer.store().entrySet()) {
            if (entry.getKey().startsWith("login.ticket.") && cell.equals(entry.getValue())) {
                entry.setValue(newCell);
            }
        }
        return json(ok());
    }

    private Reply verifyCode(Request request) {
        Map<String, String> params = request.params();
        String cell = cell(params, "cell");
        Reply refused = checkCode(cell, params.get("code"));
        if (refused != null) {
            return refused;
        }
        useCode(cell);
        String token = UUID.randomUUID().toString().replace("-", "");
        StandInServer.store().put("login.verify." + token, cell);
        Map<String, Object> reply = ok();
        reply.put("access_token", token);
        return json(reply);
    }

    private Reply deleteAccount(Request request) {
        Map<String, String> params = request.params();
        String cell = session(params);
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        if (account.containsKey("cancelBlock")) {
            Map<String, Object> reply = failure(41006, "账号暂不能注销");
            List<Map<String, Object>> contents = new ArrayList<>();
            for (String reason : account.get("cancelBlock").split("\\|")) {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("type", 1);
                content.put("tag", "•");
                content.put("msg", reason);
                contents.add(content);
            }
            reply.put("contents", contents);
            return json(reply);
        }
        if (params.get("code") == null) {
            return error(41000, "请验证手机号");
        }
        Reply refused = checkCode(cell, params.get("code"));
        if (refused != null) {
            return refused;
        }
        useCode(cell);
        StandInServer.store().remove("login.account." + cell);
        StandInServer.store().entrySet().removeIf(entry -> entry.getKey().startsWith("login.ticket.")
                && cell.equals(entry.getValue()));
        return json(ok());
    }

    private static List<String> auths(Map<String, String> account) {
        String auth = account.getOrDefault("auth", "");
        return auth.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(auth.split(",")));
    }

    private Reply getAuthList(Request request) {
        Map<String, String> account = account(session(request.params()));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String channel : auths(account)) {
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("channel", channel);
            data.add(auth);
        }
        Map<String, Object> reply = ok();
        reply.put("data", data);
        return json(reply);
    }

    private Reply updateAuth(Request request) {
        Map<String, String> params = request.params();
        Map<String, String> account = account(session(params));
        if (account == null) {
            return error(41024, "登录已失效，请重新登录");
        }
        List<String> auths = auths(account);
        String channel = params.get("channel");
        if ("unbind".equals(params.get("bindAction")) ? !auths.remove(channel) : auths.contains(channel) || !auths.add(channel)) {
            return error(41025, "unbind".equals(params.get("bindAction")) ? "该第三方账号未绑定" : "该第三方账号已绑定");
        }
        account.put("auth", String.join(",", auths));
        return json(ok());
    }

    private static Reply signedIn(String cell, Map<String, String> account) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        StandInServer.store().put("login.ticket." + ticket, cell);
        Map<String, Object> reply = ok();
        reply.put("ticket", ticket);
        reply.put("uid", Long.parseLong(account.get("uid")));
        reply.put("cell", cell);
        return json(reply);
    }

    /** "a***@example.com" for "abc@example.com". */
    private static String hide(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        return email.charAt(0) + "***" + email.substring(at);
    }

    private static Reply prompt(int errno, String title, String subTitle, String content, String button, String url) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("type", 0);
        line.put("tag", "•");
        line.put("msg", content);
        Map<String, Object> prompt = new LinkedHashMap<>();
        prompt.put("title", title);
        prompt.put("subTitle", subTitle);
        prompt.put("contents", List.of(line));
        prompt.put("btnStr", button);
        prompt.put("url", url);
        Map<String, Object> reply = failure(errno, title);
        reply.put("prompt", prompt);
        return json(reply);
    }

    private static Reply page(String body) {
        return Reply.of(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", 0);
        reply.put("error", "");
        return reply;
    }

    private static Map<String, Object> failure(int errno, String error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", errno);
        reply.put("error", error);
        return reply;
    }

    private static Reply error(int errno, String error) {
        return json(failure(errno, error));
    }

    private static Reply json(Map<String, Object> reply) {
        return Reply.json(new Gson().toJson(reply));
    }
}
