/*
 * Static helpers that move or swap list elements in place and give half of a view's laid-out width
 * or height.
 */
package com.obnovia.lib.view.dsgv;

import android.view.View;

import java.util.List;

public class GridUtils {

	/**
	 * move an element in a list
	 */
	public static void moveElement(List list, int source, int target) {
		Object tmp = list.remove(source);
		list.add(target, tmp);
	}

	/**
	 * swap two elements in a list
	 */
	public static void swapElements(List list, int source, int target) {
		Object tmpSource = list.get(source);
		list.set(source, list.get(target));
		list.set(target, tmpSource);
	}

	public static float getHalfWidth(View view) {
		// The halving is integer division before conversion to float, so a width of 7 gives 3.0.
		return Math.abs((view.getRight() - view.getLeft()) / 2);
	}

	public static float getHalfHeight(View view) {
		return Math.abs((view.getBottom() - view.getTop()) / 2);
	}

}
