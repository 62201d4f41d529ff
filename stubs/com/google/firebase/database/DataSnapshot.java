/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase realtime database): a copy of one
 * node of the in-process tree. getValue(Class) maps the node's JSON to the class with gson, the same
 * mapping that DatabaseReference.setValue wrote it with.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Gson gson;
    private final String key;
    private final JsonElement value;

    DataSnapshot(Gson gson, String key, JsonElement value) {
        this.gson = gson;
        this.key = key;
        this.value = value;
    }

    /** The node's last path segment (null at the root). */
    public String getKey() {
        return key;
    }

    /** The child nodes in the database's key order (integer keys first, by number, then the others). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(((JsonObject) value).entrySet());
            entries.sort((a, b) -> FirebaseDatabase.compareKeys(a.getKey(), b.getKey()));
            for (Map.Entry<String, JsonElement> e : entries) {
                children.add(new DataSnapshot(gson, e.getKey(), e.getValue()));
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                JsonElement e = array.get(i);
                if (e != null && !e.isJsonNull()) {
                    children.add(new DataSnapshot(gson, String.valueOf(i), e));
                }
            }
        }
        return children;
    }

    /** The node as an object of the class, or null when the node holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        try {
            return gson.fromJson(value, valueType);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert " + value + " to type " + valueType.getName(), e);
        }
    }
}
