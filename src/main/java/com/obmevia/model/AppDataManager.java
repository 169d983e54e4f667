/*
 * Keeps an in-memory list of tasks parsed from tl.php replies, plus a stale flag. Every method
 * synchronizes on the manager, so the list and the flag can be used from several threads; readers
 * get a copy of the list, but the NewTask objects inside it are shared. addTasks merges a reply
 * into the list by task id, reset empties the list and clears the flag, and invalidate only sets
 * the flag.
 */
package com.obmevia.model;

import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's cache of the tasks it has listed (tl.php replies), read by the home list, the
 * detail screens and the nearby-task check. {@link #invalidate()} marks it stale (e.g. after a
 * login or logout changed which tasks the user follows), so the home list reloads on its next
 * resume; {@link #reset()} empties it before a reload.
 */
public class AppDataManager {
    private final List<NewTask> tasks = new ArrayList<NewTask>();
    private boolean stale;

    public AppDataManager(Context appContext, Application app) {
    }

    /** Forgets every task; the cache is no longer stale. */
    public synchronized void reset() {
        tasks.clear();
        stale = false;
    }

    /** A copy of the cached tasks, in listing order. */
    public synchronized List<NewTask> getTasks() {
        return new ArrayList<NewTask>(tasks);
    }

    /** The cached task with that id, or null. */
    public synchronized NewTask getTask(int taskId) {
        for (NewTask t : tasks) {
            if (t.getTaskid() == taskId) {
                return t;
            }
        }
        return null;
    }

    public synchronized boolean needsRefresh() {
        return stale;
    }

    public synchronized void invalidate() {
        stale = true;
    }

    /**
     * Adds the tasks of a tl.php reply (a task already cached is replaced in place) and returns
     * them in the reply's order. A reply without a "list" (e.g. {"stat":"error",...}) throws.
     */
    public synchronized List<NewTask> addTasks(String reply) throws JSONException {
        // nextValue accepts any JSON value, so an array or a bare string is rejected here
        // explicitly; a reply with no "list" makes getJSONArray throw.
        Object v = new JSONTokener(reply).nextValue();
        if (!(v instanceof JSONObject)) {
            throw new JSONException("not a tl.php reply: " + reply);
        }
        JSONArray list = ((JSONObject) v).getJSONArray("list");
        List<NewTask> added = new ArrayList<NewTask>();
        for (int i = 0; i < list.length(); i++) {
            // Items before a failing one are already merged when the exception leaves the method,
            // so a bad reply can change part of the cache.
            NewTask t = NewTask.fromJson(list.getJSONObject(i));
            added.add(t);
            // For example, a cache of A(1), B(2) and a reply listing ids 2 and 3 leaves A, B', C
            // in the cache and returns B', C. An id repeated within one reply replaces its own
            // earlier entry.
            int at = tasks.indexOf(getTask(t.getTaskid()));
            if (at >= 0) {
                tasks.set(at, t);
            } else {
                tasks.add(t);
            }
        }
        return added;
    }
}
