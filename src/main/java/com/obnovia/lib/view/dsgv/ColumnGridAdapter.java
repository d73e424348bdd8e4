/*
 * Keeps an ordered list of grid items and a column count that the grid reads through
 * getColumnCount, with each item's id stored in the IdMappedAdapter map. Every mutator changes the
 * list and the id map together and then calls notifyDataSetChanged so the grid redraws.
 */
package com.obnovia.lib.view.dsgv;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ColumnGridAdapter extends IdMappedAdapter {

	private int columnCount;
	private ArrayList<Object> items;
	private Context context;

	protected ColumnGridAdapter(Context context, int columnCount) {
		items = new ArrayList<>();
		this.context = context;
		this.columnCount = columnCount;
	}

	public ColumnGridAdapter(Context context, List<?> items, int colunmCount) {
		this.items = new ArrayList<>();
		this.context = context;
		this.columnCount = colunmCount;
		addAllItems(items);
	}

	/**
	 * Add all items in order, also assign ids
	 *
	 * @param items items to add in order
	 */
	private void addAllItems(List<?> items) {
		assignIds(items);
		this.items.addAll(items);
	}

	@Override
	public void moveItem(int oldPosition, int newPosition) {
		// Targets at or past the end are ignored. The move removes the item and then reinserts it,
		// so with [A, B, C] moving 0 to 2 gives [B, C, A].
		if (newPosition < getCount()) {
			GridUtils.moveElement(items, oldPosition, newPosition);
			notifyDataSetChanged();
		}

	}

	public void insertItem(int position, Object item) {
		assignId(item);
		items.add(position, item);
		notifyDataSetChanged();

	}

	public void clear() {
		this.clearIds();
		this.items.clear();
		notifyDataSetChanged();
	}

	public void replaceItems(List<?> items) {
		clear();
		addAllItems(items);
		notifyDataSetChanged();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		// Indexes past the end return the last item, so with 3 items getItem(5) gives item 2; an
		// empty list or a negative index gives null.
		if (i >= items.size()) {
			i = items.size() - 1;
		}
		if (i < items.size() && i >= 0) {
			return items.get(i);
		}
		return null;
	}

	public void removeItem(Object item) {
		// Only the first equal item is removed, and its id mapping is dropped with it.
		items.remove(item);
		removeId(item);
		notifyDataSetChanged();
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		notifyDataSetChanged();
	}

	public void addItems(List<?> items) {
		assignIds(items);
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	public void addItem(Object item) {
		assignId(item);
		items.add(item);
		this.notifyDataSetChanged();
	}

	public List<Object> getItems() {
		return items;
	}

	protected Context getContext(){
		return this.context;
	}
}
