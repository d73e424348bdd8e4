package com.obnovia.xunxin.cnt.qqcg.view;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * A shape drawn by CartFlyView at a position; the animators move it and fade it ("alpha").
 */
public class ShapeHolder {
    private float x = 0;
    private float y = 0;
    private final ShapeDrawable shape;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public void setPaint(Paint paint) {
        shape.getPaint().set(paint);
    }

    public void setAlpha(float alpha) {
        shape.setAlpha((int) (alpha * 255f + .5f));
    }
}
