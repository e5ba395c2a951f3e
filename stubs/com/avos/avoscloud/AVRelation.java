// Stand-in for the AVOS cloud SDK, which is not served here: the objects one record links to.
package com.avos.avoscloud;

import java.util.LinkedHashSet;
import java.util.Set;

public class AVRelation<T extends AVObject> {
    private String className;
    private final Set<String> ids = new LinkedHashSet<String>();

    AVRelation() {
    }

    // The object must have been saved (it is matched by objectId).
    public void add(T object) {
        className = object.className;
        ids.add(object.getObjectId());
    }

    public AVQuery<T> getQuery() {
        AVQuery<T> query = new AVQuery<T>(className);
        query.ids = ids;
        return query;
    }
}
