/*
 * Shows a pull-to-refresh, paged list of FuliBean.SetBean items. refreshData asks for offset "0"
 * and replaces the adapter's whole list, while loadMore asks from the current item count and
 * appends. Both paths share the adapter's list: refresh turns load-more off while it runs, and
 * loadMore drops a reply whose list was replaced meanwhile. initData starts the first refresh, and
 * tapping an unsold item opens its URI through a WrapIntent.
 */
package com.obmevia.diary.ui.main.fuli;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.FuliBean;
import com.obmevia.diary.model.FuliModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.base.BaseFragment;
import com.obmevia.diary.ui.main.fuli.adapter.FuliAdapter;
import com.obmevia.diary.widget.WrapIntent;
import com.lzy.okgo.model.Response;

import java.util.List;

public class FuliFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView ry;
    private FuliAdapter fuliAdapter;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.fragment_fuli_swip);
        refreshLayout.setColorSchemeColors(Color.rgb(239, 206, 49));
        ry = view.findViewById(R.id.fragment_fuli_ry);
        ry.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no data; the first rows arrive from refreshData.
        fuliAdapter = new FuliAdapter(mContext,null);
        ry.setAdapter(fuliAdapter);
    }

    @Override
    protected void initEvent() {
        fuliAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because this adapter is only ever given SetBean items.
                FuliBean.SetBean setBean = (FuliBean.SetBean) adapter.getData().get(position);
                if (setBean.getSold()==1 ){//sold为1时不可点击
                    return;
                }
                startActivity(new WrapIntent(mContext,setBean.getUri()));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        fuliAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
    }

    private void loadMore() {
        // Kept by reference so the callback can compare list identity, not contents, with the
        // adapter's current list.
        final List<FuliBean.SetBean> rows = fuliAdapter.getData();
        // The offset is the number of items already shown, so with 20 rows loaded the request
        // sends "20".
        FuliModel.getFuliInfo(this, fuliAdapter.getData().size()+"", new JsonCallback<FuliBean>() {
            @Override
            public void onSuccess(Response<FuliBean> response) {
                // A page asked for before a refresh replaced the list belongs to the old list.
                if (rows != fuliAdapter.getData()) {
                    return;
                }
                if (response.isSuccessful()){
                    FuliBean bean = response.body();
                    if (bean != null && TextUtils.equals(bean.getStat(),"ok")){
                        List<FuliBean.SetBean> set = bean.getSet();
                        // An empty or missing page means the server has no more rows, so paging is
                        // ended.
                        if (set == null || set.size()==0){
                            fuliAdapter.loadMoreEnd();
                        }else {
                            fuliAdapter.addData(set);
                            fuliAdapter.loadMoreComplete();
                        }
                    }else {
                        // A null body or a stat other than "ok" also ends paging rather than
                        // leaving it waiting.
                        fuliAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(Response<FuliBean> response) {
                super.onError(response);
                // After an error no further pages load until a refresh turns load-more back on.
                fuliAdapter.loadMoreEnd();
            }
        });
    }

    private void refreshData() {
        // Set explicitly because initData calls this without a swipe, so the spinner would not
        // otherwise show.
        refreshLayout.setRefreshing(true);
        // Load-more is off during a refresh so no new page request starts with an offset from the
        // old list; one already pending is dropped by loadMore when it arrives.
        fuliAdapter.setEnableLoadMore(false);
        FuliModel.getFuliInfo(this, "0", new JsonCallback<FuliBean>() {
            @Override
            public void onSuccess(Response<FuliBean> response) {
                if (response.isSuccessful()){
                    FuliBean bean = response.body();
                    if (bean != null && TextUtils.equals(bean.getStat(),"ok")){
                        List<FuliBean.SetBean> set = bean.getSet();
                        // An empty or missing set leaves the current list on screen unchanged.
                        if (set != null && set.size()!=0){
                            // A first page of one item is taken to be the whole list, so paging is
                            // ended at once; larger pages leave it open for loadMore.
                            if (set.size() == 1){
                                fuliAdapter.setNewData(set);
                                fuliAdapter.loadMoreEnd(true);
                            }else {
                                fuliAdapter.setNewData(set);
                            }
                        }
                        // Load-more comes back only on an "ok" reply; any other outcome leaves it
                        // off until a later refresh succeeds.
                        fuliAdapter.setEnableLoadMore(true);
                    }
                }
                // Cleared on every success path, whatever the body held.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Response<FuliBean> response) {
                super.onError(response);
                // Also cleared on error so the spinner never stays on.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initData() {
        // The first load goes through the same refresh path as a swipe.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fuli;
    }
}
