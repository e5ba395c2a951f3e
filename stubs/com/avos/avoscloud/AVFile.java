// Stand-in for the AVOS cloud SDK, which is not served here: a file kept in memory.
package com.avos.avoscloud;

public class AVFile {
    private final String name;
    private final byte[] data;
    private String objectId;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getObjectId() {
        return objectId;
    }

    public void saveInBackground(final SaveCallback callback) {
        if (objectId == null) {
            objectId = AVObject.newId();
        }
        AVObject.post(() -> callback.done(null));
    }

    public void getDataInBackground(final GetDataCallback callback) {
        AVObject.post(() -> callback.done(data, null));
    }
}
