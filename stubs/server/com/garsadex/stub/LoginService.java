package com.garsadex.stub;

import com.garsadex.stub.Accounts.Account;
import com.garsadex.stub.Accounts.Session;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the SSL VPN gateway's login service (the real gateway can't be had), spoken to by
 * the engine stand-in EasyAppClient. Accounts and codes: {@link Accounts}.
 * <p>
 * Wire format: plain HTTP under /por/, form fields in (query for GET, urlencoded body for POST),
 * UTF-8 "key=value" lines out. lang=zh_CN gives Chinese texts, otherwise English. client is the
 * engine's id, by which failed logins are counted; after {@link #MAX_FAILURES} the graphic code
 * is required.
 * <ul>
 * <li>GET /por/init: result=1</li>
 * <li>POST /por/login: type, client, lang, login (the id of a login in progress, for its next
 * step) and by type: 1 name, password, randcode; 0 cert (SHA-256 hex of the certificate);
 * 2 code; 6 reply; 7 token; 19 session (twfid). Answers result=2 and next=20 (all passed, with
 * twfid and rank if the session has one) or next=the factor to give (with login; for SMS phone,
 * timeout (re-get seconds) and valid=1 when an earlier code still holds; for 6 challenge);
 * or result=-1 with error.</li>
 * <li>POST /por/sms: login, lang: sends a new code, status=0 with phone and timeout; status=3
 * when no SMS step is in progress</li>
 * <li>POST /por/cancel: login: result=4; POST /por/logout: twfid: result=3</li>
 * <li>GET /por/randcode?client=: a PNG of a new 4-digit graphic code for that client</li>
 * <li>GET /por/resource with Cookie TWFID=: 200 for a live session, 403 otherwise</li>
 * </ul>
 */
public class LoginService implements HttpHandler {
    public static final int MAX_FAILURES = 3;
    /** Seconds before the SMS dialog may ask for a new code. */
    public static volatile int smsRegetTimeout = 60;

    /** login id to the step the login waits for. */
    static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    static final Map<String, Integer> FAILURES = new ConcurrentHashMap<>();
    static final Map<String, String> RAND_CODES = new ConcurrentHashMap<>();

    static final class Pending {
        final Account account;
        final int next;

        Pending(Account account, int next) {
            this.account = account;
            this.next = next;
        }
    }

    static void reset() {
        PENDING.clear();
        FAILURES.clear();
        RAND_CODES.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = GatewayServer.readForm(exchange);
        boolean zh = "zh_CN".equals(form.get("lang"));
        if (path.endsWith("/init")) {
            GatewayServer.reply(exchange, "result=1\n");
        } else if (path.endsWith("/login")) {
            GatewayServer.reply(exchange, login(form, zh));
        } else if (path.endsWith("/sms")) {
            Pending p = PENDING.get(String.valueOf(form.get("login")));
            if (p == null || p.next != Accounts.SMS) {
                GatewayServer.reply(exchange, "status=3\n");
            } else {
                Accounts.sendSms(p.account.phone, true);
                GatewayServer.reply(exchange, "status=0\nphone=" + p.account.phone + "\ntimeout=" + smsRegetTimeout + "\n");
            }
        } else if (path.endsWith("/cancel")) {
            PENDING.remove(String.valueOf(form.get("login")));
            GatewayServer.reply(exchange, "result=4\n");
        } else if (path.endsWith("/logout")) {
            Accounts.SESSIONS.remove(String.valueOf(form.get("twfid")));
            GatewayServer.reply(exchange, "result=3\n");
        } else if (path.endsWith("/randcode")) {
            String code = Accounts.digits(4);
            RAND_CODES.put(String.valueOf(form.get("client")), code);
            Accounts.lastRandCode = code;
            GatewayServer.reply(exchange, 200, "image/png", draw(code));
        } else if (path.endsWith("/resource")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Session s = cookie == null ? null : Accounts.SESSIONS.get(cookie.replaceAll(".*TWFID=([0-9a-f]*).*", "$1"));
            byte[] body = (s == null ? "no session" : "resource of " + s.account.name).getBytes("utf-8");
            GatewayServer.reply(exchange, s == null ? 403 : 200, "text/plain; charset=utf-8", body);
        } else {
            GatewayServer.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String login(Map<String, String> f, boolean zh) {
        int type;
        try {
            type = Integer.parseInt(f.get("type"));
        } catch (NumberFormatException e) {
            return fail(zh, "This authentication type is not supported.", "不支持此认证方式");
        }
        String id = f.get("login");
        Pending p = id == null ? null : PENDING.get(id);
        if (id != null && (p == null || p.next != type)) {
            return fail(zh, "The login has expired. Log in again.", "登录已过期，请重新登录");
        }
        Account a = p == null ? null : p.account;
        switch (type) {
            case 1:
                if (p != null) {
                    if (!a.name.equals(f.get("name")) || !a.secondPassword.equals(f.get("password"))) {
                        return fail(zh, "The second password is wrong.", "第二密码错误");
                    }
                    break;
                }
                String client = String.valueOf(f.get("client"));
                int failures = FAILURES.getOrDefault(client, 0);
                if (failures >= MAX_FAILURES) {
                    String code = RAND_CODES.remove(client);
                    if (code == null || !code.equals(f.get("randcode"))) {
                        return fail(zh, "The graphic code is incorrect or has expired.", "校验码错误或校验码已过期");
                    }
                }
                a = Accounts.ACCOUNTS.get(String.valueOf(f.get("name")));
                if (a == null || !a.password.equals(f.get("password"))) {
                    FAILURES.put(client, failures + 1);
                    if (failures + 1 >= MAX_FAILURES) {
                        return fail(zh, "This IP address tried to brute-force the login; the graphic code check is on.",
                                "ip地址尝试暴破登录，启用图形校验码");
                    }
                    return fail(zh, "The user name or password is wrong.", "用户名或密码错误");
                }
                FAILURES.remove(client);
                break;
            case 0:
                String fp = f.get("cert");
                if (p == null) {
                    for (Account each : Accounts.ACCOUNTS.values()) {
                        if (each.fingerprint != null && each.fingerprint.equals(fp)) {
                            a = each;
                        }
                    }
                }
                if (a == null || !a.fingerprint.equals(fp)) {
                    return fail(zh, "The certificate is not accepted.", "证书未被接受");
                }
                break;
            case 2:
                if (p == null || !Accounts.smsValid(a.phone, f.get("code"))) {
                    return fail(zh, "The SMS code is wrong or has expired.", "短信验证码错误或已过期");
                }
                break;
            case 6:
                if (p == null || !a.answer.equals(f.get("reply"))) {
                    return fail(zh, "The challenge reply is wrong.", "挑战应答错误");
                }
                break;
            case 7:
                if (p == null || !Accounts.tokenValid(a, f.get("token"))) {
                    return fail(zh, "The token code is wrong.", "令牌动态码错误");
                }
                break;
            case 19:
                String twfid = String.valueOf(f.get("session"));
                Session s = Accounts.SESSIONS.get(twfid);
                if (s == null) {
                    return fail(zh, "The session is invalid or has expired.", "会话无效或已过期");
                }
                return "result=2\nnext=20\ntwfid=" + twfid + (s.rank == null ? "" : "\nrank=" + s.rank) + "\n";
            default:
                return fail(zh, "This authentication type is not supported.", "不支持此认证方式");
        }
        if (id != null) {
            PENDING.remove(id);
        }
        // The account's second factor follows the first step (a cert login already gave the cert).
        if (p == null && a.factor != Accounts.NONE && !(type == 0 && a.factor == Accounts.CERT)) {
            String login = Accounts.randomHex(8);
            PENDING.put(login, new Pending(a, a.factor));
            StringBuilder sb = new StringBuilder("result=2\nnext=" + a.factor + "\nlogin=" + login + "\n");
            if (a.factor == Accounts.SMS) {
                boolean valid = Accounts.sendSms(a.phone, false);
                sb.append("phone=").append(a.phone).append("\ntimeout=").append(smsRegetTimeout)
                        .append("\nvalid=").append(valid ? 1 : 0).append('\n');
            } else if (a.factor == Accounts.CHALLENGE) {
                sb.append("challenge=").append(a.question).append('\n');
            }
            return sb.toString();
        }
        String twfid = Accounts.randomHex(16);
        Accounts.SESSIONS.put(twfid, new Session(a, a.rank));
        return "result=2\nnext=20\ntwfid=" + twfid + (a.rank == null ? "" : "\nrank=" + a.rank) + "\n";
    }

    private static String fail(boolean zh, String english, String chinese) {
        return "result=-1\nerror=" + (zh ? chinese : english) + "\n";
    }

    /** The code as seven-segment digits (no fonts needed), dark on light. */
    static byte[] draw(String code) throws IOException {
        final int[] masks = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};
        final int[][] segments = {{0, 0, 14, 3}, {11, 0, 3, 14}, {11, 14, 3, 14}, {0, 25, 14, 3},
                {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 12, 14, 3}};
        BufferedImage image = new BufferedImage(104, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xEE, 0xDD));
        g.fillRect(0, 0, 104, 40);
        g.setColor(new Color(0x10, 0x30, 0x80));
        for (int i = 0; i < code.length(); i++) {
            int mask = masks[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    int[] r = segments[s];
                    g.fillRect(10 + i * 24 + r[0], 6 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
