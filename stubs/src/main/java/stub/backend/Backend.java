/*
 * The backend stand-in: a small working replacement of the app's servers (borrower, auth, gateway, SaaS, CMS, H5
 * pages, sign, analytics, chat), which can't be had. A plain JDK HTTP server on 127.0.0.1, one port per server that
 * the app's resources name; it keeps its state in memory and answers from the request and that state.
 * Each area registers its endpoints in its own class (see AREAS).
 */
package stub.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** The servers and their ports on 127.0.0.1; src/local/res/values/servers.xml points the app's strings here. */
    public enum Server {
        BORROWER(18081), AUTH(18082), API(18083), SAAS_API(18084), CMS(18085), HOMEPAGE(18086), SIGN(18087),
        ANALYTICS(18088), CHAT(18089), WWW(18090);

        public final int port;

        Server(int port) {
            this.port = port;
        }

        public String url() {
            return "http://127.0.0.1:" + port + "/";
        }
    }

    /** The areas of the backend: each one adds its endpoints. */
    private static final List<Consumer<Backend>> AREAS = new ArrayList<>();

    static {
        // AREAS.add(SomeApi::register);  one line per area
        AREAS.add(ServicesApi::register);
        AREAS.add(StartApi::register);
        AREAS.add(WebApi::register);
        AREAS.add(ChatApi::register);
        AREAS.add(OcrApi::register);
        AREAS.add(LoanApi::register);
        AREAS.add(AccountApi::register);
        AREAS.add(SignApi::register);
        AREAS.add(AuthApi::register);
        AREAS.add(HeroApi::register);
        AREAS.add(RepayApi::register);
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    /** Shared in-memory state, one map per kind of record, for the areas to keep what they need. */
    public final Map<String, Map<String, Object>> state = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD server path", for a run or a test to read. */
    public final List<String> log = new ArrayList<>();

    private final Map<Server, List<Route>> routes = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private static Backend running;

    public interface Handler {
        /** Returns a Map/List/entity (sent as JSON), a String (sent as text/html), or a Response. */
        Object handle(Request request) throws Exception;
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Further response headers, e.g. Set-Cookie. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        private final String contentType;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            // "//feapi/..." (a host string ending in "/" and a path starting with one) reads as an authority: web
            // servers merge the slashes
            URI uri = ex.getRequestURI();
            this.path = (uri.getAuthority() == null ? "" : "/" + uri.getAuthority()) + uri.getPath();
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.headers = ex.getRequestHeaders();
            this.body = body;
            this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The request's parameters: query, form body and the fields of a JSON object body, merged. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> params() {
            Map<String, Object> all = new LinkedHashMap<>(query);
            if (contentType != null && contentType.contains("json") && body.length > 0) {
                try {
                    Object o = JSON.readValue(body, Object.class);
                    if (o instanceof Map) all.putAll((Map<String, Object>) o);
                } catch (IOException ignored) {
                }
            } else if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
                all.putAll(parseForm(text()));
            }
            return all;
        }

        public String param(String name) {
            Object v = params().get(name);
            return v == null ? pathParams.get(name) : String.valueOf(v);
        }

        /** The parts of a multipart/form-data body, in order. */
        public List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                if (headersStart > body.length || body[start + delimiter.length] == '-') {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                        part.fileName = file.find() ? file.group(1) : null;
                        Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(line.replaceAll("filename=\"[^\"]*\"", ""));
                        part.name = name.find() ? name.group(1) : "";
                    }
                }
                int bodyStart = headersEnd + 4;
                part.data = new byte[Math.max(0, next - 2 - bodyStart)];
                System.arraycopy(body, bodyStart, part.data, 0, part.data.length);
                if (part.name != null) {
                    parts.add(part);
                }
                start = next;
            }
            return parts;
        }

        /** The multipart part of that name, or null. */
        public Part part(String name) {
            return parts().stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** A part of a multipart/form-data body: its name, its file name (null for a field) and its bytes. */
    public static final class Part {
        public String name;
        public String fileName;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile("/*" + re);
        }
    }

    /** Adds an endpoint: path as the app builds it (a leading "/" is optional), "{name}" for a path parameter. */
    public void route(Server server, String method, String path, Handler handler) {
        routes.computeIfAbsent(server, s -> new ArrayList<>()).add(new Route(method, path.startsWith("/") ? path.substring(1) : path, handler));
    }

    /** The records of one kind, by id. */
    public Map<String, Object> table(String name) {
        return state.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    /**
     * Starts the backend on 127.0.0.1 (once per process; later calls return the running one, unless another
     * sandbox's backend has since taken the ports: then this one starts again, with empty tables).
     */
    public static synchronized Backend start() throws IOException {
        if (running != null && System.getProperties().get(Backend.class.getName()) == running.servers) return running;
        Backend b = new Backend();
        for (Consumer<Backend> area : AREAS) area.accept(b);
        // Robolectric loads this class again in each sandbox: the servers that another sandbox started give way
        Object others = System.getProperties().get(Backend.class.getName());
        if (others instanceof List) for (Object http : (List<?>) others) ((HttpServer) http).stop(0);
        System.getProperties().put(Backend.class.getName(), b.servers);
        for (Server s : Server.values()) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", s.port), 0);
            http.createContext("/", ex -> b.serve(s, ex));
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            b.servers.add(http);
        }
        running = b;
        return b;
    }

    /** The error envelope that the app's ApiInterceptor reads: result "error", the code and the messages. */
    public static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "error");
        m.put("code", code);
        m.put("errors", List.of(message));
        return m;
    }

    public static synchronized Backend get() {
        return running;
    }

    private void serve(Server server, HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Request req = new Request(ex, body);
        synchronized (log) {
            log.add(req.method + " " + server + " " + req.path);
        }
        Response res = null;
        try {
            for (Route r : routes.getOrDefault(server, List.of())) {
                Matcher m = r.pattern.matcher(req.path);
                if (!r.method.equalsIgnoreCase(req.method) || !m.matches()) continue;
                for (int i = 0; i < r.names.size(); i++) req.pathParams.put(r.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                res = toResponse(r.handler.handle(req));
                break;
            }
            if (res == null) res = new Response(404, "text/plain", ("no endpoint " + req.method + " " + req.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            res = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Response toResponse(Object o) throws IOException {
        if (o instanceof Response) return (Response) o;
        if (o instanceof String) return new Response(200, "text/html; charset=utf-8", ((String) o).getBytes(StandardCharsets.UTF_8));
        if (o == null) return new Response(200, "application/json", new byte[0]);
        return new Response(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(o));
    }

    /** A JSON answer with another status, e.g. 400 with the server's error body. */
    public static Response status(int status, Object json) throws IOException {
        return new Response(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(json));
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Runs the backend alone: java -cp ... stub.backend.Backend */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1, ports " + Server.BORROWER.port + "-" + Server.WWW.port);
        Thread.currentThread().join();
    }
}
