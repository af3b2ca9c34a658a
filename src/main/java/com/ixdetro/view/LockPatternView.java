/*
 * Draws a 3x3 grid of touch points and records a pattern as the user drags across them. On the
 * first draw, initCache sizes the bitmaps and places the nine points in a centered square. Touches
 * then hit-test the points, and each new hit is appended to mPath; while the finger is off any
 * point, a trailing line follows it. On release, a path of two or more points is turned into a
 * string of point indices and sent to the OnInputListener, and further touches are blocked.
 * clearPassword and markError then reset the path, either at once or after a Timer delay whose
 * task is posted back to the UI thread.
 */
package com.ixdetro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.lovebizhi.wallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockPatternView extends View {

    /**
     * Loaded, and scaled if needed, once in initCache on the first draw; they are null before
     * that.
     */
    private Bitmap mRoundOriginal;// 宫格原始
    private Bitmap mRoundClick;// 宫格选中
    private Bitmap mRoundClickError;// 宫格错误
    private Bitmap mLineNormal;// 连接线 
    private Bitmap mLineError;// 连接线 错误情况
    private Bitmap mLineSemicircle;// 连接线 半圆
    private Bitmap mLineSemicircleError;// 连接线 半圆 错误情况
    /**
     * Set after initCache so that the size-dependent setup runs once, on the first draw, when
     * getWidth and getHeight are known.
     */
    private boolean mInit = false;

    /**
     * 宫格是否可点击
     */
    private boolean mInputable = true;//物理按键情况输入屏蔽
    /**
     * 是否正在输入
     */
    private boolean mInputing = false;//拖动过程返回true

    /**
     * 透明度
     */
    private int mLineAlpha = 50;//连接线的透明度
    
    /**
     * 选中点随机缩放系数下限
     */
    private static final int SCALE_MIN = 4;
    /**
     * 选中点随机缩放系数上限
     */
    private static final int SCALE_MAX = 8;
    /**
     * 清除密码的延迟时间(取消显示红色线条)
     */
    private static final long CLEAR_TIME = 0;

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Math.random() * 4 + 4 lies in [4, 8) and is truncated to 4 through 7, so a selected point's
     * scale is one of 0.4, 0.5, 0.6 or 0.7. SCALE_MAX itself is never returned.
     */
    private static float getRandom() {
        int i = (int) (Math.random() * (SCALE_MAX - SCALE_MIN) + SCALE_MIN);
        return i / 10f;
    }

    private static float angleOf(float y, float x) {
        // The arguments are passed to atan2 as given, y first. The result is in degrees and, with
        // the non-negative arguments getDegrees passes, lies between 0 and 90.
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    public boolean isInputing() {
        return mInputing;
    }
    public boolean isHideLine() {
        return mHideLine;
    }

    public void setHideLine(boolean isHideLine) {
        this.mHideLine = isHideLine;
    }
    /**
     * 是否隐藏连接线条
     */
    private boolean mHideLine = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides are set to the display width minus 40dp, and the measure specs are ignored.
        // For example, a 1080 px display at density 3 gives 1080 - 120 = 960 on each side.
        int w = DeviceUtil.getDisplayW(getContext()) - DeviceUtil.dip2px(getContext(), 40.0F);
        setMeasuredDimension(w, w);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // initCache depends on the view's laid-out size, so it waits for the first draw rather
        // than running in a constructor.
        if (!mInit) {
            initCache();
            mInit = true;
        }
        drawToCanvas(canvas);
    }

    public void setOnInputListener(OnInputListener listener) {
        mInputListener = listener;
    }

    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the selected points in touch order. A point is added only when crossPoint returns 0,
     * so no point appears twice.
     */
    private List<Point> mPath = new ArrayList<Point>();

    private void drawToCanvas(Canvas canvas) {
        // Lines are drawn before the points, so the point bitmaps cover the line ends.
        if (mPath.size() > 0) {
            int tmp = mPaint.getAlpha();
            mPaint.setAlpha(mLineAlpha);

            Point tp = mPath.get(0);
            for (int i = 1; i < mPath.size(); i++) {
                Point p = mPath.get(i);
                if (!mHideLine)
                    drawLine(canvas, tp, p);
                tp = p;
            }

            // The trailing segment, from the last selected point to the finger, is drawn only
            // while the current move is off every point.
            if (!mHideLine && mSelectNoPoint) {
                drawLine(canvas, tp, new Point(mMovingX, mMovingY));
            }

            mPaint.setAlpha(tmp);
            // The paint's own alpha is restored for the point bitmaps, and mLineAlpha then takes
            // that value. The 50 or 0x82 therefore affects only the next draw that has a path.
            mLineAlpha = mPaint.getAlpha();
        }

        //宫格中9个点的绘制
        for (int i = 0; i < mPoints.length; i++) {
            for (Point p : mPoints[i]) {
                // Selected and error points use a bitmap scaled by the point's scale and shifted
                // by mRadius * sx so it stays centered. With sx 0.5 and mRadius 40, it is drawn 20
                // px up and left of the point. Normal points use the unscaled bitmap.
                float sx = p.getScale();
                if (p.state == Point.STATE_SELECT) {
                    canvas.drawBitmap(
                            ImgUtil.getScaledBitmap(mRoundClick, sx, sx, false),
                            p.x  - mRadius * sx, p.y  - mRadius * sx, mPaint);
                } else if (p.state == Point.STATE_ERROR) {
                    canvas.drawBitmap(
                            ImgUtil.getScaledBitmap(mRoundClickError, sx, sx,false),
                            p.x  - mRadius * sx, p.y  - mRadius * sx, mPaint);
                } else {
                    canvas.drawBitmap(mRoundOriginal, p.x  - mRadius, p.y - mRadius, mPaint);
                }
            }
        }
    }

    /**
     * Rows first; each point's index becomes row * 3 + column in initCache.
     */
    private Point[][] mPoints = new Point[3][3];
    /**
     * Half of the possibly scaled dot bitmap's height. It is used both as the drawing offset and
     * as the hit-test radius.
     */
    private float mRadius = 0.0f;

    private void initCache() {
        float tw = getWidth();
        float th = getHeight();
        float startX=0;
        float startY=0;

        // Takes a centered square from the longer axis. A 1000x800 area gives startX = 100 and a
        // side of 800.
        if (tw > th) {
            startX=(tw-th)/2;
            tw = th;
        }
        else{
            startY=(th-tw)/2;
            th=tw;
        }
        mRoundOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_round_original);
        mRoundClick = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_round_click);
        mRoundClickError = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_round_click_error);
        mLineNormal = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_line);
        mLineSemicircle = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_line_semicircle);
        mLineError = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_line_error);
        mLineSemicircleError = BitmapFactory.decodeResource(getResources(), R.drawable.sl_locus_line_semicircle_error);

        float min_w = tw;//能绘制的最小尺寸
        if (tw > th) {
            min_w = th;
        }

        float roundMinW = min_w / 4f;//每个宫格显示的最小宽度
        float roundW = (roundMinW * 2) / 3;//类似于点的边缘
        float rw = mRoundOriginal.getWidth();//点的原始宽度

        LogUtil.i(this, "initCache", "width=" + tw + ", height=" + th);
        LogUtil.i(this, "initCache", "roundMinW=" + roundMinW + ", roundW=" + roundW + ", rw=" + rw);
        // For example, with a side of 960, roundMinW is 240. A 300 px dot gives sx = 0.8, so every
        // bitmap shrinks to 80%. roundW then becomes (240 / 3) * 2 = 160, using integer division
        // on the new width.
        if (rw > roundMinW) {
            float sx = roundMinW / rw;
            mRoundOriginal = ImgUtil.getScaledBitmap(mRoundOriginal, sx, sx, true);
            mRoundClick = ImgUtil.getScaledBitmap(mRoundClick, sx, sx, true);
            mRoundClickError = ImgUtil.getScaledBitmap(mRoundClickError, sx, sx, true);
            mLineNormal = ImgUtil.getScaledBitmap(mLineNormal, sx, sx, true);
            mLineSemicircle = ImgUtil.getScaledBitmap(mLineSemicircle,sx, sx, true);
            mLineError = ImgUtil.getScaledBitmap(mLineError, sx, sx, true);
            mLineSemicircleError = ImgUtil.getScaledBitmap(mLineSemicircleError,sx, sx, true);
            roundW = (mRoundOriginal.getWidth() / 3) * 2;
        }

        // Outer points sit roundW inside the square's edges and the middle ones on its center
        // lines. With a side of 960 and roundW 160, the columns fall at x = 160, 480 and 800 plus
        // startX.
        mPoints[0][0] = new Point(0 + startX + roundW, 0 + startY + roundW);
        mPoints[0][1] = new Point(tw / 2 + startX, 0 + startY + roundW);
        mPoints[0][2] = new Point(startX + tw - roundW, 0 + startY + roundW);

        mPoints[1][0] = new Point(0 + startX + roundW, th / 2 + startY);
        mPoints[1][1] = new Point(tw / 2 + startX, th / 2 + startY);
        mPoints[1][2] = new Point(startX + tw - roundW, th / 2+ startY);

        mPoints[2][0] = new Point(0 + startX + roundW, startY + th - roundW);
        mPoints[2][1] = new Point(tw / 2 + startX, startY + th - roundW);
        mPoints[2][2] = new Point(startX + tw - roundW, startY + th - roundW);

        int index = 0;
        // Assigns indices 0 to 8 in row order; toPointString builds the reported pattern from
        // these indices.
        for (Point[] ps : mPoints) {
            for (Point p : ps) {
                p.index = index++;
            }
        }
        mRadius = (mRoundOriginal.getHeight()) / 2;
        LogUtil.i(this, "initCache", "mRadius=" + mRadius);
    }

    private void drawLine(Canvas canvas, Point a, Point b) {
        float ah = a.distanceOf(b);
        float deg = getDegrees(a, b);
        // Rotating the canvas about a lets the line bitmap be drawn horizontally from a. The
        // matching rotate back restores the canvas for the next segment and the points.
        canvas.rotate(deg, a.x, a.y);
        if (a.state == Point.STATE_ERROR) {
            // Stretches the bitmap along x to the distance between the points minus the semicircle
            // bitmap's width, keeping its height. It is placed at a and centered on a's y, and the
            // error look depends only on the starting point's state.
            mMatrix.setScale((ah - mLineSemicircleError.getWidth()) / mLineError.getWidth(), 1.0F);//移动 y 轴的线宽高是原始大小，x轴的线宽要移动
             mMatrix.postTranslate(a.x, a.y - mLineError.getHeight() / 2.0F);
              canvas.drawBitmap(mLineError, mMatrix, mPaint);
        } else {
            mMatrix.setScale((ah - mLineSemicircle.getWidth()) / mLineNormal.getWidth(), 1.0F);
             mMatrix.postTranslate(a.x, a.y - mLineNormal.getHeight() / 2.0F);
              canvas.drawBitmap(mLineNormal, mMatrix, mPaint);
        }
        canvas.rotate(-deg, a.x, a.y);
    }

    /**
     * 根据2个点 计算两点连线和坐标0度位置的角度
     * @param tar
     * @return 0~360度
     */
    public float getDegrees(Point o, Point tar) {
        // Works in screen coordinates, with y pointing down, so angles run clockwise from the
        // positive x axis, which is the direction canvas.rotate uses. From (0,0), (10,10) gives
        // 45, (-10,10) gives 135, (-10,-10) gives 225 and (10,-10) gives 315. Equal points give 0.
        float ox = o.x;
        float oy = o.y;
        float tx = tar.x;
        float ty = tar.y;

        // Straight vertical and horizontal cases are settled first, so the diagonal branches below
        // never see a zero difference.
        if (tx == ox) {
            if (ty > oy) {
                return 90f;
            } else if (ty < oy) {
                return 270f;
            }
            return 0.0f;
        }
        if (ty == oy) {
            if (tx > ox) {
                return 0f;
            } else if (tx < ox) {
                return 180f;
            }
            return 0.0f;
        }

        if (tx > ox) {
            if (ty > oy) {
                return 0 + angleOf(Math.abs(ty - oy), Math.abs(tx - ox));
            } else if (ty < oy) {
                return 360 - angleOf(Math.abs(ty - oy), Math.abs(tx - ox));
            }
            return 0.0f;
        } else if (tx < ox) {
            if (ty > oy) {
                return 90f + angleOf(Math.abs(tx - ox), Math.abs(ty - oy));
            } else if (ty < oy) {
                return 270 - angleOf(Math.abs(tx - ox), Math.abs(ty - oy));
            }
            return 0.0f;
        }
        return 0.0f;
    }

    //-------------------手势十字区分线 滑动逻辑-----------------------------------//
    
    /**
     * 手滑动的过程中 正在移动的点 需要从此点开始画线
     */
    private float mMovingX, mMovingY; 
    /**
     * true 选在了不属于某个宫格的区域
     */
    private boolean mSelectNoPoint = false;
    
    /**
     * At most one delayed clear is pending at a time in task, and all delayed clears share the
     * single timer.
     */
    private TimerTask task = null;// 延时任务
    private Timer timer = new Timer();

    /**
     * int一维坐标转 二维
     * @param type [0,1,2,3,4,5,6,7,8]
     */
    public int[] getArrayIndex(int type) {
        // Splits an index into row and column, so 5 gives {1, 2}, matching the order in which
        // initCache numbers the points.
        return new int[] { type / 3, type % 3 };
    }

    /**
     * 验证是否选中了九个点中的一点
     * @param ex
     * @param ey
     * @return
     */
    private Point checkSelectPoint(float ex, float ey) {
        LogUtil.d(this, "checkSelectPoint", "x=" + ex + ", y=" + ey);
        // Returns the first point whose center lies within mRadius of the touch. The null checks
        // cover touches that arrive before the first draw, while the grid entries are still null.
        for (Point[] points : mPoints) {
            if (points != null) {
                for (Point p : points) {
                    if (p != null && p.hitTest(ex, ey, mRadius)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 重置九宫格的状态
     */
    private void reset() {
        // Only the points in the path are restored to normal state and scale. Re-enabling input
        // here is what reopens touches after a finished pattern.
        for (Point p : mPath) {
            p.state = Point.STATE_NORMAL;
            p.setScale(1.0f);
        }
        mPath.clear();
        setInputable(true);
    }

    /**
     * 验证当前输入的点 是否已经连线
     */
    private int crossPoint(Point tp) {
        // Returns 0 for a new point, which gets added. Returns 2 for a point already in the path
        // that is not the last one, when the path has more than two points; that case only draws
        // the trailing line. Returns 1 for the rest, such as staying on the last point, and
        // nothing happens.
        if (!mPath.contains(tp)) {
            return 0;
        }
        if (mPath.size() > 2 && mPath.get(mPath.size() - 1).index != tp.index) {
            return 2;
        }
        return 1;
    }

    private void addPoint(Point p) {
        LogUtil.d(this, "addPoint", "point added");
        mPath.add(p);
    }

    /**
     * 即根据index拼组kline
     * @return
     */
    private String toPointString() {
        // For example, a path of top-left, top-middle and center gives "014".
        StringBuilder selnum = new StringBuilder();
        for (Point p : mPath) {
            selnum.append(p.index);
        }
        return selnum.toString();
    }

    //---------------------处理手势逻辑 ----------------------------------//
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //物理密码按下 布让触摸事件
        if (!mInputable) {
            // Returning false while input is blocked leaves the touch unconsumed.
            return false;
        }
        
        mSelectNoPoint = false;
        Point p = null;
        float ex = event.getX();
        float ey = event.getY();
        
        boolean isDone = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手按下
                // Stops a parent from intercepting the drag while a pattern is being drawn;
                // release gives control back.
                getParent().requestDisallowInterceptTouchEvent(true);
                
                // A new press cancels any pending delayed clear, so the old task cannot wipe the
                // new pattern.
                if (task != null) {
                    task.cancel();
                    task = null;
                    LogUtil.i(this, "touch down", "task cancel()");
                }
                reset();
                p = checkSelectPoint(ex, ey);
                if (p != null) {
                    LogUtil.i(this, "touch down", "point hit");
                    // When the press misses every point, mInputing stays false, and moves do
                    // nothing until the next press.
                    mInputing = true;
                }
                break;
            case MotionEvent.ACTION_UP://手松开
                getParent().requestDisallowInterceptTouchEvent(false);
                // A point hit on release is not added, because isDone skips the adding block
                // below.
                p = checkSelectPoint(ex, ey);
                mInputing = false;// 手抬起
                isDone = true;
                LogUtil.i(this, "onTouchEvent", "---> ACTION_UP : mInputing = " + mInputing);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInputing) {
                    p = checkSelectPoint(ex, ey);
                    if (p == null) {
                        mSelectNoPoint = true;
                        mMovingX = ex;
                        mMovingY = ey;
                    }
                }
                break;
        }
        
        // Points are added from both the press and moves; the press's first hit becomes the path's
        // first point.
        if (!isDone && mInputing && p != null) {
            int rk = crossPoint(p);
            if (rk == 2) {
                mSelectNoPoint = true;
                mMovingX = ex;
                mMovingY = ey;
            } else if (rk == 0) {
                p.state = Point.STATE_SELECT;
                p.setScale(getRandom());
                addPoint(p);
            }
        }
        
        if (isDone) {
            int selectCount = mPath.size();
            LogUtil.i(this, "onTouchEvent", "selectCount=" + selectCount);
            // A single point is thrown away. Two or more are reported, and input stays blocked
            // until reset runs, through clearPassword, markError or setInputable. With no
            // listener, the path stays on screen and input stays open.
            if (selectCount == 1) {
                reset();
            } else if (selectCount > 1 && mInputListener != null) {
                setInputable(false);
                mInputListener.onInput(toPointString());
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * 将线 和点设置为error状态 
     */
    public void markError() {
        // A delay of 0 resets at once, so the error state is cleared before it is ever drawn. Only
        // markError with a delay above 1 shows the error look until the timer fires.
        markError(0L);
    }
    public void markError(long time) {
        for (Point p : mPath) {
            p.state = Point.STATE_ERROR;
        }
        clearPassword(time);
    }

    public void setInputable(boolean inputable) {
        mInputable = inputable;
    }
    /**
     * 清除密码
     */
    public void clearPassword() {
        clearPassword(CLEAR_TIME);
    }
    /**
     * 清除密码
     * 延时 密码自动清除
     * @param useTime
     */
    public void clearPassword(final long useTime) {
        if (useTime > 1) {
            if (task != null) {
                task.cancel();
                LogUtil.d(this, "clearPassword", "task cancel()");
            }
            // The error path's lines use 0x82 (130) for the next draw.
            mLineAlpha = 0x82;
            postInvalidate();
            
            // run() happens on the Timer's own thread, so the reset and redraw are posted to the
            // UI thread, which draws and handles touches on the same points and path. A press
            // that has dropped this task by then keeps its path.
            task = new TimerTask() {
                @Override
                public void run() {
                    final TimerTask self = this;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (task == self) {
                                reset();// 重置
                                invalidate();
                            }
                        }
                    });
                }
            };
            LogUtil.d(this, "clearPassword", "schedule(" + useTime + ")");
            // The delay is in milliseconds, and the task runs once.
            timer.schedule(task, useTime);
        } else {
            reset();// 重置
            postInvalidate();
        }
    }

    /**
     * 宫格点类
     */
    static class Point {
        /**
         * The center of the point in view pixels, set by initCache.
         */
        public float x, y;
        /**
         * 宫格序号 0~8
         */
        public int index = 0;
        /**
         * 默认缩放系数
         */
        public float scale = 1;

        public int state = 0;//点的状态
        public static final int STATE_NORMAL = 0;
        public static final int STATE_SELECT = 1;
        public static final int STATE_ERROR = 2;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        /**
         * 相距距离
         * @param x2
         * @param y2
         * @return
         */
        public float distanceOf(float x2, float y2) {
            // Straight-line distance between this point and (x2, y2).
            float mdis = (x - x2) * (x - x2) + (y - y2) * (y - y2);
            return (float) Math.sqrt(mdis);
        }

        public float distanceOf(Point p) {
            return this.distanceOf(p.x, p.y);
        }

        /**
         * 角度
         * @return
         */
        public float angleRadian() {
            return (float) Math.atan2(x, y);
        }

        public float angleDegree() {
            return (float) Math.toDegrees(angleRadian());
        }

        /**
         * 点击测试
         * @param px 触摸x坐标
         * @param py 触摸y坐标
         * @param radius 范围半径
         * @return 返回TRUE范围内
         */
        public boolean hitTest(float px, float py, float radius) {
            // Uses a strict less-than, so a touch exactly radius away misses.
            return distanceOf(px, py) < radius;
        }
    }
    /**
     * selnum is the string of point indices in touch order, at least two digits long.
     */
    public interface OnInputListener {
        public void onInput(String selnum);
    }
    private OnInputListener mInputListener;
}
