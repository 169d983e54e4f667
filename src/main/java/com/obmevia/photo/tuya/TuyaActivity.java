package com.obmevia.photo.tuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmevia.diary.R;
import com.obmevia.diary.PhotoApplication;
import com.obmevia.photo.manhua4panel.ImageFileUtil;
import com.obmevia.weiget.MyIntent;

import java.io.File;
import java.io.IOException;

public class TuyaActivity extends Activity {
	private LinearLayout toolLayoutOne;
	private LinearLayout toolLayoutTwo;
	private LinearLayout toolLayoutThree;
	private LinearLayout toolLayoutFour;
	
	TuyaView tuyaView = null;
	Handler handler = new TuyaHandler(this);
	AlertDialog dialog = null;

	boolean sharePending;
	File savedFile;
	Uri shareUri;
	PhotoApplication app;
	int taskId;

	String photoDateTime;
	String deviceModel;
	String photoSource;

	ImageView colorOneButton;
	ImageView colorTwoButton;
	ImageView colorThreeButton;
	private ImageView colorFourButton;
	private ImageView colorFiveButton;

	private void bindViews(){
		ImageButton button = (ImageButton) findViewById(R.id.head_back_btn);
		button.setOnClickListener(new BackClickListener(this));
		
		colorOneButton = (ImageView) findViewById(R.id.tuya_tool_color_one);
		colorOneButton.setOnClickListener(new ColorThreeClickListener(this));
		
		colorTwoButton = (ImageView) findViewById(R.id.tuya_tool_color_two);
		colorTwoButton.setOnClickListener(new ColorFourClickListener(this));
		
		colorThreeButton = (ImageView) findViewById(R.id.tuya_tool_color_three);
		colorThreeButton.setOnClickListener(new ColorFiveClickListener(this));
		
		colorFourButton = (ImageView) findViewById(R.id.tuya_tool_color_four);
		colorFourButton.setOnClickListener(new ColorSixClickListener(this));
		
		colorFiveButton = (ImageView) findViewById(R.id.tuya_tool_color_five);
		colorFiveButton.setOnClickListener(new ColorSevenClickListener(this));
		
		toolLayoutOne = (LinearLayout) findViewById(R.id.tuya_tool_layout_one);
		toolLayoutOne.setOnClickListener(new UndoClickListener(this));
		
		toolLayoutTwo = (LinearLayout) findViewById(R.id.tuya_tool_layout_two);
		toolLayoutTwo.setOnClickListener(new ShareClickListener(this));
		
		toolLayoutThree = (LinearLayout) findViewById(R.id.tuya_tool_layout_three);
		toolLayoutThree.setOnClickListener(new ColorOneClickListener(this));
		
		toolLayoutFour = (LinearLayout) findViewById(R.id.tuya_tool_layout_four);
		toolLayoutFour.setOnClickListener(new ColorTwoClickListener(this));

	}

	final void shareImage() {
		File file = tuyaView.saveShareCard();
		Uri uri = ImageFileUtil.insertImage(getContentResolver(), file);
		sharePending = true;
		savedFile = file;
		shareUri = uri;
		// the MyIntent constructor dispatches the share command
		new MyIntent(this, "shareImage://" + taskId + "&/&"
				+ file.getPath());

	}

	/**
	 * Returns 0 when the file cannot be opened, has no orientation tag, or holds any value other
	 * than the three rotations; for example ORIENTATION_ROTATE_270 yields 270.
	 */
	public float readExifRotation(String filename) {
		float angle = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filename);
		} catch (IOException e) {
		}
		if (exif != null) {
			int imageOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (imageOrientation != -1) {
				switch (imageOrientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
				}
			}

			// These fields are written only when the EXIF data could be read; a missing model or
			// timestamp is stored as "none".
			deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
			if (deviceModel == null) {
				deviceModel = "none";
			}

			photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (photoDateTime == null) {
				photoDateTime = "none";
			}

			photoSource = "none";
			// indexOf must be greater than 0, so the marker counts only when at least one
			// character comes before it in the path.
			if (filename.indexOf("creenshot_") > 0){
				photoSource = "screen";
			}
		}
		return angle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleanup runs only while sharePending is true and then clears it, so a second result with
		// code 300 does nothing.
		if (requestCode == 300) {
			if (sharePending) {
				savedFile.delete();
				savedFile = null;
				ImageFileUtil.deleteImage(getContentResolver(), shareUri);
				sharePending = false;
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuya_layout);

		app = (PhotoApplication) getApplication();

		Intent i = getIntent();
		// Defaults to 0 when the launching intent has no "taskid" extra; MyIntent's uploadcartoon
		// command sets it from the first "/"-separated part.
		taskId = i.getIntExtra("taskid", 0);
		this.bindViews();
		tuyaView = (TuyaView) findViewById(R.id.tuya_view);

	}
}
