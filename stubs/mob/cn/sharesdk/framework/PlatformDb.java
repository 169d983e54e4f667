// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), written for this project: the signed-in identity of one platform.
package cn.sharesdk.framework;

/** Identity of the user signed in on a platform; empty strings until a sign-in completes. */
public class PlatformDb {
    private String userId = "";
    private String userName = "";
    private String userGender = "";
    private String userIcon = "";

    PlatformDb() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** "m", "f" or "" as given. */
    public String getUserGender() {
        return userGender;
    }

    /** Avatar url, "" when none. */
    public String getUserIcon() {
        return userIcon;
    }

    void set(String id, String name, String gender, String icon) {
        userId = id == null ? "" : id;
        userName = name == null ? "" : name;
        userGender = gender == null ? "" : gender;
        userIcon = icon == null ? "" : icon;
    }

    void clear() {
        set("", "", "", "");
    }
}
