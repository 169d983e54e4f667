/*
 * Holds the reply shared by login, auto-login and register: a status string, a message and the
 * user object. The user object alone has setters, for two of its fields.
 */
package com.obmevia.diary.bean;

/**
 * Reply of the login, auto-login and register calls. stat is "ok" on success; userinfor
 * holds the signed-in user.
 */
public class LoginBean {
    /**
     * Compare with "ok" to test success; a missing key leaves null, which does not equal "ok".
     */
    private String stat;
    private String msg;
    /**
     * Null when the reply carries no user object, so check it before reading any field.
     */
    private UserinforBean userinfor;

    public String getStat() {
        return stat;
    }

    public String getMsg() {
        return msg;
    }

    public UserinforBean getUserinfor() {
        return userinfor;
    }

    /**
     * The signed-in user. Also posted on EventBus to update the Mine header; a bean with
     * neither face nor nickname means logged out. A face ending in "changeLocal" is a
     * local file path.
     */
    public static class UserinforBean {
        /**
         * Defaults to 0 when the reply omits uid.
         */
        private int uid;
        private String nickname;
        private String face;
        private String sex;
        private String role;
        private String location;
        private String token;

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * setNickname and setFace are the only setters, so name and picture are the only user
         * fields that can change after parsing.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getSex() {
            return sex;
        }

        public String getRole() {
            return role;
        }

        public String getLocation() {
            return location;
        }

        public String getToken() {
            return token;
        }
    }
}
