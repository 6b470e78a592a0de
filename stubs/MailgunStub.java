/*
 * Stand-in for Mailgun's messages API, which this machine cannot reach. It is not Mailgun: it takes
 * POST .../DOMAIN/messages as the net.sargue mailgun library sends it (form or multipart), with
 * Basic auth user "api" and a non-empty key, prints the message it received and answers as the API
 * does. Nothing is delivered.
 *
 * Run: java stubs/MailgunStub.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailgunStub {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Pattern PARAMETER = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", MailgunStub::handle);
        server.start();
        System.out.println("Mailgun stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/v3");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length < 2 || !"messages".equals(path[path.length - 1])) {
            answer(exchange, 404, "Not found");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = auth == null || !auth.startsWith("Basic ") ? "" : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        // Any non-empty key after user api is accepted in this stub, unlike Mailgun, which answers
        // 401 to a key that is not valid for the account.
        if (!credentials.startsWith("api:") || credentials.length() == 4) {
            answer(exchange, 401, "Forbidden");
            return;
        }
        // Read as ISO-8859-1 so that every byte stays one char and attachment sizes stay exact.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String[]> fields = new ArrayList<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String headers = part.substring(0, end);
                String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                String name = null, fileName = null, mediaType = "application/octet-stream";
                Matcher m = PARAMETER.matcher(headers);
                while (m.find()) {
                    if ("name".equals(m.group(1))) name = m.group(2); else fileName = m.group(2);
                }
                for (String header : headers.split("\r\n")) {
                    if (header.toLowerCase().startsWith("content-type:")) mediaType = header.substring(13).trim();
                }
                fields.add(new String[] {name, fileName == null ? utf8(content)
                        : fileName + " (" + mediaType + ", " + content.length() + " bytes)"});
            }
        } else {
            for (String pair : utf8(body).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.add(new String[] {URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        // Only from, to and subject are required here, whereas Mailgun also refuses a message that
        // has none of text, html or template.
        for (String required : new String[] {"from", "to", "subject"}) {
            if (fields.stream().noneMatch(f -> required.equals(f[0]))) {
                answer(exchange, 400, "'" + required + "' parameter is missing");
                return;
            }
        }
        // Any domain in the path is accepted here, unlike Mailgun, which refuses a domain that is
        // not on the account.
        String id = "<" + COUNT.incrementAndGet() + "@" + path[path.length - 2] + ">";
        StringBuilder out = new StringBuilder("Message ").append(id).append('\n');
        for (String[] f : fields) out.append("  ").append(f[0]).append(": ").append(f[1]).append('\n');
        System.out.print(out);
        answer(exchange, 200, "Queued. Thank you.", id);
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String message, String... id) throws IOException {
        String json = (id.length > 0 ? "{\"id\":\"" + id[0] + "\"," : "{") + "\"message\":\"" + message.replace("\"", "\\\"") + "\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
