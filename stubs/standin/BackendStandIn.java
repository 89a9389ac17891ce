// Stands in for the app's backend API (basic/net/ApiService.kt, paths relative to UrlConfig.getBaseUrl(),
// which the "flavor" preferences key "config_url" sets) and for the stats host that takes the pingback
// batches (UrlConfig.getStatsUrl(), "flavor" key "stats_url", here path /books/c.gif). It also serves the
// web files under the base URL: the main page, the Tonic asset manifest and asset files, each as given.
// Orders, devices, tickets, audio chunks and traces are kept as received and answered from; an order
// stays unpaid until a test calls markPaid.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle() logs each request, then uses up any failure count set by failNext, then sends the
 * request by exact path and method to one handler. A GET to any other path is looked up in the
 * file table, and every other request gets 405. Most handlers answer HTTP 200 and put the outcome
 * in the BaseResult code, so a rejected order comes back as 200 with code 400. HTTP errors come
 * only from failNext, a missing config, bad audio or pingback bodies, missing files, bad ranges
 * and wrong methods. Each collection is locked on itself, and the read methods return copies, so
 * tests can read while requests arrive.
 */
public class BackendStandIn extends HttpStandIn {

    /**
     * Each path is compared exactly with request.path in handle(); the query comes separately in
     * request.query, as orderStatus shows.
     */
    static final String CONFIG = "/api/config";
    static final String DEVICE = "/api/user/device";
    static final String ORDER = "/api/order";
    static final String ORDER_STATUS = "/api/order/status";
    static final String TICKET = "/api/wechat/ticket";
    static final String AUDIO = "/api/speech/audio";
    static final String STATS = "/books/c.gif";
    static final String MANIFEST = "/tonic/manifest.json";

    /** Order states as getOrderStatus answers them; the app takes 4 and 6 as paid. */
    public static final int UNPAID = 1;
    /**
     * Only these two states are ever set here; nothing in this class produces 6.
     */
    public static final int PAID = 4;

    /** One created order as received, with its current status. */
    public static final class OrderRecord {
        public final String orderNumber;
        public final int goodsId;
        public final int channel;
        public final String nonceStr;
        public final int tradeType;
        public final String sign;
        /**
         * Volatile so that a markPaid made on the test's thread is seen by the next status
         * request.
         */
        public volatile int status = UNPAID;

        OrderRecord(String orderNumber, int goodsId, int channel, String nonceStr, int tradeType, String sign) {
            this.orderNumber = orderNumber;
            this.goodsId = goodsId;
            this.channel = channel;
            this.nonceStr = nonceStr;
            this.tradeType = tradeType;
            this.sign = sign;
        }
    }

    /**
     * A served file: its bytes as passed in, not copied, plus headers that file() adds after its
     * own.
     */
    private static final class FileEntry {
        final byte[] bytes;
        final Map<String, String> headers;

        FileEntry(byte[] bytes, Map<String, String> headers) {
            this.bytes = bytes;
            this.headers = headers;
        }
    }

    /**
     * Matches only a single "bytes=start-" or "bytes=start-end" range; a suffix range such as
     * "bytes=-500" or a list of ranges does not match, so the whole file is sent with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * Null until setConfig is called; until then CONFIG answers 503.
     */
    private volatile String config;
    private final Map<String, FileEntry> files = new LinkedHashMap<>();
    /**
     * Remaining forced failures per normalised path, counted down by handle().
     */
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final Map<String, OrderRecord> orders = new LinkedHashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final List<String> tickets = new ArrayList<>();
    private final List<String> traces = new ArrayList<>();
    private final Map<String, AudioSession> audio = new LinkedHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    /**
     * Numbers orders within this instance, so two orders created in the same second still get
     * different numbers.
     */
    private final AtomicInteger orderCount = new AtomicInteger();

    @Override
    public BackendStandIn start() throws java.io.IOException {
        // Overridden only so that start() returns BackendStandIn for chaining.
        super.start();
        return this;
    }

    // ---- what tests give ----

    /** The ConfigModel JSON that getConfig answers. */
    public void setConfig(String json) {
        // Not checked: the text is sent back verbatim with status 200.
        config = json;
    }

    /** The Tonic asset manifest JSON, served at manifestUrl(); returns its md5 (hex). */
    public String setManifest(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        putFile(MANIFEST, bytes, "application/json; charset=UTF-8");
        // The hash is taken over the same UTF-8 bytes that are served, so it matches what a client
        // computes over the download.
        return md5(bytes);
    }

    public String manifestUrl() {
        return url(MANIFEST);
    }

    /** Serves bytes at path (e.g. "/index.html" or "/" for the main page) with the given headers; returns its URL. */
    public String putFile(String path, byte[] bytes, Map<String, String> headers) {
        // A missing leading slash is added, so "index.html" and "/index.html" name the same entry;
        // a later put replaces the earlier file.
        String p = path.startsWith("/") ? path : "/" + path;
        synchronized (files) {
            // The header map is copied, so changes the caller makes afterwards do not reach the
            // served file.
            files.put(p, new FileEntry(bytes, new LinkedHashMap<>(headers)));
        }
        return url(p);
    }

    public String putFile(String path, byte[] bytes, String contentType) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", contentType);
        return putFile(path, bytes, headers);
    }

    /** The next `times` requests to path (e.g. "/api/config") answer 500, so callers' retries can be seen. */
    public void failNext(String path, int times) {
        synchronized (failures) {
            // Replaces any count still left; a count of 0 or less forces no failure. The count
            // applies to any method on that path.
            failures.put(path.startsWith("/") ? path : "/" + path, times);
        }
    }

    /** A test's own call: the order is paid from now on. */
    public void markPaid(String orderNumber) {
        OrderRecord order = order(orderNumber);
        // An unknown number throws instead of creating an order.
        if (order == null) throw new IllegalArgumentException("no order " + orderNumber);
        order.status = PAID;
    }

    // ---- what tests read ----

    /** The value for the "stats_url" setting. */
    public String statsUrl() {
        return url(STATS);
    }

    public OrderRecord order(String orderNumber) {
        synchronized (orders) {
            return orders.get(orderNumber);
        }
    }

    public List<OrderRecord> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders.values());
        }
    }

    /** UserDevice bodies as received. */
    public List<String> devices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    public List<String> tickets() {
        synchronized (tickets) {
            return new ArrayList<>(tickets);
        }
    }

    /** Every pingback of every group upload, each as its JSON text, oldest first. */
    public List<String> traces() {
        synchronized (traces) {
            return new ArrayList<>(traces);
        }
    }

    public List<AudioSession> audioSessions() {
        synchronized (audio) {
            return new ArrayList<>(audio.values());
        }
    }

    /** "METHOD /path" of every request, oldest first. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** How many requests went to path. */
    public int requestCount(String path) {
        // Matching on " /path" as a suffix ignores the method, and the leading space stops
        // "/order" from matching "/api/order". "/api/order" does not match "GET /api/order/status"
        // either.
        String line = " " + (path.startsWith("/") ? path : "/" + path);
        int n = 0;
        for (String r : requestLog()) {
            if (r.endsWith(line)) n++;
        }
        return n;
    }

    // ---- serving ----

    @Override
    protected Reply handle(Request request) throws Exception {
        // Logged before the failure check and dispatch, so forced failures and 405 answers are
        // counted too.
        synchronized (requestLog) {
            requestLog.add(request.method + " " + request.path);
        }
        synchronized (failures) {
            Integer left = failures.get(request.path);
            if (left != null && left > 0) {
                // Each forced failure uses up one; once the count reaches 0, the entry stays but
                // no longer triggers.
                failures.put(request.path, left - 1);
                return Reply.json(500, result(500, "failure asked by the test", null));
            }
        }
        // HEAD takes the same branches as GET.
        boolean get = "GET".equals(request.method) || "HEAD".equals(request.method);
        boolean post = "POST".equals(request.method);
        switch (request.path) {
            case CONFIG:
                // A wrong method breaks out of the switch to the 405 at the end.
                if (!get) break;
                return config == null ? Reply.json(503, result(503, "no config given", null)) : Reply.json(200, config);
            case DEVICE:
                if (!post) break;
                return device(request);
            case ORDER:
                if (!post) break;
                return createOrder(request);
            case ORDER_STATUS:
                if (!get) break;
                return orderStatus(request);
            case TICKET:
                if (!get) break;
                return ticket();
            case AUDIO:
                if (!post) break;
                return audioChunk(request);
            case STATS:
                if (!post) break;
                return pingbacks(request);
            default:
                // Only GET or HEAD reaches the file table; any other method on an unknown path
                // gets 405.
                if (get) return file(request);
        }
        return Reply.json(405, result(405, request.method + " not allowed on " + request.path, null));
    }

    private Reply device(Request request) {
        // A body that is not a JSON object throws out of handle().
        JsonObject device = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        int count;
        synchronized (devices) {
            devices.add(device.toString());
            count = devices.size();
        }
        JsonObject data = device.deepCopy();
        // Echoes the device with a running total, so the second registration answers "devices":2.
        data.addProperty("devices", count);
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply createOrder(Request request) throws Exception {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        // A missing goods_id or channel becomes 0, which the check below rejects; trade_type is
        // optional and defaults to 0.
        int goodsId = body.has("goods_id") ? body.get("goods_id").getAsInt() : 0;
        int channel = body.has("channel") ? body.get("channel").getAsInt() : 0;
        String nonce = SpeechServiceStandIn.string(body, "nonce_str");
        int tradeType = body.has("trade_type") ? body.get("trade_type").getAsInt() : 0;
        String sign = SpeechServiceStandIn.string(body, "sign");
        // Rejections keep HTTP 200 and carry code 400, as the app's BaseResult handling expects
        // business errors.
        if (goodsId <= 0 || channel < 1 || channel > 3 || nonce == null || nonce.isEmpty() || sign == null || sign.isEmpty()) {
            return Reply.json(200, result(400, "goods_id, channel (1-3), nonce_str and sign are required", null));
        }
        // 14 digits of local time, then the counter padded to 4 digits: the twelfth order ends in
        // "0012". The padding only widens the number after 9999.
        String number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", orderCount.incrementAndGet());
        OrderRecord order = new OrderRecord(number, goodsId, channel, nonce, tradeType, sign);
        synchronized (orders) {
            orders.put(number, order);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_number", number);
        // Seconds, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String serverNonce = UUID.randomUUID().toString().replace("-", "");
        if (channel == 1) {
            // WeChat pay parameters, signed over their sorted key=value pairs
            data.addProperty("partnerid", "standin-partner");
            // The signed string lists the keys in alphabetical order (noncestr, package,
            // partnerid, prepayid, timestamp) and the lowercase hex digest is upper-cased.
            data.addProperty("prepayid", "wx" + number);
            data.addProperty("noncestr", serverNonce);
            data.addProperty("timestamp", timestamp);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("sign", md5("noncestr=" + serverNonce + "&package=Sign=WXPay&partnerid=standin-partner&prepayid=wx"
                    + number + "&timestamp=" + timestamp).toUpperCase());
        } else if (channel == 2) {
            // The order string carries its own md5 appended as a final sign parameter.
            String orderString = "method=alipay.trade.app.pay&out_trade_no=" + number + "&goods_id=" + goodsId
                    + "&timestamp=" + timestamp;
            data.addProperty("alipay_url", orderString + "&sign=" + md5(orderString));
        } else {
            // Reached only for channel 3, since validation has already limited channel to 1-3.
            JsonObject huawei = new JsonObject();
            huawei.addProperty("product_name", "goods-" + goodsId);
            huawei.addProperty("product_desc", "goods " + goodsId);
            huawei.addProperty("application_id", "standin-app");
            huawei.addProperty("request_id", number);
            huawei.addProperty("amount", "0.01");
            huawei.addProperty("merchant_id", "standin-merchant");
            huawei.addProperty("merchant_name", "standin");
            huawei.addProperty("service_catalog", "X6");
            huawei.addProperty("sdk_channel", "1");
            huawei.addProperty("url", url("api/order/huawei/notify"));
            huawei.addProperty("currency", "CNY");
            huawei.addProperty("country", "CN");
            huawei.addProperty("ext_reserved", "");
            // This sign covers only request_id and goods_id, not the other Huawei fields.
            huawei.addProperty("sign", md5("request_id=" + number + "&goods_id=" + goodsId));
            data.add("huawei", huawei);
        }
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply orderStatus(Request request) {
        // A missing order_number gives "no order null" with code 404, still over HTTP 200.
        String number = request.query.get("order_number");
        OrderRecord order = number == null ? null : order(number);
        if (order == null) {
            return Reply.json(200, result(404, "no order " + number, null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_number", number);
        data.addProperty("status", order.status);
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply ticket() {
        // 32 hex characters from a random UUID; each one is kept for tickets().
        String ticket = UUID.randomUUID().toString().replace("-", "");
        synchronized (tickets) {
            tickets.add(ticket);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply audioChunk(Request request) throws Exception {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String sessionId = SpeechServiceStandIn.string(body, "session_id");
        // Missing fields are an HTTP 400, unlike order validation.
        if (sessionId == null || !body.has("seq")) {
            return Reply.json(400, result(400, "session_id and seq are required", null));
        }
        int seq = body.get("seq").getAsInt();
        boolean ended = body.has("is_ended") && body.get("is_ended").getAsBoolean();
        AudioSession session;
        synchronized (audio) {
            // The session is created by whichever chunk arrives first, whatever its seq.
            session = audio.computeIfAbsent(sessionId, AudioSession::new);
        }
        String refText = SpeechServiceStandIn.string(body, "ref_text");
        // A chunk without ref_text keeps the text an earlier chunk set.
        if (refText != null) session.refText = refText;
        // A repeated seq replaces that chunk's bytes, but both request bodies stay in the
        // session's request list.
        session.add(seq, AudioSession.decode(SpeechServiceStandIn.string(body, "audio_bin")), request.bodyText());
        JsonObject data = new JsonObject();
        data.addProperty("session_id", sessionId);
        data.addProperty("sid", request.header("sid"));
        data.addProperty("seq", seq);
        if (!ended) {
            // Total bytes received so far in this session, not this chunk's size.
            data.addProperty("bytes", session.audio().length);
            return Reply.json(200, result(0, "received", data));
        }
        // chunks sent before the last one may still be on their way
        data.addProperty("complete", session.awaitChunks(seq, 3000));
        byte[] bytes = session.audio();
        data.addProperty("asr_id", SpeechServiceStandIn.string(body, "asr_id"));
        data.addProperty("chunks", session.chunkCount());
        data.addProperty("bytes", bytes.length);
        data.addProperty("duration", SpeechScore.durationMs(bytes.length));
        JsonElement components = body.get("components");
        // Components are matched as JSON text, so ["cos","judge"] turns on both parts, while a
        // name like "xcos" does not match because the quotes are part of the test.
        String list = components == null ? "" : components.toString();
        if (list.contains("\"cos\"")) {
            String mime = SpeechServiceStandIn.string(body, "mime");
            // The audio becomes a file under /api/speech/audio/<session_id>, which a later GET
            // fetches through file().
            data.addProperty("audio_url", putFile(AUDIO + "/" + sessionId, bytes, mime == null ? "application/octet-stream" : mime));
        }
        if (list.contains("\"judge\"")) {
            int peak = SpeechScore.peak(bytes, bytes.length);
            data.addProperty("ref_text", session.refText);
            // A peak below 100 counts as silence and gives empty text; otherwise the text is the
            // reference words the duration covers.
            data.addProperty("text", peak < 100 ? "" : AudioSession.heardText(session.refText,
                    SpeechScore.durationMs(bytes.length)));
            data.addProperty("score", SpeechScore.score(bytes.length, peak, session.refText));
        }
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply pingbacks(Request request) {
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        // content must be a JSON object, or getAsJsonObject throws; a missing or non-array list is
        // taken as zero items and still gets 200.
        if (!"group".equals(SpeechServiceStandIn.string(body, "action")) || !body.has("content")) {
            return Reply.json(400, result(400, "action \"group\" with content.list expected", null));
        }
        JsonElement list = body.getAsJsonObject("content").get("list");
        JsonArray items = list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        int total;
        synchronized (traces) {
            for (JsonElement item : items) {
                // a pingback may arrive as an object or as JSON text
                traces.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
            total = traces.size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("received", items.size());
        data.addProperty("total", total);
        return Reply.json(200, result(0, "ok", data));
    }

    private Reply file(Request request) {
        FileEntry entry;
        synchronized (files) {
            entry = files.get(request.path);
        }
        if (entry == null) {
            return Reply.json(404, result(404, "no file " + request.path, null));
        }
        int total = entry.bytes.length;
        String range = request.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        Reply reply;
        if (m != null && m.matches()) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? total - 1 : Math.min(Integer.parseInt(m.group(2)), total - 1);
            if (start >= total || start > end) {
                return new Reply(416, null, null).header("Content-Range", "bytes */" + total);
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(entry.bytes, start, part, 0, part.length);
            reply = new Reply(206, null, part).header("Content-Range", "bytes " + start + "-" + end + "/" + total);
        } else {
            reply = new Reply(200, null, entry.bytes);
        }
        // The entry's own headers are added after Accept-Ranges and Content-Range.
        reply.header("Accept-Ranges", "bytes");
        for (Map.Entry<String, String> h : entry.headers.entrySet()) {
            reply.header(h.getKey(), h.getValue());
        }
        return reply;
    }

    /** BaseResult JSON: {code, msg, data}. */
    private static String result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        // With null data the "data" key is left out entirely, not written as null.
        if (data != null) o.add("data", data);
        return o.toString();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // Signum 1 keeps the number positive, and %032x zero-pads, so the result is always 32
            // lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
