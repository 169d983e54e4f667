/*
 * Holds one welfare item's detail reply. The user's address is nested as its own object, and a
 * separate comment type lives alongside it. Only the getters expose values, and the two nested
 * types are independent of each other.
 */
package com.obmevia.diary.bean;

/**
 * Reply of the welfare detail page; enable 1 means the item can be claimed. address may
 * be absent.
 */
public class FuliDetailBean {
    private String stat;
    private String msg;
    private String url;
    /**
     * An absent enable reads as 0, so the item counts as not claimable unless the server sends 1.
     */
    private int enable;
    /**
     * Stays null when the reply has no address object, so check before reading its fields.
     */
    private AddressBean address;

    public String getStat() {
        return stat;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getEnable() {
        return enable;
    }

    public AddressBean getAddress() {
        return address;
    }

    /**
     * The user's saved delivery address.
     */
    public static class AddressBean {
        private String address;
        private String area;
        private String mobile;
        private String name;

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One user comment, shown by UserMessageAdapter.
     */
    public static class CommentBean {
        /**
         * This comment's text is in content, while HomeDetailBean.CommentBean uses txt, so the two
         * types are not interchangeable.
         */
        private String content;
        private String nick;
        private String face;

        public String getContent() {
            return content;
        }

        public String getNick() {
            return nick;
        }

        public String getFace() {
            return face;
        }
    }
}
