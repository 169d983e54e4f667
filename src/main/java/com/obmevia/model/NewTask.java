/*
 * Describes one task from a tl.php "list" entry and is also a stored FinalDb row. fromJson builds
 * an instance field by field from the entry. Only saved can change after parsing, through
 * setSaved. Location and price stay strings, exactly as the reply gives them.
 */
package com.obmevia.model;

/**
 * One task (a reward, "悬赏") of the older screens, as tl.php lists it (see qzserver.Daily for the
 * reply); also a FinalDb entity (saved tasks are kept with saved "True").
 */
public class NewTask {
    private int id;
    private int taskid;
    private String price = "";
    private String subject = "";
    private String street = "";
    private String latitude = "";
    private String longtitude = "";
    /**
     * Starts as "False", so a task whose entry has no "saved" key counts as not followed.
     */
    private String saved = "False";
    private String para2 = "";
    private String para3 = "";
    private String logo = "";
    private String portrait = "";
    private String description = "";
    private String pubname = "";
    private String pv = "";
    private String pubid = "";

    /** Fills a task from one entry of a tl.php "list"; absent keys keep their defaults. */
    static NewTask fromJson(org.json.JSONObject o) {
        NewTask t = new NewTask();
        // An absent or non-numeric taskid becomes 0.
        t.taskid = o.optInt("taskid");
        // Each fallback is the field's own initial value, so an absent key keeps "" (or "False"
        // for saved). A numeric JSON value comes back as its text, for example 5 becomes "5".
        t.price = o.optString("price", t.price);
        t.subject = o.optString("subject", t.subject);
        t.street = o.optString("street", t.street);
        t.latitude = o.optString("latitude", t.latitude);
        t.longtitude = o.optString("longtitude", t.longtitude);
        t.saved = o.optString("saved", t.saved);
        t.para2 = o.optString("para2", t.para2);
        t.para3 = o.optString("para3", t.para3);
        t.logo = o.optString("logo", t.logo);
        t.portrait = o.optString("portrait", t.portrait);
        t.description = o.optString("description", t.description);
        t.pubname = o.optString("pubname", t.pubname);
        t.pv = o.optString("pv", t.pv);
        t.pubid = o.optString("pubid", t.pubid);
        return t;
    }

    public int getTaskid() {
        return taskid;
    }

    /** The reward in yuan. */
    public String getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public String getStreet() {
        return street;
    }

    /** Degrees, or micro-degrees when there is no decimal point; "" or "0" when unknown. */
    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    /** "True" when the user follows (saved) the task. */
    public String getSaved() {
        return saved;
    }

    /**
     * Callers compare against "True", so any other text means not followed.
     */
    public void setSaved(String saved) {
        this.saved = saved;
    }

    /** Cover picture path under the site root; "" when none. */
    public String getPara2() {
        return para2;
    }

    /** The kind of task: "4" shows its pictures as thumbnails. */
    public String getPara3() {
        return para3;
    }

    public String getLogo() {
        return logo;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getDescription() {
        return description;
    }

    public String getPubname() {
        return pubname;
    }

    public String getPv() {
        return pv;
    }

    public String getPubid() {
        return pubid;
    }
}
