package com.garsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * STAND-IN for the SSO service's sign-on of an app with another app's VPN session (the work app's),
 * which can't be had. POST /sso/auth, form field twfid: for a live session of the gateway stand-in
 * ({@link Accounts}) it answers the SSO control groups set for the app (JSON, as
 * ControlGroup.fromJson reads it); for any other session 403.
 */
public final class SsoAuthService implements HttpHandler {
    /** The control groups the service keeps for the app; tests set them. */
    public static volatile String groups = "[]";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = GatewayServer.readForm(exchange);
        if (!Accounts.hasSession(form.get("twfid"))) {
            GatewayServer.reply(exchange, 403, "text/plain", new byte[0]);
        } else {
            GatewayServer.reply(exchange, 200, "application/json; charset=utf-8", groups.getBytes("utf-8"));
        }
    }
}
