package com.obnovia.lib.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it, dragging near a corner resizes it (keeping the aspect ratio when that is fixed).
 * getCroppedImage cuts the framed part out of the picture.
 */
public class CropImageView extends ImageView {
    private static final float MIN_SIZE = 60f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF frame = new RectF();
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private float lastX;
    private float lastY;
    private int corner;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        frame.setEmpty();
        requestLayout();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            resetFrame();
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetFrame();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return bitmap;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp((int) ((frame.left - imageRect.left) * scale), bitmap.getWidth() - 1);
        int top = clamp((int) ((frame.top - imageRect.top) * scale), bitmap.getHeight() - 1);
        int width = Math.max(1, Math.min((int) (frame.width() * scale), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min((int) (frame.height() * scale), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || frame.isEmpty()) {
            resetFrame();
        }
    }

    private void resetFrame() {
        imageRect.setEmpty();
        if (bitmap == null || getWidth() == 0) {
            invalidate();
            return;
        }
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        float width = imageRect.width() * 0.8f;
        float height = imageRect.height() * 0.8f;
        if (fixedAspectRatio) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        frame.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                corner = cornerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (corner == 0) {
                    dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
                    dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    resize(dx, dy);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 0 inside the frame; 1 to 4 for the top-left, top-right, bottom-right and bottom-left corners. */
    private int cornerAt(float x, float y) {
        float reach = MIN_SIZE / 2;
        if (Math.abs(x - frame.left) < reach && Math.abs(y - frame.top) < reach) return 1;
        if (Math.abs(x - frame.right) < reach && Math.abs(y - frame.top) < reach) return 2;
        if (Math.abs(x - frame.right) < reach && Math.abs(y - frame.bottom) < reach) return 3;
        if (Math.abs(x - frame.left) < reach && Math.abs(y - frame.bottom) < reach) return 4;
        return 0;
    }

    private void resize(float dx, float dy) {
        boolean left = corner == 1 || corner == 4;
        boolean top = corner == 1 || corner == 2;
        float width = frame.width() + (left ? -dx : dx);
        float height = frame.height() + (top ? -dy : dy);
        if (fixedAspectRatio) {
            height = width * aspectY / aspectX;
        }
        if (width < MIN_SIZE || height < MIN_SIZE) {
            return;
        }
        float newLeft = left ? frame.right - width : frame.left;
        float newRight = left ? frame.right : frame.left + width;
        float newTop = top ? frame.bottom - height : frame.top;
        float newBottom = top ? frame.bottom : frame.top + height;
        if (newLeft < imageRect.left || newRight > imageRect.right || newTop < imageRect.top || newBottom > imageRect.bottom) {
            return;
        }
        frame.set(newLeft, newTop, newRight, newBottom);
    }
}
