/*
 * Builds a single-panel picture from an image and a text box chosen on another screen, lets the
 * user edit the text, and renders the panel to an image file. For request code 1, onActivityResult
 * loads the full-size image from the "emojiN/" assets and positions the text view from the
 * returned extras, scaled from a 300-by-198 reference space to the panel's size. openPreview and
 * shareImage draw the pic_layout view into a 300-by-220 bitmap with a caption strip and save it.
 * The file and its content URI are kept until a result for request code 300 arrives, which deletes
 * both. getExifRotation reads a photo's orientation and records model, time and source in fields.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.util.ScreenUtil;
import com.obmevia.diary.PhotoApplication;
import com.obmevia.weiget.MyIntent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Manhua1PicActivity extends Activity {
	AlertDialog dialog;
	int taskId;
	PhotoApplication app;
	/**
	 * These three fields describe the last rendered file; openPreview and shareImage set them, and
	 * onActivityResult clears them for request code 300.
	 */
	private boolean hasTempFile;
	private File tempFile;
	private Uri tempUri;
	String photoSource;
	String deviceModel;
	String photoDateTime;

	/**
	 * Filled in onCreate from the emoji.properties asset, one entry per numbered key.
	 */
	List emojiNames = new ArrayList();
	
	private int[] captureLayoutIds = { R.id.pic_layout };
	boolean hasResult = false;
	
	final void openPreview(){

		File f = captureWithWatermark();
		Uri fUri = ImageFileUtil.toContentUri(this.getContentResolver(), f);
		this.hasTempFile = true;
		this.tempFile = f;
		this.tempUri = fUri;
		
		Intent i = new Intent();
		i.putExtra("imgPath", f.getPath());
		i.setClass(this, PreviewActivity.class);
		
		// Request code 300 is what makes onActivityResult delete the rendered file once the
		// preview returns.
		this.startActivityForResult(i, 300);
	}
	
	final void shareImage(){
		File f = captureWithWatermark();
		Uri fUri = ImageFileUtil.toContentUri(this.getContentResolver(), f);
		this.hasTempFile = true;
		this.tempFile = f;
		this.tempUri = fUri;
		new MyIntent(Manhua1PicActivity.this, "shareImage://" + taskId+"&/&"+f.getPath());
	}
	
	final File captureBackground(){
		
		// Scales the on-screen panel to a fixed 300 by 200 bitmap; for example, a 900 by 600
		// layout gives a scale of 1/3 on both axes.
		float widthScale = 300f / this.findViewById(R.id.pic_layout).getWidth();
		float heightScale = 200f / this.findViewById(R.id.pic_layout).getHeight();
		
		Bitmap displayedBitmap = Bitmap.createBitmap(300, 200, Config.ARGB_8888);
		// The white fill makes any area the layout leaves transparent come out white in the saved
		// image.
		displayedBitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(displayedBitmap);
		
		RelativeLayout captureLayout = (RelativeLayout)findViewById(R.id.pic_layout);
		
		Matrix m = new Matrix();
		m.postScale(widthScale, heightScale);
		canvas.setMatrix(m);
		captureLayout.draw(canvas);
		
		return ImageFileUtil.saveBitmap(displayedBitmap, "4koma");
	}
	
	final File captureWithWatermark() {

		float widthScale = 300f / this
				.findViewById(R.id.pic_layout).getWidth();
		float heightScale = 200f / this
				.findViewById(R.id.pic_layout).getHeight();

		//加高宽
		Bitmap displayedBitmap = Bitmap.createBitmap(
				300, 200 + 20, Config.ARGB_8888);
		// The bitmap is 20 pixels taller than the scaled panel, so the black fill leaves a bottom
		// strip from y=200 to 220 as the caption's background.
		displayedBitmap.eraseColor(Color.BLACK);

		Canvas canvas = new Canvas(displayedBitmap);

		RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.pic_layout);

		Matrix m = new Matrix();
		m.postScale(widthScale, heightScale);
		canvas.setMatrix(m);
		captureLayout.draw(canvas);
		
		// Resets to the identity matrix so the caption is placed in bitmap pixels rather than in
		// scaled layout units.
		canvas.setMatrix(new Matrix());
		Paint paint =new Paint();
		paint.setAntiAlias(true); 
		paint.setColor(Color.BLACK);
		paint.setTextSize(14);
		paint.setColor(Color.WHITE);
		// Baseline y=212 lies inside the bottom strip; of the two setColor calls, only the last
		// one (white) applies to the text.
		canvas.drawText("来自APP “茄子日报”", 176, 212, paint);
		
		return ImageFileUtil.saveBitmap(displayedBitmap, "4koma");
	}

	private void applyTextOverlay(int tvLayoutId, Intent data){
		//设置文本框位置
		int displayWidth = this.findViewById(R.id.pic_layout).getWidth() ;
		int displayHeight = this.findViewById(R.id.pic_layout).getHeight() ;
		TextView tv = (TextView)this.findViewById(tvLayoutId);
		tv.setOnClickListener(new TextClickListener(this, tv));

		RelativeLayout.LayoutParams layoutParamsTv = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		// Extras are given in a 300 by 198 reference frame, and multiplying before dividing keeps
		// integer precision. For example, a 900 by 594 panel turns a left margin of 30 into 90 and
		// a top margin of 20 into 60.
		layoutParamsTv.leftMargin = data.getExtras().getInt("tvMarginLeft") * displayWidth / 300;
		layoutParamsTv.topMargin = data.getExtras().getInt("tvMarginTop") * displayHeight / 198;
		layoutParamsTv.width = data.getExtras().getInt("tvWidth") * displayWidth / 300;
		layoutParamsTv.height = data.getExtras().getInt("tvHeight") * displayHeight / 198;
		tv.setLayoutParams(layoutParamsTv);
		// A textColor of 0 gives black text; any other value gives white.
		if( data.getExtras().getInt("textColor")== 0) 	
			tv.setTextColor(Color.BLACK);
		else 
			tv.setTextColor(Color.WHITE);
		
		tv.setVisibility(View.VISIBLE);
	}

	private void setPictureResult(int layoutId, Intent data){
		ImageView iv = (ImageView)findViewById(layoutId);
		
		// Loads the returned name from the "emojiN/" asset folder and stretches the view to the
		// panel's full measured size; a missing asset yields a null bitmap.
		String uri = "emojiN/" + data.getExtras().getString("imgPath");
		
		int displayWidth = this.findViewById(R.id.pic_layout).getWidth() ;
		int displayHeight = this.findViewById(R.id.pic_layout).getHeight() ;
		RelativeLayout.LayoutParams layoutParamsIv1 = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		layoutParamsIv1.width = displayWidth ;
		layoutParamsIv1.height = displayHeight ;
		
		iv.setLayoutParams(layoutParamsIv1);
		iv.setImageBitmap(loadAsset(uri));
	}
	private Bitmap loadAsset(String assetName) {
		AssetManager am = getResources().getAssets();
		InputStream is;
		Bitmap bm = null;
		try {
			is = am.open(assetName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	private void showTextEditDialog(TextView tv){
		View layout = LayoutInflater.from(this).inflate(
				R.layout.addtext, null);
		String text = tv.getText().toString();
		// The placeholder text is not copied into the editor, so the field starts empty until the
		// user has entered something.
		if (null != text && !(text.equals("请输入文本"))) {
			EditText et = (EditText) layout.findViewById(R.id.et_text);
			et.setText(text);
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
				.setInverseBackgroundForced(true).create();
		
		ImageView iv_yes = (ImageView) layout.findViewById(R.id.iv_yes);
		// Both listeners receive the dialog so they can close it; the confirm listener also
		// receives the inflated layout and the target text view.
		iv_yes.setOnClickListener(new TextConfirmListener(this, layout, tv, dialog));
		ImageView iv_no = (ImageView) layout.findViewById(R.id.iv_no);
		iv_no.setOnClickListener(new TextCancelListener(this, dialog));
		dialog.show();
	}

	static void editText(Manhua1PicActivity activity, TextView tv) {
		activity.showTextEditDialog(tv);
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with a slide-out; 0 means no enter animation for the
		// activity shown next.
		overridePendingTransition(0, R.anim.slide_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before the result-code check, so the rendered file is removed whether the preview
		// ended with OK or was cancelled.
		if (requestCode == 300 && hasTempFile){
			this.tempFile.delete();
			this.tempFile = null;
			ImageFileUtil.deleteContentUri(this.getContentResolver(), this.tempUri);
			this.hasTempFile = false;
		}
		switch (resultCode) {
		case RESULT_OK:
			hasResult = true;
			// Request code 1 carries both the image name and the text-box geometry in one result,
			// so both are applied together.
			if (requestCode == 1){
				setPictureResult(R.id.iv_pic, data);

				applyTextOverlay(R.id.tv_text1, data);
			}
			break;
		}
	}
	
	/**
	 * Created as a field initializer during construction, before onCreate runs.
	 */
	Handler handler = new PictureHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_1);
		app = (PhotoApplication)getApplication();
		taskId = this.getIntent().getIntExtra("taskid", 0);
		
		try (InputStream in = getAssets().open("emoji.properties")) {
			Properties prop = new Properties();
			prop.load(in);
			// Keys are looked up as emoji01 to emoji09 and then emoji10 upward, up to the property
			// count. For example, 12 properties read emoji01 to emoji12; a key missing from that
			// sequence adds null to the list.
			for (int i = 1; i <= prop.size(); i++) {
				String s;
				if (i < 10)
					s = prop.getProperty("emoji" + "0" + i);
				else
					s = prop.getProperty("emoji"+i);
				this.emojiNames.add(s);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageView iv = (ImageView)this.findViewById(R.id.iv_pic);
		RelativeLayout.LayoutParams layoutParamsIv = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Image width is five sixths of the screen, and height keeps the 300:198 ratio used by
		// applyTextOverlay; for example, a 1080-pixel screen gives 900 by 594.
		layoutParamsIv.width = ScreenUtil.getScreenWidth(this)*5/6;
		layoutParamsIv.height = layoutParamsIv.width *198/300 ;
		iv.setLayoutParams(layoutParamsIv);
		
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new PictureBackListener(this));
		
		LinearLayout layoutText1 = (LinearLayout) findViewById(R.id.layout_text1);
		layoutText1.setOnClickListener(new OverlayClickListener(this));
		
		LinearLayout layoutImage1 = (LinearLayout) findViewById(R.id.layout_iv1);
		layoutImage1.setOnClickListener(new ColorClickListener(this));
		
		LinearLayout layoutBackgroud = (LinearLayout) findViewById(R.id.layout_share);
		layoutBackgroud.setOnClickListener(new ShareClickListener(this));
		
		LinearLayout layoutDateTime = (LinearLayout) findViewById(R.id.layout_datetime);
		layoutDateTime.setOnClickListener(new ImageClickListener(this));
		
		TextView tvDateTime = (TextView) this.findViewById(R.id.tv_text1);

		ImageButton saveBtn = (ImageButton) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(new SaveClickListener(this));
		
		ImageButton rightBtn = (ImageButton) findViewById(R.id.btn_right);
		rightBtn.setOnClickListener(new ConfirmClickListener(this));
	}
	 // 读取图片的旋转角度，并记录机型、拍摄时间和来源
    public float getExifRotation(String filepath) { 
        // Returns 0 when the file has no readable EXIF data, and leaves the model, time and source
        // fields unchanged.
        ExifInterface exif = null; 
        int degree = 0; 
        float rotateDegree = 0;
         
        try { 
                exif = new ExifInterface(filepath); 
        } catch (IOException ex) { 
        } 
         
        if (exif != null) { 
                // 读取图片中相机方向信息 
                int ori = exif.getAttributeInt( 
                                ExifInterface.TAG_ORIENTATION, 
                                -1); 
                degree = -1; 
                switch (ori) { 
                // Only these three orientation values produce a rotation; every other value,
                // including a missing tag, returns 0.
                case ExifInterface.ORIENTATION_ROTATE_90: 
                        degree = 90; 
                        rotateDegree= degree; 
                        break; 
                case ExifInterface.ORIENTATION_ROTATE_180: 
                        degree = 180; 
                        rotateDegree = degree; 
                        break; 
                case ExifInterface.ORIENTATION_ROTATE_270: 
                        degree = 270; 
                        rotateDegree = degree; 
                        break; 
                } 
                
                deviceModel =  exif.getAttribute(ExifInterface.TAG_MODEL);
                if (deviceModel ==null)
                	deviceModel = "none";
                photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (photoDateTime ==null)
                	photoDateTime = "none";
                photoSource = "none";
                // indexOf greater than 0 matches the text anywhere after the first character; for
                // example, "/sdcard/Screenshot_1.png" marks the source as "screen".
                if (filepath.indexOf("creenshot_")>0) photoSource = "screen";
                
                
        } 
         
        return rotateDegree; 
	}

}
