/*
 * A mutable holder for one comment's fields, all of them strings that start empty rather than
 * null. Equality and hashing use only cid, so lists and sets can drop duplicates. The local flag
 * separates comments made on this device from those that came from the server.
 */
package com.obmevia.model;

/**
 * One comment of a task as commenttd.php lists it. Two comments are equal when they have the same
 * cid, so a reloaded page does not list a comment twice.
 */
public class CommentItem {
    /**
     * The setters accept null; equals and hashCode both allow for a null cid.
     */
    private String cid = "";
    private String uid = "";
    private String username = "";
    private String userhead = "";
    private String time = "";
    private String image = "";
    private String message = "";
    private String local = "";
    private String width = "";
    private String height = "";
    private String stat = "";

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    /** The avatar url (the "userhead" of the reply). */
    public String getAvatar() {
        return userhead;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** "1" (or "true") marks a comment made on this device and not from the server. */
    public void setLocal(String local) {
        this.local = local;
    }

    public boolean isLocal() {
        // Only "1" or "true" in any case count as local; the default empty value, or null, reads
        // as not local.
        return "1".equals(local) || "true".equalsIgnoreCase(local);
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return height;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    @Override
    public boolean equals(Object o) {
        // A null or empty cid never equals another object, only the same instance, so comments
        // without an id are all kept apart. hashCode stays consistent with this because equal
        // items always share the same cid.
        return o == this || o instanceof CommentItem && cid != null && !cid.isEmpty() && cid.equals(((CommentItem) o).cid);
    }

    @Override
    public int hashCode() {
        return cid == null ? 0 : cid.hashCode();
    }
}
