/*
 * Holds the user's articles as parsed. The fields have no setters, so values can only be written
 * reflectively, as Gson does when it matches field names to JSON keys. A renamed field would
 * simply stay empty.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the my-articles page.
 */
public class ArticleBean {
    /**
     * Null when the reply has no set key, so check before iterating.
     */
    private List<SetBean> set;

    public List<SetBean> getSet() {
        return set;
    }

    /**
     * One of the user's articles; stat 1 awaiting review, 2 rejected (editable), 3 online.
     */
    public static class SetBean {
        private String id;
        private String title;
        /**
         * An int, so an absent stat reads as 0, which is none of the three listed states.
         */
        private int stat;
        private String statdes;
        private String org;
        private String feedback;
        private String uri;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getStat() {
            return stat;
        }

        public String getStatdes() {
            return statdes;
        }

        public String getOrg() {
            return org;
        }

        public String getFeedback() {
            return feedback;
        }

        public String getUri() {
            return uri;
        }
    }
}
