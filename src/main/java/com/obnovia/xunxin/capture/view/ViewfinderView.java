/*
 * Draws the scanning overlay above the camera preview: a dimmed mask around the framing rect taken
 * from CameraManager, and inside it either a result bitmap or corner brackets, a hint line chosen
 * by scanType, a pulsing laser line and dots for candidate points. Points arrive through
 * addPossibleResultPoint and are swapped out on each draw, so each one shows for one frame at full
 * size and for one more at half size. While no result bitmap is set, each draw schedules the next
 * one 100 ms later over the frame area only.
 */
package com.obnovia.xunxin.capture.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.obnovia.xunxin.capture.camera.CameraManager;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * <p>
 * 自定义覆盖在相机预览画面上的UI
 * </p>
 */
public final class ViewfinderView extends View {

    /**
     * Static, so every constructor call overwrites it; it scales the corner length, stroke width,
     * text size and text offset.
     */
    private static float density; //屏幕密度
    /**
     * The laser alpha cycle uses one value per draw, so with the 100 ms redraw delay a full pulse
     * of eight steps takes at least 800 ms.
     */
    private static final int[] SCANNER_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 100L;
    private static final int MAX_ALPHA = 255;

    private final Paint paint;// 画笔
    private final int maskColor;// 四周阴影颜色
    private final int resultColor;// 结果图片上面背景，以及四周阴影颜色
    private final int frameColor;// 取景框边框颜色
    private final int laserColor; // 模拟激光扫描线颜色
    private final int pointColor; // 结果点颜色
    private Bitmap resultBitmap; // 要显示的图片
    private int scannerIndex; // 扫描线透明度索引
    /**
     * Holds the points gathered since the last draw; because it is a HashSet, equal points are
     * kept only once.
     */
    private Collection<ResultPoint> possibleResultPoints; //结果点集合
    /**
     * Holds the points drawn in the previous frame, which are redrawn smaller and at half alpha;
     * it is null when that frame had none.
     */
    private Collection<ResultPoint> lastPossibleResultPoints; //上一次的结果点集合
    private int cornerLength; // 取景框全角线长度
    /**
     * The constructor replaces this default of 5 with 2 dp.
     */
    private int frameStroke = 5; // 取景框全角线粗，默认5
    private String scanType = "all"; // 扫描类型

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        pointColor = resources.getColor(R.color.possible_result_points);
        scannerIndex = 0;
        possibleResultPoints = new HashSet<ResultPoint>(5);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // With density 2, the corners are 60 px long and 4 px thick.
        cornerLength = (int) (30 * density);
    	frameStroke = (int) (2 * density);
    }

    /**
     * 清除结果图片，不显示任何图片
     */
	public void clearResultBitmap() {
		// Invalidating with no bitmap sends onDraw back to the animated branch, which restarts the
		// delayed redraw loop.
		resultBitmap = null;
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until CameraManager returns a framing rect.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		
		int width = canvas.getWidth(); // 界面宽度
		int height = canvas.getHeight(); // 界面高度
		// 暗色背景
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four mask strips cover the top, left, right and bottom; the +1 offsets keep the frame's
		// right and bottom edge pixels out of the mask.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 结果图片存在，显示出来
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(MAX_ALPHA);
			// No redraw is scheduled in this branch, so the laser and the points stop animating
			// while a result is shown.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			paint.setColor(frameColor);
			// left, top
			canvas.drawRect(frame.left - frameStroke, frame.top - frameStroke, frame.left + cornerLength, frame.top, paint);
			canvas.drawRect(frame.left - frameStroke, frame.top, frame.left, frame.top + cornerLength, paint);
			// right, top
			canvas.drawRect(frame.right - cornerLength, frame.top - frameStroke, frame.right + frameStroke, frame.top, paint);
			canvas.drawRect(frame.right, frame.top, frame.right + frameStroke,
					frame.top + cornerLength, paint);
			// left, bottom
			canvas.drawRect(frame.left, frame.bottom, frame.left + cornerLength, frame.bottom + frameStroke, paint);
			canvas.drawRect(frame.left - frameStroke, frame.bottom - cornerLength, frame.left, frame.bottom + frameStroke, paint);
			// right, bottom
			canvas.drawRect(frame.right - cornerLength, frame.bottom, frame.right, frame.bottom + frameStroke, paint);
			canvas.drawRect(frame.right, frame.bottom - cornerLength, frame.right + frameStroke, frame.bottom + frameStroke, paint);
			
			// 底部文字
			paint.setColor(Color.rgb(184, 184, 184));
			paint.setTextSize(12f * density);
			// Matching ignores case, and any value other than the two named types shows the
			// generic hint. The text is centred by subtracting its measured width from the canvas
			// width and halving the rest, with the baseline 28 dp below the frame.
			if (scanType.equalsIgnoreCase("focus_biz")) {
				String scanTip = getResources().getString(R.string.scan_focus_biz);
				canvas.drawText(scanTip, (width - paint.measureText(scanTip)) / 2, frame.bottom + 28 * density, paint);
			} else if (scanType.equalsIgnoreCase("shop_cart")) {
				String scanTip = getResources().getString(R.string.scan_shop_cart);
				canvas.drawText(scanTip, (width - paint.measureText(scanTip)) / 2, frame.bottom + 28 * density, paint);
			} else {
				String scanTip = getResources().getString(R.string.scan_type_all);
				canvas.drawText(scanTip, (width - paint.measureText(scanTip)) / 2, frame.bottom + 28 * density, paint);
			}
			
			paint.setColor(laserColor);
            paint.setAlpha(SCANNER_ALPHAS[scannerIndex]);
            // The index wraps modulo the table length, so after 255 the alpha falls back through
            // 192, 128 and 64 to 0.
            scannerIndex = (scannerIndex + 1) % SCANNER_ALPHAS.length;
            int middle = frame.height() / 2 + frame.top;
            // Draws a 3 px band around the vertical centre: a frame top of 100 and a height of 300
            // give a middle of 250 and a band from 249 to 252.
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
			
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// The current set moves to lastPossibleResultPoints and a fresh set takes new
				// points, so each point is drawn at 6 px in this frame and at 3 px in the next;
				// when no new points arrived, the old ones are dropped.
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(MAX_ALPHA);
				paint.setColor(pointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offset by the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				// Integer division gives an alpha of 127.
				paint.setAlpha(MAX_ALPHA / 2);
				paint.setColor(pointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3.0f, paint);
				}
			}
			// Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * 设置扫描类型（用于界面提示显示）
	 * @param type
	 */
	public void setType(String type) {
		// No invalidate follows, so the new hint appears on the next draw, which the animation
		// loop schedules within 100 ms unless a result bitmap is shown.
		scanType = type;
	}
	
    /**
     * 在扫码界面显示结果图片
     * @param resultBitmap  要显示的图片
     */
	public void setResultBitmap(Bitmap resultBitmap) {
		this.resultBitmap = resultBitmap;
		invalidate();
	}

	/**
	 * 添加界面中的结果点
	 * 
	 * @param resultPoint
	 */
	public void addPossibleResultPoint(ResultPoint resultPoint) {
		// No invalidate follows; the point is drawn by the next scheduled frame.
		possibleResultPoints.add(resultPoint);
	}
}
