/*
 * On success the activity parses the reply into its list and then shows the list; on any failure
 * it shows the retry panel instead.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

/** CommentListAvtivity's comments: adds the reply's comments and shows the list, or the retry panel. */
public class CommentLoadCallback extends AjaxCallBack<String> {
    private final CommentListAvtivity activity;

    public CommentLoadCallback(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        activity.parseComments(t);
        activity.showList();
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        // The error details are ignored, so every failure looks the same to the user.
        activity.showError();
    }
}
