package com.garsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SSO service and the record server, which can't be had. Under /sso on the
 * gateway stand-in. The SSO service, asked through a VPN session (Cookie TWFID): /sso/verify
 * answers 1 for a live session, or, with a code, 1 when it confirms that code (one issued by
 * issueVerifyCode, as a web login waiting for the user would) for the session's user;
 * /sso/recordurl gives the record server's url. /sso/record is the record server, which hands
 * out one record code at a time (startRecording, as its console would), checks it, answers polls
 * with 4097 (nothing wanted), 4098 (a screenshot wanted, askUpload) or 4352 (error 2: code revoked
 * or unknown; error 1: the service is unavailable), and keeps the last upload (controls JSON and
 * PNG) for inspection.
 */
public final class SsoService implements HttpHandler {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String recordCode;
    private static int wantedEdge;
    private static String unavailable;
    private static String lastControls;
    private static byte[] lastImage;
    /** Verify codes issued, to the user who confirmed them ("" while open). */
    private static final Map<String, String> VERIFY_CODES = new HashMap<>();

    /** A new record code; the one before stops working. */
    public static synchronized String startRecording() {
        recordCode = String.valueOf(100000 + RANDOM.nextInt(900000));
        wantedEdge = 0;
        unavailable = null;
        lastControls = null;
        lastImage = null;
        return recordCode;
    }

    public static synchronized void revoke() {
        recordCode = null;
    }

    /** The next poll asks for a screenshot whose longer edge is at most maxEdge. */
    public static synchronized void askUpload(int maxEdge) {
        wantedEdge = maxEdge;
    }

    /** With a message, every record request fails with error 1 and that message; null ends it. */
    public static synchronized void setUnavailable(String message) {
        unavailable = message;
    }

    public static synchronized String lastControls() {
        return lastControls;
    }

    public static synchronized byte[] lastImage() {
        return lastImage;
    }

    public static synchronized String issueVerifyCode() {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        VERIFY_CODES.put(code, "");
        return code;
    }

    /** The user who confirmed the code, "" while open, null for a code never issued. */
    public static synchronized String verifiedBy(String code) {
        return VERIFY_CODES.get(code);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = GatewayServer.readForm(exchange);
        String answer;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Accounts.Session session = cookie == null ? null
                : Accounts.SESSIONS.get(cookie.replaceAll(".*TWFID=([0-9a-f]*).*", "$1"));
        if (path.equals("/sso/record")) {
            answer = record(form);
        } else if (path.equals("/sso/verify")) {
            answer = verify(session, form.get("code"));
        } else if (path.equals("/sso/recordurl") && session != null) {
            answer = "http://127.0.0.1:" + GatewayServer.PORT + "/sso/record";
        } else {
            GatewayServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        GatewayServer.reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes("utf-8"));
    }

    private static synchronized String verify(Accounts.Session session, String code) {
        if (session == null) {
            return "0";
        }
        if (code == null) {
            return "1";
        }
        if (!"".equals(VERIFY_CODES.get(code))) {
            return "0";
        }
        VERIFY_CODES.put(code, session.account.name);
        return "1";
    }

    private static synchronized String record(Map<String, String> form) {
        if (unavailable != null) {
            return error(1, unavailable);
        }
        if (recordCode == null || !recordCode.equals(form.get("code"))) {
            return error(2, "The record code is not valid.");
        }
        String action = form.get("action");
        if ("poll".equals(action)) {
            return wantedEdge > 0 ? "{\"state\":4098,\"max_edge\":" + wantedEdge + "}" : "{\"state\":4097}";
        }
        if ("upload".equals(action)) {
            if (form.get("controls") == null || form.get("image") == null) {
                return error(1, "The upload is incomplete.");
            }
            lastControls = form.get("controls");
            lastImage = Base64.getDecoder().decode(form.get("image"));
            wantedEdge = 0;
        }
        return "{\"state\":4097}";
    }

    private static String error(int code, String message) {
        return "{\"state\":4352,\"error\":" + code + ",\"message\":\"" + message + "\"}";
    }
}
