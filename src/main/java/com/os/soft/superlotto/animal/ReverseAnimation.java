/*
 * Flips between two views in a container using a pair of Rotate3dAnimation instances, treating
 * whichever view is GONE as the incoming side. Each reverse method builds fresh animations around
 * a pivot, then startAnimal turns the outgoing view from 0 to 90 and the incoming view from -90 to
 * 0. When the outgoing turn ends, the two visibilities are swapped, so calling reverse again flips
 * back.
 */
package com.os.soft.superlotto.animal;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class ReverseAnimation {
	View mV_one;
	View mV_two;
	ViewGroup mContainer;
	Rotate3dAnimation dayAnimation;
	Rotate3dAnimation nightAnimation;

	float mCenterX = 0;
	float mCenterY = 0;
	int drawingCache = 0;

	public ReverseAnimation(View v_one, View v_two, ViewGroup vg) {

		mV_one = v_one;
		mV_two = v_two;
		mContainer = vg;
		drawingCache = mContainer.getPersistentDrawingCache();
	}

	/**
	 * 只需要调用这个反转方法
	 */
	public void reverse() {
		// The pivot is the container's centre, so the container must already be laid out; a 400 by
		// 300 container gives 200, 150.
		mCenterX = mContainer.getWidth() / 2.0f;
		mCenterY = mContainer.getHeight() / 2.0f;
		Log.d("masx ", mCenterX + "");
		Log.d("masy ", mCenterY + "");
		dayAnimation = new Rotate3dAnimation(0, 90, mCenterX, mCenterY, 0.0f, true);
		nightAnimation = new Rotate3dAnimation(-90, 0, mCenterX, mCenterY, 0.0f, true);
		dayAnimation.setDuration(300);
		dayAnimation.setFillAfter(false);
		dayAnimation.setInterpolator(new AccelerateInterpolator());

		nightAnimation.setDuration(300);
		// With the 280 ms offset, the incoming turn starts 20 ms before the 300 ms outgoing turn
		// ends, and it finishes at 580 ms.
		nightAnimation.setStartOffset(280);
		nightAnimation.setFillAfter(false);
		nightAnimation.setInterpolator(new AccelerateInterpolator());

		startAnimal();
	}

	public void reverse(int x, int y) {

		// Uses the caller's point as the pivot instead of the container centre; everything else
		// matches reverse().
		mCenterX = x;
		mCenterY = y;
		dayAnimation = new Rotate3dAnimation(0, 90, mCenterX, mCenterY, 0.0f, true);
		nightAnimation = new Rotate3dAnimation(-90, 0, mCenterX, mCenterY, 0.0f, true);
		dayAnimation.setDuration(300);
		dayAnimation.setFillAfter(false);
		dayAnimation.setInterpolator(new AccelerateInterpolator());

		nightAnimation.setDuration(300);
		nightAnimation.setStartOffset(280);
		nightAnimation.setFillAfter(false);
		nightAnimation.setInterpolator(new AccelerateInterpolator());

		startAnimal();
	}

	private void startAnimal() {

		View visiableView = null;
		View inVisiableView = null;

		if (mV_one.getVisibility() == View.GONE) {

			visiableView = mV_two;
			inVisiableView = mV_one;

		} else if (mV_two.getVisibility() == View.GONE) {

			visiableView = mV_one;
			inVisiableView = mV_two;

		}
		// Clearing both views first stops any flip still running, so a repeated call starts from
		// the current visibilities.
		visiableView.clearAnimation();
		inVisiableView.clearAnimation();

		final View hiddenView = inVisiableView;
		final View shownView = visiableView;

		dayAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The swap waits for the outgoing turn to end; because setFillAfter is false,
				// neither view keeps its rotation afterwards.
				hiddenView.setVisibility(View.VISIBLE);
				shownView.setVisibility(View.GONE);
			}
		});

		visiableView.startAnimation(dayAnimation);

		inVisiableView.startAnimation(nightAnimation);

	}

}
