/*
 * Draws a grid of numbered lottery balls and lets the user toggle them by touch, keeping the
 * chosen numbers in a list. The same layout fields (ball width, gaps, padding, balls per row, row
 * count) size the view in onMeasure, place each ball in onDraw, and map a touch point back to a
 * ball in onTouchEvent. While a finger is down or moving, currentPressIndex marks a ball that is
 * drawn faded, and a FingerMoveTimer clears that mark 200 ms after the last touch event. Lifting
 * the finger toggles the ball through selectBall, which enforces the per-color maximum and
 * notifies the ChooseChangeListner, and touch state is also posted as Messages to the active tab
 * activity.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 选号区域
 */
public class ManualChoicePanel extends View{

	/**蓝色 */
	public final static int ColorBlue = Color.BLUE;
	/**红色 */
	public final static int ColorRed = Color.RED;

	/**红色最大选择数目*/
	final static private int MaxRedChoice = 18;
	/**蓝色最大选择数目*/
	final static private int MaxBlueChoice = 12;

	/**
	 * The drawables are static, so the first panel constructed loads them and every later panel
	 * reuses them.
	 */
	private static Drawable drawableRed = null;
	/**
	 * Unselected balls use the blackball image, mutated so that changes to this copy stay out of
	 * the drawable's shared state.
	 */
	private static Drawable drawableRedTransparent = null;

	private static Drawable drawableBlue = null;
	private static Drawable drawableBlueTransparent = null;

	/**
	 * Reassigned on every onDraw from the current color's ball image and mutated, so setAlpha(80)
	 * fades only this copy and not drawableRed or drawableBlue.
	 */
	private static Drawable drawablePress = null;
	
	/** 每行球最大数目 */
	private int BallCountPerRow =8;
	/** 球宽度 */
	private int ballWidth = 0;
	/** 当前按下的球 */
	private int currentPressIndex = -1;
	/** 行数 */
	private int rowCount = 1;
	/** 面板颜色 可为 红色/蓝色 */
	private int panelColor = ColorRed;

	/** 最大球数目 */
	private int totalCount = 35;
	/**
	 * Pixel spacing between neighbouring balls, used both across and down.
	 */
	private int gaps = 0;
	/**
	 * Selected numbers, 1-based, in the order chosen unless initial() has sorted them; also the
	 * lock object for the synchronized blocks.
	 */
	private List<Integer> balls = new ArrayList<Integer>();
	private TextPaint paint = null;
	
	/**
	 * Inset in pixels from every edge of the view to the first row and column.
	 */
	private int padding = 0;

	/** 字体大小 */
	private float textSize = 20;
	/** 普通文字颜色 */
	private int normalTextColor = Color.parseColor("#FFBBBBBB");
	/** 选中球,改变监听器 */
	private ChooseChangeListner chooseListner = null;
	/** 定时器 */
	private CountDownTimer timer = null;

	public ManualChoicePanel(Context context) {
		this(context, null);
	}

	/**
	 * Styleable attributes are read by index: 3 is balls per row (default 8), 2 the panel color, 1
	 * the text size and 0 the text color.
	 */
	public ManualChoicePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		/** 加载资源 */
		if(drawableRed == null){
			drawableRed = getResources().getDrawable(R.drawable.redball);
		}
			if(drawableBlue == null){
			drawableBlue = getResources().getDrawable(R.drawable.blueball);
		}
		
		if(drawableRedTransparent == null){
			drawableRedTransparent = getResources().getDrawable(R.drawable.blackball).mutate();
		}


		if(drawableBlueTransparent == null){
			drawableBlueTransparent =  getResources().getDrawable(R.drawable.blackball).mutate();
		}
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_os_soft_lotterynew_components_ManualChoicePanel);
			int rowCount = a.getInt(3, 8);
			// A row size other than 8 goes through setBallsCountPerRow, which accepts only 1 to 9
			// and ignores anything else.
			if(this.BallCountPerRow != rowCount){
				setBallsCountPerRow(rowCount);
			}

			int ballColor = a.getInt(2, ColorRed);
			if(this.panelColor != ballColor){
				this.panelColor = ballColor;
			}

			/** 字体大小 */
			this.textSize = a.getFloat(1, -1);
			/** 文字颜色  */
			int textColor = a.getColor(0, -1);

			
			if(paint == null){
				paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setFakeBoldText(true);
			}
			if(textSize > 0){
				setTextSize(textSize);
			}
			if(textColor != -1){
				setTextColor(textColor);
			}
			// onDraw sets the paint color again for each ball: white when selected and
			// normalTextColor otherwise.
			paint.setColor(textColor);
			a.recycle();
		}
		// initial() runs after the color is read, so totalCount and rowCount match it. For
		// example, red has 35 balls; with 8 per row that is 35/8 = 4 full rows plus 1 for the
		// remainder, so 5 rows.
		initial();
	}
 
	/** 避免使用软键盘 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Returning no input connection keeps the soft keyboard from attaching to this view.
		return null;
	}
	
	/** 避免使用软键盘 */
	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Index i runs from 0 to totalCount-1 and draws ball number i+1: the pressed index uses
		// the faded press drawable, selected numbers the full color, and all others the black
		// ball.
		int max = totalCount;
		Drawable backgroundDraw = null;
		Drawable normalDraw = null;
		
		if(panelColor == ColorBlue){
			backgroundDraw = drawableBlueTransparent;
			normalDraw = drawableBlue;
			drawablePress = getResources().getDrawable(R.drawable.blueball).mutate();
		}
		if(panelColor == ColorRed){
			backgroundDraw = drawableRedTransparent;
			normalDraw = drawableRed;
			drawablePress = getResources().getDrawable(R.drawable.redball).mutate();
		}
		
		// A panelColor that is neither red nor blue leaves both drawables null, so nothing is
		// drawn and only a warning is logged.
		if(normalDraw != null && backgroundDraw != null){
			drawablePress.setAlpha(80);
			for (int i = 0; i < max; i++) {
				int number = i + 1;
				Drawable drawableTemp;
				if (i ==currentPressIndex) {
					drawableTemp = drawablePress;
				} else {
					if (balls.contains(number)) {
						drawableTemp = normalDraw;
					} else {
						drawableTemp = backgroundDraw;
					}	
				}
				// Column is i % BallCountPerRow and row is i / BallCountPerRow. For example, with
				// 8 per row, i=10 is column 2, row 1, so left = padding + 2*(ballWidth+gaps) and
				// top = padding + (ballWidth+gaps).
				int left = padding + (ballWidth + gaps)*(i%BallCountPerRow);
				int top = padding + (ballWidth + gaps)*(i/BallCountPerRow);
				drawableTemp.setBounds(left, top, ballWidth + left, ballWidth + top);
				drawableTemp.draw(canvas);
	
				if(number != 0){
					Paint.FontMetrics fontMetrics = paint.getFontMetrics();
					if(balls.contains(number)){
						paint.setColor(Color.WHITE);
					} else {
						paint.setColor(this.normalTextColor);
					}
					float tempHeight = fontMetrics.bottom-fontMetrics.top;
					
					// Centres the full font height (bottom - top) inside the ball, then subtracts
					// bottom to get the baseline. For example, ballWidth 40, height 20 and bottom
					// 4 give 40 - 10 - 4 = 26. x is the cell centre moved 2 px left, and the paint
					// is centre-aligned.
					float y = ballWidth - (ballWidth-tempHeight)/2 - fontMetrics.bottom; 
					float x = padding + (i%BallCountPerRow)*(ballWidth + gaps) + ballWidth/2 - 2;
							
					y = padding + (i/BallCountPerRow)*(ballWidth + gaps) + y;
					
					canvas.drawText(number + "", x, y, paint);
				}
			}
		} else {
			Log.w("PelrimexAndroidCommon", "无法绘制选号盘，因为没有找到对应图片资源！");
		}
	}
	
	
	/** 计算宽度和高度 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The grid is measured without a trailing gap. For example, 8 balls of 40 px with gaps 4
		// and padding 6 give 8*44 - 4 + 12 = 360 px wide; the height uses rowCount the same way,
		// and resolveSize fits both to the parent's spec.
		int widthTemp =  (ballWidth + gaps) * BallCountPerRow - gaps + padding * 2;
		int heightTemp = (ballWidth + gaps)*(rowCount) - gaps + padding * 2;
		
		int width = resolveSize(widthTemp, widthMeasureSpec);
		int height = resolveSize(heightTemp, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	
	

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}
	
	/**
	* @description 注意 此函数为产生连续选号的关键函数
	*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		/** 手指当前位置坐标 */
		float currentX = event.getX();
		float currentY = event.getY();
		
		/**  如果定时器存在，取消后，置空，重新生成*/ 
		if(timer == null){
			// Every touch event restarts a fresh 200 ms timer, so the press highlight lasts until
			// touches stop for 200 ms.
			timer = new FingerMoveTimer();
		} else {
			timer.cancel();
			timer = null;
			timer = new FingerMoveTimer();
		}
		timer.start();
		
		boolean isContainPoint = true;
		int areaWidth = this.getMeasuredWidth();
		int areaHeight = this.getMeasuredHeight();
		/** 小于0的象素算 0 */
		int xIndex = (int) ((currentX - padding) / (ballWidth + gaps));
		// Clamping sends touches in the right or bottom padding to the last column or row. A cell
		// past the last ball, such as row 4, column 5 of a 35-ball grid (number 38), highlights
		// nothing and is rejected by selectBall.
		if( xIndex >= BallCountPerRow){
			xIndex = BallCountPerRow-1;
		}
		int yIndex = (int) ((currentY - padding) / (ballWidth + gaps));
		if(yIndex>=rowCount){
			yIndex = rowCount-1;
		}
		
		// A touch counts as inside when it falls within the measured bounds, edges included.
		if (currentX >= 0 && currentY >= 0
				&& currentX <= areaWidth && currentY <= areaHeight) {

			isContainPoint = true;
			/** 按下 未松开 */
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// currentPressIndex is zero-based and matches the i used in onDraw. Returning true
				// for ACTION_DOWN keeps the gesture's move and up events coming to this view.
				currentPressIndex = yIndex*BallCountPerRow + xIndex;
				refresh(true);
				Message msg0 = Message.obtain();
				/** 选号盘触点消息 */
				msg0.what = 256444859;
				msg0.arg1 = (currentPressIndex + 1);
				msg0.arg1 = this.panelColor;
				sendMessage(msg0);
			}
			/** 已松开 */
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Converts the cell to a 1-based number, toggles it, clears the highlight and
				// sends arg1 -1. The method then returns false.
				int index = yIndex*BallCountPerRow + xIndex + 1;

				/** 将给定结果增加 到集合中去 */
				selectBall(index);
				currentPressIndex = -1;
				refresh(true);
				Message msg0 = Message.obtain();
				msg0.what = 256444859;
				msg0.arg1 = (-1);
				sendMessage(msg0);
				isContainPoint = false;
			}
			/** 移动 */
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				currentPressIndex = yIndex*BallCountPerRow + xIndex;
				refresh(true);
				Message msg0 = Message.obtain();
				msg0.what = 256444859;
				msg0.arg1 = (currentPressIndex + 1);
				msg0.arg1 = this.panelColor;
				sendMessage(msg0);
			}
			/** 未知 */
			else {
				refresh(true);
			}
		}
		/** 超界 */
		else {
			// Leaving the bounds cancels the highlight and sends the same -1 message as a release,
			// but selects nothing.
			isContainPoint = false;
			currentPressIndex = -1;
			refresh(true);
			
			Message msg0 = Message.obtain();
			msg0.what = 256444859;
			msg0.arg1 = (-1);
			sendMessage(msg0);
		}
		return isContainPoint;
	}
	
	/**
	 * Messages are dropped when no active tab is set.
	 */
	private void sendMessage(Message msg){
		if(AppContext.activeTab != null){
			((AbstractBaseActivity)AppContext.activeTab).sendActivityMessage(msg);
		}
	}
	
	/**
	 * @description 设置 行球数目
	 * @param ballCount  1 <= ball <= 9
	 */
	public void setBallsCountPerRow(int ballCount){
		// Values outside 1 to 9 are ignored. initial() recomputes rowCount for the new width, and
		// refresh re-measures.
		if ( ballCount >0 && ballCount < 10){
			this.BallCountPerRow = ballCount;
			/** 初始化数据成员 */
			initial();
			/** 刷新选号盘 */
			refresh(true);
		}
	}
	/**
	 * @description 清除所有球
	 */
	public void clearBalls(){
		synchronized (balls) {
			if(this.balls != null){
				this.balls.clear();
			} 
		}
		refresh(true);
	}
	/**
	 * @return 选中的球集合 
	 */
	public Integer[] getBalls(){
		synchronized (balls) {
			if(this.balls != null){
				// The caller receives an array separate from the list, so changing it leaves the
				// selection untouched.
				return this.balls.toArray(new Integer[0]);
			}else {
				return new Integer[0];
			}
		}
	}
	/**
	 * paint is already non-null here, because both the constructor and initial() create it before
	 * this can run.
	 */
	public void setTextSize(float textSize){
		if(textSize > 0 ){
			this.textSize = textSize;
			paint.setTextSize(textSize);
		}
		refresh(true);
	}

	public void setTextColor(int textColor){
		if(this.normalTextColor != textColor){
			this.normalTextColor = textColor;
			refresh(true);
		}
	}
	
	
	public void selectBall(int number){
		// Numbers outside 1..getTotalCount() are ignored. For red, once 18 are chosen a 19th is
		// refused with a toast. For blue the maximum equals the total of 12, so a new number can
		// never meet a full list.
		if(number <= 0||number>getTotalCount()){
			return;
		} 
		synchronized (balls) {
			if(this.balls == null){
				this.balls = new ArrayList<Integer>();
			} 
			/** 包含则移除，否则添加 */
			if(balls.contains(number)) {
				// The Integer cast selects remove(Object), which removes the value rather than the
				// element at that position.
				balls.remove((Integer)number);
				if(chooseListner != null){
					chooseListner.unChoose(number);
				}
			} else {
				/** 判断是否溢出 */
				if(this.balls.size() >= getMaxCount()){
					/** 红色球溢出 */
					AndroidUtils.Toast(getContext().getString(R.string.msg_manualchoice_over_maxredballs,18));
					return;
				}
				
				this.balls.add(number);
				if(chooseListner != null){
					chooseListner.choose(number);
				}
			}
		}
		refresh(true);
	}

	
    /**
     * Same as setBalls(ballArray, true): the listener is notified.
     */
    public void setBalls(Integer[] ballArray){
    	setBalls(ballArray,true);
    }
    
	/**
	* @description 设置多个球
	* @param ballArray
	*/
	public void setBalls(Integer[] ballArray,boolean fireChooseListener){
		
		// A null or empty array returns early and keeps the existing selection.
		if(ballArray == null || ballArray.length == 0){
			return;
		}
		
		// An array longer than getMaxCount() is refused with a toast, and the current selection is
		// kept.
		if(ballArray.length > getMaxCount()){
			AndroidUtils.Toast(getContext().getString(R.string.msg_manualchoice_over_maxredballs,
							18));
			return;
		}
		
		synchronized (balls) {
			if(this.balls != null){
				this.balls.clear();
			} else {
				this.balls = new ArrayList<Integer>();
			}
			
			for(int i: ballArray){
				 balls.add(i);
			}
			
			if(fireChooseListener){
				if(chooseListner != null){
					// Only the last element of the array is reported to choose().
					chooseListner.choose(ballArray[ballArray.length-1]);
				}
			}
		}
		refresh(true);
	}

    /**
     * 设置选号盘颜色
     * 随机机选只有蓝色或者红色选号盘
     * @param color
     */
    public void setPanelColor(int color){

    	/** 清空号码 */
    	synchronized (balls) {
			// The selection is cleared on every call, even when the color does not change.
			if(balls != null){
				balls.clear();
			}
    	}
    	/** 刷新选号盘 */
    	if(this.panelColor != color){
    		this.panelColor = color;
    		// rowCount is recomputed from the new total count.
    		totalCount = getTotalCount();
    		// Ceiling division. For example, blue's 12 balls at 8 per row give 12/8 = 1, plus 1
    		// for the remainder, so 2 rows.
    		int rowCountTemp = totalCount/BallCountPerRow + (totalCount % BallCountPerRow == 0 ? 0 : 1);
    		rowCount = rowCountTemp > 0 ? rowCountTemp : 1;
    		refresh(true);
    	}
    }
    
    /**
     * Red allows 18 picks and blue 12. Any other color yields -1.
     */
    public int getMaxCount(){
    	return this.panelColor == ColorRed ? MaxRedChoice : this.panelColor == ColorBlue ? MaxBlueChoice : -1;
    }

    public int getTotalCount(){
    	// Red shows balls 1 to 35 and blue 1 to 12; any other color yields -1, which onDraw's loop
    	// treats as zero balls.
    	return this.panelColor == ColorRed ? 35 : this.panelColor == ColorBlue ? 12 : -1;
    }

    public int getBallCount(){
    	synchronized (balls) {
			return (balls == null || balls.size() == 0) ? 0 : balls.size();
		}
    }
    
    

    public void setGaps(int gaps){
    	if(this.gaps != gaps){
	    	this.gaps = gaps;
	    	refresh(true);
    	}
    }
    
	public void setPadding(int padding){
		if(this.padding != padding){
			this.padding = padding;
			refresh(true);
		}
	}
	/** 初始化数据成员*/
	private void initial() {
		
        // The ball size is scaled by ScreenAdapter from a base width of 40. The text is 2/5 of it,
        // so a 40 px ball gets 16 px text.
        ballWidth = ScreenAdapter.getInstance().ComputeWidth(40);
        textSize = ballWidth *2.0f/5;
        this.padding = AppContext.getAppGaps();
        this.gaps = AppContext.getDefaultMargin();
        this.totalCount = this.getTotalCount();
		int rowCountTemp = totalCount/BallCountPerRow + (totalCount % BallCountPerRow == 0 ? 0 : 1);
		rowCount = rowCountTemp > 0 ? rowCountTemp : 1;
		// Sorting puts the selection in ascending order; it runs only here, not after each
		// selectBall.
		Collections.sort(balls);
		
		if(this.paint == null){
			this.paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
		}
		paint.setTextSize(textSize);
	}

	/** 刷新画面  */
	private void refresh(boolean requestLayout){
		// invalidate repaints the balls, and requestLayout is needed because gaps, padding and
		// rows change the measured size.
		invalidate();
		if(requestLayout){
			requestLayout();
		}
	}
	
	/**
	 * Holds a single listener: a new one replaces the old, and null disables notifications.
	 */
	public void setChooseListner(ChooseChangeListner chooseListener){
		this.chooseListner = chooseListener;
	}

	/** 选择变化监听器  */
	public abstract static class ChooseChangeListner{
		/** 选中 */
		public abstract void choose(int ball);
		/** 反选 */
		public abstract void unChoose(int ball);
	}
	
	
	/**
	 * Runs 200 ms with a tick every 50 ms. Each tick repaints, and onFinish clears the press
	 * highlight.
	 */
	private class FingerMoveTimer extends CountDownTimer{
		/** 连续 选号 监测定时器 */
		public FingerMoveTimer() {
			super(200, 50);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			invalidate();
		}
		@Override
		public void onFinish() {
			currentPressIndex = -1;
			refresh(true);
		}
	}
	
}
