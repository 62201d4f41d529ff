package com.beldator.sa.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the vendor's licence / registration server. It ALWAYS refuses: no licence, no user
 * and no server address is ever granted. Each answer has the form the app's models parse
 * (ws/json/model): the refusal codes are the ones the app reads as "not registered" / "invalid
 * licence". What it is sent is kept ({@link #received()}).
 */
public final class LicenceServer {

    static final Set<String> OPS = Set.of("AvailabilityCheck1", "SendMail", "GetLicense", "InsertUser2",
            "UpdateUser1", "GetUserNew1", "UpdateTrialUserToPaid", "ReregisterUser2");

    private final List<String[]> received = Collections.synchronizedList(new ArrayList<>());

    void handle(HttpExchange ex, String op) throws IOException {
        String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
        received.add(new String[]{op, body});
        StubServer.sendJson(ex, 200, refusal(op).toString());
    }

    static JsonObject refusal(String op) {
        JsonObject o = new JsonObject();
        switch (op) {
            case "AvailabilityCheck1":
                // 0 = not registered; Status -1 = UserStatus.NOT_REGISTERED
                o.addProperty("AvailabilityCheck1Result", 0);
                o.addProperty("Status", -1);
                o.add("UserType", JsonNull.INSTANCE);
                break;
            case "SendMail":
                o.addProperty("SendMailResult", false);
                o.addProperty("Status", 0);
                break;
            case "GetLicense":
                // no licence: no WCFName, no ServerIP
                o.add("GetLicenseResult", JsonNull.INSTANCE);
                break;
            case "InsertUser2":
                o.addProperty("InsertUser2Result", 2); // invalid licence
                break;
            case "UpdateUser1":
                o.addProperty("UpdateUser1Result", 2); // invalid licence
                break;
            case "GetUserNew1":
                o.add("GetUserNew1Result", JsonNull.INSTANCE); // no such user
                break;
            case "UpdateTrialUserToPaid": {
                JsonObject r = new JsonObject();
                r.addProperty("ErrorCode", 2); // invalid licence
                r.add("license", JsonNull.INSTANCE);
                o.add("UpdateTrialUserToPaidResult", r);
                break;
            }
            case "ReregisterUser2":
                o.addProperty("ReregisterUser2Result", 2); // invalid licence
                break;
            default:
                throw new IllegalArgumentException(op);
        }
        return o;
    }

    /** Requests received so far: {op, body} pairs, oldest first. */
    public List<String[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The body of the last request to {@code op} as JSON, or null. */
    public JsonElement lastRequest(String op) {
        List<String[]> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i)[0].equals(op)) {
                return JsonParser.parseString(all.get(i)[1]);
            }
        }
        return null;
    }
}
