/*
 * Local stand-in for the SDK's backend server (part of LocalServer): users, sessions, apps,
 * devices with their app instances, circles, events with their projections, tags with their
 * discoveries, locations and the profile, kept in memory per user and shared through circles.
 * Entities are kept as the JSON the client sends, with the server's ids and dates added.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.LocalServer.Account;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

final class Backend {

    private static final Map<String, String> ID_KEYS = Map.of("apps", "appid", "devices", "devid",
            "appinstances", "appinstanceid", "circles", "circleid", "events", "eventid",
            "gtags", "gtagid", "locations", "locid");
    private static final String[] LINKS = {"apps", "appinstances", "circles", "devices", "events",
            "gtags", "locations", "profile", "discoveries"};
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final LocalServer srv;
    private final Map<String, Account> tokens = new HashMap<>(); // GSESS -> account
    private final Set<String> expired = new HashSet<>();
    private final Map<String, Map<Long, JsonObject>> store = new HashMap<>();
    private long nextId = 1;

    Backend(LocalServer srv) {
        this.srv = srv;
    }

    String newToken(Account a) {
        String token = srv.hex(16);
        tokens.put(token, a);
        return token;
    }

    Reply handle(Req req, List<String> s) {
        String token = req.cookie("GSESS");
        Account a = token == null ? null : tokens.get(token);
        if (a == null) {
            JsonObject o = new JsonObject();
            o.addProperty("forciblyExpired", token != null && expired.contains(token));
            return LocalServer.json(401, o);
        }
        String type = s.get(0), id = s.size() > 1 ? s.get(1) : null;
        switch (type) {
            case "users":
                return users(req, a, id);
            case "sessions":
                if (!req.method.equals("DELETE")) break;
                for (Iterator<Map.Entry<String, Account>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Account> e = it.next();
                    if (e.getValue() == a && !e.getKey().equals(token)) {
                        expired.add(e.getKey());
                        it.remove();
                    }
                }
                return LocalServer.empty(200);
            case "profile":
                return profile(req, a);
            case "discoveries":
                if (req.method.equals("POST")) return discoveries(req);
                break;
            case "gtags":
                if ("discoveries".equals(id) && req.method.equals("POST")) return discoveries(req);
                break;
            case "events":
                if (id != null && id.startsWith("projection=") && req.method.equals("GET")) {
                    return projection(req, a, id.substring(11));
                }
                break;
            case "devices":
                if (s.size() > 2 && s.get(2).equals("appinstances")) return appInstances(req, a, s);
                break;
            default:
                break;
        }
        if (!ID_KEYS.containsKey(type)) return LocalServer.crm(404, 404, "not found");
        if (id == null) {
            if (req.method.equals("GET")) return list(type, req, a, null);
            if (req.method.equals("POST") && !type.equals("appinstances")) return create(type, req.json(), a, null);
            return LocalServer.crm(405, 405, "method not allowed");
        }
        JsonObject e = find(type, id, a);
        if (e == null) return LocalServer.crm(404, 404, "not found");
        switch (req.method) {
            case "GET":
                return LocalServer.json(200, render(type, e, a));
            case "PUT":
                return update(type, e, req.json(), a);
            case "DELETE":
                return delete(type, e, a);
            case "POST":
                return type.equals("circles") ? circlePost(e, req.json(), a)
                        : LocalServer.crm(405, 405, "method not allowed");
            default:
                return LocalServer.crm(405, 405, "method not allowed");
        }
    }

    // ---- user, profile ----

    private Reply users(Req req, Account a, String oid) {
        if (!a.oid.equals(oid)) return LocalServer.crm(404, 404, "not found");
        switch (req.method) {
            case "GET": {
                JsonObject o = new JsonObject();
                o.add("user", user(a));
                JsonArray links = new JsonArray();
                for (String rel : LINKS) links.add(link(rel, srv.url() + "/v1/" + rel));
                links.add(link("self", srv.url() + "/v1/users/" + a.oid));
                o.add("links", links);
                return LocalServer.json(200, o);
            }
            case "PUT": {
                JsonObject body = req.json();
                for (String k : new String[] {"nickname", "language", "registration"}) {
                    if (body.has(k) && !body.get(k).isJsonNull()) user(a).add(k, body.get(k));
                }
                return LocalServer.empty(200);
            }
            case "DELETE":
                for (String type : ID_KEYS.keySet()) {
                    for (JsonObject e : new ArrayList<>(table(type).values())) {
                        if (visible(type, e, a)) delete(type, e, a);
                    }
                }
                a.user = null;
                tokens.values().removeIf(x -> x == a);
                return LocalServer.empty(200);
            default:
                return LocalServer.crm(405, 405, "method not allowed");
        }
    }

    private JsonObject user(Account a) {
        if (a.user == null) {
            a.user = new JsonObject();
            a.user.addProperty("oid", a.oid);
            a.user.addProperty("nickname", a.firstname);
            a.user.addProperty("language", a.language);
            a.user.addProperty("registration", now());
            a.user.addProperty("creation", now());
            a.user.addProperty("retired", false);
        }
        return a.user;
    }

    private Reply profile(Req req, Account a) {
        if (req.method.equals("PUT")) {
            JsonElement v = req.json().get("emailActive");
            if (v != null && !v.isJsonNull()) a.emailActive = v.getAsBoolean();
            return LocalServer.empty(200);
        }
        JsonObject o = new JsonObject();
        o.addProperty("oid", a.oid);
        o.addProperty("emailActive", a.emailActive);
        o.add("registration", user(a).get("registration"));
        o.add("creation", user(a).get("creation"));
        o.addProperty("retired", false);
        return LocalServer.json(200, o);
    }

    // ---- generic entities ----

    private Map<Long, JsonObject> table(String type) {
        return store.computeIfAbsent(type, k -> new LinkedHashMap<>());
    }

    private JsonObject find(String type, String id, Account a) {
        try {
            JsonObject e = table(type).get(Long.parseLong(id));
            return e != null && visible(type, e, a) ? e : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private Reply create(String type, JsonObject body, Account a, Long devid) {
        if (type.equals("gtags") && registered(body)) return LocalServer.crm(409, 409, "tag already registered");
        JsonObject e = new JsonObject();
        for (Map.Entry<String, JsonElement> x : body.entrySet()) {
            if (!x.getValue().isJsonNull()) e.add(x.getKey(), x.getValue());
        }
        long id = nextId++;
        e.addProperty(ID_KEYS.get(type), id);
        e.addProperty("oid", a.oid);
        e.addProperty("creation", now());
        if (!e.has("registration")) e.addProperty("registration", now());
        e.addProperty("retired", false);
        String location = srv.url() + "/v1/" + type + "/" + id;
        switch (type) {
            case "appinstances":
                e.addProperty("devid", devid);
                location = srv.url() + "/v1/devices/" + devid + "/appinstances/" + id;
                break;
            case "circles":
                e.remove("gtagid");
                circleDefaults(e, a);
                break;
            case "gtags": {
                JsonObject c = new JsonObject();
                c.addProperty("circleid", nextId++);
                c.addProperty("gtagid", id);
                c.add("friendlyName", e.get("friendlyName"));
                c.addProperty("oid", a.oid);
                c.addProperty("creation", now());
                c.addProperty("registration", now());
                c.addProperty("retired", false);
                c.addProperty("emailActive", false);
                c.addProperty("pushActive", false);
                circleDefaults(c, a);
                table("circles").put(c.get("circleid").getAsLong(), c);
                JsonArray circles = new JsonArray();
                circles.add(c.get("circleid"));
                e.add("circles", circles);
                break;
            }
            case "events":
                e.addProperty("nickname", srv.name(a));
                tagState(e);
                break;
            default:
                break;
        }
        table(type).put(id, e);
        return LocalServer.empty(201).header("Location", location);
    }

    /** A tag (by its bdAddr) can be registered to one account only. */
    private boolean registered(JsonObject tag) {
        JsonObject def = tag.has("gtagDefinition") ? tag.getAsJsonObject("gtagDefinition") : null;
        for (JsonObject t : table("gtags").values()) {
            JsonObject d = t.has("gtagDefinition") ? t.getAsJsonObject("gtagDefinition") : null;
            if (def != null && d != null && str(def, "bdAddr") != null
                    && str(def, "bdAddr").equalsIgnoreCase(str(d, "bdAddr"))) return true;
        }
        return false;
    }

    private static void circleDefaults(JsonObject c, Account a) {
        c.addProperty("circleowner", a.oid);
        c.add("members", new JsonArray());
        c.add("pendingMail", new JsonArray());
    }

    private Reply update(String type, JsonObject e, JsonObject body, Account a) {
        boolean owner = a.oid.equals(str(e, "oid"));
        if (type.equals("events") || !owner && !type.equals("gtags")) {
            return LocalServer.crm(403, 403, "not allowed");
        }
        for (Map.Entry<String, JsonElement> x : body.entrySet()) {
            String k = x.getKey();
            if (x.getValue().isJsonNull() || k.equals(ID_KEYS.get(type)) || k.equals("oid")
                    || k.equals("creation") || k.equals("devid") || k.equals("circleowner")
                    || k.equals("gtagDefinition")) continue; // a tag's hardware identity stays as created
            if (type.equals("circles") && (k.equals("members") || k.equals("pendingMail"))) {
                Set<String> keep = new HashSet<>();
                for (JsonElement m : x.getValue().getAsJsonArray()) keep.add(m.getAsString().toLowerCase());
                JsonArray left = new JsonArray();
                for (JsonElement m : e.getAsJsonArray(k)) {
                    if (keep.contains(m.getAsString().toLowerCase())) left.add(m);
                }
                e.add(k, left);
            } else if (!type.equals("circles") || !k.equals("pending")) {
                e.add(k, x.getValue());
            }
        }
        return LocalServer.empty(200);
    }

    private Reply delete(String type, JsonObject e, Account a) {
        long id = e.get(ID_KEYS.get(type)).getAsLong();
        boolean owner = a.oid.equals(str(e, "oid"));
        if (type.equals("circles") && !owner) {
            leave(e, a);
            return LocalServer.empty(200);
        }
        if (type.equals("gtags") && !owner) {
            for (JsonObject c : table("circles").values()) {
                if (Long.valueOf(id).equals(lng(c, "gtagid"))) leave(c, a);
            }
            return LocalServer.empty(200);
        }
        if (!owner) return LocalServer.crm(403, 403, "not allowed");
        table(type).remove(id);
        if (type.equals("devices")) {
            table("appinstances").values().removeIf(x -> Long.valueOf(id).equals(lng(x, "devid")));
        } else if (type.equals("gtags")) {
            for (JsonObject c : new ArrayList<>(table("circles").values())) {
                if (Long.valueOf(id).equals(lng(c, "gtagid"))) delete("circles", c, a);
            }
        } else if (type.equals("circles")) {
            JsonPrimitive cid = new JsonPrimitive(id);
            for (String t : new String[] {"gtags", "locations"}) {
                for (JsonObject x : table(t).values()) {
                    if (x.has("circles")) x.getAsJsonArray("circles").remove(cid);
                }
            }
        }
        return LocalServer.empty(200);
    }

    private Reply list(String type, Req req, Account a, Long devid) {
        List<JsonObject> out = new ArrayList<>();
        String circleType = req.query.get("type");
        for (JsonObject e : table(type).values()) {
            if (!visible(type, e, a) || devid != null && !devid.equals(lng(e, "devid"))) continue;
            if (type.equals("circles") && circleType != null && !circleType.isEmpty()
                    && (e.has("gtagid") != circleType.equals("gtag"))) continue;
            if (type.equals("events") && !matches(e, req.query)) continue;
            out.add(render(type, e, a));
        }
        if (type.equals("events")) sort(out, req.query);
        return page(out, req.query);
    }

    private JsonObject render(String type, JsonObject e, Account a) {
        if (!type.equals("circles")) return e;
        JsonObject c = copy(e);
        Account owner = srv.byOid(str(e, "circleowner"));
        c.addProperty("circleownerFriendlyName", owner == null ? null : srv.name(owner));
        JsonArray names = new JsonArray();
        for (JsonElement m : e.getAsJsonArray("members")) {
            Account x = srv.byOid(m.getAsString());
            names.add(x == null ? m : new JsonPrimitive(srv.name(x)));
        }
        c.add("membersFriendlyName", names);
        JsonArray pending = new JsonArray(), mails = new JsonArray();
        for (JsonElement m : e.getAsJsonArray("pendingMail")) {
            Account x = srv.accounts.get(m.getAsString().toLowerCase());
            JsonPrimitive id = new JsonPrimitive(x == null ? m.getAsString() : x.oid);
            if (x == a) { // the viewer's own invitation comes first
                pending = prepend(id, pending);
                mails = prepend(m, mails);
            } else {
                pending.add(id);
                mails.add(m);
            }
        }
        c.add("pending", pending);
        c.add("pendingMail", mails);
        return c;
    }

    // ---- visibility and sharing ----

    /** "owner", "member", "pending" or null. */
    private String role(JsonObject c, Account a) {
        if (a.oid.equals(str(c, "circleowner"))) return "owner";
        for (JsonElement m : c.getAsJsonArray("members")) {
            if (m.getAsString().equals(a.oid)) return "member";
        }
        for (JsonElement m : c.getAsJsonArray("pendingMail")) {
            if (m.getAsString().equalsIgnoreCase(a.email)) return "pending";
        }
        return null;
    }

    private boolean visible(String type, JsonObject e, Account a) {
        if (a.oid.equals(str(e, "oid")) && !type.equals("circles")) return true;
        switch (type) {
            case "circles":
                return role(e, a) != null;
            case "gtags":
                for (JsonObject c : table("circles").values()) {
                    if (e.get("gtagid").getAsLong() == nz(lng(c, "gtagid")) && role(c, a) != null) return true;
                }
                return false;
            case "locations":
                if (!e.has("circles")) return false;
                for (JsonElement id : e.getAsJsonArray("circles")) {
                    JsonObject c = table("circles").get(id.getAsLong());
                    if (c != null && !"pending".equals(role(c, a)) && role(c, a) != null) return true;
                }
                return false;
            case "events": {
                Long tag = e.has("location") ? lng(e.getAsJsonObject("location"), "gtagid") : null;
                JsonObject t = tag == null ? null : table("gtags").get(tag);
                return t != null && visible("gtags", t, a) || peers(a).contains(str(e, "oid"));
            }
            default:
                return false;
        }
    }

    /** The oids sharing a circle with the user (owners and members), the user included. */
    private Set<String> peers(Account a) {
        Set<String> oids = new HashSet<>();
        oids.add(a.oid);
        for (JsonObject c : table("circles").values()) {
            String r = role(c, a);
            if (r == null || r.equals("pending")) continue;
            oids.add(str(c, "circleowner"));
            for (JsonElement m : c.getAsJsonArray("members")) oids.add(m.getAsString());
        }
        return oids;
    }

    private Reply circlePost(JsonObject c, JsonObject body, Account a) {
        String r = role(c, a);
        if (body.has("join")) {
            if (!"pending".equals(r)) return LocalServer.crm(403, 403, "no invitation");
            removeMail(c, a.email);
            if (body.get("join").getAsBoolean()) c.getAsJsonArray("members").add(new JsonPrimitive(a.oid));
            return LocalServer.empty(200);
        }
        String mail = str(body, "invitationMail");
        if (!LocalServer.validEmail(mail)) return LocalServer.crm(400, 400, "invalid e-mail");
        if (r == null || r.equals("pending")) return LocalServer.crm(403, 403, "not allowed");
        Account x = srv.accounts.get(mail.toLowerCase());
        if (x != null && role(c, x) != null && !"pending".equals(role(c, x))) return LocalServer.empty(200);
        if (!"pending".equals(x == null ? null : role(c, x))) {
            removeMail(c, mail);
            c.getAsJsonArray("pendingMail").add(new JsonPrimitive(mail));
        }
        srv.mail(mail, "Invitation to share " + str(c, "friendlyName"),
                srv.name(a) + " invites you to share " + str(c, "friendlyName"), null);
        return LocalServer.empty(200);
    }

    private void leave(JsonObject c, Account a) {
        removeMail(c, a.email);
        c.getAsJsonArray("members").remove(new JsonPrimitive(a.oid));
    }

    private static void removeMail(JsonObject c, String mail) {
        JsonArray left = new JsonArray();
        for (JsonElement m : c.getAsJsonArray("pendingMail")) {
            if (!m.getAsString().equalsIgnoreCase(mail)) left.add(m);
        }
        c.add("pendingMail", left);
    }

    // ---- devices' app instances ----

    private Reply appInstances(Req req, Account a, List<String> s) {
        JsonObject dev = find("devices", s.get(1), a);
        if (dev == null || !a.oid.equals(str(dev, "oid"))) return LocalServer.crm(404, 404, "not found");
        Long devid = lng(dev, "devid");
        if (s.size() == 3) {
            if (req.method.equals("GET")) return list("appinstances", req, a, devid);
            if (req.method.equals("POST")) return create("appinstances", req.json(), a, devid);
            return LocalServer.crm(405, 405, "method not allowed");
        }
        JsonObject e = find("appinstances", s.get(3), a);
        if (e == null || !devid.equals(lng(e, "devid"))) return LocalServer.crm(404, 404, "not found");
        switch (req.method) {
            case "GET": return LocalServer.json(200, e);
            case "PUT": return update("appinstances", e, req.json(), a);
            case "DELETE": return delete("appinstances", e, a);
            default: return LocalServer.crm(405, 405, "method not allowed");
        }
    }

    // ---- events and tags' state ----

    private void tagState(JsonObject ev) {
        JsonObject loc = ev.has("location") ? ev.getAsJsonObject("location") : null;
        JsonObject tag = loc == null || lng(loc, "gtagid") == null ? null : table("gtags").get(lng(loc, "gtagid"));
        if (tag == null || millis(ev.get("registration")) < millis(tag.get("mostRecentStateChange"))) return;
        tag.add("mostRecentState", ev.get("type"));
        tag.add("mostRecentStateChange", ev.get("registration"));
        tag.add("mostRecentConnectionWithFriendlyName", ev.get("nickname"));
        if (norm(str(ev, "type")).equals("conxlost")) tag.add("mostRecentConnectionLostAt", place(loc));
    }

    private boolean matches(JsonObject e, Map<String, String> q) {
        JsonObject loc = e.has("location") ? e.getAsJsonObject("location") : new JsonObject();
        if (q.containsKey("type")) {
            Set<String> types = new HashSet<>();
            for (String t : q.get("type").split(",")) types.add(norm(t));
            if (!types.contains(norm(str(e, "type")))) return false;
        }
        return same(q.get("gtagid"), lng(loc, "gtagid")) && same(q.get("locid"), lng(loc, "locid"))
                && (q.get("oid") == null || q.get("oid").equals(str(e, "oid")));
    }

    private Reply projection(Req req, Account a, String name) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject e : table("events").values()) {
            if (visible("events", e, a)) all.add(e);
        }
        all.sort(Comparator.comparingLong((JsonObject e) -> millis(e.get("registration"))).reversed());
        List<JsonObject> out = new ArrayList<>();
        Set<String> oids = new HashSet<>();
        if (name.equals("overviewgmemap")) { // newest of enter/leave/push_loc per user, unless leave
            for (JsonObject e : all) {
                String t = norm(str(e, "type"));
                if (!Arrays.asList("enter", "leave", "pushloc").contains(t) || !oids.add(str(e, "oid"))) continue;
                if (!t.equals("leave")) out.add(e);
            }
        } else if (name.equals("overviewgtagmap")) { // one tag: connections and the newest sightings
            boolean lost = false;
            for (JsonObject e : all) {
                JsonObject loc = e.has("location") ? e.getAsJsonObject("location") : new JsonObject();
                if (!same(req.query.get("gtagid"), lng(loc, "gtagid")) || req.query.get("gtagid") == null) continue;
                String t = norm(str(e, "type"));
                if (t.equals("seen") || t.equals("discover")) {
                    if (oids.size() < 5 && !lost && oids.add(str(e, "oid"))) out.add(e);
                } else if (t.equals("conxlost")) {
                    if (lost) break;
                    lost = true;
                    out.add(e);
                } else if (t.equals("conxest")) {
                    out.add(e);
                }
            }
        } else {
            return LocalServer.crm(404, 404, "unknown projection");
        }
        sort(out, req.query);
        return page(out, req.query);
    }

    private Reply discoveries(Req req) {
        JsonObject body = req.json();
        JsonArray answers = new JsonArray();
        JsonArray found = body.has("discoveries") ? body.getAsJsonArray("discoveries") : new JsonArray();
        for (JsonElement d : found) {
            JsonObject loc = d.getAsJsonObject().getAsJsonObject("location");
            String addr = str(loc, "bdAddr");
            boolean fine = loc.has("fine") && loc.get("fine").getAsBoolean(), requestFine = false;
            for (JsonObject tag : table("gtags").values()) {
                JsonObject def = tag.has("gtagDefinition") ? tag.getAsJsonObject("gtagDefinition") : null;
                if (addr == null || def == null || !addr.equalsIgnoreCase(str(def, "bdAddr"))
                        || !tag.has("lost") || !tag.get("lost").getAsBoolean()) continue;
                if (fine) { // a lost tag was seen: its owner gets the place
                    tag.add("mostRecentConnectionLostAt", place(loc));
                    JsonElement when = d.getAsJsonObject().get("registration");
                    tag.add("mostRecentStateChange", when == null ? new JsonPrimitive(now()) : when);
                } else {
                    requestFine = true;
                }
            }
            JsonObject r = new JsonObject(), l = new JsonObject();
            l.addProperty("bdAddr", addr);
            l.addProperty("requestFine", requestFine);
            r.add("location", l);
            answers.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("discoveries", answers);
        return LocalServer.json(200, o);
    }

    // ---- helpers ----

    private static JsonObject place(JsonObject loc) {
        JsonObject p = new JsonObject();
        for (String k : new String[] {"latitude", "longitude", "accuracy", "fine", "bdAddr"}) {
            if (loc.has(k)) p.add(k, loc.get(k));
        }
        return p;
    }

    private static void sort(List<JsonObject> list, Map<String, String> q) {
        Comparator<JsonObject> c = Comparator.comparingLong(e -> millis(e.get("registration")));
        String sort = q.get("sort");
        list.sort(sort != null && sort.endsWith(",asc") ? c : c.reversed());
    }

    /** The paged list shape: {"links":[],"content":[..],"page":{size,totalElements,totalPages,number}}. */
    private static Reply page(List<JsonObject> items, Map<String, String> q) {
        int total = items.size();
        int size = q.containsKey("size") ? Math.max(1, Integer.parseInt(q.get("size"))) : Math.max(total, 20);
        int number = q.containsKey("page") ? Math.max(0, Integer.parseInt(q.get("page"))) : 0;
        JsonArray content = new JsonArray();
        for (int i = number * size; i < Math.min(total, number * size + size); i++) content.add(items.get(i));
        JsonObject page = new JsonObject(), o = new JsonObject();
        page.addProperty("size", size);
        page.addProperty("totalElements", total);
        page.addProperty("totalPages", (total + size - 1) / size);
        page.addProperty("number", number);
        o.add("links", new JsonArray());
        o.add("content", content);
        o.add("page", page);
        return LocalServer.json(200, o);
    }

    static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(new JsonPrimitive(v));
        return a;
    }

    private static JsonArray prepend(JsonElement first, JsonArray rest) {
        JsonArray a = new JsonArray();
        a.add(first);
        a.addAll(rest);
        return a;
    }

    private static JsonObject link(String rel, String href) {
        JsonObject l = new JsonObject();
        l.addProperty("rel", rel);
        l.addProperty("href", href);
        return l;
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long lng(JsonObject o, String k) {
        try {
            String s = str(o, k);
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long nz(Long v) {
        return v == null ? -1 : v;
    }

    private static boolean same(String wanted, Long value) {
        return wanted == null || value != null && wanted.equals(String.valueOf(value));
    }

    /** Event type texts compared without case and underscores, e.g. CONX_LOST = conx_lost. */
    private static String norm(String type) {
        return type == null ? "" : type.toLowerCase().replace("_", "").replace("-", "");
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    private static long millis(JsonElement date) {
        if (date == null || date.isJsonNull()) return Long.MIN_VALUE;
        String s = date.getAsString();
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            try {
                return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX"))
                        .toInstant().toEpochMilli();
            } catch (RuntimeException e2) {
                return Long.MIN_VALUE;
            }
        }
    }
}
