package com.obmevia.diary;

import com.obmevia.model.NewPic;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * The task's pictures (td.php): kept as the task's NewPic rows, shown under the header once the
 * task is known, and then the comment map is loaded.
 */
public class PicListHttpCallback extends AjaxCallBack<String> {
    private final DetailPageActivity activity;

    public PicListHttpCallback(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String t) {
        FinalDb db = FinalDb.create(activity);
        try {
            db.deleteByWhere(NewPic.class, "taskid=?", activity.taskId);
            for (NewPic pic : NewPic.listFrom(t)) {
                db.save(pic);
            }
        } catch (JSONException e) {
            return;
        }
        if (activity.task != null) {
            activity.showPicList(2);
            activity.loadComments();
        }
    }
}
