/*
 * Requests reach handle (under /api/) or chart (under /chart/). handle parses the body and runs
 * call while holding the class lock, so the static lists and counters stay consistent across
 * server threads; a null from call becomes a 404 and any RuntimeException becomes a 400, and chart
 * takes the same lock while it reads results. call answers the calls that need no account first,
 * then finds the user for the names in USER_CALLS before its second switch. Every balance change
 * also adds a txns row, through txn or credit. declareResult records or completes today's result
 * through declare, then settles pending bids with outcome, kind and rate; load must run first, as
 * start does, since all this state is static and set there.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/*
 * Backend stand-in: the app's real server cannot be reached from here, so this small program takes its
 * place on this machine. It serves the calls of com.dorrerio.network.ApiService as POST /api/<method> with
 * JSON bodies, answering from in-memory state that starts from seed.json (beside this file, read from the
 * class path) and changes with every call: accounts, wallet ledger, bank details, bids and their settlement.
 * One call exists only here: POST /api/declareResult {game_id, open_panna?, close_panna?} records today's
 * result of a market and settles its bids by the game rates. GET /chart/<game id> is a market's chart page:
 * its results as an HTML table; getGames answers each seeded chart_url ("chart/<id>") as such an address.
 *
 * Run: java -Dstub.port=8080 -cp <classes>:<gson jar> stub.BackendStub (127.0.0.1, port 8080 by default).
 * In-process: HttpServer s = BackendStub.start(0); BackendStub.port(s) gives the bound port. Each start
 * reloads the seed.
 */
public final class BackendStub {
    static final String[] BID_KEYS = {"open_digit", "close_digit", "open_panna", "close_panna"};
    static final List<String> USER_CALLS = List.of("getProfile", "updateProfile", "getWalletBalance", "createDeposit",
            "submitWithdraw", "getWalletHistory", "getWithdrawalHistory", "getBankDetails", "saveBankDetails", "placeBid",
            "getUsedDigits", "getWinnings");
    static JsonObject seed;
    static List<JsonObject> users, txns, bids, results;
    static int nextUserId, nextBidId;
    static String base;

    public static HttpServer start(int port) throws IOException {
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", BackendStub::handle);
        server.createContext("/chart/", BackendStub::chart);
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + port(server) + "/";
        return server;
    }

    public static int port(HttpServer server) {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.getInteger("stub.port", 8080));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port(server) + "/");
    }

    static synchronized void load() throws IOException {
        try (Reader r = new InputStreamReader(BackendStub.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        users = list(seed.getAsJsonArray("users"));
        txns = new ArrayList<>();
        bids = new ArrayList<>();
        results = new ArrayList<>();
        nextUserId = 1;
        nextBidId = 1;
        for (JsonObject u : users) {
            nextUserId = Math.max(nextUserId, u.get("user_id").getAsInt() + 1);
            if (!u.has("joined_date")) u.addProperty("joined_date", today());
        }
        for (JsonObject r : list(seed.getAsJsonArray("results"))) declare(r);
    }

    static void handle(HttpExchange ex) throws IOException {
        JsonObject out;
        int code = 200;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            synchronized (BackendStub.class) {
                out = call(name, in);
            }
            if (out == null) {
                code = 404;
                out = fail("Unknown call: " + name);
            }
        } catch (RuntimeException e) {
            code = 400;
            out = fail("Bad request: " + e.getMessage());
        }
        send(ex, code, "application/json", out.toString());
    }

    /** A market's chart page: the stand-in's results of that market, a row a day. */
    static void chart(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/chart/".length());
        StringBuilder html = new StringBuilder();
        synchronized (BackendStub.class) {
            for (JsonObject r : results) {
                if (!s(r, "game_id").equals(id)) continue;
                JsonObject o = shown(r);
                html.append("<tr><td>").append(s(r, "date")).append("</td><td>").append(s(o, "open_panna"))
                        .append("</td><td>").append(s(o, "open_digit")).append(s(o, "close_digit"))
                        .append("</td><td>").append(s(o, "close_panna")).append("</td></tr>\n");
            }
        }
        send(ex, 200, "text/html", "<html><body><table border=\"1\">\n<tr><th>Date</th><th>Open</th><th>Jodi</th><th>Close</th></tr>\n"
                + html + "</table></body></html>");
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static JsonObject call(String name, JsonObject in) {
        String missing;
        switch (name) {
            case "getSettings": return ok(null, seed.get("settings"));
            case "getContact": return ok(null, seed.get("contact"));
            case "getAppVersion": return ok(null, seed.get("app_version"));
            case "getGameRates": return ok(null, obj("rates", seed.get("rates")));
            case "getGames": {
                String type = has(in, "market_type") ? s(in, "market_type") : "Market";
                JsonArray games = new JsonArray();
                for (JsonObject g : list(seed.getAsJsonArray("games"))) {
                    if (!s(g, "market_type").equalsIgnoreCase(type)) continue;
                    JsonObject r = resultOf(g.get("id").getAsInt(), today());
                    if (r != null) g.add("result", shown(r));
                    if (has(g, "chart_url")) g.addProperty("chart_url", base + s(g, "chart_url"));
                    games.add(g);
                }
                return ok(null, obj("games", games));
            }
            case "getResults": {
                int limit = has(in, "limit") ? (int) num(in, "limit") : Integer.MAX_VALUE;
                JsonArray out = new JsonArray();
                for (JsonObject r : results) if (r.get("date").getAsString().equals(today()) && out.size() < limit) out.add(shown(r));
                return ok(null, obj("results", out));
            }
            case "getNotifications": {
                int userId = has(in, "user_id") ? (int) num(in, "user_id") : 0;
                int lastSeen = has(in, "last_seen_id") ? (int) num(in, "last_seen_id") : 0;
                int unread = 0;
                for (JsonObject n : list(seed.getAsJsonArray("notifications"))) {
                    int to = n.get("user_id").getAsInt();
                    if (n.get("id").getAsInt() > lastSeen && (to == 0 || to == userId)) unread++;
                }
                return ok(null, obj("unread_count", unread));
            }
            case "checkMobile": {
                if ((missing = missing(in, "mobile")) != null) return fail(missing);
                JsonObject u = user(s(in, "mobile"), false);
                JsonObject d = obj("exists", u != null);
                if (u != null) {
                    d.addProperty("status", s(u, "status"));
                    d.addProperty("name", s(u, "name"));
                }
                return ok(null, d);
            }
            case "login": {
                if ((missing = missing(in, "mobile", "password")) != null) return fail(missing);
                JsonObject u = user(s(in, "mobile"), false);
                if (u == null) return fail("Mobile number not registered");
                if (!s(u, "password").equals(s(in, "password"))) return fail("Incorrect password");
                if (!"Active".equalsIgnoreCase(s(u, "status"))) return fail("Account is " + s(u, "status") + ". Contact support.");
                if (has(in, "firebase_token")) u.addProperty("firebase_token", s(in, "firebase_token"));
                return ok("Login successful", loginData(u));
            }
            case "register": {
                if ((missing = missing(in, "name", "mobile", "password")) != null) return fail(missing);
                if (user(s(in, "mobile"), false) != null) return fail("Mobile number already registered. Please login.");
                JsonObject u = new JsonObject();
                u.addProperty("user_id", nextUserId++);
                for (String k : new String[]{"name", "mobile", "password", "firebase_token"}) u.addProperty(k, s(in, k));
                u.addProperty("balance", 0);
                u.addProperty("email", "");
                u.addProperty("status", "Active");
                u.addProperty("joined_date", today());
                users.add(u);
                double bonus = num(settings(), "welcome_bonus");
                if (bonus > 0) credit(u, bonus, "admin", "Welcome bonus");
                return ok("Registration successful", loginData(u));
            }
            case "changePassword": {
                if ((missing = missing(in, "user_id", "current_password", "new_password")) != null) return fail(missing);
                JsonObject u = null;
                for (JsonObject x : users) if (s(x, "user_id").equals(s(in, "user_id"))) u = x;
                if (u == null) return fail("User not found");
                if (!s(u, "password").equals(s(in, "current_password"))) return fail("Current password is incorrect");
                u.addProperty("password", s(in, "new_password"));
                return ok("Password changed successfully", null);
            }
            case "declareResult": return declareResult(in);
        }
        // Every call below is made for one user, named by "mobile" (the mobile number, or the user id; the profile
        // calls take the mobile number only).
        if (!USER_CALLS.contains(name)) return null;
        if ((missing = missing(in, "mobile")) != null) return fail(missing);
        JsonObject u = user(s(in, "mobile"), !name.endsWith("Profile"));
        if (u == null) return fail("User not found");
        int uid = u.get("user_id").getAsInt();
        switch (name) {
            case "getProfile": {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"name", "email", "joined_date", "status"}) d.addProperty(k, s(u, k));
                return ok(null, d);
            }
            case "updateProfile":
                if ((missing = missing(in, "name")) != null) return fail(missing);
                u.addProperty("name", s(in, "name"));
                if (has(in, "email")) u.addProperty("email", s(in, "email"));
                return ok("Profile updated", null);
            case "getWalletBalance":
                return ok(null, obj("balance", money(balance(u))));
            case "createDeposit": {
                if ((missing = missing(in, "amount", "utr")) != null) return fail(missing);
                double amount = num(in, "amount");
                if (!(amount > 0)) return fail("Invalid amount");
                String status = has(in, "status") ? s(in, "status") : "success";
                String remark = "UPI deposit " + s(in, "utr") + (has(in, "txn_id") ? " / " + s(in, "txn_id") : "");
                if (status.equalsIgnoreCase("success")) credit(u, amount, "deposit", remark);
                else txn(u, "received", "deposit", status.toLowerCase(Locale.ROOT), amount, remark);
                return ok("Deposit recorded", null);
            }
            case "submitWithdraw": {
                if ((missing = missing(in, "amount", "method")) != null) return fail(missing);
                double amount = num(in, "amount");
                JsonObject st = settings();
                String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                if (now.compareTo(s(st, "withdraw_open_time")) < 0 || now.compareTo(s(st, "withdraw_close_time")) >= 0)
                    return fail("Withdrawals are open from " + s(st, "withdraw_open_time") + " to " + s(st, "withdraw_close_time"));
                if (!(amount >= num(st, "min_withdraw"))) return fail("Minimum withdrawal is ₹" + s(st, "min_withdraw"));
                if (amount > num(st, "max_withdraw")) return fail("Maximum withdrawal is ₹" + s(st, "max_withdraw"));
                if (amount > balance(u)) return fail("Insufficient balance");
                txn(u, "paid", "withdraw", "pending", amount, s(in, "method") + (has(in, "remark") ? ": " + s(in, "remark") : ""));
                return ok("Withdraw request sent successfully.", null);
            }
            case "getWalletHistory":
            case "getWithdrawalHistory": {
                String date = has(in, "date") ? s(in, "date") : null;
                int limit = has(in, "limit") ? (int) num(in, "limit") : Integer.MAX_VALUE;
                JsonArray items = new JsonArray();
                for (int i = txns.size() - 1; i >= 0 && items.size() < limit; i--) {
                    JsonObject t = txns.get(i);
                    if (t.get("user_id").getAsInt() != uid || (date != null && !date.equals(s(t, "date")))) continue;
                    if (name.equals("getWithdrawalHistory") && !"withdraw".equals(s(t, "mode"))) continue;
                    JsonObject row = t.deepCopy();
                    row.remove("user_id");
                    items.add(row);
                }
                return ok(null, obj("items", items));
            }
            case "getBankDetails":
                return u.has("bank") ? ok(null, u.get("bank")) : fail("No bank details saved");
            case "saveBankDetails": {
                if ((missing = missing(in, "account_holder", "account_number", "ifsc")) != null) return fail(missing);
                JsonObject bank = new JsonObject();
                for (String k : new String[]{"account_holder", "account_number", "ifsc", "bank_name", "branch"})
                    bank.addProperty(k, has(in, k) ? s(in, k) : "");
                bank.addProperty("ifsc", s(bank, "ifsc").toUpperCase(Locale.ROOT));
                u.add("bank", bank);
                return ok("Bank details saved", null);
            }
            case "placeBid": {
                if ((missing = missing(in, "game_name", "amount", "session")) != null) return fail(missing);
                if (!has(in, "open_digit") && !has(in, "close_digit") && !has(in, "open_panna") && !has(in, "close_panna"))
                    return fail("Missing fields: digit or panna");
                if (game(s(in, "game_name")) == null) return fail("Unknown game: " + s(in, "game_name"));
                double amount = num(in, "amount");
                if (!(amount > 0)) return fail("Invalid amount");
                if (amount > balance(u)) return fail("Insufficient balance");
                u.addProperty("balance", balance(u) - amount);
                JsonObject bid = new JsonObject();
                bid.addProperty("id", nextBidId++);
                bid.addProperty("user_id", uid);
                bid.addProperty("game_name", game(s(in, "game_name")).get("game_name").getAsString());
                bid.addProperty("game_type", has(in, "game_type") ? s(in, "game_type") : "");
                bid.addProperty("session", s(in, "session").toLowerCase(Locale.ROOT));
                for (String k : BID_KEYS) if (has(in, k)) bid.addProperty(k, s(in, k));
                bid.addProperty("amount", amount);
                bid.addProperty("win_amount", 0);
                bid.addProperty("status", "pending");
                bid.addProperty("date", today());
                bid.addProperty("time", clock());
                bids.add(bid);
                txn(u, "paid", "bid", "success", amount, "Bid Placed - " + s(bid, "game_name"));
                return ok("Bid placed successfully", null);
            }
            case "getUsedDigits": {
                if ((missing = missing(in, "game_name")) != null) return fail(missing);
                TreeSet<String> open = new TreeSet<>(), close = new TreeSet<>();
                for (JsonObject b : bids) {
                    if (b.get("user_id").getAsInt() != uid || !s(b, "date").equals(today()) || !s(b, "game_name").equalsIgnoreCase(s(in, "game_name"))) continue;
                    if (!kind(b).equals("Single Digit")) continue;
                    if (has(b, "open_digit")) open.add(s(b, "open_digit"));
                    else close.add(s(b, "close_digit"));
                }
                JsonObject d = new JsonObject();
                d.add("open_digits", strings(open));
                d.add("close_digits", strings(close));
                return ok(null, d);
            }
            case "getWinnings": {
                String date = has(in, "date") ? s(in, "date") : today();
                String filter = has(in, "filter") ? s(in, "filter").toLowerCase(Locale.ROOT) : "all";
                int page = Math.max(1, has(in, "page") ? (int) num(in, "page") : 1), size = 20, seen = 0;
                JsonArray items = new JsonArray();
                boolean more = false;
                for (int i = bids.size() - 1; i >= 0; i--) {
                    JsonObject b = bids.get(i);
                    if (b.get("user_id").getAsInt() != uid || !s(b, "date").equals(date)) continue;
                    if (!filter.equals("all") && !filter.equals(s(b, "status"))) continue;
                    if (seen++ < (page - 1) * size) continue;
                    if (items.size() == size) { more = true; break; }
                    String open = has(b, "open_digit") ? s(b, "open_digit") : s(b, "open_panna");
                    String close = has(b, "close_digit") ? s(b, "close_digit") : s(b, "close_panna");
                    JsonObject w = new JsonObject();
                    w.addProperty("game_name", s(b, "game_name"));
                    w.addProperty("game_type", kind(b));
                    w.addProperty("session", s(b, "session"));
                    w.addProperty("digit", open == null ? close : close == null ? open : open + "-" + close);
                    w.addProperty("points", b.get("amount").getAsDouble());
                    w.addProperty("win_amount", b.get("win_amount").getAsDouble());
                    for (String k : new String[]{"status", "date", "time"}) w.addProperty(k, s(b, k));
                    items.add(w);
                }
                JsonObject out = ok(null, items);
                out.addProperty("has_more", more);
                return out;
            }
        }
        return null;
    }

    static JsonObject declareResult(JsonObject in) {
        if (!has(in, "game_id")) return fail("Missing fields: game_id");
        if (!has(in, "open_panna") && !has(in, "close_panna")) return fail("Missing fields: open_panna or close_panna");
        for (String k : new String[]{"open_panna", "close_panna"})
            if (has(in, k) && !s(in, k).matches("\\d{3}")) return fail("Panna must be 3 digits: " + k);
        JsonObject g = null;
        for (JsonObject x : list(seed.getAsJsonArray("games"))) if (x.get("id").getAsInt() == (int) num(in, "game_id")) g = x;
        if (g == null) return fail("Unknown game");
        in.addProperty("game_id", g.get("id").getAsInt());
        JsonObject r = declare(in);
        int settled = 0;
        for (JsonObject b : bids) {
            if (!"pending".equals(s(b, "status")) || !s(b, "game_name").equals(s(r, "game_name")) || !s(b, "date").equals(s(r, "date"))) continue;
            Boolean won = outcome(b, r);
            if (won == null) continue;
            settled++;
            b.addProperty("status", won ? "won" : "lost");
            if (!won) continue;
            double win = b.get("amount").getAsDouble() * rate(kind(b));
            b.addProperty("win_amount", win);
            for (JsonObject u : users) if (u.get("user_id").getAsInt() == b.get("user_id").getAsInt()) credit(u, win, "winning", "Winning - " + s(b, "game_name"));
        }
        JsonObject d = shown(r);
        d.addProperty("settled", settled);
        return ok("Result declared", d);
    }

    /** Records (or completes) today's result of a market; digits are the last digit of the panna's sum. */
    static JsonObject declare(JsonObject in) {
        int gameId = in.get("game_id").getAsInt();
        JsonObject r = resultOf(gameId, today());
        if (r == null) {
            r = new JsonObject();
            r.addProperty("game_id", gameId);
            for (JsonObject g : list(seed.getAsJsonArray("games"))) if (g.get("id").getAsInt() == gameId) r.addProperty("game_name", s(g, "game_name"));
            r.addProperty("date", today());
            results.add(r);
        }
        for (String side : new String[]{"open", "close"}) {
            String panna = s(in, side + "_panna");
            if (panna == null) continue;
            r.addProperty(side + "_panna", panna);
            r.addProperty(side + "_digit", String.valueOf(panna.chars().map(c -> c - '0').sum() % 10));
        }
        return r;
    }

    /** True/false once the result holds every part the bid names; null while a part is still undeclared. */
    static Boolean outcome(JsonObject b, JsonObject r) {
        boolean won = true;
        for (String k : BID_KEYS) {
            String v = s(b, k);
            if (v == null) continue;
            String want = s(r, k);
            if (k.equals("open_digit") && v.length() == 2) want = s(r, "close_digit") == null ? null : s(r, "open_digit") + s(r, "close_digit");
            if (want == null) return null;
            won &= v.equals(want);
        }
        return won;
    }

    /** The game-rate name of a bid, from the fields it carries. */
    static String kind(JsonObject b) {
        String od = s(b, "open_digit"), cd = s(b, "close_digit"), op = s(b, "open_panna"), cp = s(b, "close_panna");
        if (op != null && cp != null) return "Full Sangam";
        if ((od != null && cp != null) || (op != null && cd != null)) return "Half Sangam";
        if (od != null && od.length() == 2) return "Jodi Digit";
        if (od != null || cd != null) return "Single Digit";
        long distinct = (op != null ? op : cp).chars().distinct().count();
        return distinct == 3 ? "Single Panna" : distinct == 2 ? "Double Panna" : "Triple Panna";
    }

    /** Payout per point: win / bet of the named rate. */
    static double rate(String kind) {
        for (JsonObject r : list(seed.getAsJsonArray("rates")))
            if (s(r, "name").equalsIgnoreCase(kind)) return num(r, "win") / num(r, "bet");
        return 0;
    }

    static JsonObject resultOf(int gameId, String date) {
        for (JsonObject r : results) if (r.get("game_id").getAsInt() == gameId && s(r, "date").equals(date)) return r;
        return null;
    }

    /** A result as the app reads it: undeclared parts shown as "---" / "-". */
    static JsonObject shown(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("game_name", s(r, "game_name"));
        for (String k : new String[]{"open_panna", "open_digit", "close_panna", "close_digit"})
            o.addProperty(k, has(r, k) ? s(r, k) : k.endsWith("panna") ? "---" : "-");
        return o;
    }

    static JsonObject game(String name) {
        for (JsonObject g : list(seed.getAsJsonArray("games"))) if (s(g, "game_name").equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    /** The user with this mobile number; with orId, also the user with this user id (some screens send it as "mobile"). */
    static JsonObject user(String mobile, boolean orId) {
        for (JsonObject u : users) if (s(u, "mobile").equals(mobile) || (orId && s(u, "user_id").equals(mobile))) return u;
        return null;
    }

    static JsonObject loginData(JsonObject u) {
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.get("user_id").getAsInt());
        d.addProperty("name", s(u, "name"));
        d.addProperty("mobile", s(u, "mobile"));
        d.addProperty("balance", money(balance(u)));
        return d;
    }

    public static JsonObject settings() {
        return seed.getAsJsonObject("settings");
    }

    static double balance(JsonObject u) {
        return u.get("balance").getAsDouble();
    }

    static void credit(JsonObject u, double amount, String mode, String remark) {
        u.addProperty("balance", balance(u) + amount);
        txn(u, "received", mode, "success", amount, remark);
    }

    static void txn(JsonObject u, String type, String mode, String status, double amount, String remark) {
        JsonObject t = new JsonObject();
        t.addProperty("user_id", u.get("user_id").getAsInt());
        t.addProperty("type", type);
        t.addProperty("mode", mode);
        t.addProperty("status", status);
        t.addProperty("amount", money(amount));
        t.addProperty("remark", remark);
        t.addProperty("date", today());
        t.addProperty("time", clock());
        txns.add(t);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String clock() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static boolean has(JsonObject o, String k) {
        return s(o, k) != null && !s(o, k).isEmpty();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A number sent as a JSON number or as text; NaN when it is neither. */
    static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).replace(",", "").trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String missing(JsonObject in, String... keys) {
        List<String> absent = new ArrayList<>();
        for (String k : keys) if (!has(in, k)) absent.add(k);
        return absent.isEmpty() ? null : "Missing fields: " + String.join(", ", absent);
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = obj("success", true);
        if (message != null) o.addProperty("message", message);
        if (data != null) o.add("data", data.deepCopy());
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = obj("success", false);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, (String) v);
        return o;
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** Copies of the objects of a JSON array. */
    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }
}
