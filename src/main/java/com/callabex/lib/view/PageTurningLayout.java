/*
 * Draws a page-curl effect over this layout's children, either following the finger in manual mode
 * or animated from the top-right corner by startFlip. A touch or startFlip copies the children
 * into contentBitmap through the drawing cache, and setCorner picks the page corner nearest the
 * start point. Each redraw derives the curl geometry from touchPoint and that corner, then
 * composes both page sides into frontBitmap, which replaces child drawing while flipping is set.
 * FlipAnimTask moves touchPoint on a worker thread and posts invalidations, while onDraw reads the
 * same fields on the UI thread.
 */
package com.callabex.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PageTurningLayout extends LinearLayout {
	String TAG = "PageTurningLinearLayout";
	PointF touchPoint, anchorA, controlA, midA, crossA, anchorB, controlB,
			crossB, midB;
	Path pathA, pathB; // 翻书的 两页路径
	float stepX, stepY; // 帧动画相邻帧间的步长
	int cornerX = 0, cornerY = 0; // 拖拽点对应的页脚
	float midX, midY; // 辅助点
	/**
	 * contentBitmap is the snapshot of the children, backBitmap a plain white page for the
	 * curled-over back, and frontBitmap the off-screen result that cacheCanvas draws into and
	 * onDraw copies to the screen.
	 */
	Bitmap frontBitmap = null, contentBitmap = null, backBitmap = null;
	Canvas cacheCanvas;
	Paint bitmapPaint, shadowPaint;
	boolean flipping = false;
	int backgroundColor = 0xFFCCCCCC;
	boolean manualMode = false;
	OnTurnFinishListener finishListener = null;

	public interface OnTurnFinishListener {
		public void onTurnFinish();
	}

	public PageTurningLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPoints();
	}

	public PageTurningLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPoints();
	}

	public PageTurningLayout(Context context) {
		super(context);
		initPoints();
	}

	public void setManualMode(boolean manual) {
		manualMode = manual;
	}

	/**
	 * Starting at (width, 0) makes setCorner choose the top-right corner. Steps are a twenty-fifth
	 * of each side, so a 500 by 750 view moves touchPoint 20 left and 30 down per frame for about
	 * 25 frames, and the listener runs when the task ends.
	 */
	public void startFlip(OnTurnFinishListener finishListener) {
		this.finishListener = finishListener;
		touchPoint.x = this.getWidth();
		touchPoint.y = 0;
		setCorner(touchPoint.x, touchPoint.y);

		// The cache must be built before it is copied, and the copy lets it be destroyed at once;
		// if copying fails contentBitmap stays null and drawing falls back to the children.
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		if (contentBitmap != null) {
			contentBitmap.recycle();
			contentBitmap = null;
		}
		initBitmaps();
		try {
			contentBitmap = Bitmap.createBitmap(getDrawingCache());
		} catch (Exception e) {
			contentBitmap = null;
		}
		destroyDrawingCache();

		stepX = getWidth() / 25;
		stepY = getHeight() / 25;

		new FlipAnimTask().execute();
	}

	/**
	 * controlA and controlB are where the perpendicular bisector of the touchPoint-to-corner
	 * segment meets the corner's horizontal and vertical edges, and each anchor lies half the
	 * control-to-corner distance further from the corner.
	 */
	private void calculatePoints() {
		// calculate midpoint
		midX = (touchPoint.x + cornerX) / 2;
		midY = (touchPoint.y + cornerY) / 2;
		// calculate control points
		controlA.x = midX - (cornerY - midY) * (cornerY - midY)
				/ (cornerX - midX);
		controlA.y = cornerY;
		controlB.x = cornerX;
		controlB.y = midY - (cornerX - midX) * (cornerX - midX)
				/ (cornerY - midY);

		// calculate anchor points
		anchorA.x = controlA.x - (cornerX - controlA.x) / 2;
		// For a 400 by 600 view with corner (400,600) and touch (200,400): mid is (300,500),
		// controlA (200,600), controlB (400,400), anchorA (100,600), anchorB (400,300).
		anchorA.y = cornerY;
		anchorB.x = cornerX;
		anchorB.y = controlB.y - (cornerY - controlB.y) / 2;

		// calculate points for drawing area clipping
		crossA = intersect(touchPoint, controlA, anchorA, anchorB);
		// crossA and crossB are where the lines from touchPoint through each control point meet
		// the line joining the anchors; they end the two curved edges of the fold.
		crossB = intersect(touchPoint, controlB, anchorA, anchorB);
		// calculate points for the back page area
		midA.x = (anchorA.x + 2 * controlA.x + crossA.x) / 4;
		// These are the t = 0.5 points of the curves anchor, control, cross, given by (P0 + 2·P1 +
		// P2) / 4, and form the inner edge of the back page.
		midA.y = (anchorA.y + 2 * controlA.y + crossA.y) / 4;
		midB.x = (anchorB.x + 2 * controlB.x + crossB.x) / 4;
		midB.y = (anchorB.y + 2 * controlB.y + crossB.y) / 4;
	}

	/**
	 * Bitmaps are sized from the view at the first call and reused afterwards; each call clears
	 * frontBitmap.
	 */
	public void initBitmaps() {
		if (frontBitmap == null) {
			frontBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(frontBitmap);
			bitmapPaint = new Paint(Paint.DITHER_FLAG);

			backBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			backBitmap.eraseColor(Color.WHITE);
		}
		cacheCanvas.drawColor(backgroundColor);
	}

	public void initPoints() {
		pathA = new Path();
		pathB = new Path();
		touchPoint = new PointF();
		anchorA = new PointF();
		controlA = new PointF();
		midA = new PointF();
		crossA = new PointF();
		anchorB = new PointF();
		controlB = new PointF();
		midB = new PointF();
		crossB = new PointF();
	}

	/**
	 * Calling onDraw directly skips child drawing, so the composite stands in for the children.
	 */
	@SuppressLint("WrongCall")
	protected void dispatchDraw(Canvas canvas) {
		if (flipping && contentBitmap != null) {
			onDraw(canvas);
		} else
			super.dispatchDraw(canvas);
	}

	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (flipping && contentBitmap != null) {
			// Clearing each frame leaves the area uncovered by the curl in backgroundColor; the
			// points must be recalculated before both draws, since both paths read them.
			cacheCanvas.drawColor(backgroundColor);
			calculatePoints();
			drawFrontPage(cacheCanvas, contentBitmap);
			drawBackPage(cacheCanvas, backBitmap);
			canvas.drawBitmap(frontBitmap, 0, 0, bitmapPaint);
			return;
		} else {
			super.onDraw(canvas);
		}
	}

	/**
	 * Manual mode sends every event to handleTouch; otherwise events are consumed during an
	 * animation so children do not react.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (manualMode) {
			return handleTouch(event);
		} else if (flipping) {
			return true;
		} else
			return super.onTouchEvent(event);
	}

	/**
	 * A point exactly at half the size goes to the 0 side, e.g. x = 200 in a 400-wide view gives
	 * cornerX = 0.
	 */
	void setCorner(float x, float y) {
		if (x <= getWidth() / 2) {
			cornerX = 0;
		} else {
			cornerX = getWidth();
		}

		if (y <= getHeight() / 2) {
			cornerY = 0;
		} else {
			cornerY = getHeight();
		}
	}

	/**
	 * DOWN snapshots the children and picks the corner; MOVE follows the finger and sets flipping,
	 * so a tap without movement shows no curl; UP returns touchPoint to the corner and clears
	 * flipping. Returning true keeps the rest of the gesture coming here.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			cacheCanvas.drawColor(backgroundColor);
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			flipping = true;
			this.postInvalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			setCorner(touchPoint.x, touchPoint.y);
			setDrawingCacheEnabled(true);
			buildDrawingCache();
			if (contentBitmap != null) {
				contentBitmap.recycle();
				contentBitmap = null;
			}
			initBitmaps();
			try {
				contentBitmap = Bitmap.createBitmap(getDrawingCache());
			} catch (Exception e) {
				contentBitmap = null;
			}
			destroyDrawingCache();
			this.postInvalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			cacheCanvas.drawColor(backgroundColor);
			touchPoint.x = cornerX;
			touchPoint.y = cornerY;
			flipping = false;
			this.postInvalidate();
		}
		return true;
	}

	private void drawFrontPage(Canvas canvas, Bitmap bitmap) {
		// pathA outlines the curled flap: from anchorA along one curve to crossA, out to
		// touchPoint, back to crossB, along the other curve to anchorB and round the corner.
		pathA.reset();
		//绘制前景区域
		pathA.moveTo(anchorA.x, anchorA.y);
		pathA.quadTo(controlA.x, controlA.y, crossA.x, crossA.y);
		pathA.lineTo(touchPoint.x, touchPoint.y);
		pathA.lineTo(crossB.x, crossB.y);
		pathA.quadTo(controlB.x, controlB.y, anchorB.x, anchorB.y);
		pathA.lineTo(cornerX, cornerY);
		pathA.close();
		canvas.save();
		// Clipping out the curled-away region draws the page everywhere except that region.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.clipOutPath(pathA);
		} else {
			canvas.clipPath(pathA, Region.Op.XOR);
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	private void drawBackPage(Canvas canvas, Bitmap bitmap) {
		//绘制背景区域
		pathB.reset();
		pathB.moveTo(anchorA.x, anchorA.y);
		pathB.lineTo(midA.x, midA.y);
		pathB.lineTo(midB.x, midB.y);
		pathB.lineTo(anchorB.x, anchorB.y);
		pathB.lineTo(cornerX, cornerY);
		pathB.close();
		canvas.save();
		// Intersecting with pathA keeps the white back inside the flap; the rest of the flap keeps
		// backgroundColor.
		canvas.clipPath(pathA);
		canvas.clipPath(pathB, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	// intersection of the infinite lines through p1, p2 and through q1, q2
	public PointF intersect(PointF p1, PointF p2, PointF q1, PointF q2)
	{
		PointF result = new PointF();
		float a, b, c, d;
		// Each line is put in slope-intercept form and x solves a·x + b = c·x + d. For (0,0)-(2,2)
		// and (0,2)-(2,0): a = 1, b = 0, c = -1, d = 2, giving (1,1).
		a = (p2.y - p1.y) / (p2.x - p1.x);
		b = (p2.y * p1.x - p1.y * p2.x) / (p1.x - p2.x);
		c = (q2.y - q1.y) / (q2.x - q1.x);
		d = (q2.y * q1.x - q1.y * q2.x) / (q1.x - q2.x);
		result.x = (d - b) / (a - c);
		result.y = a * result.x + b;
		return result;
	}

	public class FlipAnimTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			flipping = true;
			float left = 0;
			while (touchPoint.x > left) {
				try {
					touchPoint.x -= stepX;
					touchPoint.y += stepY;
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				// No invalidation is posted while touchPoint.x lies strictly between five and six
				// steps from the left edge.
				if (!(touchPoint.x > left + 5 * stepX && touchPoint.x < left + 6 * stepX)) {
					PageTurningLayout.this.postInvalidate();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the loop: the listener is told first, then the state is
		 * reset so the next draw shows the children again.
		 */
		protected void onPostExecute(Void t) {
			if (finishListener != null)
				finishListener.onTurnFinish();
			cacheCanvas.drawColor(backgroundColor);
			touchPoint.x = cornerX;
			touchPoint.y = cornerY;
			flipping = false;
			PageTurningLayout.this.postInvalidate();
		}
	}

	class AutoFlipThread extends Thread {
		public void run() {
			flipping = true;
			float limit = -touchPoint.x;
			while (touchPoint.x > limit) {
				try {
					touchPoint.x -= stepX;
					touchPoint.y += stepY;
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				PageTurningLayout.this.postInvalidate();
			}
		}
	}

}
