// Stand-in for the Qihoo (360) game-ad SDK's GifView: shows the first frame of the GIF; no animation is played.
package com.qihoo.gamead.ui.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class GifView extends View {
	public GifView(Context ctx) {
		super(ctx);
	}

	public void setGifPath(String path) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path)));
	}

	public void play() {
	}

	public void stop() {
	}
}
