/*
 * Full-screen filter popup that collects a minimum and maximum price and a set of goods-type tags,
 * then reports them to a FilterCallback as a SelectionRange. The constructor inflates the layout,
 * builds the views in initViews, attaches the button handlers in bindActions, and then creates the
 * inner PopupWindow that show() centers. Reset swaps in a new filter and empties the inputs.
 * Confirm checks the prices, fills the current filter, reports it and dismisses.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bean.SelectionRange;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FlowTagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class GoodsScreenPopup extends PopupWindow
{
	private Context context;
	private PopupWindow popupWindow;
	/**
	 * May be null; confirm then dismisses without reporting anything.
	 */
	private FilterCallback callback;
	//筛选项
	private SelectionRange filter = new SelectionRange();
	//类型
	private TagFlowLayout typeFlowLayout;
	//最低最高价
	private EditText minPriceEt, maxPriceEt;
	//重置、确定
	private TextView resetView, sureView;

	private View contentView;

	/**
	 * @param context 上下文
	 * @param callback 筛选确认回调
	 */
	public GoodsScreenPopup(Context context, FilterCallback callback)
	{
		super(context);
		this.context = context;

		this.callback = callback;

		contentView = LayoutInflater.from(context).inflate(R.layout.popup_goods_screen, null);

		// Must run before bindActions, which dereferences the views found here.
		initViews(contentView);
		bindActions();

		// A tap on the background layout dismisses; popupWindow is assigned below, before any
		// click can arrive.
		ConstraintLayout parentView = (ConstraintLayout) contentView.findViewById(R.id.parent_view_cl);
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Allows the soft keyboard for the price fields and resizes the popup content around it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * 绑定动作
	 */
	private void bindActions()
	{
		resetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filter = new SelectionRange();

				minPriceEt.setText("");
				maxPriceEt.setText("");
				typeFlowLayout.getSelectedList().clear();
				typeFlowLayout.getAdapter().notifyDataChanged();
			}
		});
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field counts as 0.0. Min empty and max "50" gives the range 0 to 50,
				// and both fields empty gives 0 to 0.
				double minPrice = 0.0, maxPrice = 0.0;
				try {
					if(!TextUtils.isEmpty(minPriceEt.getText().toString()))
					{
						minPrice = Double.parseDouble(minPriceEt.getText().toString());
					}
					if(!TextUtils.isEmpty(maxPriceEt.getText().toString()))
					{
						maxPrice = Double.parseDouble(maxPriceEt.getText().toString());
					}
				} catch (NumberFormatException e) {
					// Text that is not a number (a lone ".") is no price: the same toast, no filter.
					Toast.makeText(context, R.string.qsrzqdjgqj, Toast.LENGTH_SHORT).show();
					return;
				}
				// Trace: min "80" and max "50" gives 80 > 50, so a toast appears and the popup
				// stays open. Equal values such as 20 and 20 pass.
				if(minPrice > maxPrice)
				{
					Toast.makeText(context, R.string.qsrzqdjgqj, Toast.LENGTH_SHORT).show();
				}
				else
				{
					filter.setMinValue(minPrice);
					filter.setMaxValue(maxPrice);
					// Selected tags are identified by their position in the list built in
					// initViews.
					filter.setIds(typeFlowLayout.getSelectedList());
					if(callback != null)
						callback.onFilterConfirm(filter);
					popupWindow.dismiss();
				}
			}
		});
	}
	private void initViews(View root)
	{
		//保存筛选项 商品类型 INFO
		ArrayList<ItemInfo> types = new ArrayList<>();
		// Seven tags with codes "0" to "6" in list order; only the titles reach the adapter, so a
		// tag's position equals its code.
		types.add(new ItemInfo("0", context.getString(R.string.jinkanyouhuo)));
		types.add(new ItemInfo("1", context.getString(R.string.remai)));
		types.add(new ItemInfo("2", context.getString(R.string.jingwai)));
		types.add(new ItemInfo("3", context.getString(R.string.tejia)));
		types.add(new ItemInfo("4", context.getString(R.string.xianshiqianggou)));
		types.add(new ItemInfo("5", context.getString(R.string.jingxuan)));
		types.add(new ItemInfo("6", context.getString(R.string.yushou)));

		//保存筛选项 商品类型 String
		ArrayList<String> labelList = new ArrayList<>();
		for(int i = 0; i < types.size(); i ++)
		{
			labelList.add(types.get(i).getTitle());
		}

		typeFlowLayout = (TagFlowLayout) root.findViewById(R.id.flow_type_fl);
		FlowTagAdapter tagAdapter = new FlowTagAdapter(labelList, context, typeFlowLayout);
		typeFlowLayout.setAdapter(tagAdapter);
		minPriceEt = (EditText) root.findViewById(R.id.price_min_et);
		maxPriceEt = (EditText) root.findViewById(R.id.price_max_et);

		resetView = (TextView) root.findViewById(R.id.action_reset);
		sureView = (TextView) root.findViewById(R.id.action_sure);
	}

	public void show()
	{
		// Centered with no offset; the window is MATCH_PARENT in both directions.
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	public interface FilterCallback
	{
		/**
		 * Receives the popup's current filter object, which is replaced on the next reset.
		 */
		void onFilterConfirm(SelectionRange rang);
	}
}
