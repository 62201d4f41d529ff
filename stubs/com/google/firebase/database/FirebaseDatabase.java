/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase realtime database, whose servers
 * can't be reached here). It keeps a real JSON tree in this process: writes replace a node (gson maps
 * the value; null or an empty object removes it, and parents left empty go too), and each value
 * listener hears the node it watches once when added and again whenever a write changes that node,
 * on the main thread as Firebase calls it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        String lastDelivered;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Stand-in only, for tests: empties the tree and drops every listener, as a new process would
     * start (the instance itself stays, since the app keeps it in static fields).
     */
    public synchronized void resetForTest() {
        for (String k : new ArrayList<>(root.keySet())) {
            root.remove(k);
        }
        registrations.clear();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- the tree ----

    private synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = childOf(node, key);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    private static JsonElement childOf(JsonElement node, String key) {
        if (node instanceof JsonObject) {
            return ((JsonObject) node).get(key);
        }
        if (node instanceof JsonArray) {
            Integer i = asInt(key);
            JsonArray array = (JsonArray) node;
            if (i != null && i >= 0 && i < array.size() && !array.get(i).isJsonNull()) {
                return array.get(i);
            }
        }
        return null;
    }

    void write(List<String> path, Object value) {
        JsonElement json = value == null ? null : prune(gson.toJsonTree(value));
        synchronized (this) {
            if (path.isEmpty()) {
                List<String> keys = new ArrayList<>(root.keySet());
                for (String k : keys) root.remove(k);
                if (json instanceof JsonObject) {
                    for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                        root.add(e.getKey(), e.getValue());
                    }
                }
            } else {
                JsonObject parent = root;
                List<JsonObject> parents = new ArrayList<>();
                for (int i = 0; i < path.size() - 1; i++) {
                    parents.add(parent);
                    JsonElement next = parent.get(path.get(i));
                    JsonObject nextObject = asObject(next);
                    if (nextObject == null && json == null) {
                        parents = null;
                        break;
                    }
                    if (nextObject == null) {
                        nextObject = new JsonObject();
                    }
                    if (nextObject != next) {
                        parent.add(path.get(i), nextObject);
                    }
                    parent = nextObject;
                }
                if (parents != null) {
                    String last = path.get(path.size() - 1);
                    if (json == null) {
                        parent.remove(last);
                    } else {
                        parent.add(last, json);
                    }
                    // parents left empty by the write go too
                    for (int i = path.size() - 2; i >= 0; i--) {
                        JsonObject p = parents.get(i);
                        JsonElement child = p.get(path.get(i));
                        if (child instanceof JsonObject && ((JsonObject) child).size() == 0) {
                            p.remove(path.get(i));
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        notifyChanged(path);
    }

    /** An array on the way of a deeper write becomes an object keyed by index, as Firebase stores lists. */
    private static JsonObject asObject(JsonElement node) {
        if (node instanceof JsonObject) {
            return (JsonObject) node;
        }
        if (node instanceof JsonArray) {
            JsonObject o = new JsonObject();
            JsonArray array = (JsonArray) node;
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) o.add(String.valueOf(i), array.get(i));
            }
            return o;
        }
        return null;
    }

    /** Drops nulls and empty objects, as Firebase keeps neither; returns null when nothing is left. */
    private static JsonElement prune(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json instanceof JsonObject) {
            JsonObject o = (JsonObject) json;
            Iterator<Map.Entry<String, JsonElement>> it = o.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> e = it.next();
                JsonElement pruned = prune(e.getValue());
                if (pruned == null) {
                    it.remove();
                } else {
                    e.setValue(pruned);
                }
            }
            return o.size() == 0 ? null : o;
        }
        return json;
    }

    // ---- listeners ----

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration, true);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    private void notifyChanged(List<String> changed) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (isPrefix(r.path, changed) || isPrefix(changed, r.path)) {
                    affected.add(r);
                }
            }
        }
        for (Registration r : affected) {
            post(r, false);
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Delivers the node's current value, unless it is the value the listener last heard. */
    private void post(Registration r, boolean always) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registrations.contains(r)) {
                    return;
                }
            }
            JsonElement value = read(r.path);
            String text = value == null ? "null" : value.toString();
            if (!always && text.equals(r.lastDelivered)) {
                return;
            }
            r.lastDelivered = text;
            r.listener.onDataChange(new DataSnapshot(gson, r.path.isEmpty() ? null : r.path.get(r.path.size() - 1), value));
        });
    }
}
