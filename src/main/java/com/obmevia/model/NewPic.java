/*
 * Turns a td.php reply into picture rows and stores them with FinalDb in place of the rows kept
 * for one task. replaceRows deletes the task's rows first, then parses the reply through listFrom
 * and saves each picture in reply order. The getters only read fields that listFrom fills.
 */
package com.obmevia.model;

import android.content.Context;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture of a task, as td.php lists it (see qzserver.Daily for the reply); also a FinalDb
 * entity kept per task (the detail screens delete a task's rows by "sold" and "cover").
 */
public class NewPic {
    /**
     * Never set here; listFrom leaves it at 0.
     */
    private int id;
    private int pid;
    private int taskid;
    private String image = "";
    private int width;
    private int height;
    private int sold;
    private int cover;
    private String uid = "";
    private String username = "";
    private String userhead = "";
    private String message = "";
    private String time = "";

    /** Replaces the task's kept pictures with those of a td.php reply. */
    public static void replaceRows(Context context, int taskId, String reply) throws JSONException {
        FinalDb db = FinalDb.create(context);
        // Deletion uses the taskId argument, but saved rows carry the reply's own taskid field, so
        // the two must agree for the next call to replace these rows. The delete runs before
        // parsing, so a reply that fails to parse leaves the task with no rows.
        db.deleteByWhere(NewPic.class, "taskid=?", taskId);
        for (NewPic pic : listFrom(reply)) {
            db.save(pic);
        }
    }

    /** The pictures of a td.php reply, in its order. */
    private static List<NewPic> listFrom(String reply) throws JSONException {
        // The reply must be a JSON object: a top-level array fails the cast, and a missing "list"
        // key throws JSONException.
        JSONArray list = ((JSONObject) new JSONTokener(reply).nextValue()).getJSONArray("list");
        List<NewPic> out = new ArrayList<NewPic>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            NewPic p = new NewPic();
            // optInt gives 0 and optString gives "" for an absent key, so a sparse entry still
            // yields a row with those defaults.
            p.pid = o.optInt("pid");
            p.taskid = o.optInt("taskid");
            p.image = o.optString("image");
            p.width = o.optInt("width");
            p.height = o.optInt("height");
            p.sold = o.optInt("sold");
            p.cover = o.optInt("cover");
            p.uid = o.optString("uid");
            p.username = o.optString("username");
            p.userhead = o.optString("userhead");
            p.message = o.optString("message");
            p.time = o.optString("time");
            out.add(p);
        }
        return out;
    }

    public int getTaskid() {
        return taskid;
    }

    /** File name of the picture; the server serves it under any path ending in it. */
    public String getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** 1 when the picture won the task's reward. */
    public int getSold() {
        return sold;
    }

    /** 1 for the task's cover picture. */
    public int getCover() {
        return cover;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /** Full url of the author's avatar. */
    public String getUserhead() {
        return userhead;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
