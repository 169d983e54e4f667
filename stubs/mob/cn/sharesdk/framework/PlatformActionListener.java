// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), written for this project.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Result of a platform action (sign-in, user info, share); called on the main thread. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
