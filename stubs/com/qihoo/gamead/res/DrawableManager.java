// Stand-in for the Qihoo (360) game-ad SDK's DrawableManager, which decodes the images packed in the SDK: the
// only one asked for is the close button, drawn here in code (a dark disc with a white cross).
package com.qihoo.gamead.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawableManager {
	private static final DrawableManager instance = new DrawableManager();

	public static DrawableManager getInstance() {
		return instance;
	}

	public Bitmap getImageFromSrcFile(String name) {
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(30, 30, 28, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		canvas.drawLine(18, 18, 42, 42, paint);
		canvas.drawLine(42, 18, 18, 42, paint);
		return bitmap;
	}
}
