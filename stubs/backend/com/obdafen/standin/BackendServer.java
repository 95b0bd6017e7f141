// Stand-in for the app's backend (Constant.BASE_URL and BASE_URL_MSISDN), which can't be reached
// from here: a small working replacement of the PHP endpoints the app calls, written from the
// app's requests and the response models it reads. Catalogue, packs, info pages and the app
// version come from a JSON data file; accounts, lists, positions, comments and feedback live in
// memory. The SMS gateway and the operator's billing can't be had: texts go to this server's
// outbox (printed), and every subscription request is answered unpaid.
//
//   java ... com.obdafen.standin.BackendServer PORT DATA_FILE [DETECTED_MSISDN]
package com.obdafen.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class BackendServer {
    static final String NOPACK = "nopack";

    /** A registered number. */
    public static class Account {
        String password;
        int play;
        String pack = NOPACK;
        public final Set<String> tokens = new HashSet<>();
        public final List<String> myList = new ArrayList<>();
        final LinkedHashMap<String, Integer> positions = new LinkedHashMap<>();
        final Map<String, Integer> previewPositions = new HashMap<>();
        final List<JsonObject> subscriptionLog = new ArrayList<>();
    }

    /** The data file's content: tests may change it while the server runs. */
    public final JsonObject data;
    /** The number the operator's network sees for the caller; empty when none. */
    public String detectedMsisdn;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new HashMap<>();
    /** Every text "sent by SMS": number and text. */
    public final List<String[]> outbox = new CopyOnWriteArrayList<>();
    public final Map<String, List<String>> feedback = new HashMap<>();
    public final Map<String, List<String>> comments = new HashMap<>();
    /** Every request served: its path and query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Messaging tokens by number, with the device they came from. */
    public final Map<String, String> pushTokens = new HashMap<>();

    public BackendServer(int port, Path dataFile, String detectedMsisdn) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        this.detectedMsisdn = detectedMsisdn == null ? "" : detectedMsisdn;
        for (JsonElement item : data.getAsJsonArray("items")) {
            items.put(str(item.getAsJsonObject(), "id"), item.getAsJsonObject());
        }
        if (data.has("accounts")) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                Account account = new Account();
                account.password = str(a, "password");
                if (a.has("pack")) {
                    account.pack = str(a, "pack");
                    account.play = 1;
                }
                accounts.put(str(a, "msisdn"), account);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(Integer.parseInt(args[0]), Paths.get(args[1]), args.length > 2 ? args[2] : "");
        s.start();
        System.out.println("Backend stand-in listening at " + s.baseUrl() + " (run the app with -Dapp.server=" + s.baseUrl() + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            requests.add(path + "?" + ex.getRequestURI().getRawQuery());
            String msisdn = q.getOrDefault("msisdn", "");
            Object answer;
            switch (path) {
                case "flix_request_msisdn.php": answer = msisdnLookup(ex); break;
                case "flix_signup.php": answer = signUp(msisdn, "forget".equals(q.get("type"))); break;
                case "flix_makemylogingettoken.php": answer = login(msisdn, q.getOrDefault("password", "")); break;
                case "flix_makemylogout.php": answer = logout(msisdn, q.getOrDefault("password", "")); break;
                case "flix_entergcmid_ios.php":
                    pushTokens.put(msisdn, q.get("gcmid") + " " + q.get("deviceid"));
                    answer = list(obj("result", "success"));
                    break;
                case "flix_json_app_data.php": answer = rows(msisdn, q.get("view"), q.get("ct")); break;
                case "flixlist_json_app.php": answer = page(msisdn, q.get("ct"), intOf(q.get("page"))); break;
                case "flixlist_json_app_single.php":
                    answer = "serial".equals(q.get("type")) ? serial(q.get("cc")) : details(msisdn, q.get("cc"));
                    break;
                case "flix_src_app.php": answer = search(msisdn, q.getOrDefault("keyword", ""), intOf(q.get("page"))); break;
                case "flix_mylist.php": answer = myList(msisdn, intOf(q.get("page"))); break;
                case "flix_setmylist.php": answer = setMyList(msisdn, q.get("cc"), true); break;
                case "flix_unsetmylist.php": answer = setMyList(msisdn, q.get("cc"), false); break;
                case "flix_continue_list_android.php": answer = continueWatching(msisdn, intOf(q.get("page"))); break;
                case "flix_postplaytime.php": answer = playTime(msisdn, q.get("cc"), intOf(q.get("playposition")), false); break;
                case "flix_postplaytime_preview.php": answer = playTime(msisdn, q.get("cc"), intOf(q.get("playposition")), true); break;
                case "flix_postcomment.php":
                    comments.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(q.get("cc") + ": " + q.get("comment"));
                    answer = list(obj("result", "Comment received"));
                    break;
                case "flix_postfeedback.php":
                    feedback.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(q.get("feedback"));
                    answer = list(obj("result", "Feedback received"));
                    break;
                case "flix_subschemes.php": answer = obj("packages", packs()); break;
                case "flix_sub_instant.php": answer = subscribe(msisdn, q.get("subpack")); break;
                case "flix_unsub_instant.php": answer = unsubscribe(msisdn); break;
                case "flix_myaccount.php": answer = myAccount(msisdn); break;
                case "flix_appinfo.php": answer = obj("details", pageText(q.get("type"))); break;
                case "flix_send_otp.php": answer = sendOtp(msisdn); break;
                case "flix_verify_otp.php": answer = verifyOtp(msisdn, q.get("otp")); break;
                default:
                    if (path.startsWith("media/")) {
                        media(ex, path.substring(6), q.get("token"));
                    } else if (path.startsWith("img/")) {
                        image(ex, path.substring(4));
                    } else {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                    return;
            }
            if (answer instanceof String) {
                // Some endpoints answer plain text, as the backend does.
                send(ex, 200, "text/html", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonArray msisdnLookup(HttpExchange ex) {
        JsonObject o = obj("msisdn", detectedMsisdn);
        o.addProperty("infotext", detectedMsisdn.isEmpty() ? "Number not detected" : "Number detected");
        o.addProperty("network", detectedMsisdn.isEmpty() ? "" : "operator");
        o.addProperty("hlrurl", "");
        o.addProperty("hlr", "");
        o.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
        o.addProperty("cc", "BD");
        return list(o);
    }

    private JsonObject signUp(String msisdn, boolean forget) {
        if (!msisdn.matches("[0-9]{13}")) return message("fail", "Please enter a valid mobile number");
        Account account = accounts.get(msisdn);
        if (forget && account == null) return message("fail", "This number is not registered. Please sign up first");
        if (!forget && account != null) {
            return message("fail", "This number is already registered. Use forgot password to get a new password");
        }
        if (account == null) {
            account = new Account();
            accounts.put(msisdn, account);
        }
        account.password = String.format("%06d", random.nextInt(1000000));
        account.tokens.clear();
        sms(msisdn, "Your Teleflix password is " + account.password);
        return message("success", "Your password has been sent to " + msisdn + " by SMS");
    }

    private JsonArray login(String msisdn, String password) {
        Account account = accounts.get(msisdn);
        boolean ok = account != null && account.password.equals(password);
        JsonObject o = obj("result", ok ? "success" : "fail");
        String token = "";
        if (ok) {
            token = String.format("%016x%016x", random.nextLong(), random.nextLong());
            account.tokens.add(token);
        }
        o.addProperty("token", token);
        o.addProperty("msisdn", msisdn);
        o.addProperty("play", ok ? account.play : 0);
        o.addProperty("packcode", ok ? account.pack : NOPACK);
        o.addProperty("packtext", ok && account.play == 1 ? packText(account.pack) : "");
        o.addProperty("concurrent", ok ? account.play : 0);
        o.addProperty("currentversion", data.get("appVersion").getAsString());
        o.addProperty("enforce", data.get("enforce").getAsInt());
        o.addProperty("enforcetext", data.get("updateText").getAsString());
        o.addProperty("audioad", false);
        o.addProperty("consent", 0);
        o.addProperty("consenturl", "");
        return list(o);
    }

    private JsonArray logout(String msisdn, String password) {
        Account account = accounts.get(msisdn);
        if (account == null || !account.password.equals(password)) {
            return list(changeText("fail", "Could not sign out"));
        }
        account.tokens.clear();
        return list(changeText("success", "You are signed out"));
    }

    private JsonObject sendOtp(String msisdn) {
        Account account = accounts.get(msisdn);
        if (account == null) return status("fail", "This number is not registered");
        String otp = String.format("%04d", random.nextInt(10000));
        account.tokens.add("otp:" + otp);
        sms(msisdn, "Your Teleflix OTP is " + otp);
        return status("success", "An OTP has been sent to " + msisdn);
    }

    private JsonObject verifyOtp(String msisdn, String otp) {
        Account account = accounts.get(msisdn);
        boolean ok = account != null && account.tokens.remove("otp:" + otp);
        return status(ok ? "success" : "fail", ok ? "OTP verified" : "Wrong OTP");
    }

    private void sms(String msisdn, String text) {
        outbox.add(new String[]{msisdn, text});
        System.out.println("SMS to " + msisdn + ": " + text);
    }

    // ---------------------------------------------------------------- catalogue

    private JsonArray rows(String msisdn, String view, String ct) {
        JsonArray rows = new JsonArray();
        if ("home".equals(view)) {
            List<JsonObject> banners = items.values().stream()
                    .filter(i -> i.has("banner") && i.get("banner").getAsBoolean()).collect(Collectors.toList());
            rows.add(row("banner", "Spotlight", "4", banners, msisdn));
            Account account = accounts.get(msisdn);
            if (account != null) rows.add(row("cwt", "Continue Watching", "2", watching(account), msisdn));
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            List<JsonObject> contents = inCategory(str(c, "code"));
            boolean wanted = !contents.isEmpty() && ("home".equals(view) || str(c, "code").equals(ct) || ct.equals(str(c, "parent")));
            if (wanted) rows.add(row(str(c, "code"), str(c, "name"), "1", contents, msisdn));
        }
        return rows;
    }

    private JsonObject row(String code, String name, String viewType, List<JsonObject> contents, String msisdn) {
        JsonObject row = obj("catcode", code);
        row.addProperty("maincategory", code);
        row.addProperty("catname", name);
        row.addProperty("contenttype", "video");
        row.addProperty("contentviewtype", viewType);
        row.addProperty("tc", String.valueOf(contents.size()));
        row.addProperty("dt", "");
        row.add("contents", contents(contents.subList(0, Math.min(10, contents.size())), msisdn));
        return row;
    }

    private JsonObject page(String msisdn, String ct, int page) {
        return obj("contents", contents(pageOf(inCategory(ct), page), msisdn));
    }

    private JsonObject search(String msisdn, String keyword, int page) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> found = items.values().stream().filter(i -> !k.isEmpty()
                && (str(i, "name") + "\n" + str(i, "genre") + "\n" + str(i, "cp")).toLowerCase(Locale.ROOT).contains(k))
                .collect(Collectors.toList());
        return obj("contents", contents(pageOf(found, page), msisdn));
    }

    private JsonArray details(String msisdn, String cc) {
        JsonObject item = items.get(cc);
        if (item == null) return new JsonArray();
        Account account = accounts.get(msisdn);
        JsonObject d = obj("id", cc);
        d.addProperty("name", str(item, "name"));
        d.addProperty("catcode", str(item, "cat"));
        d.addProperty("genre", str(item, "genre"));
        int seconds = item.get("seconds").getAsInt();
        d.addProperty("length2", String.format("%d:%02d", seconds / 60, seconds % 60));
        d.addProperty("cp", str(item, "cp"));
        d.addProperty("info", str(item, "info"));
        d.addProperty("image_location", baseUrl() + "img/" + cc + ".png");
        d.addProperty("url", baseUrl() + "media/" + cc + ".mp3");
        d.addProperty("urlpreview", baseUrl() + "media/" + cc + "-preview.mp3");
        d.addProperty("freecontent", free(item) ? 1 : 0);
        d.addProperty("mylist", account != null && account.myList.contains(cc) ? 1 : 0);
        d.addProperty("rating", "0");
        d.addProperty("sharable", baseUrl() + "watch?cc=" + cc);
        JsonObject serial = serialOf(cc);
        StringJoiner episodes = new StringJoiner("\n");
        for (String id : serial == null ? new ArrayList<String>() : episodes(serial)) {
            episodes.add(str(items.get(id), "name") + ";" + id);
        }
        d.addProperty("episodelist", episodes.toString());
        return list(d);
    }

    private JsonObject serial(String cc) {
        JsonObject serial = items.get(cc);
        JsonArray episodes = new JsonArray();
        for (String id : episodes(serial)) {
            JsonObject item = items.get(id);
            JsonObject e = obj("mediaid", id);
            e.addProperty("title", str(item, "name"));
            e.addProperty("cp", str(item, "cp"));
            e.addProperty("duration", minutes(item));
            e.addProperty("isfree", free(item) ? "1" : "0");
            e.addProperty("image", baseUrl() + "img/" + id + ".png");
            episodes.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("episodelist", episodes);
        o.add("similar", contents(inCategory(str(serial, "cat")).stream()
                .filter(i -> i != serial).collect(Collectors.toList()), ""));
        return o;
    }

    /** The serial an item is, or is an episode of. */
    private JsonObject serialOf(String cc) {
        for (JsonObject i : items.values()) {
            if (i.has("episodes") && (str(i, "id").equals(cc) || episodes(i).contains(cc))) return i;
        }
        return null;
    }

    private static List<String> episodes(JsonObject serial) {
        List<String> ids = new ArrayList<>();
        serial.getAsJsonArray("episodes").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private List<JsonObject> inCategory(String code) {
        return items.values().stream().filter(i -> str(i, "cat").equals(code)).collect(Collectors.toList());
    }

    private JsonArray contents(List<JsonObject> list, String msisdn) {
        Account account = accounts.get(msisdn);
        JsonArray out = new JsonArray();
        for (JsonObject item : list) {
            String id = str(item, "id");
            JsonObject c = obj("contentid", id);
            c.addProperty("name", str(item, "name"));
            c.addProperty("catcode", str(item, "cat"));
            c.addProperty("catname", categoryName(str(item, "cat")));
            c.addProperty("image_location", baseUrl() + "img/" + id + ".png");
            c.addProperty("image_location_ssl", baseUrl() + "img/" + id + ".png");
            c.addProperty("duration", minutes(item));
            c.addProperty("cp", str(item, "cp"));
            c.addProperty("genre", str(item, "genre"));
            c.addProperty("isfree", free(item) ? "1" : "0");
            c.addProperty("url", baseUrl() + "media/" + id + ".mp3");
            c.addProperty("lengthinsec", item.get("seconds").getAsInt());
            Integer position = account == null ? null : account.positions.get(id);
            c.addProperty("watched", position == null ? 0 : 1);
            c.addProperty("playposition", String.valueOf(position == null ? 0 : position));
            out.add(c);
        }
        return out;
    }

    private String categoryName(String code) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    // ---------------------------------------------------------------- per number

    private JsonObject myList(String msisdn, int page) {
        Account account = accounts.get(msisdn);
        List<JsonObject> saved = account == null ? new ArrayList<>()
                : account.myList.stream().map(items::get).collect(Collectors.toList());
        return obj("contents", contents(pageOf(saved, page), msisdn));
    }

    private Object setMyList(String msisdn, String cc, boolean add) {
        Account account = accounts.get(msisdn);
        if (account == null || !items.containsKey(cc)) return "Not found";
        account.myList.remove(cc);
        if (add) account.myList.add(0, cc);
        return list(obj("result", add ? "Added to my list" : "Removed from my list"));
    }

    private JsonArray continueWatching(String msisdn, int page) {
        Account account = accounts.get(msisdn);
        return contents(pageOf(account == null ? new ArrayList<>() : watching(account), page), msisdn);
    }

    /** Items with a full-play position, the last watched first. */
    private List<JsonObject> watching(Account account) {
        List<JsonObject> list = account.positions.keySet().stream().map(items::get).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    /** Position in seconds; 0 means watched to the end, so the item leaves continue watching. */
    private String playTime(String msisdn, String cc, int seconds, boolean preview) {
        Account account = accounts.get(msisdn);
        if (account == null || !items.containsKey(cc)) return "Not found";
        if (preview) {
            account.previewPositions.put(cc, seconds);
        } else {
            account.positions.remove(cc);
            if (seconds > 0) account.positions.put(cc, seconds);
        }
        return "Play time saved";
    }

    // ---------------------------------------------------------------- subscription (billing)

    private JsonArray packs() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("packs")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = obj("pack_name", str(p, "name"));
            o.addProperty("sub_pack", str(p, "code"));
            o.addProperty("sub_text", str(p, "text"));
            out.add(o);
        }
        return out;
    }

    private String packText(String code) {
        for (JsonElement e : data.getAsJsonArray("packs")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return str(e.getAsJsonObject(), "text");
        }
        return "";
    }

    /** The operator charges the balance here; that can't be had, so the answer is always unpaid. */
    private JsonArray subscribe(String msisdn, String pack) {
        String reason = "The subscription could not be charged to " + msisdn + ". Please try again later.";
        Account account = accounts.get(msisdn);
        if (account != null) account.subscriptionLog.add(logEntry("", packText(pack) + " - not charged"));
        JsonObject o = obj("response", reason);
        o.addProperty("play", 0);
        return list(o);
    }

    private JsonArray unsubscribe(String msisdn) {
        Account account = accounts.get(msisdn);
        JsonObject o = obj("response", "You have no active pack");
        if (account != null && account.play == 1) {
            account.subscriptionLog.add(logEntry(packText(account.pack), "Unsubscribed"));
            o.addProperty("response", "You have unsubscribed from " + packText(account.pack));
            account.play = 0;
            account.pack = NOPACK;
        }
        o.addProperty("userinfo", 0);
        o.addProperty("userdetail", msisdn);
        o.addProperty("play", 0);
        return list(o);
    }

    private JsonObject myAccount(String msisdn) {
        Account account = accounts.get(msisdn);
        JsonArray log = new JsonArray();
        if (account != null) account.subscriptionLog.forEach(log::add);
        JsonObject o = new JsonObject();
        o.add("subscriptionlog", log);
        return o;
    }

    private JsonObject logEntry(String pack, String purpose) {
        JsonObject o = obj("pack", pack);
        o.addProperty("purpose", purpose);
        o.addProperty("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.addProperty("amount", "");
        return o;
    }

    private String pageText(String type) {
        JsonObject pages = data.getAsJsonObject("pages");
        return pages.has(type) ? pages.get(type).getAsString() : "";
    }

    // ---------------------------------------------------------------- media

    /**
     * Streams an item as silent MPEG-1 Layer III audio (128 kbit/s, 44.1 kHz): the full item its
     * "seconds" long, the preview a third of that. A paid item's full stream needs the token of a
     * signed-in paying account.
     */
    private void media(HttpExchange ex, String name, String token) throws IOException {
        boolean preview = name.endsWith("-preview.mp3");
        JsonObject item = items.get(name.replace("-preview.mp3", "").replace(".mp3", ""));
        if (item == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (!preview && !free(item) && accounts.values().stream().noneMatch(a -> a.play == 1 && a.tokens.contains(token))) {
            send(ex, 403, "text/plain", "subscription required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int seconds = item.get("seconds").getAsInt();
        int frames = (int) Math.round((preview ? Math.max(1, seconds / 3) : seconds) * 44100.0 / 1152);
        byte[] body = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            body[f * 417] = (byte) 0xFF;
            body[f * 417 + 1] = (byte) 0xFB;
            body[f * 417 + 2] = (byte) 0x90;
            body[f * 417 + 3] = (byte) 0xC4;
        }
        send(ex, 200, "audio/mpeg", body);
    }

    /** A small poster of one colour, the colour following the name. */
    private void image(HttpExchange ex, String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> pageOf(List<JsonObject> all, int page) {
        int size = data.get("pageSize").getAsInt();
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static boolean free(JsonObject item) {
        return item.has("free") && item.get("free").getAsBoolean();
    }

    private static String minutes(JsonObject item) {
        return String.valueOf((item.get("seconds").getAsInt() + 59) / 60);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject message(String result, String message) {
        JsonObject o = obj("result", result);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject changeText(String result, String text) {
        JsonObject o = obj("result", result);
        o.addProperty("changetext", text);
        return o;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = obj("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonArray list(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
