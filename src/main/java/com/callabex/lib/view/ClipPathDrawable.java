package com.callabex.lib.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Draws a wrapped drawable with the area of a path cut out to transparency. A square from 100 to
 * 200 on both axes is the default path.
 */
public class ClipPathDrawable extends Drawable {
    
    private Drawable drawable;
    private Path clipPath;
    private Paint maskPaint;
    
    public ClipPathDrawable(Drawable original) {
        clipPath = new Path();
        drawable = original;
        clipPath.addRect(100f, 100f, 200f, 200f, Path.Direction.CW);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
    }
    
    /**
     * Set the path whose area is cleared out of the drawable.
     * @param clipPath the path to clear, or null to draw the drawable unchanged
     */
    public void setClipPath(Path clipPath) { 
        this.clipPath = clipPath; 
    }
    
    
    @Override
    public void draw(Canvas canvas) {
        
        // The wrapped drawable follows this drawable's bounds on every draw.
        drawable.setBounds(getBounds());
        
        // Draw the drawable and clear the area of the path (a rect by default) out of it
        if (clipPath != null && !clipPath.isEmpty()) {
            
            // The clear must happen in an offscreen layer: CLEAR then erases only the drawable's
            // pixels in that layer, not what the canvas already held beneath it.
            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint, Canvas.ALL_SAVE_FLAG);
            drawable.draw(canvas);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(clipPath, maskPaint);
            // Reset so the next saveLayer, which uses this same paint, does not start out
            // clearing.
            maskPaint.setXfermode(null);
            canvas.restoreToCount(sc);
         
        } else 
            drawable.draw(canvas);
    }
    
    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
    
    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }
}
