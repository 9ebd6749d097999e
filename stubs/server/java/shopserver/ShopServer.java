// Stand-in for the shop's server, written for this app's tests and its start command: it answers,
// on 127.0.0.1, every path that AppHandler calls, keeping its state in memory. The starting
// catalogue and gallery come from data.json beside this class's resources, with their placeholder
// images; uploaded images are kept in memory and served the same way, at GET /<relative path>.
// Every reply is {"status", "message", "errors", "data"}.
// Rules: paths that need a session (users/update, users/uploadImage, users/resetPassword, both
// addLikeDislike, orders/myOrders, myPoints, redeem) refuse a missing or unknown token; catalogue
// and gallery reads ignore the token; the other writes take it when given and refuse an unknown one.
// A user earns 1 point for each full 10 of an order's amount; redeem spends all points.
// In the data, Sky Blue has a price with cents; of Classic Yearly's variants one has no image and
// the other's image file is missing, so that it answers 404.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private String lastMessage = "";

    private ShopServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
    }

    /** One parsed request: method, path segments after "api/", query, text fields, files, JSON body. */
    private static class Req {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonObject json;

        String seg(int i) {
            return i < path.length ? path[i] : null;
        }
    }

    /** A refusal: answered as status false with the text in errors[0]. */
    private static class Refusal extends RuntimeException {
        Refusal(String text) {
            super(text);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            JsonObject reply;
            try {
                Req req = parse(ex, path.substring(5));
                synchronized (this) {
                    JsonElement data = route(req);
                    reply = reply(true, lastMessage, data);
                }
            } catch (Refusal r) {
                reply = reply(false, r.getMessage(), null);
                reply.get("errors").getAsJsonArray().add(r.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject reply(boolean status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("errors", new JsonArray());
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(rel);
        }
        if (bytes == null && rel.matches("uploads/[\\w-]+\\.(png|jpg)")) {
            InputStream in = ShopServer.class.getResourceAsStream("/shopserver/" + rel);
            if (in != null) {
                bytes = readAll(in);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private Req parse(HttpExchange ex, String path) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = path.split("/");
        decodeForm(ex.getRequestURI().getRawQuery(), req.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), req);
        } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
            try {
                req.json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException e) {
                throw new Refusal("The body is not valid JSON");
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.fields);
        }
        return req;
    }

    private static void decodeForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body at its boundary; parts with a filename go to files, others to fields. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headStart = start + mark.length + 2;
            int next = indexOf(body, mark, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                if (attribute(head, "filename") != null) {
                    req.files.put(name, content);
                } else if (name != null) {
                    req.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- state ----

    /** A shop user; basic holds the BasicInfo strings. */
    private static class User {
        int id;
        String email;
        String password;
        String profilePic;
        int points;
        Map<String, String> basic = new LinkedHashMap<>();
    }

    private final JsonArray categories = new JsonArray();
    private final Map<Integer, JsonArray> subcategories = new HashMap<>();
    private final Map<Integer, JsonArray> variantsBySub = new HashMap<>();
    private final Map<Integer, JsonObject> variants = new HashMap<>();
    private final List<JsonObject> gallery = new ArrayList<>();
    private final Map<Integer, Set<Integer>> productLikes = new HashMap<>();
    private final Map<Integer, Set<Integer>> galleryLikes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<Integer, Integer> orderOwners = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<String[]> messageOwners = new ArrayList<>();
    private static final String[] BASIC_KEYS = {"first_name", "last_name", "cell_no", "address", "gender", "lat", "lng"};
    private static final int POINT_PER_AMOUNT = 10;

    /** Reads data.json: categories hold subcategories, which hold their variants; then the gallery. */
    private void loadData() {
        JsonObject data = gson.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("/shopserver/data.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject cat = c.getAsJsonObject();
            categories.add(productData(cat));
            JsonArray subs = new JsonArray();
            subcategories.put(cat.get("id").getAsInt(), subs);
            for (JsonElement s : cat.getAsJsonArray("subcategories")) {
                JsonObject sub = s.getAsJsonObject();
                subs.add(productData(sub));
                JsonArray list = new JsonArray();
                variantsBySub.put(sub.get("id").getAsInt(), list);
                for (JsonElement v : sub.getAsJsonArray("variants")) {
                    list.add(v);
                    variants.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
                }
            }
        }
        for (JsonElement g : data.getAsJsonArray("gallery")) {
            gallery.add(g.getAsJsonObject());
        }
    }

    private static JsonObject productData(JsonObject source) {
        JsonObject o = new JsonObject();
        o.add("id", source.get("id"));
        o.add("name", source.get("name"));
        o.add("image", image(source.get("id").getAsInt(), source.get("image").getAsString()));
        return o;
    }

    private static JsonObject image(int id, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("full_path", path);
        o.addProperty("thumbnail_small", path);
        o.addProperty("thumbnail_medium", path);
        return o;
    }

    // ---- routes ----

    private JsonElement route(Req r) {
        lastMessage = "";
        switch (r.seg(0) + (r.seg(1) == null ? "" : "/" + r.seg(1))) {
            case "login": return login(r);
            case "registerUser": return register(r);
            case "forgotPassword": return forgotPassword(r);
            case "myPoints": return points(r);
            case "redeem": return redeem(r);
            case "users/update": return updateUser(r);
            case "users/uploadImage": return uploadProfileImage(r);
            case "users/resetPassword": return resetPassword(r);
            case "products/categories": return ok("", categories);
            case "products/subcategories": return subcategories(r);
            case "products/products_by_category": return variantsOf(r);
            case "products/addLikeDislike": return like(r, "product_id", variants.keySet(), productLikes);
            case "gallery/addLikeDislike": return like(r, "media_id", galleryIds(), galleryLikes);
            case "gallery/upload": return uploadGallery(r);
            case "orders/place_order": return placeOrder(r);
            case "orders/myOrders": return myOrders(r);
            case "messages/getMessages": return messageList(r);
            case "messages/send": return sendMessage(r);
        }
        if (r.seg(0).equals("gallery")) {
            return galleryList(r);
        }
        if (r.seg(0).equals("orders")) {
            return findOrder(r);
        }
        throw new Refusal("Unknown path: " + String.join("/", r.path));
    }

    private JsonElement ok(String message, JsonElement data) {
        lastMessage = message;
        return data;
    }

    private static void method(Req r, String method) {
        if (!method.equals(r.method)) {
            throw new Refusal("Method " + r.method + " is not allowed here");
        }
    }

    /** A form field that must be present and not blank. */
    private static String field(Req r, String name) {
        String value = r.fields.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal("The " + name.replace('_', ' ') + " field is required");
        }
        return value;
    }

    private static int number(String value, String what) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Refusal("Invalid " + what + ": " + value);
        }
    }

    /** The token's user; refuses a missing or unknown token. */
    private User user(Req r) {
        String token = r.query.get("token");
        if (token == null || token.isEmpty()) {
            throw new Refusal("Token is required");
        }
        User user = tokens.get(token);
        if (user == null) {
            throw new Refusal("Invalid token");
        }
        return user;
    }

    /** The token's user when a token is given, else null (guest). */
    private User optionalUser(Req r) {
        return r.query.containsKey("token") ? user(r) : null;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject signInData(User user, String token) {
        JsonObject userData = new JsonObject();
        userData.addProperty("id", user.id);
        userData.addProperty("email", user.email);
        userData.addProperty("profile_pic", user.profilePic);
        userData.add("basic_info", gson.toJsonTree(user.basic));
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user_data", userData);
        return o;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    private JsonElement login(Req r) {
        method(r, "POST");
        User user = userByEmail(field(r, "email"));
        if (user == null || !user.password.equals(field(r, "password"))) {
            throw new Refusal("Wrong email or password");
        }
        return ok("Signed in", signInData(user, newToken(user)));
    }

    private JsonElement register(Req r) {
        method(r, "POST");
        String email = field(r, "email").trim();
        String password = field(r, "password");
        String first = field(r, "first_name");
        String last = field(r, "last_name");
        if (r.fields.containsKey("password_confirmation") && !password.equals(r.fields.get("password_confirmation"))) {
            throw new Refusal("The password confirmation does not match");
        }
        if (userByEmail(email) != null) {
            throw new Refusal("The email has already been taken");
        }
        User user = new User();
        user.id = users.size() + 1;
        user.email = email;
        user.password = password;
        for (String key : BASIC_KEYS) {
            user.basic.put(key, "");
        }
        user.basic.put("first_name", first);
        user.basic.put("last_name", last);
        user.basic.put("cell_no", r.fields.getOrDefault("cell_no", ""));
        users.put(user.id, user);
        return ok("Registered", signInData(user, newToken(user)));
    }

    private JsonElement forgotPassword(Req r) {
        method(r, "POST");
        String email = field(r, "email");
        if (userByEmail(email) == null) {
            throw new Refusal("No account was found for " + email);
        }
        String text = "Password reset instructions were sent to " + email.trim();
        return ok(text, new JsonPrimitive(text));
    }

    /** Changes only the BasicInfo keys that are sent. */
    private JsonElement updateUser(Req r) {
        method(r, "PUT");
        User user = user(r);
        for (String key : BASIC_KEYS) {
            if (r.fields.containsKey(key)) {
                user.basic.put(key, r.fields.get(key));
            }
        }
        return ok("Profile updated", signInData(user, r.query.get("token")));
    }

    private JsonElement uploadProfileImage(Req r) {
        method(r, "POST");
        User user = user(r);
        user.profilePic = store("user_" + user.id + "_" + (uploads.size() + 1), r);
        JsonObject o = new JsonObject();
        o.addProperty("profile_image", user.profilePic);
        return ok("Profile picture updated", o);
    }

    /** Keeps the "image" file part in memory and answers the relative path it is served under. */
    private String store(String name, Req r) {
        byte[] bytes = r.files.get("image");
        if (bytes == null || bytes.length == 0) {
            throw new Refusal("The image field is required");
        }
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String path = "uploads/" + name + (png ? ".png" : ".jpg");
        uploads.put(path, bytes);
        return path;
    }

    private JsonElement resetPassword(Req r) {
        method(r, "POST");
        User user = user(r);
        if (!user.password.equals(field(r, "current_password"))) {
            throw new Refusal("The current password is wrong");
        }
        String password = field(r, "new_password");
        if (r.fields.containsKey("new_password_confirmation") && !password.equals(r.fields.get("new_password_confirmation"))) {
            throw new Refusal("The new password confirmation does not match");
        }
        user.password = password;
        return ok("Password changed", null);
    }

    private JsonElement subcategories(Req r) {
        JsonArray subs = subcategories.get(number(String.valueOf(r.seg(2)), "category id"));
        if (subs == null) {
            throw new Refusal("Unknown category " + r.seg(2));
        }
        return ok("", subs);
    }

    /**
     * Variants of a subcategory as ProductCategoryData, liked_by_me for the user id in the path; a
     * variant with no image in the data has no images.
     */
    private JsonElement variantsOf(Req r) {
        JsonArray list = variantsBySub.get(number(String.valueOf(r.seg(2)), "subcategory id"));
        if (list == null) {
            throw new Refusal("Unknown subcategory " + r.seg(2));
        }
        int userId = r.seg(3) == null ? 0 : number(r.seg(3), "user id");
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject v = e.getAsJsonObject();
            int id = v.get("id").getAsInt();
            Set<Integer> likes = productLikes.getOrDefault(id, Collections.<Integer>emptySet());
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.add("name", v.get("name"));
            o.add("sale_price", v.get("sale_price"));
            o.addProperty("likes", likes.size());
            o.addProperty("liked_by_me", likes.contains(userId) ? 1 : 0);
            JsonArray images = new JsonArray();
            if (v.has("image")) {
                images.add(image(id, v.get("image").getAsString()));
            }
            o.add("images", images);
            JsonArray variations = new JsonArray();
            for (String key : new String[]{"diameter", "base_curve", "reference_code"}) {
                JsonObject value = new JsonObject();
                value.add("value", v.get(key));
                JsonArray values = new JsonArray();
                values.add(value);
                JsonObject variation = new JsonObject();
                variation.add("values", values);
                variations.add(variation);
            }
            o.add("product_variations", variations);
            out.add(o);
        }
        return ok("", out);
    }

    /** Sets ("1") or clears ("0") the token user's like on a variant or a gallery picture. */
    private JsonElement like(Req r, String idField, Set<Integer> known, Map<Integer, Set<Integer>> likes) {
        method(r, "POST");
        User user = user(r);
        int id = number(field(r, idField), idField.replace('_', ' '));
        if (!known.contains(id)) {
            throw new Refusal("Unknown " + idField.replace('_', ' ') + " " + id);
        }
        String like = field(r, "like");
        Set<Integer> set = likes.computeIfAbsent(id, k -> new HashSet<>());
        if (like.equals("1")) {
            set.add(user.id);
        } else if (like.equals("0")) {
            set.remove(user.id);
        } else {
            throw new Refusal("The like field must be 1 or 0");
        }
        return ok(like.equals("1") ? "Liked" : "Unliked", new JsonPrimitive(String.valueOf(set.size())));
    }

    private Set<Integer> galleryIds() {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject g : gallery) {
            ids.add(g.get("media_id").getAsInt());
        }
        return ids;
    }

    private JsonElement galleryList(Req r) {
        int userId = r.seg(1) == null ? 0 : number(r.seg(1), "user id");
        JsonArray out = new JsonArray();
        for (JsonObject g : gallery) {
            int id = g.get("media_id").getAsInt();
            Set<Integer> likes = galleryLikes.getOrDefault(id, Collections.<Integer>emptySet());
            JsonObject o = new JsonObject();
            o.addProperty("media_id", id);
            o.add("title", g.get("title"));
            o.addProperty("likes", likes.size());
            o.addProperty("liked_by_me", likes.contains(userId) ? 1 : 0);
            o.add("images", image(id, g.get("image").getAsString()));
            out.add(o);
        }
        return ok("", out);
    }

    private JsonElement uploadGallery(Req r) {
        method(r, "POST");
        optionalUser(r);
        String title = field(r, "title");
        int id = gallery.size() + 1;
        JsonObject g = new JsonObject();
        g.addProperty("media_id", id);
        g.addProperty("title", title);
        g.addProperty("description", r.fields.getOrDefault("description", ""));
        g.addProperty("image", store("gallery_" + id, r));
        gallery.add(g);
        JsonObject o = new JsonObject();
        o.add("profile_image", g.get("image"));
        return ok("Picture uploaded", o);
    }

    /**
     * Prices each line from the catalogue; the amount is the sum of sale_price x quantity, and a
     * signed-in user earns one point for each full POINT_PER_AMOUNT of it.
     */
    private JsonElement placeOrder(Req r) {
        method(r, "POST");
        User user = optionalUser(r);
        JsonObject in = r.json;
        if (in == null) {
            throw new Refusal("The order must be sent as JSON");
        }
        if (!in.has("payment_method") || !in.has("order_info") || !in.has("order") || in.getAsJsonArray("order").size() == 0) {
            throw new Refusal("The order, order info and payment method are required");
        }
        JsonObject info = in.getAsJsonObject("order_info");
        for (String key : new String[]{"name", "phone_number", "address"}) {
            if (!info.has(key) || info.get(key).getAsString().trim().isEmpty()) {
                throw new Refusal("The " + key.replace('_', ' ') + " field is required");
            }
        }
        if (!info.has("email")) {
            info.addProperty("email", "");
        }
        double amount = 0;
        JsonArray lines = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("order")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject variant = line.has("product_id") ? variants.get(line.get("product_id").getAsInt()) : null;
            int quantity = line.has("quantity") ? line.get("quantity").getAsInt() : 0;
            if (variant == null || quantity <= 0) {
                throw new Refusal("Unknown product or quantity in the order: product " + line.get("product_id"));
            }
            amount += variant.get("sale_price").getAsDouble() * quantity;
            JsonObject ordered = new JsonObject();
            ordered.add("name", variant.get("name"));
            ordered.addProperty("quantity", quantity);
            ordered.add("sale_price", variant.get("sale_price"));
            lines.add(ordered);
        }
        int id = orders.size() + 1;
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("order_number", String.format("ORD-%06d", id));
        order.addProperty("status", "pending");
        order.add("payment_method", in.get("payment_method"));
        order.addProperty("amount", amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount));
        order.addProperty("discount", "0");
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        order.add("order_info", info);
        order.add("products_ordered", lines);
        orders.add(order);
        if (user != null) {
            orderOwners.put(id, user.id);
            user.points += (int) (amount / POINT_PER_AMOUNT);
        }
        return ok("Order placed", order);
    }

    private JsonElement myOrders(Req r) {
        User user = user(r);
        JsonArray out = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(user.id).equals(orderOwners.get(i + 1))) {
                out.add(orders.get(i));
            }
        }
        return ok("", out);
    }

    /** orders/{id}: by id or order number. */
    private JsonElement findOrder(Req r) {
        optionalUser(r);
        String key = r.seg(1);
        if (key == null || key.trim().isEmpty()) {
            throw new Refusal("The order id is required");
        }
        for (JsonObject order : orders) {
            if (order.get("id").getAsString().equals(key.trim()) || order.get("order_number").getAsString().equalsIgnoreCase(key.trim())) {
                return ok("", order);
            }
        }
        throw new Refusal("No order was found with id " + key);
    }

    /** Messages of the device, and of the user when user_id is given, newest first. */
    private JsonElement messageList(Req r) {
        String device = r.query.get("device_id");
        if (device == null || device.isEmpty()) {
            throw new Refusal("The device id is required");
        }
        String userId = r.query.get("user_id");
        JsonArray out = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] owner = messageOwners.get(i);
            if (device.equals(owner[0]) || (userId != null && userId.equals(owner[1]))) {
                out.add(messages.get(i));
            }
        }
        return ok("", out);
    }

    private JsonElement sendMessage(Req r) {
        method(r, "POST");
        User user = optionalUser(r);
        String text = field(r, "message");
        String device = field(r, "device_id");
        JsonObject m = new JsonObject();
        m.addProperty("message", text);
        m.addProperty("is_admin", "1".equals(r.fields.get("is_admin")));
        m.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        messages.add(m);
        messageOwners.add(new String[]{device, user != null ? String.valueOf(user.id) : r.fields.get("user_id")});
        return ok("Message sent", m);
    }

    private JsonElement points(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("points", user(r).points);
        return ok("", o);
    }

    /** Spends all of the user's points; refuses when there are none. */
    private JsonElement redeem(Req r) {
        User user = user(r);
        if (user.points <= 0) {
            throw new Refusal("You have no points to redeem");
        }
        String text = user.points + " points redeemed";
        user.points = 0;
        return ok(text, new JsonPrimitive(text));
    }
}
