/*
 * Runs Pigeon.send against a local HTTP server that plays the mail API, then decodes the captured
 * request bodies. This checks which recipients, copies and attachments went out. The properties
 * set in startServer have to be in place before the first send. Both tests share RECEIVED, so each
 * measures against its own starting point.
 */
package com.galnero.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnero.login.LoginUser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.core.MediaType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pigeon's mode is fixed when it loads, so this JVM sees mode all_user, and the raw requests that
 * reach a server on this machine are kept.
 */
public class PigeonTest {

    private static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen one is read back after start to
        // build the API URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Copies the body byte by byte until end of stream, so the stored text is the raw form
            // or multipart payload.
            for (int b = in.read(); b >= 0; b = in.read()) body.write(b);
            RECEIVED.add(body.toString("UTF-8"));
            // A fixed 200 answer carrying an id and a message; the tests expect send to return
            // true on it.
            byte[] answer = "{\"id\":\"<1@mailer.example>\",\"message\":\"Queued\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("com.galnero.email.apiurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/v3");
        System.setProperty("com.galnero.email.local.to", "all_user");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void allUserModeSendsToEveryRecipient() throws Exception {
        RECEIVED.clear();
        LoginUser user = new LoginUser("Lee", "lee@users.example");
        List<String> ccs = new ArrayList<>(Arrays.asList("a@users.example", "c@users.example"));
        assertTrue(Pigeon.send(user, Arrays.asList("a@users.example", "b@users.example"), ccs, "Hello", "<p>Body</p>", null));
        List<String> fields = new ArrayList<>();
        // The first body is form-encoded, so splitting on & and decoding each field gives
        // name=value strings. A name such as to appears once per recipient.
        for (String field : RECEIVED.get(0).split("&")) fields.add(URLDecoder.decode(field, "UTF-8"));
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("to=a@users.example", "to=b@users.example",
                "cc=c@users.example", "cc=lee@users.example", "subject=Hello", "html=<p>Body</p>")));
        assertFalse(fields.contains("cc=a@users.example"));

        Attachment report = new Attachment(new ByteArrayInputStream("figures".getBytes("UTF-8")), "report.csv", MediaType.valueOf("text/csv"));
        // A null cc list is accepted. The attachment turns the request into multipart, whose part
        // headers carry the file name and media type next to the content.
        assertTrue(Pigeon.send(user, Arrays.asList("a@users.example"), null, "Report", "Attached", Collections.singletonList(report)));
        String multipart = RECEIVED.get(1);
        assertTrue(multipart, multipart.contains("filename=\"report.csv\"") && multipart.contains("text/csv") && multipart.contains("figures"));
    }

    @Test
    public void noRecipientsSendsNothing() {
        // Other tests also fill RECEIVED, so the size before the calls is compared instead of
        // zero.
        int before = RECEIVED.size();
        // Null and empty recipient lists both return false, with a null user, and no request
        // reaches the server.
        assertFalse(Pigeon.send(null, null, null, "Hello", "Body", null));
        assertFalse(Pigeon.send(null, new ArrayList<String>(), null, "Hello", "Body", null));
        assertEquals(before, RECEIVED.size());
    }
}
