/*
 * Each request goes through handle(), which collects the method, the Host without its port, the
 * decoded query, the body and any multipart parts into a Req, then passes it to Api.dispatch. If
 * the handler filled Req.raw, those bytes go out with rawType and rawStatus; otherwise the
 * returned JSON goes out with status 200. Any Throwable is printed and answered with a bodiless
 * 500. The certificate and trust store are regenerated only when server.p12 is missing from
 * backend.dir.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTPS server on port 443 (property backend.port) for every host the app calls,
 * state in memory, seeded from stubs/server/seed.json (property backend.seed). Start once per JVM with start().
 * Certificate + trust store are made in backend.dir (default target/backend-stub); start() sets backend.pin (and
 * javax.net.ssl.trustStore when unset). Names resolve through -Djdk.net.hosts.file=stubs/server/hosts.
 * Console: every call, and each OTP in place of an SMS. Test helpers: GET https://server.example/__stub/otp[?empId=],
 * GET https://server.example/__stub/feedback?empId= (FR feedback given),
 * GET https://server.example/__stub/expire[?empId=] (next call answers AT0103).
 */
public class BackendStub {
    static final String HOSTS = "server.example,attendance.example,api.example,images.example,app.example,portal.example,upload-server.example,localhost";
    static final String PASS = "changeit";
    static Api api;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[backend] JVM settings for the app: -Djdk.net.hosts.file=" + new File(prop("backend.hosts", "stubs/server/hosts")).getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + System.getProperty("backend.truststore")
                + " -Djavax.net.ssl.trustStorePassword=" + PASS + " -Djavax.net.ssl.trustStoreType=PKCS12 -Dbackend.pin=" + System.getProperty("backend.pin"));
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (guarded by a system property, so Robolectric sandboxes do not start it twice). */
    public static synchronized void start() {
        if (System.getProperty("backend.started") != null) return;
        try {
            File dir = new File(prop("backend.dir", "target/backend-stub"));
            dir.mkdirs();
            File ks = new File(dir, "server.p12"), ts = new File(dir, "truststore.p12");
            if (!ks.exists()) keytool(ks);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) { keys.load(in, PASS.toCharArray()); }
            Certificate cert = keys.getCertificate("backend");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("backend", cert);
            try (FileOutputStream out = new FileOutputStream(ts)) { trust.store(out, PASS.toCharArray()); }
            String pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded()));
            System.setProperty("backend.pin", pin);
            System.setProperty("backend.truststore", ts.getAbsolutePath());
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore", ts.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASS);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            api = new Api(Store.load(new File(prop("backend.seed", "stubs/server/seed.json"))));
            int port = Integer.parseInt(prop("backend.port", "443"));
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", BackendStub::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; }));
            server.start();
            System.setProperty("backend.started", "true");
            System.out.println("[backend] listening on port " + port + ", pin sha256/" + pin);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    static String prop(String k, String d) { return System.getProperty(k, d); }

    static void keytool(File ks) throws Exception {
        StringBuilder san = new StringBuilder();
        for (String h : HOSTS.split(",")) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(h);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=server.example, O=Backend stand-in",
                "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, host, path, contentType;
        Map<String, String> query = new HashMap<>(), parts = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        com.sun.net.httpserver.Headers headers;
        byte[] body;
        JsonObject json;
        Store.Emp emp;            // set for calls that carry a valid access_token
        byte[] raw; String rawType; int rawStatus = 200;   // non-JSON answers (images, pages)

        String h(String name) { String v = headers.getFirst(name); return v == null ? "" : v.trim(); }
        String q(String name) { String v = query.get(name); return v == null ? "" : v; }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonObject json() {
            if (json == null) {
                try { JsonElement e = JsonParser.parseString(text()); json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
                catch (Exception e) { json = new JsonObject(); }
            }
            return json;
        }
    }

    static void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.host = r.h("Host").replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getPath();
            r.contentType = r.h("Content-Type");
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                else if (!kv.isEmpty()) r.query.put(dec(kv), "");
            }
            r.body = ex.getRequestBody().readAllBytes();
            if (r.contentType.toLowerCase().startsWith("multipart/")) multipart(r);
            JsonObject out = api.dispatch(r);
            byte[] bytes; String type;
            if (r.raw != null) { bytes = r.raw; type = r.rawType; }
            else { bytes = out.toString().getBytes(StandardCharsets.UTF_8); type = "application/json; charset=utf-8"; }
            System.out.println("[backend] " + r.method + " " + r.host + r.path + (rq == null ? "" : "?" + rq) + " -> "
                    + (r.raw != null ? r.rawStatus + " " + type : out.get("code") + " " + out.get("message")));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(r.raw != null ? r.rawStatus : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** multipart/form-data: text parts into r.parts, parts with a filename into r.files. */
    static void multipart(Req r) {
        String ct = r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1), body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;                                                   // CRLF after the boundary
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, hdrEnd < 0 ? start : hdrEnd);
            if (hdrEnd < 0 || next < 0) break;
            String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(hdr, "name"), file = attr(hdr, "filename");
            if (name != null) {
                if (file != null) r.files.put(name, content);
                else if (!r.parts.containsKey(name)) r.parts.put(name, new String(content, StandardCharsets.UTF_8));
                else r.parts.put(name + "#2", new String(content, StandardCharsets.UTF_8));   // verifyfr sends "version" twice
            }
            pos = next;
        }
    }

    static String attr(String hdr, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(hdr);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
