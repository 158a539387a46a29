/*
 * Local stand-in for the app's three servers: the identity (CRM) server, the cloud login and the
 * SDK backend. One in-memory HTTP server on 127.0.0.1 for tests and local runs; no real mail is
 * sent, mails go to an outbox that callers can read. Not a product server.
 * Paths: /identity/api/v1/{user,newsletter,captcha,countrylist}/..., /v1/begin, /v1/users/...,
 * /v1/{apps,appinstances,circles,devices,events,gtags,locations,profile,discoveries}/...
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class LocalServer {

    /** A mail the identity server "sent": address, subject, text and the code or password in it. */
    public static final class Mail {
        public final String to, subject, text, code;

        Mail(String to, String subject, String text, String code) {
            this.to = to;
            this.subject = subject;
            this.text = text;
            this.code = code;
        }

        @Override
        public String toString() {
            return to + ": " + subject + " (" + code + ")";
        }
    }

    /** An identity account; the same oid names the user on the SDK backend. */
    static final class Account {
        String id, oid, email, password, firstname, lastname, gender, salutation, country, language;
        boolean activated, newsletter, emailActive;
        String activationCode, tempPassword, newEmail, emailCode, newsletterCode;
        JsonObject user; // the backend's user entity, made on first use
    }

    static final String[] COUNTRIES = {"AT", "BE", "CH", "DE", "DK", "ES", "FI", "FR", "GB", "IE",
            "IT", "NL", "NO", "PL", "SE", "US", "HQ"};
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111",
            "111001001001001", "111101111101111", "111101111001111"};

    final Random rnd = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>(); // by lower-case e-mail
    final Map<String, Account> sessions = new HashMap<>(); // reef SSID -> account
    private final Map<String, String> captchas = new HashMap<>(); // id -> answer
    private final List<Mail> outbox = new ArrayList<>();
    private String lastCaptcha;
    private final Backend backend = new Backend(this);
    private int port;
    private HttpServer server;
    private ExecutorService executor;
    private String url;

    public LocalServer() {
        this(0);
    }

    /** @param port the loopback port, 0 for a free one */
    public LocalServer(int port) {
        this.port = port;
    }

    public synchronized LocalServer start() {
        if (server != null) return this;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort(); // a restart after stop() answers at the same address
        url = "http://127.0.0.1:" + port;
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** "http://127.0.0.1:<port>", the value for the gtag.server property. */
    public String url() {
        return url;
    }

    /** Every mail sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The newest mail to the address, or null. */
    public synchronized Mail lastMailTo(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(address)) return outbox.get(i);
        }
        return null;
    }

    /** The text shown in the newest captcha image, or null. */
    public synchronized String lastCaptchaAnswer() {
        return lastCaptcha == null ? null : captchas.get(lastCaptcha);
    }

    /** The text shown in the captcha with this id, or null once used. */
    public synchronized String captchaAnswer(String captchaId) {
        return captchas.get(captchaId);
    }

    /** Creates an activated account (as if registered and confirmed) and returns its oid. */
    public synchronized String createAccount(String email, String password, String firstname,
            String lastname) {
        Account a = newAccount(email, password, firstname, lastname);
        a.activated = true;
        a.country = "DE"; // registration always asks for a country
        return a.oid;
    }

    /** Runs the server alone: [port] [e-mail password] creates one activated account. */
    public static void main(String[] args) throws InterruptedException {
        LocalServer s = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        if (args.length > 2) s.createAccount(args[1], args[2], "Local", "User");
        System.out.println("local server at " + s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    static final class Req {
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query, form;
        final String body;
        final List<String> cookies = new ArrayList<>(); // values, and each whole header

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            for (String s : ex.getRequestURI().getPath().split("/")) {
                if (!s.isEmpty()) seg.add(s);
            }
            query = params(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.contains("form-urlencoded") ? params(body) : new HashMap<>();
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                cookies.add(h.trim());
                for (String c : h.split(";")) {
                    int eq = c.indexOf('=');
                    cookies.add(c.substring(eq + 1).trim());
                    if (eq > 0) cookies.add(c.trim());
                }
            }
        }

        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The value of the named cookie (case-insensitive name), or null. */
        String cookie(String name) {
            for (String c : cookies) {
                if (c.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                    return c.substring(name.length() + 1);
                }
            }
            return null;
        }

        private static Map<String, String> params(String raw) {
            Map<String, String> m = new HashMap<>();
            if (raw == null) return m;
            for (String p : raw.split("&")) {
                if (p.isEmpty()) continue;
                int eq = p.indexOf('=');
                String k = eq < 0 ? p : p.substring(0, eq);
                m.put(dec(k), eq < 0 ? "" : dec(p.substring(eq + 1)));
            }
            return m;
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    static final class Reply {
        final int status;
        final String body; // null: no body
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString());
    }

    static Reply empty(int status) {
        return new Reply(status, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                r = route(req);
            }
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("message", String.valueOf(e));
            r = json(500, o);
        }
        try {
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            if (r.body == null) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                ex.sendResponseHeaders(r.status, b.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(Req req) {
        List<String> s = req.seg;
        if (s.size() >= 4 && s.get(0).equals("identity") && s.get(1).equals("api")
                && s.get(2).equals("v1")) {
            return identity(req, s.get(3), s.size() > 4 ? s.get(4) : "");
        }
        if (s.size() >= 2 && s.get(0).equals("v1")) {
            if (s.get(1).equals("begin")) return begin(req);
            return backend.handle(req, s.subList(1, s.size()));
        }
        return crm(404, 404, "not found");
    }

    // ---- identity (CRM) ----

    private Reply identity(Req req, String area, String op) {
        switch (area) {
            case "countrylist": {
                JsonObject o = new JsonObject();
                o.add("countries", Backend.array(COUNTRIES));
                return json(200, o);
            }
            case "captcha":
                return op.equals("receive") ? captcha() : crm(404, 404, "not found");
            case "newsletter":
                return newsletter(req, op);
            case "user":
                return user(req, op);
            default:
                return crm(404, 404, "not found");
        }
    }

    private Reply user(Req req, String op) {
        switch (op) {
            case "register":
                return register(req);
            case "confirm": {
                Account a = byCode(req.param("activation_code"), 0);
                if (a == null) return crm(400, 110, "unknown activation code");
                a.activated = true;
                a.activationCode = null;
                return crm(200, 0, "account activated");
            }
            case "email_confirm": {
                Account a = byCode(req.param("activation_code"), 1);
                if (a == null) return crm(400, 110, "unknown activation code");
                if (accounts.containsKey(a.newEmail.toLowerCase())) return crm(400, 101, "e-mail in use");
                accounts.remove(a.email.toLowerCase());
                a.email = a.newEmail;
                accounts.put(a.email.toLowerCase(), a);
                a.newEmail = a.emailCode = null;
                return crm(200, 0, "e-mail changed");
            }
            case "login":
                return login(req);
            case "password_forgot": {
                Account a = req.param("email") == null ? null : accounts.get(req.param("email").toLowerCase());
                if (a == null) return crm(400, 102, "unknown e-mail");
                a.tempPassword = "Pw" + hex(4) + "7!";
                mail(a.email, "Your temporary password",
                        "Your temporary password is " + a.tempPassword, a.tempPassword);
                return crm(200, 0, "mail sent");
            }
            case "password_new": {
                Account a = req.param("email") == null ? null : accounts.get(req.param("email").toLowerCase());
                if (a == null || a.tempPassword == null || !a.tempPassword.equals(req.param("sent_password"))) {
                    return crm(400, 109, "wrong temporary password");
                }
                Reply bad = newPassword(req.param("new_password"), req.param("new_password_confirm"));
                if (bad != null) return bad;
                a.password = req.param("new_password");
                a.tempPassword = null;
                return crm(200, 0, "password set");
            }
            default:
                break;
        }
        Account a = session(req);
        if (a == null) return crm(401, 401, "not logged in");
        switch (op) {
            case "info": {
                JsonObject o = new JsonObject();
                o.addProperty("firstname", a.firstname);
                o.addProperty("lastname", a.lastname);
                o.addProperty("email", a.email);
                o.addProperty("gender", a.gender);
                o.addProperty("salutation", a.salutation);
                o.addProperty("country", a.country == null ? "" : a.country);
                o.addProperty("language", a.language);
                o.addProperty("newsletter_flag", a.newsletter);
                return json(200, o);
            }
            case "email_change": {
                String email = req.param("email");
                if (!a.password.equals(req.param("password"))) return crm(400, 109, "wrong password");
                if (!validEmail(email)) return crm(400, 102, "invalid e-mail");
                if (accounts.containsKey(email.toLowerCase())) return crm(400, 101, "e-mail in use");
                a.newEmail = email;
                a.emailCode = hex(8);
                mail(email, "Confirm your new e-mail address",
                        "Your confirmation code is " + a.emailCode, a.emailCode);
                return crm(200, 0, "confirmation mail sent");
            }
            case "password_change": {
                if (!a.password.equals(req.param("old_password"))) return crm(400, 109, "wrong password");
                Reply bad = newPassword(req.param("password"), req.param("password_confirm"));
                if (bad != null) return bad;
                a.password = req.param("password");
                return crm(200, 0, "password changed");
            }
            case "update": {
                for (Map.Entry<String, String> e : req.form.entrySet()) {
                    String v = e.getValue();
                    switch (e.getKey()) {
                        case "firstname": if (v.isEmpty()) return crm(400, 104, "invalid first name");
                            a.firstname = v; break;
                        case "lastname": if (v.isEmpty()) return crm(400, 105, "invalid last name");
                            a.lastname = v; break;
                        case "gender": a.gender = v; break;
                        case "salutation": a.salutation = v; break;
                        case "country": a.country = v; break;
                        case "language": a.language = v; break;
                        default: return crm(400, 109, "unknown field " + e.getKey());
                    }
                }
                return crm(200, 0, "updated");
            }
            case "loggedin":
                return crm(200, 0, "logged in");
            case "logout":
                sessions.keySet().removeAll(req.cookies);
                return crm(200, 0, "logged out");
            default:
                return crm(404, 404, "not found");
        }
    }

    private Reply register(Req req) {
        String captchaId = req.param("challenge_field"), answer = req.param("response_field");
        String expected = captchaId == null ? null : captchas.remove(captchaId);
        if (expected == null || answer == null || !expected.equalsIgnoreCase(answer.trim())) {
            return crm(400, 131, "wrong captcha");
        }
        String email = req.param("email"), password = req.param("password");
        if (email == null || password == null || req.param("language") == null) {
            return crm(400, 109, "invalid request");
        }
        if (!validEmail(email)) return crm(400, 102, "invalid e-mail");
        if (blank(req.param("firstname"))) return crm(400, 104, "invalid first name");
        if (blank(req.param("lastname"))) return crm(400, 105, "invalid last name");
        if (!strong(password)) return crm(400, 103, "insecure password");
        if (accounts.containsKey(email.toLowerCase())) return crm(400, 101, "e-mail in use");
        Account a = newAccount(email, password, req.param("firstname"), req.param("lastname"));
        a.gender = req.param("gender");
        a.salutation = req.param("salutation");
        a.language = req.param("language");
        a.country = req.param("country");
        a.newsletter = "true".equals(req.param("newsletter_flag"));
        a.activationCode = hex(8);
        mail(email, "Activate your account", "Your activation code is " + a.activationCode,
                a.activationCode);
        JsonObject o = crmBody(200, 0, "created");
        o.addProperty("_id", a.id);
        return json(200, o);
    }

    private Reply login(Req req) {
        String email = req.param("email");
        Account a = email == null ? null : accounts.get(email.toLowerCase());
        if (a == null || !a.password.equals(req.param("password"))) {
            return crm(401, 401, "wrong e-mail or password");
        }
        if (!a.activated) return crm(403, 403, "account not activated");
        String ssid = hex(16);
        sessions.put(ssid, a);
        JsonObject o = crmBody(200, 0, "");
        o.addProperty("reefssid", ssid);
        o.addProperty("openid_identifier", url + "/identity/id/" + a.oid);
        return json(200, o).header("Set-Cookie", "reefssid=" + ssid + "; Path=/");
    }

    private Reply newsletter(Req req, String op) {
        if (op.equals("confirm")) {
            Account a = byCode(req.param("activation_code"), 2);
            if (a == null) return crm(400, 110, "unknown activation code");
            a.newsletter = true;
            a.newsletterCode = null;
            return crm(200, 0, "subscribed");
        }
        Account a = session(req);
        if (a == null) return crm(401, 401, "not logged in");
        if (op.equals("subscribe")) {
            a.newsletterCode = hex(8);
            mail(a.email, "Confirm the newsletter", "Your confirmation code is " + a.newsletterCode,
                    a.newsletterCode);
            return crm(200, 0, "confirmation mail sent");
        }
        if (op.equals("unsubscribe")) {
            a.newsletter = false;
            return crm(200, 0, "unsubscribed");
        }
        return crm(404, 404, "not found");
    }

    private Reply captcha() {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) answer.append(rnd.nextInt(10));
        String id = hex(8);
        captchas.put(id, answer.toString());
        lastCaptcha = id;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("image", Base64.getEncoder().encodeToString(png(answer.toString())));
        return json(200, o);
    }

    /** Draws the digits with a 3x5 block font, so no system font is needed. */
    private byte[] png(String text) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        int cell = 6, w = text.length() * 4 * cell + 2 * cell, h = 7 * cell;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            for (int b = 0; b < 15; b++) {
                if (glyph.charAt(b) == '1') {
                    g.fillRect(cell + i * 4 * cell + (b % 3) * cell, cell + (b / 3) * cell, cell, cell);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- cloud login ----

    private Reply begin(Req req) {
        Account a = session(req);
        if (a == null) return crm(401, 401, "unknown session");
        String token = backend.newToken(a);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("oid", a.oid);
        o.addProperty("openid", url + "/identity/id/" + a.oid);
        o.addProperty("nickname", name(a));
        return json(200, o).header("Set-Cookie", "GSESS=" + token + "; Path=/");
    }

    // ---- helpers ----

    Account session(Req req) {
        for (String c : req.cookies) {
            if (sessions.containsKey(c)) return sessions.get(c);
        }
        return null;
    }

    Account byOid(String oid) {
        for (Account a : accounts.values()) {
            if (a.oid.equals(oid)) return a;
        }
        return null;
    }

    /** The name other users see: the backend nickname, else the first name. */
    String name(Account a) {
        JsonElement n = a.user == null ? null : a.user.get("nickname");
        return n != null && !n.isJsonNull() && !n.getAsString().isEmpty() ? n.getAsString() : a.firstname;
    }

    private Account byCode(String code, int kind) {
        if (code == null) return null;
        for (Account a : accounts.values()) {
            String c = kind == 0 ? a.activationCode : kind == 1 ? a.emailCode : a.newsletterCode;
            if (code.equals(c)) return a;
        }
        return null;
    }

    private Account newAccount(String email, String password, String firstname, String lastname) {
        Account a = new Account();
        a.id = hex(8);
        a.oid = hex(12);
        a.email = email;
        a.password = password;
        a.firstname = firstname;
        a.lastname = lastname;
        a.language = "en";
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    private Reply newPassword(String pw, String confirm) {
        if (pw == null || !pw.equals(confirm)) return crm(400, 109, "passwords differ");
        return strong(pw) ? null : crm(400, 103, "insecure password");
    }

    void mail(String to, String subject, String text, String code) {
        outbox.add(new Mail(to, subject, text, code));
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    static boolean validEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean strong(String pw) {
        return pw.length() >= 8 && pw.matches(".*[0-9].*") && pw.matches(".*[A-Za-z].*");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject crmBody(int http, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("http", http);
        o.addProperty("code", code);
        o.addProperty("status", http == 200 ? "ok" : "error");
        o.addProperty("message", message);
        return o;
    }

    /** The identity server's answer: {"http","code","status","message"}, HTTP status = http. */
    static Reply crm(int http, int code, String message) {
        return json(http, crmBody(http, code, message));
    }
}
