/*
 * Holds one article's detail: its page url, title and share image, the user's like and collect
 * state, and a list of comments. Comments nest their media one level deeper as resources, so a
 * reply is three levels deep. Missing lists stay null rather than empty.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the article detail page. like and collect are 0 when not liked/collected.
 */
public class HomeDetailBean {
    private String stat;
    private String msg;
    private String url;
    /**
     * Being an int, a missing like key also reads as 0; the same holds for collect.
     */
    private int like;
    private int collect;
    private String title;
    private String shareimg;
    /**
     * Null when the reply omits comment; an empty array gives an empty list.
     */
    private List<CommentBean> comment;

    public String getStat() {
        return stat;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getLike() {
        return like;
    }

    public int getCollect() {
        return collect;
    }

    public String getTitle() {
        return title;
    }

    public String getShareimg() {
        return shareimg;
    }

    public List<CommentBean> getComment() {
        return comment;
    }

    /**
     * One user comment on the article.
     */
    public static class CommentBean {
        private String nick;
        private String face;
        private String txt;
        /**
         * Null when a comment carries no attachments, so check before iterating.
         */
        private List<ResourceBean> resource;

        public String getNick() {
            return nick;
        }

        public String getFace() {
            return face;
        }

        public String getTxt() {
            return txt;
        }

        public List<ResourceBean> getResource() {
            return resource;
        }

        /**
         * Attachment of a comment; type is "pic", "video" or "audio".
         */
        public static class ResourceBean {
            /**
             * A plain string, so a type other than the three listed values is not handled here and
             * must be checked by the caller.
             */
            private String type;
            private String thum;
            private String org;

            public String getType() {
                return type;
            }

            public String getThum() {
                return thum;
            }

            public String getOrg() {
                return org;
            }
        }
    }
}
