// Stand-in for the operator backend (REST + socket.io), which can't be had here: a small in-memory server for the
// endpoints of the app's Retrofit APIs (com.zennovex.zennovex.apis) and its "payment" socket events. State is seeded
// from /seed.json; requests change it and later answers read it back.
package backend;

import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.*;
import io.netty.buffer.Unpooled;
import io.netty.channel.*;
import io.netty.handler.codec.http.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    private final Gson gson = new Gson();
    private final JsonObject db;
    private final Map<String, String[]> codes = new HashMap<>();   // username -> code, login token
    private final Map<String, long[]> access = new HashMap<>();    // token -> user id, expiry (ms)
    private final Map<String, Integer> refresh = new HashMap<>();  // refresh token -> user id
    private final List<String> socketTokens = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long tokenSeconds = Long.getLong("backend.tokenSeconds", 3600);
    private int seq = 1000;
    private SocketIOServer io;
    private Matcher g; // the last matched route

    private static final class Http extends RuntimeException {
        final int status;
        Http(int status, String code) { super(code); this.status = status; }
    }

    private Backend() throws IOException {
        try (var in = Backend.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
    }

    /** REST and socket.io (path /socket.io) share one port, as the app uses one base URL for both; 0 = any free port. */
    public static Backend start(int port) throws IOException {
        var b = new Backend();
        var cfg = new com.corundumstudio.socketio.Configuration();
        cfg.setHostname("127.0.0.1");
        if (port == 0) try (var s = new ServerSocket(0)) { port = s.getLocalPort(); }
        cfg.setPort(port);
        cfg.getSocketConfig().setReuseAddress(true);
        cfg.setHttpCompression(false); // its encoder would expect to have seen the REST requests too
        b.io = new SocketIOServer(cfg);
        b.io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_AGGREGATOR, "rest", b.new Rest());
            }
        });
        b.io.addConnectListener(b::socketConnected);
        b.io.start();
        return b;
    }

    public String baseUrl() { return "http://127.0.0.1:" + io.getConfiguration().getPort() + "/"; }
    public void stop() { io.stop(); }

    // State by code, for tests.
    public synchronized String loginCode(String username) { var c = codes.get(username); return c == null ? null : c[0]; }
    public synchronized void expireTokens() { access.values().forEach(t -> t[1] = 0); }
    public synchronized void revokeTokens() { access.clear(); refresh.clear(); }
    public synchronized void setTokenSeconds(long seconds) { tokenSeconds = seconds; }
    public synchronized void setMinimumAppVersion(String version) { og().addProperty("minimumAppVersion", version); }
    /** As the provider would (e.g. confirmed in Vipps): sets the state and pushes it over the socket. */
    public synchronized void setPaymentState(int id, String state, String errorType) { setState(row("payments", id), state, errorType); }
    public synchronized JsonObject get(String table, int id) { return row(table, id).deepCopy(); }
    /** Merges the members of a JSON object into a row (e.g. a customer's loyalty counts), or into "operatorGroup". */
    public synchronized void put(String table, int id, String json) {
        var o = table.equals("operatorGroup") ? og() : row(table, id);
        JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
    }
    /** A payment of the customer through its payment method, made as a purchase makes one (pending while its provider needs the user). */
    public synchronized JsonObject newPayment(int customerId, String total) { return newPayment(row("customers", customerId), "Single wash", new BigDecimal(total), s(og(), "currency"), false).deepCopy(); }
    /** The X-Auth-Token of each socket.io connection, in order. */
    public synchronized List<String> socketTokens() { return new ArrayList<>(socketTokens); }

    private synchronized void socketConnected(SocketIOClient c) {
        var token = c.getHandshakeData().getHttpHeaders().get("X-Auth-Token");
        socketTokens.add(token);
        var u = userOf(token);
        if (u == null) c.sendEvent("error", Map.of("code", "expired-token", "message", "Token expired or unknown"));
        else c.joinRoom("customer-" + i(u, "customerId"));
    }

    /** Answers every request outside /socket.io from the REST routes below. */
    @ChannelHandler.Sharable
    private final class Rest extends ChannelInboundHandlerAdapter {
        @Override public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) { ctx.fireChannelRead(msg); return; }
            var req = (FullHttpRequest) msg;
            int status = 200;
            JsonElement out;
            try {
                var uri = URI.create(req.uri());
                var body = req.content().toString(UTF_8);
                var in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                synchronized (Backend.this) {
                    var path = uri.getPath().replaceAll("^/+|/+$", "");
                    out = gson.toJsonTree(route(req.method() + " " + path, query(uri.getRawQuery()), in, req.headers()));
                }
            } catch (Http e) {
                status = e.status;
                out = obj("code", e.getMessage(), "message", e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                out = obj("code", "bad-request", "message", String.valueOf(e));
            } finally {
                req.release();
            }
            System.out.println(req.method() + " " + req.uri() + " -> " + status);
            var res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                Unpooled.copiedBuffer(out.toString(), UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            ctx.channel().writeAndFlush(res); // from the tail, through the HTTP encoder further down the pipeline
        }
    }

    private Object route(String r, Map<String, List<String>> q, JsonObject in, HttpHeaders h) {
        if (at(r, "POST login/code")) return requestCode(s(in, "username"), s(in, "operatorGroupId"));
        if (at(r, "POST login")) return login(in);
        if (at(r, "GET refresh")) return refreshTokens(h.get("X-Auth-Token-Refresh"), h.get("X-Auth-Token"));
        if (at(r, "GET debug/login-code")) return obj("code", loginCode(q1(q, "username")));
        if (at(r, "POST debug/payments/(\\d+)/state")) { setPaymentState(n(1), q1(q, "state"), q1(q, "error")); return payment(row("payments", n(1))); }
        // Reached before a session exists (signup, its product and coupon steps, the update check).
        if (at(r, "POST signup")) { group(q1(q, "operatorGroupId")); return signup(in); }
        if (at(r, "GET apps/([^/]+)/update")) return obj("minimumAppVersion", s(og(), "minimumAppVersion"));
        if (at(r, "GET operator-groups/([^/]+)/properties")) { group(g.group(1)); return obj("eulaUrl", s(og(), "eulaUrl"), "defaultReceiptDeliveryMethod", s(og(), "defaultReceiptDeliveryMethod")); }
        if (at(r, "GET operator-groups/([^/]+)/payment-providers/(\\w+)/token")) { group(g.group(1)); return obj("token", g.group(2).toLowerCase() + "-client-token-" + UUID.randomUUID()); }
        if (at(r, "GET coupons/([^/]+)")) { group(q1(q, "operatorGroupId")); return couponProperties(coupon(g.group(1)), 0); }
        if (at(r, "GET coupons/([^/]+)/public")) {
            var c = coupon(g.group(1));
            var site = row("sites", Integer.parseInt(q1(q, "siteId")));
            boolean ok = c != null && in(c, "siteIds", i(site, "id")) && i(site, "operatorId") == Integer.parseInt(q1(q, "operatorId"));
            return ok ? List.of(couponProperties(c, i(site, "id"))) : List.of();
        }
        if (at(r, "GET sites")) { group(q1(q, "operatorGroupId")); return rows("sites", x -> true).stream().map(this::site).toList(); }
        if (at(r, "GET sites/(\\d+)")) return site(row("sites", n(1)));
        if (at(r, "GET sites/(\\d+)/equipment")) return rows("equipment", e -> i(e, "siteId") == n(1));
        if (at(r, "GET sites/(\\d+)/products")) return products(row("sites", n(1)), q1(q, "upgradeSubscriptionId"), q1(q, "coupon"));

        var tok = h.get("X-Auth-Token");
        // Sign-up verifies its instrument before the account exists: such a verification is the operator group's,
        // of no customer (0), and the signup body names it.
        if (tok == null && at(r, "POST payment-method-verifications")) return verification(null, in);
        if (tok == null && at(r, "GET payment-method-verifications/(\\d+)")) return out(ownRow("verifications", n(1), 0), "customerId", "operatorGroupId");
        var me = userOf(tok);
        if (me == null) throw new Http(401, access.containsKey(tok) ? "expired-token" : "unauthorized");
        int cid = i(me, "customerId");
        var customer = find("customers", cid); // none for a user without a customer
        if (at(r, "GET users/self")) return me;
        if (at(r, "GET users")) { own(Integer.parseInt(q1(q, "customerId")), cid); return rows("users", u -> i(u, "customerId") == cid && !b(u, "archived")); }
        if (at(r, "POST users")) return createUser(me, in);
        if (at(r, "PUT users/(\\d+)")) return updateUser(me, user(n(1), cid), in);
        if (at(r, "POST users/(\\d+)/archive")) { admin(me); user(n(1), cid).addProperty("archived", true); return new JsonObject(); }
        if (at(r, "(GET|PUT|POST) customers/(\\d+).*")) own(Integer.parseInt(g.group(2)), cid);
        if (at(r, "GET customers/(\\d+)")) return customer(customer);
        if (at(r, "PUT customers/(\\d+)")) return updateCustomer(customer, in);
        if (at(r, "POST customers/(\\d+)/payment-methods")) return addMethod(customer, in);
        if (at(r, "POST customers/(\\d+)/coupons")) {
            if (coupon(s(in, "name")) == null) throw new Http(404, "coupon-not-found");
            customer.getAsJsonArray("customerships").add(obj("operatorId", i(in, "operatorId"), "coupon", s(in, "name")));
            return new JsonObject();
        }
        if (at(r, "GET customers/(\\d+)/loyalty-wash")) return loyalty(customer);
        if (at(r, "GET customers/(\\d+)/bookings")) {
            var now = DATE.format(Instant.now());
            return rows("bookings", k -> i(k, "customerId") == cid && s(k, "start").compareTo(now) > 0).stream().map(k -> obj("id", i(k, "id"),
                "start", s(k, "start"), "siteId", i(k, "siteId"), "vehicleId", i(k, "vehicleId"),
                "bookingProduct", obj("product", priced(row("products", i(k, "productId")), i(k, "siteId"), null)))).toList();
        }
        if (at(r, "GET vehicles")) return rows("vehicles", v -> i(v, "customerId") == cid && !b(v, "archived")).stream().map(this::vehicle).toList();
        if (at(r, "GET vehicles/(\\d+)")) return vehicle(ownRow("vehicles", n(1), cid));
        if (at(r, "POST vehicles")) return createVehicle(me, customer, in);
        if (at(r, "PUT vehicles/(\\d+)")) return updateVehicle(me, ownRow("vehicles", n(1), cid), in);
        if (at(r, "POST vehicles/(\\d+)/archive")) {
            var v = ownRow("vehicles", n(1), cid);
            v.addProperty("archived", true);
            if (v.has("subscriptionId")) cancel(row("permissions", i(v, "subscriptionId")));
            return new JsonObject();
        }
        if (at(r, "(GET|POST) operation-permissions/(\\d+).*")) ownRow("vehicles", i(row("permissions", Integer.parseInt(g.group(2))), "vehicleId"), cid);
        if (at(r, "GET operation-permissions/(\\d+)")) return permission(row("permissions", n(1)));
        if (at(r, "POST operation-permissions/(\\d+)/cancel")) return permission(cancel(row("permissions", n(1))));
        if (at(r, "POST operation-permissions/(\\d+)/move")) return permission(move(row("permissions", n(1)), ownRow("vehicles", i(in, "vehicleId"), cid)));
        if (at(r, "POST products/(\\d+)/purchase")) return permission(purchase(me, n(1), ownRow("vehicles", i(in, "vehicleId"), cid), in));
        if (at(r, "GET payments")) {
            var states = q.get("state");
            return rows("payments", p -> i(p, "customerId") == cid && (states == null || states.contains(s(p, "state")))).stream()
                .sorted(Comparator.comparingInt(p -> -i(p, "id"))).map(this::payment).toList();
        }
        if (at(r, "GET payments/(\\d+)")) return payment(ownRow("payments", n(1), cid));
        if (at(r, "POST payments/(\\d+)/attempt")) return payment(attempt(ownRow("payments", n(1), cid), in));
        if (at(r, "POST payments/(\\d+)/capture")) return payment(finish(ownRow("payments", n(1), cid), "Captured", null));
        if (at(r, "POST payments/(\\d+)/revert")) return payment(finish(ownRow("payments", n(1), cid), "Closed", "PaymentCancelledByUser"));
        if (at(r, "POST payment-method-verifications")) return verification(cid, in);
        if (at(r, "GET payment-method-verifications/(\\d+)")) return out(ownRow("verifications", n(1), cid), "customerId");
        throw new Http(404, "not-found");
    }

    /** A verification of the customer [cid], or with none (0) of the operator group, and its Swedbank order. */
    private JsonObject verification(Integer cid, JsonObject in) {
        var v = insert("verifications", obj("customerId", cid, "operatorGroupId", cid == null ? s(og(), "id") : null,
            "instrumentType", s(in, "instrumentType"), "verified", false));
        v.add("swedbankPaymentDetails", swedbank("verifications", i(v, "id"), "0.00", "Verify " + s(in, "instrumentType")));
        return out(v, "customerId", "operatorGroupId");
    }

    // Users, codes and tokens

    private JsonObject requestCode(String username, String group) {
        group(group);
        var u = byName(username);
        if (u == null) throw new Http(404, "user-not-found");
        var code = codeFor(s(u, "username"));
        return obj("token", code[1], "codeSentBySms", !s(u, "username").contains("@"));
    }

    private String[] codeFor(String username) {
        var code = new String[]{String.format("%06d", random.nextInt(1_000_000)), UUID.randomUUID().toString()};
        codes.put(username, code);
        System.out.println("LOGIN CODE for " + username + ": " + code[0]);
        return code;
    }

    private JsonObject login(JsonObject in) {
        group(s(in, "operatorGroupId"));
        var u = byName(s(in, "username"));
        var code = u == null ? null : codes.get(s(u, "username"));
        if (code == null || !code[0].equals(s(in, "code")) || !code[1].equals(s(in, "loginToken"))) throw new Http(400, "invalid-code");
        codes.remove(s(u, "username"));
        return tokens(i(u, "id"));
    }

    private JsonObject tokens(int userId) {
        var jwt = "at." + UUID.randomUUID();
        var rt = "rt." + UUID.randomUUID();
        access.put(jwt, new long[]{userId, System.currentTimeMillis() + tokenSeconds * 1000});
        refresh.put(rt, userId);
        return obj("jwtToken", jwt, "refreshToken", rt);
    }

    private JsonObject refreshTokens(String rt, String jwt) {
        var userId = rt == null ? null : refresh.remove(rt);
        if (userId == null || find("users", userId) == null || b(find("users", userId), "archived")) throw new Http(401, "invalid-refresh-token");
        if (jwt != null) access.remove(jwt);
        return tokens(userId);
    }

    private JsonObject userOf(String token) {
        var t = token == null ? null : access.get(token);
        if (t == null || t[1] < System.currentTimeMillis()) return null;
        var u = find("users", (int) t[0]);
        return u == null || b(u, "archived") ? null : u;
    }

    private JsonObject byName(String username) {
        return rows("users", u -> s(u, "username").equalsIgnoreCase(String.valueOf(username)) && !b(u, "archived")).stream().findFirst().orElse(null);
    }

    private void admin(JsonObject me) { if (!"CustomerAdmin".equals(s(me, "role"))) throw new Http(403, "forbidden"); }

    private JsonObject user(int id, int cid) { var u = ownRow("users", id, cid); if (b(u, "archived")) throw new Http(404, "not-found"); return u; }

    private JsonObject createUser(JsonObject me, JsonObject in) {
        admin(me);
        if (s(in, "username") == null || s(in, "username").isBlank()) throw new Http(400, "username-required");
        if (byName(s(in, "username")) != null) throw new Http(409, "user-exists");
        var u = out(in, "customer", "loginCode", "loginCodeToken", "id");
        u.addProperty("customerId", i(me, "customerId"));
        u.addProperty("operatorGroupId", s(og(), "id"));
        if (s(u, "role") == null) u.addProperty("role", "Customer");
        return insert("users", u);
    }

    private JsonObject updateUser(JsonObject me, JsonObject u, JsonObject in) {
        if (i(u, "id") != i(me, "id")) admin(me);
        copy(in, u, "username", "firstName", "lastName", "phoneNumber", "emailMarketingEnabled", "smsMarketingEnabled");
        if ("CustomerAdmin".equals(s(me, "role"))) copy(in, u, "role");
        return u;
    }

    private JsonObject signup(JsonObject in) {
        var username = s(in, "email") != null ? s(in, "email") : s(in, "phoneNumber");
        if (username == null) throw new Http(400, "username-required");
        if (byName(username) != null) throw new Http(409, "user-exists");
        var sc = o(in, "customer") == null ? new JsonObject() : o(in, "customer");
        var c = obj("type", s(sc, "type") == null ? "PrivatePerson" : s(sc, "type"), "operatorGroupId", s(og(), "id"), "customerships", new JsonArray(),
            "payment", obj("address", o(o(sc, "payment"), "address"), "details", obj("receiptDeliveryMethod", s(og(), "defaultReceiptDeliveryMethod"))));
        copy(sc, c, "billingEmail", "companyName", "businessId", "primarySiteId");
        if (o(sc, "paymentMethod") != null) addMethod(c, o(sc, "paymentMethod"));
        insert("customers", c);
        if (sc.get("vehicles") instanceof JsonArray vs) for (var v : vs)
            insert("vehicles", obj("license", s(v.getAsJsonObject(), "license"), "name", s(v.getAsJsonObject(), "name"), "customerId", i(c, "id")));
        var u = insert("users", obj("username", username, "firstName", s(in, "firstName"), "lastName", s(in, "lastName"), "phoneNumber", s(in, "phoneNumber"),
            "emailMarketingEnabled", in.get("emailMarketingEnabled"), "smsMarketingEnabled", in.get("smsMarketingEnabled"), "language", s(in, "language"),
            "role", "CustomerAdmin", "customerId", i(c, "id"), "operatorGroupId", s(og(), "id")));
        var code = codeFor(username);
        var o = u.deepCopy();
        o.addProperty("loginCode", code[0]);
        o.addProperty("loginCodeToken", code[1]);
        return o;
    }

    // Customers and payment methods

    private JsonObject customer(JsonObject c) {
        var o = out(c, "loyalty");
        o.add("vehicles", gson.toJsonTree(rows("vehicles", v -> i(v, "customerId") == i(c, "id") && !b(v, "archived")).stream().map(this::vehicle).toList()));
        return o;
    }

    private JsonObject updateCustomer(JsonObject c, JsonObject in) {
        copy(in, c, "billingEmail", "companyName", "businessId", "primarySiteId");
        var p = o(in, "payment");
        if (p != null && o(p, "address") != null) o(c, "payment").add("address", o(p, "address"));
        if (p != null && o(p, "details") != null) o(c, "payment").add("details", o(p, "details"));
        return customer(c);
    }

    private JsonObject method(JsonObject c) { return o(o(c, "payment"), "paymentMethod"); }

    private JsonObject addMethod(JsonObject c, JsonObject in) {
        var provider = s(in, "provider") == null ? "Braintree" : s(in, "provider");
        var m = obj("id", ++seq, "provider", provider, "default", true);
        switch (provider) {
            case "Braintree" -> {
                var token = s(in, "paymentMethodNonce") != null ? s(in, "paymentMethodNonce") : s(in, "token");
                if (token == null) throw new Http(400, "token-required");
                if (s(in, "paymentMethodNonce") == null && needs3ds(token)) throw new Http(402, "verification-required");
                m.addProperty("token", token);
                m.addProperty("description", "Card ending " + card(token));
            }
            case "Swedbank" -> {
                var type = s(in, "instrumentType");
                if (in.has("verificationId")) {
                    var v = ownRow("verifications", i(in, "verificationId"), i(c, "id"));
                    v.addProperty("verified", true);
                    type = s(v, "instrumentType");
                    m.addProperty("verified", true);
                }
                m.addProperty("instrumentType", type);
                m.addProperty("description", type);
            }
            default -> {
                if (s(in, "phoneNumber") == null) throw new Http(400, "phone-number-required");
                m.addProperty("phoneNumber", s(in, "phoneNumber"));
                m.addProperty("description", provider + " " + s(in, "phoneNumber"));
            }
        }
        o(c, "payment").add("paymentMethod", m);
        return m;
    }

    private static String card(String token) { return token.startsWith("tokencc_") && token.length() >= 12 ? token.substring(8, 12) : "????"; }

    private boolean needs3ds(String token) { return token != null && db.getAsJsonArray("threeDSecureCards").contains(gson.toJsonTree(card(token))); }

    private JsonObject loyalty(JsonObject c) {
        if (o(c, "loyalty") == null) c.add("loyalty", obj("purchases", 0, "requiredPurchases", i(og(), "requiredPurchases"), "redeemedRewards", 0, "rewardQuantity", i(og(), "rewardQuantity")));
        return o(c, "loyalty");
    }

    // Sites, products and coupons

    private JsonObject site(JsonObject s) {
        var o = s.deepCopy();
        o.add("operator", row("operators", i(s, "operatorId")));
        o.add("availablePlanIds", gson.toJsonTree(rows("products", p -> "Plan".equals(s(p, "productType")) && in(p, "siteIds", i(s, "id"))).stream().map(p -> i(p, "id")).toList()));
        return o;
    }

    private List<JsonObject> products(JsonObject site, String upgradeId, String couponName) {
        int siteId = i(site, "id");
        var c = couponName == null ? null : coupon(couponName);
        var current = upgradeId == null ? null : row("permissions", Integer.parseInt(upgradeId));
        return rows("products", p -> in(p, "siteIds", siteId) && (current == null || "Plan".equals(s(p, "productType")) && i(p, "id") != i(current, "productId")))
            .stream().map(p -> priced(p, siteId, c)).toList();
    }

    /** The product as sold at the site (0: anywhere), with the coupon's discount where it applies. */
    private JsonObject priced(JsonObject p, int site, JsonObject coupon) {
        var sp = o(p, "sitePrices");
        var price = sp != null && sp.has("" + site) ? sp.get("" + site).getAsBigDecimal() : p.get("price").getAsBigDecimal();
        if (coupon != null && (site == 0 || in(coupon, "siteIds", site)) && in(coupon, "productIds", i(p, "id")))
            price = price.multiply(BigDecimal.valueOf(100 - i(coupon, "discountPercent"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        var o = out(p, "sitePrices", "siteIds");
        o.addProperty("price", price);
        return o;
    }

    private JsonObject coupon(String name) { return rows("coupons", c -> s(c, "name").equalsIgnoreCase(name)).stream().findFirst().orElse(null); }

    private JsonObject couponProperties(JsonObject c, int site) {
        if (c == null) throw new Http(404, "coupon-not-found");
        var o = out(c, "productIds", "discountPercent");
        o.add("products", gson.toJsonTree(rows("products", p -> in(c, "productIds", i(p, "id")) && (site == 0 || in(p, "siteIds", site))).stream().map(p -> priced(p, site, null)).toList()));
        return o;
    }

    // Vehicles, subscriptions and purchases

    private JsonObject vehicle(JsonObject v) {
        var o = out(v, "subscriptionId", "archived");
        if (v.has("subscriptionId")) {
            var p = row("permissions", i(v, "subscriptionId"));
            o.add("subscription", permission(p));
            o.addProperty("productId", i(p, "productId"));
            o.addProperty("siteId", i(p, "siteId"));
        }
        return o;
    }

    private JsonObject createVehicle(JsonObject me, JsonObject c, JsonObject in) {
        if (s(in, "license") == null || s(in, "license").isBlank()) throw new Http(400, "license-required");
        var v = insert("vehicles", obj("license", s(in, "license"), "name", s(in, "name"), "customerId", i(c, "id")));
        try {
            payAsYouGo(v, in);
            if (in.has("productId")) purchase(me, i(in, "productId"), v, in);
        } catch (Http e) {
            db.getAsJsonArray("vehicles").remove(v);
            throw e;
        }
        return vehicle(v);
    }

    private JsonObject updateVehicle(JsonObject me, JsonObject v, JsonObject in) {
        copy(in, v, "license", "name");
        payAsYouGo(v, in);
        var sub = v.has("subscriptionId") ? row("permissions", i(v, "subscriptionId")) : null;
        if (in.has("productId") && (sub == null || i(sub, "productId") != i(in, "productId"))) purchase(me, i(in, "productId"), v, in);
        else if (sub != null && in.has("cancelAutoRenew")) copy(in, sub, "cancelAutoRenew");
        return vehicle(v);
    }

    private void payAsYouGo(JsonObject v, JsonObject in) {
        if (!in.has("automaticPurchaseProductId") && !in.has("isPayAsYouGo")) return;
        var p = in.has("automaticPurchaseProductId") ? row("products", i(in, "automaticPurchaseProductId")) : null;
        v.addProperty("isPayAsYouGo", p != null);
        v.add("automaticPurchaseProductId", p == null ? null : p.get("id"));
        v.add("automaticPurchaseProductOperationId", p == null ? null : p.get("paygOperationId"));
    }

    private JsonObject purchase(JsonObject me, int productId, JsonObject v, JsonObject in) {
        var c = row("customers", i(v, "customerId"));
        var product = row("products", productId);
        int site = in.has("siteId") ? i(in, "siteId") : i(c, "primarySiteId");
        if (!in(product, "siteIds", site)) throw new Http(400, "product-not-sold-at-site");
        var coupon = s(in, "coupon") == null || s(in, "coupon").isBlank() ? null : coupon(s(in, "coupon"));
        if (coupon == null && s(in, "coupon") != null && !s(in, "coupon").isBlank()) throw new Http(404, "coupon-not-found");
        var priced = priced(product, site, coupon);
        boolean plan = "Plan".equals(s(product, "productType"));
        var pay = newPayment(c, s(product, "name"), priced.get("price").getAsBigDecimal(), s(product, "currency"), !plan);
        var perm = insert("permissions", obj("productId", productId, "vehicleId", i(v, "id"), "siteId", site, "cancelAutoRenew", b(in, "cancelAutoRenew"),
            "moveAllowed", plan, "paymentId", i(pay, "id"), "coupon", coupon == null ? null : s(coupon, "name")));
        if (plan) v.addProperty("subscriptionId", i(perm, "id"));
        return perm;
    }

    private JsonObject permission(JsonObject p) {
        var o = out(p, "paymentId", "coupon");
        o.add("product", priced(row("products", i(p, "productId")), i(p, "siteId"), null));
        if (p.has("paymentId")) o.add("payment", payment(row("payments", i(p, "paymentId"))));
        return o;
    }

    private JsonObject cancel(JsonObject p) {
        p.addProperty("cancelAutoRenew", true);
        if (!p.has("fixedTermEnd"))
            p.addProperty("fixedTermEnd", DATE.format(Instant.now().atZone(ZoneOffset.UTC).plusMonths(Math.max(1, i(row("products", i(p, "productId")), "periodMonths")))));
        return p;
    }

    private JsonObject move(JsonObject p, JsonObject to) {
        if (!b(p, "moveAllowed")) throw new Http(409, "move-not-allowed");
        var from = row("vehicles", i(p, "vehicleId"));
        if (i(from, "subscriptionId") == i(p, "id")) from.remove("subscriptionId");
        to.addProperty("subscriptionId", i(p, "id"));
        p.addProperty("vehicleId", i(to, "id"));
        return p;
    }

    // Payments

    private JsonObject newPayment(JsonObject c, String description, BigDecimal total, String currency, boolean loyalty) {
        var m = method(c);
        if (total.signum() > 0 && m == null) throw new Http(402, "payment-method-required");
        var t = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
        var provider = m == null ? null : s(m, "provider");
        var p = insert("payments", obj("customerId", i(c, "id"), "methodId", m == null ? null : i(m, "id"), "provider", provider, "total", t,
            "currency", currency, "loyalty", loyalty, "items", List.of(obj("description", description, "total", t))));
        if (total.signum() == 0 || "Braintree".equals(provider) && !needs3ds(s(m, "token")) || "Swedbank".equals(provider) && b(m, "verified")) {
            setState(p, "Captured", null);
        } else if ("Braintree".equals(provider)) {
            p.addProperty("requiresAuthentication", true);
            setState(p, "Authenticating", null);
        } else {
            p.addProperty("requiresAuthorization", true);
            if ("Vipps".equals(provider)) p.add("vippsPaymentDetails", obj("url", "vipps://payment?id=" + i(p, "id")));
            setState(p, "Authorizing", null);
        }
        return p;
    }

    private boolean pending(JsonObject p) { return List.of("Authenticating", "Authorizing").contains(s(p, "state")); }

    private JsonObject attempt(JsonObject p, JsonObject in) {
        if (!pending(p)) throw new Http(409, "payment-not-pending");
        p.addProperty("attempts", i(p, "attempts") + 1);
        var m = method(row("customers", i(p, "customerId")));
        switch (String.valueOf(s(p, "provider"))) {
            case "Braintree" -> {
                if (b(in, "authenticated") && s(in, "nonce") != null || !needs3ds(s(m, "token"))) setState(p, "Captured", null);
                else p.add("braintreePaymentDetails", obj("paymentMethodNonce", s(m, "token"), "isFirstPaymentForPaymentMethod",
                    rows("payments", x -> i(x, "methodId") == i(p, "methodId") && "Captured".equals(s(x, "state"))).isEmpty()));
            }
            case "Swedbank" -> p.add("swedbankPaymentDetails", swedbank("payments", i(p, "id"), s(p, "total"), s(p.getAsJsonArray("items").get(0).getAsJsonObject(), "description")));
            default -> { }
        }
        return p;
    }

    private JsonObject finish(JsonObject p, String state, String error) {
        if (state.equals(s(p, "state"))) return p;
        if (!pending(p)) throw new Http(409, "payment-not-pending");
        setState(p, state, error);
        return p;
    }

    private void setState(JsonObject p, String state, String error) {
        p.addProperty("state", state);
        boolean done = !pending(p);
        if (done) { p.addProperty("requiresAuthentication", false); p.addProperty("requiresAuthorization", false); }
        if (error != null) p.add("lastAttemptErrorDetails", obj("type", error));
        var c = row("customers", i(p, "customerId"));
        if (state.equals("Captured")) {
            p.addProperty("authorizedAt", DATE.format(Instant.now()));
            if (b(p, "loyalty")) loyalty(c).addProperty("purchases", i(loyalty(c), "purchases") + 1);
            if (method(c) != null && i(method(c), "id") == i(p, "methodId") && "Swedbank".equals(s(method(c), "provider"))) method(c).addProperty("verified", true);
        }
        if (state.equals("Closed")) // an unpaid subscription ends with its payment
            for (var perm : rows("permissions", x -> i(x, "paymentId") == i(p, "id")))
                rows("vehicles", v -> v.has("subscriptionId") && i(v, "subscriptionId") == i(perm, "id")).forEach(v -> v.remove("subscriptionId"));
        var msg = new LinkedHashMap<String, Object>();
        msg.put("id", i(p, "id"));
        msg.put("state", state);
        if (p.has("lastAttemptErrorDetails")) msg.put("lastAttemptErrorDetails", Map.of("type", s(o(p, "lastAttemptErrorDetails"), "type")));
        if (io != null) io.getRoomOperations("customer-" + i(c, "id")).sendEvent("payment", msg);
    }

    private JsonObject payment(JsonObject p) { return out(p, "customerId", "methodId", "loyalty"); }

    /** A Swedbank Pay order for a payment or verification; its URLs are only handed to the SDK stand-in. */
    private JsonObject swedbank(String kind, int id, String total, String description) {
        var u = baseUrl() + "swedbank/" + kind + "/" + id + "/";
        return obj("paymentOrderId", "/psp/paymentorders/" + UUID.randomUUID(), "viewPaymentOrderUrl", u + "view", "webViewBaseUrl", baseUrl(),
            "completeUrl", u + "complete", "cancelUrl", u + "cancel", "paymentUrl", u + "payment", "termsOfServiceUrl", u + "terms",
            "currency", s(og(), "currency"), "amount", new BigDecimal(total).movePointRight(2).longValue(), "description", description);
    }

    // Tables and JSON

    private JsonObject og() { return db.getAsJsonObject("operatorGroup"); }

    private void group(String id) { if (!s(og(), "id").equals(id)) throw new Http(404, "operator-group-not-found"); }

    private List<JsonObject> rows(String table, Predicate<JsonObject> p) {
        if (!db.has(table)) db.add(table, new JsonArray());
        var l = new ArrayList<JsonObject>();
        for (var e : db.getAsJsonArray(table)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String table, int id) { return rows(table, o -> i(o, "id") == id).stream().findFirst().orElse(null); }

    private JsonObject row(String table, int id) {
        var o = find(table, id);
        if (o == null) throw new Http(404, "not-found");
        return o;
    }

    /** A row of the caller's customer; another customer's is not found. */
    private JsonObject ownRow(String table, int id, int cid) {
        var o = row(table, id);
        if (i(o, "customerId") != cid) throw new Http(404, "not-found");
        return o;
    }

    private static void own(int id, int cid) { if (id != cid) throw new Http(403, "forbidden"); }

    private JsonObject insert(String table, JsonObject o) {
        o.addProperty("id", rows(table, x -> true).stream().mapToInt(x -> i(x, "id")).max().orElse(0) + 1);
        db.getAsJsonArray(table).add(o);
        return o;
    }

    private boolean at(String route, String pattern) {
        var m = Pattern.compile(pattern).matcher(route);
        if (m.matches()) g = m;
        return m.matches();
    }

    private int n(int group) { return Integer.parseInt(g.group(group)); }

    private JsonObject obj(Object... kv) {
        var o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) if (kv[k + 1] != null) o.add((String) kv[k], gson.toJsonTree(kv[k + 1]));
        return o;
    }

    private static JsonObject out(JsonObject o, String... drop) {
        var c = o.deepCopy();
        for (var k : drop) c.remove(k);
        return c;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) { for (var k : keys) if (from.has(k)) to.add(k, from.get(k)); }

    private static JsonObject o(JsonObject o, String k) {
        return o != null && o.get(k) instanceof JsonObject v ? v : null;
    }

    private static String s(JsonObject o, String k) { return o == null || o.get(k) == null || o.get(k).isJsonNull() ? null : o.get(k).getAsString(); }

    private static int i(JsonObject o, String k) { return o == null || o.get(k) == null || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt(); }

    private static boolean b(JsonObject o, String k) { return o != null && o.get(k) != null && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }

    /** Whether the id is in the array o[k]; a missing array means every id. */
    private static boolean in(JsonObject o, String k, int id) {
        return !(o.get(k) instanceof JsonArray a) || a.contains(new JsonPrimitive(id));
    }

    private static String q1(Map<String, List<String>> q, String k) { return q.containsKey(k) ? q.get(k).get(0) : null; }

    private static Map<String, List<String>> query(String raw) {
        var m = new HashMap<String, List<String>>();
        if (raw != null) for (var kv : raw.split("&")) {
            var p = kv.split("=", 2);
            m.computeIfAbsent(URLDecoder.decode(p[0], UTF_8), k -> new ArrayList<>()).add(p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return m;
    }
}
