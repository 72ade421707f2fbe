// Stand-in for the signing server's web layer: routes each request of the stand-in signing server
// to the handler registered for its method and path, checks the Bearer credential and writes the
// reply (JSON, plain text, raw bytes or an error with a {"message"} body).
package signserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Router implements HttpHandler {

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Thrown by a handler to answer with an error status and a {"message"} body. */
    public static final class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return json(200, value);
        }

        public static Reply json(int status, Object value) {
            String text = value instanceof JsonElement ? value.toString() : Store.GSON.toJson(value);
            return new Reply(status, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply message(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return json(o);
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, contentType, body);
        }

        public static Reply empty() {
            return new Reply(200, null, new byte[0]);
        }
    }

    public static final class Part {
        public String name, fileName, contentType;
        public byte[] content;
    }

    public static final class Call {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final HttpExchange exchange;
        /** The authenticated user; null on open routes. */
        public Store.User user;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, whatever the content type; {} when empty. */
        public JsonObject json() {
            try {
                return Store.parseObject(text());
            } catch (RuntimeException e) {
                throw new Failure(400, "body is not JSON: " + e.getMessage());
            }
        }

        /** A form-urlencoded body as a map. */
        public Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return form;
        }

        public boolean isMultipart() {
            String type = header("Content-Type");
            return type != null && type.startsWith("multipart/form-data");
        }

        /** The parts of a multipart/form-data body. */
        public List<Part> parts() {
            String type = header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) throw new Failure(400, "not a multipart body");
            byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headStart);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                Part part = new Part();
                for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = between(line, "name=\"");
                        part.fileName = between(line, "filename=\"");
                    }
                }
                int contentEnd = next - 2; // CRLF before the delimiter
                part.content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
                parts.add(part);
                start = next;
            }
            return parts;
        }

        /** The value of key="value" in a header line. */
        private static String between(String line, String key) {
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key)) return item.substring(key.length(), item.length() - 1);
            }
            return null;
        }

        private static String decode(String s) {
            return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/", -1);
            this.open = open;
            this.handler = handler;
        }

        /** The number of literal segments matched, or -1 when the path does not match. */
        int match(String[] path, Map<String, String> params) {
            if (path.length != segments.length) return -1;
            int literals = 0;
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (segments[i].equals(path[i])) {
                    literals++;
                } else {
                    return -1;
                }
            }
            return literals;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    /** A route that needs no credential. */
    public void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /** A route that needs "Authorization: Bearer" with a live access token or an api key. */
    public void secured(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            reply = dispatch(call, exchange.getRequestURI().getRawPath().substring(1).split("/", -1));
        } catch (Failure f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call, String[] path) throws Exception {
        Route best = null;
        int bestLiterals = -1;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            Map<String, String> params = new HashMap<>();
            int literals = route.method.equals(call.method) ? route.match(path, params) : -1;
            if (literals > bestLiterals) {
                best = route;
                bestLiterals = literals;
                bestParams = params;
            }
        }
        if (best == null) throw new Failure(404, "no endpoint " + call.method + " /" + String.join("/", path));
        call.params.putAll(bestParams);
        if (!best.open) {
            String auth = call.header("Authorization");
            call.user = store.userFor(auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null);
            if (call.user == null) throw new Failure(401, auth == null ? "no credential" : "unknown or expired credential");
        }
        return best.handler.handle(call);
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return Reply.json(status, o);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
