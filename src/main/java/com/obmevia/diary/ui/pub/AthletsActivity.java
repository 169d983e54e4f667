/*
 * Rich-text editor screen that builds an article from a title plus an ordered list of text and
 * image blocks, turns it into a tag-delimited string and submits it through AthletsModel. Each
 * block gets a number from the shared index counter. Its EditText or ImageView goes into
 * edit_container or img_container, and its serialized fragment goes into subConent, whose numeric
 * key order keeps blocks in creation order. Picked images are compressed with Luban unless they
 * are GIFs, then uploaded, and the returned path is stored for the block recorded in select_index.
 * getJson serializes the current state and parseData rebuilds blocks from such a string, while
 * savejson, loadJson and clearData manage one draft file used only for new articles.
 */
package com.obmevia.diary.ui.pub;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obmevia.diary.R;
import com.obmevia.diary.model.AthletsModel;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.FileUtils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.MyGlideEngine;
import com.obmevia.diary.widget.dialog.ProgressDialog;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AthletsActivity extends BaseActivity {

    private LinearLayout content;//内容

    private TopBar bar;
    private ScrollView mScrollview;
    private EditText title;
    private TextView error_msg;
    private LinearLayout error;

    /**
     * Maps a block key (the index number as a string) to that image block's ImageView, so an
     * upload result can find the view to fill; entries are removed when the block is deleted.
     */
    Map img_container = new HashMap();
    /**
     * Maps a block key to that text block's EditText; getJson reads the live text from here,
     * because typing does not update subConent.
     */
    Map edit_container = new HashMap();
    private ProgressDialog dialog;

    /**
     * Serialized fragment per block key, such as "<session>text</session>" or "<img>path</img>".
     * The comparator parses keys as integers, so "2" sorts before "10", which plain string order
     * would reverse; every key must be a numeric string or parseInt throws.
     */
    private Map subConent = new TreeMap<String,String>(new Comparator<String>(){
        @Override
        public int compare(String s, String t1){
            return Integer.parseInt(s)-Integer.parseInt(t1);
        }
    });

    /**
     * Set from the "from" intent extra; the value "article" means an existing article is being
     * edited, which turns off draft saving and scroll-to-bottom on restore.
     */
    private String from = "";
    /**
     * Sent with the article on submit; initData replaces this default with the "id" intent extra.
     */
    private String id = "-1";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_athlets;
    }

    @Override
    protected void initView() {

        content = findViewById(R.id.athlets_content);
        bar = findViewById(R.id.bar);
        mScrollview = findViewById(R.id.scrollview);

        title = findViewById(R.id.athlets_title);
        error_msg = findViewById(R.id.error_msg);
        error = findViewById(R.id.error);


        // Shared progress dialog for the compress-and-upload flow; every outcome in
        // onActivityResult and addImgPath dismisses it.
        dialog = new ProgressDialog(mContext,"正在压缩...");

    }

    @Override
    protected void initEvent() {
        // Back goes through onBackPressed so the draft prompt applies; the right button submits.
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                onBackPressed();
            }

            @Override
            public void onCancelBtnClick() {
            }

            @Override
            public void onDoneBtnClick() {
            }

            @Override
            public void onRightBtnClick() {
                upLoading();
            }
        });
        findViewById(R.id.athlets_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTxt("",true);
            }
        });
        findViewById(R.id.athlets_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createImg("",true);
            }
        });
    }

    /**
     * Builds the article string: an optional <title> element, then each block's fragment in key
     * order. Example: title "Trip", text block 1 "Hi", image block 2 with path "a.jpg" gives
     * "<title>Trip</title><session>Hi</session><img>a.jpg</img>". It also writes current text into
     * subConent as a side effect, so calling it refreshes stored state.
     */
    private String getJson(){

        // Tag markers are stripped from user text so it cannot create extra splits when parseData
        // cuts the string on "</".
        String title_txt = title.getText().toString().replaceAll("<session>","").replaceAll("</session>","").replaceAll("<img>","").replaceAll("</img>","").replaceAll("<title>","").replaceAll("</title>","");


        // Only text blocks are refreshed here; image fragments are already in subConent from
        // createImg or addImgPath.
        for (Object o : edit_container.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            String content = ((EditText) entry.getValue()).getText().toString();
            // Empty text blocks are left out entirely, so they do not survive a save and reload;
            // a block emptied since an earlier call is taken out again.
            if(!TextUtils.isEmpty(content)){
                content = content.replaceAll("<session>","").replaceAll("</session>","").replaceAll("<img>","").replaceAll("</img>","").replaceAll("<title>","").replaceAll("</title>","");
                content = "<session>"+content+"</session>";
                subConent.put(key,content);
            }else {
                subConent.remove(key);
            }

            Log.e("key_set","edit_key: "+key);
        }

        Set entries = subConent.entrySet();

        StringBuilder builder = new StringBuilder();

        // A title made only of tag markers strips to empty, and then no title element is written.
        if(!TextUtils.isEmpty(title_txt))
            builder.append("<title>"+title_txt+"</title>");

        for (Object o : entries) {
            Map.Entry entry = (Map.Entry) o;
            String value = (String) entry.getValue();
            builder.append(value);
        }

        return builder.toString();
    }

    /**
     * Submits the article. A title that is blank after trimming stops here with a toast; on
     * success the draft file is deleted and the screen closes.
     */
    private void upLoading() {

        if(TextUtils.isEmpty(title.getText().toString().trim())){
            TipsUtil.showToast(mContext,"请填写标题");
            return;
        }

        String json = getJson();

        // Can only be empty if the title was made entirely of tag markers and no block has
        // content.
        if(TextUtils.isEmpty(json))
            return;


        AthletsModel.createArticle(this, json,id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(response.isSuccessful()){
                    try {
                        JSONObject object = new JSONObject(response.body());
                        String msg = object.getString("msg");
                        TipsUtil.showToast(mContext,msg);
                        // The submitted content no longer needs a local draft, so the draft
                        // directory is removed before finishing.
                        clearData();

                        String url = object.getString("url");

                        activity.finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // For a non-successful response, the HTTP code and message are shown instead
                    // of parsing the body.
                    TipsUtil.showToast(mContext,response.code()+" "+response.message());
                }
            }
        });
    }
    /**
     * Block number source: it is incremented before each new block and never reset or reused.
     * After blocks 1, 2 and 3, deleting 2 makes the next block 4, so keys stay unique and
     * ascending.
     */
    int index = 0;

    /**
     * Appends a text block (an EditText with a delete icon at the top right) to the end of content
     * and registers it under a new key. txt pre-fills it on restore; isScrollDown false together
     * with from == "article" keeps the view where it is.
     */
    private void createTxt(String txt, boolean isScrollDown){
        index++;
        // Each listener captures this local copy, so it always refers to this block's key even
        // after index moves on.
        int add_index = index;
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        {
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView delete = new ImageView(mContext);
            delete.setImageResource(R.mipmap.athlets_delete);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            delete.setLayoutParams(paramsImg);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only acts while the block is still attached, so a second tap after
                    // removal does nothing.
                    if(relativeLayout.getParent() != null){
                        // The block is dropped from both maps so that getJson neither reads its
                        // text nor emits a stale fragment.
                        edit_container.remove(""+add_index);
                        subConent.remove(""+add_index);
                        content.removeView(relativeLayout);
                    }
                }
            });



            EditText editText= new EditText(mContext);
            editText.setMinHeight(ScreenUtil.dip2px(mContext,80));
            editText.setBackgroundColor(application.getResources().getColor(R.color.white));

            editText.setGravity(Gravity.TOP);
            editText.setHint("请输入内容");
            editText.setTextColor(getResources().getColor(R.color.tv_black));
            editText.setHintTextColor(application.getResources().getColor(R.color.tv_hint));
            editText.setTextSize(14);
            editText.setPadding(ScreenUtil.dip2px(mContext,10),ScreenUtil.dip2px(mContext,5),ScreenUtil.dip2px(mContext,10),ScreenUtil.dip2px(mContext,5));


            RelativeLayout.LayoutParams paramsEditText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            editText.setLayoutParams(paramsEditText);


            if(!TextUtils.isEmpty(txt)){
                editText.setText(txt);
            }


            relativeLayout.addView(editText);
            relativeLayout.addView(delete);


            LinearLayout.LayoutParams paramsRE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            paramsRE.setMargins(0,0,0,ScreenUtil.dip2px(mContext,10));


            content.addView(relativeLayout,paramsRE);


            // No subConent entry is made yet; getJson adds one only once the field has text.
            edit_container.put(""+add_index,editText);

            // Blocks restored for an existing article leave the scroll position alone; new blocks
            // and draft restores scroll to the end.
            if(TextUtils.equals(from,"article") && !isScrollDown)
                return;

            scrollDown();

        }
    }


    /**
     * Appends an image block, either a placeholder that opens the picker or, when url is given, an
     * already uploaded image. It registers the ImageView under a new key so that a later upload
     * result can fill it.
     */
    private void createImg(String url, boolean isScrollDown){

        index++;
        int add_index = index;
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundColor(application.getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView delete = new ImageView(mContext);
            delete.setImageResource(R.mipmap.athlets_delete);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            delete.setLayoutParams(paramsImg);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(relativeLayout.getParent() != null){

                        img_container.remove(""+add_index);
                        subConent.remove(""+add_index);
                        content.removeView(relativeLayout);
                    }
                }
            });
        {
            ImageView img_add = new ImageView(mContext);
            img_add.setImageResource(R.mipmap.athlets_set_img);
            RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(ScreenUtil.dip2px(mContext,10),ScreenUtil.dip2px(mContext,5),ScreenUtil.dip2px(mContext,10),ScreenUtil.dip2px(mContext,5));
            img_add.setLayoutParams(params);


            // Tapping the image, whether placeholder or loaded, starts a pick that will replace
            // this block's image.
            img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Remembers which block the coming onActivityResult belongs to; only the
                    // latest tap is kept.
                    select_index = add_index;

                    RxPermissions rxPermissions = new RxPermissions(activity);
                    // The picker opens only when storage permission is granted; otherwise a toast
                    // asks the user to enable it in settings.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {

                            if(aBoolean) {
                                Matisse.from(activity)
                                        .choose(MimeType.ofImage(), false)
                                        .maxSelectable(1) // 图片选择张数
                                        .imageEngine(new MyGlideEngine())
                                        .forResult(REQUEST_PHOTO_ALBUM);
                            }else {
                                TipsUtil.showToast(mContext,"您没有授权该权限，请在设置中打开授权");
                            }

                        }
                    });

                }
            });
            // A restored block already has a server path, so it is shown full width with 25dp
            // vertical margins instead of the small placeholder.
            if(!TextUtils.isEmpty(url)){

                img_add.setScaleType(ImageView.ScaleType.FIT_XY);
                img_add.setAdjustViewBounds(true);
                int paddin = ScreenUtil.dip2px(mContext,25);
                RelativeLayout.LayoutParams  params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                params1.setMargins(ScreenUtil.dip2px(mContext,10),paddin,ScreenUtil.dip2px(mContext,10),paddin);
                img_add.setLayoutParams(params1);



                // The stored value is a relative path that is appended to a fixed image host
                // prefix; the drawable replaces the placeholder once loaded.
                Glide.with(mContext).load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+url).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        img_add.setImageDrawable(resource);
                    }
                });
                // A restored image has no picker round trip, so its fragment is stored at once; a
                // placeholder gets one only after a successful upload.
                subConent.put(""+add_index,"<img>"+url+"</img>");
            }

            relativeLayout.addView(delete);
            relativeLayout.addView(img_add);

            LinearLayout.LayoutParams paramsRE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsRE.setMargins(0,0,0,ScreenUtil.dip2px(mContext,10));
            content.addView(relativeLayout,paramsRE);


            img_container.put(""+add_index,img_add);


            if(TextUtils.equals(from, "article") && !isScrollDown)
                return;

            scrollDown();
        }
    }

    /**
     * Reads the launch extras. An "article" launch rebuilds blocks from the "org" string, and any
     * other launch offers to resume the saved draft.
     */
    @Override
    protected void initData() {


        from = getIntent().getStringExtra("from");

        String org = getIntent().getStringExtra("org");
        id = getIntent().getStringExtra("id");

        String feedBack = getIntent().getStringExtra("feedback");

        // A non-empty "feedback" extra is shown in the error bar as the reason the article was not
        // approved.
        if(!TextUtils.isEmpty(feedBack)){
            error.setVisibility(View.VISIBLE);
            error_msg.setText("审核未通过原因:"+feedBack);
        }


        if(!TextUtils.isEmpty(from) && TextUtils.equals(from,"article")){

            if (!TextUtils.isEmpty(org)) {
                parseData(org);
            }

        }else {//新建
            loadJson();
        }

    }
    /**
     * Ties the Matisse forResult call in createImg to the check in onActivityResult.
     */
    private static final int REQUEST_PHOTO_ALBUM = 113;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Target directory for Luban's compressed copies; it is created on every result, even for
        // other request codes or a cancelled pick.
        String target = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)+"/qzdialy";
        File prodir = new File(target);

        if(!prodir.exists()){
            prodir.mkdirs();
        }


        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PHOTO_ALBUM) {

            List<String> mSelected = Matisse.obtainPathResult(data);

            // The picker allows one image, so only the first path is used.
            String path = mSelected.get(0);

            // GIFs (detected by ".gif" anywhere in the path) are uploaded as picked, skipping
            // compression.
            if(path.contains(".gif")){
                // There is no Luban onStart on this path, so the dialog is shown here.
                dialog.show();
                AthletsModel.upImg(this, new File(path), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.isSuccessful()){

                            try {
                                JSONObject object = new JSONObject(response.body());
                                String stat = object.getString("stat");
                                String pic = object.getString("pic");

                                // Only a "stat" of "ok" is treated as success; addImgPath then
                                // stores "pic" and dismisses the dialog.
                                if(TextUtils.equals(stat,"ok")){
                                    addImgPath(pic);
                                }else {
                                    TipsUtil.showToast(mContext,"error");
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                TipsUtil.showToast(mContext,"error");
                                dialog.dismiss();
                            }
                        }else{
                            TipsUtil.showToast(mContext,"error");
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        TipsUtil.showToast(mContext,"error");
                        dialog.dismiss();
                    }
                });

                return;
            }


            // Other images are compressed first; with ignoreBy(200), files under about 200 KB are
            // left uncompressed, and output goes to prodir.
            Luban.with(this)
                    .load(mSelected.get(0))
                    .ignoreBy(200)
                    .setTargetDir(prodir.getAbsolutePath())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(File file) {

                            // The compressed file is uploaded, and its response is handled the
                            // same way as in the GIF branch.
                            AthletsModel.upImg(AthletsActivity.this, file, new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if(response.isSuccessful()){

                                        try {
                                            JSONObject object = new JSONObject(response.body());
                                            String stat = object.getString("stat");
                                            String pic = object.getString("pic");

                                            if(TextUtils.equals(stat,"ok")){
                                                addImgPath(pic);
                                            }else {
                                                TipsUtil.showToast(mContext,"error");
                                                dialog.dismiss();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            TipsUtil.showToast(mContext,"error");
                                            dialog.dismiss();
                                        }


                                    }else{
                                        TipsUtil.showToast(mContext,"error");
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    TipsUtil.showToast(mContext,"error");
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure ends the flow without uploading.
                            TipsUtil.showToast(mContext,"图片压缩异常");
                            dialog.dismiss();
                        }
                    }).launch();


        }
    }

    /**
     * Key of the block waiting for an upload result; -1 until a placeholder is tapped.
     */
    private int select_index = -1;//图片选择操作容器的索引

    /**
     * Stores the uploaded path as the fragment for select_index and shows the image in that
     * block's view. It runs after both the GIF upload and the compressed upload.
     */
    private void addImgPath(String path){
        ImageView image = (ImageView) img_container.get(""+select_index);
        subConent.put(""+select_index,"<img>"+path+"</img>");

        if(image != null){
            // Clears the old picture, then switches to the same full-width layout createImg uses
            // for restored images while the new one downloads.
            image.setImageBitmap(null);

            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);

            int paddin = ScreenUtil.dip2px(mContext,25);
            RelativeLayout.LayoutParams  params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            params1.setMargins(ScreenUtil.dip2px(mContext,10),paddin,ScreenUtil.dip2px(mContext,10),paddin);
            image.setLayoutParams(params1);
            Glide.with(mContext).load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+path).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    image.setImageDrawable(resource);
                }
            });
        }
        // This is the success exit for both upload paths, so the progress dialog is closed here.
        dialog.dismiss();

    }


    /**
     * Asks whether to keep a draft when leaving a new article. Confirming saves the draft, and
     * savejson closes the screen; ignoring deletes any draft and finishes. The dialog layout's own
     * text is used, since content is not set here.
     */
    private void showSaveDialog(String json) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_warm_prompt, null);

        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);

        TextView content = dialogView.findViewById(R.id.content);
        
        TextView yes = dialogView.findViewById(R.id.sure);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The draft is written under external storage, so permission is requested before
                // savejson runs.
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                        if(aBoolean) {
                            savejson(json);
                        }else {
                            TipsUtil.showToast(mContext,"您没有授权该权限，请在设置中打开授权");
                        }

                    }
                });


            }
        });
        dialogView.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                finish();
            }
        });

        
    }


    /**
     * Posting defers the scroll until after the next layout pass, so fullScroll sees the height of
     * a block that was just added.
     */
    private void scrollDown(){
        mScrollview.post(new Runnable() {
            @Override
            public void run() {
                mScrollview.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Overwrites the single draft file with json and then closes the screen. The finish happens
     * whether or not the write succeeds.
     */
    public void savejson(String json){
        String target = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)+"/qzdialy_info";
        File prodir = new File(target);
        if(!prodir.exists()){
            prodir.mkdirs();
        }
        File info = new File(prodir,"info.txt");

        try {
            FileOutputStream outputStream = new FileOutputStream(info);
            // getBytes uses the platform default charset, the same one loadJson's new
            // String(buffer) decodes with.
            outputStream.write(json.getBytes());

            outputStream.close();

            this.finish();

        }catch (Exception e){
            e.printStackTrace();

            this.finish();
        }

    }
    /**
     * Reads the draft file and, if it has content, asks whether to resume it. A missing or empty
     * file, or any read error, leaves the editor empty.
     */
    public void loadJson() {
        String target = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzdialy_info/";
        File json = new File(target + "info.txt");
        try {
            if (!json.exists())
                return;

            FileInputStream instream = new FileInputStream(json);
            // available() is used as the size of the whole local file, so one read fills the
            // buffer.
            byte[] buffer = new byte[instream.available()];
            instream.read(buffer);
            instream.close();

            String res = new String(buffer);

            if (TextUtils.isEmpty(res))
                return;

            showLoadDialog(res);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume prompt for a found draft: "yes" rebuilds the blocks from json, and "ignore" deletes
     * the draft so it is not offered again.
     */
    private void showLoadDialog(String json) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_warm_prompt, null);

        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(dialogView);

        TextView content = dialogView.findViewById(R.id.content);
        content.setText("是否继续上次未完成的编辑");
        TextView yes = dialogView.findViewById(R.id.sure);
        yes.setText("是");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parseData(json);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the title and blocks by splitting on "</". For
     * "<title>T</title><session>Hi</session><img>a.jpg</img>" the pieces are "<title>T",
     * "title><session>Hi", "session><img>a.jpg" and "img>". Each piece carries the tail of the
     * previous closing tag plus the next opening tag, so stripping both gives "T", "Hi" and
     * "a.jpg", and the final "img>" matches nothing.
     */
    private void parseData(String json) {
        String[] results = json.split("</");

        if (results.length > 0) {

            for (int i = 0; i < results.length; i++) {

                String item = results[i];

                if(item.contains("<title>")){
                    // Only the first piece holds the opening title tag; later pieces begin with
                    // "title>" but never contain "<title>".
                    String title_ = item.replaceAll("<title>","").replaceAll("session>","").replaceAll("img>","");
                    title.setText(title_);

                }

                if (item.contains("<session>")) {
                    String src = item.replaceAll("<session>", "").replaceAll("session>", "").replaceAll("img>", "").replaceAll("title>", "");

                    // Restored blocks are passed false so that article editing does not jump to
                    // the bottom.
                    createTxt(src,false);
                }
                if (item.contains("<img>")) {
                    String src = item.replaceAll("<img>", "").replaceAll("session>", "").replaceAll("img>", "").replaceAll("title>", "");
                    createImg(src,false);
                }
            }
        }
    }
    /**
     * Deletes the whole draft directory that savejson writes into, which removes any saved draft.
     */
    private void clearData(){
        String target = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)+"/qzdialy_info";
        File root = new File(target);

        FileUtils.deleteFile(root);
    }

    /**
     * Editing an existing article leaves without any draft handling. For a new article, content
     * prompts a draft save and an empty editor deletes the old draft before leaving. getJson runs
     * in both cases and refreshes subConent.
     */
    @Override
    public void onBackPressed() {

        String json = getJson();

        if(TextUtils.equals(from,"article")) {
            super.onBackPressed();
        }else {
            if (!TextUtils.isEmpty(json))
                showSaveDialog(json);
            else {
                clearData();
                super.onBackPressed();
            }
        }
    }
}
