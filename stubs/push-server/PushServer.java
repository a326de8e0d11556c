/*
 * Stand-in for the app's push server (the real one can't be reached here): a plain JDK program.
 * It takes POST /GCM_Server/register.php with regId and appName in the query, keeps one
 * registration per regId, prints each as it comes, and answers {"status":"success"}, or
 * {"status":"failure"} when a value is missing. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort settings. Run: java stubs/push-server/PushServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PushServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Map<String, String> registrations = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/GCM_Server/register.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
                    query.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
                }
            }
            String regId = query.get("regId"), appName = query.get("appName");
            boolean post = exchange.getRequestMethod().equals("POST"), ok = post && regId != null && appName != null;
            if (ok) {
                synchronized (registrations) {
                    registrations.put(regId, appName);
                    System.out.println("registered regId=" + regId + " appName=" + appName + " (" + registrations.size() + " registered)");
                }
            }
            byte[] body = ("{\"status\":\"" + (ok ? "success" : "failure") + "\"}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(post ? 200 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("push server listening on 127.0.0.1:" + port);
    }
}
