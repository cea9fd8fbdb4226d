// Part of the stub server (a stand-in for the app's backend, which can't be had): see StubServer.java.
package com.brivotro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The stub server's whole state: one list of JSON rows per table, filled from seed.json (same
 * field names as the seed) and changed by the handlers. Tests read it through StubServer.db().
 */
public class Db {
    /** Shops (depots) that log in: phone, pwd (MD5), name, contact, hx ids, checkStatus, logo, money, red. */
    public List<JsonObject> users = new ArrayList<>();
    /** Certification forms by depotId. */
    public List<JsonObject> certs = new ArrayList<>();
    /** Chat: friend pairs {a, b} of kids, notifications {toKid, kid, name, content}, groups, join requests. */
    public List<JsonObject> friends = new ArrayList<>(), todos = new ArrayList<>(), groups = new ArrayList<>(),
            joins = new ArrayList<>();
    /** Shop catalogue: categories (sid 0 = big), brands, car makes, sub-models (with years), goods, banners. */
    public List<JsonObject> categories = new ArrayList<>(), brands = new ArrayList<>(), cars = new ArrayList<>(),
            carTypes = new ArrayList<>(), goods = new ArrayList<>(), slides = new ArrayList<>(),
            redPackets = new ArrayList<>();
    /** Merchants: majors, companies, their news. */
    public List<JsonObject> majors = new ArrayList<>(), companies = new ArrayList<>(), news = new ArrayList<>();
    /** Per depot: addresses, cart rows, orders, collections, wallet bills and recharges. */
    public List<JsonObject> addresses = new ArrayList<>(), cart = new ArrayList<>(), orders = new ArrayList<>(),
            goodsCollects = new ArrayList<>(), companyCollects = new ArrayList<>(), bills = new ArrayList<>(),
            recharges = new ArrayList<>();
    /** What the app sent: feedback, shipping reminders, call records. */
    public List<JsonObject> feedback = new ArrayList<>(), reminders = new ArrayList<>(), calls = new ArrayList<>();
    /** Push messages (users: "all" or comma-separated phones), app versions. */
    public List<JsonObject> messages = new ArrayList<>(), versions = new ArrayList<>();
    /** The share text and the pages by code. */
    public JsonObject share = new JsonObject(), pages = new JsonObject();
    /** Uploaded files by stored name; downloaded paths; every request path in order; sent codes by phone. */
    public transient Map<String, byte[]> uploads = new LinkedHashMap<>();
    public transient List<String> downloads = new ArrayList<>(), log = new ArrayList<>();
    public transient Map<String, String> codes = new HashMap<>();

    static Db load() {
        String text;
        try (InputStream in = Db.class.getResourceAsStream("seed.json")) {
            text = in != null ? new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                    : new String(Files.readAllBytes(new File("stubs/server/com/brivotro/stub/seed.json").toPath()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found", e);
        }
        Db db = StubServer.GSON.fromJson(text, Db.class);
        // Defaults the seed leaves out are derived from each row's own data.
        for (JsonObject o : db.categories) def(o, "logo", "cat" + i(o, "id") + ".png");
        for (JsonObject o : db.brands) def(o, "logo", "brand" + i(o, "id") + ".png");
        for (JsonObject o : db.cars) def(o, "logo", "car" + i(o, "id") + ".png");
        for (JsonObject o : db.majors) def(o, "picture", "major" + i(o, "id") + ".png");
        for (JsonObject o : db.messages) {
            def(o, "picture", "msg" + i(o, "id") + ".jpg");
            def(o, "remark", "");
        }
        for (JsonObject g : db.goods) {
            def(g, "picture", "g" + i(g, "id") + ".jpg");
            def(g, "content", s(g, "name") + "，正品行货，规格" + s(g, "spec") + "。");
            def(g, "carerPrice", d(g, "price"));
            def(g, "goodsType", "配件");
            def(g, "isPublic", 1);
            if (!g.has("pics")) g.add("pics", arr(s(g, "picture"), "g" + i(g, "id") + "_2.jpg"));
        }
        for (JsonObject c : db.companies) {
            int id = i(c, "id");
            def(c, "userPhoto", "c" + id + ".png");
            def(c, "address", "北京市丰台区汽配城" + id + "号");
            def(c, "content", s(c, "companyName") + "，" + s(find(db.majors, "id", i(c, "majorId")), "name") + "，诚信经营。");
            if (!c.has("photos")) c.add("photos", arr("c" + id + "_1.jpg", "c" + id + "_2.jpg"));
        }
        for (JsonObject o : db.orders) {
            JsonObject g = find(db.goods, "id", i(o, "goodsId"));
            def(o, "price", d(g, "price"));
            def(o, "redMoney", 0);
            def(o, "allMoney", d(o, "price") * i(o, "number") - d(o, "redMoney"));
            if (!o.has("address")) o.add("address", find(db.addresses, "id", i(o, "addressId")).deepCopy());
        }
        return db;
    }

    // ---- small helpers on JSON rows ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static void def(JsonObject o, String k, Object v) {
        if (!o.has(k)) o.add(k, StubServer.GSON.toJsonTree(v));
    }

    /** A new row from key/value pairs: obj("id", 1, "name", "x"). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], StubServer.GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    /** A copy holding only the given keys. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    static JsonArray arr(String... vs) {
        JsonArray a = new JsonArray();
        for (String v : vs) a.add(v);
        return a;
    }

    static JsonObject find(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (s(o, k).equals(String.valueOf(v))) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, String k, Object v) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) if (s(o, k).equals(String.valueOf(v))) r.add(o);
        return r;
    }

    static int nextId(List<JsonObject> l) {
        int m = 0;
        for (JsonObject o : l) m = Math.max(m, i(o, "id"));
        return m + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
