/*
 * Stores a task id and a time. Only tid and time can be set, id is never set here, and tid has no
 * getter.
 */
package com.obmevia.model;

/** When a notification about a task (or id) was last shown: a FinalDb entity. */
public class NotifyRecord {
    private int id;
    private int tid;
    private long time;

    public void setTid(int tid) {
        this.tid = tid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
