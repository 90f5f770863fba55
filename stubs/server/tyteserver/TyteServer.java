// Part of the replacement of the app's own HTTP API server (stubs/server), which cannot be had here: its own
// code, state in memory, answering every call TyteApi makes. It imports none of the app's classes.
package tyteserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP API server: JSON over form-encoded POSTs (or query strings), sessions by cookie,
 * all state in memory. Start with {@code main(port)} or {@link #start(int)}.
 */
public final class TyteServer {

    static final String COOKIE = "TYTESESSION";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final State state = new State();
    final Calls calls = new Calls(this);

    /** An answer with an error number, written as {success:false, error:{number, message}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int number;

        ApiError(int number, String message) {
            super(message);
            this.number = number;
        }
    }

    /** A non-JSON answer (terms text, popup HTML, media bytes). */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        Raw(int status, String contentType, String text) {
            this(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request as the calls see it. */
    static final class Req {
        String path, base;
        final Map<String, String> params = new LinkedHashMap<>();
        Headers headers;
        State.Session session;
        final List<String> setCookies = new ArrayList<>();
        byte[] body;
        String contentType;

        String p(String key) {
            return params.get(key);
        }
    }

    private TyteServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on localhost; port 0 picks a free one. */
    public static TyteServer start(int port) throws IOException {
        TyteServer server = new TyteServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers an account with one profile (born 1990-01-01) and returns the profile's user id. */
    public synchronized int addUser(String nickname, String password, String email) {
        if (state.userByNick(nickname) != null) throw new IllegalArgumentException("nickname taken: " + nickname);
        return calls.createAccount(nickname, password, email, 631152000L).id;
    }

    /** Makes the account of this profile an admin. */
    public synchronized void makeAdmin(String nickname) {
        state.userByNick(nickname).account.admin = true;
    }

    /** Adds a photo or video (folder 0 public, 1 private, 2 chat) to a user, as an upload would; returns its id. */
    public synchronized int addMedium(String nickname, boolean video, int folder) {
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
        return state.addMedium(state.userByNick(nickname).id, video, folder, bytes, video ? "video/mp4" : "image/jpeg").id;
    }

    /** The mails the server has sent (to, subject, body), oldest first. */
    public synchronized List<Map<String, String>> sentMails() {
        return new ArrayList<>(state.mails);
    }

    /** The push token the account of a nickname has registered, null if none. */
    public synchronized String pushToken(String nickname) {
        State.User u = state.userByNick(nickname);
        return u == null ? null : u.account.pushToken;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TyteServer server = start(port);
        System.out.println("TyteServer listening on http://localhost:" + server.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        Req req = new Req();
        try {
            req.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (req.path.length() > 1 && req.path.endsWith("/")) req.path = req.path.substring(0, req.path.length() - 1);
            req.headers = ex.getRequestHeaders();
            String host = req.headers.getFirst("Host");
            req.base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
            req.contentType = req.headers.getFirst("Content-Type");
            req.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            if (req.contentType == null || req.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            String token = cookie(req.headers, COOKIE);
            synchronized (this) {
                req.session = token == null ? null : state.sessions.get(token);
                answer = calls.route(req);
            }
        } catch (ApiError e) {
            answer = error(e.number, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = jsonError(500, "Internal error: " + e);
        }
        Headers out = ex.getResponseHeaders();
        out.set("Cache-Control", "no-store");
        for (String c : req.setCookies) out.add("Set-Cookie", c);
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(answer));
        out.set("Content-Type", raw.contentType);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes);
        }
    }

    static Map<String, Object> error(int number, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("number", number);
        e.put("message", message);
        m.put("error", e);
        return m;
    }

    static Raw jsonError(int status, String message) {
        return new Raw(status, "application/json; charset=utf-8", GSON.toJson(error(status, message)));
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String cookie(Headers headers, String name) {
        List<String> all = headers.get("Cookie");
        if (all == null) return null;
        for (String line : all) {
            for (String c : line.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** One part of a multipart/form-data body: its field name, file name, type and bytes. */
    static Map<String, Object> multipartPart(String contentType, byte[] body, String field) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return null;
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') return null;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return null;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Map<String, Object> part = new HashMap<>();
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    for (String attr : line.substring(20).split(";")) {
                        String[] kv = attr.trim().split("=", 2);
                        if (kv.length == 2) part.put(kv[0].trim(), kv[1].trim().replace("\"", ""));
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.put("type", line.substring(13).trim());
                }
            }
            if (field.equals(part.get("name"))) {
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                part.put("bytes", data);
                return part;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
