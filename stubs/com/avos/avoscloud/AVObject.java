// Stand-in for the AVOS cloud SDK, which is not served here: a record in an in-process store.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    // The store: saved records by class name, in the order of their first save.
    static final Map<String, List<AVObject>> store = new HashMap<String, List<AVObject>>();
    private static long lastTime;
    private static int lastId;

    final String className;
    final Map<String, Object> fields = new HashMap<String, Object>();

    AVObject(String className) {
        this.className = className;
    }

    public static AVObject create(String className) {
        return new AVObject(className);
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        return (String) fields.get(key);
    }

    public AVFile getAVFile(String key) {
        return (AVFile) fields.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> AVRelation<T> getRelation(String key) {
        Object r = fields.get(key);
        if (r == null) {
            r = new AVRelation<T>();
            fields.put(key, r);
        }
        return (AVRelation<T>) r;
    }

    public String getObjectId() {
        return (String) fields.get("objectId");
    }

    public void saveInBackground() {
        save();
    }

    public void saveInBackground(final SaveCallback callback) {
        save();
        post(() -> callback.done(null));
    }

    // Saves at once; only the callback waits for the main looper.
    private void save() {
        Date now = now();
        if (getObjectId() == null) {
            fields.put("objectId", newId());
            fields.put("createdAt", now);
            store.computeIfAbsent(className, k -> new ArrayList<AVObject>()).add(this);
        }
        fields.put("updatedAt", now);
    }

    // Strictly increasing, so that records saved in the same millisecond still order.
    static Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    static String newId() {
        return String.format("%024x", ++lastId);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
