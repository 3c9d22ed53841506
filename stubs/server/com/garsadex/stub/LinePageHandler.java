package com.garsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the VPN's line pages (the web agent's and the web server's), which can't be had.
 * Serves /line and the paths under it; each path lists its lines in one format:
 * "script" (setTimeout window.location redirects), "meta" (meta refresh tags), "js" (the
 * test_url / imglinks / links variables, several lines at once) or "server" (plain text, one
 * address a row, read by WebServerLineSelector). Tests choose the pages with serve(); by default
 * /line redirects to the gateway stand-in, https://127.0.0.1:18080. Unknown paths answer 404.
 */
public class LinePageHandler implements HttpHandler {
    private static final Map<String, String[]> PAGES = new ConcurrentHashMap<>();
    /** Requests the line pages have had. */
    public static final AtomicInteger requests = new AtomicInteger();

    static {
        reset();
    }

    /** Serves the path as a page of the format listing the lines. */
    public static void serve(String path, String format, String... lines) {
        String[] page = new String[lines.length + 1];
        page[0] = format;
        System.arraycopy(lines, 0, page, 1, lines.length);
        PAGES.put(path, page);
    }

    public static void reset() {
        PAGES.clear();
        serve("/line", "script", "https://127.0.0.1:" + GatewayServer.PORT);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        GatewayServer.readBody(exchange);
        String[] page = PAGES.get(exchange.getRequestURI().getPath());
        if (page == null) {
            GatewayServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder sb = new StringBuilder();
        String format = page[0];
        if ("server".equals(format)) {
            for (int i = 1; i < page.length; i++) {
                sb.append(page[i]).append("\r\n");
            }
            GatewayServer.reply(exchange, sb.toString());
            return;
        }
        sb.append("<html><head>\n");
        if ("js".equals(format)) {
            StringBuilder images = new StringBuilder();
            StringBuilder links = new StringBuilder();
            for (int i = 1; i < page.length; i++) {
                String sep = i > 1 ? "|" : "";
                images.append(sep).append(page[i].replaceFirst("^(\\w+://[^/]+).*$", "$1"));
                links.append(sep).append(page[i]);
            }
            sb.append("<script>\nvar test_url = \"/line/test.gif\";\nvar imglinks = \"").append(images)
                    .append("\";\nvar links = \"").append(links).append("\";\n</script>\n");
        } else {
            for (int i = 1; i < page.length; i++) {
                if ("meta".equals(format)) {
                    sb.append("<meta http-equiv=\"refresh\" content=\"0;url=").append(page[i]).append("\">\n");
                } else {
                    sb.append("<script>setTimeout(\"window.location='").append(page[i]).append("'\", 0);</script>\n");
                }
            }
        }
        sb.append("</head><body></body></html>\n");
        GatewayServer.reply(exchange, 200, "text/html; charset=utf-8", sb.toString().getBytes("utf-8"));
    }
}
