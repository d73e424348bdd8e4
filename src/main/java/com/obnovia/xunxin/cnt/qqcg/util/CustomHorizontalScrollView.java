/*
 * A HorizontalListView that intercepts a touch only when its superclass would intercept it and a
 * gesture detector judges the scroll to be mostly vertical. Both constructors build the same
 * detector and turn fading edges off.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CustomHorizontalScrollView extends HorizontalListView {
	private GestureDetector mGestureDetector ;
	float lastX;
	float lastY;
	
	 public CustomHorizontalScrollView(Context context) {
	        super(context,null);
	        mGestureDetector = new GestureDetector(context, new YScrollDetector()); 
	        setFadingEdgeLength(0);  
	    }
	 @Override  
		public boolean onInterceptTouchEvent(MotionEvent ev) {   
			 // The && short-circuits, so the detector only receives events the superclass chose to
			 // intercept; events refused there never reach it.
			 return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);   
		}  
	   public CustomHorizontalScrollView(Context context, AttributeSet attrs){
			super(context, attrs);
	        mGestureDetector = new GestureDetector(context, new YScrollDetector());
	        setFadingEdgeLength(0); 
	   }
	    
	   
	 class YScrollDetector extends GestureDetector.SimpleOnGestureListener {  
	        @Override  
	        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	            // Scrolls with equal distance on both axes count as horizontal, e.g. dx 5 and dy 5
	            // return false.
	            if(Math.abs(distanceY) > Math.abs(distanceX)) {
	            	return true;
	            }
	            return false;  
	        }  
	    }  
	   
	    
	    View.OnTouchListener mGestureListener;  
	
}
