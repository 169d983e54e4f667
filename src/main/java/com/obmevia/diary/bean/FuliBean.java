/*
 * Holds the welfare list. stat stays a string, while each item's count and sold are ints.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the welfare list page.
 */
public class FuliBean {
    private String stat;
    /**
     * Uses the nested SetBean below, not the top-level SetBean of the same name.
     */
    private List<SetBean> set;

    public String getStat() {
        return stat;
    }

    public List<SetBean> getSet() {
        return set;
    }

    /**
     * One welfare item; sold 1 means sold out.
     */
    public static class SetBean {
        private String title;
        private int count;
        private String cover;
        /**
         * An int that defaults to 0 when absent, so a missing sold key reads as not sold out.
         */
        private int sold;
        private String uri;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public String getCover() {
            return cover;
        }

        public int getSold() {
            return sold;
        }

        public String getUri() {
            return uri;
        }
    }
}
