/*
 * Holds the message list. Each message row and its images are Serializable, so a single row can
 * travel as an Intent extra while the outer reply object cannot.
 */
package com.obmevia.diary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the message list page.
 */
public class MessageBean {
    /**
     * MessageBean itself is not Serializable; only a SetBean row can be put in an Intent.
     */
    private List<SetBean> set;

    public List<SetBean> getSet() {
        return set;
    }

    /**
     * One message. Serializable because it is passed to MessageDetailActivity as an extra.
     */
    public static class SetBean implements Serializable {
        private String txt;
        private String fromface;
        private String fromnick;
        private String time;
        /**
         * Serialization covers this list too, so its elements must stay Serializable, or writing
         * the message fails with NotSerializableException.
         */
        private List<ResourceBean> resource;

        public String getTxt() {
            return txt;
        }

        public String getFromface() {
            return fromface;
        }

        public String getFromnick() {
            return fromnick;
        }

        public String getTime() {
            return time;
        }

        public List<ResourceBean> getResource() {
            return resource;
        }

        /**
         * One image attached to a message.
         */
        public static class ResourceBean implements Serializable {
            /**
             * Both fields are plain strings, which keeps this type serializable with no extra
             * work.
             */
            private String org;
            private String thum;

            public String getOrg() {
                return org;
            }

            public String getThum() {
                return thum;
            }
        }
    }
}
