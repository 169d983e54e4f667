/*
 * Binds each SetBean to one adapter_fragment_fuli row: title, count, and a cover image that Glide
 * loads from a fixed base address plus the item's cover name. Items with sold equal to 1 show a
 * set of overlay views and hide the normal info block.
 */
package com.obmevia.diary.ui.main.fuli.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.FuliBean;

import java.util.List;

public class FuliAdapter extends BaseQuickAdapter<FuliBean.SetBean,BaseViewHolder> {
    Context context;
    public FuliAdapter(Context context,@Nullable List<FuliBean.SetBean> data) {
        super(R.layout.adapter_fragment_fuli,data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FuliBean.SetBean item) {
        helper.setText(R.id.fragment_fuli_title,item.getTitle());
        // Appending to "" passes the count as text rather than as a resource id.
        helper.setText(R.id.fragment_fuli_count,item.getCount()+"");
        Glide.with(context).load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+item.getCover()).into((ImageView) helper.getView(R.id.fragment_fuli_img));
        if (item.getSold() == 1){//sold为1时显示不可用遮罩
            helper.getView(R.id.fragment_fuli_none_fl).setVisibility(View.VISIBLE);
            helper.getView(R.id.fragment_fuli_none_img).setVisibility(View.VISIBLE);
            helper.getView(R.id.fragment_fuli_none_tv).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.fragment_fuli_none_fl).setVisibility(View.GONE);
            helper.getView(R.id.fragment_fuli_none_img).setVisibility(View.GONE);
            helper.getView(R.id.fragment_fuli_none_tv).setVisibility(View.GONE);
            helper.getView(R.id.ll).setVisibility(View.VISIBLE);
        }
    }
}
