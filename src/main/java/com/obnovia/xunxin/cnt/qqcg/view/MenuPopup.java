/*
 * Dropdown menu of icon-and-text rows built directly on PopupWindow. addItem and reset only change
 * the items list and mark it dirty. The ListView adapter is rebuilt lazily in showAnchored, so
 * changes appear the next time the menu is shown. A row tap first dismisses the menu and then
 * reports the item and its position to the MenuClickListener, if one is set.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;

public class MenuPopup extends PopupWindow{

	private ListView listView;
	private Context context;
	/**
	 * Used as the y argument of showAtLocation; callers set it before showing.
	 */
	public int offsetY = 0;
	/**
	 * Applied to every row label through setHeight in getView.
	 */
	public int itemHeight = 0;
	protected final int verticalGap = 10;
	private Rect anchorRect = new Rect();	
	private int windowWidth;
	private int windowHeight;
	private final int[] location = new int[2];
	private int gravity = 0;
	private ArrayList<IconText> items = new ArrayList<IconText>();
	private MenuClickListener listener;
	private boolean dirty;//脏

	public MenuPopup(Context context) {
		this(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * setWidth and setHeight below use these parameters, which shadow the fields. The fields hold
	 * the screen size and are used only for the x position in showAnchored.
	 */
	public MenuPopup(Context context, int windowWidth, int windowHeight) {
		super(context);
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		this.windowWidth = SystemUtil.getScreenWidth(this.context);
		this.windowHeight = SystemUtil.getScreenHeight(this.context);
		setWidth(windowWidth);
		setHeight(windowHeight);
		setBackgroundDrawable(new BitmapDrawable());		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		setContentView(inflater.inflate(R.layout.menu_popup, null));
		initListView();
	}
	private void initListView(){
		listView = (ListView) this.getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu closes before the listener runs.
				dismiss();
				if (listener != null) {
					listener.onMenuItemClick(items.get(position), position);
				}
			}
		});
	}
	private void refreshList()
	{
		// Every refresh installs a new adapter over the same items list.
		dirty = false;
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final TextView label;
				// Style is set only when a new label is made. Text, icon and height are set on
				// every call because a recycled label may still hold another row.
				if (convertView == null) {
					label = new TextView(context);
					label.setTextColor(context.getResources().getColor(android.R.color.black));
					label.setTextSize(16);
					label.setPadding(0, 10, 0, 10);
					label.setGravity(Gravity.CENTER);
					label.setSingleLine(true);
				}
				else {
					label = (TextView) convertView;
				}
				//设置图片和文本
				IconText info = items.get(position);
				label.setText(info.text);
				label.setCompoundDrawablePadding(15);
				label.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);
				label.setHeight(itemHeight);
				return label;
			}
		});
	}
	public void showAnchored(View anchor) {
		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		if (dirty) {
			refreshList();
		}
		// With a 1080-pixel-wide screen and width WRAP_CONTENT (-2), x = 1080 - 10 - (-1) = 1071.
		this.showAtLocation(anchor, gravity, windowWidth - 10 - getWidth()/2, offsetY);
	}
	public void addItem(IconText item) {
		// Null items are ignored and leave the dirty flag unchanged.
		if (item != null) {
			items.add(item);
			dirty = true;
		}
	}
	public void reset()
	{
		// Marks the list dirty only when there was something to clear.
		if(!items.isEmpty())
		{
			items.clear();
			dirty = true;
		}
	}
	public IconText getItem(int position) {
		// Positions outside the list return null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}
		else {
			return null;
		}
	}
	public void setMenuClickListener(MenuClickListener listener) {
		this.listener = listener;
	}
	public interface MenuClickListener {
		void onMenuItemClick(IconText item, int position);
	}
}
