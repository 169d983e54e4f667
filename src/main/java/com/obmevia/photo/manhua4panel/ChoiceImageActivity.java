package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obmevia.diary.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ChoiceImageActivity extends Activity {
	private ListView lvEmoji;
	/**
	 * Raw entry strings; onCreate replaces this initial empty list with the intent's list, which
	 * parseEmojiEntry then indexes.
	 */
	private List emojiList = new ArrayList();
	private int[] emptyIndexes = new int[0];
	/**
	 * Initial scroll position requested by the caller, applied once in onCreate.
	 */
	private int selection;
	/**
	 * A quarter of the screen width in pixels, set at the end of onCreate and read by bindRow to
	 * size each button.
	 */
	private int itemSize;
	private FinalBitmap finalBitmap;
	
	/**
	 * Decodes a bundled asset into a bitmap and returns null if the asset cannot be opened;
	 * callers pass that result straight to setImageBitmap.
	 */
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
	
	private EmojiEntry parseEmojiEntry(int index){
		String data = (String)emojiList.get(index);
		
		// Expects at least six fields: the image path, then five integers passed in that order to
		// EmojiEntry. For example "a.png__10__20__100__40__0" splits into six parts. Fewer fields
		// throw ArrayIndexOutOfBoundsException, and a non-numeric field throws
		// NumberFormatException.
		String[] entry = data.split("__");
		
		return new EmojiEntry(this, entry[0], Integer.parseInt(entry[1]), Integer.parseInt(entry[2]), Integer.parseInt(entry[3]), Integer.parseInt(entry[4]), Integer.parseInt(entry[5]));
	}
	
	private EmojiCellHolder findCellViews(View row){
		EmojiCellHolder holder = new EmojiCellHolder();
		holder.leftIv1 = (ImageButton)row.findViewById(R.id.iv_emoji_left1);
		holder.leftIv2 = (ImageButton)row.findViewById(R.id.iv_emoji_left2);
		holder.rightIv1 = (ImageButton)row.findViewById(R.id.iv_emoji_right1);
		holder.rightIv2 = (ImageButton)row.findViewById(R.id.iv_emoji_right2);
		return holder;
	}
	
	/**
	 * Package-level bridges that let helper classes holding this activity reach the private view
	 * lookup and the result method.
	 */
	static EmojiCellHolder createHolder(ChoiceImageActivity activity, View row) {
		return activity.findCellViews(row);
	}
	
	static void select(ChoiceImageActivity activity, EmojiEntry ee) {
		activity.returnSelection(ee);
	}
	
	private void returnSelection(EmojiEntry ee){
		Intent resultIntent = new Intent();
		Bundle tvParams = new Bundle();
		tvParams.putString("imgPath", ee.imagePath);
		tvParams.putInt("tvMarginLeft", ee.marginLeft);
		tvParams.putInt("tvMarginTop", ee.marginTop);
		tvParams.putInt("tvWidth", ee.width);
		tvParams.putInt("tvHeight", ee.height);
		tvParams.putInt("textColor", ee.textColor);
		// The first visible row is sent back so the caller can pass it as "selection" next time
		// and reopen the list at the same scroll position.
		tvParams.putInt("selection", lvEmoji.getFirstVisiblePosition());
		resultIntent.putExtras(tvParams);
		ChoiceImageActivity.this.setResult(RESULT_OK, resultIntent);
 		ChoiceImageActivity.this.finish();
	}
	
	final void bindRow(EmojiCellHolder holder, EmojiRow row)
	{		
		// One LayoutParams object is shared by all four buttons. Height is five sevenths of
		// itemSize: a 1080-pixel-wide screen gives itemSize 270 and a height of 1350 / 7 = 192
		// after integer division.
		ViewGroup.LayoutParams layoutParams = holder.leftIv1.getLayoutParams();
		layoutParams.height = this.itemSize * 5 /7;
		holder.leftIv1.setLayoutParams(layoutParams);
		holder.leftIv2.setLayoutParams(layoutParams);
		holder.rightIv1.setLayoutParams(layoutParams);
		holder.rightIv2.setLayoutParams(layoutParams);
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 2;
        opts.inPreferredConfig = Config.ARGB_8888;

		// A missing cell is made INVISIBLE rather than GONE, so the remaining buttons keep their
		// column positions; the VISIBLE call undoes this when a recycled row is rebound.
		if (null != row.leftEntry1){
			holder.leftIv1.setVisibility(View.VISIBLE);
			if (row.leftEntry1.imagePath.startsWith("http://")) {
				finalBitmap.display(holder.leftIv1, row.leftEntry1.imagePath);
			}else{
			holder.leftIv1.setImageBitmap(
					
					loadAsset("emojiS/" + row.leftEntry1.imagePath));
			}
		}
		else
			holder.leftIv1.setVisibility(View.INVISIBLE);
		if (null != row.leftEntry2){
			holder.leftIv2.setVisibility(View.VISIBLE);
			if (row.leftEntry2.imagePath.startsWith("http://")) {
				finalBitmap.display(holder.leftIv2, row.leftEntry2.imagePath);
			}else{
			holder.leftIv2.setImageBitmap(
					loadAsset("emojiS/" + row.leftEntry2.imagePath));
			}
		}
		else
			holder.leftIv2.setVisibility(View.INVISIBLE);
		if (null != row.rightEntry1)
		{
			holder.rightIv1.setVisibility(View.VISIBLE);
			if (row.rightEntry1.imagePath.startsWith("http://")) {
				finalBitmap.display(holder.rightIv1, row.rightEntry1.imagePath);
			}else{
			holder.rightIv1.setImageBitmap(
					loadAsset("emojiS/" + row.rightEntry1.imagePath));
			}
		}
		else
			holder.rightIv1.setVisibility(View.INVISIBLE);
		if (null != row.rightEntry2)
		{
			holder.rightIv2.setVisibility(View.VISIBLE);
			if (row.rightEntry2.imagePath.startsWith("http://")) {
				finalBitmap.display(holder.rightIv2, row.rightEntry2.imagePath);
			}else{
			holder.rightIv2.setImageBitmap(
					loadAsset("emojiS/" + row.rightEntry2.imagePath));
			}
		}
		else
			holder.rightIv2.setVisibility(View.INVISIBLE);
		
		// New listeners are created on every bind, so a recycled row view always reports the row
		// it currently shows.
		holder.leftIv1.setOnClickListener(new FirstColumnClickListener(this, row));
		holder.leftIv2.setOnClickListener(new SecondColumnClickListener(this, row));
		holder.rightIv1.setOnClickListener(new ThirdColumnClickListener(this, row));
		holder.rightIv2.setOnClickListener(new FourthColumnClickListener(this, row));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji);

		 finalBitmap = FinalBitmap.create(this);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new BackClickListener(this));
		
		lvEmoji = (ListView) findViewById(R.id.lv_emoji);
		
		EmojiRowAdapter adapter = new EmojiRowAdapter(this, this);
		lvEmoji.setAdapter(adapter);
		
		emojiList = this.getIntent().getStringArrayListExtra("emojiList");
		selection = this.getIntent().getIntExtra("selection", 0);
		
		// Rounds the row count up. For example, 10 entries give 3 rows, and the last row holds
		// entries 8 and 9 with null in its third and fourth cells.
		int rowsCount = emojiList.size() % 4 == 0 ? emojiList.size() / 4 : emojiList.size() / 4 + 1;
		for (int i = 0; i < rowsCount; i++){	
			adapter.add(new EmojiRow(this, (i * 4) + 0 < emojiList.size() ? parseEmojiEntry(i*4) : null, (i * 4) +1 < emojiList.size() ? parseEmojiEntry(i*4+1) : null, (i * 4) + 2 < emojiList.size() ?parseEmojiEntry(i*4+2)  : null, (i * 4) + 3 < emojiList.size() ?parseEmojiEntry(i * 4 + 3) : null));
		}
		
		lvEmoji.setSelection(selection);
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;		
		// Must be set before rows are bound, because bindRow derives the button height from it.
		this.itemSize = screenWidth / 4;

	}
}
