/*
 * Stand-in for the app's web server, which can't be had here: version check, login (a plain
 * sign-in stand-in, accounts kept in memory), payment page and payment check (a billing stand-in
 * that always answers unpaid). Runs on its own:
 *   java stubs/server/stubserver/AppServer.java PORT VERSION DESCRIPTION DOWNLOAD_URL
 * or in-process through AppServer.start(...). Only the JDK is used.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    private final HttpServer server;
    /** email -> {password, nickname} */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();

    private AppServer(int port, String version, String description, String downloadUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", ex -> reply(ex, 200, "application/json",
                "{\"version\": " + quote(version) + ", \"update_description\": " + quote(description)
                        + ", \"download_url\": " + quote(downloadUrl) + "}"));
        server.createContext("/login", this::login);
        server.createContext("/payment", this::payment);
    }

    /** Starts the server on the port (0: a free one) for the release it is told. */
    public static AppServer start(int port, String version, String description, String downloadUrl) throws IOException {
        AppServer app = new AppServer(port, version, description, downloadUrl);
        app.server.start();
        return app;
    }

    /** the base address, for Settings.setServerName */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                    + "<form method=\"post\" action=\"/login\">"
                    + "<p><input name=\"user_email\" placeholder=\"邮箱\"></p>"
                    + "<p><input name=\"nick_name\" placeholder=\"昵称（注册时填写）\"></p>"
                    + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                    + "<button name=\"action\" value=\"login\">登录</button> "
                    + "<button name=\"action\" value=\"register\">注册</button>"
                    + "</form></body></html>");
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String email = form.getOrDefault("user_email", "");
        String password = form.getOrDefault("password", "");
        String[] account = accounts.get(email);
        String code;
        if (account == null && "register".equals(form.get("action")) && !email.isEmpty()) {
            account = new String[]{password, form.getOrDefault("nick_name", email)};
            accounts.put(email, account);
            code = "REGIST_SUCCESS";
        } else if (account == null) {
            code = "LOGIN_EMPTY";
        } else if (!account[0].equals(password)) {
            code = "LOGIN_FAIL";
        } else {
            code = "LOGIN_SUCCESS";
        }
        String nick = account == null ? "" : account[1];
        ex.getResponseHeaders().set("Location", "http://localhost/?result_code=" + code
                + "&user_email=" + encode(email) + "&nick_name=" + encode(nick));
        reply(ex, 302, "text/plain", "");
    }

    private void payment(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/payment/check")) {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, 200, "application/json", unpaid(form.getOrDefault("user_email", "")));
        } else if (path.equals("/payment/pay")) {
            reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                    + "<body><p>这里是替身服务器，不接受付款。</p></body></html>");
        } else {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String pay = "http://" + ex.getRequestHeaders().getFirst("Host") + "/payment/pay";
            reply(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>激活</title></head><body>"
                    + "<p>没有付款记录。</p>"
                    + "<button onclick='call_device.postMessage(JSON.stringify({name: \"yapilaTrade\", contents: " + quote(pay) + "}))'>付款</button>"
                    + "<script>call_device.postMessage(JSON.stringify({name: \"ReveivePayments\", contents: "
                    + unpaid(query.getOrDefault("user_email", "")) + "}));</script>"
                    + "</body></html>");
        }
    }

    private static String unpaid(String email) {
        return "{\"user_email\": " + quote(email) + ", \"mobile_coco_payments\": {\"latest_payment\": \"\"}}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** a JSON string literal, also safe inside a script element */
    private static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\'') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer app = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("stand-in server at " + app.url());
    }
}
