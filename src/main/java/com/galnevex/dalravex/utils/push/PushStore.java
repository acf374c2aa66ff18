/*
 * Holds the latest push model and push id in static fields, so each setter call replaces the value
 * for the whole process.
 */
package com.galnevex.dalravex.utils.push;

public final class PushStore {
    public static final PushStore instance = new PushStore();
    public static PushModel pushModel;
    public static String pushId;

    public final void setPushModel(PushModel model) {
        pushModel = model;
    }

    public final void setPushId(String id) {
        pushId = id;
    }
}
