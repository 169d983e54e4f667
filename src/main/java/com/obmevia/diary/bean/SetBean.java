/*
 * Describes one feed row. The same type is parsed for three different replies, so a field change
 * here affects the channel page, the collect list and search together.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * One feed row, shared by the home channel page, the collect list and search results.
 * layout picks the row style; rows with an empty type are dropped.
 */
public class SetBean {
    private int id;
    private String uri;
    /**
     * A missing key leaves type null, which is a different case from the empty string the class
     * note speaks of.
     */
    private String type;
    /**
     * Defaults to 0 when the layout key is missing.
     */
    private int layout;
    private String note;
    private String title;
    /**
     * Null when the row carries no media.
     */
    private List<ResourceBean> resource;

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public int getLayout() {
        return layout;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    /**
     * One image or video of a row; type is "pic" or "video".
     */
    public static class ResourceBean {
        private String org;
        private String thum;
        private String type;

        public String getOrg() {
            return org;
        }

        public String getThum() {
            return thum;
        }

        public String getType() {
            return type;
        }
    }
}
