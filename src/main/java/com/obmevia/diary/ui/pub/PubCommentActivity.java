/*
 * Builds a comment from a title plus attachments and uploads it. The attachments can be a
 * press-and-hold MP3 recording, up to nine album or camera photos compressed with Luban, or one
 * album video with a generated thumbnail. Attachment state lives in fields: audioFilename, the
 * images list, the video path pairs, and tempFile/imageUri for the camera. refreshFlowLayout,
 * addAudio, addVideo and the delete methods rebuild the tile row from those fields. pubComment
 * reads the same fields to build the upload list. The camera path runs in order:
 * REQUEST_TAKE_PHOTO, then the system crop, then REQUEST_CROP_PHOTO, which compresses the cropped
 * file and appends it to images.
 */
package com.obmevia.diary.ui.pub;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.MP3Recorder;
import com.obmevia.diary.R;
import com.obmevia.diary.model.HomeModel;
import com.obmevia.diary.model.callback.DialogCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.ui.detail.HomeDetailActivity;
import com.obmevia.diary.utils.AudioRecoderUtils;
import com.obmevia.diary.utils.BitmapUtils;
import com.obmevia.diary.utils.FileUtil;
import com.obmevia.diary.utils.FileUtils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.FlowLayout;
import com.obmevia.diary.widget.MyGlideEngine;
import com.obmevia.diary.widget.RoundRectImageView;
import com.obmevia.diary.widget.dialog.ProgressDialog;
import com.obmevia.diary.widget.popupwindow.BasePopupWindow;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PubCommentActivity extends BaseActivity {

    /**
     * onActivityResult switches on these request codes, so each one must stay distinct from the
     * crop and camera codes declared below.
     */
    private static final int REQUEST_VIDEO_ALBUM = 104;
    private static final int REQUEST_PHOTO_ALBUM = 103;
    private TopBar bar;
    private FlowLayout flowLayout;
    private FrameLayout foreground;
    private ImageView img_add, audio_back;
    private RelativeLayout audio_group;
    private TextView audio_finish, audio_time, audio_restart;
    private EditText et_title;
    /**
     * Gates the start of a recording on finger-down. It is set false on finger-up, so a second
     * press cannot overwrite the take. The finish, restart and back paths set it true again.
     */
    private boolean canAudio = true;
    /**
     * Directory that startRecording creates and writes MP3 files into; addVideo sets it to an
     * empty string.
     */
    private String audioFilePath = "";//录音文件
    /**
     * Absolute paths of the compressed JPEG copies made by imageCrop. The photo picker limit and
     * the hidden add tile keep this list at nine or fewer.
     */
    private List<String> images = new ArrayList<>();
    private MP3Recorder mRecorder = null;
    /**
     * Seconds shown on the recording timer; changeTime increments it once per tick, and every
     * reset path sets it back to 0.
     */
    private int timeSecond = 0;
    /**
     * Path of the current recording. An empty or null value means no audio is attached, and
     * pubComment uploads it only when non-empty.
     */
    private String audioFilename;
    private File dir;
    /**
     * txtVideoPath and txtVideoAlbumPath hold an album video and the JPEG thumbnail saved for it.
     * videoUri and videoScreenshot are read by pubComment, addVideo, deleteVideo and onNewIntent.
     */
    private String txtVideoPath, txtVideoAlbumPath, videoUri, videoScreenshot;
    /**
     * Target id passed to HomeModel.createComment; initData reads it from the intent, with -1 when
     * the extra is absent.
     */
    private int rid;
    private ProgressDialog dialog;
    /**
     * Each message calls changeTime and then posts another message one second later. A single
     * sendEmptyMessage(0) therefore starts a self-sustaining one-second tick. The tick runs until
     * removeMessages(0) is called in stopRecording or onStop.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeTime();
            timeHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });
    private static final int REQUEST_CROP_PHOTO = 105;     // 裁剪图片
    private static final int REQUEST_TAKE_PHOTO = 106;     // 拍照
    /**
     * Output location given to the camera and then used as both input and output of the crop
     * intent.
     */
    private Uri imageUri;           // 照片所在的 Uri 地址
    /**
     * File behind imageUri; REQUEST_CROP_PHOTO compresses this file after the crop has written
     * over it.
     */
    private File tempFile;
    private AudioRecoderUtils mAudioRecoderUtils;
    /**
     * Attachment menu built once in initPopWindow and shown centred over the tile row by the add
     * tile.
     */
    BasePopupWindow mPopwindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_comment;
    }

    @Override
    protected void initView() {
        bar = (TopBar) findViewById(R.id.bar);
        dialog = new ProgressDialog(mContext, "正在压缩...");
        // Recordings go under external storage in qzdialy/record. pubComment deletes the whole
        // qzdialy tree after a successful upload.
        audioFilePath = Environment.getExternalStorageDirectory() + "/qzdialy/record";
        flowLayout = (FlowLayout) findViewById(R.id.pub_comm_flowlayout);
        foreground = (FrameLayout) findViewById(R.id.pub_comm_foreground);
        // The dim drawable starts fully transparent. Alpha above 0 (130 is set when the audio
        // panel opens) marks the panel as open. The foreground touch listener and onBackPressed
        // both test that alpha.
        foreground.setForeground(getResources().getDrawable(R.drawable.dim));
        foreground.getForeground().setAlpha(0);
        img_add = (ImageView) findViewById(R.id.pub_comm_add);
        audio_group = (RelativeLayout) findViewById(R.id.pub_comm_audio_group);
        audio_back = (ImageView) findViewById(R.id.pub_comm_audio_back);
        audio_time = (TextView) findViewById(R.id.pub_comm_audio_time);
        audio_finish = (TextView) findViewById(R.id.pub_comm_audio_finish);
        audio_restart = (TextView) findViewById(R.id.pub_comm_audio_restart);
        et_title = (EditText) findViewById(R.id.pub_comment_title);

        // The popup must exist before initEvent wires the add tile, whose click calls
        // mPopwindow.showAtLocation.
        initPopWindow();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onRetBtnClick() {
                activity.finish();
            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }
        });
        // Returns true only while dimmed, so touches that reach the frame itself are consumed
        // while the audio panel is open.
        foreground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return foreground.getForeground().getAlpha() > 0;
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopwindow.showAtLocation(flowLayout, Gravity.CENTER, 0, 0);
            }
        });
        // Closes the audio panel and discards the take by clearing audioFilename. The MP3 file
        // already written is not deleted here.
        audio_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_finish.setVisibility(View.GONE);
                audio_restart.setVisibility(View.GONE);
                audio_group.setVisibility(View.GONE);
                canAudio = true;
                foreground.getForeground().setAlpha(0);
                audio_time.setText("长按录制");
                timeSecond = 0;
                audioFilename = "";
            }
        });
        // Finger-down asks for storage and record permissions and starts recording only after the
        // grant arrives. Finger-up stops recording and reveals the finish and restart controls.
        // Returning true keeps the view receiving the ACTION_UP that follows ACTION_DOWN.
        findViewById(R.id.pub_comm_audio).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (canAudio) {
                            new RxPermissions(PubCommentActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        startRecording();
                                    }
                                }
                            });
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // stopRecording checks isRecording, so a release that comes before the
                        // permission grant, or before any recording started, only stops the timer.
                        stopRecording();
                        audio_finish.setVisibility(View.VISIBLE);
                        audio_restart.setVisibility(View.VISIBLE);
                        canAudio = false;

                        break;
                }
                return true;
            }
        });
        // Closes the panel but keeps audioFilename, so the recording becomes an attachment shown
        // by addAudio and uploaded by pubComment.
        audio_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_finish.setVisibility(View.GONE);
                audio_restart.setVisibility(View.GONE);
                audio_group.setVisibility(View.GONE);
                foreground.getForeground().setAlpha(0);
                audio_time.setText("长按录制");
                canAudio = true;
                timeSecond = 0;
                addAudio();
            }
        });
        // Keeps the panel open and clears the take, so the next press records to a new file named
        // by FileUtil.getDate().
        audio_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio_finish.setVisibility(View.GONE);
                audio_restart.setVisibility(View.GONE);
                audio_time.setText("长按录制");
                canAudio = true;
                timeSecond = 0;
                audioFilename = "";
            }
        });
        findViewById(R.id.pub_comm_btn_pub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pubComment();
            }
        });
    }

    /**
     * Builds the upload list in a fixed order. The album video comes first, with its thumbnail
     * added only when the video is present. Then come videoUri and its screenshot under the same
     * rule, then the audio file, then all images. For example, one recording and two photos give
     * three entries: the audio path and then both image paths.
     */
    private void pubComment() {
        List<String> files = new ArrayList<>();
        if (!TextUtils.isEmpty(txtVideoPath)) {
            files.add(txtVideoPath);
            if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                files.add(txtVideoAlbumPath);
            }
        }
        if (!TextUtils.isEmpty(videoUri)) {
            files.add(videoUri);
            if (!TextUtils.isEmpty(videoScreenshot)) {
                files.add(videoScreenshot);
            }
        }
        if (!TextUtils.isEmpty(audioFilename)) {
            files.add(audioFilename);
        }
        if (images.size() > 0) {
            files.addAll(images);
        }
        String title = et_title.getText().toString();
        // A blank title is allowed when at least one file is attached, and vice versa. Only the
        // case with neither is rejected.
        if (TextUtils.isEmpty(title) && files.size() == 0) {
            TipsUtil.showToast(mContext, "请填写内容");
            return;
        }
        if (rid != -1) {
            Log.e("pub_time", "pubComment_start: " + FileUtil.getDate());
        }
        // The response body is JSON with msg and stat fields. msg is always toasted. Only a stat
        // of "ok" clears the qzdialy folder, including recordings, crops and camera files, then
        // opens the detail screen with isrefresh set and closes this one. A body that fails to
        // parse only prints a stack trace.
        HomeModel.createComment(this, rid, title, files, new DialogCallback<String>(activity, "正在上传...") {

            @Override
            public void onSuccess(Response<String> response) {
                Log.e("pub_time", "pubComment_end: " + FileUtil.getDate());
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String msg = jsonObject.getString("msg");
                        TipsUtil.showToast(mContext, msg);
                        if (TextUtils.equals("ok", jsonObject.getString("stat"))) {
                            FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory(), "qzdialy"));
                            activity.startActivity(new Intent(mContext, HomeDetailActivity.class).putExtra("isrefresh", true));
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The toast shows the HTTP status code and message so a failed upload can be told
            // apart from a rejected one.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("pub_time", "pubComment_end: " + FileUtil.getDate());
                TipsUtil.showToast(mContext, "上传失败:" + response.code() + " " + response.message());
            }
        });
    }

    @Override
    protected void initData() {
        rid = getIntent().getIntExtra("rid", -1);
    }

    /**
     * Only acts when videoUri is set. It then drops every selected photo and replaces the tiles
     * with the single video tile.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (videoUri != null) {
            images.clear();
            addVideo();
        }
    }

    /**
     * Each of the five menu entries requests the permissions its action needs. RxPermissions emits
     * true only when all requested permissions are granted. The popup closes only on a grant; a
     * denial shows a toast and leaves the popup open.
     */
    private void initPopWindow() {
        View popView = View.inflate(this, R.layout.pop_comment, null);
        mPopwindow = new BasePopupWindow(this);
        mPopwindow.setContentView(popView);
        popView.findViewById(R.id.pop_comm_audio).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                new RxPermissions(PubCommentActivity.this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Alpha 130 both dims the screen and serves as the open flag for the
                            // audio panel that other handlers test.
                            foreground.getForeground().setAlpha(130);
                            audio_group.setVisibility(View.VISIBLE);
                            mPopwindow.dismiss();
                        } else {
                            TipsUtil.showToast(PubCommentActivity.this, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });
            }
        });
        popView.findViewById(R.id.pop_comm_photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions(PubCommentActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // The limit counts photos already attached: with four in images the
                            // picker allows five more, and with nine it allows none.
                            Matisse.from(PubCommentActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .maxSelectable(9 - images.size())
                                    .imageEngine(new MyGlideEngine())
                                    .forResult(REQUEST_PHOTO_ALBUM);
                            mPopwindow.dismiss();
                        } else {
                            TipsUtil.showToast(PubCommentActivity.this, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });

            }
        });
        popView.findViewById(R.id.pop_comm_video_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions(PubCommentActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // One video at most, matching pubComment, which uploads at most one
                            // album video path.
                            Matisse.from(PubCommentActivity.this)
                                    .choose(MimeType.ofVideo(), false)
                                    .maxSelectable(1)
                                    .imageEngine(new MyGlideEngine())
                                    .forResult(REQUEST_VIDEO_ALBUM);
                            mPopwindow.dismiss();
                        } else {
                            TipsUtil.showToast(PubCommentActivity.this, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });
            }
        });
        popView.findViewById(R.id.pop_comm_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera access is requested together with storage, because openCamera writes the
                // shot to a file on external storage.
                new RxPermissions(PubCommentActivity.this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            openCamera(activity);
                            mPopwindow.dismiss();
                        } else {
                            TipsUtil.showToast(PubCommentActivity.this, "您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });
            }
        });
        popView.findViewById(R.id.pop_comm_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions(PubCommentActivity.this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            getVideo();
                            mPopwindow.dismiss();
                        } else {
                            TipsUtil.showToast(PubCommentActivity.this,"您没有授权该权限，请在设置中打开授权");
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the record directory if needed and names the file with FileUtil.getDate() plus
     * ".mp3". The timer starts only after MP3Recorder.start returns without throwing, so a failed
     * start shows no ticking time.
     */
    private void startRecording() {
        dir = new File(audioFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        audioFilename = dir + "/" + FileUtil.getDate() + ".mp3";//文件的名字
        File file = new File(audioFilename);
        mRecorder = new MP3Recorder(file);
        try {
            mRecorder.start();
            timeHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isRecording check prevents stopping a recorder that never started or was already stopped
     * by onStop.
     */
    private void stopRecording() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        timeHandler.removeMessages(0);
    }

    /**
     * Seconds since the epoch as text, for example 1,700,000,123,456 ms becomes "1700000123".
     */
    public String getTime() {
        long time = System.currentTimeMillis();
        return String.valueOf(time / 1000);
    }

    /**
     * Formats the count as minutes and two-digit seconds, with minutes left unpadded. s/10 > 0
     * means s is 10 or more. For example, 65 gives m=1 and s=5, which becomes "1:05"; 72 gives
     * "1:12"; 600 gives "10:00".
     */
    private void changeTime() {
        timeSecond++;
        int m = timeSecond / 60;
        int s = timeSecond % 60;
        String time;
        if (s / 10 > 0) {
            time = m + ":" + s;
        } else {
            time = m + ":" + "0" + s;
        }
        audio_time.setText(time);
    }

    /**
     * Leaving the screen stops both the recorder and the tick so neither keeps running in the
     * background. canAudio and the panel controls are left as they are.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mRecorder != null && mRecorder.isRecording()) {
            timeHandler.removeMessages(0);
            mRecorder.stop();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onBackPressed() {
        // While the audio panel is open, back closes only the panel. Otherwise the activity's
        // normal back handling runs.
        if (foreground.getForeground().getAlpha() > 0) {
            audio_finish.setVisibility(View.GONE);
            audio_restart.setVisibility(View.GONE);
            audio_group.setVisibility(View.GONE);
            canAudio = true;
            foreground.getForeground().setAlpha(0);
            audio_time.setText("长按录制");
            timeSecond = 0;
            // Like the back control, this discards the recording.
            audioFilename = "";
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces every tile, including photo tiles and the add tile, with a single audio tile. The
     * images list itself is not changed. A long press removes the audio and brings back the add
     * tile.
     */
    private void addAudio() {
        flowLayout.removeAllViews();
        View audioLayout = LayoutInflater.from(this).inflate(R.layout.pub_comm_audio, flowLayout, false);
        ((ImageView) audioLayout.findViewById(R.id.audio_bg)).setVisibility(View.VISIBLE);
        ((ImageView) audioLayout.findViewById(R.id.audio_img)).setImageResource(R.mipmap.pub_comm_aduio2);
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteAudio();
                return true;
            }
        });
        flowLayout.addView(audioLayout);
    }

    /**
     * Shows videoScreenshot as the tile background through Glide, with a video icon on top. It
     * also clears audioFilePath, the directory startRecording writes into.
     */
    private void addVideo() {
        flowLayout.removeAllViews();
        audioFilePath = "";
        View audioLayout = LayoutInflater.from(mContext).inflate(R.layout.pub_comm_audio, flowLayout, false);
        ImageView audioBg = (ImageView) audioLayout.findViewById(R.id.audio_bg);
        Glide.with(this)
                .load(videoScreenshot)
                .into(audioBg);
        audioBg.setVisibility(View.VISIBLE);
        ((ImageView) audioLayout.findViewById(R.id.audio_img)).setImageResource(R.mipmap.video_icon);
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteVideo();
                return true;
            }
        });
        flowLayout.addView(audioLayout);
    }

    /**
     * Clearing both fields makes pubComment skip the video and its screenshot; only the add tile
     * is put back.
     */
    private void deleteVideo() {
        videoUri = null;
        videoScreenshot = null;
        flowLayout.removeAllViews();
        flowLayout.addView(img_add);
    }

    private void deleteAudio() {
        flowLayout.removeAllViews();
        audioFilename = "";
        flowLayout.addView(img_add);
    }

    private void getVideo() {
    }

    /**
     * Rebuilds the tiles from state. An album video takes precedence: its tile alone is shown and
     * the method returns, hiding the add tile. Otherwise there is one tile per image, followed by
     * the add tile while fewer than nine images are attached.
     */
    private void refreshFlowLayout() {
        flowLayout.removeAllViews();
        if (!TextUtils.isEmpty(txtVideoPath)) {
            flowLayout.addView(createVideoIcon());
            mPopwindow.dismiss();
            return;
        }
        // Each pass clears audioFilename, so with at least one photo present any recording is
        // dropped from the upload. With no photos the loop body never runs and the recording
        // survives.
        for (final int[] i = {0}; i[0] < images.size(); i[0]++) {
            audioFilename = "";
            View audioLayout = LayoutInflater.from(this).inflate(R.layout.pub_comm_audio, flowLayout, false);
            ((ImageView) audioLayout.findViewById(R.id.audio_bg)).setVisibility(View.GONE);
            ImageView iv = (ImageView) audioLayout.findViewById(R.id.audio_img);
            iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            Glide.with(this).load(images.get(i[0])).into(iv);
            audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Captures the tile's index at build time. Every delete calls this method again, so
            // the indexes always match the positions in images.
            int finalI = i[0];
            audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deletePhoto(finalI);
                    return true;
                }
            });
            flowLayout.addView(audioLayout);
        }
        // With nine images, for example, the add tile is left out, which matches the picker limit
        // of 9 - images.size().
        if (images.size() < 9) {
            flowLayout.addView(img_add);
        }
    }

    /**
     * Removes by index, not by value, so duplicate paths are removed one at a time; the rebuild
     * then re-indexes the remaining tiles.
     */
    private void deletePhoto(int i) {
        images.remove(i);
        refreshFlowLayout();
    }

    /**
     * Builds a 60dp square tile showing the centre-cropped thumbnail with a centred video icon. A
     * long press clears both album video paths and rebuilds, which restores the photo tiles and
     * the add tile. Building the tile also clears audioFilename, so a video and a recording are
     * never uploaded together.
     */
    private View createVideoIcon() {
        audioFilename = "";
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.dip2px(this, 60), ScreenUtil.dip2px(this, 60));
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(params);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtVideoPath = "";
                txtVideoAlbumPath = "";
                refreshFlowLayout();
                return true;
            }
        });
        RoundRectImageView iv = new RoundRectImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(txtVideoAlbumPath))
            Glide.with(this).load(txtVideoAlbumPath).into(iv);
        layout.addView(iv);
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.mipmap.video_icon);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);
        layout.addView(icon);
        return layout;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into qzdialy, named FileUtil.getDate() followed by
     * position. For example, position 2 gives the date text plus "2.jpg", and camera crops use
     * 105. Any file with that name is deleted first. The path is added to images only when the
     * write succeeds, but it is returned either way.
     */
    public String imageCrop(Bitmap bitmap, int position) {
        File file = new File(Environment.getExternalStorageDirectory() + "/qzdialy");
        if (!file.exists()) file.mkdirs();
        File cropfile = new File(file, FileUtil.getDate() + position + ".jpg");
        if (cropfile.exists()) cropfile.delete();
        try {
            cropfile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(cropfile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            images.add(cropfile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cropfile.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Luban writes its compressed output into the app's own DCIM/qzdialy folder. imageCrop
        // then re-encodes that output into the shared qzdialy folder.
        String compressPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzdialy";
        File file = new File(compressPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        switch (requestCode) {
            case REQUEST_VIDEO_ALBUM:
                if (data == null) {
                    return;
                }
                Uri uri = Matisse.obtainResult(data).get(0);
                if (uri == null) return;
                if (uri.toString().startsWith("file://")) {
                    txtVideoPath = uri.getPath();
                    txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.saveBitmap2SDCard(getVideoThumb(txtVideoPath), txtVideoAlbumPath);
                    refreshFlowLayout();
                }
                else {
                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        String realPathFromURI = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        //create 縮圖取得
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        Bitmap bitmap2 = ThumbnailUtils.createVideoThumbnail(realPathFromURI, MediaStore.Video.Thumbnails.MICRO_KIND);
                        txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                        BitmapUtils.saveBitmap2SDCard(getVideoThumb(path), txtVideoAlbumPath);
                        txtVideoPath = path;
                        refreshFlowLayout();
                    }
                    // The cursor is closed whether or not it had a row. A missing row leaves the
                    // video fields and tiles unchanged.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                break;
            case REQUEST_PHOTO_ALBUM:
                if (data != null) {
                    final List<String> paths = Matisse
                            .obtainPathResult(data);
                    if (paths != null) {
                        // Each path gets its own Luban job. With ignoreBy(200), files of 200 KB or
                        // less are kept uncompressed. finalI is used as the imageCrop suffix so
                        // that jobs finishing within the same FileUtil.getDate() value still get
                        // distinct names.
                        dialog.show();
                        // Jobs finished so far, with or without success.
                        final int[] done = {0};
                        for (int i = 0; i < paths.size(); i++) {
                            final int finalI = i;
                            Luban.with(activity)
                                    .load(paths.get(i))
                                    .ignoreBy(200)
                                    .setTargetDir(file.getAbsolutePath())
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                            Log.e("s1", "onstart: ");
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            Log.e("s1", "onSuccess: " + imageCrop(BitmapFactory.decodeFile(file.getAbsolutePath()), finalI));
                                            // The tiles refresh and the dialog closes when the
                                            // last job to finish is done, failed ones included.
                                            if (++done[0] == paths.size()) {
                                                // With three picks where one fails, the counter
                                                // still reaches 3, so the dialog closes and the
                                                // tiles show the two images that succeeded.
                                                refreshFlowLayout();
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e("s1", "onSuccess: " + e.getMessage());
                                            TipsUtil.showToast(mContext, "图片压缩异常");
                                            if (++done[0] == paths.size()) {
                                                refreshFlowLayout();
                                                dialog.dismiss();
                                            }
                                        }
                                    }).launch();
                        }

                    }
                }
                break;
            case REQUEST_CROP_PHOTO:
                if (data == null) {
                    return;
                }
                // tempFile holds the cropped shot written through imageUri. It is compressed once,
                // and REQUEST_CROP_PHOTO is passed as the name suffix for imageCrop.
                if (data.getExtras() != null && tempFile != null) {
                    dialog.show();
                    Luban.with(activity)
                            .load(tempFile.getPath())
                            .ignoreBy(200)
                            .setTargetDir(file.getAbsolutePath())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    Log.e("s1", "onstart: ");
                                }

                                @Override
                                public void onSuccess(File file) {
                                    Log.e("s1", "onSuccess: " + imageCrop(BitmapFactory.decodeFile(file.getAbsolutePath()), REQUEST_CROP_PHOTO));
                                    refreshFlowLayout();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("s1", "onSuccess: " + e.getMessage());
                                    TipsUtil.showToast(mContext, "图片压缩异常");
                                    dialog.dismiss();
                                }
                            }).launch();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // A cancelled shot stops here. The crop writes back over imageUri, so tempFile
                // ends up holding the cropped image that REQUEST_CROP_PHOTO then compresses.
                if (resultCode != RESULT_OK) break;
                // Sends the captured image to the system crop action with the same Uri as input
                // and output, so the crop result lands back in tempFile.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片的输出地址
                startActivityForResult(intent, REQUEST_CROP_PHOTO);
                break;
            default:
                break;
        }

    }

    /**
     * MediaMetadataRetriever.getFrameAtTime with no argument returns a representative frame, or
     * null if none can be read. The retriever is released in finally whether or not setDataSource
     * throws.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a timestamped JPEG in qzdialy for the camera to write to. Below Android N it passes
     * a file Uri. On N and later it inserts a MediaStore row whose DATA points at that file and
     * passes the resulting content Uri, since file Uris may not be shared with other apps there.
     * Without mounted storage, the camera is launched with no output Uri, and imageUri keeps any
     * earlier value.
     */
    public void openCamera(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {//判断系统中是否存在可用外置存储卡
            // Names have one-second precision, so two shots taken in the same second share a name
            // and the earlier file is deleted and recreated.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            File path = new File(Environment.getExternalStorageDirectory(), "qzdialy");
            if (!path.exists()) {
                path.mkdir();
            }
            tempFile = new File(path, filename + ".jpg");
            try {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (sdkInt < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(tempFile);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());

                //判断是否有权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
        }
        activity.startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 判断是否存在外置存储卡
     */
    public static boolean hasSdcard() {
        // True only for MEDIA_MOUNTED, that is, mounted with read-write access; read-only, removed
        // or unmounted storage all return false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
