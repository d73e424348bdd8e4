/*
 * Builds and shows a full-screen bottom sheet where the user picks a goods item's spec tags,
 * purchase unit and quantity, then reports the choice through onSelectTagListener. The constructor
 * either uses spec groups handed in by the caller or asks GoodsSyncTask for them; replies reach
 * MyHandler, which rebuilds the groups (HANDLER_GET_SPECS) or stores one combination's price,
 * stock and image in specInfo (HANDLER_SEARCH_SPEC_INFO). Picked tags are joined with "_" into
 * mGoodsBean.specGroup and sent off as a new lookup, while unit rows and the +/- buttons keep
 * mGoodsBuyNum and each unit's per-cart-key count within the buy limits, the ShopCartManager total
 * and stock. What appears on screen is the inner mPopupWindow, shown by showPopup; confirming or
 * dismissing hands mGoodsBean and the parsed quantity to the listener.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.util.StringUtils2;
import app.bean.CurrencyBean;
import app.bean.GoodsBean2;
import app.bean.SalesBean;
import app.bean.GoodsSpec;
import app.bean.KeyValue;
import app.session.AccountManager2;
import app.order.http.GoodsSyncTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.adapter.TypeTagAdapter;

import tagflow.TagSelectListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the footer's minus and plus buttons; every other click
 * target in the sheet gets its own anonymous listener.
 */
public class TypeChoosePopup extends PopupWindow implements OnClickListener {

	/**
	 * Draws one row of tags per spec group; its groups, names and preselected positions are set in
	 * the constructor and set again when a HANDLER_GET_SPECS reply arrives.
	 */
	private TypeTagAdapter adapter;
	/**
	 * Root of the popup_type_choose layout and the content of mPopupWindow.
	 */
	View view;
	/**
	 * Footer holding the quantity field, minus/plus buttons, inventory text and unit rows; it is
	 * attached below the tag list.
	 */
	private View fView;
	/**
	 * Host activity, used for inflating, toasts, creating sync tasks and, in showPopup, as the
	 * decor view the sheet is shown over.
	 */
	Activity mContext;
	public RelativeLayout bg;
	/**
	 * Goods being configured; the sheet writes specGroup, specLabel, price, storage, priceInfo and
	 * unit data straight into it and passes it to the listener.
	 */
	GoodsBean2 mGoodsBean;
	onSelectTagListener tagListener;
	/**
	 * Written only by the tag-select callback; the constructor and the handler build same-named
	 * local strings instead.
	 */
	String choose;
	String tags;
	/**
	 * buyNum is the quantity text parsed as a float (1 when empty) on confirm and dismiss, and 0
	 * on tag changes; showShopCart is false only on dismiss; mIs_buy_now carries is_buy_now only
	 * from the confirm button.
	 */
	public static interface onSelectTagListener{
		public void onSelectTag(GoodsBean2 bean, float buyNum, boolean showShopCart, boolean mIs_buy_now);
	}

	/**
	 * Message code for the reply listing a spec-enabled goods' groups and their tags.
	 */
	private final static int HANDLER_GET_SPECS = 1;
	/**
	 * Message code for the reply with price, stock, image and unit details of one spec
	 * combination.
	 */
	protected final static int HANDLER_SEARCH_SPEC_INFO = 11;
	private MyHandler mHandler;
	/**
	 * When map and names are both null the groups are fetched or built from the goods' spec list;
	 * otherwise map is keyed by group index from 0 and names holds one label per group. bg is an
	 * optional backdrop shown while the sheet is open.
	 */
	public TypeChoosePopup(Activity context, Map<Integer, List<KeyValue>> map, List<String> names, GoodsBean2 bean, RelativeLayout bg){
		// Created before any GoodsSyncTask below, since each task posts its reply to this handler.
		mHandler = new MyHandler(mContext);
		discount = 1;
		// Stays empty until a spec-info reply arrives; refreshPrice run before that fails on its
		// first getString and its catch leaves the display unchanged.
		specInfo = new JSONObject();
		view = LayoutInflater.from(context).inflate(R.layout.popup_type_choose, null);
		mContext = context;
		mGoodsBean = bean;
		fView = LayoutInflater.from(mContext).inflate(R.layout.footerview_amount, null);
		// Looked up early because refreshMoreUnit, which may run a few lines below, writes into
		// this field.
		edit_num = (TextView) fView.findViewById(R.id.sales_num);
		types = (ListView)view.findViewById(R.id.lv_goods_types);
		
		// Maps a group index to the tag positions picked in it; the confirm button requires one
		// entry per group.
		selectTags = new HashMap<Integer, Set<Integer>>();
		if(map == null && names == null){
			maps = new HashMap<Integer, List<KeyValue>>();
			specs = new ArrayList<String>();
			// Spec-enabled goods fetch their groups asynchronously; other goods turn their own
			// spec list into a single local group right here.
			if(bean.specOpen == 1){
				GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_GET_SPECS, AccountManager2.getInstance().getStoreIdString());
				task.getGoodsSpec(bean.goodsId + "");
			}else{
			    //规格
			    discount = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
			    // Single-group mode: selecting a tag calls selectGoodsSpec locally instead of
			    // asking the server for combination info.
			    isOldSpecs = true;
			    specs.add(context.getString(R.string.guige));
			    List<KeyValue> values = new ArrayList<KeyValue>();
			    // Each GoodsSpec becomes a tag keyed by its specId and labelled by its name, all
			    // in group 0.
			    for (int i = 0; i < bean.getSpecList().size(); i++) {
                    GoodsSpec spec = bean.getSpecList().get(i);
                    values.add(new KeyValue(spec.specId + "", spec.name));
                }
			    maps.put(0, values);
			}
		}else{
			// names is edited in place below, so the caller's list sees the same removal and
			// replacement.
			maps = map;
			boolean is_deal_single_type = false;
			// A lone group whose name is 默认 or empty has no meaningful name; its label is replaced
			// depending on its values.
			if(names.size() == 1 && (names.get(0).equals("默认") || TextUtils.isEmpty(names.get(0)))){
				names.remove(0);
				// If that group also has exactly one value named 默认 or empty, the spec rows are
				// hidden and the label becomes empty; otherwise the group is labelled 规格.
				if(map.size() == 1 && map.get(0).size() == 1){
					KeyValue kv = map.get(0).get(0);
					if("默认".equalsIgnoreCase(kv.getValue()) || "".equalsIgnoreCase(kv.getValue())){
						hide_spec = true;
						// Multi-unit goods ask for the single value's info at once and mark
						// is_deal_single_type so the general lookup below is skipped.
						if(bean.isMoreUnit.equals("1")){
							is_deal_single_type = true;
							bean.specGroup = kv.getKey();
                            GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
                            task.getGoodsSpecInfo(bean.goodsId + "",kv.getKey());
						}
						// An empty label keeps specs the same length as maps even though the rows
						// are hidden.
						names.add("");
					}else{
						names.add("规格");
					}
				}else{
					names.add("规格");
				}
			}
			specs = names;
			// One entry per non-empty group, each the string "0", so the first tag of every group
			// starts out selected.
			selectedPos = new ArrayList<String>();
			String choose = "";
			String tags = "";
			// Example: group 0 [(12,Red),(13,Blue)] and group 1 [(7,L)] give choose "12_7", tags
			// "Red,L" and selectedPos ["0","0"].
			for (int i = 0; i < maps.size(); i++) {
				if(maps.get(i).size() > 0){
					if(i==0){
						choose += maps.get(i).get(0).getKey();
						tags += maps.get(i).get(0).getValue();
					}else{
						choose +=  "_" + maps.get(i).get(0).getKey();
						tags += "," + maps.get(i).get(0).getValue();
					}
					selectedPos.add(0 + "");
				}
			}
			// Skipped when the single-type branch above has already started its own lookup.
			if(!is_deal_single_type){
				GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
				// With no groups the goods' own spec is asked for: a plain spec list's chosen spec is its specId (the cart's key).
				task.getGoodsSpecInfo(bean.goodsId + "",choose.isEmpty() ? bean.getSpecKey() : choose);
				// Storing the default combination on the bean lets setSelectedSpecs below rebuild
				// the preselection from it.
				bean.specGroup = choose;
				bean.specLabel = tags;
				refreshMoreUnit();
			}
		}
		
		this.bg = bg;
 		// Recomputed here for both branches; with a stored discount of 9 the factor is 0.9.
 		discount = Double.valueOf(AccountManager2.getInstance().getDiscount()) / 10;
		seTags = new ArrayList<Integer>();
		// Two fixed decimals, so a price of 5 prints as "5.00".
		mDecimalFormat = new DecimalFormat("0.00");
		storeImageOptions = XunXinApplication.getPlainOptions();
		// Full-screen window created focusable; popup_bg inside it serves as the tap-to-close area
		// around the sheet.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // On Lollipop and later, sets PopupWindow's private mLayoutInScreen flag by reflection; if
        // the field is missing or inaccessible the stack trace is printed and the window keeps its
        // default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                field.setAccessible(true);
                field.set(mPopupWindow, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Turned non-focusable after creation, overriding the true passed to the constructor
        // above.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
		// A transparent background drawable, which PopupWindow uses when handling outside touches.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The slide animation is used only when an external backdrop exists; without one, popup_bg
		// is tinted a few lines below instead.
		if(this.bg != null){
			mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar); 
		}
		// Closing by any route hides the backdrop and reports the current quantity with
		// showShopCart false, even when confirm has already reported.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(TypeChoosePopup.this.bg != null){
					TypeChoosePopup.this.bg.setVisibility(View.GONE);
				}
				if(tagListener != null){
					float buy_count= 1;
					// An empty field counts as 1; any other text is parsed as a float.
					if(!TextUtils.isEmpty(edit_num.getText().toString())){
						buy_count = Float.parseFloat(edit_num.getText().toString());
					}
					tagListener.onSelectTag(mGoodsBean, buy_count, false, false);
				}
			}
		});
		// 阻止点击事件向下传递
		((RelativeLayout)view.findViewById(R.id.rl_goods_desc)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		icon = (ImageView)view.findViewById(R.id.iv_goods_icon);
		((ImageView)view.findViewById(R.id.close_spec_popup_iv)).setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        mPopupWindow.dismiss();
		    }
		});
		price = (TextView)view.findViewById(R.id.tv_goods_price);
		pre_price = (TextView)view.findViewById(R.id.tv_goods_pre_price);
		goods_number_or_barcode_tv = ((TextView)view.findViewById(R.id.goods_number_or_barcode_tv));
		name = (TextView)view.findViewById(R.id.tv_goods_type);
		confirm = (TextView)view.findViewById(R.id.tv_confirm);
		pv = (TextView)view.findViewById(R.id.tv_goods_pv);
		popup_bg = ((RelativeLayout)view.findViewById(R.id.popup_bg));
		// Without an external backdrop the sheet dims the screen itself with black at alpha 100 of
		// 255.
		if(this.bg == null){
			popup_bg.setBackgroundColor(Color.argb(100, 0, 0, 0));
		}
		// Tapping the dimmed area closes the sheet, which also fires the dismiss report above.
		popup_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		// Without goods, setup stops here: no price, quantity footer, unit rows or tag adapter are
		// set up.
		if(mGoodsBean == null){
			return;
		}
		DecimalUtil.displeyPV(mGoodsBean.getGoodsPv(), pv);
		name.setText(mGoodsBean.goodsDesc);
		// Goods with specs show the bean's display price; others show the raw price in 0.00
		// format.
		if (mGoodsBean.getSpecList().size() > 0 || mGoodsBean.specOpen == 1) {
			// 支持规格的
			price.setText(AccountManager2.getInstance().getCurrencySymbol()+mGoodsBean.getDisplayPrice());
		}else{
			// 不支持规格的
			price.setText(AccountManager2.getInstance().getCurrencySymbol()+mDecimalFormat.format(mGoodsBean.price));
		}

		// Shows the first image URL sized to 80x80 dp.
		Utils.loadImageOnWHdp(mContext, mGoodsBean.getImageUrls().get(0), icon, storeImageOptions, 80, 80);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every group must hold a selection unless the goods is in single-group mode or
				// its spec rows are hidden; otherwise the qxzgg toast is shown and nothing is
				// reported.
				if(selectTags.size() != maps.size() && !(isOldSpecs) && !hide_spec){
					Toast.makeText(mContext, R.string.qxzgg, Toast.LENGTH_LONG).show();
					return;
				}
				if(tagListener != null){
					float buy_count= 1;
					if(!TextUtils.isEmpty(edit_num.getText().toString())){
						buy_count = Float.parseFloat(edit_num.getText().toString());
					}
					// showShopCart is true here and is_buy_now reflects how showPopup was called.
					tagListener.onSelectTag(mGoodsBean, buy_count, true, is_buy_now);
					// Runs after the listener, so unit counts are re-clamped against the cart
					// total as it stands once the listener returns.
					initMoreUnit();
					mPopupWindow.dismiss();
				}
				
			}
		});
		
		mGoodsNumJianImg = (ImageView) fView.findViewById(R.id.sales_num_jian);
		mGoodsNumJiaImg = (ImageView) fView.findViewById(R.id.sales_num_jia);
		inventory = (TextView)fView.findViewById(R.id.tv_goods_inventory);
		edit_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showEditNumDialog();
			}
		});
		// mGoodsBuyNum is initialised to 1 before this constructor body runs, so the field starts
		// at the value 1.
		if (mGoodsBuyNum > 0) {
			edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
		}
		
		mGoodsNumJianImg.setOnClickListener(this);
		mGoodsNumJiaImg.setOnClickListener(this);
		more_unit_ll = (LinearLayout) fView.findViewById(R.id.more_unit_ll);
		more_unit_ll.removeAllViews();
		// Works out a starting count for every unit, but rows are added to the footer only for
		// multi-unit goods.
		for (int i = 0; i < mGoodsBean.getUnitList().size(); i++) {
			final CurrencyBean unitBean = mGoodsBean.getUnitList().get(i);
			final View more_unit_item = LayoutInflater.from(mContext).inflate(R.layout.more_unit_item, null);
			TextView unit_name = (TextView) more_unit_item.findViewById(R.id.unit_name);
			unit_name.setText(unitBean.name);
			// Starts at enough units to reach the minimum still missing: buyLimitMin 10 with 2
			// already in the cart and ratio 3 gives 8 > 3, so ceil(8/3) = 3 units; with ratio 8
			// the test 8 > 8 fails and the count is 1.
			if (mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) > unitBean.ratio) {
				unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.ceil((mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean))*1f/unitBean.ratio));
			}else{
				unitBean.putValue(mGoodsBean.getCartKey(), 1);
			}
			// Caps the count at what the maximum still allows: buyLimitMax 20 with 2 in the cart
			// leaves 18, and 3 units of ratio 8 (24) drop to floor(18/8) = 2.
			if (mGoodsBean.buyLimitMax > 0 && unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio > mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean)) {
				unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.floor((mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean))*1f/unitBean.ratio));
			}
			// The preselected unit decides the shown count and mGoodsBuyNum in base units, count ×
			// ratio, e.g. 2 units of ratio 6 give 12.
			if (unitBean.selected == 1) {
				more_unit_item.setSelected(true);
				edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
				mGoodsBuyNum = unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio;
			}
			// Picking another unit clears every unit's flag and row highlight, re-clamps this unit
			// to the maximum, updates the quantity and reloads prices for it; tapping the already
			// selected unit does nothing.
			more_unit_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (unitBean.selected == 0) {
						for (int j = 0; j < mGoodsBean.getUnitList().size(); j++) {
							mGoodsBean.getUnitList().get(j).selected = 0;
						}
						unitBean.selected = 1;
						for (int j = 0; j < more_unit_ll.getChildCount(); j++) {
							more_unit_ll.getChildAt(j).setSelected(false);
						}
						more_unit_item.setSelected(true);
						if (mGoodsBean.buyLimitMax > 0 && unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio > mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean)) {
							unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.floor((mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean))*1f/unitBean.ratio));
						}
						edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
						mGoodsBuyNum = unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio;
						mGoodsNumJianImg.setImageResource(R.drawable.goods_sub_seletor);
						mGoodsNumJiaImg.setImageResource(R.drawable.goods_add_seletor);
						// refreshPrice matches the newly selected unit against the
						// units_primary_id_N keys in specInfo.
						refreshPrice();
					}
				}
			});
			// Compared case-insensitively here, while other checks of isMoreUnit use equals.
			if(mGoodsBean.isMoreUnit.equalsIgnoreCase("1")){
				more_unit_ll.addView(more_unit_item);
			}
		}
		// Added before setAdapter below, which ListView required for footers on older Android
		// versions.
		types.addFooterView(fView);
		
		adapter = new TypeTagAdapter(mContext);
		// With hidden specs the adapter gets only the names and no tag groups.
		if(!hide_spec){
			adapter.setGoodsByType(maps);
		}
		adapter.setSpecNames(specs);
		adapter.getSelectListener().setOnSelectListener(new TagSelectListener() {
			
			@Override
			public void onTagSelect(int pos, Set<Integer> tags) {
				// Clearing every tag in a group removes the group, so the confirm check sees it as
				// unchosen.
				if(tags.size() == 0){
					selectTags.remove(pos);
				}else{
					selectTags.put(pos, tags);
				}
				// Only a full selection, one entry per group, leads to a spec change; anything
				// less clears the bean's combination.
				if(selectTags.size() == maps.size()){
					if(isOldSpecs){
						// Each selected tag position is passed to selectGoodsSpec as the spec
						// index.
						for (int seTag : tags) {
							selectGoodsSpec(seTag);
						}
					}else{
						// Starting from null, string concatenation yields "null_12_7" for picks 12
						// and 7; substring(5) below strips the five characters "null_" to leave
						// "12_7", and the label "null,Red,L" becomes "Red,L".
						choose = null;
						TypeChoosePopup.this.tags = null;
						for (int j = 0; j < maps.size(); j++) {
							// Groups are walked in index order 0..n-1, so the joined key lists tag
							// keys in group order.
							for (Integer index : selectTags.get(j)) {
								int itemPos = Integer.parseInt(index + "");
								choose += "_" + maps.get(j).get(itemPos).getKey();
								TypeChoosePopup.this.tags += "," + maps.get(j).get(itemPos).getValue();
							}
						}
						GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
						task.getGoodsSpecInfo(mGoodsBean.goodsId+"",choose.substring(5));
						mGoodsBean.specGroup = choose.substring(5);
						mGoodsBean.specLabel = TypeChoosePopup.this.tags.substring(5);
						refreshMoreUnit();
					}
					
					// Tag changes report quantity 0 with showShopCart true.
					if(tagListener != null){
						float buy_count= 0;
						tagListener.onSelectTag(mGoodsBean, buy_count, true, false);
					}
				}else{
					// An incomplete selection clears the combination so the listener sees no
					// chosen spec.
					mGoodsBean.specGroup = "";
					mGoodsBean.specLabel = "";
					if(tagListener != null){
						float buy_count= 0;
						tagListener.onSelectTag(mGoodsBean, buy_count, true, false);
					}
				}
			}
		});
		// If the bean already carries a specGroup and specLabel, this replaces selectedPos with
		// their positions and asks for that combination's info.
		setSelectedSpecs();
		// selectedPos stays null when the groups are still being fetched or the goods is in
		// single-group mode, so nothing is preselected then.
		if(selectedPos != null){
			Map<Integer, Set<Integer>> tagMap = new HashMap<Integer, Set<Integer>>();
			for (int i = 0; i < selectedPos.size(); i++) {
				Set<Integer> tags = new HashSet<Integer>();
				// Entry i of selectedPos is taken as the picked position in group i.
				tags.add(Integer.parseInt(selectedPos.get(i)));
				tagMap.put(i, tags);
			}
			selectTags = tagMap;
			adapter.setSpecValues(selectedPos);
		}
		// Single-group mode preselects the bean's current specId and applies its price and stock
		// at once.
		if(isOldSpecs){
			List<String> selected = new ArrayList<String>();
			selected.add(mGoodsBean.specId + "");
			adapter.setSpecValues(selected);
			selectGoodsSpec(mGoodsBean.specId);
		}
		types.setAdapter(adapter);
	}

	/**
	 * 批量商品输入数量
	 */
	private void showEditNumDialog() {
		// The field is prefilled with the selected unit's count for this cart key, or with
		// mGoodsBuyNum when no unit is selected.
		final ConfirmDialog dialog = new ConfirmDialog(mContext, "", 0);
		View view = LayoutInflater.from(mContext).inflate(R.layout.edit_goods_num_view, null);
		final EditText goods_num_et = (EditText) view.findViewById(R.id.goods_num_et);
		if(mGoodsBean.getSelectedUnit() != null){
			goods_num_et.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
		}else{
			goods_num_et.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
		}
		dialog.setContentView(view);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				if (!StringUtils2.isEmptyOrNull(goods_num_et.getText().toString())) {
					// Input of five or more characters is refused with the dpgmslbndyyw toast, so
					// "9999" and "1.25" pass while "10000" and "12.50" do not.
					if(goods_num_et.getText().toString().length() >= 5){
						Toast.makeText(mContext, R.string.dpgmslbndyyw, Toast.LENGTH_SHORT).show();
						return;
					}
					float value = Float.parseFloat(goods_num_et.getText().toString());
					// With a unit selected the input is in units and is converted to base units: 4
					// units of ratio 6 become 24, then checked against the minimum still missing
					// and the maximum left after the cart.
					if (mGoodsBean.getSelectedUnit()!=null) {
						value = value * mGoodsBean.getSelectedUnit().ratio;
						if (value < mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean)) {
							Toast.makeText(mContext, MessageFormat.format(mContext.getString(R.string.zdqdl__), mGoodsBean.buyLimitMin, mGoodsBean.baseUnitName), Toast.LENGTH_SHORT).show();
							return;
						} else if(value + ShopCartManager.getInstance().getGoodsNum(mGoodsBean) > mGoodsBean.buyLimitMax && mGoodsBean.buyLimitMax > 0){
							Toast.makeText(mContext, MessageFormat.format(mContext.getString(R.string.ccdcddzdqdl__), mGoodsBean.buyLimitMax, mGoodsBean.baseUnitName), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// mGoodsBuyNum holds base units, while the unit's stored value keeps the count
					// as typed.
					mGoodsBuyNum = value;
					if(mGoodsBean.getSelectedUnit() != null){
						mGoodsBean.getSelectedUnit().putValue(mGoodsBean.getCartKey(), Float.parseFloat(goods_num_et.getText().toString()));
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
					}else{
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
					}
					// The minus icon is shown as enabled only for a positive quantity.
					if (mGoodsBuyNum > 0) {
						mGoodsNumJianImg.setImageResource(R.drawable.goods_sub_seletor);
					} else {
						mGoodsNumJianImg.setImageResource(R.drawable.sales_num_jian_press);
					}
					dialog.dismiss();
				} else {
					Toast.makeText(mContext, "输入不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		}, R.string.queding);
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				// Cancelling hides the soft keyboard before closing the dialog.
				InputMethodManager imm = (InputMethodManager) goods_num_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(goods_num_et.getWindowToken(), 0);  
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
		goods_num_et.requestFocus();
		goods_num_et.selectAll();
		// After 200 ms, on the Timer's own thread, the keyboard is requested for the field; the
		// timer cancels itself on its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) goods_num_et
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(goods_num_et, 0);
			}
		}, 200);
	}
	
	/**
	 * Resets every unit's count for this cart key once a choice has been confirmed; the selected
	 * unit's count is written into the quantity field.
	 */
	private void initMoreUnit() {
		// With goods already in the cart, counts are only capped: buyLimitMax 30, cart 12 and
		// mGoodsBuyNum 6 leave 12, so 4 units of ratio 4 (16) drop to floor(12/4) = 3.
		if (ShopCartManager.getInstance().getGoodsNum(mGoodsBean) > 0) {
			for (int i = 0; i < mGoodsBean.getUnitList().size(); i++) {
				CurrencyBean unitBean = mGoodsBean.getUnitList().get(i);
				if (mGoodsBean.buyLimitMax > 0 && unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio > mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) - mGoodsBuyNum) {
					unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.floor((mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) - mGoodsBuyNum)*1f/unitBean.ratio));
				}
				if (unitBean.selected == 1) {
					edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
				}
			}
		}else{
			// With an empty cart every unit goes back to 1 and is then capped the same way.
			for (int i = 0; i < mGoodsBean.getUnitList().size(); i++) {
				CurrencyBean unitBean = mGoodsBean.getUnitList().get(i);
				unitBean.putValue(mGoodsBean.getCartKey(), 1);
				if (mGoodsBean.buyLimitMax > 0 && unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio > mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) - mGoodsBuyNum) {
					unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.floor((mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) - mGoodsBuyNum)*1f/unitBean.ratio));
				}
				if (unitBean.selected == 1) {
					edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
				}
			}
		}
	}

	/**
	 * Sets the quantity for the bean's current combination: a positive cart count restores the
	 * selected unit's stored count, otherwise fresh defaults are computed.
	 */
	private void refreshMoreUnit() {
		if (mGoodsBean.getCartCount() > 0) {
			if (mGoodsBean.getSelectedUnit() != null) {
				edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
				// mGoodsBuyNum becomes units × ratio of the selected unit.
				mGoodsBuyNum = mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey()) * mGoodsBean.getSelectedUnit().ratio;
			}
		} else 
		{
			// Adds 1 to the bean's cart count, so from 0 it becomes 1 and a later call takes the
			// restore branch above.
			mGoodsBean.setCartCount(mGoodsBean.getCartCount()+1);
			for (int i = 0; i < mGoodsBean.getUnitList().size(); i++) {
				CurrencyBean unitBean = mGoodsBean.getUnitList().get(i);
				// Same minimum and maximum rules as the constructor's unit loop, e.g. minimum 10,
				// nothing in the cart, ratio 4 gives ceil(10/4) = 3 units.
				if (mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean) > unitBean.ratio) {
					unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.ceil((mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean))*1f/unitBean.ratio));
				}else{
					unitBean.putValue(mGoodsBean.getCartKey(), 1);
				}
				if (mGoodsBean.buyLimitMax > 0 && unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio > mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean)) {
					unitBean.putValue(mGoodsBean.getCartKey(), (int) Math.floor((mGoodsBean.buyLimitMax - ShopCartManager.getInstance().getGoodsNum(mGoodsBean))*1f/unitBean.ratio));
				}
				if (unitBean.selected == 1) {
					edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
					mGoodsBuyNum = unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio;
				}
			}
		}
	}

	/**
	 * Called when the sheet opens so the field and mGoodsBuyNum follow the selected unit's stored
	 * count; without a selected unit both are left as they are.
	 */
	private void refreshMoreUnitBuyNum() {
		if (mGoodsBean.getSelectedUnit() != null) {
			CurrencyBean unitBean = mGoodsBean.getSelectedUnit();
			edit_num.setText(StringUtils2.formatFloatThreePlaces(unitBean.getValue(mGoodsBean.getCartKey())));
			mGoodsBuyNum = unitBean.getValue(mGoodsBean.getCartKey()) * unitBean.ratio;
		}
	}

	/**
	 * Rebuilds price, promotion, stock, barcode and PV from specInfo for the selected unit; any
	 * missing key or parse error in the base fields ends the whole method through the outer catch
	 * with nothing shown.
	 */
	private void refreshPrice() {
		try {
			String goodsPrice = specInfo.getString("goods_price");
			String thumb = specInfo.getString("thumb");
			String stock = specInfo.getString("stock");
			String promotePrice;
			// new_price wins over goods_promoteprice when present and not JSON null.
			if (!specInfo.isNull("new_price")) {
				promotePrice = specInfo.getString("new_price");
			} else {
				promotePrice = specInfo.getString("goods_promoteprice");
			}
			String goodsPv = specInfo.getString("goods_pv");
			String barcode = specInfo.getString("goods_barcode");
			String number = specInfo.getString("goods_number");
			mGoodsBean.selectedUnitPrimaryId = mGoodsBean.getSelectedUnit().id;
			// Unit id "0" stands for the base unit, which keeps the base fields and takes the base
			// unit name; any other id is compared with the three numbered unit slots.
			if (!mGoodsBean.selectedUnitPrimaryId.equalsIgnoreCase("0")) {
				// 按所选单位（_1、_2、_3）取对应的价格、条码和单位信息，PV = 售价 - 成本
				mGoodsBean.selectedUnitRatio = "" + mGoodsBean.getSelectedUnit().ratio;
				// Each slot sits in its own try, so a slot whose keys are missing is skipped
				// without affecting the others.
				try {
					if (mGoodsBean.selectedUnitPrimaryId.equalsIgnoreCase(specInfo.getString("units_primary_id_1"))) {
						goodsPrice = specInfo.getString("goods_price_1");
						promotePrice = !specInfo.isNull("new_price_1") ? specInfo.getString("new_price_1")
								: specInfo.getString("goods_promoteprice_1");
						barcode = specInfo.getString("goods_barcode_1");
						mGoodsBean.goodsUnitsId = specInfo.getString("units_id_1");
						mGoodsBean.goodsUnitsName = specInfo.getString("units_name_1");
						// PV is sale price minus cost: promotion "8.5" with cost "6" gives 2.5; a
						// promotion of "0" or empty falls back to the regular price.
						double salePrice = !TextUtils.isEmpty(promotePrice) && !promotePrice.equalsIgnoreCase("0")
								? Double.parseDouble(promotePrice) : Double.parseDouble(goodsPrice);
						String cost = specInfo.getString("goods_cost_1");
						goodsPv = String.valueOf(salePrice - (!TextUtils.isEmpty(cost) ? Double.parseDouble(cost) : 0.0));
					}
				} catch (Exception e) {
				}
				try {
					if (mGoodsBean.selectedUnitPrimaryId.equalsIgnoreCase(specInfo.getString("units_primary_id_2"))) {
						goodsPrice = specInfo.getString("goods_price_2");
						promotePrice = !specInfo.isNull("new_price_2") ? specInfo.getString("new_price_2")
								: specInfo.getString("goods_promoteprice_2");
						barcode = specInfo.getString("goods_barcode_2");
						mGoodsBean.goodsUnitsId = specInfo.getString("units_id_2");
						mGoodsBean.goodsUnitsName = specInfo.getString("units_name_2");
						double salePrice = !TextUtils.isEmpty(promotePrice) && !promotePrice.equalsIgnoreCase("0")
								? Double.parseDouble(promotePrice) : Double.parseDouble(goodsPrice);
						String cost = specInfo.getString("goods_cost_2");
						goodsPv = String.valueOf(salePrice - (!TextUtils.isEmpty(cost) ? Double.parseDouble(cost) : 0.0));
					}
				} catch (Exception e) {
				}
				try {
					if (mGoodsBean.selectedUnitPrimaryId.equalsIgnoreCase(specInfo.getString("units_primary_id_3"))) {
						goodsPrice = specInfo.getString("goods_price_3");
						promotePrice = !specInfo.isNull("new_price_3") ? specInfo.getString("new_price_3")
								: specInfo.getString("goods_promoteprice_3");
						barcode = specInfo.getString("goods_barcode_3");
						mGoodsBean.goodsUnitsId = specInfo.getString("units_id_3");
						mGoodsBean.goodsUnitsName = specInfo.getString("units_name_3");
						double salePrice = !TextUtils.isEmpty(promotePrice) && !promotePrice.equalsIgnoreCase("0")
								? Double.parseDouble(promotePrice) : Double.parseDouble(goodsPrice);
						String cost = specInfo.getString("goods_cost_3");
						goodsPv = String.valueOf(salePrice - (!TextUtils.isEmpty(cost) ? Double.parseDouble(cost) : 0.0));
					}
				} catch (Exception e) {
				}
			} else {
				mGoodsBean.goodsUnitsName = mGoodsBean.baseUnitName;
			}
			// newPrice is reset before each computation so an earlier promotion does not linger.
			if (mGoodsBean.priceInfo != null) {
				mGoodsBean.priceInfo.newPrice = 0;
			} else {
				mGoodsBean.priceInfo = new SalesBean();
				mGoodsBean.priceInfo.newPrice = 0;
			}
			// An empty regular price falls back to the promotion price.
			String price_new = TextUtils.isEmpty(goodsPrice) ? promotePrice : goodsPrice;
			mGoodsBean.price = Double.parseDouble(price_new);
			// A non-zero promotion that differs from the regular price makes it the shown price
			// and keeps the regular one in newPrice, e.g. 10 and 8 give price 8 and newPrice 10;
			// state is marked only when the account is not a partner.
			if (Double.parseDouble(promotePrice) != 0 && !Double.valueOf(promotePrice).equals(mGoodsBean.price)) {
				// 商品中有活动
				mGoodsBean.priceInfo.newPrice = mGoodsBean.price;
				mGoodsBean.price = Double.parseDouble(promotePrice);
				if (AccountManager2.getInstance().getIsPartner() != 1) {
					mGoodsBean.state = 1;
				}
			}
			mGoodsBean.customTitle = thumb;
			// Unparseable stock or PV leaves the bean's previous storage and goodsPv in place.
			try {
				mGoodsBean.storage = Integer.parseInt(stock);
				mGoodsBean.goodsPv = Double.parseDouble(goodsPv);
			} catch (Exception e) {
			}
			// newPrice goes in as the struck-through market price shown by upDateInfo.
			upDateInfo(stock, mGoodsBean.price + "", thumb, mGoodsBean.priceInfo.newPrice + "", number, barcode);
		} catch (Exception e) {
		}
	}
	
	private PopupWindow mPopupWindow;
	TextView price, pre_price,name, inventory,confirm,pv, edit_num;
	ImageView icon;
	private RelativeLayout popup_bg;
	private LinearLayout more_unit_ll;
	/**
	 * Turns the bean's stored specGroup back into tag positions and fetches that combination's
	 * info; an empty group or label leaves the preselection alone.
	 */
	private void setSelectedSpecs(){
		if(!mGoodsBean.specGroup.equals("") && mGoodsBean.specGroup != null && !"".equals(mGoodsBean.specLabel)){
			selectedPos = new ArrayList<String>();
			// "12_7" splits into ["12","7"]; in group i each tag whose key equals part i adds its
			// position, so groups without a match add nothing.
			String []index = mGoodsBean.specGroup.split("_");
			for (int i = 0; i < maps.size(); i++) {
				for (int j = 0; j < maps.get(i).size(); j++) {
					if(maps.get(i).get(j).getKey().equals(index[i])){
						selectedPos.add(j+"");
					}
				}
			}
			GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
			task.getGoodsSpecInfo(mGoodsBean.goodsId+"",mGoodsBean.specGroup);
		}
	}
	/**
	 * Group index to its tags; every access uses get(i) for i below size(), so keys must run from
	 * 0 without gaps.
	 */
	Map<Integer, List<KeyValue>> maps;
	Map<Integer, Set<Integer>> selectTags;
	boolean isOldSpecs;
	/**
	 * Set when the only group has a single default or empty value; its rows are not shown and
	 * confirm needs no selection.
	 */
	private boolean hide_spec;
	List<String> specs;
	/**
	 * Preselected tag positions as strings, one per group in order.
	 */
	List<String> selectedPos;
	List<Integer> seTags;
	private double discount;
	private DecimalFormat mDecimalFormat;
	private DisplayImageOptions storeImageOptions ;
	private TextView goods_number_or_barcode_tv;
	ListView types;
	
	private ImageView mGoodsNumJianImg;
	private ImageView mGoodsNumJiaImg;
	/**
	 * Makes the whole activity window translucent by bgAlpha and turns on dimming behind it.
	 */
	public void backgroundAlpha(Activity context, float bgAlpha){
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.sales_num_jian:
				// With a unit selected the count never drops below 1; the minus icon switches to
				// its pressed look instead.
				if ((mGoodsBean.getSelectedUnit() != null && mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey()) <= 1)) {
					mGoodsNumJianImg.setImageResource(R.drawable.subtract_press);
					return;
				}
				// Steps down by one unit ratio and undoes the step if it falls under the minimum
				// still missing: minimum 10, cart 4, quantity 8, ratio 2 gives 6, allowed; the
				// next step to 4 goes back to 6 with the zdqdl__ toast.
				mGoodsBuyNum -= mGoodsBean.getUnitRatio();
				if (mGoodsBuyNum < mGoodsBean.buyLimitMin - ShopCartManager.getInstance().getGoodsNum(mGoodsBean)) {
					mGoodsBuyNum += mGoodsBean.getUnitRatio();
					mGoodsNumJianImg.setImageResource(R.drawable.subtract_press);
					Toast.makeText(mContext, MessageFormat.format(mContext.getString(R.string.zdqdl__), mGoodsBean.buyLimitMin, mGoodsBean.baseUnitName), Toast.LENGTH_SHORT).show();
				} else{
					if(mGoodsBean.getSelectedUnit() != null){
						mGoodsBean.getSelectedUnit().putValue(mGoodsBean.getCartKey(), mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey()) - 1);
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
					}else{
						// Without a selected unit the quantity never shows less than 1.
						if (mGoodsBuyNum < 1) {
							mGoodsBuyNum = 1;
						}
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
					}
					mGoodsNumJiaImg.setImageResource(R.drawable.goods_add_seletor);
				}
				break;
			case R.id.sales_num_jia:
				// The maximum is checked only with a selected unit, on quantity + ratio + cart:
				// maximum 20, cart 10, quantity 9 and ratio 2 give 21, so the step is refused.
				if(mGoodsBean.getSelectedUnit() != null){
					float buyNum = mGoodsBuyNum + mGoodsBean.getUnitRatio();
					buyNum += ShopCartManager.getInstance().getGoodsNum(mGoodsBean);
					if(buyNum > mGoodsBean.buyLimitMax && mGoodsBean.buyLimitMax > 0){
						mGoodsNumJiaImg.setImageResource(R.drawable.add_press);
						Toast.makeText(mContext, MessageFormat.format(mContext.getString(R.string.ccdcddzdqdl__), mGoodsBean.buyLimitMax, mGoodsBean.baseUnitName), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A storage of -1 is shown as ample stock elsewhere, so here it skips the stock
				// check and always adds one step.
				if (mGoodsBean.storage != -1) {
					if ((mGoodsBuyNum + mGoodsBean.getUnitRatio()) <= mGoodsBean.storage) {
						mGoodsBuyNum += mGoodsBean.getUnitRatio();
						if(mGoodsBean.getSelectedUnit() != null){
							mGoodsBean.getSelectedUnit().putValue(mGoodsBean.getCartKey(), mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey()) + 1);
							edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
						}else{
							edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
						}
						mGoodsNumJianImg.setImageResource(R.drawable.goods_sub_seletor);
					} else {
					    // When the step would pass stock, a selected unit only greys the plus
					    // icon, while a plain quantity is clamped to the stock amount.
					    if(mGoodsBean.getSelectedUnit() != null){
	                        mGoodsNumJiaImg.setImageResource(R.drawable.add_press);
	                    }else{
	                        mGoodsBuyNum = mGoodsBean.storage;
	                        edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
	                    }
						Toast.makeText(mContext, R.string.kucunbuzu, Toast.LENGTH_SHORT).show();
					}
					// Reaching stock greys the plus icon so the limit is visible before the next
					// tap.
					if(mGoodsBuyNum >= mGoodsBean.storage){
						mGoodsNumJiaImg.setImageResource(R.drawable.add_press);
					}
				}else{
					mGoodsBuyNum += mGoodsBean.getUnitRatio();
					if(mGoodsBean.getSelectedUnit() != null){
						mGoodsBean.getSelectedUnit().putValue(mGoodsBean.getCartKey(), mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey()) + 1);
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBean.getSelectedUnit().getValue(mGoodsBean.getCartKey())));
					}else{
						edit_num.setText(StringUtils2.formatFloatThreePlaces(mGoodsBuyNum));
					}
					mGoodsNumJianImg.setImageResource(R.drawable.goods_sub_seletor);
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * 线程处理
	 */
	class MyHandler extends Handler {
		/**
		 * Holds the activity weakly; the replies below read the outer popup's fields instead.
		 */
		WeakReference<Activity> mActivity;

		MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_SEARCH_SPEC_INFO: {//单商品多计量
	                // Each reply carries an ApiResult under the "result" key of the message data;
	                // failed results are ignored.
	                ApiResult result = (ApiResult) msg.getData().getSerializable("result");
	                if (result.isSuccess()) {
	                    JSONObject data = result.getJsonData();
	                    try {
	                        // Stored before anything else so refreshPrice and later unit changes
	                        // read this combination.
	                        specInfo = data.getJSONObject("datas");
	                        // Multi-unit goods go through refreshPrice; others take only the base
	                        // fields below.
	                        if (mGoodsBean.isMoreUnit.equals("1")) {
	                            refreshPrice();
	                        }else{
	                            String price = specInfo.getString("goods_price");
	                            String thumb = specInfo.getString("thumb");//商品图片
	                            String stock = specInfo.getString("stock");
	                            String promoteprice;
	                            if (!specInfo.isNull("new_price")) {
	                                promoteprice = specInfo.getString("new_price");
	                            } else {
	                                promoteprice = specInfo.getString("goods_promoteprice");
	                            }
	                            String pv = specInfo.getString("goods_pv");
	                            String barcode = specInfo.getString("goods_barcode");
	                            String number = specInfo.getString("goods_number");
	                            if (mGoodsBean.priceInfo != null) {
	                                mGoodsBean.priceInfo.newPrice = 0;
	                            } else {
	                                mGoodsBean.priceInfo = new SalesBean();
	                                mGoodsBean.priceInfo.newPrice = 0;
	                            }

	                            String price_new;
	                            if(TextUtils.isEmpty(price)){
	                                price_new = promoteprice;
	                            }else{
	                                price_new = price;
	                            }
	                            mGoodsBean.price = Double.parseDouble(price_new);
	                            // Promotion rule as in refreshPrice, except that state is set to 1
	                            // here without the partner check.
	                            if (Double.valueOf(promoteprice) != 0 && !Double.valueOf(promoteprice).equals(Double.valueOf(price_new))) {
	                                // 商品中有活动
	                                mGoodsBean.priceInfo.newPrice = Double.parseDouble(price_new);
	                                mGoodsBean.price = Double.parseDouble(promoteprice);
	                                mGoodsBean.state = 1;
	                            }
	                            mGoodsBean.customTitle = thumb;
	                            try {
	                                mGoodsBean.storage = Integer.parseInt(stock);
	                                mGoodsBean.goodsPv = Double.parseDouble(pv);
	                            } catch (Exception e) {
	                            }
	                            upDateInfo(stock, mGoodsBean.price + "", thumb, mGoodsBean.priceInfo.newPrice + "", number, barcode);
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
				        // Lets the window relayout after the texts and image changed.
				        mPopupWindow.update();
	                }
					break;
				}
				// Rebuilds the groups from a "datas" array of {type, info:[{id, title}]} entries,
				// applies the same default-name rules as the constructor and preselects each
				// group's first tag.
				case HANDLER_GET_SPECS: {
					ApiResult result = (ApiResult) msg.getData().getSerializable("result");
					if(result.isSuccess()){
						JSONObject data = result.getJsonData();
						try {
							// A JSON null "datas" leaves the sheet as it was; parse errors are
							// swallowed by the catch at the end.
							if(!data.isNull("datas")){
								Map<Integer, List<KeyValue>> map = new HashMap<Integer, List<KeyValue>>();
								specs = new ArrayList<String>();
								JSONArray goods = data.getJSONArray("datas");
								for (int i = 0; i < goods.length(); i++) {
									JSONObject type = goods.getJSONObject(i);
									String typetag =type.getString("type");
									specs.add(typetag);
									JSONArray info = type.getJSONArray("info");
									List<KeyValue> list = new ArrayList<KeyValue>();
									for (int k = 0; k < info.length(); k++) {
										JSONObject tag = info.getJSONObject(k);
										String typeTagId = tag.getString("id");
										String typeTagValue = tag.getString("title");
										KeyValue bean = new KeyValue(typeTagId, typeTagValue);
										list.add(bean);
									}
									map.put(i, list);
								}
								maps = map;
								boolean is_deal_single_type = false;
								if(specs.size() == 1 && (specs.get(0).equals("默认") || TextUtils.isEmpty(specs.get(0)))){
									specs.remove(0);
									if(map.size() == 1 && map.get(0).size() == 1){
										KeyValue kv = map.get(0).get(0);
										if("默认".equalsIgnoreCase(kv.getValue()) || "".equalsIgnoreCase(kv.getValue())){
											hide_spec = true;
											if(mGoodsBean.isMoreUnit.equals("1")){
												is_deal_single_type = true;
												mGoodsBean.specGroup = kv.getKey();
                                                GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
                                                task.getGoodsSpecInfo(mGoodsBean.goodsId + "",kv.getKey());
											}
											specs.add("");
										}else{
											specs.add("规格");
										}
									}else{
										specs.add("规格");
									}
								}
								selectedPos = new ArrayList<String>();
								String choose = "";
								String tags = "";
								for (int i = 0; i < maps.size(); i++) {
									if(maps.get(i).size() > 0){
										if(i==0){
											choose += maps.get(i).get(0).getKey();
											tags += maps.get(i).get(0).getValue();
										}else{
											choose +=  "_" + maps.get(i).get(0).getKey();
											tags += "," + maps.get(i).get(0).getValue();
										}
										selectedPos.add(0 + "");
									}
								}
								if(!is_deal_single_type){
									GoodsSyncTask task = new GoodsSyncTask(mContext, mHandler, HANDLER_SEARCH_SPEC_INFO, AccountManager2.getInstance().getStoreId() +"");
									// Unlike the constructor, the joined key is sent even when it
									// is empty.
									task.getGoodsSpecInfo(mGoodsBean.goodsId + "",choose);
									mGoodsBean.specGroup = choose;
									mGoodsBean.specLabel = tags;
									refreshMoreUnit();
								}
								if(!hide_spec){
									adapter.setGoodsByType(maps);
								}
								adapter.setSpecNames(specs);
								
								Map<Integer, Set<Integer>> tagMap = new HashMap<Integer, Set<Integer>>();
								for (int i = 0; i < selectedPos.size(); i++) {
									Set<Integer> tagSet = new HashSet<Integer>();
									tagSet.add(Integer.parseInt(selectedPos.get(i)));
									tagMap.put(i, tagSet);
								}
								selectTags = tagMap;
								adapter.setSpecValues(selectedPos);
								// Needed because the adapter's data changed after the list was
								// first shown.
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * Quantity in base units: with a selected unit it equals the unit count times the unit ratio.
	 */
	float mGoodsBuyNum = 1;//已选购量
	/**
	 * index is stored as the bean's specId and also used as a position in the spec list for the
	 * price texts.
	 */
	protected void selectGoodsSpec(int index){
		mGoodsBean.specId = index;
		if(mGoodsBean.getSelectedSpec() != null){
			mGoodsBean.price = mGoodsBean.getSelectedSpec().price;
			mGoodsBean.storage = mGoodsBean.getSelectedSpec().storage;
			mGoodsBean.priceInfo.newPrice = mGoodsBean.getSelectedSpec().costPrice;
		}
		if (mGoodsBean.getSpecList().size() > 0 || mGoodsBean.specOpen == 1) {
			// During a promotion the spec's costPrice is shown as the price and its regular price
			// is struck through.
			if (mGoodsBean.state > 0) {
				price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(mGoodsBean.getSpecList().get(index).costPrice));
				pre_price.setVisibility(View.VISIBLE);
				pre_price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(mGoodsBean.getSpecList().get(index).price));
				pre_price.getPaint().setFlags(pre_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				// 非促销
				pre_price.setVisibility(View.GONE);
				// Outside promotions the price text is set only when index is within the spec
				// list.
				if(index < mGoodsBean.getSpecList().size()){
					price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(mGoodsBean.getSpecList().get(index).price));
				}
			}
		}
		// PV is shown only when the account's PV display flag is 1.
		if(AccountManager2.getInstance().getPvShowCtrlInt() == 1){
			DecimalUtil.displeyPV(mGoodsBean.getGoodsPv(), pv);
		}
		
		// Stock -1 shows the chongzu label, any other stock shows its number, and no selected spec
		// shows buzu.
		if(mGoodsBean.getSelectedSpec()!= null && mGoodsBean.getSelectedSpec().storage != -1){
			inventory.setVisibility(View.VISIBLE);
			inventory.setText("(" + mContext.getString(R.string.kucun)+mGoodsBean.getSelectedSpec().storage + mContext.getString(R.string.jian) +")");
		}else if(mGoodsBean.getSelectedSpec() != null && mGoodsBean.getSelectedSpec().storage == -1){
			inventory.setText("(" + mContext.getString(R.string.kucun)+mContext.getString(R.string.chongzu) +")");
		}else{
			inventory.setText("(" + mContext.getString(R.string.kucun)+mContext.getString(R.string.buzu) +")");
		}
		
		
		// Number type "1" shows the spec's barcode, "2" its goods number, anything else clears the
		// line.
		if(mGoodsBean.getSelectedSpec() != null && AccountManager2.getInstance().getIsShowNumberType().equalsIgnoreCase("1") && !StringUtils2.isEmptyOrNull(mGoodsBean.getSelectedSpec().barcode)){
			goods_number_or_barcode_tv.setText(mContext.getString(R.string.sptxm) + " " + mGoodsBean.getSelectedSpec().barcode);
		}else if(mGoodsBean.getSelectedSpec() != null && AccountManager2.getInstance().getIsShowNumberType().equalsIgnoreCase("2") && !StringUtils2.isEmptyOrNull(mGoodsBean.getSelectedSpec().goodsNumber)){
			goods_number_or_barcode_tv.setText(mContext.getString(R.string.shangpinhuohao) + " " + mGoodsBean.getSelectedSpec().goodsNumber);
		}else{
			goods_number_or_barcode_tv.setText("");
		}
		mPopupWindow.update();
		// Recomputes the unit counts after the spec change.
		refreshMoreUnit();
	}
	
	private JSONObject specInfo;
    public void setOnSelectTagListener(onSelectTagListener onSelectTagListener){
		tagListener = onSelectTagListener;
	}
	/**
	 * Set by showPopup and passed to the listener only from the confirm button.
	 */
	private boolean is_buy_now;

	/**
	 * Shows the sheet at the bottom of the activity's decor view, shows the backdrop if present
	 * and reloads the selected unit's count.
	 */
	public void showPopup(boolean isGoods, boolean is_buy_now) {
		this.is_buy_now = is_buy_now;
		// Only a true flag relabels the confirm button; false leaves its current text.
		if(is_buy_now){
			confirm.setText(R.string.lijigoumai);
		}
		mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		if(bg != null){
			bg.setVisibility(View.VISIBLE);
		}
		refreshMoreUnitBuyNum();
	}
	/**
	 * Writes stock, code line, prices and image from strings; inventory and goods_price must parse
	 * as numbers, and a stock of -1 shows the kucunchongzu label.
	 */
	public void upDateInfo(String inventory,String goods_price,String image_url,String market_price,String goods_number,String goods_barcode) {
        if (Float.parseFloat(inventory) == -1) {
            this.inventory.setText("(" + mContext.getString(R.string.kucunchongzu) +")");
        }else{
            this.inventory.setText("(" + MessageFormat.format(mContext.getString(R.string.kucun_jian), inventory) + ")");
        }
        if (AccountManager2.getInstance().getIsShowNumberType().equalsIgnoreCase("1") && !StringUtils2.isEmptyOrNull(goods_barcode)){
            goods_number_or_barcode_tv.setText(mContext.getString(R.string.sptxm) + " " + goods_barcode);
        }else if (AccountManager2.getInstance().getIsShowNumberType().equalsIgnoreCase("2") && !StringUtils2.isEmptyOrNull(goods_number)){
            goods_number_or_barcode_tv.setText(mContext.getString(R.string.shangpinhuohao) + " " + goods_number);
        }else{
            goods_number_or_barcode_tv.setText("");
        }
        // With a promotion the struck-through market price appears only when the account's
        // show-original-price flag is "1".
        if (mGoodsBean.state > 0) {
            price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(Double.parseDouble(goods_price)));
            if (AccountManager2.getInstance().getShowOriginalPrice().equalsIgnoreCase("1")) {
                pre_price.setVisibility(View.VISIBLE);
                pre_price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(Double.parseDouble(market_price)));
                pre_price.getPaint().setFlags(pre_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                pre_price.setVisibility(View.GONE);
            }
        } else {
            // 非促销
            price.setText(AccountManager2.getInstance().getCurrencySymbol() + GoodsBean2.formatPrice(Double.parseDouble(goods_price)));
            pre_price.setVisibility(View.GONE);
        }
        // An empty image URL keeps the image already loaded.
        if (!TextUtils.isEmpty(image_url)) {
            ImageLoader.getInstance().displayImage(image_url, icon, storeImageOptions);
        }

    }
}
