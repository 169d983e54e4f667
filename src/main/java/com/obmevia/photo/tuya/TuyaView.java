/*
 * Collects finger strokes into an off-screen bitmap and shows it. onSizeChanged creates
 * canvasBitmap and its Canvas, so drawing, undo, clearing and saving all need the view to have
 * been laid out first. Each finished stroke is rasterised into the bitmap and kept in strokes with
 * its own Paint copy; undo rebuilds the bitmap by replaying the rest. saveShareCard and saveCard
 * scale the bitmap onto a 600×600 white card and write it as a JPEG under a ddxxtuya folder on
 * external storage.
 */
package com.obmevia.photo.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obmevia.photo.manhua4panel.ImageFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TuyaView extends View {
	Paint paint = null;
	Paint bitmapPaint = null;
	Path currentPath = null;
	Bitmap baseBitmap = null;
	Bitmap canvasBitmap = null;
 
	Canvas canvas = null;
	float lastX;
	float lastY;
    private final float baseOffset = 0.0f;
	
    private Stroke currentStroke = null;
	private List strokes = null;
	private List undoneStrokes = null;
	private String saveDir = null;

	private int canvasWidth = 480;
	private int canvasHeight = 800;
	
	private int drawOffset = 0;
	
	public File saveShareCard() {
		int cardSize = 600;
		int zoomSize = 520;

		int bw = canvasBitmap.getWidth();
		int bh = canvasBitmap.getHeight();

		Bitmap shareBitmap = Bitmap.createBitmap(cardSize,
				cardSize, Bitmap.Config.ARGB_8888);

		shareBitmap.eraseColor(Color.WHITE);
		Canvas shareCanvas = new Canvas(shareBitmap);

		// The longer side is scaled to 520 and the other side is centred, with a 40-pixel margin
		// on the long axis. A 480×800 bitmap becomes 312×520 drawn at (144, 40); an 800×480 one
		// becomes 520×312 at (40, 144). Multiplying before dividing leaves the truncation to the
		// last step.
		if (bw < bh) {
			Bitmap zoomOutBitmap = Bitmap.createScaledBitmap(canvasBitmap,
					zoomSize * bw / bh, zoomSize, true);
			shareCanvas.drawBitmap(zoomOutBitmap,
					(cardSize - zoomSize * bw / bh) / 2, 40, paint);
		} else {
			Bitmap zoomOutBitmap = Bitmap.createScaledBitmap(canvasBitmap,
					zoomSize, zoomSize * bh / bw, true);
			shareCanvas.drawBitmap(zoomOutBitmap, 40,
					(cardSize - zoomSize * bh / bw) / 2, paint);
		}

		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(40f);
		textPaint.setAntiAlias(true);
		// A baseline at y=594 puts the caption in the strip below the image, which ends at y=560
		// for a portrait bitmap.
		shareCanvas.drawText("来自APP “茄子日报”", 240, 594, textPaint);

		String filename = "/" + ImageFileUtil.createFileName() + ".jpg";
		String absoultePath = saveDir + filename;
		File file = new File(absoultePath);

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public File saveCard() {
		int cardSize = 600;
		int zoomSize = 520;

		int bw = canvasBitmap.getWidth();
		int bh = canvasBitmap.getHeight();

		Bitmap shareBitmap = Bitmap.createBitmap(cardSize,
				cardSize, Bitmap.Config.ARGB_8888);

		shareBitmap.eraseColor(Color.WHITE);
		Canvas shareCanvas = new Canvas(shareBitmap);

		if (bw < bh) {
			Bitmap zoomOutBitmap = Bitmap.createScaledBitmap(canvasBitmap,
					zoomSize * bw / bh, zoomSize, true);
			shareCanvas.drawBitmap(zoomOutBitmap,
					(cardSize - zoomSize * bw / bh) / 2, 40, paint);
		} else {
			Bitmap zoomOutBitmap = Bitmap.createScaledBitmap(canvasBitmap,
					zoomSize, zoomSize * bh / bw, true);
			shareCanvas.drawBitmap(zoomOutBitmap, 40,
					(cardSize - zoomSize * bh / bw) / 2, paint);
		}

		String filename = "/" + ImageFileUtil.createFileName() + ".jpg";
		String absoultePath = saveDir + filename;
		File file = new File(absoultePath);

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public void clearCanvas() {
		strokes.clear();
		undoneStrokes.clear();
		
		if (baseBitmap != null) {
			canvasBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Config.ARGB_8888);
			canvas.setBitmap(canvasBitmap);
			canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
		} else {
			canvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Config.ARGB_8888);
			canvas.setBitmap(canvasBitmap);
		}
		postInvalidate();
	}

	/**
	 * A raster bitmap cannot lose a single path, so the last stroke leaves the list and the image
	 * is rebuilt by replaying the others. With strokes [A, B, C], one undo leaves [A, B] and
	 * undoneStrokes [C]; a second leaves [A] and [B, C]. With no strokes nothing happens.
	 */
	public void undo() {
		int strokesCount = strokes.size();
		if (strokesCount >= 1) {
			Stroke stroke = (Stroke) strokes.get(strokesCount - 1);
			undoneStrokes.add(0, stroke);
			strokes.remove(strokesCount - 1);
			
			if (baseBitmap != null) {
				canvasBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Config.ARGB_8888);
				canvas.setBitmap(canvasBitmap);
				canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
			} else {
				canvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Config.ARGB_8888);
				canvas.setBitmap(canvasBitmap);
			}
			
			
			Iterator it = strokes.iterator();
			while (it.hasNext()) {
				Stroke stk = (Stroke) it.next();
				// Each stroke is replayed with the Paint copied when it began, so later colour or
				// width changes do not alter it.
				canvas.drawPath(stk.path, stk.paint);
			}
			postInvalidate();
		}
	}

	public TuyaView(Context context) {
		super(context);
		initState();
	}

	public TuyaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public TuyaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	private void initState() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(9f);	// 画笔大小.
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		strokes = new ArrayList();
		undoneStrokes = new ArrayList();
		saveDir = createSaveDir();
		
	}

	private String createSaveDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (dir == null) return null;
		String saveDir = dir + "/ddxxtuya";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			saveDirFile.mkdir();
		}
		return saveDir;
	}
	
	/**
	 * The in-progress path is drawn over the bitmap here because it is written into canvasBitmap
	 * only on ACTION_UP.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		int dw = canvas.getWidth();
		int dh = canvas.getHeight();
		int bw = canvasBitmap.getWidth();
		int bh = canvasBitmap.getHeight();
		
		drawOffset = 0;
		
		canvas.drawBitmap(canvasBitmap, 0.f, drawOffset, bitmapPaint);
		
		if (currentPath != null) {
			canvas.drawPath(currentPath, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		canvasBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		canvasBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(canvasBitmap);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		final float TOUCH_TOLERANCE = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPath = new Path();
			
			currentStroke = new Stroke(this);
			currentPath.moveTo(x, y);
			// Copying paint freezes the colour and width that undo will replay for this stroke.
			currentStroke.paint = new Paint(paint);
			currentStroke.path = currentPath;
			
			// Starting one pixel off the touch point means a tap with no MOVE still ends in a
			// segment of nonzero length at ACTION_UP, so the round cap leaves a dot.
			lastX = x + 1.f;
			lastY = y + 1.f;
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			// dx is an absolute value, so with TOUCH_TOLERANCE at 0 this test holds for every
			// MOVE. quadTo uses the previous point as control and the midpoint as end: from (10,
			// 10) to (20, 30) it adds quadTo(10, 10, 15, 20), which smooths corners.
			if (dx >= TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2,
						(y + lastY) / 2);
				lastX = x;
				lastY = y;
			}

			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:

			// The finished path is shifted by -drawOffset into bitmap coordinates, rasterised,
			// then recorded for undo; clearing currentPath stops onDraw from drawing it a second
			// time.
			currentPath.lineTo(lastX, lastY);
			currentPath.offset(0.f, -drawOffset);
			canvas.drawPath(currentPath, paint);
			strokes.add(currentStroke);
			currentPath = null;
			postInvalidate();
			break;
		}
		return true;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		postInvalidate();
	}


	public void setBitmapColor(int color) {
		// The stroke history is emptied too, so a later undo finds nothing to remove and the fill
		// stays.
		canvasBitmap.eraseColor(color);
		strokes.clear();
		undoneStrokes.clear();
		
		postInvalidate();
	}
}
