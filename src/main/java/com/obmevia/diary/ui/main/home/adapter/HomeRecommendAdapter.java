/*
 * Binds a feed list in which each entry is drawn by one of four row layouts, chosen by item type:
 * an ad picture, a note with a grid of images, a note with an inline video player, and a note with
 * one image. The constructor registers the layouts and builds one popup that every row shares.
 * Tapping a row's dismiss button records that row's adapter position in a shared field and shows
 * the popup beside the button. Tapping the popup's entry passes the recorded position to the
 * registered listener. Every resource path is appended to one fixed storage base URL before
 * loading.
 */
package com.obmevia.diary.ui.main.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.MultipleItem;
import com.obmevia.diary.bean.SetBean;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.widget.WrapIntent;
import com.obmevia.diary.widget.popupwindow.BasePopupWindow;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * The item type picks the layout. For type 2, the bean's own layout value also decides whether
 * only the first image shows.
 */
public class HomeRecommendAdapter extends BaseMultiItemQuickAdapter<MultipleItem<SetBean>, BaseViewHolder> {
    /**
     * Used to inflate the popup, for Glide loads in rows, and to start activities from image taps.
     */
    Context context;
    /**
     * Read only inside initPopwindow, so it must be set before that call, as the second
     * constructor does.
     */
    boolean isfromCollect=false;
    public HomeRecommendAdapter(Context context, List<MultipleItem<SetBean>> data) {
        super(data);
        this.context = context;
        // Maps item type numbers to layouts. Each MultipleItem's type selects one of them, and
        // convert switches on the same numbers.
        addItemType(1, R.layout.adapter_home_recomm_ad);
        addItemType(2, R.layout.adapter_home_recomm_image);
        addItemType(3, R.layout.adapter_home_recomm_video);
        addItemType(4, R.layout.adapter_home_image2);
        // Runs after the types are registered. It builds one popup per adapter, reused for every
        // row.
        initPopwindow();
    }
    public HomeRecommendAdapter(Context context, List<MultipleItem<SetBean>> data,boolean isfromCollect) {
        super(data);
        this.context = context;
        // Set before initPopwindow runs, so the popup label is changed when the list shows
        // collected items.
        this.isfromCollect=isfromCollect;
        addItemType(1, R.layout.adapter_home_recomm_ad);
        addItemType(2, R.layout.adapter_home_recomm_image);
        addItemType(3, R.layout.adapter_home_recomm_video);
        addItemType(4, R.layout.adapter_home_image2);
        initPopwindow();
    }

    /**
     * Shared by all rows. Each button tap sets the anchor, and the row acted on comes from the
     * position field.
     */
    BasePopupWindow popupWindow ;
    private void initPopwindow(){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_uninsterest, null, false);
        popupWindow = new BasePopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setBgAlpha(1.0f);

        // In collection mode the popup's text view gets a cancel-collection label. Otherwise the
        // layout's own text stays.
        if(isfromCollect){
            TextView uninsterset_tv=(TextView)view.findViewById(R.id.uninsterset_tv);
            uninsterset_tv.setText("取消收藏");
        }

        view.findViewById(R.id.uninsterset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position recorded by the row tap that opened the popup. With no
                // listener set, the tap does nothing and the popup stays open.
                if(listener!=null){
                    listener.OnUninstersetClick(position);
                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Receives the row position when the popup entry is tapped. It is set through
     * setOnUninsterestClickListener.
     */
    OnUninsterestClickListener listener;
    public interface OnUninsterestClickListener{
        void OnUninstersetClick(int position);
    }
    public void setOnUninsterestClickListener(OnUninsterestClickListener listener){
        this.listener=listener;
    }

    /**
     * Adapter position of the row whose dismiss button was tapped last, or -1 before any tap. Each
     * tap overwrites it, so it names the row that opened the popup now on screen.
     */
    int position=-1;
    @Override
    protected void convert(BaseViewHolder helper, MultipleItem<SetBean> item) {
        // Switches on the holder's view type, which matches the numbers registered in the
        // constructor. Any other number matches no case and binds nothing.
        switch (helper.getItemViewType()) {
            case 1: {
                // Expects at least one resource, since the first entry is read with no size check.
                // Only that entry's original-image path is used.
                List<SetBean.ResourceBean> resource = item.bean.getResource();
                String orgPic =resource.get(0).getOrg();
                if (!TextUtils.isEmpty(orgPic)) {
                    Glide.with(context)
                            .load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+orgPic)
                            .into((ImageView) helper.getView(R.id.ad_img));
                }
                break;
            }
            case 2: {
                helper.setText(R.id.adapter_note, item.bean.getNote());
                // Types 2, 3 and 4 all hide the top marker.
                helper.getView(R.id.adapter_top).setVisibility(View.GONE);
                // A null or empty title hides the title view. Otherwise the title is shown on at
                // most one line.
                if(!TextUtils.isEmpty(item.bean.getTitle())){
                    helper.getView(R.id.adapter_image_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.adapter_image_text, item.bean.getTitle());
                    ((TextView)helper.getView(R.id.adapter_image_text)).setMaxLines(1);
                }else {
                    helper.getView(R.id.adapter_image_text).setVisibility(View.GONE);
                }
                helper.setOnClickListener(R.id.adapter_uninterest, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, not bind time, so it stays correct
                        // after rows above are inserted or removed.
                        position=helper.getAdapterPosition();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        // Puts the popup's top-left corner 35dp left of the button and half the
                        // button's height below its top. For example, a button at (500, 1200) with
                        // height 40 gives y 1220 and x equal to 500 minus the converted 35dp.
                        popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,x-ScreenUtil.dip2px(mContext,35),y+v.getHeight()/2);
                    }
                });

                NineGridView nineGridView = helper.getView(R.id.adapter_nine_view);
                // A lone image is drawn up to 600dp wide at a 1.8 ratio, and the grid holds at
                // most three images.
                nineGridView.setSingleImageSize(ScreenUtil.dip2px(context, 600));
                nineGridView.setSingleImageRatio(1.8f);
                nineGridView.setMaxSize(3);
                List<ImageInfo> list = new ArrayList<>();
                List<SetBean.ResourceBean> resourceBeans = item.bean.getResource();
                // Layout 3 shows only the first resource as one image, even when more are present.
                // Without resources it shows none, as any other layout.
                if (item.bean.getLayout() == 3 && resourceBeans != null && resourceBeans.size() > 0) {
                    SetBean.ResourceBean bean = resourceBeans.get(0);
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setThumbnailUrl("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getThum());
                    imageInfo.setBigImageUrl("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getOrg());
                    list.add(imageInfo);
                } else if (resourceBeans != null) {
                    for (int k = 0; k < resourceBeans.size(); k++) {
                        SetBean.ResourceBean bean = resourceBeans.get(k);
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setThumbnailUrl("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getThum());
                        imageInfo.setBigImageUrl("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getOrg());
                        list.add(imageInfo);
                    }
                }
                // Replaces the grid's adapter on every bind, so a recycled row whose item has no
                // images does not keep the last item's adapter.
                nineGridView.setAdapter(new NineGridViewClickAdapter(context, null));
                if (list.size() > 0) {
                    // Installed only when at least one image was built.
                    nineGridView.setAdapter(new NineGridViewAdapter(context, list) {
                        @Override
                        protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                            super.onImageItemClick(context, nineGridView, index, imageInfo);
                            // After the default image-tap handling, this also opens the URI of the
                            // item captured at bind time.
                            context.startActivity(new WrapIntent(context, item.bean.getUri()));
                        }
                    });
                }
                break;
            }
            case 3: {
                helper.setText(R.id.adapter_note, item.bean.getNote());
                helper.getView(R.id.adapter_top).setVisibility(View.GONE);
                helper.setOnClickListener(R.id.adapter_uninterest, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        position=helper.getAdapterPosition();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,x-ScreenUtil.dip2px(mContext,35),y+v.getHeight()/2);
                    }
                });
                if(!TextUtils.isEmpty(item.bean.getTitle())){
                    helper.getView(R.id.video_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.video_text,item.bean.getTitle());
                    ((TextView)helper.getView(R.id.video_text)).setMaxLines(1);
                }else {
                    helper.getView(R.id.video_text).setVisibility(View.GONE);
                }

                List<SetBean.ResourceBean> resourceBeans = item.bean.getResource();
                if (resourceBeans != null) {
                    for (int i = 0; i < resourceBeans.size(); i++) {
                        SetBean.ResourceBean bean = resourceBeans.get(i);
                        if (TextUtils.equals(bean.getType(), "pic")) {
                            Glide.with(context)
                                    .load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getOrg())
                                    .into((ImageView) helper.getView(R.id.video_roundImg));
                        } else if (TextUtils.equals(bean.getType(), "video")) {
                        }
                    }
                }

                //直接播放视屏
                helper.getView(R.id.video_playImg).setVisibility(View.GONE);
                // The round image view is hidden, so the player alone fills the media area.
                helper.getView(R.id.video_roundImg).setVisibility(View.GONE);
                NiceVideoPlayer mNiceVideoPlayer = helper.getView(R.id.video_niceplayer);
                mNiceVideoPlayer.setPlayerType(111);
                // A new controller is made on each bind. It is attached to the player only when a
                // video resource is found.
                TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(context);
                txVideoPlayerController.setTitle("");
                SetBean bean = item.bean;
                List<SetBean.ResourceBean> resources = bean.getResource();
                // Each pic resource loads its original image into the controller's cover view.
                // Each video resource sets the player's source and attaches the controller, so
                // with several of a kind the later entry wins.
                if (resources != null && resources.size() > 0) {
                    for (int k = 0; k < resources.size(); k++) {
                        SetBean.ResourceBean resourceBean = resources.get(k);
                        if (TextUtils.equals(resourceBean.getType(), "pic")) {
                            Glide.with(txVideoPlayerController)
                                    .load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+resourceBean.getOrg())
                                    .into(txVideoPlayerController.imageView());
                        } else if (TextUtils.equals(resourceBean.getType(), "video")) {
                            mNiceVideoPlayer.setUp("http://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + resourceBean.getOrg(), null);
                            mNiceVideoPlayer.setController(txVideoPlayerController);
                        }
                    }
                }
                break;
            }
            case 4: {
                helper.setText(R.id.adapter_note, item.bean.getNote());
                helper.getView(R.id.adapter_top).setVisibility(View.GONE);
                helper.setOnClickListener(R.id.adapter_uninterest, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        position=helper.getAdapterPosition();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,x-ScreenUtil.dip2px(mContext,35),y+v.getHeight()/2);
                    }
                });
                if(!TextUtils.isEmpty(item.bean.getTitle())){
                    helper.getView(R.id.adapter_image2_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.adapter_image2_text,item.bean.getTitle());
                }else {
                    helper.getView(R.id.adapter_image2_text).setVisibility(View.GONE);
                }
                List<SetBean.ResourceBean> resourceBeans = item.bean.getResource();
                // Every resource loads into the same ImageView, so each later load replaces the
                // earlier one and the last resource's image is what shows.
                if (resourceBeans != null) {
                    for (int i = 0; i < resourceBeans.size(); i++) {
                        SetBean.ResourceBean bean = resourceBeans.get(i);
                        Glide.with(context)
                                .load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/" + bean.getOrg())
                                .into((ImageView) helper.getView(R.id.adapter_image2_img));
                    }
                }
                break;
            }
        }

    }
}
