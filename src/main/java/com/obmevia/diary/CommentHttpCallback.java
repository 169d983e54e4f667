/*
 * On a successful fetch the reply is parsed first and the comment image loading starts after it;
 * there is no onFailure override, so a failed fetch changes nothing here.
 */
package com.obmevia.diary;

import net.tsz.afinal.http.AjaxCallBack;

/** The comment map's comments: parsed, then their pictures are fetched for the map. */
public class CommentHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public CommentHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        activity.parseComments(t);
        activity.loadCommentImages();
    }
}
