package com.beldator.sa.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The company's own server as JSONService calls it:
 * {@code POST http://<ServerAddress>/<WCFname>/MobileSynchronize.svc/MobileSurvey/<Op>} with JSON
 * in the Gson names of ws/json/model. It stores what it is sent and answers from what it holds:
 * the jobs uploaded with their packets, goods receives/returns, device details, positions and
 * uploaded images. The master data for GetJobSynchronizeSetting1 comes from a data file
 * ({@code <dataDir>/company/settings.json}, else the bundled stubserver/company/settings.json).
 * Answers are wrapped as {"<Op>Result": ...}, except SetMobileOperationJob1 and
 * GetMobileOperationJobDetails (unwrapped) and UploadImagesFromMobileExecution (the
 * UploadImageResponseMessage fields at the top level).
 */
public final class CompanyServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Path dir;
    private final JsonObject settings;
    /** Jobs by server JobId, each a MobileOperationJob (MobileJobDetails, MobileSurveyDetails, ...). */
    private final Map<Integer, JsonObject> jobs = new LinkedHashMap<>();
    private final List<JsonObject> goodsReceives = new ArrayList<>();
    private final List<JsonObject> goodsReturns = new ArrayList<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final List<JsonObject> positions = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private int nextJobId = 1001;
    private int nextJobOrderId = 5001;
    private int nextPacketId = 90001;
    private int nextId = 1;

    CompanyServer(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        Path local = dir.resolve("settings.json");
        if (Files.isRegularFile(local)) {
            settings = JsonParser.parseString(Files.readString(local)).getAsJsonObject();
        } else {
            try (InputStream in = CompanyServer.class.getResourceAsStream("/stubserver/company/settings.json")) {
                settings = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    void handle(HttpExchange ex, String op) throws IOException {
        byte[] body = StubServer.body(ex);
        if (op.equals("UploadImagesFromMobileExecution")) {
            StubServer.sendJson(ex, 200, upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString());
            return;
        }
        JsonObject req = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement answer;
        synchronized (this) {
            switch (op) {
                case "GetJobSynchronizeSetting1":
                    answer = wrap(op, settings.deepCopy());
                    break;
                case "SetMobileOperationJob1":
                    answer = setJob(req);
                    break;
                case "GetMobileOperationJobDetails":
                    answer = getJob(req);
                    break;
                case "SetMobileGoodRecieve":
                    answer = wrap(op, storeGoods(goodsReceives, req.get("MobileGoodReceive")));
                    break;
                case "SetMobileGoodReturn":
                    answer = wrap(op, storeGoods(goodsReturns, req.get("MobileGoodReturn")));
                    break;
                case "GetAllMobileGoodRecieve":
                    answer = wrap(op, goodsOfJob(goodsReceives, req.get("JobID"), "GoodReceivedID"));
                    break;
                case "GetAllMobileGoodReturn":
                    answer = wrap(op, goodsOfJob(goodsReturns, req.get("JobID"), "GoodReturnID"));
                    break;
                case "SetMobileUserDetailsExecution":
                    answer = wrap(op, GSON.toJsonTree(setDevice(req)));
                    break;
                case "ReregisterSurveyour":
                    answer = wrap(op, GSON.toJsonTree(reregister(req)));
                    break;
                case "GetLocationUpdate": {
                    JsonObject p = req.deepCopy();
                    p.addProperty("ReceivedAt", System.currentTimeMillis());
                    positions.add(p);
                    answer = wrap(op, GSON.toJsonTree(1));
                    break;
                }
                default:
                    StubServer.sendJson(ex, 404, "{\"ErrorMessage\":\"unknown operation " + op + "\"}");
                    return;
            }
        }
        StubServer.sendJson(ex, 200, GSON.toJson(answer));
    }

    private static JsonObject wrap(String op, JsonElement result) {
        JsonObject o = new JsonObject();
        o.add(op + "Result", result);
        return o;
    }

    private static JsonObject message(int code, Number outputId, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("ErrorCode", code);
        m.addProperty("OutputID", outputId);
        m.addProperty("ErrorMessage", text);
        return m;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException | UnsupportedOperationException ignored) {
            return 0;
        }
    }

    private static String strOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- jobs ---------------------------------------------------------------------------------

    /** SetMobileOperationJob1: {"mobileOperationJob": MobileOperationJob, "DeviceID", "SynchFor"}. */
    private JsonObject setJob(JsonObject req) {
        JsonElement jobEl = req.get("mobileOperationJob");
        if (jobEl == null || !jobEl.isJsonObject() || !jobEl.getAsJsonObject().has("MobileJobDetails")
                || !jobEl.getAsJsonObject().get("MobileJobDetails").isJsonObject()) {
            return message(-3, null, "Job format is wrong");
        }
        JsonObject sent = jobEl.getAsJsonObject();
        JsonObject details = sent.getAsJsonObject("MobileJobDetails");
        int synchFor = intOf(req, "SynchFor");
        JsonObject held = findJob(details);
        int jobId;
        if (held == null) {
            jobId = nextJobId++;
            held = new JsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("JobId", jobId);
            d.addProperty("JobOrderId", intOf(details, "JobOrderId") > 0 ? intOf(details, "JobOrderId") : nextJobOrderId++);
            held.add("MobileJobDetails", d);
            jobs.put(jobId, held);
        } else {
            jobId = intOf(held.getAsJsonObject("MobileJobDetails"), "JobId");
        }
        JsonObject heldDetails = held.getAsJsonObject("MobileJobDetails");
        int jobOrderId = intOf(heldDetails, "JobOrderId");
        for (Map.Entry<String, JsonElement> e : details.entrySet()) {
            String key = e.getKey();
            if (e.getValue().isJsonNull() || key.equals("JobId") || key.equals("JobOrderId")) {
                continue;
            }
            if (key.equals("ItemClassList") && e.getValue().isJsonArray()) {
                mergePackets(heldDetails, e.getValue().getAsJsonArray(), jobId, jobOrderId);
            } else {
                heldDetails.add(key, e.getValue().deepCopy());
            }
        }
        if (strOf(heldDetails, "JobIdDisplay") == null) {
            heldDetails.addProperty("JobIdDisplay", String.valueOf(jobId));
        }
        if (strOf(heldDetails, "JobOrderIdDisplay") == null) {
            heldDetails.addProperty("JobOrderIdDisplay", String.valueOf(jobOrderId));
        }
        for (String part : new String[]{"MobileSurveyDetails", "FirebaseSpecific"}) {
            if (sent.has(part) && !sent.get(part).isJsonNull()) {
                held.add(part, sent.get(part).deepCopy());
            }
        }
        Number outputId = jobId;
        if (synchFor == 4 && heldDetails.has("MobileDeliveryNote") && heldDetails.get("MobileDeliveryNote").isJsonObject()) {
            outputId = assignId(heldDetails.getAsJsonObject("MobileDeliveryNote"), "ID");
        } else if (synchFor == 1 && heldDetails.has("CustomerFeedback") && heldDetails.get("CustomerFeedback").isJsonObject()) {
            outputId = assignId(heldDetails.getAsJsonObject("CustomerFeedback"), "ID");
        }
        return message(1, outputId, "Success");
    }

    private int assignId(JsonObject o, String key) {
        int id = intOf(o, key);
        if (id <= 0) {
            id = nextId++;
            o.addProperty(key, id);
        }
        return id;
    }

    /** The job held for these details: by JobId, else JobOrderId, else the display ids. */
    private JsonObject findJob(JsonObject details) {
        int jobId = intOf(details, "JobId");
        if (jobId > 0 && jobs.containsKey(jobId)) {
            return jobs.get(jobId);
        }
        int jobOrderId = intOf(details, "JobOrderId");
        String orderDisplay = strOf(details, "JobOrderIdDisplay");
        for (JsonObject job : jobs.values()) {
            JsonObject d = job.getAsJsonObject("MobileJobDetails");
            if (jobOrderId > 0 && intOf(d, "JobOrderId") == jobOrderId
                    || orderDisplay != null && orderDisplay.equals(strOf(d, "JobOrderIdDisplay"))) {
                return job;
            }
        }
        return null;
    }

    /**
     * Packets are matched on the server ID, else on the device's keys (MblePrimaryKeyID with
     * PktCreatdEmpID); a new packet gets an ID and IndexID. Device keys are kept as sent.
     */
    private void mergePackets(JsonObject heldDetails, JsonArray sent, int jobId, int jobOrderId) {
        JsonArray held = heldDetails.has("ItemClassList") && heldDetails.get("ItemClassList").isJsonArray()
                ? heldDetails.getAsJsonArray("ItemClassList") : new JsonArray();
        for (JsonElement el : sent) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject item = el.getAsJsonObject().deepCopy();
            int index = -1;
            for (int i = 0; i < held.size(); i++) {
                JsonObject h = held.get(i).getAsJsonObject();
                boolean sameId = intOf(item, "ID") > 0 && intOf(item, "ID") == intOf(h, "ID");
                boolean sameDeviceKey = strOf(item, "MblePrimaryKeyID") != null
                        && strOf(item, "MblePrimaryKeyID").equals(strOf(h, "MblePrimaryKeyID"))
                        && intOf(item, "PktCreatdEmpID") == intOf(h, "PktCreatdEmpID");
                if (sameId || sameDeviceKey) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                JsonObject h = held.get(index).getAsJsonObject();
                item.addProperty("ID", intOf(h, "ID"));
                item.addProperty("IndexID", intOf(h, "IndexID"));
                held.set(index, item);
            } else {
                int id = intOf(item, "ID") > 0 ? intOf(item, "ID") : nextPacketId++;
                item.addProperty("ID", id);
                if (intOf(item, "IndexID") <= 0) {
                    item.addProperty("IndexID", id);
                }
                held.add(item);
            }
            item.addProperty("JobID", jobId);
            item.addProperty("JobOrderID", jobOrderId);
        }
        heldDetails.add("ItemClassList", held);
    }

    /** GetMobileOperationJobDetails: {"JobID", "DeviceID", "ScanId"} -> MobileOperationJob. */
    private JsonObject getJob(JsonObject req) {
        String wanted = strOf(req, "JobID");
        String scanId = strOf(req, "ScanId");
        for (JsonObject job : jobs.values()) {
            JsonObject d = job.getAsJsonObject("MobileJobDetails");
            boolean match = wanted != null && (wanted.equals(strOf(d, "JobOrderId")) || wanted.equals(strOf(d, "JobOrderIdDisplay"))
                    || wanted.equals(strOf(d, "JobId")) || wanted.equals(strOf(d, "JobIdDisplay")));
            if (!match && wanted == null && scanId != null && d.has("ItemClassList") && d.get("ItemClassList").isJsonArray()) {
                for (JsonElement item : d.getAsJsonArray("ItemClassList")) {
                    match |= item.isJsonObject() && scanId.equals(strOf(item.getAsJsonObject(), "PacketScanId"));
                }
            }
            if (match) {
                JsonObject answer = job.deepCopy();
                answer.add("MobileErrorMessage", message(1, intOf(d, "JobId"), "Success"));
                return answer;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("MobileJobDetails", JsonNull.INSTANCE);
        answer.add("MobileErrorMessage", message(-1, null, "Invalid job id"));
        return answer;
    }

    // ---- goods receive / return ----------------------------------------------------------------

    /** Stores an OperationGoodsMobile (a new one gets an Id; a known Id or MobileID is replaced). */
    private JsonObject storeGoods(List<JsonObject> store, JsonElement goodsEl) {
        if (goodsEl == null || !goodsEl.isJsonObject()) {
            return message(-2, null, "Request is empty");
        }
        JsonObject goods = goodsEl.getAsJsonObject().deepCopy();
        int id = intOf(goods, "Id");
        String mobileId = strOf(goods, "MobileID");
        for (int i = 0; i < store.size(); i++) {
            JsonObject h = store.get(i);
            if (id > 0 && intOf(h, "Id") == id
                    || id <= 0 && mobileId != null && mobileId.equals(strOf(h, "MobileID")) && intOf(h, "JobID") == intOf(goods, "JobID")) {
                goods.addProperty("Id", intOf(h, "Id"));
                store.set(i, goods);
                return message(1, intOf(h, "Id"), "Success");
            }
        }
        if (id <= 0) {
            id = nextId++;
            goods.addProperty("Id", id);
        }
        store.add(goods);
        return message(1, id, "Success");
    }

    /**
     * The job's records, each listing its packets as the server holds them (the record's job's
     * ItemClassList entry with the same IndexID; else the item as sent), placed where the record
     * put them (WarehouseID, BayItemDetailsID) and linked to it by [link] (GoodReceivedID or
     * GoodReturnID).
     */
    private JsonArray goodsOfJob(List<JsonObject> store, JsonElement jobIdEl, String link) {
        JsonArray out = new JsonArray();
        int jobId = jobIdEl == null || jobIdEl.isJsonNull() ? 0 : jobIdEl.getAsInt();
        for (JsonObject g : store) {
            if (intOf(g, "JobID") != jobId) {
                continue;
            }
            JsonObject answer = g.deepCopy();
            if (g.has("ItemClassList") && g.get("ItemClassList").isJsonArray()) {
                JsonObject key = new JsonObject();
                key.add("JobId", g.get("JobID"));
                key.add("JobOrderId", g.get("JobOrderID"));
                JsonObject job = findJob(key);
                JsonArray items = new JsonArray();
                for (JsonElement el : g.getAsJsonArray("ItemClassList")) {
                    JsonObject item = el.getAsJsonObject();
                    JsonObject packet = job == null ? null : packetOf(job, intOf(item, "IndexID"));
                    JsonObject a = packet == null ? item.deepCopy() : packet.deepCopy();
                    for (String place : new String[]{"WarehouseID", "BayItemDetailsID"}) {
                        a.add(place, item.has(place) ? item.get(place) : JsonNull.INSTANCE);
                    }
                    a.addProperty(link, intOf(g, "Id"));
                    items.add(a);
                }
                answer.add("ItemClassList", items);
            }
            out.add(answer);
        }
        return out;
    }

    /** The held job's packet with this IndexID (positive), or null. */
    private static JsonObject packetOf(JsonObject job, int indexId) {
        JsonObject d = job.getAsJsonObject("MobileJobDetails");
        if (indexId <= 0 || !d.has("ItemClassList") || !d.get("ItemClassList").isJsonArray()) {
            return null;
        }
        for (JsonElement p : d.getAsJsonArray("ItemClassList")) {
            if (p.isJsonObject() && intOf(p.getAsJsonObject(), "IndexID") == indexId) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- devices -------------------------------------------------------------------------------

    /** SetMobileUserDetailsExecution: stores the device with its token (MobRegId). */
    private int setDevice(JsonObject req) {
        String device = strOf(req, "MobDeviceId");
        if (device == null) {
            return 0;
        }
        JsonObject held = devices.computeIfAbsent(device, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            held.add(e.getKey(), e.getValue().deepCopy());
        }
        return 1;
    }

    /** ReregisterSurveyour: the device's user details are replaced by the new ones. */
    private int reregister(JsonObject req) {
        String device = strOf(req, "MobileDeviceId");
        if (device == null) {
            return 0;
        }
        JsonObject held = devices.computeIfAbsent(device, k -> new JsonObject());
        held.addProperty("MobDeviceId", device);
        held.add("UserName", req.has("NewUserName") ? req.get("NewUserName") : JsonNull.INSTANCE);
        held.add("Email", req.has("NewEmail") ? req.get("NewEmail") : JsonNull.INSTANCE);
        held.add("Mobile", req.has("NewMobile") ? req.get("NewMobile") : JsonNull.INSTANCE);
        return 1;
    }

    // ---- image upload --------------------------------------------------------------------------

    /** UploadImagesFromMobileExecution (multipart/form-data): stores the file with its fields. */
    private JsonObject upload(String contentType, byte[] body) throws IOException {
        String boundary = Multipart.boundary(contentType);
        JsonObject answer = new JsonObject();
        if (boundary == null) {
            answer.addProperty("ErrorCode", -2);
            answer.addProperty("ErrorMessage", "multipart body expected");
            return answer;
        }
        JsonObject record = new JsonObject();
        Path stored = null;
        for (Multipart.Part p : Multipart.parse(body, boundary)) {
            String filename = p.disposition("filename");
            if (filename != null) {
                Path folder = Files.createDirectories(dir.resolve("uploads"));
                synchronized (this) {
                    stored = folder.resolve((nextId++) + "_" + Path.of(filename).getFileName());
                }
                Files.write(stored, p.data);
                record.addProperty("FileName", filename);
                record.addProperty("StoredPath", stored.toString());
                record.addProperty("Size", p.data.length);
            } else if (p.disposition("name") != null) {
                record.addProperty(p.disposition("name"), p.text());
            }
        }
        if (stored == null) {
            answer.addProperty("ErrorCode", -2);
            answer.addProperty("ErrorMessage", "no file part");
            return answer;
        }
        int id;
        synchronized (this) {
            id = nextId++;
            record.addProperty("OutputID", id);
            uploads.add(record);
        }
        answer.add("EnquiryID", JsonNull.INSTANCE);
        answer.addProperty("ErrorCode", 1);
        answer.addProperty("ErrorMessage", "Success");
        answer.addProperty("OutputID", String.valueOf(id));
        return answer;
    }

    // ---- what it holds, for tests --------------------------------------------------------------

    public synchronized List<JsonObject> jobs() {
        List<JsonObject> out = new ArrayList<>();
        jobs.values().forEach(j -> out.add(j.deepCopy()));
        return out;
    }

    public synchronized List<JsonObject> goodsReceives() {
        List<JsonObject> out = new ArrayList<>();
        goodsReceives.forEach(j -> out.add(j.deepCopy()));
        return out;
    }

    public synchronized List<JsonObject> goodsReturns() {
        List<JsonObject> out = new ArrayList<>();
        goodsReturns.forEach(j -> out.add(j.deepCopy()));
        return out;
    }

    public synchronized JsonObject device(String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.deepCopy();
    }

    public synchronized List<JsonObject> positions() {
        List<JsonObject> out = new ArrayList<>();
        positions.forEach(j -> out.add(j.deepCopy()));
        return out;
    }

    public synchronized List<JsonObject> uploads() {
        List<JsonObject> out = new ArrayList<>();
        uploads.forEach(j -> out.add(j.deepCopy()));
        return out;
    }
}
