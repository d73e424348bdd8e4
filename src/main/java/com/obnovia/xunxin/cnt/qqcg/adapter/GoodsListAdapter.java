/*
 * Binds a list of GoodsBean2 items to goods_list_item rows, choosing marks, prices, spec labels, a
 * rush countdown and cart controls for each row from the item's state, specId and spec list and
 * from mode flags that the constructor sets once. Quantity changes go through
 * ShopCartManager.addCart with a GoodsStockCallback. When a result arrives, the adapter updates
 * the row and then either starts a fly or drop animation on a CartFlyView attached to the
 * activity's decor view, or directly updates the cart bar and MainActivity's cartBadge and sends
 * refresh broadcasts. Collect toggles go out through GoodsCollectHttpInterface, and CartHandler
 * reads the reply together with the shared fields loveView, selectedGoods and loadingView that the
 * click wrote just before. setGoodsList has to run before rows can be inserted or removed, and
 * bindCartLayout before any cart-bar view is touched.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.callabex.lib.view.ConfirmDialog;
import com.callabex.lib.view.ConfirmDialog.OnButtonClickListener;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreConfirmOrderActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.view.CartFlyView;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.TypeChoosePopup;
import com.obnovia.xunxin.cnt.qqcg.util.TypeChoosePopup.onSelectTagListener;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.GoodsBean2;
import app.net.ApiResult;
import app.order.http.GoodsCollectHttpInterface;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.store.dao.ShopDao;
import app.util.StringUtils2;
import app.util.SystemUtil;
import callback.GoodsStockCallback;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GoodsListAdapter extends BaseAdapter {
	/**
	 * TAG is also passed as the second argument to both ConfirmDialog constructors in this
	 * adapter.
	 */
	protected static final String TAG = "GoodsListAdapter";
	protected static final int MODE_NORMAL = 0;
	protected static final int MODE_ALT = 1;

	private int layoutMode;
	/**
	 * Held by reference as given to setGoodsList, so insertGoods and removeGoods change the
	 * caller's list. It stays null until set, and getCount treats null as an empty list.
	 */
	private List<GoodsBean2> goodsList = null;
	/**
	 * The bean whose collect request is in flight. The heart click writes it and CartHandler reads
	 * it when the reply arrives, so a second click before that reply replaces it along with
	 * loveView.
	 */
	private GoodsBean2 selectedGoods = null;
	private View loadingView;
	/**
	 * Heart view of the row clicked last. On a successful reply CartHandler sets its selected
	 * state, which is what finally flips the heart on screen.
	 */
	private View loveView;
	Context context;
	private RelativeLayout cartLayout;
	private TextView shopNumView, allPriceView;
	ImageView carIcon;
	ImageView flyImage;
	/**
	 * Last total read from ShopCartManager.getTotalNum in the non-animated paths. It feeds the
	 * badge count and the cart-bar number, and it is not kept in step between those calls.
	 */
	private float cartCount = 0;
	private boolean searchMode = false;
	private boolean collectMode = false;
	/**
	 * Set to true only by bindCartLayout. While it is true, carIcon, shopNumView, allPriceView and
	 * cartLayout have been assigned, and the code reads them only under this flag.
	 */
	boolean cartBarShown = false;
	private boolean salesMode = false;
	private boolean shopcartMode = false;
	private boolean grapMode = false;
	private boolean mallCollectMode = false;
	/**
	 * Window position of the cart badge, used as the fly target when no cart bar is bound. A value
	 * with x below 50 or y below 100 counts as unknown, and that includes the initial {0, 0}.
	 */
	int[] cartLocation = new int[2];
	/**
	 * End point of the drop animation when no cart bar is bound. The constructors set y to the
	 * screen height, and x to six tenths of the width in default, sales and shopcart modes or 0 in
	 * the search, collect, grap and mall_collect modes.
	 */
	private int[] flyOffset = new int[2];
	/**
	 * Receives collect replies as messages and also runs the delayed fly and broadcast Runnables.
	 * Handler's no-argument constructor binds it to the looper of the thread that builds the
	 * adapter.
	 */
	private CartHandler handler = new CartHandler(this);
	Point screenSize;
	/**
	 * Two decimals, truncated rather than rounded because of RoundingMode.DOWN. For example 3.999
	 * formats as "3.99".
	 */
	private DecimalFormat priceFormat;
	/**
	 * Built only on API level 11 and above. animateFlyToCart and flyGoodsToCart test the same
	 * level before using it, so on older devices it stays null and they never reach it.
	 */
	private CartFlyView flyView;
	String shopId;
	private DisplayImageOptions imageOptions;


	/**
	 * Default-mode constructor: every mode flag stays false, so rows get the plain layout and no
	 * heart, delete button, discount text or countdown.
	 */
	public GoodsListAdapter(String shopId, Context ctx) {
		super();
		this.context = ctx;
		this.shopId = shopId;
		priceFormat = new DecimalFormat("0.00");
		priceFormat.setRoundingMode(RoundingMode.DOWN);
		// The screen size is read once here, and every later x and y derived from it is in the
		// same pixel units.
		this.screenSize = SystemUtil.getScreenSize(context);
		// The badge position is taken only if MainActivity and its badge exist. Otherwise
		// cartLocation stays {0, 0}, which the fly code treats as unknown and reads again later.
		if (MainActivity.getInstance() != null
				&& MainActivity.getInstance().cartBadge != null)
			MainActivity.getInstance().cartBadge.getLocationInWindow(cartLocation);
		// Integer division comes first. On a screen 1080 pixels wide this gives 1080 / 10 * 6 =
		// 648, and the drop animation subtracts a further 10.
		flyOffset[0] = screenSize.x / 10 * 6;
		flyOffset[1] = screenSize.y;
		imageOptions = XunXinApplication.getDelayedGoodsOptions();
		if (Build.VERSION.SDK_INT >= 11) {
			// shopNumView, allPriceView and cartLayout are still null at this point, so the fly
			// view receives nulls. bindCartLayout later builds a second fly view with the bound
			// views and replaces this reference.
			flyView = new CartFlyView(context, shopNumView, allPriceView,
					cartLayout, null);
			((ViewGroup) ((Activity) ctx).getWindow().getDecorView())
					.addView(flyView);
		}
	}

	/**
	 * Mode constructor. type is compared without regard to case against search, collect, grap,
	 * mall_collect, sales and shopcart. A null type throws at the first comparison, and an unknown
	 * one leaves every flag false with flyOffset at {0, 0}.
	 */
	public GoodsListAdapter(String shopId, Context ctx, String type) {
		super();
		this.context = ctx;
		this.shopId = shopId;
		this.screenSize = SystemUtil.getScreenSize(context);
		priceFormat = new DecimalFormat("0.00");
		priceFormat.setRoundingMode(RoundingMode.DOWN);
		imageOptions = XunXinApplication.getDelayedGoodsOptions();
		if (type.equalsIgnoreCase("search")) {
			searchMode = true;
			// In the list modes the drop target x is 0, so the drop ends at the left edge of the
			// screen.
			flyOffset[0] = 0;
			flyOffset[1] = screenSize.y;
		}
		if (type.equalsIgnoreCase("collect")) {
			collectMode = true;
			flyOffset[0] = 0;
			flyOffset[1] = screenSize.y;
		}

		if (type.equalsIgnoreCase("grap")) {
			grapMode = true;
			flyOffset[0] = 0;
			flyOffset[1] = screenSize.y;
		}
		if (type.equalsIgnoreCase("mall_collect")) {
			mallCollectMode = true;
			flyOffset[0] = 0;
			flyOffset[1] = screenSize.y;
		}
		if (type.equalsIgnoreCase("sales")) {
			salesMode = true;
			// Only the y coordinate of this on-screen reading survives, because the next statement
			// replaces x.
			if (MainActivity.getInstance() != null
					&& MainActivity.getInstance().cartBadge != null)
				MainActivity.getInstance().cartBadge
						.getLocationOnScreen(cartLocation);
			// The badge x is forced to seven tenths of the width less 15. For a width of 1080 that
			// gives 108 * 7 - 15 = 741, which is above the 50-pixel limit that marks a position as
			// unknown.
			cartLocation[0] = screenSize.x / 10 * 7 - 15;
			flyOffset[0] = screenSize.x / 10 * 6;
			flyOffset[1] = screenSize.y;
		}
		// Shopcart mode also shows the delete button and the fy views in each row. It also
		// switches the fallback broadcasts to the shop-number-and-price refresh.
		if (type.equalsIgnoreCase("shopcart")) {
			shopcartMode = true;
			screenSize = SystemUtil.getScreenSize(context);
			if (MainActivity.getInstance() != null
					&& MainActivity.getInstance().cartBadge != null)
				MainActivity.getInstance().cartBadge
						.getLocationInWindow(cartLocation);
			cartLocation[0] = screenSize.x / 10 * 7 - 15;
			flyOffset[0] = screenSize.x / 10 * 6;
			flyOffset[1] = screenSize.y;
			if (Build.VERSION.SDK_INT >= 11) {
				// The fly view built here carries the "is_shopcart" tag. Every other mode gets a
				// null tag, and only bindCartLayout uses "is_bigShopCart".
				flyView = new CartFlyView(context, shopNumView, allPriceView,
						cartLayout, "is_shopcart");
				((ViewGroup) ((Activity) ctx).getWindow().getDecorView())
						.addView(flyView);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				flyView = new CartFlyView(context, shopNumView, allPriceView,
						cartLayout, null);
				((ViewGroup) ((Activity) ctx).getWindow().getDecorView())
						.addView(flyView);
			}
		}
	}

	@Override
	public int getCount() {
		// Returning 0 while no list is set lets the adapter be attached to a ListView before
		// setGoodsList runs.
		if (goodsList == null)
			return 0;
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if no list is set or the position is out of range, because there is no guard here
		// like the one in getCount.
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever insertGoods or removeGoods changes
		// the list.
		return position;
	}

	
	/**
	 * Builds or reuses a row and then sets the visibility and text of nearly every child again. A
	 * recycled row would otherwise keep marks, prices and listeners from the item it showed
	 * before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied.
			view = LayoutInflater.from(context).inflate(
					R.layout.goods_list_item, null);
			// The holder caches every child view once per inflated row and travels with the row
			// through setTag, so later binds skip findViewById.
			GoodsViewHolder holder = new GoodsViewHolder();
			holder.goodsNameView = (TextView) view
					.findViewById(R.id.goods_name);
			holder.nowPriceView = (TextView) view
					.findViewById(R.id.goods_now_price);
			holder.originalPriceView = (TextView) view
					.findViewById(R.id.goods_price);
			holder.goodsImage = (ImageView) view.findViewById(R.id.goods_img);
			holder.grabMark = (ImageView) view.findViewById(R.id.goods_grab);
			holder.abroadMark = (ImageView) view.findViewById(R.id.is_abroad);
			holder.lowerMark = (ImageView) view.findViewById(R.id.goods_lower);
			holder.presellMark = (ImageView) view
					.findViewById(R.id.goods_presell);
			holder.hotMark = (ImageView) view.findViewById(R.id.goods_hot);
			holder.dragHandle = (LinearLayout) view
					.findViewById(R.id.drag_handle);
			holder.specMark = (ImageView) view.findViewById(R.id.is_spec);
			holder.noStorageMark = (ImageView) view
					.findViewById(R.id.no_storage);
			holder.addToShopButton = (ImageView) view
					.findViewById(R.id.add_to_shop);
			holder.gouNumLayout = (RelativeLayout) view
					.findViewById(R.id.gou_num_rl);
			holder.salesPlusButton = (ImageView) view
					.findViewById(R.id.sales_num_jia);
			holder.salesNumView = (TextView) view.findViewById(R.id.sales_num);
			holder.salesMinusButton = (ImageView) view
					.findViewById(R.id.sales_num_jian);
			holder.topView = view.findViewById(R.id.top_view);
			holder.listTopView = view.findViewById(R.id.goods_list_top_view);
			holder.loveView = view.findViewById(R.id.love);
			holder.dazheView = (TextView) view.findViewById(R.id.dazhe_tv);
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.goods_item_del);

			holder.touchInvalidView = view.findViewById(R.id.touch_invalid);
			holder.vipDiscountMark = (ImageView) view
					.findViewById(R.id.vip_discount);

			holder.rushLabel = (TextView) view.findViewById(R.id.rtv1);
			holder.rushTime1 = (TextView) view.findViewById(R.id.rush_time1);
			holder.time1Icon = (ImageView) view.findViewById(R.id.time1);
			holder.rushTime2 = (TextView) view.findViewById(R.id.rush_time2);
			holder.time2Icon = (ImageView) view.findViewById(R.id.time2);
			holder.rushTime3 = (TextView) view.findViewById(R.id.rush_time3);

			holder.specNameView = (TextView) view
					.findViewById(R.id.goods_spec_name);

			holder.fyLabelView = (TextView) view.findViewById(R.id.goods_fy_tv);
			holder.fyValueView = (TextView) view
					.findViewById(R.id.goods_fy_value);

			view.setTag(holder);
		} else
			view = convertView;

		final GoodsViewHolder holder = (GoodsViewHolder) view.getTag();
		// Only the first row shows a header: topView in search and sales modes, listTopView in
		// every other mode.
		if (position == 0 && (searchMode || salesMode)) {
			holder.topView.setVisibility(View.VISIBLE);
			holder.listTopView.setVisibility(View.GONE);
		} else if (position == 0) {
			holder.topView.setVisibility(View.GONE);
			holder.listTopView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.GONE);
			holder.listTopView.setVisibility(View.GONE);
		}

		// If the list has shrunk below this position, the row is returned with only its header
		// views updated.
		if (goodsList.size() <= position)
			return view;

		final GoodsBean2 goods = goodsList.get(position);
		if (goods.isAbroad == 1)
			holder.abroadMark.setVisibility(View.VISIBLE);
		else
			holder.abroadMark.setVisibility(View.GONE);

		if (goods.isBooking == 1) {
			holder.presellMark.setVisibility(View.VISIBLE);
		} else {
			holder.presellMark.setVisibility(View.GONE);
		}
		// The heart appears only in the collect, sales and mall_collect modes, and its selected
		// state follows goods.isLove.
		if (this.collectMode || salesMode || mallCollectMode) {
			holder.loveView.setVisibility(View.VISIBLE);

			if (goods.isLove == 1) {
				holder.loveView.setSelected(true);
			} else {
				holder.loveView.setSelected(false);
			}

			holder.loveView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A selected heart sends a removal request and an unselected one sends an add
					// request. goods.isLove changes at once, but the heart's selection changes
					// only when CartHandler gets a successful reply.
					if (holder.loveView.isSelected()) {

						if (loadingView != null)
							loadingView.setVisibility(View.VISIBLE);
						loveView = holder.loveView;
						goods.isLove = 0;
						selectedGoods = goods;
						// This passes 0 and the branch below passes 1, the same values
						// CartHandler's switch separates into the removal and the add result.
						GoodsCollectHttpInterface inter = new GoodsCollectHttpInterface(
								context, handler, 0, shopId);
						inter.updateCollect(selectedGoods);
					} else {

						if (loadingView != null)
							loadingView.setVisibility(View.VISIBLE);
						loveView = holder.loveView;
						goods.isLove = 1;
						selectedGoods = goods;
						GoodsCollectHttpInterface inter = new GoodsCollectHttpInterface(
								context, handler, 1, shopId);
						inter.updateCollect(selectedGoods);
					}
				}
			});
		}
		if (shopcartMode) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting asks for confirmation first. Nothing is removed unless the positive
					// button is pressed.
					final ConfirmDialog dialog = new ConfirmDialog(context, TAG, 1);
					dialog.setTitle(context
							.getString(R.string.qdcgwcycw));
					dialog.setMessage("");
					dialog.setPositiveButton(new OnButtonClickListener() {

						@Override
						public void onBtnClicked() {
							// Removal order: the cart manager first, then the badge is cleared
							// once the cart total reaches 0, then the ShopDao record, then this
							// adapter's list, and last three broadcasts that refresh the shop
							// number and price, the shop list and the class buy counts.
							ShopCartManager.getInstance().removeGoods(goods,
									false);
							if (ShopCartManager.getInstance().getTotalNum() == 0
									&& MainActivity.getInstance() != null
									&& MainActivity.getInstance().cartBadge != null)
								MainActivity.getInstance().cartBadge
										.setBadgeCount(0);
							ShopDao.getInstance().removeGoods(goods);
							// removeGoods also calls notifyDataSetChanged, so the row disappears
							// before the broadcasts go out.
							removeGoods(goods);
							Intent intent = CntUtils
									.newStoreIntent(shopId);
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
							context.sendBroadcast(intent);

							Intent intent2 = CntUtils
									.newStoreIntent(shopId);
							intent2.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
							context.sendBroadcast(intent2);

							Intent intent4 = CntUtils
									.newStoreIntent(shopId);
							intent4.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
							context.sendBroadcast(intent4);
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}, R.string.queding);

					dialog.setNegativeButton(new OnButtonClickListener() {
						@Override
						public void onBtnClicked() {
						}
					}, R.string.quxiao);
					dialog.show();

				}
			});

			// In shopcart mode DecimalUtil.displeyPVTwo fills the fy label and value from
			// getGoodsPv. In the other modes both views are hidden below.
			DecimalUtil.displeyPVTwo(goods.getGoodsPv(), holder.fyLabelView,
					holder.fyValueView);
		} else {
			holder.fyLabelView.setVisibility(View.GONE);
			holder.fyValueView.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);

		}
		
		// Items with specId below 1 and state 2, 1 or 5 get the lower mark with goods_lower_mark
		// and no VIP mark. Every other item, including any item with specId 1 or more, falls
		// through to the discount and partner logic at the end.
		if (goods.state == 2 && goods.specId < 1) {
			holder.vipDiscountMark.setVisibility(View.GONE);
			holder.lowerMark.setVisibility(View.VISIBLE);
			holder.lowerMark.setImageResource(R.drawable.goods_lower_mark);
			holder.grabMark.setVisibility(View.VISIBLE);
			// The spec path is taken when the item has any spec or specOpen is 1. Otherwise prices
			// come straight from priceInfo.newPrice and price, and the spec label is hidden.
			if (goods.getSpecList().size() > 0 || goods.specOpen == 1) {
				// In shopcart mode the current price is the effective price and the struck price
				// is the selected spec's price. This path reads getSelectedSpec().name without a
				// null test, so such items need a selected spec.
				if (shopcartMode) {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods
									.getEffectivePrice()));
					// Inside this branch state is 2, so goods.state > 0 holds and the struck
					// original price is shown whatever getShowOriginalPrice returns.
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods
										.getSelectedSpec().price));
						// OR-ing STRIKE_THRU_TEXT_FLAG into the paint flags draws the line through
						// the text. The plain branch further down clears the flag again on
						// recycled rows.
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					// A spec named "默认" shows no label. Any other name is wrapped as a space, the
					// guige string, and the name in curly quotes.
					if (goods.getSelectedSpec().name.equalsIgnoreCase("默认")) {
						holder.specNameView.setVisibility(View.GONE);
					} else {
						String specStr = " " + context.getString(R.string.guige)
								+ " “" + goods.getSelectedSpec().name + "”";
						holder.specNameView.setText(specStr);
						holder.specNameView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ goods.getDisplayPrice());
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ goods.getPriceRangeDisplay());
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					// Label choice outside shopcart mode: exactly one spec with specOpen not 1
					// shows that spec's name; specOpen 1 shows specLabel, the duoguige text when
					// specLabel is empty, or nothing when it is "默认"; more than one spec shows the
					// duoguige text; anything else hides the label.
					if (goods.getSpecList().size() == 1 && goods.specOpen != 1) {
						if (goods.getSelectedSpec() != null) {
							holder.specNameView.setText(goods.getSelectedSpec().name);
							holder.specNameView.setVisibility(View.VISIBLE);
						} else {
							holder.specNameView.setVisibility(View.GONE);
						}
					} else if (goods.specOpen == 1) {
						if (StringUtils2
								.isEmptyOrNull(goods.specLabel)) {
							holder.specNameView
									.setText(context.getString(R.string.duoguige));
							holder.specNameView.setVisibility(View.VISIBLE);
						} else if (goods.specLabel
								.equalsIgnoreCase("默认")) {
							holder.specNameView.setVisibility(View.GONE);
						} else {
							holder.specNameView.setText(goods.specLabel);
							holder.specNameView.setVisibility(View.VISIBLE);
						}

					} else if (goods.getSpecList().size() > 1) {
						holder.specNameView.setText(context
								.getString(R.string.duoguige));
						holder.specNameView.setVisibility(View.VISIBLE);
					} else {
						holder.specNameView.setVisibility(View.GONE);
					}
				}
			} else {

				// Without specs, the current price is priceInfo.newPrice and the struck original
				// is goods.price.
				holder.nowPriceView
						.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil
										.moneyToChinese(goods.priceInfo.newPrice));

				if (goods.state > 0
						|| AccountManager2.getInstance().getShowOriginalPrice()
								.equalsIgnoreCase("1")) {
					holder.originalPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods.price));
					holder.originalPriceView.getPaint().setFlags(
							holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.originalPriceView.setVisibility(View.VISIBLE);
				} else {
					holder.originalPriceView.setVisibility(View.GONE);
				}
				holder.specNameView.setVisibility(View.GONE);
			}
			// The discount figure is newPrice / price * 10, formatted with one decimal place into
			// the _zhe pattern.
			if (salesMode) {
				holder.dazheView.setVisibility(View.VISIBLE);
				Double d = (goods.priceInfo.newPrice / goods.price) * Double.valueOf(10);

				holder.dazheView.setText(MessageFormat.format(
						context.getString(R.string._zhe), String.format("%.1f",
								d)));
			} else {
				holder.dazheView.setVisibility(View.GONE);
			}

			// Countdown seconds are priceInfo.endTime minus the current epoch second. They are
			// worked out once per bind, so the digits change only when getView runs again.
			if (grapMode) {

				long currentSeconds = System.currentTimeMillis() / 1000;
				final long total = goods.priceInfo.endTime - currentSeconds;
				if (total > 0) {
					holder.rushLabel.setVisibility(View.VISIBLE);
					holder.rushLabel.setText("");

					holder.rushTime1.setVisibility(View.VISIBLE);
					holder.time1Icon.setVisibility(View.VISIBLE);
					holder.rushTime2.setVisibility(View.VISIBLE);
					holder.time2Icon.setVisibility(View.VISIBLE);
					holder.rushTime3.setVisibility(View.VISIBLE);

					// Splitting the seconds: 3725 gives hours 3725 / 3600 = 1, minutes (3725 -
					// 3600) / 60 = 2 and seconds 3725 - 120 - 3600 = 5, shown as "01", "02" and
					// "05". Values of 10 and more get no leading zero, and hours above 99 show
					// three or more digits.
					int hours = (int) (total / 3600);
					int minutes = (int) ((total - hours * 3600) / 60);
					int sencond = (int) (total - minutes * 60 - hours * 3600);
					if (hours > 0) {
						if (hours > 9) {
							holder.rushTime1.setText(String.valueOf(hours));
						} else {
							holder.rushTime1
									.setText("0" + String.valueOf(hours));
						}
					} else {
						holder.rushTime1.setText("00");
					}
					if (minutes > 0) {
						if (minutes > 9) {
							holder.rushTime2
									.setText(String.valueOf(minutes));
						} else {
							holder.rushTime2.setText("0"
									+ String.valueOf(minutes));
						}
					} else {
						holder.rushTime2.setText("00");
					}

					if (sencond > 9) {
						holder.rushTime3.setText(String.valueOf(sencond));
					} else {
						holder.rushTime3
								.setText("0" + String.valueOf(sencond));
					}
				} else {
					// Once endTime has passed, the three time fields and the two icons are hidden
					// and the label shows the qgyjs text.
					holder.rushLabel.setVisibility(View.VISIBLE);
					holder.rushLabel
							.setText(context.getString(R.string.qgyjs));
					holder.rushTime1.setVisibility(View.GONE);
					holder.time1Icon.setVisibility(View.GONE);
					holder.rushTime2.setVisibility(View.GONE);
					holder.time2Icon.setVisibility(View.GONE);
					holder.rushTime3.setVisibility(View.GONE);
				}
			} else {
				// Outside grap mode every countdown view is hidden, so recycled rows never show
				// stale digits here.
				holder.rushLabel.setVisibility(View.GONE);
				holder.rushTime1.setVisibility(View.GONE);
				holder.time1Icon.setVisibility(View.GONE);
				holder.rushTime2.setVisibility(View.GONE);
				holder.time2Icon.setVisibility(View.GONE);
				holder.rushTime3.setVisibility(View.GONE);
			}

		} else if (goods.state == 1 && goods.specId < 1) {
			holder.vipDiscountMark.setVisibility(View.GONE);
			holder.lowerMark.setVisibility(View.VISIBLE);
			holder.lowerMark.setImageResource(R.drawable.goods_lower_mark);
			if (goods.priceInfo.endTime >= (System.currentTimeMillis() / 1000)
					&& System.currentTimeMillis() / 1000 >= goods.priceInfo.startTime
					&& goods.priceInfo.longTime != 1
					) {
				holder.grabMark.setVisibility(View.VISIBLE);

				// The countdown is only refreshed while the rush sale is running.
				if (grapMode) {

					long currentSeconds = System.currentTimeMillis() / 1000;
					final long total = goods.priceInfo.endTime - currentSeconds;
					if (total > 0) {
						holder.rushLabel.setVisibility(View.VISIBLE);
						holder.rushLabel.setText("");

						holder.rushTime1.setVisibility(View.VISIBLE);
						holder.time1Icon.setVisibility(View.VISIBLE);
						holder.rushTime2.setVisibility(View.VISIBLE);
						holder.time2Icon.setVisibility(View.VISIBLE);
						holder.rushTime3.setVisibility(View.VISIBLE);

						int hours = (int) (total / 3600);
						int minutes = (int) ((total - hours * 3600) / 60);
						int sencond = (int) (total - minutes * 60 - hours * 3600);
						if (hours > 0) {
							if (hours > 9) {
								holder.rushTime1.setText(String.valueOf(hours));
							} else {
								holder.rushTime1
										.setText("0" + String.valueOf(hours));
							}
						} else {
							holder.rushTime1.setText("00");
						}
						if (minutes > 0) {
							if (minutes > 9) {
								holder.rushTime2
										.setText(String.valueOf(minutes));
							} else {
								holder.rushTime2.setText("0"
										+ String.valueOf(minutes));
							}
						} else {
							holder.rushTime2.setText("00");
						}

						if (sencond > 9) {
							holder.rushTime3.setText(String.valueOf(sencond));
						} else {
							holder.rushTime3
									.setText("0" + String.valueOf(sencond));
						}
					} else {
						holder.rushLabel.setVisibility(View.VISIBLE);
						holder.rushLabel
								.setText(context.getString(R.string.qgyjs));
						holder.rushTime1.setVisibility(View.GONE);
						holder.time1Icon.setVisibility(View.GONE);
						holder.rushTime2.setVisibility(View.GONE);
						holder.time2Icon.setVisibility(View.GONE);
						holder.rushTime3.setVisibility(View.GONE);
					}
				} else {
					holder.rushLabel.setVisibility(View.GONE);
					holder.rushTime1.setVisibility(View.GONE);
					holder.time1Icon.setVisibility(View.GONE);
					holder.rushTime2.setVisibility(View.GONE);
					holder.time2Icon.setVisibility(View.GONE);
					holder.rushTime3.setVisibility(View.GONE);
				}
			} else {
				// Outside the sale window the grab mark is hidden.
				holder.grabMark.setVisibility(View.GONE);

			}

			// From here on the price and spec handling for state 1 matches the state 2 branch, and
			// since state is 1 the struck original price is again shown unconditionally.
			if (goods.getSpecList().size() > 0 || goods.specOpen == 1) {
				if (shopcartMode) {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods
									.getEffectivePrice()));
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods
										.getSelectedSpec().price));
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					if (goods.getSelectedSpec().name.equalsIgnoreCase("默认")) {
						holder.specNameView.setVisibility(View.GONE);
					} else {
						String specStr = " " + context.getString(R.string.guige)
								+ " “" + goods.getSelectedSpec().name + "”";
						holder.specNameView.setText(specStr);
						holder.specNameView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ goods.getDisplayPrice());
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ goods.getPriceRangeDisplay());
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					if (goods.getSpecList().size() == 1 && goods.specOpen != 1) {
						if (goods.getSelectedSpec() != null) {
							holder.specNameView.setText(goods.getSelectedSpec().name);
							holder.specNameView.setVisibility(View.VISIBLE);
						} else {
							holder.specNameView.setVisibility(View.GONE);
						}
					} else if (goods.specOpen == 1) {
						if (StringUtils2
								.isEmptyOrNull(goods.specLabel)) {
							holder.specNameView
									.setText(context.getString(R.string.duoguige));
							holder.specNameView.setVisibility(View.VISIBLE);
						} else if (goods.specLabel
								.equalsIgnoreCase("默认")) {
							holder.specNameView.setVisibility(View.GONE);
						} else {
							holder.specNameView.setText(goods.specLabel);
							holder.specNameView.setVisibility(View.VISIBLE);
						}

					} else if (goods.getSpecList().size() > 1) {
						holder.specNameView.setText(context
								.getString(R.string.duoguige));
						holder.specNameView.setVisibility(View.VISIBLE);
					} else {
						holder.specNameView.setVisibility(View.GONE);
					}
				}
			} else {
				holder.nowPriceView
						.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil
										.moneyToChinese(goods.priceInfo.newPrice));
				if (goods.state > 0
						|| AccountManager2.getInstance().getShowOriginalPrice()
								.equalsIgnoreCase("1")) {
					holder.originalPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods.price));
					holder.originalPriceView.getPaint().setFlags(
							holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.originalPriceView.setVisibility(View.VISIBLE);
				} else {
					holder.originalPriceView.setVisibility(View.GONE);
				}
				holder.specNameView.setVisibility(View.GONE);
			}
			// The sales discount figure is computed the same way as for state 2.
			if (salesMode) {
				holder.dazheView.setVisibility(View.VISIBLE);
				Double d = (goods.priceInfo.newPrice / goods.price) * Double.valueOf(10);
				holder.dazheView.setText(MessageFormat.format(context.getString(R.string._zhe), String.format("%.1f", d)));
			} else
				holder.dazheView.setVisibility(View.GONE);
		} else if (goods.state == 5 && goods.specId < 1) {


			// State 5 shows the grab mark unconditionally and has no countdown handling. Its price
			// and spec logic matches the other marked states.
			holder.vipDiscountMark.setVisibility(View.GONE);
			holder.lowerMark.setVisibility(View.VISIBLE);
			holder.lowerMark.setImageResource(R.drawable.goods_lower_mark);
			holder.grabMark.setVisibility(View.VISIBLE);
			if (goods.getSpecList().size() > 0 || goods.specOpen == 1) {
				if (shopcartMode) {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods
									.getEffectivePrice()));
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods
										.getSelectedSpec().price));
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					if (goods.getSelectedSpec().name.equalsIgnoreCase("默认")) {
						holder.specNameView.setVisibility(View.GONE);
					} else {
						String specStr = " " + context.getString(R.string.guige)
								+ " “" + goods.getSelectedSpec().name + "”";
						holder.specNameView.setText(specStr);
						holder.specNameView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.nowPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ goods.getDisplayPrice());
					if (goods.state > 0
							|| AccountManager2.getInstance()
									.getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2
								.getInstance().getCurrencySymbol()
								+ goods.getPriceRangeDisplay());
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					if (goods.getSpecList().size() == 1 && goods.specOpen != 1) {
						if (goods.getSelectedSpec() != null) {
							holder.specNameView.setText(goods.getSelectedSpec().name);
							holder.specNameView.setVisibility(View.VISIBLE);
						} else {
							holder.specNameView.setVisibility(View.GONE);
						}
					} else if (goods.specOpen == 1) {
						if (StringUtils2
								.isEmptyOrNull(goods.specLabel)) {
							holder.specNameView
									.setText(context.getString(R.string.duoguige));
							holder.specNameView.setVisibility(View.VISIBLE);
						} else if (goods.specLabel
								.equalsIgnoreCase("默认")) {
							holder.specNameView.setVisibility(View.GONE);
						} else {
							holder.specNameView.setText(goods.specLabel);
							holder.specNameView.setVisibility(View.VISIBLE);
						}

					} else if (goods.getSpecList().size() > 1) {
						holder.specNameView.setText(context
								.getString(R.string.duoguige));
						holder.specNameView.setVisibility(View.VISIBLE);
					} else {
						holder.specNameView.setVisibility(View.GONE);
					}
				}
			} else {

				holder.nowPriceView
						.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil
										.moneyToChinese(goods.priceInfo.newPrice));

				if (goods.state > 0
						|| AccountManager2.getInstance().getShowOriginalPrice()
								.equalsIgnoreCase("1")) {
					holder.originalPriceView.setText(AccountManager2.getInstance()
							.getCurrencySymbol()
							+ DecimalUtil.moneyToChinese(goods.price));
					holder.originalPriceView.getPaint().setFlags(
							holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.originalPriceView.setVisibility(View.VISIBLE);
				} else {
					holder.originalPriceView.setVisibility(View.GONE);
				}
				holder.specNameView.setVisibility(View.GONE);
			}
			if (salesMode) {
				holder.dazheView.setVisibility(View.VISIBLE);
				Double d = (goods.priceInfo.newPrice / goods.price) * Double.valueOf(10);

				holder.dazheView.setText(MessageFormat.format(
						context.getString(R.string._zhe), String.format("%.1f",
								d)));
			} else {
				holder.dazheView.setVisibility(View.GONE);
			}

		} else {
			// The VIP discount mark appears only in shopcart mode, when getDiscount parses below
			// 10, state is 0 or less and the user is not a partner. A discount string that is not
			// a number makes Double.valueOf throw NumberFormatException.
			if (shopcartMode) {
				if (Double.valueOf(AccountManager2.getInstance().getDiscount()) < 10) {
					if (goods.state > 0) {
						holder.vipDiscountMark.setVisibility(View.GONE);
					} else {
						if (AccountManager2.getInstance().getIsPartner() == 1) {
							holder.vipDiscountMark.setVisibility(View.GONE);
						} else {
							holder.vipDiscountMark.setVisibility(View.VISIBLE);

						}
					}
				} else {
					holder.vipDiscountMark.setVisibility(View.GONE);
				}
			} else {
				holder.vipDiscountMark.setVisibility(View.GONE);
			}

			// The lower mark shows when the discount is below 10, for example "9.5", or when the
			// user is a partner. Its image is goods_lower_mark for state above 0, otherwise
			// partner_mark for partners and goods_vip_mark for everyone else.
			if (Double.valueOf(AccountManager2.getInstance().getDiscount()) < 10.0
					|| AccountManager2.getInstance().getIsPartner() == 1) {
				holder.lowerMark.setVisibility(View.VISIBLE);
				if (goods.state > 0) {
					holder.lowerMark.setImageResource(R.drawable.goods_lower_mark);

					
				} else {
					if (AccountManager2.getInstance().getIsPartner() == 1) {
						holder.lowerMark
								.setImageResource(R.drawable.partner_mark);
					} else {
						holder.lowerMark
								.setImageResource(R.drawable.goods_vip_mark);
					}
				}
				// The discount branch never shows the grab mark or the sales discount text, so
				// both are hidden even in sales mode.
				holder.grabMark.setVisibility(View.GONE);
				holder.dazheView.setVisibility(View.GONE);
				if (goods.getSpecList().size() > 0 || goods.specOpen == 1) {
					if (shopcartMode) {
						holder.nowPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods
										.getEffectivePrice()));
						if (goods.state > 0
								|| AccountManager2.getInstance()
										.getShowOriginalPrice()
										.equalsIgnoreCase("1")) {
							holder.originalPriceView.setText(AccountManager2
									.getInstance().getCurrencySymbol()
									+ DecimalUtil.moneyToChinese(goods
											.getSelectedSpec().price));
							holder.originalPriceView.getPaint().setFlags(
									holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							holder.originalPriceView.setVisibility(View.VISIBLE);
						} else {
							holder.originalPriceView.setVisibility(View.GONE);
						}
						if (goods.getSelectedSpec().name.equalsIgnoreCase("默认")) {
							holder.specNameView.setVisibility(View.GONE);
						} else {
							String specStr = " "
									+ context.getString(R.string.guige) + " “"
									+ goods.getSelectedSpec().name + "”";
							holder.specNameView.setText(specStr);
							holder.specNameView.setVisibility(View.VISIBLE);
						}
					} else {
						holder.nowPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ goods.getDisplayPrice());
						if (goods.state > 0
								|| AccountManager2.getInstance()
										.getShowOriginalPrice()
										.equalsIgnoreCase("1")) {
							holder.originalPriceView.setText(AccountManager2
									.getInstance().getCurrencySymbol()
									+ goods.getPriceRangeDisplay());
							holder.originalPriceView.getPaint().setFlags(
									holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							holder.originalPriceView.setVisibility(View.VISIBLE);
						} else {
							holder.originalPriceView.setVisibility(View.GONE);
						}
						if (goods.getSpecList().size() == 1 && goods.specOpen != 1) {
							if (goods.getSelectedSpec() != null) {
								holder.specNameView.setText(goods.getSelectedSpec().name);
								holder.specNameView.setVisibility(View.VISIBLE);
							} else {
								holder.specNameView.setVisibility(View.GONE);
							}
						} else if (goods.specOpen == 1) {
							if (StringUtils2
									.isEmptyOrNull(goods.specLabel)) {
								holder.specNameView.setText(context
										.getString(R.string.duoguige));
								holder.specNameView.setVisibility(View.VISIBLE);
							} else if (goods.specLabel
									.equalsIgnoreCase("默认")) {
								holder.specNameView.setVisibility(View.GONE);
							} else {
								holder.specNameView.setText(goods.specLabel);
								holder.specNameView.setVisibility(View.VISIBLE);
							}

						} else if (goods.getSpecList().size() > 1) {
							holder.specNameView.setText(context
									.getString(R.string.duoguige));
							holder.specNameView.setVisibility(View.VISIBLE);
						} else {
							holder.specNameView.setVisibility(View.GONE);
						}
					}
				} else {
					// In this no-spec branch the current text uses goods.price and the struck text
					// uses priceInfo.newPrice. The marked branches above use these two fields the
					// other way round.
					holder.nowPriceView
							.setText(AccountManager2.getInstance()
									.getCurrencySymbol()
									+ DecimalUtil
											.moneyToChinese(goods.price));
					// Here state can be 0 or less, so the struck price depends on
					// getShowOriginalPrice being "1".
					if (goods.state > 0
							|| AccountManager2.getInstance().getShowOriginalPrice()
									.equalsIgnoreCase("1")) {
						holder.originalPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods.priceInfo.newPrice));
						holder.originalPriceView.getPaint().setFlags(
								holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.originalPriceView.setVisibility(View.VISIBLE);
					} else {
						holder.originalPriceView.setVisibility(View.GONE);
					}
					holder.specNameView.setVisibility(View.GONE);
				}
			} else {
				// With no discount and no partner status, every mark is hidden and only the
				// current price is shown.
				holder.lowerMark.setVisibility(View.GONE);
				holder.grabMark.setVisibility(View.GONE);
				holder.dazheView.setVisibility(View.GONE);

				if (goods.getSpecList().size() > 0 || goods.specOpen == 1) {
					if (shopcartMode) {
						holder.nowPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ DecimalUtil.moneyToChinese(goods
										.getEffectivePrice()));
						// Plain rows clear the text and the strike-through flag, because a
						// recycled view may still carry both from a marked row.
						holder.originalPriceView.setText("");
						holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

						holder.originalPriceView.setVisibility(View.GONE);
						if (goods.getSelectedSpec().name.equalsIgnoreCase("默认")) {
							holder.specNameView.setVisibility(View.GONE);
						} else {
							String specStr = " "
									+ context.getString(R.string.guige) + " “"
									+ goods.getSelectedSpec().name + "”";
							holder.specNameView.setText(specStr);
							holder.specNameView.setVisibility(View.VISIBLE);
						}
					} else {
						holder.nowPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ goods.getDisplayPrice());
						holder.originalPriceView.setText("");
						holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

						holder.originalPriceView.setVisibility(View.GONE);
						if (goods.getSpecList().size() == 1 && goods.specOpen != 1) {
							if (goods.getSelectedSpec() != null) {
								holder.specNameView.setText(goods.getSelectedSpec().name);
								holder.specNameView.setVisibility(View.VISIBLE);
							} else {
								holder.specNameView.setVisibility(View.GONE);
							}
						} else if (goods.specOpen == 1) {
							if (StringUtils2
									.isEmptyOrNull(goods.specLabel)) {
								holder.specNameView
										.setText(context.getString(R.string.duoguige));
								holder.specNameView.setVisibility(View.VISIBLE);
							} else if (goods.specLabel
									.equalsIgnoreCase("默认")) {
								holder.specNameView.setVisibility(View.GONE);
							} else {
								holder.specNameView.setText(goods.specLabel);
								holder.specNameView.setVisibility(View.VISIBLE);
							}

						} else if (goods.getSpecList().size() > 1) {
							holder.specNameView.setText(context
									.getString(R.string.duoguige));
							holder.specNameView.setVisibility(View.VISIBLE);
						} else {
							holder.specNameView.setVisibility(View.GONE);
						}
					}
				} else {
					holder.nowPriceView
							.setText(AccountManager2.getInstance()
									.getCurrencySymbol()
									+ DecimalUtil.moneyToChinese(goods.price));
					holder.originalPriceView.setText("");
					holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

					holder.originalPriceView.setVisibility(View.GONE);

					holder.specNameView.setVisibility(View.GONE);
				}
			}
		}
		// The hot mark follows goods.isHot on every path.
		if (goods.isHot == 1) {
			holder.hotMark.setVisibility(View.VISIBLE);
		} else {
			holder.hotMark.setVisibility(View.GONE);
		}
		

		List<String> imgs = new ArrayList<String>();
		// Parsed URLs are stored back on the bean in imageUrls. On JSONException the empty list
		// made above is kept, and the default commom_goods image is shown.
		try {
			imgs = goods.parseImageUrls();
			goods.imageUrls = imgs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (imgs != null && imgs.size() > 0) {
			// Only the first image URL is loaded, sized to 100 by 100 through the shared
			// imageOptions.
			Utils.loadImageOnWHdp(context, imgs.get(0), holder.goodsImage,
					imageOptions, 100, 100);
		} else
			holder.goodsImage.setImageResource(R.drawable.commom_goods);

		// The row background is set to white again on every bind.
		holder.dragHandle.setBackgroundColor(Color.rgb(255, 255, 255));
		holder.goodsNameView.setText(goods.goodsName);
		// Outside shopcart mode, an item with several specs or an open spec choice and no
		// specGroup gets only the spec mark. The quantity controls stay hidden and all buying goes
		// through TypeChoosePopup.
		if (!shopcartMode
				&& (goods.getSpecList().size() > 1 || goods.specOpen == 1)
				&& StringUtils2.isEmptyOrNull(goods.specGroup)) {
			holder.gouNumLayout.setVisibility(View.GONE);
			holder.addToShopButton.setVisibility(View.GONE);
			holder.specMark.setVisibility(View.VISIBLE);

			holder.noStorageMark.setVisibility(View.GONE);
		
			holder.specMark.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup gets goods.copy() rather than the row's own bean, and the callback
					// works on the tagGoods it returns.
					TypeChoosePopup popup = new TypeChoosePopup((Activity)context, null, null, goods.copy(), null);
					popup.setOnSelectTagListener(new onSelectTagListener() {
						@Override
						public void onSelectTag(final GoodsBean2 tagGoods, float gouNum,
								boolean isShop, boolean isBuyNow) {

							// For buy-now, buyNowExtra is the requested count less what the cart
							// already holds, floored at 0. Asking for 3 with 1 in the cart gives
							// 2, and asking for 1 with 2 in the cart gives 0.
							if (isBuyNow) {
								tagGoods.setCartChecked(true);
								float existNum =  ShopCartManager.getInstance().refreshGoodsNum(tagGoods);
								final float buyNowExtra;
								if (gouNum > existNum)
									buyNowExtra = gouNum - existNum;
								else
									buyNowExtra = 0;

								ShopCartManager.getInstance().addCart(
										tagGoods,
										gouNum,
										AccountManager2.getInstance().getStoreIdString(),
										"quickBuy", new GoodsStockCallback() {
											@Override
											public void onResult(String remainAccount,
													int result) {
												// Here result 1 is the branch that continues. It
												// adds buyNowExtra, then opens StoreConfirmOrderActivity
												// with the item's cart key under "is_buy_now".
												if (result == 1) {
													if (tagGoods != null) {
														ShopCartManager
																.getInstance()
																.addNoOnShopCart(
																		tagGoods,
																		buyNowExtra,
																		context);
														Intent intent = CntUtils
																.newStoreIntent(
																		context,
																		StoreConfirmOrderActivity.class,
																		AccountManager2
																				.getInstance()
																				.getStoreIdString());
														intent.putExtra(
																"is_buy_now",
																tagGoods.getCartKey());
														context.startActivity(intent);
													}
												}
											}
										});

							} else if (gouNum > 0 && isShop) {
								ShopCartManager.getInstance().addCart(
										tagGoods,
										gouNum,
										AccountManager2.getInstance().getStoreIdString(),
										new GoodsStockCallback() {
											@Override
											public void onResult(String remainAccount,
													int result) {
												// On result 1 the difference between remainAccount
												// and the bean's count goes to addNoOnShopCart.
												// remainAccount "5" with a count of 3 gives 2, and a
												// string that is not a number makes parseFloat
												// throw.
												if (result == 1) {
													if (tagGoods != null) {
														float diff = Float
																.parseFloat(remainAccount)
																- tagGoods.getGouNum();
														ShopCartManager
																.getInstance()
																.addNoOnShopCart(tagGoods,
																		diff, context);
													}
												}
												// Result 0 only broadcasts a refresh of the shop
												// number and price for the current store.
												if (result == 0) {

													Intent intent = CntUtils
															.newStoreIntent(AccountManager2
																	.getInstance()
																	.getStoreIdString());
													intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
													context.sendBroadcast(intent);
												}
											}
										});

							}
						}
					});
					// The popup is shown from inside the spec mark's click handler, so it opens
					// only after a tap.
					popup.showPopup(false, false);
				}
			});
		} else {
			holder.specMark.setVisibility(View.GONE);
			// The spec mark gets an empty listener, so a recycled row cannot still call the popup
			// handler bound to an earlier item.
			holder.specMark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// The cart manager is asked to refresh the item before goods.gouNum is read just
			// below.
			ShopCartManager.getInstance().refreshGoodsNum(goods);
			// With a count of 0 the add button shows only when priceHideDesc is empty and
			// getPriceIsHide is not 1. Otherwise the row offers no cart control.
			if (goods.gouNum == 0) {
				holder.gouNumLayout.setVisibility(View.GONE);
				holder.noStorageMark.setVisibility(View.GONE);
				if (StringUtils2
						.isEmptyOrNull(goods.priceHideDesc)
						&& AccountManager2
								.getInstance().getPriceIsHide() != 1)
					holder.addToShopButton.setVisibility(View.VISIBLE);
				else
					holder.addToShopButton.setVisibility(View.GONE);
			} else {

				holder.noStorageMark.setVisibility(View.GONE);
				holder.gouNumLayout.setVisibility(View.VISIBLE);
				holder.addToShopButton.setVisibility(View.GONE);

				// A non-zero count shows the plus/minus layout with the count formatted to three
				// places.
				holder.salesNumView.setText(StringUtils2.formatFloatThreePlaces(goods.gouNum));

			}
		}
		// The listeners below use these aliases for the item and holder of this bind. A recycled
		// row gets new listeners on its next bind.
		final GoodsBean2 goodsRef = goods;
		final GoodsViewHolder holderCopy = holder;


		holder.salesNumView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Items with goodsState 0 get a toast instead of the quantity dialog.
				if (goodsRef.goodsState == 0) {
					Toast.makeText(context, R.string.gspyxj,
							Toast.LENGTH_SHORT).show();
				} else {
					// The edit dialog receives the row's own views so the callback can switch
					// between the add button and the quantity layout.
					showEditNumDialog(goodsRef, holderCopy.gouNumLayout, holderCopy.addToShopButton, holderCopy.salesNumView, holderCopy.salesPlusButton);
				}
			}
		});

		holder.addToShopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Adds one unit. In this callback result 0 is the branch that updates the row,
				// reveals the cart bar if one is bound and starts the fly animation.
				ShopCartManager.getInstance().addCart(goodsRef, 1f,
						new GoodsStockCallback() {
							@Override
							public void onResult(String remainAccount,
									int result) {
								if (result == 0) {
									float count = goodsRef.getGouNum();
									holderCopy.gouNumLayout
											.setVisibility(View.VISIBLE);
									holderCopy.addToShopButton
											.setVisibility(View.GONE);

									holderCopy.salesNumView
											.setText(StringUtils2.formatFloatThreePlaces(count));
									if (cartBarShown)
										cartLayout.setVisibility(View.VISIBLE);
									final int[] location = new int[2];

									// The clicked button's window position becomes the fly start
									// point. It is read before the 50 ms delay, so the later
									// Runnable still has it even if the row is rebound meanwhile.
									v.getLocationInWindow(location);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											flyGoodsToCart(
													flyImage,
													location,
													goodsRef,
													ShopCartManager
															.getInstance()
															.getTotalPrice());
										}
									}, 50);
								}
							}
						});
			}
		});
		holder.salesPlusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The plus button does the same as the add button but leaves the quantity layout
				// as it is.
				ShopCartManager.getInstance().addCart(goodsRef, 1f,
						new GoodsStockCallback() {
							@Override
							public void onResult(String remainAccount, int result) {
								if (result == 0) {
									float count = goodsRef.getGouNum();
									holderCopy.salesNumView
											.setText(StringUtils2.formatFloatThreePlaces(count));
									if (cartBarShown)
										cartLayout.setVisibility(View.VISIBLE);
									final int[] location = new int[2];

									v.getLocationInWindow(location);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											flyGoodsToCart(
													flyImage,
													location,
													goodsRef,
													ShopCartManager
															.getInstance()
															.getTotalPrice());
										}
									}, 50);
								}
							}
						});
			}
		});
		holder.salesMinusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes one unit. When result is 0 the count is shown again, and at 0 or below
				// the row goes back to the plain add button.
				ShopCartManager.getInstance().addCart(goodsRef, -1f,
						new GoodsStockCallback() {
							@Override
							public void onResult(String remainAccount, int result) {
								if (result == 0) {
									holderCopy.salesPlusButton
											.setImageResource(R.drawable.sales_jia_seletor);

									holderCopy.salesNumView
											.setText(StringUtils2.formatFloatThreePlaces(goodsRef.gouNum));
									if (goodsRef.gouNum <= 0) {
										holderCopy.gouNumLayout
												.setVisibility(View.GONE);
										holderCopy.addToShopButton
												.setVisibility(View.VISIBLE);
									} else {
										holderCopy.salesNumView
												.setText(StringUtils2.formatFloatThreePlaces(goodsRef.gouNum));
									}
									int[] location = new int[2];
									// With a cart bar the drop starts at the cart icon. Otherwise
									// it starts at the badge position, which is read again if
									// still unknown. If it stays unknown, location is null and
									// animateFlyToCart updates the counters without animation.
									if (cartBarShown) {
										carIcon.getLocationInWindow(location);
									} else {
										if (cartLocation[0] < 50
												|| cartLocation[1] < 100) {
											if (MainActivity.getInstance() != null
													&& MainActivity.getInstance().cartBadge != null)
												MainActivity.getInstance().cartBadge
														.getLocationInWindow(cartLocation);
											cartLocation[0] = screenSize.x / 10 * 7
													- 15;
										}
										// location now refers to the same array as the
										// cartLocation field, and animateFlyToCart only reads it.
										location = cartLocation;
										if (cartLocation[0] < 50
												|| cartLocation[1] < 100)
											location = null;
									}
									// A new ImageView replaces flyImage on every minus click, and
									// the add and plus handlers pass whatever this field currently
									// holds.
									flyImage = new ImageView(context);
									flyImage.setImageResource(R.drawable.add_to_shop_sign);
									animateFlyToCart(flyImage, location,
											goodsRef, ShopCartManager
													.getInstance()
													.getTotalPrice());
								}
							}
						});
			}
		});

		// mall_collect mode hides every quantity control after the steps above have set them, so
		// its rows cannot change the cart.
		if (mallCollectMode) {
			holder.salesMinusButton.setVisibility(View.GONE);
			holder.salesPlusButton.setVisibility(View.GONE);
			holder.addToShopButton.setVisibility(View.GONE);
			holder.salesNumView.setVisibility(View.GONE);
		}

		// When both price texts are the same string, the struck original is hidden so the price is
		// not shown twice.
		if (holder.nowPriceView
				.getText()
				.toString()
				.equalsIgnoreCase(holder.originalPriceView.getText().toString())) {
			holder.originalPriceView.setVisibility(View.GONE);
		}
			return view;
		}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setGoodsList(List<GoodsBean2> goodsList) {

		// Only the reference is stored and no change notification is sent, so the caller must call
		// notifyDataSetChanged.
		this.goodsList = goodsList;

	}

	// Runs the drop animation when a start location is known, otherwise updates the cart counters directly.
	final void animateFlyToCart(View flyImg, int[] location, GoodsBean2 goods,
			double totalPrice) {
		// With a cart bar the drop ends at x -10, y flyOffset[1] + 10. Otherwise it ends at
		// flyOffset x less 10, which is 638 on a 1080-pixel-wide screen, at the screen height, and
		// outside the sales and shopcart modes it starts 20 pixels higher than the touch point. A
		// non-null location with API 11 or above implies flyView exists, because the constructors
		// build it under the same check.
		if (location != null && Build.VERSION.SDK_INT >= 11) {
			int startY = location[1];
			int endX;
			int endY;
			if (cartBarShown) {
				endY = flyOffset[1] + 10;
				endX = -10;
			} else {
				endX = flyOffset[0] - 10;
				endY = flyOffset[1];
				if (!(salesMode || shopcartMode)) {
					startY = location[1] - 20;
				}
			}
			flyView.startDropAnimation(location[0], startY, endX, endY,
					ShopCartManager.getInstance().getTotalNum(), totalPrice);
		} else {
			// The fallback path updates the cart bar, hiding it when the total is 0, sets the
			// badge to the current total, then sends one broadcast: the shop-number-and-price
			// refresh in shopcart mode, or the class buy-count refresh in every other mode.
			cartCount = ShopCartManager.getInstance().getTotalNum();

			if (cartBarShown) {
				allPriceView.setText(DecimalUtil.moneyToChinese(totalPrice));
				shopNumView.setText(StringUtils2.formatFloatThreePlaces(cartCount));
				if (cartCount == 0)
					cartLayout.setVisibility(View.GONE);
			}

			if (cartCount > 99) {
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().cartBadge != null)
					MainActivity.getInstance().cartBadge
							.setBadgeCount(cartCount);
			} else {
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().cartBadge != null)
					MainActivity.getInstance().cartBadge
							.setBadgeCount(cartCount);
			}
			if (cartCount == 0) {
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().cartBadge != null)
					MainActivity.getInstance().cartBadge
							.setBadgeCount(cartCount);
			}
			if (shopcartMode) {
				Intent intent = CntUtils.newStoreIntent(shopId);
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
				context.sendBroadcast(intent);
			} else {
				Intent intent4 = CntUtils.newStoreIntent(shopId);
				intent4.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
				context.sendBroadcast(intent4);
			}
		}
	}

	/**
	 * Optional. When set, it is shown while a collect request runs and hidden by CartHandler when
	 * the reply arrives.
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * cLayout must contain the car, shop_num and all_price views. After this call the cart bar is
	 * the fly target, and a new CartFlyView tagged "is_bigShopCart" is attached over the window.
	 */
	public void bindCartLayout(RelativeLayout cLayout) {
		cartLayout = cLayout;
		carIcon = (ImageView) cartLayout.findViewById(R.id.car);
		shopNumView = (TextView) cartLayout.findViewById(R.id.shop_num);
		allPriceView = (TextView) cartLayout.findViewById(R.id.all_price);
		cartBarShown = true;
		if (Build.VERSION.SDK_INT >= 11) {
			flyView = new CartFlyView(context, shopNumView, allPriceView,
					cLayout, "is_bigShopCart");
			((ViewGroup) ((Activity) context).getWindow().getDecorView())
					.addView(flyView);
		}
	}

	public void insertGoods(GoodsBean2 goods, int position) {
		// Needs a list set through setGoodsList that supports add. position must be from 0 to
		// size.
		goodsList.add(position, goods);
		notifyDataSetChanged();
	}

	public void removeGoods(GoodsBean2 goods) {
		// List.remove(Object) matches with equals and removes only the first match.
		goodsList.remove(goods);
		notifyDataSetChanged();
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public void sortGoods(List<GoodsBean2> list) {
		// Sorts the list passed in, in place. The adapter's own list changes only if it is that
		// same list, and no change notification is sent.
		Collections.sort(list, new PriceComparator());
	}

	/**
	 * Caches each row's child views, and getView keeps it on the row with setTag.
	 */
	static class GoodsViewHolder {
		TextView goodsNameView;
		public ImageView presellMark;

		public ImageView specMark;
		public ImageView noStorageMark;
		ImageView lowerMark;
		ImageView grabMark;
		ImageView hotMark;
		TextView originalPriceView;
		TextView nowPriceView;
		TextView dazheView;
		ImageView goodsImage;

		LinearLayout dragHandle;
		public ImageView abroadMark;

		public TextView extraText;
		ImageView addToShopButton;
		TextView salesNumView;

		RelativeLayout gouNumLayout;
		ImageView salesPlusButton, salesMinusButton;
		View touchInvalidView;
		View unusedView;
		View topView;

		View listTopView;
		View loveView;

		ImageView deleteButton;

		ImageView vipDiscountMark;


		public TextView rushLabel;

		public TextView rushTime1;

		public ImageView time1Icon;

		public TextView rushTime2;

		public ImageView time2Icon;

		public TextView rushTime3;

		TextView specNameView;

		public TextView fyLabelView;

		public TextView fyValueView;

	}

	// Goods with a non-zero top value come first in descending order, the rest are ordered by sortOrder descending.
	public class PriceComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 item0, GoodsBean2 item1) {
			// Both ranks are non-zero, so the larger top comes first: tops 3 and 5 put the 5
			// first. Equal keys return 0, and Collections.sort is stable, so tied items keep their
			// input order.
			if (item0.top != 0 && item1.top != 0) {
				if (item1.top - item0.top > 0)
					return 1;
				else if (item1.top - item0.top < 0)
					return -1;
				else
					return 0;

			} else if (item0.top == 0 && item1.top != 0) {
				// An item with top 0 goes after any item whose top is non-zero.
				return 1;
			} else if (item0.top != 0 && item1.top == 0) {
				return -1;
			}
			else if (item0.top == 0 && item1.top == 0) {
				// When neither item has a top rank, the larger sortOrder comes first.
				if (item1.sortOrder - item0.sortOrder > 0)
					return 1;
				else if (item1.sortOrder - item0.sortOrder < 0)
					return -1;
				else
					return 0;
			}
			return 0;
		}
	}

	/**
	 * Flies from the tapped button to the cart icon when a bar is bound, or otherwise to the badge
	 * position. If that position is still unknown after one more reading, it falls back to the
	 * same counter updates as animateFlyToCart.
	 */
	private void flyGoodsToCart(View flyImg, int[] location, GoodsBean2 goods,
			double totalPrice) {
		// This local array shadows the field. The field is still read and refreshed through
		// this.cartLocation.
		int[] cartLocation = new int[2];
		if (cartBarShown) {
			carIcon.getLocationInWindow(cartLocation);
		} else {
			if ((this.cartLocation[0] < 50 || this.cartLocation[1] < 100)
					&& MainActivity.getInstance() != null
					&& MainActivity.getInstance().cartBadge != null) {
				MainActivity.getInstance().cartBadge
						.getLocationInWindow(this.cartLocation);
				this.cartLocation[0] = screenSize.x / 10 * 7 - 15;
			}
			// After this assignment the local refers to the field's array, or becomes null when
			// the position is still unknown.
			cartLocation = this.cartLocation;
			if (this.cartLocation[0] < 50 || this.cartLocation[1] < 100)
				cartLocation = null;
		}

		if (cartLocation != null && Build.VERSION.SDK_INT >= 11) {
			// After the fly starts, a plain broadcast with no store extras refreshes the shop
			// number and price 500 ms later.
			flyView.startFlyAnimation(location[0], location[1],
					cartLocation[0], cartLocation[1],
					ShopCartManager.getInstance().getTotalNum(), totalPrice);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
					context.sendBroadcast(intent);
				}
			}, 500);
		} else {
			// Fallback: the badge gets the current total, the mode-specific refresh broadcast goes
			// out, and a bound cart bar shows the total price and the count through
			// String.valueOf.
			cartCount = ShopCartManager.getInstance().getTotalNum();

			if (cartCount > 0 && MainActivity.getInstance() != null) {
				BadgeView badge = MainActivity.getInstance().cartBadge;
			}

			if (cartCount > 99) {
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().cartBadge != null)
					MainActivity.getInstance().cartBadge
							.setBadgeCount(cartCount);
			} else {

				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().cartBadge != null)
					MainActivity.getInstance().cartBadge
							.setBadgeCount(cartCount);
			}

			if (shopcartMode) {
				Intent intent = CntUtils.newStoreIntent(shopId);
				intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
				context.sendBroadcast(intent);
			} else {
				Intent intent4 = CntUtils.newStoreIntent(shopId);
				intent4.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshClassIdToBuyNum");
				context.sendBroadcast(intent4);
			}

			if (cartBarShown) {
				allPriceView.setText(DecimalUtil.moneyToChinese(totalPrice));
				shopNumView.setText(String.valueOf(cartCount));
			}
		}
	}

	/**
	 * Holds the adapter only through a WeakReference, so messages waiting in the queue do not keep
	 * the adapter reachable.
	 */
	static class CartHandler extends Handler {
		WeakReference<GoodsListAdapter> adapterRef;

		CartHandler(GoodsListAdapter adapter) {
			adapterRef = new WeakReference<GoodsListAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {

			GoodsListAdapter adapter = adapterRef.get();
			// what 0 carries the result of removing a collect and what 1 the result of adding one.
			// Each reads a serialized ApiResult under the "result" key.
			switch (msg.what) {
			case 0:
				// On failure the loading view is hidden, the bean's isLove is set back and a toast is
				// shown. The heart keeps whatever selection it had before the click.
				if (((ApiResult) msg.getData().getSerializable("result"))
						.isSuccess()) {
					// On a successful removal the heart is deselected and the stored goods record
					// for the shop is updated through GoodsDao.changeCollect.
					adapter.loveView.setSelected(false);
					if (adapter.loadingView != null)
						adapter.loadingView.setVisibility(View.GONE);


					GoodsDao.getInstance().changeCollect(adapter.shopId,
							adapter.selectedGoods);
				} else {
					if (adapter.loadingView != null)
						adapter.loadingView.setVisibility(View.GONE);
					adapter.selectedGoods.isLove = 1;
					Toast.makeText(adapter.context, R.string.qxscsb,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 1:
				if (((ApiResult) msg.getData().getSerializable("result"))
						.isSuccess()) {
					// On a successful add the heart becomes selected and the stored goods record
					// is updated. On failure isLove goes back to 0 and the jrscsb toast is shown.
					adapter.loveView.setSelected(true);
					if (adapter.loadingView != null)
						adapter.loadingView.setVisibility(View.GONE);

					GoodsDao.getInstance().changeCollect(adapter.shopId,
							adapter.selectedGoods);
				} else {
					if (adapter.loadingView != null)
						adapter.loadingView.setVisibility(View.GONE);
					adapter.selectedGoods.isLove = 0;
					Toast.makeText(adapter.context, R.string.jrscsb,
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	}

	/**
	 * Opens a dialog whose field starts at the item's current cart count. Confirming sends the
	 * difference between the typed number and that count to addCart, so an item at 3 set to 5 adds
	 * 2 and set to 1 adds -2.
	 */
	private void showEditNumDialog(final GoodsBean2 goods, final RelativeLayout gouNumLayout, final ImageView addToShopButton, final TextView salesNumView, final ImageView salesPlusButton) {
		float count = ShopCartManager.getInstance().refreshGoodsNum(goods);

		final float currentCount = count;
		final ConfirmDialog dialog = new ConfirmDialog(context, TAG, 0);
		 
		View editLayout = LayoutInflater.from(context).inflate(
				R.layout.edit_goods_num_view, null);
		final EditText numEt = (EditText) editLayout
				.findViewById(R.id.goods_num_et);
		numEt.setText(StringUtils2.formatFloatThreePlaces(currentCount));
		dialog.setCustomView(editLayout);

		dialog.setPositiveButton(new OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				// When the item's price is hidden, either by priceHideDesc or by the account flag,
				// confirming only shows a toast and the dialog stays open.
				if (StringUtils2.isEmptyOrNull(goods.priceHideDesc) == false || 
						AccountManager2.getInstance().getPriceIsHide() == 1) {
					Toast.makeText(context, R.string.jrgwcsb, Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				if (!StringUtils2.isEmptyOrNull(numEt.getText().toString())) {
					// Input of five or more characters is refused, whether a digit or the decimal
					// point, so "10000" and "12.50" both get the toast.
					if (numEt.getText().toString().length() >= 5) {
						Toast.makeText(context, R.string.dpgmslbndyyw, Toast.LENGTH_SHORT).show();

					} else {
						float toAdd = Float.parseFloat(numEt.getText()
								.toString());
						salesPlusButton
								.setImageResource(R.drawable.sales_jia_seletor);
						// currentCount was captured when the dialog opened, so a cart change made
						// elsewhere meanwhile is not included in this delta.
						float delta = toAdd - currentCount;
						ShopCartManager.getInstance().addCart(goods, delta,
								new GoodsStockCallback() {
									@Override
									public void onResult(String remainAccount,
											int result) {
										if (result == 0) {
											float count = goods.gouNum;
											if (count <= 0) {
												
												gouNumLayout
														.setVisibility(View.GONE);
												addToShopButton
														.setVisibility(View.VISIBLE);
											} else {
												salesNumView
														.setText(StringUtils2.formatFloatThreePlaces(count));
											}
											// All location arguments are null, so animateFlyToCart
											// always takes its counter-only branch: it updates the
											// cart bar and badge and sends the refresh broadcast.
											animateFlyToCart(
													null,
													null,
													null,
													ShopCartManager
															.getInstance()
															.getTotalPrice());
										}
									}
								});
						// The dialog closes as soon as the request is made. Row updates happen
						// later in the callback, and only when result is 0.
						dialog.dismiss();
					}
				} else {
					// An empty field is treated as 0, which sends minus the whole current count
					// and takes the item out of the cart.
					float toAdd = 0;
					float delta = toAdd - currentCount;
					ShopCartManager.getInstance().addCart(goods, delta,
							new GoodsStockCallback() {
								@Override
								public void onResult(String remainAccount,
										int result) {
									if (result == 0) {
										float count = goods.gouNum;
										if (count <= 0) {
											gouNumLayout.setVisibility(View.GONE);
											addToShopButton.setVisibility(View.VISIBLE);
										} else {
											salesNumView.setText(StringUtils2.formatFloatThreePlaces(count));
										}
										animateFlyToCart(null, null, null,
												ShopCartManager.getInstance().getTotalPrice());
									}
								}
							});
					dialog.dismiss();

				}

			}
		}, R.string.queding);
		dialog.setNegativeButton(new OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				// Cancelling hides the soft keyboard before closing, since the field took focus
				// when the dialog opened.
				InputMethodManager imm = (InputMethodManager) numEt.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(numEt.getWindowToken(), 0);
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
		numEt.requestFocus();
		numEt.selectAll();

		// A one-shot Timer shows the keyboard 200 ms after the dialog opens, and the task cancels
		// its own timer once it has run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) numEt.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(numEt, 0);
				timer.cancel();
			}
		};
		timer.schedule(task, 200);
	}

}
