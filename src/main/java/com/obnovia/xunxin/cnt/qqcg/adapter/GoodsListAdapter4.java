/*
 * Drives a shopping-cart expandable list in which each group is a shop (OrderBean) and each child
 * is one of its goods (GoodsBean2). shopGroups holds the cart as shown. editGroups is read at the
 * same positions while the static CartFragment.editMode flag is on, and it decides which selection
 * state the check icons show and change. setGroups loads the data and takes the pickup flag and
 * freight type from the first shop's freight options. getGroupView and getChildView bind rows and
 * send most clicks to one shared listener, which reads positions or goods from view tags and
 * passes cart changes to the ShopCartManager singleton. A Handler takes the replies for the coupon
 * list and store switching, and CartCallback reports totals and cart updates.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.CartFragment;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreConfirmOrderActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainBaseStoreActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.PickupListActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.WebCouponsGoodsActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.WebViewActivity;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.SpanImgText;
import com.obnovia.xunxin.cnt.qqcg.util.SwipeMenuLayout;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.AgentSelectPopup;
import com.obnovia.xunxin.cnt.qqcg.view.CartSelectUtils;
import com.obnovia.xunxin.cnt.qqcg.view.CouponsPopup2;
import com.obnovia.xunxin.cnt.qqcg.view.MjSelectPopup;

import callback.GoodsStockCallback;

import app.bean.Coupon;
import app.bean.Freight;
import app.bean.GoodsBean2;
import app.bean.NearbyMember;
import app.bean.OrderBean;
import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.CartApi;
import app.order.http.OrderHttpInterface4;
import app.order.http.StoreMemberApi;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.store.db.DbManager;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车adapter
 */
public class GoodsListAdapter4 extends BaseExpandableListAdapter {

	/**
	 * Set by setGroups when the first group's checked freight option has type 1. It is passed to
	 * every changeBuyNum call and is sent as is_pickup 1 or 0 in the share URL.
	 */
	private boolean isPickup;

	/**
	 * Caches the views of one goods row. They are found once when the row is inflated and reused
	 * through the convertView tag. The promo, no-support and gift fields cover the other layouts a
	 * row can switch to.
	 */
	static class ChildViewHolder {
		RelativeLayout bgLayer;
		ImageView checkIcon,goodsImage, addButton, subButton;
		TextView nameText , priceText , paramText , numText, goodsUnitsText;
		public TextView noSupportNumText, noPickText;
		Button deleteButton;
		SwipeMenuLayout swipeLayout;//滑动提示框

		LinearLayout goodsInfoLayout;
		public LinearLayout buyLayout, noSupportLayout;
		SpanImgText spanText;

		public TextView validText , stockStateText ;
		RelativeLayout extraLayout ,containerLayout;
		TextView infoText;

		// 满减相关的东西
		public RelativeLayout promoTitleLayout, promoLayout;
		public TextView promoFlagText, promoTitleText, goShopText;
		public ImageView promoArrow1 , promoArrow2;
		public LinearLayout goShopLayout;
		public RelativeLayout editLayout;
		public TextView discountNameText;

		ImageView hotSaleIcon , abroadIcon , lowerPriceIcon ,rushIcon; //商品标签

		//赠品
		RelativeLayout sendGoodsLayout;
		ImageView sendGoodsIcon;
		TextView sendGoodsNameText; // 赠送商品信息
		TextView sendGoodsNumText;  // 赠商品数量
	}


	/**
	 * Caches one shop header's views. The four freight texts are slots for at most the first four
	 * freight options of the group.
	 */
	class GroupViewHolder {
		RelativeLayout shopLayout;
		ImageView checkIcon;
		TextView shopNameText;
		TextView extraText;
		View divider; //分隔
		//运费选择
		public LinearLayout freightLayout;
		public TextView freight1Text, freight2Text, freight3Text, freight4Text;

		//自提
		public RelativeLayout pickupLayout;
		public TextView pickupAddressText;//自提点选择
		public RelativeLayout agentOrderLayout;
		public TextView agentMemberText,shareGoodsText;
		public TextView couponsText;
	}


	/**
	 * Used for inflating, toasts, broadcasts and starting activities. navigateToStore, the coupon
	 * popup, AgentSelectPopup and MjSelectPopup all cast it to Activity, so those paths need an
	 * Activity context.
	 */
	private Context context;
	/**
	 * Optional. Every call site checks it for null, so without a callback the total and
	 * cart-updated signals are simply dropped.
	 */
	private CartCallback callback;
	/**
	 * List positions here are the group and child positions that view tags carry. Removing an item
	 * shifts the positions of later rows until the list is redrawn.
	 */
	public List<OrderBean> shopGroups = new ArrayList<>(); // 正常状态，没有被编辑的数据
	/**
	 * Whenever CartFragment.editMode is on, this list is read at the same group and child
	 * positions as shopGroups, both to draw check icons and in the delete paths. This class only
	 * removes items from it and never fills it.
	 */
	public List<OrderBean> editGroups = new ArrayList<>(); // 被编辑的数据

	/**
	 * Passed into the intent for StoreConfirmOrderActivity when settling.
	 */
	String storeId;
	/**
	 * Recomputed from shopGroups in setGroups. The select-all click flips it before sending, so
	 * the request carries the new state: true sends 1 and false sends 0.
	 */
	private boolean allSelected = false;
	/**
	 * Holds the edit-mode select-all state. Each CartSelectUtils toggle returns its new value, and
	 * notifyLocalSelectChanged reports that value through the callback.
	 */
	public boolean localSelectAll = false; // 编辑模式全选表示

	/**
	 * Shown while a select-all request is running. It may be null, and every use checks for that.
	 */
	private LinearLayout loadingView; // 加载状态

	/**
	 * Only stores its arguments. Data arrives later through setGroups and the listener through
	 * setCallback.
	 */
	public GoodsListAdapter4(Context context, String storeId) {
		this.context = context;
		this.storeId = storeId;
		initialized = true;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes to it show up in the adapter.
	 */
	public List<OrderBean> getGroups() {
		return shopGroups;
	}

	/**
	 * Copies the given list into a new one, so later adds or removes on the caller's list do not
	 * change the adapter. The OrderBean objects themselves are shared. A null argument gives an
	 * empty cart.
	 */
	public void setGroups(List<OrderBean> groups) {
		List<OrderBean> temp = new ArrayList<OrderBean>();
		if (groups != null) {
			temp.addAll(groups);
		}
		shopGroups = temp;

		//存储参数
		isPickup = false;
		// Only the first group's freight options are read. freightType takes the type of the last
		// option with checked == 1 and keeps its previous value if none is checked. Type 1 sets
		// isPickup. An empty list has no options: isPickup stays false and freightType as it was.
		for (Freight item : shopGroups.isEmpty() ? new ArrayList<Freight>() : shopGroups.get(0).getCoupons()) {
			if (item.checked == 1) {
				freightType = "" + item.type;
				if (item.type == 1) {
					isPickup = true;
				}
			}
		}

		// 设置全选状态
		allSelected = CartSelectUtils.allGroupsSelected(shopGroups);

		// Redraws only after isPickup, freightType and allSelected have been derived, so the bound
		// rows and the share URL read the new values.
		this.notifyDataSetChanged();
	}

	public void setCallback(CartCallback callback) {
		this.callback = callback;
	}

	boolean initialized = false;
	/**
	 * Exposes the shared listener. The ids for select-all, settle and edit-mode delete are never
	 * bound inside this adapter, so those controls reach this switch only through this getter.
	 */
	public View.OnClickListener getItemClickListener(){
		return itemClickListener;
	}

	/**
	 * One listener serves every clickable view, dispatching on the view id. Row views carry a
	 * "group,child" string tag, group check icons carry an Integer group position, and the plus
	 * and minus buttons carry the GoodsBean2 itself.
	 */
	OnClickListener itemClickListener = new OnClickListener() {
		// Removes one goods row and then drops any group left empty. When no shop remains, it
		// broadcasts the "empty" action before redrawing.
		private void removeChild(int groupPos, int childPos) {
			shopGroups.get(groupPos).getGoodsList().remove(childPos);
			for (int i = 0; i < shopGroups.size(); i++) {
				if (shopGroups.get(i).getGoodsList().size() == 0) {
					shopGroups.remove(i);
				}
			}
			if (shopGroups.size() == 0) {
				Intent intent = new Intent();
				intent.setAction("empty");
				context.sendBroadcast(intent);
			}
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Select-all needs a network because the new state is sent to the server. When
				// offline, a toast is shown and allSelected stays unchanged.
				case R.id.ivSelectAll:
				case R.id.tvSelectAll: {
					if(!NetworkUtils.isNetworkAvailable(context)){
						Toast.makeText(context,R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
						return;
					}

					// 全选/取消全选
					allSelected = !allSelected;
					if(loadingView != null){
						loadingView.setVisibility(View.VISIBLE);
					}
					// The reply hides loadingView through post, which runs the change on the
					// view's UI thread whichever thread delivers onResult.
					ShopCartManager.getInstance().requestCheckAll(allSelected?1:0,
							new GoodsStockCallback() {
								@Override
								public void onResult(String message, int status) {
									if(loadingView != null){
										loadingView.post(new Runnable() {
											@Override
											public void run() {
												loadingView.setVisibility(View.GONE);
											}
										});
									}
								}
							});
				}
				break;
				// Edit-mode select-all only changes editGroups locally, with no network call. The
				// clicked ImageView itself receives the new icon.
				case R.id.ivSelectAll_local: {
					// 编辑模式全选/取消全选
					localSelectAll = CartSelectUtils.toggleAllSelected(editGroups, localSelectAll,(ImageView)v);

					notifyTotalChanged();
					notifyDataSetChanged();
				}
				break;
				// The text label has no icon of its own, so the shared
				// CartFragment.selectAllLocalIv is passed in to show the new state.
				case R.id.tvSelectAll_local: {
					// 编辑模式全选/取消全选
					localSelectAll = CartSelectUtils.toggleAllSelected(editGroups, localSelectAll, CartFragment.selectAllLocalIv);

					notifyTotalChanged();
					notifyDataSetChanged();
				}
				break;
				// The group check icon behaves differently by mode. In edit mode only editGroups
				// changes, and toggleItem returns whether everything is now selected. Otherwise
				// the change goes to ShopCartManager and needs a network.
				case R.id.ivCheckGroup: {
					// 店铺公用
					if (CartFragment.editMode) {// 编辑模式全选/取消全选
						// The tag is the Integer set in getGroupView. String.valueOf turns it back
						// into text so parseInt can read it.
						int groupPos = Integer.parseInt(String.valueOf(v.getTag()));
						localSelectAll = CartSelectUtils.toggleItem(editGroups, groupPos);

						notifyLocalSelectChanged();
						notifyTotalChanged();
						notifyDataSetChanged();
					}
					else {
						if(!NetworkUtils.isNetworkAvailable(context)){
							Toast.makeText(context,R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
							return;
						}
						int groupPos = Integer.parseInt(String.valueOf(v.getTag()));

						// Sends the opposite of the group's current allChecked state: an allChecked
						// group is unchecked, any other group is checked.
						int isCheck = 1;
						if (shopGroups.get(groupPos).isAllChecked()) {//选中的话，就是取消
							isCheck = 0;
						}

						// Joins the cart keys of every goods in the group with "@": keys A, B and
						// C give "A@B@C". An empty group sends "".
						String cartKey = "";
						if (shopGroups.get(groupPos).getGoodsList().size() > 0) {
							cartKey = shopGroups.get(groupPos).getGoodsList().get(0).getCartKey();
						}
						for (int i = 1; i < shopGroups.get(groupPos).getGoodsList().size(); i++) {
							cartKey += "@" + shopGroups.get(groupPos).getGoodsList().get(i).getCartKey();
						}
						ShopCartManager.getInstance().checkMultiGoods(cartKey,isCheck , new GoodsStockCallback() {
							@Override
							public void onResult(String message, int status) {
							}
						});
					}
				}
				break;

				// 进入商品详情
				case R.id.rl_contain:
					// Taps are throttled by isShortIntervalPassed, and a tag without a comma is
					// ignored. The tag "2,0" opens child 0 of group 2.
					if(SystemUtil.isShortIntervalPassed()) {
						String tag = String.valueOf(v.getTag());
						if (tag.contains(",")) {
							String[] params = tag.split(",");
							int groupPos = Integer.parseInt(params[0]);
							int childPos = Integer.parseInt(params[1]);
							openGoodsDetail(v, groupPos, childPos);
						}
					}
					break;


				// In edit mode the item is flipped in editGroups only. Otherwise toggleCheck is
				// called on the shopGroups item, with no network check, unlike the group and
				// select-all paths.
				case R.id.ivCheckGood: {
					String tag = String.valueOf(v.getTag());
					if (CartFragment.editMode) {// 编辑模式单选/取消单选
						if (tag.contains(",")) {
							String[] params = tag.split(",");
							int groupPos = Integer.parseInt(params[0]);
							int childPos = Integer.parseInt(params[1]);
							localSelectAll = CartSelectUtils.toggleSubItem(editGroups, groupPos, childPos);

							notifyLocalSelectChanged();
							notifyTotalChanged();
							notifyDataSetChanged();
						}
					}
					else {
						if (tag.contains(",")) {
							String[] params = tag.split(",");
							int groupPos = Integer.parseInt(params[0]);
							int childPos = Integer.parseInt(params[1]);

							GoodsBean2 good = shopGroups.get(groupPos).getGoodsList().get(childPos);

							ShopCartManager.getInstance().toggleCheck(good,
									new GoodsStockCallback() {
										@Override
										public void onResult(String message, int status) {
										}
									});
						}
					}
				}
				break;
				// The network is checked first, then throttling. The settleComparison callback
				// acts only on the message "SETTLE_COMPARISON" and then reads the static
				// ShopCartManager.canSettle and settleMsg, so those must already be set when it
				// fires.
				case R.id.btnSettle: {

					if(!NetworkUtils.isNetworkAvailable(XunXinApplication.getInstance())){
						Toast.makeText(context,R.string.qjcwlhsjqxsz, Toast.LENGTH_SHORT).show();
						return;
					}

					if (!SystemUtil.isShortIntervalPassed()) {
						return;
					}
					ShopCartManager.getInstance().settleComparison(
							new GoodsStockCallback() {

								@Override
								public void onResult(String message, int status) {
									if (message.equalsIgnoreCase("SETTLE_COMPARISON")) {
										if (ShopCartManager.canSettle.equalsIgnoreCase("0")) {
											Toast.makeText(context, ShopCartManager.settleMsg,Toast.LENGTH_LONG).show();
										} else {
											// The confirm screen receives freightType as left by
											// the last setGroups. That is "1" when the pickup
											// option was checked, and "" if no option was ever
											// checked.
											Intent intent = CntUtils.newStoreIntent(context, StoreConfirmOrderActivity.class,storeId);
											intent.putExtra("freight_type",freightType);
											context.startActivity(intent);
										}
									}
								}
							});
				}
				break;
				//编辑模式删除商品
				case R.id.edit_shop_delete_rl:{
					// This first pass only checks that at least one edit-mode item is selected, so
					// an empty selection shows a toast and opens no dialog. The break ends the
					// scan of the current group only, and the flag stays true once it is set.
					boolean checkedFlag = false;
					for(int i=0; i < editGroups.size(); i++){
						for(int j = 0; editGroups.size() > i && j < editGroups.get(i).getGoodsList().size(); j++){
							// isCartChecked() is the per-item selection flag throughout this
							// adapter, in both editGroups and shopGroups.
							if ( editGroups.get(i).getGoodsList().get(j).isCartChecked() ) {
								checkedFlag = true;
								break;
							}
						}
					}
					if ( !checkedFlag ) { // 如果一个都没有选中的话
						Toast.makeText(context, R.string.qxzsp, Toast.LENGTH_SHORT).show();
						return;
					}
					//弹出
					final ConfirmDialog dialog = new ConfirmDialog(context, "edit_shop_delete_rl", 1);
					dialog.setMessage(context.getString(R.string.qdyscspmw));
					dialog.setTitle("");
					dialog.setPositiveButton( new ConfirmDialog.OnButtonClickListener() { // 确定的点击事件
						@Override
						public void onBtnClicked() {
							// The selection is scanned again because the button runs later than
							// the first scan. Items are matched by position: for each selected
							// editGroups item at (i, j), the shopGroups item at (i, j) is removed
							// from ShopCartManager if it exists. Then the edit item is removed and
							// j is decremented, so the item that shifted into j is checked next.
							boolean checkedFlag = false;
							for(int i=0; i < editGroups.size(); i++){
								for(int j = 0; editGroups.size() > i && j < editGroups.get(i).getGoodsList().size(); j++){
									if ( editGroups.get(i).getGoodsList().get(j).isCartChecked() ) {
										if(shopGroups.size() > i && shopGroups.get(i).getGoodsList().size() > j){
											ShopCartManager.getInstance().removeGoods(shopGroups.get(i).getGoodsList().get(j) , false);
											editGroups.get(i).getGoodsList().remove(j);
											j--;
										}
										checkedFlag = true;
									}
								}
								// A group left with no goods is dropped, and i is decremented so
								// the group that shifted into i is still scanned.
								if(editGroups.size() > i && editGroups.get(i).getGoodsList().size() == 0){
									editGroups.remove(i);
									i--;
								}
							}

							if(!checkedFlag){ // 一个都没选中的话提示
								Toast.makeText(context , R.string.qxzsp , Toast.LENGTH_SHORT).show();
							}else{
								// The reset and onCartUpdated run only when something was
								// selected. The toast branch leaves the cart manager untouched.
								ShopCartManager.reset();
								if(callback != null){
									callback.onCartUpdated();
								}
							}
							dialog.dismiss();
						}
					}, R.string.queding );
					dialog.setNegativeButton( new ConfirmDialog.OnButtonClickListener() { // 取消的点击事件
						@Override
						public void onBtnClicked() {
							dialog.dismiss();
						}
					}, R.string.quxiao );
					dialog.show();

				}
				break;

				//minus plus button clicked
				case R.id.goods_look_num_jia: {
						// The tag holds the GoodsBean2 set in getChildView, and changeBuyNum
						// receives +1 together with the pickup flag. The reply redraws the list,
						// recomputes totals and broadcasts refreshShopNumAndPrice whatever the
						// status.
						final GoodsBean2 goods = (GoodsBean2) v.getTag();
						ShopCartManager.getInstance().changeBuyNum(isPickup,goods, 1 , new GoodsStockCallback() {
							@Override
							public void onResult(String message, int status) {
								GoodsListAdapter4.this.notifyDataSetChanged();
								notifyTotalChanged();
								Intent intentBroadcast= new Intent();
								intentBroadcast.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
								context.sendBroadcast(intentBroadcast);
							}
						});
				}
				break;
				case R.id.goods_look_num_jian: {
						final GoodsBean2 goods = (GoodsBean2) v.getTag();
						// The minus button never takes the count below 1. At gouNum 1 the tap is
						// ignored, and at 3 it sends -1.
						if (goods.gouNum <= 1) {
							return;
						}
						ShopCartManager.getInstance().changeBuyNum(isPickup,goods, -1.0f , new GoodsStockCallback() {
							@Override
							public void onResult(String message, int status) {
								GoodsListAdapter4.this.notifyDataSetChanged();
								notifyTotalChanged();
								Intent intentBroadcast= new Intent();
								intentBroadcast.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
								context.sendBroadcast(intentBroadcast);
							}
						});

				}
				break;

				case R.id.btnDelete:
				{
					// The tag is "group,child". A tag without a comma, or positions past the end
					// of shopGroups, end this case with no change.
					String tag = String.valueOf(v.getTag());
					if (!tag.contains(",")) {
						break;
					}
					String[] relParams = tag.split(",");
					int relGroupPos = Integer.parseInt(relParams[0]);
					int relChildPos = Integer.parseInt(relParams[1]);

					if (shopGroups == null || shopGroups.size() <= relGroupPos
							|| shopGroups.get(relGroupPos).getGoodsList().size() <= relChildPos) {
						break;
					}
					GoodsBean2 good = shopGroups.get(relGroupPos).getGoodsList().get(relChildPos);

					// 编辑模式下同步移除编辑数据
					if(CartFragment.editMode && editGroups.size() > relGroupPos && editGroups.get(relGroupPos).getGoodsList().size() > relChildPos){
						editGroups.get(relGroupPos).getGoodsList().remove(relChildPos);
						if(editGroups.get(relGroupPos).getGoodsList().size() == 0){
							editGroups.remove(relGroupPos);
						}
					}

					// removeGoods(good, true) runs in both branches. requestRemove is sent to the
					// server only when a network is available, so an offline delete is local only.
					if(NetworkUtils.isNetworkAvailable(context)) { // 有网络的情况
						ShopCartManager.getInstance().removeGoods(good,true);
						// 请求服务器删除
						ShopCartManager.getInstance().requestRemove(good, new GoodsStockCallback() {
							@Override
							public void onResult(String message, int status) {

							}
						});
					}else{              // 无网络时直接删除商品
						ShopCartManager.getInstance().removeGoods(good,true);
					}

					// 删除第一个商品时通知刷新
					if(relGroupPos == 0 && relChildPos == 0){
						if(callback != null){
							callback.onCartUpdated();
						}
					}
				}
				break;
			}
		}
	};


	/**
	 * Holds the type of the first group's checked freight option as text, set in setGroups. It
	 * starts as "" and is sent as freight_type to the confirm screen and in the share URL.
	 */
	private String freightType = "";// 运费选择



	/**
	 * Parses the amount shown in numText, so numText must hold a number, as getChildView sets it.
	 * The user types a new amount, and only the difference is sent to changeBuyNum.
	 */
	public void showEditQuantityDialog(final GoodsBean2 goods , final TextView numText , final int groupPosition , final int childPosition)
	{
		// oldNum and currentNum are parsed from the same text. oldNum is the base when a value is
		// typed, and currentNum is used when the field is cleared.
		final float oldNum = Float.parseFloat(numText.getText().toString()) ;
		final float currentNum = Float.parseFloat(numText.getText().toString());

		final ConfirmDialog dialog = new ConfirmDialog(context, "GoodsListAdapter" , 0);
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.edit_goods_num_view, null);

		final EditText numEdit = (EditText) dialogView.findViewById(R.id.goods_num_et);
		numEdit.setText(StringUtils2.formatFloatThreePlaces(currentNum));
		dialog.setContentView(dialogView);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked()
			{
				if(!StringUtils2.isEmptyOrNull(numEdit.getText().toString())) {
					// Input of five or more characters, the decimal point included, is refused
					// with a toast and the dialog stays open. "9999" passes, while "10000" and
					// "12.50" do not.
					if(numEdit.getText().toString().length() >= 5){
						Toast.makeText(context , R.string.dpgmslbndyyw , Toast.LENGTH_SHORT).show();
					}else{
						// 调整数量的增减
						float modNum =  Float.parseFloat(numEdit.getText().toString()) - oldNum;
						// A shown amount of 2 with 5 typed sends +3. Typing 2 again gives a
						// difference of 0, which only closes the dialog.
						if(modNum != 0){
							ShopCartManager.getInstance().changeBuyNum(isPickup,goods, modNum, new GoodsStockCallback() {
								@Override
								public void onResult(String message, int status) {
									GoodsListAdapter4.this.notifyDataSetChanged();
									notifyTotalChanged();
									Intent intentBroadcast = new Intent();
									intentBroadcast.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
									context.sendBroadcast(intentBroadcast);
								}
							});
						}
						dialog.dismiss();
					}
				}else{
					//为空的情况，减去当前数量;
					float modNum =  0.f - currentNum;
					// An empty field removes the whole amount: a shown amount of 2 sends -2.
					ShopCartManager.getInstance().changeBuyNum(isPickup,goods, modNum, new GoodsStockCallback() {
						@Override
						public void onResult(String message, int status) {
							GoodsListAdapter4.this.notifyDataSetChanged();
							notifyTotalChanged();
							Intent intentBroadcast= new Intent();
							intentBroadcast.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
							context.sendBroadcast(intentBroadcast);
						}
					});
					dialog.dismiss();
				}
				//保证键盘隐藏
				InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden after every positive click, whichever branch ran,
				// including the refused-length one.
				imm.hideSoftInputFromWindow(dialogView.getWindowToken() , 0);
			}
		} ,R.string.queding );

		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				//保证键盘隐藏
				InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialogView.getWindowToken() , 0);
			}
		}, R.string.quxiao );
		dialog.show();
		numEdit.requestFocus();
		numEdit.selectAll();


		// 弹出软键盘
		Timer timer = new Timer();
		// requestFocus and selectAll run first, so typing replaces the shown amount. The keyboard
		// request then runs 200 ms later on the Timer's own thread, after the dialog has been
		// shown.
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				((InputMethodManager) numEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(numEdit, 0);
			}
		}, 200L);

	}


	/**
	 * Binds a shop header: name, coupon link, freight options, share link, agent selector and
	 * group check icon. A position past the end of shopGroups returns the recycled view unchanged.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { // 店铺

		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_elv_group_test, parent, false);

			holder.shopLayout = (RelativeLayout) convertView.findViewById(R.id.rl_to_store);
			holder.divider = convertView.findViewById(R.id.line);
			holder.shopNameText = (TextView) convertView.findViewById(R.id.tvShopNameGroup);
			holder.shopNameText = (TextView) convertView.findViewById(R.id.tvShopNameGroup);
			holder.couponsText = (TextView) convertView.findViewById(R.id.coupons_tv);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivCheckGroup);

			//运费选择
			holder.freightLayout = (LinearLayout) convertView.findViewById(R.id.freight_ll);
			holder.freight1Text = (TextView) convertView.findViewById(R.id.freight1);
			holder.freight2Text = (TextView) convertView.findViewById(R.id.freight2);
			holder.freight3Text = (TextView) convertView.findViewById(R.id.freight3);
			holder.freight4Text = (TextView) convertView.findViewById(R.id.freight4);
			
			// 提货地址选择
			holder.pickupLayout = (RelativeLayout) convertView.findViewById(R.id.pickup_rl);
			holder.pickupAddressText = (TextView) convertView.findViewById(R.id.pickup_address_tv);
			
			//代理订单
			holder.agentOrderLayout = (RelativeLayout) convertView.findViewById(R.id.agent_order_rl);
			holder.agentMemberText = (TextView) convertView.findViewById(R.id.agent_member_data_tv);

			//分享商品
			holder.shareGoodsText = (TextView) convertView.findViewById(R.id.share_goods_tv);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		if(shopGroups.size() <= groupPosition){
			return convertView;
		}

		holder.shopNameText.setText(shopGroups.get(groupPosition).getShopTitle());
		// 优惠券
		if(shopGroups.get(groupPosition).getHasCoupons() == 1){
			// The coupon link is shown only when getHasCoupons is 1. A click requests the shop's
			// coupon list with MSG_LOAD_COUPONS, so the reply lands in the handler. The shop id
			// must parse as an integer.
			holder.couponsText.setVisibility(View.VISIBLE);
			holder.couponsText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SystemUtil.isShortIntervalPassed()){
						final String orderId = shopGroups.get(groupPosition).getShopId();
						CartApi api = new CartApi(context, handler, MSG_LOAD_COUPONS, orderId);
						api.getShopCouponList(Integer.valueOf(orderId));
					}
				}
			});
		} else {
			holder.couponsText.setVisibility(View.GONE);
		}

		//运费选择相关
		if(shopGroups.get(groupPosition).getCoupons().size() > 0){
			// The option count decides how many slots are filled. Four or more fill all four
			// slots, and options after the fourth are not shown. Three fill slots 1 to 3 and hide
			// slot 4, two fill slots 1 and 2, and one fills slot 1 only. An option with checked ==
			// 1 gets the selected background and red text, the others grey.
			holder.freightLayout.setVisibility(View.VISIBLE);

			Freight fTemp1 = null , fTemp2 = null , fTemp3 = null , fTemp4 = null;
			if(shopGroups.get(groupPosition).getCoupons().size() > 3){
				fTemp1 = shopGroups.get(groupPosition).getCoupons().get(0);
				if(fTemp1.checked == 1){
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight1Text.setText(fTemp1.name);

				fTemp2 = shopGroups.get(groupPosition).getCoupons().get(1);
				if(fTemp2.checked == 1){
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight2Text.setText(fTemp2.name);

				fTemp3 = shopGroups.get(groupPosition).getCoupons().get(2);
				if(fTemp3.checked == 1){
					holder.freight3Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight3Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight3Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight3Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight3Text.setText(fTemp3.name);

				fTemp4 = shopGroups.get(groupPosition).getCoupons().get(3);
				if(fTemp4.checked == 1){
					holder.freight4Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight4Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight4Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight4Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight4Text.setText(fTemp4.name);
				
				//显示
				holder.freight1Text.setVisibility(View.VISIBLE);
				holder.freight2Text.setVisibility(View.VISIBLE);
				holder.freight3Text.setVisibility(View.VISIBLE);
				holder.freight4Text.setVisibility(View.VISIBLE);

			}else if(shopGroups.get(groupPosition).getCoupons().size() > 2){

				fTemp1 = shopGroups.get(groupPosition).getCoupons().get(0);
				if(fTemp1.checked == 1){
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight1Text.setText(fTemp1.name);

				fTemp2 = shopGroups.get(groupPosition).getCoupons().get(1);
				if(fTemp2.checked == 1){
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight2Text.setText(fTemp2.name);

				fTemp3 = shopGroups.get(groupPosition).getCoupons().get(2);
				if(fTemp3.checked == 1){
					holder.freight3Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight3Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight3Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight3Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight3Text.setText(fTemp3.name);

				holder.freight1Text.setVisibility(View.VISIBLE);
				holder.freight2Text.setVisibility(View.VISIBLE);
				holder.freight3Text.setVisibility(View.VISIBLE);
				holder.freight4Text.setVisibility(View.GONE);

			}else if(shopGroups.get(groupPosition).getCoupons().size() > 1){

				fTemp1 = shopGroups.get(groupPosition).getCoupons().get(0);
				if(fTemp1.checked == 1){
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight1Text.setText(fTemp1.name);

				fTemp2 = shopGroups.get(groupPosition).getCoupons().get(1);
				if(fTemp2.checked == 1){
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight2Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight2Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight2Text.setText(fTemp2.name);

				holder.freight1Text.setVisibility(View.VISIBLE);
				holder.freight2Text.setVisibility(View.VISIBLE);
				holder.freight3Text.setVisibility(View.GONE);
				holder.freight4Text.setVisibility(View.GONE);

			}else{

				fTemp1 = shopGroups.get(groupPosition).getCoupons().get(0);
				if(fTemp1.checked == 1){
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_xuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 ,232 ,45 ,51));
				}else{
					holder.freight1Text.setBackgroundResource(R.drawable.gouwuche_weixuanzhong);
					holder.freight1Text.setTextColor(Color.argb(255 , 50 , 50 , 50));
				}
				holder.freight1Text.setText(fTemp1.name);

				holder.freight1Text.setVisibility(View.VISIBLE);
				holder.freight2Text.setVisibility(View.GONE);
				holder.freight3Text.setVisibility(View.GONE);
				holder.freight4Text.setVisibility(View.GONE);

			}

			// Each slot's click sends its own option's type to selectFreightType with a null
			// callback. Nothing in this adapter changes the highlight directly; it follows the
			// checked flags in the data.
			final Freight finalFTemp = fTemp1;
			holder.freight1Text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCartManager.getInstance().selectFreightType(finalFTemp.type ,null);
				}
			});
			final Freight finalFTemp2 = fTemp2;
			holder.freight2Text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCartManager.getInstance().selectFreightType(finalFTemp2.type, null);
				}
			});
			final Freight finalFTemp3 = fTemp3;
			holder.freight3Text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCartManager.getInstance().selectFreightType(finalFTemp3.type, null);
				}
			});
			final Freight finalFTemp4 = fTemp4;
			holder.freight4Text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCartManager.getInstance().selectFreightType(finalFTemp4.type, null);
				}
			});

		}else{
			holder.freightLayout.setVisibility(View.GONE);
		}

		// 精选分享
		holder.shareGoodsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemUtil.isShortIntervalPassed()) {
					Intent intent = new Intent();
					// The URL starts from the store domain and carries is_pickup as 1 or 0 plus
					// the current freightType. The no_share extra is set to true.
					String domain = AccountManager2.getInstance().getStoreDomainUrl();
					intent.putExtra("no_share", true);
					intent.putExtra("weburl", domain + "/index.php?c=ShareSelection&a=index&is_pickup="+(isPickup?"1":"0")+"&freight_type=" + freightType);
					intent.setClass(context, WebViewActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// The pickup row is always hidden in this header.
		holder.pickupLayout.setVisibility(View.GONE);

		// The agent-order row appears only when the store's agent-order control is "1". Picking an
		// agent sends its memberId through changeAgentMember, and the reply is ignored.
		if(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getAgentOrderCtrl().equals("1")){
			holder.agentOrderLayout.setVisibility(View.VISIBLE);
			holder.agentOrderLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SystemUtil.isShortIntervalPassed()) {
						new AgentSelectPopup((Activity) context , new AgentSelectPopup.OnAgentSelectListener() {
							@Override
							public void onAgentSelected(NearbyMember agent) {
								// The chosen agent's memberId is passed to changeAgentMember.
								ShopCartManager.getInstance().changeAgentMember(agent.memberId, new GoodsStockCallback() {
									@Override
									public void onResult(String message, int status) {
									}
								});
							}
						}).show();
					}
				}
			});

			//代理信息，没有数据时显示当前用户的昵称
			if(TextUtils.isEmpty(shopGroups.get(groupPosition).getAgentMemberName()))
				holder.agentMemberText.setText(UserSession.getInstance().getNickname());
			else
				holder.agentMemberText.setText(shopGroups.get(groupPosition).getAgentMemberName());

		}else{
			holder.agentOrderLayout.setVisibility(View.GONE);
		}

		// The icon reads editGroups in edit mode and shopGroups otherwise, so editGroups must have
		// a group at this position while edit mode is on.
		if (CartFragment.editMode) { // 编辑模式
			CartSelectUtils.setPaySelectIcon(editGroups.get(groupPosition).isAllChecked(), holder.checkIcon);

		} else {
			CartSelectUtils.setPaySelectIcon(shopGroups.get(groupPosition).isAllChecked(), holder.checkIcon);

		}

		// An Integer group position, which the ivCheckGroup case reads back.
		holder.checkIcon.setTag(Integer.valueOf(groupPosition));
		holder.checkIcon.setOnClickListener(itemClickListener);

		holder.shopNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String storeIdStr = shopGroups.get(groupPosition).getShopId();
				if(AccountManager2.getInstance().getStoreId() == Integer.valueOf(storeIdStr)) {

					// For the current store, channel type 5 opens the pickup list. Any other type
					// switches the host screen: the home tab in MainActivity, the category tab in
					// MainBaseStoreActivity.
					if(AccountManager2.getInstance().getChannelType() == 5){
						Intent intent = new Intent();
						intent.setClass(context,PickupListActivity.class); // 进入提货页面
						context.startActivity(intent);
					}else {
						// 进入对应的网店
						if (context instanceof MainActivity) {
							MainActivity.getInstance().switchToHomeTab();
						} else {
							MainBaseStoreActivity mainBaseStoreActivity = MainBaseStoreActivity.getInstance();
							mainBaseStoreActivity.selectCategoryTab();
						}
					}
				}else{ // 进入不同的网店
					// This request uses what -1, which no handler case matches, so its reply has
					// no effect here.
					StoreMemberApi api = new StoreMemberApi(context, handler, -1, storeIdStr);
					api.addStoreMember();

					// 获取店铺信息后切换店铺
					OrderHttpInterface4 orderApi = new OrderHttpInterface4(context, handler, 1, storeIdStr);
					// what 1 equals MSG_SWITCH_STORE, so the store reply goes to the store-switch
					// case and then to navigateToStore.
					orderApi.requestStore(storeIdStr);
				}
			}
		});

		return convertView;
	}//getGroupView

	/**
	 * MSG_SWITCH_STORE matches the what value that OrderHttpInterface4 is given in getGroupView.
	 * MSG_LOAD_COUPONS is the one given to CartApi for the coupon link.
	 */
	protected final static int MSG_SWITCH_STORE = 0x0001;  //切换store
	protected final static int MSG_LOAD_COUPONS = 0x0002;	//加载优惠券;
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds the
	 * adapter. Each reply is read as the Serializable ApiResult stored under "result" in the
	 * message data.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SWITCH_STORE: {
					ApiResult result = (ApiResult) msg.getData().getSerializable(
							"result");
					// On success the store is saved and made the session store before navigating.
					// A JSONException, such as a reply with an empty "datas" array, is only
					// printed.
					if (result.isSuccess()) {
						JSONObject jSONObject = result.getJsonData();

						JSONArray jsonArray = null;
						StoreBean storeBean = null;
						try {
							jsonArray = jSONObject.getJSONArray("datas");
							// The first element of the "datas" array is taken as the store. It is
							// cached and made the session's store before navigating; a reply without
							// a store navigates nowhere.
							storeBean = new StoreBean((JSONObject) jsonArray.get(0));
							// 写入缓存
							AccountManager2.getInstance().saveStoreInfo(storeBean);
							UserSession.getInstance().setStoreId(String.valueOf(storeBean.storeId));
							UserSession.getInstance().commit();

							navigateToStore(String.valueOf(storeBean.storeId));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
							// On failure, the server's message is shown as a toast.
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
				}
				break;

				//couponsResult
				case MSG_LOAD_COUPONS:{
					// Builds the rows for CouponsPopup2, typed by state. State 2 marks a section
					// header, 0 a coupon the user can take, 1 one already taken, 3 an empty-list
					// placeholder, and 4 the closing row.
					final ApiResult result = (ApiResult) msg.getData().getSerializable(
							"result");
					if (result.isSuccess()) {

						List<Coupon> temp = new ArrayList<>();

						JSONObject data = result.getJsonData();
						try {
							JSONObject datas = data.getJSONObject("datas");

							// Each present section adds its header row first. If the section's
							// list is missing, only the header is added. If the list is empty, a
							// single state-3 placeholder is added. Otherwise one row per coupon is
							// added.
							if(!datas.isNull("can_take")){
								Coupon tip1 = new Coupon(); //添加提示
								tip1.state = 2;
								tip1.couponName = context.getString(R.string.klqyhq);
								temp.add(tip1);
								JSONObject can_take = datas.getJSONObject("can_take");//数据
								if(!can_take.isNull("list")){

									JSONArray arr = can_take.getJSONArray("list");
									if(arr.length() > 0){
										for(int i = 0; i < arr.length(); i++){
											Coupon coupon = new Coupon(arr.getJSONObject(i));
											coupon.state = 0;
											temp.add(coupon);
										}

									}else{
										Coupon tip3 = new Coupon(); //添加提示
										tip3.state = 3; //空白提示
										tip3.couponName = context.getString(R.string.zwkylqdyhq);
										temp.add(tip3);
									}

								}
							}

							if(!datas.isNull("has_take")){
								Coupon tip4 = new Coupon(); //添加提示
								tip4.state = 2;
								tip4.couponName = context.getString(R.string.ylqyhq);
								temp.add(tip4);
								JSONObject has_take = datas.getJSONObject("has_take");//数据
								if(!has_take.isNull("list")){
									JSONArray arr = has_take.getJSONArray("list");
									if(arr.length() > 0){
										for(int i = 0; i < arr.length(); i++){
											Coupon coupon = new Coupon(arr.getJSONObject(i));
											coupon.state = 1;
											temp.add(coupon);
										}

									}else{
										Coupon tip6 = new Coupon(); //添加提示
										tip6.state = 3; //空白提示
										tip6.couponName = context.getString(R.string.zwylqdyhq);
										temp.add(tip6);
									}

								}
							}

							// 关闭按钮
							Coupon tip0 = new Coupon();
							// The state-4 row is always last. For example, can_take with two
							// coupons and no has_take yields a header, two state-0 rows and this
							// row: four rows in total.
							tip0.state = 4;
							temp.add(tip0);

							CouponsPopup2 takeCoupon = new CouponsPopup2((Activity) context, temp);
							takeCoupon.show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
					}
					// Runs after both success and failure. A JSONException skips the popup but
					// still reaches this line.
					SystemUtil.resetThrottle();
				}
				break;


			}
		}
	};

	/**
	 * Finishes every other activity except those of this activity's class. It then closes the
	 * database and shuts down the DbManager executor before the new MainActivity starts. comeType
	 * 2 and the current channel id are recorded in UserSession, and the current activity is
	 * finished last, which needs an Activity context.
	 */
	private void navigateToStore(String storeId) {
		XunXinApplication.getInstance().finishActivitiesExcept(GoodsListAdapter4.this.context.getClass());
		// close database
		DatabaseHelper.closeInstance();
		DbManager.getInstance().shutdownExecutor();

		UserSession.getInstance().put("comeType", 2);
		UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());

		Intent intent = CntUtils.newStoreIntent(storeId);
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}
	
	/**
	 * Binds either a gift row or a normal goods row. When the positions are out of range, the
	 * recycled view keeps whatever it showed before.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) { //商品
		final ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_elv_child_test, parent, false);

			holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.sml_swipe_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvItemChild);
			holder.bgLayer = (RelativeLayout) convertView.findViewById(R.id.tl_bglayer);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivCheckGood);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.ivGoods);
			holder.goodsInfoLayout = (LinearLayout) convertView.findViewById(R.id.llGoodInfo);
			holder.paramText = (TextView) convertView.findViewById(R.id.tvGoodsParam);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPriceNew);
			holder.addButton = (ImageView) convertView.findViewById(R.id.goods_look_num_jia);
			holder.subButton = (ImageView) convertView.findViewById(R.id.goods_look_num_jian);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
			holder.numText = (TextView) convertView.findViewById(R.id.tvNum);
			
			//添加view
			holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_contain);
			convertView.setTag(holder);

			//商品标签
			holder.hotSaleIcon = (ImageView)convertView.findViewById(R.id.hot_sale);
			holder.abroadIcon = (ImageView)convertView.findViewById(R.id.is_abroad);
			holder.lowerPriceIcon = (ImageView)convertView.findViewById(R.id.lower_price);
			holder.rushIcon = (ImageView)convertView.findViewById(R.id.rush_to_purchase);

			//满减信息
			holder.promoTitleLayout = (RelativeLayout) convertView.findViewById(R.id.manjian_title_rl);
			holder.promoFlagText = (TextView) convertView.findViewById(R.id.flag_tv);
			holder.promoTitleText = (TextView) convertView.findViewById(R.id.title_tv);
			holder.goShopLayout = (LinearLayout) convertView.findViewById(R.id.go_shop_rl);
			holder.goShopText = (TextView) convertView.findViewById(R.id.go_shop_tv);
			holder.promoArrow1 = (ImageView) convertView.findViewById(R.id.manjian_sanjiao);
			holder.promoArrow2 = (ImageView) convertView.findViewById(R.id.manjian_sanjiao2);
			holder.promoLayout = (RelativeLayout) convertView.findViewById(R.id.manjian_changf_rl);
			holder.discountNameText = (TextView) convertView.findViewById(R.id.discount_name_tv);
			holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.xiugai_rl);
			//失效商品；
			holder.noSupportLayout = (LinearLayout) convertView.findViewById(R.id.no_support_rl);
			holder.validText = (TextView) convertView.findViewById(R.id.yxsp_tv);
			holder.stockStateText = (TextView) convertView.findViewById(R.id.smzt_tv);
			holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.buy_ll);
			holder.noSupportNumText = (TextView) convertView.findViewById(R.id.no_support_num_tv);
			//自提提示
			holder.noPickText = (TextView) convertView.findViewById(R.id.no_pick_desc);

			//赠品
			holder.sendGoodsLayout = (RelativeLayout)convertView.findViewById(R.id.send_goods_rl);
			holder.sendGoodsIcon = (ImageView)convertView.findViewById(R.id.send_goods_icon_iv);
			holder.sendGoodsNameText = (TextView)convertView.findViewById(R.id.send_goods_name_tv);
			holder.sendGoodsNumText = (TextView)convertView.findViewById(R.id.send_goods_num_tv);
			holder.goodsUnitsText = (TextView)convertView.findViewById(R.id.goods_units_name) ;

		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		holder.bgLayer.setOnClickListener(itemClickListener);
		// Guards every read below. A position past shopGroups, or past the group's goods list,
		// skips all binding.
		if(shopGroups != null && groupPosition < shopGroups.size() && childPosition < shopGroups.get(groupPosition).getGoodsList().size()) {
			final GoodsBean2 goods = shopGroups.get(groupPosition).getGoodsList().get(childPosition);
			// 满减
			if(!StringUtils2.isEmptyOrNull(goods.promoTitle)) {
				// The promo title shows when promoTitle is non-empty. The "go shop" link also
				// needs promoLinkText and opens promoUrl in WebCouponsGoodsActivity.
				holder.promoTitleLayout.setVisibility(View.VISIBLE);
				holder.promoFlagText.setText(goods.promoFlag);
				holder.promoTitleText.setText(goods.promoTitle);

				if(!StringUtils2.isEmptyOrNull(goods.promoLinkText)) {
					holder.goShopLayout.setVisibility(View.VISIBLE);
					holder.goShopText.setText(goods.promoLinkText);
					holder.goShopLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(SystemUtil.isShortIntervalPassed()) {
								// 凑单
								Intent intent = new Intent();
								intent.putExtra("weburl", goods.promoUrl);
								intent.setClass(context, WebCouponsGoodsActivity.class);
								context.startActivity(intent);
							}
						}
					});
				} else {
					holder.goShopLayout.setVisibility(View.GONE);
				}
			} else{
				holder.promoTitleLayout.setVisibility(View.GONE);
			}


			//商品属性
			if(goods.getAttrs().size() > 1){
				// The attribute row and its arrows appear only when the goods has more than one
				// attribute, and then show the selected attribute text.
				holder.promoArrow1.setVisibility(View.VISIBLE);
				holder.promoArrow2.setVisibility(View.VISIBLE);
				holder.promoLayout.setVisibility(View.VISIBLE);
				holder.discountNameText.setText(goods.getSelectedAttrText());
			}else{
				holder.promoArrow1.setVisibility(View.GONE);
				holder.promoArrow2.setVisibility(View.GONE);
				holder.promoLayout.setVisibility(View.GONE);
			}

			//失效提示
			if(StringUtils2.isEmptyOrNull(goods.unitLabel)){
				// A non-empty unitLabel shows the no-support row, with unitLabel and unitHint as
				// its texts.
				holder.noSupportLayout.setVisibility(View.GONE);
			}else{
				holder.noSupportLayout.setVisibility(View.VISIBLE);
				holder.validText.setText(goods.unitLabel);
				holder.stockStateText.setText(goods.unitHint);
			}

			//属性选择
			holder.editLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the goods again at click time, so the popup uses what is at these
					// positions when tapped, not when bound.
					GoodsBean2 goods = shopGroups.get(groupPosition).getGoodsList().get(childPosition);
					new MjSelectPopup((Activity)context , goods.getAttrs() ,  goods.getCartKey()).show();
				}
			});

			// Tapping the amount opens the quantity dialog, which parses the text this row's
			// numText shows at that moment.
			final ChildViewHolder holderRef = holder;
			//弹窗体;
			holder.numText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditQuantityDialog( shopGroups.get(groupPosition).getGoodsList().get(childPosition) , holderRef.numText , groupPosition,childPosition);
				}
			});


			// Set before the gift branch, so gift rows carry the tag too. The click listener is
			// attached only in the normal branch.
			holder.containerLayout.setTag(groupPosition + ","+ childPosition);

			//赠品处理
			if(goods.hidden) {
				// A hidden goods is shown as a gift: the swipe row is hidden, the gift row shows
				// the name with a gift prefix plus the spec, and the count is shown as "x" and the
				// amount. None of the buy controls are shown.
				holder.swipeLayout.setVisibility(View.GONE);
				holder.sendGoodsLayout.setVisibility(View.VISIBLE);
				holder.sendGoodsNameText.setText(context.getString(R.string.kzengpingk) + "  " + goods.goodsName + goods.getSpecName());
				if (goods.getImageUrls().size() != 0) {
					Utils.loadImageOnScale(context, goods.getCustomTitle(), holder.sendGoodsIcon, XunXinApplication.getGoodsOptions(), 1, 0.2);
				} else {
					holder.sendGoodsIcon.setImageResource(R.drawable.commom_goods);
				}
				holder.sendGoodsNumText.setText("x " + StringUtils2.formatFloatThreePlaces(goods.gouNum));
			} else {

				holder.swipeLayout.setVisibility(View.VISIBLE);
				holder.sendGoodsLayout.setVisibility(View.GONE);

				// 失效商品锁住购买界面
				if(goods.minUnitNum == 0 && !CartFragment.editMode){
					// With minUnitNum 0 outside edit mode, the buy controls are replaced by a
					// plain count, and videoUrl text, when present, is shown in noPickText. The
					// check icon goes INVISIBLE, keeping its space. In edit mode these items keep
					// the icon so they can be selected for deletion.
					holder.buyLayout.setVisibility(View.GONE);
					holder.noSupportNumText.setVisibility(View.VISIBLE);
					holder.noSupportNumText.setText("x " + StringUtils2.formatFloatThreePlaces(goods.gouNum));

					if(!StringUtils2.isEmptyOrNull(goods.videoUrl)){
						holder.noPickText.setVisibility(View.VISIBLE);
						holder.noPickText.setText(goods.videoUrl);
					}else{
						holder.noPickText.setVisibility(View.GONE);
					}

					holder.checkIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.buyLayout.setVisibility(View.VISIBLE);
					holder.noSupportNumText.setVisibility(View.GONE);
					holder.noPickText.setVisibility(View.GONE);
					holder.checkIcon.setVisibility(View.VISIBLE);
				}

				// The check state comes from editGroups in edit mode, and from shopGroups
				// otherwise.
				boolean checked = false;
				if (CartFragment.editMode) { // 编辑模式
					checked =editGroups.get(groupPosition).getGoodsList().get(childPosition).isCartChecked();
				} else {
					checked =shopGroups.get(groupPosition).getGoodsList().get(childPosition).isCartChecked();
				}

				// Shows the account's currency symbol followed by the price text after
				// CommonUtil.trimTrailingZeros.
				holder.priceText.setText(String.format("%s%s", AccountManager2.getInstance().getCurrencySymbol(),
						CommonUtil.trimTrailingZeros("" + goods.price)));

				// 商品名称与单位
				String cartGoodName = shopGroups.get(groupPosition).getGoodsList().get(childPosition).goodsDesc;
				holder.nameText.setText(cartGoodName);

				// 单位为"件"时不显示
				String tempUnitsName = shopGroups.get(groupPosition).getGoodsList().get(childPosition).goodsUnitsName;
				// cartGoodName is reused to hold the unit text after the name has been set. The
				// unit shows only when the goods-unit control is "1" and the name is non-empty and
				// not "件".
				if(AccountManager2.getInstance().getGoodsUnitCtrl().equals("1") && !TextUtils.isEmpty(tempUnitsName) && !tempUnitsName.equals("件")){
					cartGoodName = tempUnitsName;
				} else {
					cartGoodName = "";
				}
				if(!TextUtils.isEmpty(cartGoodName)){
					holder.goodsUnitsText.setText(cartGoodName);
					holder.goodsUnitsText.setVisibility(View.VISIBLE);
				}else{
					holder.goodsUnitsText.setVisibility(View.GONE);
				}

				if (goods.getImageUrls().size() != 0) {
					Utils.loadImageOnScale(context, goods.getCustomTitle(), holder.goodsImage, XunXinApplication.getGoodsOptions(), 1, 0.2);
				} else {
					holder.goodsImage.setImageResource(R.drawable.commom_goods);
				}
				//当为规格默认的时候就不显示;

				if ( !goods.getSpecName().equalsIgnoreCase("规格默认") && !goods.getSpecName().equalsIgnoreCase("默认") ) {
					// The spec line is left blank when the spec name equals "规格默认" or "默认",
					// ignoring case.
					holder.paramText.setText(goods.getSpecName());
				}else{
					holder.paramText.setText("");
				}

				//商品标签
				//热销
				if (goods.isHot == 1) {
					holder.hotSaleIcon.setVisibility(View.VISIBLE);
				} else {
					holder.hotSaleIcon.setVisibility(View.GONE);
				}
				//海淘
				if (goods.isAbroad == 1) {
					holder.abroadIcon.setVisibility(View.VISIBLE);
				} else {
					holder.abroadIcon.setVisibility(View.GONE);
				}
				//降价
				if (goods.state == 1 || goods.state == 2) {
					// State 1 shows only the lower-price icon. State 2 shows both the lower-price
					// and the rush icons. Any other state shows neither.
					holder.lowerPriceIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lowerPriceIcon.setVisibility(View.GONE);
				}
				//抢购
				if (goods.state == 2) {
					holder.rushIcon.setVisibility(View.VISIBLE);
				} else {
					holder.rushIcon.setVisibility(View.GONE);
				}


				// The count comes from refreshGoodsNum rather than gouNum, formatted to three
				// places.
				holder.numText.setText(StringUtils2.formatFloatThreePlaces(ShopCartManager.getInstance().refreshGoodsNum(goods)));
				// The delete and check icons get "group,child", and the plus and minus buttons get
				// the goods itself, matching what the click cases parse.
				holder.deleteButton.setTag(groupPosition + "," + childPosition);
				holder.addButton.setTag(goods);
				holder.subButton.setTag(goods);
				holder.checkIcon.setTag(groupPosition + ","+ childPosition);

				CartSelectUtils.setPaySelectIcon(checked, holder.checkIcon);
				
				//设置点击事件
				holder.checkIcon.setOnClickListener(itemClickListener);
				holder.addButton.setOnClickListener(itemClickListener);
				holder.subButton.setOnClickListener(itemClickListener);
				holder.deleteButton.setOnClickListener(itemClickListener);

				holder.containerLayout.setOnClickListener(itemClickListener);
			}

		}

		return convertView;
	}

	@Override
	public int getGroupCount() {
		return shopGroups.size() != 0 ? shopGroups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for an empty cart. Otherwise the group position must exist in shopGroups.
		return shopGroups.size() != 0 ? shopGroups.get(groupPosition).getGoodsList().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopGroups.size() != 0 ? shopGroups.get(groupPosition) : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return shopGroups.size() != 0 ? shopGroups.get(groupPosition).getGoodsList().get(childPosition) : new Object();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which shift on any removal; this matches hasStableIds returning
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row is selectable, so the list delivers child clicks for all goods, including gift
		// and no-support rows.
		return true;
	}

	/**
	 * Reports the edit-mode select-all state after an item or group toggle.
	 */
	private void notifyLocalSelectChanged(){
		if(callback != null){
			callback.onLocalSelectChanged(localSelectAll);
		}
	}
	private void notifyTotalChanged(){
		// Totals are always summed over shopGroups, even in edit mode. Element 0 and element 1 of
		// the result are passed in that order, and a null result sends nothing.
		String[] total = CartSelectUtils.sumCountAndPrice(shopGroups);
		if(callback != null && total != null){
			callback.onTotalChanged(total[0] , total[1]);
		}
	}

	// 本地移除
	private void removeItem(int groupPosition, int childPosition){

		// The group is dropped when its last goods goes, so every later group position shifts down
		// by one.
		shopGroups.get(groupPosition).getGoodsList().remove(childPosition);
		if(shopGroups.get(groupPosition).getGoodsList().size() == 0){
			shopGroups.remove(groupPosition);
		}
		this.notifyDataSetChanged();
	}


	/**
	 * Receives full-cart refreshes, new total and count texts, and the edit-mode select-all state.
	 */
	public interface CartCallback {
		void onCartUpdated();

		void onTotalChanged(String total , String count);

		void onLocalSelectChanged(boolean allSelected);
	}

	// 设置loadingView用于面板加载
	public void setLoadingView(LinearLayout view) {
		this.loadingView = view;
	}

	// 增加数量的边界条件
	public boolean canIncreaseQuantity(GoodsBean2 good) {
		// The check runs against the count from refreshGoodsNum plus one.
		float tempNum = ShopCartManager.getInstance().refreshGoodsNum(good) + 1;
		boolean canIncrease = true;
		// For state 2, the limit is priceInfo.num minus priceInfo.salesNum. With num 10, salesNum
		// 8 and a current count of 2, tempNum 3 exceeds 2, so the increase is refused. A storage
		// of -1, for the goods or its selected spec, means no limit.
		if (good.state == 2) {
			if (tempNum > good.priceInfo.num - good.priceInfo.salesNum) {
				Toast.makeText(context, R.string.kucunbuzu, Toast.LENGTH_SHORT).show();
				canIncrease = false;
			}
		}
		// -1代表无限储存量
		if (canIncrease && good.storage != -1.f && tempNum > good.storage) {
			Toast.makeText(context, R.string.kucunbuzu, Toast.LENGTH_SHORT).show();
			canIncrease = false;
		}
		//规格库存
		if (good.getSelectedSpec() != null && good.getSelectedSpec().storage != -1.f && tempNum > good.getSelectedSpec().storage) {
			Toast.makeText(context, R.string.kucunbuzu, Toast.LENGTH_SHORT).show();
			canIncrease = false;
		}
		
		// Returns false if any of the three limits fails, and each failing check shows the
		// low-stock toast.
		return canIncrease;
	}

	/**
	 * Opens the detail page for the goods at these positions, passing its goods id and the
	 * account's store id as strings.
	 */
	public void openGoodsDetail(View listItemView, int groupPosition, int childPosition) {
		if(shopGroups != null ) {
			Bundle bundle = new Bundle();
			// 进入商品详情页面
			final GoodsBean2 goods = shopGroups.get(groupPosition).getGoodsList().get(childPosition);
			// A goods with minUnitNum 0 opens nothing, matching the locked row shown in
			// getChildView.
			if(goods.minUnitNum == 0){ // 失效商品不能进入商品详情页面
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("goods_id", ""+goods.goodsId);
			intent.putExtra("store_id", ""+AccountManager2.getInstance().getStoreId());
			intent.setClass(context, GoodsDetailActivity.class);
			context.startActivity(intent);
		}
	}
}
