// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process, kept
// as Firebase keeps it (maps sorted by key, String, Long, Double, Boolean), seeded from the JSON
// export named by the system property firebase.database.json. Objects are mapped to and from the
// tree by Jackson databind. Writes apply at once; listener events and Task results are posted to
// the main thread, so they arrive after the call that caused them has returned.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object root;
    private static boolean loaded;
    private static int generation;
    private static long pushCount;
    private static final List<Query.Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    /**
     * Host control, not part of the Firebase API: drops every listener and every event not yet
     * delivered, and reloads the tree from the file that firebase.database.json names at next use.
     */
    public static void reset() {
        registrations.clear();
        generation++;
        loaded = false;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    static Object read(List<String> path) {
        if (!loaded) {
            String file = System.getProperty("firebase.database.json");
            try {
                root = file != null && new File(file).exists() ? toTree(MAPPER.readTree(new File(file))) : null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            loaded = true;
        }
        return child(root, path);
    }

    static Object child(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Stores a tree value (null removes) and tells every listener what changed. */
    static void write(List<String> path, Object value) {
        root = put(read(new ArrayList<>()), path, 0, value);
        for (Query.Registration registration : registrations) {
            registration.update(false);
        }
    }

    // Copies each map on the way down, so values already handed out never change under their holders.
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, ?>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    static void register(Query.Registration registration) {
        registrations.add(registration);
        registration.update(true);
    }

    static void unregister(Query query, ChildEventListener listener) {
        registrations.removeIf(registration -> registration.isFor(query, listener));
    }

    static void post(Runnable delivery) {
        int current = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == generation) {
                delivery.run();
            }
        });
    }

    /** A time-ordered, unique key: 8 characters of the time in ms, then 12 of a running count. */
    static String pushKey() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        long count = ++pushCount;
        for (int i = 19; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) ((i < 8 ? time : count) % 64));
            if (i < 8) {
                time /= 64;
            } else {
                count /= 64;
            }
        }
        return new String(key);
    }

    /** Maps an object (bean, map, list, String, number, Boolean) to the tree form Firebase keeps. */
    static Object toTree(Object value) {
        return value == null ? null : toTree(MAPPER.valueToTree(value));
    }

    private static Object toTree(JsonNode node) {
        if (node.isContainerNode()) {
            // Empty maps and nulls are not kept; arrays are kept as maps keyed by index.
            TreeMap<String, Object> map = new TreeMap<>();
            if (node.isObject()) {
                for (Map.Entry<String, JsonNode> field : node.properties()) {
                    Object child = toTree(field.getValue());
                    if (child != null) {
                        map.put(field.getKey(), child);
                    }
                }
            } else {
                for (int i = 0; i < node.size(); i++) {
                    Object child = toTree(node.get(i));
                    if (child != null) {
                        map.put(String.valueOf(i), child);
                    }
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            double d = node.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e18 ? (Object) (long) d : (Object) d;
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isTextual() ? node.textValue() : null;
    }

    /** A copy of a tree value, so callers may change what they get. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, ?> child : ((Map<String, ?>) value).entrySet()) {
            map.put(child.getKey(), copy(child.getValue()));
        }
        return map;
    }

    static <T> T fromTree(Object value, Class<T> type) {
        return value == null ? null : MAPPER.convertValue(copy(value), type);
    }
}
