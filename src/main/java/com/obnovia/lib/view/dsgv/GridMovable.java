package com.obnovia.lib.view.dsgv;

/**
 * used to define a method for moving items in an adapter
 */
public interface GridMovable {
	void moveItem(int oldPosition, int newPosition);
	int getColumnCount();
}
