// Stand-in for the app's vendor backend, which cannot be had here: a small HTTP server on loopback
// that answers the app's /healt/... requests and the shop's /Ecare/<module>J!<method>.htm requests,
// keeping its data in memory while it runs, seeded from stubs/backend/seed.json. Images and the
// update file are served from stubs/backend/files. It also stands in for the SMS gateway: a sent
// code is printed on the console.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class Backend {
    /** The setting that points the app at a backend. */
    public static final String PROPERTY = "candylepu.server";
    private static final String OFFER = "candylepu.offer";
    private static final Path DIR = Paths.get("stubs", "backend");

    private final JsonObject db;
    private final Map<String, String> sessions = new HashMap<>();
    private final Random random = new Random();

    private Backend() throws IOException {
        db = JsonParser.parseString(Files.readString(DIR.resolve("seed.json"))).getAsJsonObject();
    }

    /**
     * Starts the backend once per JVM on a free loopback port, sets the candylepu.server property
     * and returns the base URL; later calls (from any class loader) return the same URL.
     */
    public static synchronized String start() {
        String url = System.getProperty(PROPERTY);
        try {
            return url != null ? url : start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a backend on the given loopback port (0: any free one) and sets the property. */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Backend backend = new Backend();
        server.createContext("/", backend::handle);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, url);
        return url;
    }

    /** Makes the update check offer this version instead of the seeded one (null: the seeded one again). */
    public static void offer(String version) {
        if (version == null) System.clearProperty(OFFER);
        else System.setProperty(OFFER, version);
    }

    /** The code last sent to this phone by the send-code request, or null. */
    public static String code(String phone) {
        return System.getProperty("candylepu.code." + phone);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 34567));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/healt/data/addBloodSugar")) {
                send(ex, 200, addBloodSugar(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/healt/") && !path.startsWith("/healt/images/") && !path.startsWith("/healt/download/")) {
                send(ex, 200, healt(path.substring(path.lastIndexOf('/') + 1), form(body)).toString());
            } else if (path.startsWith("/Ecare/") && path.contains("J!") && path.endsWith(".htm")) {
                send(ex, 200, shop(ex, path.substring(path.indexOf("J!") + 2, path.length() - 4), form(body)));
            } else {
                Path file = DIR.resolve("files").resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) send(ex, 200, Files.readAllBytes(file));
                else send(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- the app's backend, /healt/...

    private JsonObject healt(String name, Map<String, String> p) {
        switch (name) {
            case "androidUpdate": {
                JsonObject update = db.getAsJsonObject("update").deepCopy();
                if (System.getProperty(OFFER) != null) update.addProperty("version", System.getProperty(OFFER));
                return update;
            }
            case "sendCode": {
                String phone = p.get("phone");
                if (empty(phone)) return obj("result", "0");
                String code = String.format("%06d", random.nextInt(1000000));
                System.setProperty("candylepu.code." + phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return obj("result", "1");
            }
            case "userRegist": {
                String phone = p.get("phone");
                if (empty(phone) || empty(p.get("password"))) return obj("u_id", "2");
                if (user(phone) != null) return obj("u_id", "0");
                if (empty(p.get("token")) || !p.get("token").equals(code(phone))) return obj("u_id", "1");
                System.clearProperty("candylepu.code." + phone);
                table("users").add(obj("u_id", phone, "username", phone, "password", p.get("password"),
                        "SEX", p.get("SEX"), "age", p.get("age")));
                return obj("u_id", phone);
            }
            case "userLogin": {
                if (empty(p.get("userName")) || empty(p.get("password"))) return obj("result", "2");
                JsonObject u = user(p.get("userName"));
                if (u == null || !str(u, "password").equals(p.get("password"))) return obj("result", "0");
                return obj("result", "1", "username", str(u, "username"), "u_id", str(u, "u_id"));
            }
            case "userUpdate": {
                if (empty(p.get("userName")) || empty(p.get("password")) || empty(p.get("newPassword"))) return obj("result", "2");
                JsonObject u = user(p.get("userName"));
                if (u == null || !str(u, "password").equals(p.get("password"))) return obj("result", "0");
                u.addProperty("password", p.get("newPassword"));
                return obj("result", "1");
            }
            case "selectByTime": {
                if (empty(p.get("uid"))) return obj("result", "0");
                String from = p.getOrDefault("startTime", "").replace(' ', 'T');
                String to = p.getOrDefault("endTime", "\uffff").replace(' ', 'T');
                List<JsonObject> list = rows("readings", r -> str(r, "u_id").equals(p.get("uid"))
                        && str(r, "testdate").compareTo(from) >= 0 && str(r, "testdate").compareTo(to) <= 0);
                list.sort((a, b) -> str(a, "testdate").compareTo(str(b, "testdate")));
                JsonObject reply = obj("result", "1");
                reply.add("list", array(list));
                return reply;
            }
            case "selectPerson": {
                JsonObject person = first("persons", "UID", p.get("U_ID"));
                if (person == null) return obj("person", "0");
                JsonObject reply = person.deepCopy();
                reply.addProperty("person", "1");
                return reply;
            }
            case "personSave": {
                if (empty(p.get("UID"))) return obj("result", "2");
                JsonObject person = first("persons", "UID", p.get("UID"));
                if (person == null) {
                    person = obj("UUID", UUID.randomUUID().toString(), "UID", p.get("UID"), "HPHOTO", "", "NAME", "",
                            "SEX", "", "HEIGHT", "", "WEIGHT", "", "age", "", "addr", "");
                    table("persons").add(person);
                }
                for (String key : new String[] {"HPHOTO", "NAME", "SEX", "HEIGHT", "WEIGHT", "age", "addr"}) {
                    if (p.containsKey(key)) person.addProperty(key, p.get(key));
                }
                return obj("result", "1");
            }
            case "addFeedback":
                if (empty(p.get("feedback"))) return obj("result", "0");
                table("feedback").add(obj("u_id", p.get("u_id"), "feedback", p.get("feedback")));
                return obj("result", "1");
            case "addFriend": {
                if (empty(p.get("username")) || empty(p.get("fusername"))) return obj("result", "2");
                JsonObject me = user(p.get("username")), friend = user(p.get("fusername"));
                if (me == null || friend == null) return obj("result", "0");
                if (!rows("friends", f -> str(f, "u_id").equals(str(me, "u_id"))
                        && str(f, "b_u_id").equals(str(friend, "u_id"))).isEmpty()) return obj("result", "3");
                table("friends").add(obj("a_id", UUID.randomUUID().toString(), "u_id", str(me, "u_id"),
                        "b_u_id", str(friend, "u_id"), "b_u_phone", str(friend, "username")));
                return obj("result", "1");
            }
            case "deleteFriend": {
                JsonObject f = first("friends", "a_id", p.get("uuid"));
                if (f == null) return obj("result", "2");
                table("friends").remove(f);
                return obj("result", "1");
            }
            case "getFriendList": {
                JsonArray list = new JsonArray();
                for (JsonObject f : rows("friends", f -> str(f, "u_id").equals(p.get("userid")))) {
                    JsonObject person = first("persons", "UID", str(f, "b_u_id"));
                    JsonObject row = f.deepCopy();
                    row.addProperty("b_u_name", person != null && !empty(str(person, "NAME")) ? str(person, "NAME") : str(f, "b_u_phone"));
                    list.add(row);
                }
                JsonObject reply = obj("result", "1");
                reply.add("list", list);
                return reply;
            }
            case "saveAnalysis": {
                JsonArray to;
                try {
                    to = JsonParser.parseString(p.getOrDefault("fList", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return obj("result", "0");
                }
                if (to.size() == 0 || empty(p.get("u_id"))) return obj("result", "0");
                for (JsonElement f : to) {
                    table("analysis").add(obj("u_id", f.getAsString(), "f_id", p.get("u_id"), "b_sugar", p.get("b_sugar"),
                            "max_sugar", p.get("max_sugar"), "min_sugar", p.get("min_sugar"),
                            "test_num", p.get("test_num"), "suggest", p.get("suggest")));
                }
                return obj("result", "1");
            }
            case "selectFriendAnalysis": {
                List<JsonObject> list = rows("analysis", a -> str(a, "u_id").equals(p.get("u_id")));
                return list.isEmpty() ? obj("result", "0") : page(array(list));
            }
            case "loadPushMsgFromService":
                return page(table("news"));
            default:
                return obj("result", "2");
        }
    }

    /** Stores the readings of a JSON post {uid, list:[...]}; the reply is "1", or "0" for a bad body. */
    private String addBloodSugar(String body) {
        try {
            JsonObject post = JsonParser.parseString(body).getAsJsonObject();
            for (JsonElement e : post.getAsJsonArray("list")) {
                JsonObject r = e.getAsJsonObject();
                r.addProperty("u_id", post.get("uid").getAsString());
                for (String key : new String[] {"testdate", "testdata", "medicine", "fruit", "wine", "food"}) {
                    if (!r.has(key)) r.addProperty(key, "");
                }
                if (!r.has("state")) r.addProperty("state", 0);
                table("readings").add(r);
            }
            return "1";
        } catch (RuntimeException e) {
            return "0";
        }
    }

    // ---------------------------------------------------------------- the shop, /Ecare/...

    private String shop(HttpExchange ex, String method, Map<String, String> p) {
        switch (method) {
            case "onMobileLogin":
                for (JsonObject u : rows("shopUsers", u -> str(u, "username").equals(p.get("username"))
                        && str(u, "password").equals(p.get("password")))) {
                    String id = UUID.randomUUID().toString();
                    sessions.put(id, str(u, "USER_ID"));
                    ex.getResponseHeaders().add("Set-Cookie", "SHOPSESSION=" + id + "; Path=/");
                    return success();
                }
                return obj("head", "fail", "body", "用户名或密码错误").toString();
            case "queryProductInfo": {
                JsonObject goods = product(p.get("productId"));
                if (goods == null) return "null";
                goods = goods.deepCopy();
                JsonObject product = goods.getAsJsonObject("product");
                int min = Integer.MAX_VALUE, max = 0;
                for (JsonElement price : goods.getAsJsonArray("productPrice")) {
                    min = Math.min(min, price.getAsJsonObject().get("PRICE").getAsInt());
                    max = Math.max(max, price.getAsJsonObject().get("PRICE").getAsInt());
                }
                product.addProperty("MIN_PRICE", min);
                product.addProperty("MAX_PRICE", max);
                return goods.toString();
            }
            case "queryProvince":
                return table("provinces").toString();
            case "queryCityByProvince":
                return array(rows("cities", c -> str(c, "PROVINCE_ID").equals(p.get("provinceId")))).toString();
            case "queryAreaByCity":
                return array(rows("areas", a -> str(a, "CITY_ID").equals(p.get("cityId")))).toString();
        }
        String user = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("SHOPSESSION=")) {
            user = sessions.get(cookie.replaceAll(".*SHOPSESSION=([^;]*).*", "$1"));
        }
        if (user == null) {
            return method.startsWith("query") || method.equals("initReceiptInformation") ? "[]"
                    : obj("head", "fail", "body", "请先登录").toString();
        }
        String uid = user;
        List<JsonObject> cart = rows("carts", c -> str(c, "USER_ID").equals(uid));
        switch (method) {
            case "addShopCart": {
                JsonObject in = json(p.get("sbtCartItem")).getAsJsonObject();
                JsonObject item = cartItem(uid, str(in, "PRODUCT_ID"), str(in, "PRODUCT_PRICE_ID"), in.get("PRODUCT_NUM").getAsInt());
                if (item == null) return obj("head", "fail", "body", "商品不存在").toString();
                for (JsonObject c : cart) {
                    if (str(c, "PRODUCT_PRICE_ID").equals(str(item, "PRODUCT_PRICE_ID"))) {
                        c.addProperty("PRODUCT_NUM", c.get("PRODUCT_NUM").getAsInt() + item.get("PRODUCT_NUM").getAsInt());
                        return success();
                    }
                }
                table("carts").add(item);
                return success();
            }
            case "queryShoppingCartInfoForMobile": {
                JsonObject reply = obj("head", "success");
                reply.add("shoppingCartList", array(cart));
                return reply.toString();
            }
            case "deleteShoppingCartById":
                for (JsonObject c : cart) {
                    if (str(c, "PRODUCT_PRICE_ID").equals(p.get("PRODUCT_ID")) || str(c, "PRODUCT_ID").equals(p.get("PRODUCT_ID"))) {
                        table("carts").remove(c);
                    }
                }
                return success();
            case "updateCartItem":
                for (JsonElement e : json(p.get("sbtCartItemList")).getAsJsonArray()) {
                    JsonObject c = first("carts", "UUID", str(e.getAsJsonObject(), "UUID"));
                    if (c != null && uid.equals(str(c, "USER_ID"))) c.add("PRODUCT_NUM", e.getAsJsonObject().get("PRODUCT_NUM"));
                }
                return success();
            case "queryOrderDetailsByCart": {
                JsonArray lines = new JsonArray();
                cart.forEach(c -> lines.add(line(c)));
                return lines.toString();
            }
            case "queryOrderDetailsByProduct": {
                JsonObject item = cartItem(uid, p.get("productId"), p.get("productPriceId"), Integer.parseInt(p.getOrDefault("productNum", "1")));
                JsonArray lines = new JsonArray();
                if (item != null) lines.add(line(item));
                return lines.toString();
            }
            case "initReceiptInformation":
                return array(rows("addresses", a -> str(a, "USER_ID").equals(uid))).toString();
            case "updateReceiptInformationMobile": {
                JsonObject in = json(p.get("jsonSbtConsigneeInfo")).getAsJsonObject();
                JsonObject address = first("addresses", "UUID", str(in, "UUID"));
                if (address == null || !uid.equals(str(address, "USER_ID"))) {
                    address = obj("UUID", UUID.randomUUID().toString(), "USER_ID", uid);
                    table("addresses").add(address);
                }
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getKey().equals("UUID") && !e.getKey().equals("USER_ID")) address.add(e.getKey(), e.getValue());
                }
                name(address, "provinces", "PROVINCE_ID", "PROVINCE_CODE", "PROVINCE_NAME");
                name(address, "cities", "CITY_ID", "CITY_CODE", "CITY_NAME");
                name(address, "areas", "AREA_ID", "AREA_CODE", "AREA_NAME");
                return success();
            }
            case "deleteReceiptInformation": {
                JsonObject address = first("addresses", "UUID", p.get("uuId"));
                if (address != null && uid.equals(str(address, "USER_ID"))) table("addresses").remove(address);
                return success();
            }
            case "submitOrder": {
                JsonArray lines = new JsonArray();
                double total = 0;
                for (JsonElement e : json(p.get("orderDetails")).getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject item = cartItem(uid, str(in, "PRODUCT_ID"), str(in, "PRODUCT_PRICE_ID"), in.get("PRODUCT_NUM").getAsInt());
                    if (item == null) return obj("head", "fail", "body", "商品不存在").toString();
                    lines.add(line(item));
                    total += lines.get(lines.size() - 1).getAsJsonObject().get("TOTAL_PRICE").getAsDouble();
                    cart.stream().filter(c -> str(c, "PRODUCT_PRICE_ID").equals(str(item, "PRODUCT_PRICE_ID")))
                            .forEach(c -> table("carts").remove(c));
                }
                if (lines.size() == 0) return obj("head", "fail", "body", "没有商品").toString();
                JsonObject order = obj("ORDER_ID", UUID.randomUUID().toString(), "USER_ID", uid);
                order.add("address", json(p.get("sbtOrder")));
                order.add("lines", lines);
                order.addProperty("TOTAL_PRICE", total);
                table("orders").add(order);
                return obj("head", "success", "ORDER_ID", str(order, "ORDER_ID")).toString();
            }
            default:
                return obj("head", "fail", "body", "unknown method " + method).toString();
        }
    }

    private JsonObject product(String id) {
        for (JsonObject g : rows("products", g -> str(g.getAsJsonObject("product"), "UUID").equals(id))) return g;
        return null;
    }

    /** A cart entry for quantity num of the product's style, priced from the catalogue, or null. */
    private JsonObject cartItem(String user, String productId, String priceId, int num) {
        JsonObject goods = product(productId);
        if (goods == null) return null;
        for (JsonElement e : goods.getAsJsonArray("productPrice")) {
            JsonObject price = e.getAsJsonObject();
            if (!str(price, "UUID").equals(priceId)) continue;
            JsonObject product = goods.getAsJsonObject("product");
            JsonObject item = obj("CART_ID", UUID.randomUUID().toString(), "UUID", UUID.randomUUID().toString(),
                    "USER_ID", user, "STATUS", "1", "PRODUCT_ID", productId, "PRODUCT_PRICE_ID", priceId,
                    "PRODUCT_NAME", str(product, "PRODUCT_NAME"), "PRODUCT_TITLE", str(product, "PRODUCT_TITLE"),
                    "SMALL_ICON_URL", str(goods.getAsJsonArray("productImage").get(0).getAsJsonObject(), "SMALL_ICON_URL"));
            item.addProperty("PRODUCT_NUM", num);
            item.add("PRODUCT_SELL_SUM", price.get("PRODUCT_NUM"));
            item.add("PRICE", price.get("PRICE"));
            return item;
        }
        return null;
    }

    /** An order line of a cart entry: unit price, quantity and their product. */
    private static JsonObject line(JsonObject item) {
        JsonObject line = obj("PRODUCT_ID", str(item, "PRODUCT_ID"), "PRODUCT_PRICE_ID", str(item, "PRODUCT_PRICE_ID"),
                "PRODUCT_NAME", str(item, "PRODUCT_NAME"), "PRODUCT_TITLE", str(item, "PRODUCT_TITLE"),
                "SMALL_ICON_URL", str(item, "SMALL_ICON_URL"));
        double price = item.get("PRICE").getAsDouble();
        int num = item.get("PRODUCT_NUM").getAsInt();
        line.addProperty("UNIT_PRICE", price);
        line.addProperty("PRODUCT_NUM", num);
        line.addProperty("TOTAL_PRICE", price * num);
        return line;
    }

    /** Sets the region name of an address from its code. */
    private void name(JsonObject address, String table, String idKey, String codeKey, String nameKey) {
        JsonObject region = first(table, idKey, str(address, codeKey));
        if (region != null) address.addProperty(nameKey, str(region, nameKey));
    }

    // ---------------------------------------------------------------- data and HTTP helpers

    private JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name, Predicate<JsonObject> where) {
        return StreamSupport.stream(table(name).spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(where).collect(Collectors.toList());
    }

    private JsonObject first(String name, String key, String value) {
        List<JsonObject> found = rows(name, r -> str(r, key).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject user(String name) {
        return first("users", "username", name);
    }

    private static JsonObject page(JsonArray data) {
        JsonObject list = new JsonObject();
        list.add("data", data);
        JsonObject reply = obj("result", "1");
        reply.add("list", list);
        return reply;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonElement json(String text) {
        return new Gson().fromJson(text == null ? "null" : text, JsonElement.class);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String success() {
        return obj("head", "success").toString();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
