// Stand-in for the maker's sign-in server (passport.example, paths /login/...): phone lookup with the
// account's roles, sending a code (kept in the store, not sent), sign-in by code and by password.
package standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts live in the store under "login.account.&lt;cell&gt;" as a map of strings: "password" (none:
 * no password login), "roles" ("id:name:login_type" joined by ","; login_type 1 code, 2 password) and
 * "uid"; {@link #putAccount} adds one. A sent code is under "login.code.&lt;cell&gt;"; a code signs in
 * once. A session's ticket is under "login.ticket.&lt;ticket&gt;" with its cell.
 *
 * <p>errno: 41009 no account for the cell, 41008 wrong code, 41015 code already used, 41001 wrong
 * password, 41020 the third wrong password in a row.
 */
public class LoginEndpoints implements Endpoints {
    public static final String HOST = "passport.example";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void putAccount(String cell, String password, String roles) {
        Map<String, String> account = new LinkedHashMap<>();
        if (password != null) {
            account.put("password", password);
        }
        account.put("roles", roles);
        account.put("uid", String.valueOf(Math.abs((long) cell.hashCode())));
        StandInServer.store().put("login.account." + cell, account);
    }

    @Override
    public void register() {
        StandInServer.route(HOST, "POST", "/login/gatekeeper", this::gatekeeper);
        StandInServer.route(HOST, "POST", "/login/sendCode", this::sendCode);
        StandInServer.route(HOST, "POST", "/login/signInByCode", this::signInByCode);
        StandInServer.route(HOST, "POST", "/login/signInByPassword", this::signInByPassword);
        StandInServer.route(HOST, "GET", "/login/law", request -> Reply.of(200, "text/html; charset=utf-8",
                "<html><body><h1>用户服务协议</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> account(String cell) {
        return cell == null ? null : (Map<String, String>) StandInServer.store().get("login.account." + cell);
    }

    private Reply gatekeeper(Request request) {
        Map<String, String> account = account(request.params().get("cell"));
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
        return json(reply);
    }

    private Reply sendCode(Request request) {
        String cell = request.params().get("cell");
        if (account(cell) == null) {
            return error(41009, "该手机号未开通账号");
        }
        StandInServer.store().put("login.code." + cell, String.format("%06d", RANDOM.nextInt(1000000)));
        StandInServer.store().remove("login.code.used." + cell);
        return json(ok());
    }

    private Reply signInByCode(Request request) {
        Map<String, String> params = request.params();
        String cell = params.get("cell");
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41009, "该手机号未开通账号");
        }
        String code = params.get("code");
        if (code != null && code.equals(StandInServer.store().get("login.code.used." + cell))) {
            return error(41015, "验证码已失效，请重新获取");
        }
        if (code == null || !code.equals(StandInServer.store().get("login.code." + cell))) {
            return error(41008, "验证码错误");
        }
        StandInServer.store().remove("login.code." + cell);
        StandInServer.store().put("login.code.used." + cell, code);
        return signedIn(cell, account);
    }

    private Reply signInByPassword(Request request) {
        Map<String, String> params = request.params();
        String cell = params.get("cell");
        Map<String, String> account = account(cell);
        if (account == null) {
            return error(41009, "该手机号未开通账号");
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

    private static Reply signedIn(String cell, Map<String, String> account) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        StandInServer.store().put("login.ticket." + ticket, cell);
        Map<String, Object> reply = ok();
        reply.put("ticket", ticket);
        reply.put("uid", Long.parseLong(account.get("uid")));
        reply.put("cell", cell);
        return json(reply);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", 0);
        reply.put("error", "");
        return reply;
    }

    private static Reply error(int errno, String error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", errno);
        reply.put("error", error);
        return json(reply);
    }

    private static Reply json(Map<String, Object> reply) {
        return Reply.json(new Gson().toJson(reply));
    }
}
