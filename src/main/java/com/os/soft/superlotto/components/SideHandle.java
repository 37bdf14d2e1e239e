/*
 * A button the user drags up and down inside its parent, which also acts as a click target. On
 * ACTION_MOVE the touch listener moves the button with layout(). On ACTION_UP it calls the
 * listener stored by setOnClickListener if the top barely moved. The top position lives in a
 * static field shared by every instance, and onLayout applies it again after each layout pass.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelrimex.common.utils.ScreenAdapter;

/**
 * 侧边拖动柄
 *
 */
public class SideHandle extends Button {

    private OnClickListener onClickListener;
    /**
     * Shared across all instances; onLayout only applies values above 0, so 0 means no position is
     * applied.
     */
    private static int     top;

    public SideHandle(Context context) {
        super(context);

        initialize();
    }

    public SideHandle(Context context, AttributeSet attr) {
        super(context, attr);

        initialize();
    }

    private void initialize() {
        setOnTouchListener(new OnTouchListener() {

            // Click threshold in pixels, scaled once through ScreenAdapter; a release whose top
            // moved less than this counts as a click.
            private int   distance = ScreenAdapter.getInstance().ComputeHeight(2);

            private int   oringinTop;
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        oringinTop = v.getTop();
                        y = event.getY();
                    }
                        break;
                    case MotionEvent.ACTION_UP: {
                        Log.d("debuging", "up");
                        if (Math.abs(v.getTop() - oringinTop) < distance) {
                            // 说明是click
                            if (onClickListener != null) {
                                onClickListener.onClick(SideHandle.this);
                            }
                        }
                        top = v.getTop();
                    }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        Log.d("debuging", "move");
                        int[] leftRight = new int[2];
                        v.getLocationOnScreen(leftRight);
                        // Screen Y of the button minus its top in the parent gives the screen
                        // offset of the parent's origin.
                        int titleBarHeight = leftRight[1] - v.getTop();
                        // New top is finger screen Y minus the grab offset inside the button minus
                        // that origin offset, e.g. raw 500, y 20, offset 80 gives 400.
                        int y1 = (int) (event.getRawY() - y - titleBarHeight);
                        int bottomY = ((View) v.getParent()).getBottom();
                        int height=v.getHeight();
                        // Moves only while the top stays above 0 and the bottom stays below the
                        // parent's bottom coordinate; otherwise the button stays put.
                        if (y1 > 0 && (y1+height)< bottomY) {
                            top = y1;
                            v.layout(v.getLeft(), y1, v.getRight(), y1+height);
                        }

                    }
                        break;
                }
                // Consuming every event keeps Button's own click handling from running, so clicks
                // arrive only via ACTION_UP above.
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Inside this method, top is the parameter and this.top is the static drag position; a
        // differing saved value forces the button back to it, keeping its current height.
        if (this.top > 0 && this.top != top) {
            layout(left, this.top, right, this.top + getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is only stored, not registered on the view, so the ACTION_UP path is its
        // only caller.
        this.onClickListener = onClickListener;
    }

}
