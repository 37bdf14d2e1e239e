/*
 * Draws the chosen lottery numbers as a grid of ball images, seven to a row, with the red numbers
 * first and the blue numbers after them, and lets the user remove a ball by tapping it. Each
 * change to the number lists goes through initial(), which sorts the lists unless told not to,
 * recomputes the row count and text defaults, and asks for a redraw and a relayout. onMeasure
 * works out the minimum size from the ball width, gaps and padding, and widens the gaps to fill
 * any extra space. onDraw and onTouchEvent map between grid cells and list positions with the same
 * index formula. Arrays passed to setHitBallsData pick a different image for matching numbers, and
 * list changes reach the listener through fireBallsChange.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.BlueBall;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.RedBall;
import com.os.soft.superlotto.context.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultBallPanel extends View {

    /**
     * Column count for the grid, used in the same way by drawing, hit testing and measuring.
     */
    private final static int BallCountPerRow = 7;
    /**
     * Limits returned by getMaxCount in multi mode; outside multi mode the limits are 5 red and 2
     * blue.
     */
    private final static int MaxRedChoice = 18;
    private final static int MaxBlueChoice = 12;

    /**
     * Side of each square ball in pixels; initial() fills it from ScreenAdapter, or with 50, while
     * it is not positive.
     */
    private int ballWidth = 0;
    /**
     * Rows needed to hold all balls, never less than 1 after initial().
     */
    private int rowCount = 1;

    /**
     * Pixel gaps between columns and rows; onMeasure overwrites them when the measured size
     * differs from the minimum, and initialGaps replaces negative values.
     */
    private int gapsWidth = 0;
    private int gapsHeight = 0;

    /**
     * Images are static, so they are loaded once and shared by every panel; the black ones are
     * mutated so that the alpha set on the press image does not change other users of the same
     * resource.
     */
    private static Drawable drawableRed = null;
    private static Drawable drawableBlue = null;
    private static Drawable drawableRedHited = null;
    private static Drawable drawableBlueHited = null;
    private static Drawable drawableRedDan = null;
    private static Drawable drawableBlueDan = null;
    private static Drawable drawableBlack = null;
    private static Drawable drawablePress = null;

    /**
     * Numbers shown, in display order; addBalls can swap in the caller's own lists, which the
     * panel then shares.
     */
    private List<Integer> redballs = new ArrayList<Integer>();
    private List<Integer> blueballs = new ArrayList<Integer>();

    private TextPaint paint = null;

    /**
     * Numbers to highlight; null means no highlight for that colour, and a dan match takes
     * precedence over a plain hit.
     */
    private Integer[] redballData = null;
    private Integer[] blueballData = null;
    private Integer[] redballDanData = null;
    private Integer[] blueballDanData = null;
    private boolean isMultiMode = false;
    private int padding = 0;
    /**
     * Grid cell currently under the finger, drawn with the translucent press image; -1 means none.
     */
    private int currentBallIndex = -1;
    /**
     * When false, touches fall through to View's default handling and no ball can be removed.
     */
    private boolean eventOn = true;
    /**
     * Text size from the attributes; a value that is not positive makes initial() use half the
     * ball width.
     */
    private float textSize = 0;

    private OnResultChangeListner onChangeListner = null;

    public ResultBallPanel(Context context, AttributeSet attrset) {
        super(context, attrset);
        if (drawableBlueDan == null)
            drawableBlueDan = this.getResources().getDrawable(
                    R.drawable.bluedan);
        if (drawableRedDan == null)
            drawableRedDan = this.getResources().getDrawable(R.drawable.reddanball);
        if (drawableRed == null)
            drawableRed = this.getResources().getDrawable(R.drawable.redball);
        if (drawableBlue == null)
            drawableBlue = this.getResources().getDrawable(R.drawable.blueball);
        if (drawableBlack == null) {
            drawableBlack = this.getResources().getDrawable(R.drawable.blackball).mutate();
            drawableBlack.mutate();
        }
        if (drawablePress == null) {
            drawablePress = this.getResources().getDrawable(
                    R.drawable.blackball).mutate();
            drawablePress.mutate();
            drawablePress.setAlpha(0x7a);
        }
        if (drawableRedHited == null)
            drawableRedHited = this.getResources().getDrawable(R.drawable.orangeball);
        if (drawableBlueHited == null)
            drawableBlueHited = this.getResources().getDrawable(R.drawable.azureball);
        // Attribute indexes are positional in the styleable: 0 text colour, 1 text size, 2 touch
        // enabled, 3 multi mode, 4 and 5 the column and row gaps.
        if (attrset != null) {
            TypedArray a = context
                    .obtainStyledAttributes(attrset, R.styleable.com_os_soft_lotterynew_components_ResultBallPanel);
            eventOn = a.getBoolean(2, true);
            isMultiMode = a.getBoolean(3, false);

            textSize = a.getFloat(1, -1);
            // The default of -1 is the int form of opaque white.
            int textColor = a.getColor(0, -1);

            // A new instance still has a null paint here, so this block runs whenever attributes
            // are given; without attributes, initial() creates a paint with white text.
            if (paint == null) {
                paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                if (textSize > 0) {
                    paint.setTextSize(textSize);
                }

                paint.setColor(textColor);
            }

            gapsWidth = a.getInteger(4, 5);
            gapsHeight = a.getInteger(5, 5);

            a.recycle();
        }

        // Fills in the ball width, padding, row count and text defaults before the first measure.
        initial();
    }

    public ResultBallPanel(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Balls fill cells 0 to total-1 in order, red first; with 5 red and 2 blue, cells 0 to 4
        // are red and cells 5 and 6 are blue, all on row 0.
        int redBallCount = getBallCount(Color.RED);
        int blueBallCount = getBallCount(Color.BLUE);
        int totalCount = redBallCount + blueBallCount;

        for (int i = 0; i < totalCount; i++) {
            Integer no = 0;

            if (i < redBallCount) {
                no = redballs.get(i);
            } else {
                no = blueballs.get(i - redBallCount);
            }

            Drawable ball = null;

            if (i < getBallCount(Color.RED)) {
                if (redballDanData != null && redballDanData.length > 0
                        && AlgorithmicUtils.arrayContains(redballDanData, no)) {
                    ball = drawableRedDan;
                } else if (AlgorithmicUtils.arrayContains(redballData, no))
                    ball = drawableRedHited;
                else
                    ball = drawableRed;
            } else {
                if (blueballDanData != null && blueballDanData.length > 0
                        && AlgorithmicUtils.arrayContains(blueballDanData, no))
                    ball = drawableBlueDan;
                else if (AlgorithmicUtils.arrayContains(blueballData, no))
                    ball = drawableBlueHited;
                else
                    ball = drawableBlue;
            }

            // The pressed cell shows the press image instead of its colour image.
            if (currentBallIndex == i)
                ball = drawablePress;

            // Top-left corner of the cell; with ballWidth 50, both gaps 5 and padding 10, ball 8
            // is at column 1, row 1, so its corner is at (65, 65).
            int totalWidth = (ballWidth + gapsWidth) * (i % BallCountPerRow) + padding;
            int totalHeight = (ballWidth + gapsHeight) * (i / BallCountPerRow) + padding;

            ball.setBounds(totalWidth, totalHeight, ballWidth + totalWidth, ballWidth + totalHeight);
            ball.draw(canvas);

            // A ball numbered 0 is drawn without a label.
            if (no != 0) {
                FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // Puts the baseline so that the font's top-to-bottom box is centred in the ball;
                // with ballWidth 50, top -20 and bottom 5, the height is 25, the margin is 12.5
                // and the baseline is at 32.5.
                float fontratio = ballWidth - (ballWidth - fontHeight) / 2
                        - fontMetrics.bottom;

                // Horizontal centre of the cell; this works because initial() sets centre
                // alignment on the paint.
                float x = padding
                        + (i % BallCountPerRow) * (ballWidth + gapsWidth)
                        + ballWidth / 2;
                float y = padding
                        + (i / BallCountPerRow) * (ballWidth + gapsHeight)
                        + fontratio;

                // 画出文字
                canvas.drawText("" + no, x, y, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Negative gaps are replaced first, so the size formulas below work with usable values.
        initialGaps();

        // 计算出最小尺寸
        int minWidth = BallCountPerRow * (ballWidth + gapsWidth) - gapsWidth + padding * 2;
        // With ballWidth 50, gaps 5 and padding 10 on one row, the minimum width is 7*55-5+20 =
        // 400 and the minimum height is 55-5+20 = 70.
        int minHeight = rowCount * (ballWidth + gapsHeight) - gapsHeight + padding * 2;

        // 如果大于最小值，自动扩展默认的空隙
        int width = View.resolveSize(minWidth, widthMeasureSpec);
        int height = View.resolveSize(minHeight, heightMeasureSpec);

        // The difference from the minimum is shared out over the six column gaps; a width of 430
        // gives (430-20-350)/6 = 10, and any remainder is dropped by integer division.
        if (width != minWidth) {
            gapsWidth = (width - padding * 2 - ballWidth * BallCountPerRow) / (BallCountPerRow - 1);
        }

        if (height != minHeight) {
            // A single row has no gap between rows, so the spare height is not shared out.
            if (rowCount == 1)
                gapsHeight = 0;
            else
                gapsHeight = (height - padding * 2 - ballWidth * rowCount) / (rowCount - 1);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果事件无效了，返回基类事件
        if (!eventOn) {
            return super.onTouchEvent(event);
        }

        // Touch events are consumed by default; only ACTION_UP and touches outside the view return
        // false.
        boolean result = true;

        float x = event.getX();
        float y = event.getY();

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        int redBallCount = getBallCount(Color.RED);
        int blueBallCount = getBallCount(Color.BLUE);

        // As in onDraw, the blue balls follow the red balls directly, and any empty cells come
        // last in the grid.
        // Touches in the right or bottom padding are clamped onto the last column or row. A point
        // inside the left or top padding truncates toward zero and lands in column or row 0.
        int colIndex = (int) ((x - padding)
                / (float) (ballWidth + gapsWidth));

        if (colIndex >= BallCountPerRow) {
            colIndex = BallCountPerRow - 1;
        }

        int rowIndex = (int) ((y - padding) / (float) (ballWidth + gapsHeight));

        if (rowIndex >= rowCount) {
            rowIndex = rowCount - 1;
        }

        // This check runs after the indexes are computed; a touch outside the view clears the
        // press highlight and is not consumed.
        if (x < 0 || y < 0 || x > width || y > height) {
            currentBallIndex = -1;
            refresh(true);
            return false;
        }

        // A press highlights the cell under the finger; a cell past the last ball still gets
        // highlighted, even though it draws nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentBallIndex = colIndex + rowIndex * BallCountPerRow;

            if (currentBallIndex < redBallCount) {
                redballs.get(currentBallIndex);
            } else if (currentBallIndex < (redBallCount + blueBallCount)) {
                blueballs.get(currentBallIndex - redBallCount);
            }

            refresh(true);
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The cell is worked out again from the release point, so lifting the finger over a
            // different ball removes that ball and not the one first pressed.
            int ball = colIndex + rowIndex * BallCountPerRow;

            int clr = 0;
            int ballno = 0;

            if (ball < redBallCount) {
                clr = Color.RED;
                ballno = redballs.get(ball);
            } else if (ball >= redBallCount + blueBallCount) {
                // An empty cell maps to black, which removeBall ignores apart from its relayout.
                clr = Color.BLACK;
                ballno = 0;
            } else {
                clr = Color.BLUE;
                ballno = blueballs.get(ball - redBallCount);
            }

            removeBall(clr, ballno);

            result = false;
            currentBallIndex = -1;

            refresh(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentBallIndex = colIndex + rowIndex * BallCountPerRow;

            if (currentBallIndex < redBallCount) {
                redballs.get(currentBallIndex);
            } else if (currentBallIndex < (redBallCount + blueBallCount)) {
                blueballs.get(currentBallIndex - redBallCount);
            }

            result = true;
            refresh(true);
        }

        return result;
    }

    /**
     * 清空所有的小球数据
     */
    public void clearBalls() {
        // Clears the highlight arrays as well, so the next draw uses only the plain images; the
        // listener then gets two empty arrays.
        redballs.clear();
        blueballs.clear();

        redballData = null;
        blueballData = null;
        redballDanData = null;
        blueballDanData = null;

        this.initial();
        fireBallsChange();
    }

    /**
     * 设置命中小球的数据
     *
     * @param redball  命中的红色小球
     * @param blueBall 命中的蓝色小球
     */
    public void setHitBallsData(Integer[] redball, Integer[] blueBall) {
        setHitBallsData(redball, null, blueBall, null);
    }

    public void setHitBallsData(Chromosome chromo) {
        // Fixed-size arrays: unused slots stay null, and the red numbers are copied in the
        // chromosome's order.
        Integer[] redballs = new Integer[6];

        int count = 0;

        for (RedBall b : chromo.getRedBalls()) {
            if (b == null)
                continue;
            redballs[count++] = b.getNumber();
        }

        Integer[] blueballs = new Integer[2];

        // When blue balls exist, positions 0 and 1 are both read.
        if (chromo.getBlueBalls() != null && chromo.getBlueBalls().size() > 0) {
            BlueBall b = chromo.getBlueBalls().get(0);

            if (b != null)
                blueballs[0] = b.getNumber();

            b = chromo.getBlueBalls().get(1);

            if (b != null)
                blueballs[1] = b.getNumber();
        }

        Integer[] reddan = null;

        count = 0;

        if (chromo.getRedDanBalls() != null
                && chromo.getRedDanBalls().size() > 0) {
            reddan = new Integer[5];

            for (RedBall b : chromo.getRedDanBalls()) {
                if (b == null)
                    continue;

                reddan[count++] = b.getNumber();
            }
        }

        // Blue dan numbers are always cleared by this overload.
        this.setHitBallsData(redballs, reddan, blueballs, null);
    }

    /**
     * 设置命中小球的数据
     */
    public void setHitBallsData(Integer[] redball, Integer[] reddanball,
                                Integer[] blueBall, Integer[] blueballDanData) {
        // The arrays are kept by reference, so later changes made by the caller show up on the
        // next draw.
        this.redballData = redball;
        this.blueballData = blueBall;

        this.redballDanData = reddanball;
        this.blueballDanData = blueballDanData;

        // renderOnly keeps the current order of the ball lists and only recomputes the layout and
        // redraws.
        initial(true);
    }

    /**
     * 提交小球的数据
     */
    public void fireBallsChange() {
        if (onChangeListner != null) {
            // Copies are taken now, so changes made before the posted Runnable runs on the UI
            // thread do not change what the listener receives.
            final Integer[] currentRedballs = redballs.toArray(new Integer[0]);
            final Integer[] currentBlueballs = blueballs
                    .toArray(new Integer[0]);

            this.post(new Runnable() {
                public void run() {
                    onChangeListner.onResultChange(currentRedballs,
                            currentBlueballs);
                }
            });
        }
    }

    /**
     * 设置事件使能标志
     */
    public void setEventOn(boolean eventOn) {
        // Only a real change triggers a redraw and relayout.
        if (this.eventOn != eventOn) {
            this.eventOn = eventOn;
            refresh(true);
        }
    }

    /**
     * Returns copies, so callers cannot change the panel's lists; any colour other than red or
     * blue gives null.
     */
    public Integer[] getBalls(int color) {
        if (color == Color.BLUE) {
            return blueballs.toArray(new Integer[0]);
        } else if (color == Color.RED) {
            return redballs.toArray(new Integer[0]);
        } else {
            return null;
        }
    }

    public void setTextSize(float size) {
        // Does not redraw or store the size in textSize; the new size shows on the next draw.
        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Align.CENTER);
            paint.setFakeBoldText(true);
        }

        paint.setTextSize(size);
    }

    /**
     * Does not redraw; the new colour shows on the next draw.
     */
    public void setTextColor(int color) {
        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(ballWidth / 2);
            paint.setTextAlign(Align.CENTER);
            paint.setFakeBoldText(true);
        }

        paint.setColor(color);
    }

    /**
     * 添加一个有效的小球数据
     */
    public void addBall(int ballColor, int num) {
        // Red accepts 1 to 35 and blue accepts 1 to 12, only while below getMaxCount; in single
        // mode with five reds, adding any red changes nothing except the relayout.
        if (ballColor == Color.RED
                && getBallCount(Color.RED) < getMaxCount(Color.RED)) {
            if (num < 1 || num > 35)
                return;

            synchronized (redballs) {
                // Duplicates are ignored and raise no change event.
                if (!redballs.contains(num)) {
                    redballs.add(num);
                    fireBallsChange();
                }
            }
        }

        if (ballColor == Color.BLUE
                && getBallCount(Color.BLUE) < getMaxCount(Color.BLUE)) {
            if (num < 1 || num > 12)
                return;

            synchronized (blueballs) {
                if (!blueballs.contains(num)) {
                    blueballs.add(num);
                    fireBallsChange();
                }
            }

        }

        // Sorts again, so a new ball takes its place in numeric order.
        this.initial();
    }

    /**
     * Same rules as addBall, but renderOnly true skips the sort, so balls keep the order they were
     * added in.
     */
    public void addBall(int color, int element, boolean renderOnly) {
        if (color == Color.RED
                && getBallCount(Color.RED) < getMaxCount(Color.RED)) {
            if (element < 1 || element > 35)
                return;

            synchronized (redballs) {
                if (!redballs.contains(element)) {
                    redballs.add(element);
                    fireBallsChange();
                }
            }

        }

        if (color == Color.BLUE
                && getBallCount(Color.BLUE) < getMaxCount(Color.BLUE)) {
            if (element < 1 || element > 12)
                return;
            synchronized (blueballs) {

                if (!blueballs.contains(element)) {
                    blueballs.add(element);
                    fireBallsChange();
                }
            }
        }

        this.initial(renderOnly);
    }

    public void addBalls(List<Integer> redballs, List<Integer> blueballs,
                         boolean renderOnly) {
        // No range, limit or duplicate checks are made and the listener is not told; a null or
        // empty argument keeps the current list, so this cannot clear a colour.
        if (redballs != null && redballs.size() > 0) {
            this.redballs = redballs;
        }

        if (blueballs != null && blueballs.size() > 0) {
            this.blueballs = blueballs;
        }

        initial(renderOnly);
    }

    /**
     * 初始化面板
     */
    private void initial(boolean renderOnly) {
        if (!renderOnly) {
            Collections.sort(redballs);
            Collections.sort(blueballs);
        }

        // The width is computed only once; later calls keep any positive value, including one from
        // setBallWidth.
        if (ballWidth <= 0)
            ballWidth = ScreenAdapter.getInstance().ComputeWidth(40);

        // Padding is reset from AppContext on each call, replacing any value set through
        // setPadding.
        padding = AppContext.getAppGaps();

        if (ballWidth <= 0)
            ballWidth = 50;

        initialGaps();

        int ballcount = getBallCount(Color.RED);
        ballcount += getBallCount(Color.BLUE);

        // Rounds up: 8 balls give 1 + 1 = 2 rows, and 0 balls give 0, which is then raised to 1.
        rowCount = (ballcount / BallCountPerRow)
                + ((ballcount % BallCountPerRow == 0) ? 0 : 1);

        rowCount = rowCount <= 0 ? 1 : rowCount;

        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(ballWidth / 2);
            paint.setColor(Color.WHITE);
        }

        // The field is filled only once, so later calls do not override a size the paint already
        // has.
        if (this.textSize <= 0) {
            this.textSize = ballWidth / 2;
            paint.setTextSize(textSize);
        }

        paint.setTextAlign(Align.CENTER);
        paint.setFakeBoldText(true);
        refresh(true);
    }

    public void removeBall(int ballColor, int num) {
        // The cast makes remove() match by value rather than by index; removing a number that is
        // not present changes nothing but still triggers the relayout.
        if (ballColor == Color.RED) {
            if (redballs.contains(num)) {
                synchronized (redballs) {
                    redballs.remove((Integer) num);
                    fireBallsChange();
                }
            }
        }

        if (ballColor == Color.BLUE) {
            if (blueballs.contains(num)) {
                synchronized (blueballs) {
                    blueballs.remove((Integer) num);
                    fireBallsChange();
                }
            }

        }

        this.initial();
    }

    public int getMaxCount(int ballColor) {
        // Colours other than red or blue give -1.
        if (isMultiMode && ballColor == Color.RED) {
            return MaxRedChoice;
        } else if (isMultiMode && ballColor == Color.BLUE) {
            return MaxBlueChoice;
        } else if (!isMultiMode && ballColor == Color.RED) {
            return 5;
        } else if (!isMultiMode && ballColor == Color.BLUE) {
            return 2;
        }

        return -1;
    }

    /**
     * 获取指定颜色的小球数量
     */
    public int getBallCount(int ballColor) {
        // Colours other than red or blue give -1.
        if (ballColor == Color.RED) {
            return redballs.size();
        } else if (ballColor == Color.BLUE) {
            return blueballs.size();
        }

        return -1;
    }

    /**
     * 设置小球的横向空隙
     */
    public void setGapsWidth(int gaps) {
        // Does not redraw; onMeasure replaces this value whenever the measured width differs from
        // the minimum.
        this.gapsWidth = gaps;
    }

    /**
     * 设置小球的纵向空隙
     */
    public void setGapsHeight(int gaps) {
        if (gapsHeight != gaps) {
            gapsHeight = gaps;
            this.refresh(true);
        }
    }

    /**
     * 设置填充
     */
    public void setPadding(int size) {
        if (padding != size) {
            padding = size;
            this.refresh(true);
        }
    }

    /**
     * 设置面板是否为多选状态
     */
    public void setMultiMode(boolean isMultiMode) {
        if (this.isMultiMode != isMultiMode) {
            this.isMultiMode = isMultiMode;

            // Leaving multi mode keeps only the first 5 red and 2 blue numbers, which are the
            // lowest ones when the lists are sorted; the listener can be called once for each
            // colour.
            if (this.isMultiMode == false) {
                synchronized (redballs) {
                    boolean isChange = false;

                    while (redballs.size() > 5) {
                        redballs.remove(5);
                        isChange = true;
                    }

                    if (isChange)
                        fireBallsChange();
                }

                synchronized (blueballs) {
                    boolean isChange = false;

                    while (blueballs.size() > 2) {
                        blueballs.remove(2);
                        isChange = true;
                    }

                    if (isChange)
                        fireBallsChange();
                }
            }

            this.initial();
        }
    }

    /**
     * 是否为多投面板
     */
    public boolean isMultiMode() {
        return this.isMultiMode;
    }

    private void initial() {
        this.initial(false);
    }

    private void initialGaps() {
        // Only a negative gap with existing layout params is replaced with the app gap, or set
        // back to -1 for MATCH_PARENT; WRAP_CONTENT gives the same value as the line above it.
        if (gapsWidth < 0) {
            ViewGroup.LayoutParams controlParam = this.getLayoutParams();

            if (controlParam != null) {
                gapsWidth = AppContext.getAppGaps();

                if (controlParam.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    gapsWidth = AppContext.getAppGaps();
                }

                if (controlParam.width == ViewGroup.LayoutParams.MATCH_PARENT)
                    gapsWidth = -1;
            }
        }

        if (gapsHeight < 0) {
            ViewGroup.LayoutParams controlParam = this.getLayoutParams();

            if (controlParam != null) {
                gapsHeight = AppContext.getAppGaps();

                if (controlParam.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    gapsHeight = AppContext.getAppGaps();
                }

                if (controlParam.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    gapsHeight = -1;
            }
        }
    }

    private void refresh(boolean layout) {
        // Redraws the view; requestLayout also runs onMeasure again, so the gaps and height follow
        // a new row count.
        this.invalidate();

        if (layout)
            this.requestLayout();
    }

    public OnResultChangeListner getOnChangeListner() {
        return onChangeListner;
    }

    public void setOnChangeListner(OnResultChangeListner onChangeListner) {
        this.onChangeListner = onChangeListner;
    }

    /**
     * A positive width stays, because initial() recomputes the width only when it is not positive.
     */
    public void setBallWidth(int w) {
        this.ballWidth = w;
        this.initial();
    }

    public interface OnResultChangeListner {
        /**
         * Receives array copies of the red and blue lists, delivered later on the UI thread.
         */
        public void onResultChange(Integer[] reds, Integer[] blues);
    }
}
