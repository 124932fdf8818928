// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): a location plus an order
// (by key, or by a child's value), a startAt bound and a first/last limit, and the listeners on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final List<String> path;
    private final String orderBy;
    private final Double start;
    private final int limit;
    private final boolean last;

    Query(List<String> path, String orderBy, Double start, int limit, boolean last) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
        this.last = last;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, childPath, start, limit, last);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, limit, last);
    }

    /**
     * The limit is taken as given, and 0 means no limit in window; the real Query throws
     * IllegalArgumentException for a limit below 1 or when a limit is already set.
     */
    public Query limitToFirst(int n) {
        return new Query(path, orderBy, start, n, false);
    }

    public Query limitToLast(int n) {
        return new Query(path, orderBy, start, n, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.register(new Registration(this, listener, null));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unregister(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.register(new Registration(this, null, listener));
        return listener;
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children this query selects, in its order. */
    private LinkedHashMap<String, Object> window() {
        Object node = FirebaseDatabase.read(path);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            children.addAll(((Map<String, Object>) node).entrySet());
        }
        // The sort is stable and the children come in key order, so ties stay ordered by key.
        children.sort((a, b) -> compare(orderValue(a), orderValue(b)));
        if (start != null) {
            children.removeIf(child -> compare(orderValue(child), start) < 0);
        }
        if (limit > 0 && children.size() > limit) {
            children = last ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        LinkedHashMap<String, Object> window = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            window.put(child.getKey(), child.getValue());
        }
        return window;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Keys compare as plain strings here, so "10" sorts before "9"; real Firebase puts keys
        // that parse as 32-bit integers first, in numeric order.
        return orderBy == null ? child.getKey() : FirebaseDatabase.child(child.getValue(), FirebaseDatabase.split(orderBy));
    }

    // Firebase's order of values: null, booleans, numbers (as numbers), strings, then maps.
    private static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null || a instanceof Map) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    /** A listener on a query, with what it was last told, so a write can be turned into events. */
    static final class Registration {
        private final Query query;
        private final ChildEventListener childListener;
        private final ValueEventListener valueListener;
        private Object seen;

        boolean isFor(Query query, ChildEventListener listener) {
            return this.query.path.equals(query.path) && childListener == listener;
        }

        Registration(Query query, ChildEventListener childListener, ValueEventListener valueListener) {
            this.query = query;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        void update(boolean first) {
            if (valueListener != null) {
                boolean whole = query.orderBy == null && query.start == null && query.limit == 0;
                Object now = whole ? FirebaseDatabase.read(query.path) : query.window();
                if (first || !Objects.equals(now, seen)) {
                    DataSnapshot snapshot = new DataSnapshot(query.key(), now);
                    FirebaseDatabase.post(() -> valueListener.onDataChange(snapshot));
                }
                seen = now;
                return;
            }
            Map<String, Object> before = first ? new LinkedHashMap<>() : (Map<String, Object>) seen;
            LinkedHashMap<String, Object> now = query.window();
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    FirebaseDatabase.post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            // Only additions, changes and removals are reported; a child that stays in the window
            // but changes position gets no onChildMoved call, which the real database would send.
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousKey = previous;
                if (!before.containsKey(child.getKey())) {
                    FirebaseDatabase.post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!Objects.equals(before.get(child.getKey()), child.getValue())) {
                    FirebaseDatabase.post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
            seen = now;
        }
    }
}
