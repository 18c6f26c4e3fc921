/*
 * Runs one crop screen. onCreate decodes the picture at most screen size and computes the frame
 * once. It shows a copy of the picture with the frame drawn on it. save cuts the frame out of the
 * undrawn bitmap, optionally rescales it and writes it to a file, then returns it.
 */
package com.obtedor.xcard.util.imgcrop.copy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.obtedor.xcard.R;
import com.ralbera.middleware.util.ImageUtil;

/**
 * Crops the picture at extra "path" to the largest centred frame of ratio aspectX:aspectY (the
 * whole picture without a ratio). Save returns the crop as the Bitmap extra "handled_img", scaled
 * to outputX x outputY when given, and also writes it to extra "image-path" when given; discard
 * cancels.
 */
public class CropImage extends Activity {

	private Bitmap mBitmap = null;
	private Rect mCropRect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Decoding is bounded by the screen size, so mCropRect and the saved crop are measured in
		// decoded pixels, not in the file's own resolution.
		mBitmap = ImageUtil.decodeBitmap(getIntent().getStringExtra("path"), metrics.widthPixels,
				metrics.heightPixels);
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// A missing or non-positive aspect extra reads as 0, which selects the whole picture.
		mCropRect = getCropRect(mBitmap.getWidth(), mBitmap.getHeight(), getIntent().getIntExtra("aspectX", 0),
				getIntent().getIntExtra("aspectY", 0));
		ImageView imageView = (ImageView) findViewById(R.id.jhh_imgcrop_image_view);
		if (imageView != null) {
			imageView.setImageBitmap(drawCropFrame());
		}
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Keeps the full width and derives the height from the ratio; if that height is too tall, it
	 * keeps the full height and derives the width instead. Example: 1000x600 at 1:1 gives a height
	 * of 1000, which is more than 600, so the frame is 600x600 with left 200 and top 0, that is
	 * Rect(200, 0, 800, 600).
	 */
	private static Rect getCropRect(int width, int height, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return new Rect(0, 0, width, height);
		}
		int cropWidth = width;
		// The product is computed in long so that a large width times aspectY cannot overflow int
		// before the division.
		int cropHeight = (int) ((long) width * aspectY / aspectX);
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = (int) ((long) height * aspectX / aspectY);
		}
		// Centres the frame; the integer division drops any odd pixel on the right or bottom.
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}

	/**
	 * The picture with everything outside the frame dimmed and the frame outlined.
	 */
	private Bitmap drawCropFrame() {
		// A mutable copy is drawn on, so mBitmap keeps clean pixels for save and the frame never
		// shows in the result.
		Bitmap shown = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(shown);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Path outside = new Path();
		// With the even-odd rule, the area inside both rectangles is left unfilled, so only the
		// area outside the frame is darkened.
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(0, 0, shown.getWidth(), shown.getHeight(), Path.Direction.CW);
		outside.addRect(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom, Path.Direction.CW);
		paint.setColor(0x88000000);
		canvas.drawPath(outside, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke scales with the picture but is never thinner than 2 px; for example, a width
		// of 1000 gives 5 px.
		paint.setStrokeWidth(Math.max(2, shown.getWidth() / 200));
		canvas.drawRect(mCropRect, paint);
		return shown;
	}

	private void save() {
		// Cuts from mBitmap rather than the preview, using the same coordinates because the
		// preview copy has the same size.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(),
				mCropRect.height());
		int outputX = getIntent().getIntExtra("outputX", 0);
		int outputY = getIntent().getIntExtra("outputY", 0);
		if (outputX > 0 && outputY > 0) {
			// The scale is to exactly outputX x outputY, so a size whose ratio differs from the
			// frame's stretches the crop.
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		String savePath = getIntent().getStringExtra("image-path");
		if (savePath != null && savePath.length() > 0) {
			ImageUtil.saveBitmapToPng(cropped, savePath);
		}
		Intent data = new Intent();
		// The crop travels in the result Intent itself as a Parcelable Bitmap, even when it was
		// also written to a file.
		data.putExtra("handled_img", cropped);
		setResult(RESULT_OK, data);
		finish();
	}
}
