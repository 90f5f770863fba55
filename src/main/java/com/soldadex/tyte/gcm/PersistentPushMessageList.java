/*
 * A process-wide singleton loads the stored JSON array once, on the first getInstance call. From
 * then on it serves reads from the in-memory list. Each add, remove or clear changes that list and
 * rewrites the whole array under one key with apply(). Each public method locks the instance, but
 * a size() followed by get() or remove() is two separate locks.
 */
package com.soldadex.tyte.gcm;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The push messages shown as notifications, kept in SharedPreferences so they survive a restart.
 * Every change is written at once.
 */
public class PersistentPushMessageList {
    private static final String PREFS_NAME = "push_messages";
    private static final String KEY = "messages";
    private static final Gson gson = new Gson();

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static PersistentPushMessageList instance;

    private final SharedPreferences prefs;
    private final List<PushMessage> messages = new ArrayList<>();

    public static synchronized PersistentPushMessageList getInstance() {
        if (instance == null) instance = new PersistentPushMessageList();
        return instance;
    }

    private PersistentPushMessageList() {
        prefs = SoldaDex.APP().getPreferences(PREFS_NAME);
        // With nothing stored yet, the "[]" default parses to an empty array, so the list starts
        // empty.
        PushMessage[] stored = gson.fromJson(prefs.getString(KEY, "[]"), PushMessage[].class);
        messages.addAll(Arrays.asList(stored));
    }

    public synchronized void clear() {
        messages.clear();
        store();
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized PushMessage get(int index) {
        return messages.get(index);
    }

    public synchronized void remove(int index) {
        messages.remove(index);
        store();
    }

    public synchronized void add(PushMessage message) {
        messages.add(message);
        store();
    }

    private void store() {
        // apply() writes in the background. The whole list is serialized each time, so the cost
        // grows with the number of messages.
        prefs.edit().putString(KEY, gson.toJson(messages)).apply();
    }
}
