/*
 * Binds a list of article items to rows that each show a title and one of three status panels,
 * chosen by the item's stat value, with that panel's text taken from the item's status
 * description. Taps on the online panel are passed out as the article id through an optional
 * callback. Taps on the error panel open AthletsActivity2 directly, carrying the article's details
 * as extras. The callback can be set at any time, because each click reads the listener field when
 * it happens.
 */
package com.obmevia.diary.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.ArticleBean;
import com.obmevia.diary.ui.pub.AthletsActivity2;

import java.util.List;

public class ArticleAdapter extends BaseQuickAdapter<ArticleBean.SetBean, BaseViewHolder> {

    /**
     * Used only to start AthletsActivity2 from the error panel's click handler.
     */
    Context context;

    public ArticleAdapter(Context context, @Nullable List<ArticleBean.SetBean> data) {
        // Every row inflates the same adapter_article layout, which holds all three panels at
        // once.
        super(R.layout.adapter_article, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ArticleBean.SetBean item) {
        helper.setText(R.id.article_ap_title, item.getTitle());
        RelativeLayout online = helper.getView(R.id.online);
        RelativeLayout error = helper.getView(R.id.error);
        LinearLayout await = helper.getView(R.id.await);
        helper.setOnClickListener(R.id.online_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set, the tap is ignored.
                if (listener != null) {
                    listener.OnlineClick(item.getId());
                }
            }
        });
        helper.setOnClickListener(R.id.error_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "from" as "article" plus the item's org, id and feedback.
                context.startActivity(
                        new Intent(context, AthletsActivity2.class)
                                .putExtra("from", "article")
                                .putExtra("org", item.getOrg())
                                .putExtra("id", item.getId())
                                .putExtra("feedback", item.getFeedback())
                );
            }
        });
        // Show the panel matching the article state: 1 awaiting, 2 error, 3 online
        switch (item.getStat()) {
            // Row views are reused, so each case sets all three panels; a stat outside 1 to 3
            // matches no case and keeps the previous row's visibilities and text.
            case 1:
                online.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                await.setVisibility(View.VISIBLE);
                helper.setText(R.id.await_tv, item.getStatdes());
                break;
            case 2:
                online.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                await.setVisibility(View.GONE);
                helper.setText(R.id.error_tv, item.getStatdes());
                break;
            case 3:
                online.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                await.setVisibility(View.GONE);
                helper.setText(R.id.online_tv, item.getStatdes());
                break;
        }
    }

    public interface OnlineClickListener {
        void OnlineClick(String id);
    }

    /**
     * Null until setOnlienClickListener is called.
     */
    OnlineClickListener listener;

    public void setOnlienClickListener(OnlineClickListener listener) {
        this.listener = listener;
    }

}
