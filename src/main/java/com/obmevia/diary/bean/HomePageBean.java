/*
 * Gathers everything the channel page reply carries into one object. channel and search stay plain
 * string lists. The feed rows reuse the top-level SetBean shared with other lists.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the channel page: channel titles, hot search words, invite count, banners and
 * feed rows.
 */
public class HomePageBean {
    private List<String> channel;
    private List<String> search;
    /**
     * An int, so a missing invite key reads as 0.
     */
    private int invite;
    private List<BannerBean> banner;
    /**
     * The top-level SetBean, so a change there affects these rows as well.
     */
    private List<SetBean> set;

    public List<String> getChannel() {
        return channel;
    }

    public List<String> getSearch() {
        return search;
    }

    public int getInvite() {
        return invite;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<SetBean> getSet() {
        return set;
    }

    /**
     * One banner slide; only the first resource's org is shown.
     */
    public static class BannerBean {
        private String uri;
        /**
         * Null when a slide omits resource, so check before taking its first entry.
         */
        private List<ResourceBean> resource;

        public String getUri() {
            return uri;
        }

        public List<ResourceBean> getResource() {
            return resource;
        }

        /**
         * Image of a banner slide.
         */
        public static class ResourceBean {
            private String org;

            public String getOrg() {
                return org;
            }
        }
    }
}
