/*
 * Stand-in for the app's backend (the property-management server the code addresses under its
 * https://....example hosts) and for the Alibaba OSS object storage that util.OSSUitls uploads to.
 * It is not that backend: a whole backend would outgrow its callers. It is a small HTTP server on
 * the JDK's com.sun.net.httpserver, run in-process on 127.0.0.1 and a free port, that
 *  - answers each request with the JSON its data gives for the path: an answer set by a test with
 *    answer(path, json), else the file <data folder>/<path>.json
 *    (e.g. /rest/wy/login/staffLogin -> <data>/rest/wy/login/staffLogin.json);
 *  - answers a path with no data with 404 and the path in the body;
 *  - keeps every request's method, path, query and parameters (query string, form-urlencoded and
 *    multipart fields) for the run to read: requests(), last(path);
 *  - stores the bytes PUT to a path (what the OSS SDK sends for a put-object, /<bucket>/<key>)
 *    and serves them back on GET.
 * The app is pointed at it with the system property skxwy.backend set to baseUrl()
 * (see framework.httpclient.AsyncHttpClient and util.OSSUitls).
 */
package com.quanotra.skxwy.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;

public class BackendStandIn {

    /** One request as the stand-in received it. */
    public static final class Request {
        public final String method;
        /** decoded path, e.g. /rest/wy/login/staffLogin */
        public final String path;
        /** raw query string, or null */
        public final String query;
        public final String contentType;
        /** query, form-urlencoded and multipart text fields, in the order received */
        public final Map<String, List<String>> params;
        /** multipart file parts: field name -> file name */
        public final Map<String, String> files;
        public final byte[] body;

        Request(String method, String path, String query, String contentType,
                Map<String, List<String>> params, Map<String, String> files, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
            this.body = body;
        }

        /** first value of a parameter, or null */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + params
                    + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Path dataDir;
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final Map<String, StoredFile> stored = new ConcurrentHashMap<String, StoredFile>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private HttpServer server;
    private ExecutorService executor;
    /** requests being answered now, and when the last answer went out (System.nanoTime) */
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastAnswer;

    private BackendStandIn(Path dataDir) {
        this.dataDir = dataDir == null ? null : dataDir.toAbsolutePath().normalize();
    }

    /** Starts a stand-in with no data folder (answers only from answer(path, json)). */
    public static BackendStandIn start() throws IOException {
        return start(null);
    }

    /** Starts a stand-in on 127.0.0.1 and a free port that answers from the given data folder. */
    public static BackendStandIn start(Path dataDir) throws IOException {
        BackendStandIn standIn = new BackendStandIn(dataDir);
        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        standIn.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        standIn.server.setExecutor(standIn.executor);
        final BackendStandIn self = standIn;
        standIn.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                self.open.incrementAndGet();
                try {
                    self.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain;charset=UTF-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
                } finally {
                    exchange.close();
                    self.lastAnswer = System.nanoTime();
                    self.open.decrementAndGet();
                }
            }
        });
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:41234 (the value for the skxwy.backend setting) */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Sets the JSON answered for a path (also given as a whole address; its host and query are
     * dropped). It takes the place of the data folder's file for that path; null takes it back.
     */
    public void answer(String path, String json) {
        if (json == null) {
            answers.remove(pathOf(path));
        } else {
            answers.put(pathOf(path), json);
        }
    }

    /** every request received so far, oldest first */
    public List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** the requests received on a path (also given as a whole address), oldest first */
    public List<Request> requests(String path) {
        String p = pathOf(path);
        List<Request> out = new ArrayList<Request>();
        for (Request r : requests) {
            if (r.path.equals(p)) {
                out.add(r);
            }
        }
        return out;
    }

    /** the latest request on a path (also given as a whole address), or null */
    public Request last(String path) {
        return last(path, r -> true);
    }

    /** the latest request on a path that matches, or null */
    public Request last(String path, Predicate<Request> match) {
        String p = pathOf(path);
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.path.equals(p) && match.test(r)) {
                return r;
            }
        }
        return null;
    }

    /** true while a request is being answered or the last answer went out less than ms ago */
    public boolean busy(long ms) {
        return open.get() > 0 || System.nanoTime() - lastAnswer < ms * 1000000L;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** bytes PUT to a path (e.g. /bucket/key), or null */
    public byte[] stored(String path) {
        StoredFile f = stored.get(pathOf(path));
        return f == null ? null : f.bytes.clone();
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        String query = exchange.getRequestURI().getRawQuery();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());

        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        Map<String, String> files = new LinkedHashMap<String, String>();
        parseUrlEncoded(query, params);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, charsetOf(contentType)), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(contentType), params, files);
        }
        requests.add(new Request(method, path, query, contentType, params, files, body));

        if ("PUT".equals(method)) {
            stored.put(path, new StoredFile(body, contentType));
            Headers h = exchange.getResponseHeaders();
            h.set("ETag", "\"" + md5Hex(body) + "\"");
            h.set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            send(exchange, 200, null, new byte[0], method);
            return;
        }
        StoredFile file = stored.get(path);
        if (file != null && ("GET".equals(method) || "HEAD".equals(method))) {
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(file.bytes) + "\"");
            send(exchange, 200, file.contentType == null ? "application/octet-stream" : file.contentType,
                    file.bytes, method);
            return;
        }
        String json = answers.get(path);
        if (json == null) {
            json = readData(path);
        }
        if (json != null) {
            send(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), method);
        } else {
            send(exchange, 404, "text/plain;charset=UTF-8",
                    ("no stand-in data for " + path).getBytes(StandardCharsets.UTF_8), method);
        }
    }

    /** <data>/<path>.json, or null (also for paths that leave the data folder) */
    private String readData(String path) throws IOException {
        if (dataDir == null) {
            return null;
        }
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (relative.length() == 0) {
            return null;
        }
        Path file = dataDir.resolve(relative + ".json").normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            return null;
        }
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes,
                             String method) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** path part of a path or a whole address, with a leading / */
    private static String pathOf(String pathOrUrl) {
        String p = pathOrUrl == null ? "/" : pathOrUrl;
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            p = p.substring(scheme + 3);
            int slash = p.indexOf('/');
            p = slash < 0 ? "/" : p.substring(slash);
        }
        int cut = indexOfAny(p, "?#");
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        return p.startsWith("/") ? p : "/" + p;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    private static void parseUrlEncoded(String text, Map<String, List<String>> params) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(params, decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** value of a header parameter such as boundary=... or charset=..., unquoted; or null */
    private static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static Charset charsetOf(String contentType) {
        String cs = headerParam(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String boundaryOf(String contentType) {
        return headerParam(contentType, "boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params,
                                       Map<String, String> files) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
                start++;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            parsePart(body, start, end, params, files);
            pos = next;
        }
    }

    private static void parsePart(byte[] body, int start, int end, Map<String, List<String>> params,
                                  Map<String, String> files) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            contentStart = headerEnd + 2;
        } else {
            contentStart = headerEnd + 4;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Content-Disposition")) {
                disposition = value;
            } else if (key.equalsIgnoreCase("Content-Type")) {
                partType = value;
            }
        }
        String name = headerParam(disposition, "name");
        if (name == null) {
            return;
        }
        String fileName = headerParam(disposition, "filename");
        int length = Math.max(0, end - contentStart);
        if (fileName != null) {
            files.put(name, fileName);
        } else {
            add(params, name, new String(body, contentStart, length, charsetOf(partType)));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
