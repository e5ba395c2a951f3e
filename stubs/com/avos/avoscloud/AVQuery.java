// Stand-in for the AVOS cloud SDK, which is not served here: a query over the in-process store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equal = new LinkedHashMap<String, Object>();
    private final List<String> descending = new ArrayList<String>();
    private int limit = -1;
    private int skip;
    Set<String> ids; // set by AVRelation.getQuery: only these objects match

    public AVQuery(String className) {
        this.className = className;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void orderByDescending(String key) {
        descending.clear();
        descending.add(key);
    }

    public void addDescendingOrder(String key) {
        descending.add(key);
    }

    public void whereEqualTo(String key, Object value) {
        equal.put(key, value);
    }

    // The store is read at once; the callback waits for the main looper.
    public void findInBackground(final FindCallback<T> callback) {
        // Unlike the SDK, which queries the server, this matches the live objects kept in memory,
        // so a field put after the last save already counts.
        final List<T> result = find();
        AVObject.post(() -> callback.done(result, null));
    }

    @SuppressWarnings("unchecked")
    private List<T> find() {
        List<T> list = new ArrayList<T>();
        List<AVObject> all = AVObject.store.get(className);
        if (all != null) {
            for (AVObject o : all) {
                if (matches(o)) {
                    list.add((T) o);
                }
            }
        }
        Collections.sort(list, (a, b) -> {
            for (String key : descending) {
                int c = compare(a.get(key), b.get(key));
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        int from = Math.min(skip, list.size());
        int to = limit < 0 ? list.size() : Math.min(from + limit, list.size());
        return new ArrayList<T>(list.subList(from, to));
    }

    private boolean matches(AVObject o) {
        if (ids != null && !ids.contains(o.getObjectId())) {
            return false;
        }
        for (Map.Entry<String, Object> e : equal.entrySet()) {
            if (!Objects.equals(o.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    // Descending order of x and y; a missing value sorts last.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == y ? 0 : (x == null ? 1 : -1);
        }
        return ((Comparable) y).compareTo(x);
    }
}
