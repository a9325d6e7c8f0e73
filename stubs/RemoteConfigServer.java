// Stand-in for the remote config server, serving the parameters of a JSON file: not the real service.

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

public class RemoteConfigServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("remote config server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Answers each POST with name -> value of the file's items whose every "when" pair matches a
    // user or event property; a later matching item overrides an earlier one.
    public static HttpServer start(int port, String paramsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            JSONObject answer = new JSONObject();
            try {
                JSONObject request = new JSONObject(new JSONTokener(exchange.getRequestBody()));
                JSONObject user = request.getJSONObject("userProperties");
                JSONObject event = request.getJSONObject("eventProperties");
                JSONArray params = new JSONArray(new String(Files.readAllBytes(Paths.get(paramsFile)), StandardCharsets.UTF_8));
                for (int i = 0; i < params.length(); i++) {
                    JSONObject item = params.getJSONObject(i);
                    JSONObject when = item.optJSONObject("when", new JSONObject());
                    boolean matches = true;
                    for (String key : when.keySet()) {
                        matches &= Objects.equals(when.get(key), user.opt(key)) || Objects.equals(when.get(key), event.opt(key));
                    }
                    if (matches) {
                        answer.put(item.getString("name"), item.get("value"));
                    }
                }
            } catch (Exception e) {
                status = 400;
                answer = new JSONObject().put("error", e.toString());
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
