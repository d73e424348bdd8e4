/*
 * Shows a store's order-confirmation screen: it chooses the goods to order from the shared shop
 * cart, shows the buyer's delivery address, and submits the order through OrderService. initViews
 * filters a copy of the cart, fills the goods list and the count and total, and wires the checkout
 * button. onResume calls refreshAddress every time the screen returns, so an address added or
 * chosen in PersonAdressActivity appears. The checkout reply reaches handler under the code
 * R.id.jiesuan_bt. On success the handler stores the order, clears the cart, sends three refresh
 * broadcasts, messages the sellers and shows a dialog that closes the screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.AddressBean;
import app.bean.GoodsBean2;
import app.bean.Order;
import app.bean.SalesBean;
import app.bean.SellerBean;
import app.net.ApiResult;
import app.store.dao.AddressDao;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.OrderService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreConfirmOrderActivity extends BaseSearchActivity{
	private EditText messageEt;
	private RelativeLayout checkoutBottomLayout;
	private TextView checkoutBt,allPriceTv;
	private SalesBean shopCart;
	private List<GoodsBean2> goodsList;
	private ListView salesList;
	private TextView shopNumTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmorder_activity);
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.querendingdan), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StoreConfirmOrderActivity.this.finish();
			}

		});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAddress();
	}

	private AddressBean selectedAddress;
	private List<AddressBean> addressList;
	private AddressDao addressManager;
	private LinearLayout addressLayout;
	private AccountManager2 userInfo;
	private LinearLayout noAddressLayout;
	private TextView memberNameTv;
	private TextView memberTelTv;
	private TextView memberAddressTv;
	private LinearLayout waitingLayout;
	private List<SellerBean> sellers;


	private GoodsListAdapter cartAdapter;
	private Order order;
	/**
	 * Sets addressManager, which refreshAddress reads; onResume calls refreshAddress only after
	 * onCreate has run this method.
	 */
	private void initViews() {
		new AddressDao();
		addressManager = AddressDao.getInstance();
		// Sellers are loaded once here, and sendOrderMessage later walks this list to choose who
		// receives the order message.
		sellers = SellerDao.getInstance().listActiveSellers(getStoreId());

		addressLayout = (LinearLayout) findViewById(R.id.address_ll);
		noAddressLayout = (LinearLayout) findViewById(R.id.noaddress_ll);
		memberNameTv = (TextView) findViewById(R.id.member_name_tv);
		TextView fh = (TextView) findViewById(R.id.price_fh);
		fh.setText(AccountManager2.getInstance().getCurrencySymbol());
		memberTelTv = (TextView) findViewById(R.id.member_tel_tv);
		memberAddressTv = (TextView) findViewById(R.id.member_address_tv);
		messageEt = (EditText) findViewById(R.id.mes_et);
		checkoutBottomLayout = (RelativeLayout) findViewById(R.id.jiesuan_bottom_rl);
		checkoutBt = (TextView) findViewById(R.id.jiesuan_bt);
		allPriceTv = (TextView) findViewById(R.id.all_price);
		waitingLayout = getXunxinWaiting();
		// Works on a new ArrayList, so the removals below change only this screen's list and leave
		// ShopCartManager's list as it is.
		goodsList = new ArrayList<GoodsBean2>(ShopCartManager.getInstance().getGoodsList());
		// Buy now (GoodsListAdapter) names its goods by cart key: that goods alone is listed and ordered;
		// else the cart's ticked lines (isCartChecked) are.
		String buyNow = getIntent().getStringExtra("is_buy_now");
		// Walks backwards so that removing index i does not shift rows that are still unvisited. A
		// buy-now key keeps only the goods whose cart key equals it; without the key, only ticked
		// lines stay.
		for (int i = goodsList.size() - 1; i >= 0; i--) {
			if (buyNow != null ? !buyNow.equals(goodsList.get(i).getCartKey()) : !goodsList.get(i).isCartChecked()) {
				goodsList.remove(i);
			}
		}
		salesList = (ListView) findViewById(R.id.sales_list);
		shopNumTv = (TextView) findViewById(R.id.shop_num);

		// 购物车数据处理
		cartAdapter = new GoodsListAdapter(getStoreId(), this, "shopcart");
		cartAdapter.setGoodsList(goodsList);
		cartAdapter.bindCartLayout(checkoutBottomLayout);
		salesList.setAdapter(cartAdapter);
		salesList.setFocusable(false);
		adjustListHeight(salesList);
		salesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();

				// Opens the detail screen for the tapped goods and finishes this one, so Back from
				// the detail screen does not return here.
				bundle.putSerializable("goodsBean", (Serializable) goodsList.get(position));
				Intent intent = newStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(StoreConfirmOrderActivity.this, GoodsDetailActivity.class);
				StoreConfirmOrderActivity.this.startActivity(intent);
				finish();
			}
		});

		// 显示购物车商品数量和总价
		String shopcartStr = buyNow == null || goodsList.isEmpty() ? ShopCartManager.checkNum + "/" + ShopCartManager.getInstance().getTotalPrice()
				: goodsList.get(0).gouNum + "/" + goodsList.get(0).gouNum * goodsList.get(0).getEffectivePrice();
		String shopcarts[] = shopcartStr.split("/");
		shopNumTv.setText(MessageFormat.format(getString(R.string.gong_jianshangpin), shopcarts[0]));
		allPriceTv.setText(shopcarts[1]);
		checkoutBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedAddress is an entry of addressList only when refreshAddress picked one.
				// Otherwise the user is sent to the address screen and nothing is submitted.
				if (!addressList.contains(selectedAddress)) {
					Intent intent = newStoreIntent(StoreConfirmOrderActivity.this, PersonAdressActivity.class);
					intent.putExtra("come", 1);
					startActivity(intent);
					return;
				}
				// Every branch of handler hides this overlay again once the reply arrives.
				waitingLayout.setVisibility(View.VISIBLE);

				// 去掉购买数量为0的商品
				for(int i=0;i<goodsList.size();++i) {
					GoodsBean2 good = goodsList.get(i);
					if(good.gouNum<=0) {
						goodsList.remove(i);
						i--;
					}
				}
				// Paid on delivery (pay type 0), with no coupon, balance or pick-up time: this screen offers none.
				new OrderService(StoreConfirmOrderActivity.this).submitOrderWithGoods(getStoreId(), goodsList,
						selectedAddress.memberName, selectedAddress.memberTel, selectedAddress.address, messageEt.getText().toString(),
						null, null, 0, "", "", null, 0.0, 0, "", "", handler, R.id.jiesuan_bt);

			}
		});

	}

	/**
	 * Rebuilds the address state from storage for the session user. A saved preference of 0
	 * selects the first address. Any other value is compared with each addressId: with a saved
	 * value of 17 and ids [5,17], the second address is chosen. When no id matches,
	 * selectedAddress stays the blank bean created here, and its fields are what get shown.
	 */
	private void refreshAddress() {
		selectedAddress = new AddressBean();
		userInfo = AccountManager2.getInstance();
		addressList = new ArrayList<AddressBean>();
		addressList = addressManager.getAddresses(String.valueOf(UserSession.getInstance().getUserId()));
		if (addressList.size() == 0) {
			noAddressLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
			noAddressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = newStoreIntent(StoreConfirmOrderActivity.this, PersonAdressActivity.class);
					intent.putExtra("come", 1);
					startActivity(intent);
				}
			});
		} else {
			noAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			if (AddressPreference.getInstance(UserSession.getInstance().getUserName()).getAddressPos() == 0) {
				selectedAddress = addressList.get(0);
			} else {
				for (int i = 0; i < addressList.size(); i++) {
					if (addressList.get(i).addressId == AddressPreference.getInstance(UserSession.getInstance().getUserName()).getAddressPos()) {
						selectedAddress = addressList.get(i);
						break;
					}
				}
			}
			addressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = newStoreIntent(StoreConfirmOrderActivity.this, PersonAdressActivity.class);
					intent.putExtra("come", 1);
					startActivity(intent);
				}
			});
			memberNameTv.setText(selectedAddress.memberName);
			memberTelTv.setText(selectedAddress.memberTel);
			memberAddressTv.setText(selectedAddress.address);
		}
	}

	/**
	 * 根据子listview重置高度
	 * 
	 * @param listView
	 *            需要重置高度的listview
	 */
	public void adjustListHeight(ListView listView) {
		// 获取listview的adapter
		GoodsListAdapter listAdapter = (GoodsListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// 计算子view 的 width和height
		int totalHeight = 0;
		// Each row is built and measured with unspecified size (0,0), and the heights are summed.
		// Dividers between rows and 5 extra pixels are then added. For example, 3 rows of 100 px
		// with 2 px dividers give 300 + 4 + 5 = 309.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// 把ListView上下的间距也加上
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// ListView的实际高度
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		params.height = params.height + 5;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}
	
	/**
	 * Handles the submit reply. Any message is cast to ApiResult before the switch, but only
	 * R.id.jiesuan_bt is acted on.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			switch (msg.what) {
				case R.id.jiesuan_bt :{
					if (result.isSuccess()) {
						JSONObject obj = result.getJsonData();
						try {
							JSONObject datas = obj.getJSONObject("datas");
							int errorCode = datas.getInt("isok");
							// isok 1 means the order was accepted. Any other value means mylist is
							// an array of goods, each with a name and its remaining kucun, and
							// these are joined into one toast.
							if (errorCode == 1) {
								JSONObject resultOrder  = datas.getJSONObject("mylist");
								order = new Order(resultOrder);
								List<Order>orders = new ArrayList<Order>();
								orders.add(order);
								// The order is saved locally before sendOrderMessage runs, because
								// that method reads it back from OrderDao2 by its orderId.
								OrderDao2.getInstance().updateOrders(getStoreId(), orders);
								// The cart is emptied only after a successful submit. On failure
								// the cart stays, so the user can retry.
								ShopCartManager.clearData();
								ShopCartManager.reset();
								Intent refreshGoodsIntent = newStoreIntent();
								refreshGoodsIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
								sendBroadcast(refreshGoodsIntent);
								Intent refreshSalesIntent = newStoreIntent();
								refreshSalesIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
								sendBroadcast(refreshSalesIntent);
								Intent refreshShopListIntent = newStoreIntent();
								refreshShopListIntent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
								sendBroadcast(refreshShopListIntent);
								sendOrderMessage(order.orderId);
								showSuccessDialog();
								waitingLayout.setVisibility(View.GONE);
								
							} else {
								JSONArray mylist = datas.getJSONArray("mylist");
								String content = getString(R.string.gmslcxm);
								for (int i = 0; i < mylist.length(); i++) {
									JSONObject goods = (JSONObject) mylist.get(i);
									content += " "+goods.getString("name") + " " + getString(R.string.kucunshengyum)+ goods.getInt("kucun");
								}
								waitingLayout.setVisibility(View.GONE);
								Toast.makeText(StoreConfirmOrderActivity.this, content, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							waitingLayout.setVisibility(View.GONE);
							Toast.makeText(StoreConfirmOrderActivity.this, R.string.bdczsb, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						waitingLayout.setVisibility(View.GONE);
						Toast.makeText(StoreConfirmOrderActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}

					break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Its single button closes the dialog and finishes the screen, which ends the checkout flow.
	 */
	private void showSuccessDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this, "", 1);
		dialog.setMessageText(getString(R.string.gxntjddcgg));
		dialog.setTitleText("");
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.closeDialog();
				finish();
			}
		}, R.string.queding);
		dialog.showDialog();
	}
	
	/**
	 * Builds one chat message of type 6 that carries the order extension (description, id, close
	 * reason, state), loaded from the stored order.
	 */
	private void sendOrderMessage(int orderId) {

		Order orderItem = OrderDao2.getInstance().getOrder(getStoreId(), orderId);
		ChatMessage messageEntity = new ChatMessage();
		String orderDetailString = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm") + getString(R.string.mjytjxddddqkqddlck) +orderId;
		com.obnovia.srv.cntim.extension.Order extension = new com.obnovia.srv.cntim.extension.Order();
		extension.setOrderDesc(orderDetailString);
		extension.setOrderId(orderId);
		extension.setOrderReason(orderItem.closeReason);
		extension.setOrderState(orderItem.orderState);
		messageEntity.setExternalData(extension.toString());
		messageEntity.setType(6);
		messageEntity.setText(getString(R.string.zdingdanz));
		
		messageEntity.setDirection(1);
		messageEntity.setTimestamp(System.currentTimeMillis());
		messageEntity.setStatus(1);
		messageEntity.setStoreId(getStoreId());
		messageEntity.setSenderType(MsgExtension.SenderType.buyer);
		String nickName = UserSession.getInstance().getNickName();
		// Falls back to the user name when the nickname is empty or is the literal text "null".
		if(StringUtils2.isEmptyOrNull(nickName) || nickName.equals("null")) {
			nickName = UserSession.getInstance().getUserName();
		}
		messageEntity.setSenderName(nickName);
		messageEntity.setStoreName(AccountManager2.getInstance().getStoreName());
		// 发送
		try {
			if (XunXinApplication.getInstance().getImService() != null) {
				// The same message object is reused for each seller with allowOrder 1. Only the
				// recipient and a new UUID change per send. Any exception is printed and
				// swallowed, so the success dialog still appears.
				for(int i=0;i<sellers.size();++i) 
				{
				SellerBean seller = sellers.get(i);
				if(seller.allowOrder==1) {
				messageEntity.setTo(seller.memberName+"");
				messageEntity.setId(CommonUtil.generateUuid());
				XunXinApplication.getInstance().sendMessage(messageEntity);
				}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
