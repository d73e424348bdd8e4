/*
 * Clips an ImageView's drawing to a rounded rectangle whose four corner radii come from XML
 * attributes. initAttrs reads the radii, onLayout records the size, and onDraw builds the clip
 * path from both before ImageView draws the image.
 */
package com.callabex.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obnovia.lib.R;

public class RoundCornerImageView extends ImageView {
	/**
	 * radius is the shared fallback for the four corner radii.
	 */
	private int radius;
	private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    private int defaultRadius = 0;

    private float viewWidth;
    private float viewHeight;

    public RoundCornerImageView(Context context) {
        this(context, null);
        initAttrs(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    	int api = android.os.Build.VERSION.SDK_INT;
        // Canvas.clipPath works under hardware acceleration only from API 18, so older versions
        // render this view in software.
        if (api < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);

        radius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius, defaultRadius);

        leftTopRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius, defaultRadius);
        rightTopRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius, defaultRadius);
        rightBottomRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius, defaultRadius);

        // A corner equal to defaultRadius, whether absent or set to 0, takes radius: radius 16
        // with left_top_radius 8 gives 8 top-left and 16 elsewhere, so a corner cannot be made
        // square while radius is nonzero.
        if (defaultRadius == leftTopRadius) leftTopRadius = radius;
        if (defaultRadius == rightTopRadius) rightTopRadius = radius;
        if (defaultRadius == rightBottomRadius) rightBottomRadius = radius;
        if (defaultRadius == leftBottomRadius) leftBottomRadius = radius;

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each side needs room for the larger corner at either end. With all radii 20 in a 40 by
        // 40 view, widthRate 40 passes but heightRate 40 fails the strict test, so the image draws
        // unclipped; before the first layout both sizes are 0 and nothing is clipped.
        int leftRadius = Math.max(leftTopRadius, leftBottomRadius);
        int topRadius = Math.max(leftTopRadius, rightTopRadius);
        int rightRadius = Math.max(rightTopRadius, rightBottomRadius);
        int bottomRadius = Math.max(leftBottomRadius, rightBottomRadius);
        int widthRate = leftRadius + rightRadius;
        int heightRate = topRadius + bottomRadius;

            // draw border --- normal round corner drawable
            if(viewWidth >= widthRate && viewHeight > heightRate){
                // Each corner is a quadratic curve with its control point on the rectangle's
                // corner, joining the two points one radius away along the edges; a radius of 0
                // leaves a square corner.
                Path path = new Path();
                path.moveTo(leftTopRadius,0);
                path.lineTo(viewWidth - rightTopRadius, 0);
                path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
                path.lineTo(viewWidth, viewHeight - rightBottomRadius);
                path.quadTo(viewWidth, viewHeight, viewWidth - rightBottomRadius, viewHeight);
                path.lineTo(leftBottomRadius, viewHeight);
                path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
                path.lineTo(0, leftTopRadius);
                path.quadTo(0, 0, leftTopRadius, 0);
               	canvas.clipPath(path);
            }
        super.onDraw(canvas);
    }

	 @Override
	    protected void onLayout(boolean changed, int left, int top, int right,
	            int bottom) {
	        super.onLayout(changed, left, top, right, bottom);
	        // The size is cached for onDraw, which builds the clip path from it.
	        viewWidth = getWidth();
	        viewHeight = getHeight();
	    }
}
