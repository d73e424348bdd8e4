package com.callabex.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that animates a page turn, either driven by touch events or started with startTurn.
 */
public class PageTurnLayout extends FrameLayout {


    public PageTurnLayout(Context context)  {
        super(context);
        initPoints();
    }
    String TAG = "PageTurningFrameLayout";


    public interface PageTurnListener {

        public void onTurnFinished();

    }

    public PageTurnLayout(Context context, AttributeSet attrs)  {
        super(context, attrs);
        initPoints();
    }

    public PageTurnLayout(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs, defStyle);
        initPoints();
    }

    Path pagePath, foldPath;
    PointF touchPoint;



    int cornerX;
    int cornerY;
    Bitmap pageBitmap = null;
    Bitmap snapshotBitmap = null;
    Bitmap backBitmap = null;
    Canvas bufferCanvas;
    Paint paint;
    Paint bitmapPaint;

    float stepX;
    float stepY;

    boolean animating = false;
    boolean dragEnabled = false;

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /**
     * Needs a laid-out view, since the buffers are sized from getWidth and getHeight. The touch
     * point moves down and left from the top right corner.
     */
    public void startTurn(PageTurnListener turnListener) {

        listener = turnListener;

        // Start the turn from the top right corner.
        touchPoint.x = getWidth();
        touchPoint.y = 0;
        updateCorner(touchPoint.x, touchPoint.y);

        // Snapshot of current view is the front page which is turned away.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        // Recycle the previous snapshot before taking a new one so its pixel memory is freed.
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        initBitmaps();
        snapshotBitmap = Bitmap.createBitmap(getDrawingCache());
        destroyDrawingCache();

        // Step based on the page size.
        stepX = getWidth() / 25;
        // Both divisions are integer: a 1080 x 1920 page steps 43 and 76 px per frame, not 43.2
        // and 76.8.
        stepY = getHeight() / 25;

        // Run the animation in the background.
        new TurnAnimationTask().execute();

    }

    PageTurnListener listener;

    public class TurnAnimationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            animating = true;
            // Runs from the start x to its negation. Starting at 1080 with 43 px steps takes 51
            // frames, about one second at 20 ms each.
            float limit = -touchPoint.x;

            while (touchPoint.x > limit) {

                touchPoint.x -= stepX;
                touchPoint.y += stepY;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // postInvalidate, because this loop runs off the UI thread.
                postInvalidate();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the loop ends. The listener is called while animating is
            // still true, before the fold resets to the corner.
            if (listener != null) listener.onTurnFinished();
            bufferCanvas.drawColor(0xFFAAAAAA);
            touchPoint.x = cornerX;
            touchPoint.y = cornerY;
            animating = false;
            postInvalidate();
        }
    }

    class TurnAnimationThread extends Thread {

        @Override
        public void run() {
            animating = true;
            float limit = -touchPoint.x;
            while (touchPoint.x > limit) {

                touchPoint.x -= stepX;
                touchPoint.y += stepY;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                postInvalidate();
            }
        }
    }

         
    /**
     * Bitmaps are allocated once, at the size the view has on the first call. createBitmap rejects
     * a zero width or height, so this must follow layout.
     */
    public void initBitmaps() {

        if (pageBitmap == null) {
            pageBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(pageBitmap);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
            backBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            backBitmap.eraseColor(0xFFFFFFFF);
        }

        bufferCanvas.drawColor(0xFFAAAAAA);

    }
    
    public void initPoints() {
        // A frame layout without a background skips onDraw, which draws the turning page.
        setWillNotDraw(false);
        touchPoint = new PointF();
        cL = new PointF();
        cLA = new PointF();
        cLB = new PointF();
        cI = new PointF();
        cI2 = new PointF();
        cU = new PointF();
        cUA = new PointF();
        cUB = new PointF();
        pagePath = new Path();
        foldPath = new Path();
    }

    private void computeControlPoints() {
        // cL and cU are where the perpendicular bisector of touch point and corner crosses the two
        // edges through the corner. Touch (800,200) with corner (1080,0) gives mid (940,100) and
        // cL.x = 940 - 100²/140 ≈ 868.6. A touch on the corner's row or column divides by zero.
        midX = (touchPoint.x + cornerX) / 2.0f;
        midY = (touchPoint.y + cornerY) / 2.0f;

        // Compute two control points we need to draw the curves.
        cL.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        cL.y = cornerY;
        cU.x = cornerX;
        cU.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

        // Start points of the two curves on the page edges.
        cLA.x = cL.x - (cornerX - cL.x) / 2.0f;
        // cLA lies half the cL-to-corner distance beyond cL: 868.6 - 211.4/2 ≈ 762.9.
        cLA.y = cornerY;
        cUA.x = cornerX;
        cUA.y = cU.y - (cornerY - cU.y) / 2.0f;


        // Intersections of the lines from the touch point to the control points with the line cLA-cUA.
        cI = computeIntersection(touchPoint, cL, cLA, cUA);
        cI2 = computeIntersection(touchPoint, cU, cLA, cUA);

        // Control points for curving the folds.
        cLB.x = (cLA.x + 2.0f * cL.x + cI.x) / 4.0f;
        // (A + 2B + C) / 4 is the midpoint of the quadratic curve drawn from cLA via cL to cI, so
        // the fold polygon meets the drawn curves.
        cLB.y = (cLA.y + 2.0f * cL.y + cI.y) / 4.0f;
        cUB.x = (cUA.x + 2.0f * cU.x + cI2.x) / 4.0f;
        cUB.y = (cUA.y + 2.0f * cU.y + cI2.y) / 4.0f;

    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {

        return super.drawChild(canvas, view, drawingTime);

    }

    float midX;
    float midY;

    PointF cUA;
    PointF cUB;
    PointF cU;
    PointF cL;
    PointF cLA;
    PointF cLB;
    PointF cI;
    PointF cI2;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animating) {
            // The children are in the snapshot onDraw turns: the turned page covers them.
            canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
        } else {
            super.dispatchDraw(canvas);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (animating) {
            // Clearing every frame keeps earlier fold positions from showing through.
            bufferCanvas.drawColor(0xFFAAAAAA);
            computeControlPoints();

            // Front first; the back page is then drawn into the turned region the front left
            // empty.
            drawFrontPage(bufferCanvas, snapshotBitmap);
            drawBackPage(bufferCanvas, backBitmap);

            canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
        } else {
            super.onDraw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            return handleTouch(event);
        }
        // When dragEnabled, touches go to handleTouch instead. Otherwise they are consumed for the
        // whole animation.
        if (animating) return true;
        return super.onTouchEvent(event);
    }

    public boolean handleTouch(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            bufferCanvas.drawColor(0xFFAAAAAA);
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            animating = true;
            postInvalidate();
        }

        // DOWN fixes which corner is turned and snapshots the page. MOVE only moves the touch
        // point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            updateCorner(touchPoint.x, touchPoint.y);

            // Snapshot of current view is the front page which is turned away.
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            if (snapshotBitmap != null) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
            }
            initBitmaps();
            snapshotBitmap = Bitmap.createBitmap(getDrawingCache());
            destroyDrawingCache();
            postInvalidate();
        }

        // Puts the fold back on the corner and returns to normal drawing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            bufferCanvas.drawColor(0xFFAAAAAA);
            touchPoint.x = cornerX;
            touchPoint.y = cornerY;
            animating = false;
            postInvalidate();
        }
        return true;
    }


    void updateCorner(float x, float y) {
        // Picks the corner nearest the point, with the midline counted as left or top: width 1080
        // and x 540 give corner 0.
        cornerX = (x <= getWidth() / 2) ? 0 : getWidth();
        cornerY = (y <= getHeight() / 2) ? 0 : getHeight();
    }



    /**
     * Find the intersection point of the line through P1 and P2 with the line through P3 and P4.
     *
     * @param P1 first point of line 1
     * @param P2 second point of line 1
     * @param P3 first point of line 2
     * @param P4 second point of line 2
     * @return the intersection point
     */
    public PointF computeIntersection(PointF P1, PointF P2, PointF P3, PointF P4) {
        // Float division never throws. Vertical or parallel lines give infinite or NaN
        // coordinates.
        PointF result = new PointF();
        // Line Y = AX + B
        float cA1 = (P2.y - P1.y) / (P2.x - P1.x);
        float cB1 = (P2.y * P1.x - P1.y * P2.x) / (P1.x - P2.x);
        float cA2 = (P4.y - P3.y) / (P4.x - P3.x);
        float cB2 = (P4.y * P3.x - P3.y * P4.x) / (P3.x - P4.x);
        result.x = (cB2 - cB1) / (cA1 - cA2);
        result.y = cA1 * result.x + cB1;
        return result;
    }



    /**
     * Draw the back of the turning page, inside the fold region and the front page path.
     *
     * @param canvas          the canvas
     * @param backBitmap    bitmap drawn on the back of the page.
     */
    private void drawBackPage(Canvas canvas, Bitmap backBitmap) {

        foldPath.reset();
        foldPath.moveTo(cLA.x, cLA.y);
        foldPath.lineTo(cLB.x, cLB.y);
        foldPath.lineTo(cUB.x, cUB.y);
        foldPath.lineTo(cUA.x, cUA.y);
        foldPath.lineTo(cornerX, cornerY);
        foldPath.close();

        // The back shows only where the turned region and the fold polygon overlap.
        canvas.save();
        canvas.clipPath(pagePath); //use to double clip
        canvas.clipPath(foldPath, Region.Op.INTERSECT);  //to clip the back page.
        canvas.drawBitmap(backBitmap, 0, 0, null);
        canvas.restore();

    }

    /**
     * Draw the front page outside the turned region. The region runs from cLA along a curve to cI, to the
     * touch point, to cI2, along a curve to cUA and to the turned corner.
     *     
     * @param canvas    the canvas painting this path.
     * @param frontBitmap   The first page drawn on the canvas.
     */
    private void drawFrontPage(Canvas canvas, Bitmap frontBitmap) {
        pagePath.reset();
        pagePath.moveTo(cLA.x, cLA.y);
        pagePath.quadTo(cL.x, cL.y, cI.x, cI.y);
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(cI2.x, cI2.y);
        pagePath.quadTo(cU.x, cU.y, cUA.x, cUA.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();

        canvas.save();
        canvas
            .clipPath(pagePath, Region.Op.DIFFERENCE); //clips the canvas to the inverse of the turned region.
        canvas.drawBitmap(frontBitmap, 0, 0, null);
        canvas.restore();
    }

}
