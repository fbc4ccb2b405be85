// A stand-in for the app's REST backend, which can't be had here: an HTTPS server on 127.0.0.1 that
// routes the app's calls (rest/api/BaseApi, ProductListAdapter, file downloads and image loads) to
// Api, which answers them from the in-memory Store.
//
// System properties: backend.port (443), backend.keystore (PKCS12 key store, required),
// backend.keystore.password (changeit), backend.data (stubs/backend-data.json), backend.apiKey
// (the data file's apiKey).
package com.fennelix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final Logger LOG = Logger.getLogger("backend");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static volatile BackendServer current;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final List<Route> routes = new ArrayList<>();

    /** Starts the stand-in with the settings given as system properties. */
    public static synchronized BackendServer start() throws Exception {
        int port = Integer.getInteger("backend.port", 443);
        String keystore = System.getProperty("backend.keystore");
        if (keystore == null) throw new IllegalStateException("system property backend.keystore (PKCS12) is not set");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));

        // The JDK's TLS is set up first thing (Robolectric puts Conscrypt first).
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();

        BackendServer s = new BackendServer(Store.load(data), ctx, port);
        current = s;
        LOG.info("backend stand-in listening on https://127.0.0.1:" + port + " (data " + data + ")");
        return s;
    }

    /** The store of the running stand-in (for tests). */
    public static Store store() { return current == null ? null : current.store; }

    public Store getStore() { return store; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (current == this) current = null;
    }

    private BackendServer(Store store, SSLContext ctx, int port) throws IOException {
        this.store = store;
        this.api = new Api(store, System.getProperty("backend.apiKey", store.apiKey));
        routes();
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- routing: verb, path (no trailing slash), whether the "Authorization: Token" header is needed ----
    private void routes() {
        on("POST", "/login", false, api::login);
        on("GET", "/token_validate", true, api::tokenValidate);
        on("POST", "/signup", false, api::signup);
        on("POST", "/verify", false, api::verify);
        on("POST", "/forgetPassword", false, api::forgetPassword);
        on("POST", "/resetPassword", false, api::resetPassword);
        on("PUT", "/password", true, api::changePassword);
        on("POST", "/logout", true, api::logout);
        on("GET", "/lk/settings", false, api::settings);
        on("GET", "/lk/app/current-version", false, api::currentVersion);
        on("POST", "/doc/api/Doctor/specialization", true, api::saveSpecializations);
        on("POST", "/doc/api/Doctor/healthCenter", true, api::createHealthCenter);
        on("PUT", "/doc/api/Doctor/healthCenter", true, api::updateHealthCenter);
        on("POST", "/doc/api/Appointment/schedules", true, api::createSchedules);
        on("GET", "/doc/api/Doctor/healthCenters", true, api::healthCenters);
        on("GET", "/lk/healthcenters/doctors", true, api::doctors);
        on("GET", "/doc/api/Doctor/profile", true, api::profile);
        on("PUT", "/doc/api/Doctor/profile", true, api::updateProfile);
        on("PUT", "/doc/api/Doctor/profilePicture", true, api::updateProfilePicture);
        on("GET", "/doc/api/Doctor/patients", true, api::patients);
        on("POST", "/doc/api/Doctor/patient", true, api::createPatient);
        on("PUT", "/doc/api/Doctor/patient", true, api::updatePatient);
        on("GET", "/doc/api/Doctor/patientHistory", true, api::patientHistory);
        on("POST", "/doc/upload", true, api::upload);
        on("POST", "/doc/api/Doctor/sharedResource", true, api::shareDocument);
        on("GET", "/doc/api/Doctor/sharedResources", true, api::documents);
        on("POST", "/doc/api/Doctor/prescription", true, api::createPrescription);
        on("GET", "/doc/api/Doctor/prescriptions", true, api::prescriptions);
        on("GET", "/prescription", true, api::prescriptionUrl);
        on("POST", "/doc/api/Doctor/message", true, api::sendMessage);
        on("GET", "/doc/api/Appointment/doctorAppointments", true, api::doctorAppointments);
        on("GET", "/doc/api/Appointment/patientAppointments", true, api::patientAppointments);
        on("PUT", "/doc/api/Appointment/status", true, api::updateAppointmentStatus);
        on("POST", "/doc/api/Appointment/appointment", true, api::createAppointments);
        on("PUT", "/doc/api/Appointment/appointment", true, api::rescheduleAppointment);
        on("GET", "/lk/api/Appt/slots", true, api::slots);
        on("GET", "/api/bl/invoices/count", true, api::invoiceCount);
        on("POST", "/api/bl/invoices/reminder", true, api::paymentReminder);
        on("GET", "/api/bl/invoices", true, r -> api.invoices(r, false));
        on("GET", "/api/bl/invoices/due", true, r -> api.invoices(r, true));
        on("POST", "/api/bl/invoices", true, api::createInvoice);
        on("GET", "/api/bl/invoices/([^/]+)/payments", true, api::payments);
        on("POST", "/api/bl/invoices/([^/]+)/payments", true, api::acceptPayment);
        on("GET", "/api/bl/invoices/([^/]+)", true, api::invoiceDetail);
        on("GET", "/api/bl/products", true, api::searchProducts);
        on("GET", "/api/inv/stock/([^/]+)/available", true, api::availableStock);
        on("GET", "/api/inv/stock/([^/]+)", true, api::searchStock);
        on("GET", "/dentist/lab_order/list", true, api::dentalOrders);
        on("PUT", "/dentist/lab_order/([^/]+)/status", true, api::updateDentalOrder);
        on("GET", "/api/patient/mobile/([^/]+)", true, api::patientByMobile);
        on("POST", "/api/push", true, api::registerPushToken);
    }

    private void on(String method, String path, boolean auth, Function<Req, Object> handler) {
        routes.add(new Route(method, Pattern.compile(path), auth, handler));
    }

    private static final class Route {
        final String method; final Pattern path; final boolean auth; final Function<Req, Object> handler;
        Route(String method, Pattern path, boolean auth, Function<Req, Object> handler) {
            this.method = method; this.path = path; this.auth = auth; this.handler = handler;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            res = dispatch(r);
            LOG.fine(r.method + " " + ex.getRequestURI() + " -> " + res.code);
        } catch (Api.Fail f) {
            res = Res.text(f.code, f.getMessage());
        } catch (Exception e) {
            LOG.log(Level.WARNING, "backend stand-in failed on " + ex.getRequestMethod() + " " + ex.getRequestURI(), e);
            res = Res.text(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
    }

    private Res dispatch(Req r) {
        synchronized (store) {
            for (Route route : routes) {
                Matcher m = route.path.matcher(r.path);
                if (!route.method.equals(r.method) || !m.matches()) continue;
                for (int i = 1; i <= m.groupCount(); i++) r.groups.add(decode(m.group(i)));
                if (route.auth) authenticate(r);
                return toRes(route.handler.apply(r));
            }
            // Anything else that was uploaded is served back at its stored path.
            Store.Upload file = store.files.get(r.path);
            if (file != null && r.method.equals("GET")) {
                if (r.query.containsKey("onlyUrl")) {   // the download address of a stored file
                    authenticate(r);
                    return Res.text(200, Api.HOST + file.path);
                }
                return new Res(200, file.type == null ? "application/octet-stream" : file.type, file.bytes);
            }
            throw new Api.Fail(404, "No such resource: " + r.method + " " + r.path);
        }
    }

    /** "Authorization: Token <token>" must name a live login, or the answer is 401. */
    private void authenticate(Req r) {
        String h = r.header("Authorization");
        String token = h != null && h.startsWith("Token ") ? h.substring(6).trim() : null;
        Store.Session s = store.session(token);
        if (s == null) throw new Api.Fail(401, "Invalid or expired token, please log in again.");
        r.session = s;
        r.account = store.accountById(s.accountId);
        if (r.account == null) throw new Api.Fail(401, "Invalid or expired token, please log in again.");
    }

    private static Res toRes(Object o) {
        if (o instanceof Res) return (Res) o;
        if (o instanceof String) return Res.text(200, (String) o);
        return new Res(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    // ---- a request and an answer ----
    static final class Req {
        final String method, path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final List<String> groups = new ArrayList<>();
        final byte[] body;
        private final HttpExchange ex;
        private JsonObject json;
        Store.Session session;
        Store.Account account;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            p = decode(p.replaceAll("/+", "/"));
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            }
            body = bos.toByteArray();
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        String q(String k) { List<String> v = query.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        List<String> qAll(String k) { return query.getOrDefault(k, new ArrayList<>()); }
        String group(int i) { return groups.get(i); }

        /** The body as a JSON object (empty when there is none). */
        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement e;
                try { e = s.isEmpty() ? null : new JsonParser().parse(s); } catch (RuntimeException x) { throw new Api.Fail(400, "The body is not JSON"); }
                if (e != null && !e.isJsonObject()) throw new Api.Fail(400, "A JSON object was expected");
                json = e == null ? new JsonObject() : e.getAsJsonObject();
            }
            return json;
        }

        /** The parts of a multipart/form-data body. */
        List<Part> parts() {
            String ct = header("Content-Type");
            Matcher m = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m == null || !m.find()) throw new Api.Fail(400, "multipart/form-data was expected");
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                Part part = new Part();
                for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                int dataEnd = next - 2; // CRLF before the next delimiter
                part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        private static String attr(String header, String name) {
            Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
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

    static final class Part {
        String name, filename, contentType;
        byte[] data;
        String text() { return new String(data, StandardCharsets.UTF_8).trim(); }
    }

    static final class Res {
        final int code; final String type; final byte[] body;
        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Res text(int code, String s) { return new Res(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }
}
