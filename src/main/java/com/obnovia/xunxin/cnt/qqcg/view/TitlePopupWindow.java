/*
 * A popup menu that lists IconText entries, each with text and a left icon, in a ListView; after
 * dismissing, it reports a tap through ItemSelectListener. addItem and clearItems only mark the
 * list dirty, and the adapter is rebuilt from items the next time showAsDropDownAt runs. The
 * window is focusable and outside-touchable. It is placed at absolute screen coordinates computed
 * from the screen width.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.SystemUtil;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;

public class TitlePopupWindow extends PopupWindow {

	private Context context;
	/**
	 * Public y coordinate passed to showAtLocation.
	 */
	public int offsetY = 0;
	/**
	 * Row height in pixels applied to every row in getView; defaults to 0.
	 */
	public int itemHeight = 0;

	/**
	 * Right margin in pixels used when computing the popup's x position.
	 */
	protected final int gap = 10;

	private ItemSelectListener selectListener;

	private ListView listView;
	private Rect anchorRect = new Rect();
	private final int[] anchorLocation = new int[2];
	private int gravity = 0;
	/**
	 * True after items change and false once initAdapter rebuilds. It starts false, so no adapter
	 * exists until an item is added and the popup is shown.
	 */
	private boolean itemsDirty;

	private int screenWidth;
	private int screenHeight;
	private ArrayList<IconText> items = new ArrayList<IconText>();

	public TitlePopupWindow(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public TitlePopupWindow(Context context, int width, int height) {
		super(context);
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		screenWidth = SystemUtil.getScreenWidth(this.context);
		screenHeight = SystemUtil.getScreenHeight(this.context);
		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new BitmapDrawable());

		View contentView = LayoutInflater.from(this.context).inflate(R.layout.title_popup, null);
		setContentView(contentView);

		initListView();

	}

	private void initListView() {
		listView = (ListView) getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Dismisses before notifying; pos indexes items directly because the adapter
				// serves that list in order.
				dismiss();
				if (selectListener != null) {
					selectListener.onItemSelected((IconText)items.get(pos), pos);
				}
			}
		});
	}

	private void initAdapter() {
		// Each rebuild creates a fresh adapter instead of notifying the old one.
		itemsDirty = false;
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
				TextView view = null;
				// New rows are styled once; recycled rows only get their text, icon and height
				// updated below.
				if (convertView == null) {
					view = new TextView(TitlePopupWindow.this.context);
					int colorId = TitlePopupWindow.this.context.getResources().getColor(
							android.R.color.black);
					view.setTextColor(colorId);
					view.setTextSize(18);
					view.setPadding(15, 10, 0, 15);
					view.setGravity(Gravity.LEFT);
					view.setGravity(Gravity.CENTER_VERTICAL);
					view.setSingleLine(true);
				} else {
					view = (TextView) convertView;
				}

				IconText iconText = items.get(position);
				view.setText(iconText.text);
				view.setCompoundDrawablePadding(15);
				Drawable localDrawable = iconText.icon;
				view.setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);

				view.setHeight(itemHeight);
				return view;
			}
		});
	}

	public void showAsDropDownAt(View anchor) {
		anchor.getLocationOnScreen(anchorLocation);

		this.anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(),
				anchorLocation[1] + anchor.getHeight());

		if (itemsDirty) {
			initAdapter();
		}

		// x is screenWidth - gap - width/2; for screenWidth 1080 and width 400 that is 1080 - 10 -
		// 200 = 870. With the default WRAP_CONTENT width (-2), width/2 is -1, so x becomes
		// screenWidth - 9.
		showAtLocation(anchor, gravity, screenWidth - gap - (getWidth() / 2), offsetY);
	}

	public void addItem(IconText item) {
		// Null items are ignored and do not mark the list dirty.
		if (item == null) {
			return;
		}
		items.add(item);
		itemsDirty = true;
	}

	public void clearItems() {
		// Clearing an empty list leaves the dirty flag unchanged.
		if (!items.isEmpty()) {
			items.clear();
			itemsDirty = true;
		}
	}

	public IconText getItem2(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		this.selectListener = listener;
	}

	public interface ItemSelectListener {
		void onItemSelected(IconText item, int position);
	}
}
