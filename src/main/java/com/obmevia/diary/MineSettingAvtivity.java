/*
 * Runs the account settings screen: it sizes and wires the rows, turns a camera shot or gallery
 * pick into a small square avatar JPEG, and refreshes fields when sub-screens return. The avatar
 * flow is split across calls. captureImage or pickImageFromGallery fills the path fields and
 * starts another activity, and onActivityResult later reads those same fields through
 * saveScaledImage. After a good save the handler receives a message whose what is 18. The shared
 * PhotoApplication must be fetched in onCreate before initViews, because row enabling and the
 * returned-value cases read its fields.
 */
package com.obmevia.diary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.util.ScreenUtil;
import com.obmevia.weiget.CircleImageView;
import com.obmevia.weiget.MyIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Settings screen. Request codes 1 (camera) and 2 (gallery) come back as a new avatar file. Codes
 * 3 and 4 copy application.nickname or application.phone into views. Code 5 logs out and closes
 * the screen. Results other than RESULT_OK are ignored.
 */
public class MineSettingAvtivity extends Activity {

	FinalBitmap imageLoader;
	BitmapDisplayConfig displayConfig;
	Bitmap avatarBitmap;
	PhotoApplication application;

	/**
	 * Built at field initialization with this activity and handed to MyIntent in onCreate;
	 * onActivityResult posts to it after each successful avatar save.
	 */
	public Handler handler = new MineSettingUserInfoHandler(this);

	private final String mimeType = "image/*";	

	/**
	 * Source image for saveScaledImage: the new camera file for request 1, or the path read from
	 * the media store for request 2. It lives only in this field, so request 1 depends on
	 * captureImage having set it on this same instance.
	 */
	private String capturePath;
	/**
	 * Destination of the cropped JPEG, set before either picker is launched, with an "s" in front
	 * of the timestamp name.
	 */
	String scaledPath;
	
	/**
	 * Target side used only to choose the decode sample size; the written image is a square crop
	 * of the sampled bitmap, not resized to exactly 200.
	 */
	private int outputWidth = 200;
	private int outputHeight = 200;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new MineSettingBackClickListener(this));

		RelativeLayout avatarRow = (RelativeLayout) this
				.findViewById(R.id.mine_settings_row_img);
		avatarRow.setOnClickListener(new AvatarRowClickListener(this));

		RelativeLayout nickRow = (RelativeLayout) this
				.findViewById(R.id.mine_settings_row_nick);
		LinearLayout.LayoutParams layoutParams;
		// 根据分辨率动态调节高
		layoutParams = (LinearLayout.LayoutParams) nickRow.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 1280 px tall screen gives
		// 1280*150/1920 = 100 px, while computing 150/1920 first would give 0. The avatar row
		// keeps its layout height.
		layoutParams.height = ScreenUtil.getScreenHeight(this) * 150 / 1920;
		nickRow.setLayoutParams(layoutParams);
		nickRow.setOnClickListener(new NickRowClickListener(this));

		RelativeLayout phoneRow = (RelativeLayout) this
				.findViewById(R.id.mine_settings_row_phone);
		layoutParams = (LinearLayout.LayoutParams) phoneRow.getLayoutParams();
		layoutParams.height = ScreenUtil.getScreenHeight(this) * 150 / 1920;
		phoneRow.setLayoutParams(layoutParams);
		phoneRow.setOnClickListener(new PhoneRowClickListener(this));

		RelativeLayout resetRow = (RelativeLayout) this
				.findViewById(R.id.mine_settings_row_reset);
		layoutParams = (LinearLayout.LayoutParams) resetRow.getLayoutParams();
		layoutParams.height = ScreenUtil.getScreenHeight(this) * 150 / 1920;
		resetRow.setLayoutParams(layoutParams);
		resetRow.setOnClickListener(new ResetRowClickListener(this));

		RelativeLayout addressRow = (RelativeLayout) this
				.findViewById(R.id.mine_settings_row_address);
		layoutParams = (LinearLayout.LayoutParams) addressRow
				.getLayoutParams();
		layoutParams.height = ScreenUtil.getScreenHeight(this) * 150 / 1920;
		addressRow.setLayoutParams(layoutParams);
		addressRow.setOnClickListener(new AddressRowClickListener(this));

		// Rows are clickable only when appTag is exactly "app", and appTag must not be null here;
		// the logout button is wired either way.
		if (!application.appTag.equals("app")) {
			avatarRow.setEnabled(false);
			nickRow.setEnabled(false);
			phoneRow.setEnabled(false);
			resetRow.setEnabled(false);
			addressRow.setEnabled(false);
		} else {
			avatarRow.setEnabled(true);
			nickRow.setEnabled(true);
			phoneRow.setEnabled(true);
			resetRow.setEnabled(true);
			addressRow.setEnabled(true);
		}

		Button logoutBtn = (Button) this.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(new LogoutButtonClickListener(this));
	}

	final void refreshAvatar() {
		CircleImageView avatarImg = (CircleImageView) this
				.findViewById(R.id.mine_setting_avatar);
		// Falls back to the bundled default avatar while no bitmap has been set.
		if (avatarBitmap != null) {
			avatarImg.setImageBitmap(avatarBitmap);
		} else {
			avatarImg.setImageResource(R.drawable.ic_mine_default_avatar);
		}
	}

	final void finishWithOk() {
		// The result is set before finish so the caller's onActivityResult sees RESULT_OK.
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	/**
	 * 获得照片的角度
	 */
	public int getExifRotation(String imgPath) {
		// Returns 0 when the file cannot be opened, when the orientation tag is missing (read as
		// -1), or when it holds any value other than the three rotation cases below, such as
		// normal or mirrored.
		int rotation = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imgPath);
		} catch (IOException e) {
			// 暂不处理
		}
		if (exif != null) {
			// Get the Image orientation.
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);

			// And calculate what to rotate the image.
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				}
			}
		}

		return rotation;
	}

	public void pickImageFromGallery() {
		String timeStamp = DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)).toString()
				+ ".jpg";
		String capPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/eggplant/";
		File dir = new File(capPath);
		dir.mkdirs();
		// Only scaledPath is prepared here; capturePath is filled in onActivityResult from the
		// chosen picture's media store row.
		scaledPath = capPath + "s" + timeStamp;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType);
		// The action given to the constructor is replaced, so the launched intent is ACTION_PICK
		// on the external images collection.
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 请求码 2：从相册选取
		startActivityForResult(intent, 2);
	}

	public void captureImage() {
		// 时间戳作为文件名
		String timeStamp = DateFormat.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";

		// 判断SD卡是否已挂载
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage, no paths are set and nothing is launched.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			// 存储目录
			String capPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/eggplant/";
			File dir = new File(capPath);
			dir.mkdirs(); // 创建存储目录
			capturePath = capPath + timeStamp;
			scaledPath = capPath + "s" + timeStamp;
		} else {
			showSdCardError();
			return;
		}

		Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File file = new File(capturePath);
		try {
			// The empty file must exist so its Uri can be passed as EXTRA_OUTPUT for the camera
			// app to write into.
			file.createNewFile(); // 新建文件
		} catch (IOException e) {
			showSdCardError();
			return;
		}

		capIntent.putExtra("return-data", false);
		capIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		capIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		capIntent.putExtra("noFaceDetection", true);

		// 调用相机拍照，请求码 1
		startActivityForResult(capIntent, 1);
	}

	public Boolean saveScaledImage() {

		// Reads capturePath, so the caller must have set it; an unreadable or rotation-free image
		// yields 0.
		int rotation = getExifRotation(capturePath);
		int dstWidth = outputWidth;
		int dstHeight = outputHeight;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(capturePath, options);

		// Calculate inSampleSize
		float heightRatio = (float) options.outHeight / dstHeight;
		float widthRatio = (float) options.outWidth / dstWidth;
		int heightFloor = (int) Math.floor(heightRatio);
		int widthFloor = (int) Math.floor(widthRatio);
		// Sampling applies only when both sides are at least twice the target, and the smaller
		// floor is chosen so that neither side drops below 200. For example, 1600x1200 gives
		// floors 8 and 6, so 6 is requested; the platform decoder rounds that down to a power of
		// two, 4, which yields 400x300. A 300x150 image has a height floor of 0 and is decoded at
		// full size.
		if (heightFloor > 1 && widthFloor > 1) {
			if (heightFloor < widthFloor) {
				options.inSampleSize = heightFloor;
			} else {
				options.inSampleSize = widthFloor;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// After this full decode, outWidth and outHeight hold the sampled size, and the crop below
		// uses those values.
		Bitmap rawImg = BitmapFactory.decodeFile(capturePath, options);

		File file = new File(scaledPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			return false;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			return false;
		}

		// 按照片角度旋转
		Matrix matrix = new Matrix();
		Float scaleRatio = (float) 1.0;
		matrix.postScale(scaleRatio, scaleRatio);
		matrix.setRotate(rotation);
		Bitmap scaledBitmap = null;
		// Each branch cuts the largest centred square from the sampled bitmap: for 400x300 the
		// square is 300x300 starting at x = (400 - 300) / 2 = 50, and a taller image is offset on
		// y instead. The matrix applies the EXIF rotation while the bitmap is created.
		if (rotation == 90) {
			// 竖屏
			if (options.outWidth > options.outHeight) {
				// 宽大于高时，从中间切出正方形
				scaledBitmap = Bitmap.createBitmap(rawImg,
						(options.outWidth - options.outHeight) / 2, 0,
						options.outHeight, options.outHeight, matrix, true);
			} else {
				scaledBitmap = Bitmap.createBitmap(rawImg, 0,
						(options.outHeight - options.outWidth) / 2,
						options.outWidth, options.outWidth, matrix, true);
			}
		} else {
			// 横屏或者其他
			if (options.outWidth > options.outHeight) {
				scaledBitmap = Bitmap.createBitmap(rawImg,
						(options.outWidth - options.outHeight) / 2, 0,
						options.outHeight, options.outHeight, matrix, true);
			} else {
				scaledBitmap = Bitmap.createBitmap(rawImg, 0,
						(options.outHeight - options.outWidth) / 2,
						options.outWidth, options.outWidth, matrix, true);
			}
		}

		// Writes the square at JPEG quality 72 to scaledPath. A false return means the file could
		// not be created or opened, or the stream failed to flush or close.
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 72, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public void showSdCardError() {

		Toast toast = Toast.makeText(getApplicationContext(), "SD卡故障，无法进行照相上传",
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed returns fall through with no action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: { // 拍照
				if (saveScaledImage()) {
					// Both picture cases notify the handler only after the scaled file is written;
					// on failure the storage error toast is shown instead.
					Message msg = handler.obtainMessage();
					msg.what = 18;
					handler.sendMessage(msg);
					
				} else {
					showSdCardError();
				}
				break;

			}

			case 2: { // 相册
				Uri selectImg = data.getData();

				// 查询，获取文件路径
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Resolves the picked content Uri to a file path through the media store DATA
				// column, reading only the first row.
				Cursor cursor = getContentResolver().query(selectImg,
						filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				cursor.moveToFirst();
				capturePath = cursor.getString(columnIndex);
				cursor.close();

				// A picture with no file on the device has no path to read.
				if (capturePath != null && saveScaledImage()) {
					Message msg = handler.obtainMessage();
					msg.what = 18;
					handler.sendMessage(msg);
					
				} else {
					showSdCardError();
				}
				break;
			}
			case 3:
				// Cases 3 and 4 refresh shown values from the shared application after a
				// sub-screen returns. An empty string leaves the view as it was, and a null field
				// would throw. Case 4 writes phone into the location_summary view.
				if (!application.nickname.equals("")) {
					TextView tv = (TextView) this.findViewById(R.id.nick_et);
					tv.setText(application.nickname);
				}
				break;
			case 4:
				if (!application.phone.equals("")) {
					TextView tv = (TextView) this
							.findViewById(R.id.location_summary);
					tv.setText(application.phone);
				}
				break;

			case 5:
				// Creates a MyIntent for logoutbtn before closing this screen with RESULT_OK for
				// its own caller.
				new MyIntent(this, "logoutbtn://0");
				finishWithOk();
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_setting);

		ShareSDK.initSDK(this);

		// Must be assigned before initViews, which reads appTag; the same object supplies the
		// nickname and phone read in onActivityResult.
		application = (PhotoApplication) getApplicationContext();
		imageLoader = FinalBitmap.create(this);
		new MyIntent(this, "getuserinfo://0", handler);

		initViews();
	}
}
