/*
 * Shows a store's home page in a WebView, with a slide-down panel of store details, and routes
 * links clicked in that page to native screens. onCreateView inflates the layout once, then calls
 * initViews and onRefresh. onRefresh loads the page URL and requests the store index data, which
 * the handler receives as MSG_STORE_INFO. That case copies flags and settings into StoreInfo and
 * AccountManager2 and fills the union-store list. StoreWebViewClient intercepts link navigations:
 * a link naming another store id sends a MSG_SWITCH_STORE request that restarts MainActivity on
 * that store, while other query patterns open activities, switch MainActivity tabs or reload the
 * page. pickupOpened is shared by onCreate, the handler and the link router, so the automatic
 * pickup list opens at most once per fragment.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.SellerBean;
import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.bean.GoodsBean2;
import app.bean.ActiveGoods;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.store.dao.SellerDao;
import app.store.db.DbManager;
import app.session.GoodsCenterManager;
import app.session.StoreBroadcaster;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.UnionStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情fragment
 */
public class StoreDetailFragment extends StoreFragment implements OnClickListener {

	/**
	 * 店铺信息
	 */
	private static final int MSG_STORE_INFO = 0;
	/**
	 * What code for the index request made when a clicked link carries a different store id; its
	 * handler case moves the whole app to that store.
	 */
	private static final int MSG_SWITCH_STORE = 1;
	/**
	 * Sent by StoreWebViewClient when the network is down at page start or the load is still under
	 * 100% when the timeout check runs.
	 */
	private static final int MSG_NETWORK_ERROR = 2;

	/**
	 * Divider shown above the union-store list only when that list has entries.
	 */
	private ImageView breakView;

	private TextView storeTelTv;

	private RelativeLayout storeDetailLayout;

	private ImageView storeHeadIcon;

	private TextView storeNumberTv;

	private TextView storeNameTv;

	private TextView storeAddressTv;

	private ImageView storeSignIcon;

	private ListView unionStoreList;

	private UnionStoreAdapter unionStoreAdapter;

	/**
	 * Replaced on each MSG_STORE_INFO result. The list click listener indexes into it by position,
	 * so it must stay in step with the list given to unionStoreAdapter.
	 */
	private ArrayList<StoreBean> unionStores;

	/**
	 * Store home URL built by onRefresh, carrying the store id, session token, language and device
	 * parameters. It is reused by onResume and the timeout retry, so it must be set before either
	 * runs.
	 */
	private String webUrl;

	/**
	 * Wall-clock time of the last onRefresh call, in milliseconds.
	 */
	private long lastRefreshTime;

	private WebView webView;

	/**
	 * Inflated once and kept across onCreateView calls, so views found in initViews stay valid
	 * when the fragment's view is recreated.
	 */
	private View rootView;

	private Context context;

	/**
	 * Dimming mask behind the detail panel. Its visibility is the toggle state checked by the
	 * title click, and tapping it hides the panel.
	 */
	private RelativeLayout detailMaskLayout;

	private LinearLayout customerLayout;
	private TextView buttonTextTv;
	private ImageView titleImage;

	/**
	 * Set once the automatic pickup list has been launched, so later store results or auto-select
	 * links do not open it again.
	 */
	private boolean pickupOpened;

	private TextView pickupNameTv;
	private LinearLayout pickupNameLayout;

	/**
	 * Error overlay shown on MSG_NETWORK_ERROR. It is hidden in onPageFinished, and tapping it
	 * reloads webUrl.
	 */
	private RelativeLayout timeOutLayout;

	private RelativeLayout stickyTopView;

	private TextView appNameTv;

	/**
	 * Bound to the looper of the thread that creates the fragment, so UI updates in each case run
	 * there. It overrides dispatchMessage rather than handleMessage, and each what code is sent by
	 * a StoreRequestHandler or the web client.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_STORE_INFO:
				// The request posts its ApiResult in the message bundle under "result"; a message
				// without it would fail at isSuccess.
				ApiResult storeRet = (ApiResult) msg.getData().getSerializable("result");
				if (storeRet.isSuccess()) {
					JSONObject son = storeRet.getJsonObject();
					// With no "datas" object, the store result is ignored entirely and nothing on
					// screen changes.
					if (!son.isNull("datas")) {
						try {
							son = son.getJSONObject("datas");
							JSONObject store_data = son.getJSONObject("store_data");
								// Each store flag missing from store_data gets a default in
								// StoreInfo, so values from an earlier store never linger. The
								// defaults are agent_order_ctrl "0", price_hide_link_ctrl "0",
								// price_hide_link_string "", goods_shelf_life_ctrl "" and
								// cnt_goods_tag_ctrl "1".
								if (!store_data.isNull("agent_order_ctrl")) {
									StoreInfo.getInstance(getStoreId()).setAgentOrderCtrl(store_data.getString("agent_order_ctrl"));
								}else{
									StoreInfo.getInstance(getStoreId()).setAgentOrderCtrl("0");
								}
								StoreBean store = new StoreBean(store_data);
								if (!store_data.isNull("price_hide_link_ctrl")) {
									StoreInfo.getInstance(getStoreId()).setPriceHideLinkCtrl(store_data.getString("price_hide_link_ctrl"));
								}else{
									StoreInfo.getInstance(getStoreId()).setPriceHideLinkCtrl("0");
								}
								
								if (!store_data.isNull("price_hide_link_string")) {
									StoreInfo.getInstance(getStoreId()).setPriceHideLinkString(store_data.getString("price_hide_link_string"));
								}else{
									StoreInfo.getInstance(getStoreId()).setPriceHideLinkString("");	
								}
								
								if (!store_data.isNull("goods_shelf_life_ctrl")) {
									StoreInfo.getInstance(getStoreId()).setGoodsShelfLifeCtrl(store_data.getString("goods_shelf_life_ctrl"));
								}else{
									StoreInfo.getInstance(getStoreId()).setGoodsShelfLifeCtrl("");
								}
								
								if (!store_data.isNull("cnt_goods_tag_ctrl")) {
									StoreInfo.getInstance(getStoreId()).setCntGoodsTagCtrl(store_data.getString("cnt_goods_tag_ctrl"));
								}else{
									StoreInfo.getInstance(getStoreId()).setCntGoodsTagCtrl("1");
								}
							// A JSONException anywhere in this block skips the rest of it,
							// including refreshStoreInfo, but the pickup, grade, VIP and union
							// sections below still run with their own try blocks.
							if (store.mainStore == 1) {
								// 保存总店信息
								SharedPreferences storepref = context.getSharedPreferences("mainstoreinfo",
										Context.MODE_PRIVATE);
								// Saves the raw "data" string from datas under "mainstore" in the
								// private "mainstoreinfo" preferences when this store is the main
								// store.
								storepref.edit().putString("mainstore", son.getString("data")).apply();
							}
							// Account-level store info, the goods center reload and the shield
							// broadcast happen only when the result is for the store the account
							// is currently on.
							if (store.storeId == AccountManager2.getInstance().getStoreId()) {
								AccountManager2.getInstance().saveStoreInfo(store);
								GoodsCenterManager.reload();
								if (!store_data.isNull("shield") && store_data.getInt("shield") == 1) {
									StoreBroadcaster.getInstance().sendStoreBroadcast(
											"com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield", getStoreId());
								}
							}
							refreshStoreInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// When pickup selection is required, the list opens here only if onCreate
						// or a link has not already opened it. Otherwise the global pickup id and
						// name are copied into the current store's StoreInfo, even when the name
						// is empty.
						if (AccountManager2.getInstance().getIsSelectPickup() == 1) {
							if (!pickupOpened) {
								pickupOpened = true;
								Intent pickupIntent = createStoreIntent();
								pickupIntent.setClass(getContext(), PickupListActivity.class);
								startActivity(pickupIntent);
							}
						} else {
							StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupId(
									"" + AccountManager2.getInstance().getGlobalPickupId());
							StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupName(
									AccountManager2.getInstance().getGlobalPickupName());
						}
						
						//会员级别信息
						try {
							// Only the first entry of store_grade_data is used. An empty array
							// changes nothing and sends no broadcast.
							JSONArray storeStaff = son.getJSONArray("store_grade_data");
							if (storeStaff.length() > 0) {
									JSONObject js = storeStaff.getJSONObject(0);
									StoreSetting levels = new StoreSetting(js);
									AccountManager2.getInstance().saveStoreLevelConfig(levels);
									
									StoreBroadcaster.getInstance().sendStoreBroadcast(
											"com.obnovia.xunxin.cnt.qqcg.intent.action.member.left", getStoreId());
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						//获取vip状态
						try {
							// Skipped when the login type is 1. Partners (isPartner == 1) get the
							// discount call but not the stored VIP info, which is the whole datas
							// JSON as a string.
							if (UserSession.getInstance().getLoginType() != 1) {
								AccountManager2.getInstance().getDiscount();
								if (AccountManager2.getInstance().getIsPartner() != 1) {
									AccountManager2.getInstance().setStoreVipInfo(son.toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							JSONArray union_storejson = son.getJSONArray("union_store_data");
							unionStores = new ArrayList<StoreBean>();
							for (int i = 0; i < union_storejson.length(); i++) {
								JSONObject store_jd = union_storejson.getJSONObject(i);
								StoreBean streBean = new StoreBean(store_jd);

								double fromLongitude = UserSession.getInstance().getLongitude();
								double fromLatitude = UserSession.getInstance().getLatitude();
								// Distance from the session's saved location to each union store.
								// The cast truncates, so 1234.9 becomes 1234.
								double juli = CommonUtil.calculateDistance(streBean.longitude,
										streBean.latitude, fromLongitude, fromLatitude);
								
								streBean.distance = (int) juli;

								unionStores.add(streBean);
							}
							// The list and its divider are hidden when union_store_data is empty.
							// If the key is missing, the JSONException skips this block and the
							// previous list stays.
							if(unionStores==null||unionStores.size()==0){
								breakView.setVisibility(View.GONE);
								unionStoreList.setVisibility(View.GONE);
							}else{
								breakView.setVisibility(View.VISIBLE);
								unionStoreList.setVisibility(View.VISIBLE);
							}
							unionStoreAdapter.setStores(unionStores);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							JSONArray storeStaff = son.getJSONArray("store_grade_data");
							if (storeStaff.length() > 0) {
									JSONObject js = storeStaff.getJSONObject(0);
									StoreSetting levels = new StoreSetting(js);
									AccountManager2.getInstance().saveStoreLevelConfig(levels);
									
									StoreBroadcaster.getInstance().sendStoreBroadcast(
											"com.obnovia.xunxin.cnt.qqcg.intent.action.member.left", getStoreId());
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}
				break;

			case MSG_SWITCH_STORE:
				ApiResult switchStoreRet = (ApiResult) msg.getData().getSerializable("result");
				// A failed or empty switch result leaves the current store in place and changes
				// nothing.
				if (switchStoreRet.isSuccess()) {
					JSONObject switchSon = switchStoreRet.getJsonObject();
					if (!switchSon.isNull("datas")) {
						try {
							JSONObject son = switchSon.getJSONObject("datas");
							JSONObject create_storeObj = son.getJSONObject("store_data");
							StoreBean store = new StoreBean(create_storeObj);

							// The new store id is saved to the account and session before the
							// database and its executor are closed, so the restarted MainActivity
							// opens them for the new store.
							AccountManager2.getInstance().saveStoreInfo(store);
							UserSession.getInstance().setStoreId("" + store.storeId);
							UserSession.getInstance().save();

							DatabaseHelper.closeInstance();
							DbManager.getInstance().shutdownExecutor();

							XunXinApplication.getInstance().finishActivitiesExcept(this.getClass());

							// comeType 1 marks the switch-by-link entry; onActivityCreated reads
							// comeType to choose the label of the go-to-store text.
							UserSession.getInstance().putInt("comeType", 1);

							Intent in = createStoreIntentOf("" + store.storeId);
							in.setClass(getContext(), MainActivity.class);
							startActivity(in);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

				break;
			case MSG_NETWORK_ERROR:
				timeOutLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getContext(), "请检查网络状况", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Runs after onCreateView, so initViews has already set detailMaskLayout and rootView when
	 * this builds a custom title view and attaches it to the title bar's center.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TitleBar titleBar = this.getTitleBar();
		View titleRightView = LayoutInflater.from(context).inflate(R.layout.storeright_top_view, null);
		
		titleRightView.findViewById(R.id.title_view);

		ImageView searchView = (ImageView) titleRightView.findViewById(R.id.right_btn_search);

		ImageView topView = (ImageView) titleRightView.findViewById(R.id.right_btn_saosao);
		
		LinearLayout gotoStore = (LinearLayout) titleRightView.findViewById(R.id.goto_store_ll);
		
		ImageView topLogo = (ImageView) titleRightView.findViewById(R.id.top_logo);
		RelativeLayout rl_left_service = (RelativeLayout) titleRightView.findViewById(R.id.rl_left_service);
		
		topLogo.setVisibility(View.VISIBLE);
		topLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = createStoreIntent();
				it.setClass(context, StoreSearchActivity.class);
				context.startActivity(it);
			}
		});
		
		appNameTv = (TextView) titleRightView.findViewById(R.id.title_appname);
		appNameTv.setVisibility(View.VISIBLE);
		
		titleImage = (ImageView) titleRightView.findViewById(R.id.title_img);
		titleImage.setVisibility(View.VISIBLE);
		
		RelativeLayout storeNameLayout = (RelativeLayout) titleRightView.findViewById(R.id.mtitle_view);
		storeNameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailMaskLayout.getVisibility() == View.VISIBLE){
					hideStoreDetail();
				}else{
					showStoreDetail();
				}
			}
		});
		
		
		// Replaces the mask listener set in initViews with one that does the same thing.
		detailMaskLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideStoreDetail();
			}
		});
		
		
		titleBar.hideLeftView();
		
		gotoStore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().enterStore();
				}
			}
		});

		topView.setVisibility(View.GONE);

		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntentFor(context, StoreSearchActivity.class);
				startActivity(intent);
			}
		});
		
		String store_name = AccountManager2.getInstance().getStoreName();
		appNameTv.setText(store_name);

		titleBar.addCenterViewWithParams(titleRightView);
		titleBar.hideRightLayout();
		
		TextView gotoStoreTv = (TextView) rootView.findViewById(R.id.gostore_tv);
		
		// The label defaults to R.string.qiehuan. Only comeType 2, set when a union store is
		// chosen, switches it by MainActivity's comeMode: 1 gives R.string.shangcheng and 2 gives
		// R.string.liansuo.
		int commetype = UserSession.getInstance().getInt("comeType", 0);
		gotoStoreTv.setText(R.string.qiehuan);
		if (commetype == 2) {
			if (MainActivity.getInstance().comeMode == 1) {
				gotoStoreTv.setText(context.getResources().getString(R.string.shangcheng));
			}else if(MainActivity.getInstance().comeMode == 2){
				gotoStoreTv.setText(context.getResources().getString(R.string.liansuo));
			}
		}

		// The go-to-store button is hidden when the manifest meta-data channel_type is "3".
		if (SystemUtil.getMetaData(context, "channel_type").equals("3")) {
			gotoStore.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared listener for the store name, head icon, address and share icon set up in initViews.
	 * Any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mstore_name:
		case R.id.store_headicon:
			{
				Intent serviceIntent = createStoreIntentFor(context, StoreServiceActivity.class);
				context.startActivity(serviceIntent);
			}
			break;
		case R.id.store_address:
			Intent intent = createStoreIntentFor(context, StoreMapActivity.class);
			startActivity(intent);
			break;
		case R.id.store_sign:
			{
				
				// msg stays empty if context is null. Otherwise it is built from a
				// channel-specific format: channels 6, 11, 20, 31, 33, 44 and 27 take only the
				// share URL, while 1, 8 and every other channel take shop name, owner name and
				// share URL, in that order.
				String msg = "";
				if(context!=null){
					String shopname = AccountManager2.getInstance().getStoreName();
					
					String ownername = AccountManager2.getInstance().getStoreOwner();
					
					String fmtString = context.getResources().getString(R.string.share_cntmsg);
					
					String shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
					shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
					if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("6") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_jtjc);
						msg = String.format(fmtString, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("11") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_gjhz);
						msg = String.format(fmtString, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("20") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_zssj);
						msg = String.format(fmtString, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("31") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_xianzuo);
						msg = String.format(fmtString, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("33") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_zxb);
						msg = String.format(fmtString, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("44") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_moyin);
						msg = String.format(fmtString, shareUrl);
					}
					else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("27") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_xskjyx);
						msg = String.format(fmtString, shareUrl);
					}
					else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("1") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_qpyc);
						msg = String.format(fmtString, shopname,ownername, shareUrl);
					}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("8") ){
						shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
						shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
						fmtString = context.getResources().getString(R.string.share_cntmsg_xungou);
						msg = String.format(fmtString, shopname,ownername, shareUrl);
					}else{
						msg = String.format(fmtString, shopname,ownername, shareUrl);
					}
					// Appends language and source parameters to the whole message, which works
					// because the share URL ends the formatted text for these formats.
					msg += "&l="+UserSession.getInstance().getLanguage()+"&sfrom=android";
				}
				
				String wx_appid ="YOUR_WX_APP_ID";
				// With no app id, the plain-text message goes through the system share chooser.
				// Otherwise ShareUtil receives the share URL, the store name, the message and the
				// store label image, or the store image when there is no label.
				if(StringUtils2.isEmptyOrNull(wx_appid)){
					shareContent(context.getResources().getString(R.string.fenxiang), AccountManager2.getInstance().getStoreName(), msg, null);
					
				}else{
				
					String store_pic = AccountManager2.getInstance().getStoreLabel();
					if(StringUtils2.isEmptyOrNull(store_pic)){
						store_pic =  AccountManager2.getInstance().getStoreImg();
					}
					
					String shareUrl = AccountManager2.getInstance().getDownloadShareUrl();
					shareUrl+="&f="+UserSession.getInstance().getFromId()+"&cl=0&pt=2";
					shareUrl += "&l="+UserSession.getInstance().getLanguage()+"&sfrom=android";
					
					
					ShareUtil.ShareInit(context,shareUrl,AccountManager2.getInstance().getStoreName(),
							msg,store_pic);
					ShareUtil.UMShareOpen(context);
				}
				
			
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the fragment's lifetime; null before onCreate, so views and listeners that use
		// it must not run earlier.
		context = getActivity();
		
		// Opens the pickup list immediately and sets pickupOpened, so the handler's check on the
		// first store result does not open it a second time.
		if (AccountManager2.getInstance().getIsSelectPickup() == 1) {
			
			pickupOpened = true;
			Intent pickupIntent = createStoreIntent();
			pickupIntent.setClass(getContext(), PickupListActivity.class);
			startActivity(pickupIntent);
		} else {
			// Unlike the handler's copy, this copies the global pickup only when its name is
			// non-empty.
			if (!TextUtils.isEmpty(AccountManager2.getInstance().getGlobalPickupName())) {
				StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupId(
						"" + AccountManager2.getInstance().getGlobalPickupId());
				StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupName(
						AccountManager2.getInstance().getGlobalPickupName());
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, view setup and the first load happen only once. Later calls reuse rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_main_diy_web, container, false);
			initViews();
			onRefresh();
		}

		// A view can have only one parent; detaching rootView from the old container prevents an
		// IllegalStateException when the new container adds it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Rebuilds webUrl from current account and session values, reloads the page, and sends the
	 * index request whose reply the handler receives as MSG_STORE_INFO. It then runs the sync
	 * action for this store with 0 and resets ShopCartManager.
	 */
	public void onRefresh() {
		webUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?se=" + AccountManager2.getInstance().getStoreIdString()
				+ "&token=" + UserSession.getInstance().getToken()
				+ "&device=android&l="+UserSession.getInstance().getLanguage()+"&sfrom=android&pt=2&cl=0";
		if (!StringUtils2.isEmptyOrNull(webUrl)) {
			
			// Posted to the WebView's queue so the load happens on the UI thread after the view is
			// attached.
			webView.post(new Runnable() {

				@Override
				public void run() {
					// Logs only the part before "&token=", so the session token is kept out of the
					// log.
					Log.e("xiaoming url=", webUrl.split("&token=")[0]);
					webView.loadUrl(webUrl);
					
				}
			});
		}
		StoreRequestHandler storeInfoRequest = new StoreRequestHandler(context, handler, MSG_STORE_INFO, this.getStoreId());

		storeInfoRequest.getIndexData();

		lastRefreshTime = System.currentTimeMillis();
		XunXinApplication.runSyncAction(this.getStoreId(), 0);
		
		ShopCartManager.reset();
	}


	@Override
	public void onResume() {
		super.onResume();

		// The detail panel mask is hidden and the title arrow reset each time the fragment
		// returns, though the panel itself is not animated out.
		detailMaskLayout.setVisibility(View.GONE);
		titleImage.setImageResource(R.drawable.maintitle_img1);
		// Set by the bindTelGuide link before opening WebViewActivity. The flag is cleared first,
		// so returning reloads the store page exactly once.
		if(XunXinApplication.reloadStorePage){
			XunXinApplication.reloadStorePage = false;
			webView.post(new Runnable() {

				@Override
				public void run() {
					Log.e("xiaoming url=", webUrl.split("&token=")[0]);
					webView.loadUrl(webUrl);
					
				}
			});
		}
	}


	/**
	 * Shows a confirm dialog for the given number. Confirming sends ACTION_VIEW with a tel: URI,
	 * which opens the dialer prefilled rather than placing the call. Touches outside do not
	 * dismiss it.
	 */
	private void showCallDialog(final String phone) {
		
		final Context dialog_context = new ContextThemeWrapper(context, R.style.AppBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialog_context);
		
		// Get the layout inflater
		LayoutInflater inflater2 = LayoutInflater.from(context);

		// Inflate the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater2.inflate(R.layout.dialogview, null);
		TextView tipsView = (TextView) view.findViewById(R.id.dialog_context);
		String tip = context.getResources().getString(R.string.boda) + phone + "?";
		tipsView.setText(tip);
		builder.setView(view);
		
		builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Uri uri = Uri.parse("tel:" + phone);

				Intent intent = createStoreIntent();

				intent.setAction(Intent.ACTION_VIEW);

				intent.setData(uri);

				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog dialogrt = builder.create();
		dialogrt.setCanceledOnTouchOutside(false);
		dialogrt.show();
	}

	/**
	 * The panel and mask are hidden only in onAnimationEnd, so the panel stays visible while the
	 * hide animation plays.
	 */
	private void hideStoreDetail() {
		titleImage.setImageResource(R.drawable.maintitle_img1);
		Animation hide = AnimationUtils.loadAnimation(context, R.anim.store_detail_hide);
		hide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				detailMaskLayout.setVisibility(View.GONE);
				storeDetailLayout.setVisibility(View.GONE);
			}
		});

		storeDetailLayout.startAnimation(hide);
	}

	private void initViews() {
		timeOutLayout = (RelativeLayout) rootView.findViewById(R.id.time_out_rl);
		timeOutLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the timeout overlay retries webUrl. The overlay itself is hidden only
				// when a later load reaches onPageFinished.
				if (!StringUtils2.isEmptyOrNull(webUrl)) {
					webView.post(new Runnable() {

						@Override
						public void run() {
							Log.e("xiaoming url=", webUrl.split("&token=")[0]);
							webView.loadUrl(webUrl);
						}
					});
				}
			}
		});
		
		webView = (WebView) rootView.findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// JavaScript, file access and DOM storage are enabled for the store pages. On API 21 and
		// later, mixed HTTP content is allowed in compatibility mode.
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportMultipleWindows(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		String ua = webView.getSettings().getUserAgentString();
		// A suffix is appended to the default user agent string, not a replacement.
		webView.getSettings().setUserAgentString(ua+";wjdapp/qqcg");
		webView.getSettings().setDomStorageEnabled(true);
		// These later calls override setBuiltInZoomControls(true) above, so zoom ends up disabled.
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(false);

		// Every page load and link click in this WebView goes through StoreWebViewClient.
		webView.setWebViewClient(new StoreWebViewClient());

		stickyTopView = (RelativeLayout) rootView.findViewById(R.id.id_stickynavlayout_topview);
		
		detailMaskLayout = (RelativeLayout) rootView.findViewById(R.id.store_detail_rl);
		customerLayout = (LinearLayout) rootView.findViewById(R.id.customer_ll);
		buttonTextTv = (TextView) rootView.findViewById(R.id.btn_text_tv);
		detailMaskLayout.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				hideStoreDetail();
			}
		});
		storeDetailLayout = (RelativeLayout) rootView.findViewById(R.id.store_detail);
		storeHeadIcon = (ImageView) rootView.findViewById(R.id.store_headicon);
		storeHeadIcon.setOnClickListener(this);

		pickupNameLayout = (LinearLayout) rootView.findViewById(R.id.pickup_name_ll);
		pickupNameTv = (TextView) rootView.findViewById(R.id.pickup_name_tv);
		pickupNameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickupIntent = createStoreIntent();
				pickupIntent.setClass(getContext(), PickupListActivity.class);
				startActivity(pickupIntent);
			}
		});

		storeNumberTv = (TextView) rootView.findViewById(R.id.shanghuhao_tv);
		
		storeNameTv = (TextView) rootView.findViewById(R.id.mstore_name);
		storeNameTv.setOnClickListener(this);
		breakView = (ImageView) rootView.findViewById(R.id.mbreakview);
		unionStoreList = (ListView) rootView.findViewById(R.id.lv_store_unions);
		unionStoreAdapter = new UnionStoreAdapter(getActivity());
		unionStoreList.setAdapter(unionStoreAdapter);

		unionStoreList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// Position maps directly into unionStores, the same list last given to
				// unionStoreAdapter by the handler.
				StoreBean selectedUnion = unionStores.get(pos);
				
				
				// The what code 0 passed here is the value of MSG_STORE_INFO.
				StoreMemberApi addmember = new StoreMemberApi(context, handler, 0,
						String.valueOf(selectedUnion.storeId));
				addmember.addStoreMember();
				// The selected union store is saved through userManager and chatManager before
				// MainActivity restarts on it.
				userManager.saveStoreInfo(selectedUnion);
				chatManager.setStoreId(String.valueOf(selectedUnion.storeId));
				chatManager.save();

				chatManager.reset();
				
				// comeType 2 marks entry from a union store, and the current channel id is saved
				// alongside it.
				UserSession.getInstance().putInt("comeType", 2);
				UserSession.getInstance().putInt("comeChannelId", AccountManager2.getInstance().getChannelId());
				Intent intentStore = createStoreIntentOf(String.valueOf(selectedUnion.storeId));
				intentStore.setClass(context, MainActivity.class);
				XunXinApplication.getInstance().finishActivitiesExcept(getClass());
				startActivity(intentStore);
			}
		});

		storeAddressTv = (TextView) rootView.findViewById(R.id.store_address);
		storeAddressTv.setOnClickListener(this);
		
		
		
		storeSignIcon = (ImageView) rootView.findViewById(R.id.store_sign);
		storeSignIcon.setOnClickListener(this);

		storeTelTv = (TextView) rootView.findViewById(R.id.storetel);
		String storetel = AccountManager2.getInstance().getStoreTel();
		// The click-to-call listener is attached only when a phone number is known at setup, and
		// the number is kept in the view tag for that listener.
		if (!StringUtils2.isEmptyOrNull(storetel)) {
			
			storeTelTv.setText(storetel);
			storeTelTv.setTag(storetel);
			storeTelTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String tel = (String) view.getTag();
					showCallDialog(tel);
				}
			});
		}

		refreshStoreInfo();
	}

	/**
	 * Called from initViews and from the handler after a network reply. The isAdded check stops
	 * getString and resource lookups from throwing when the fragment is detached.
	 */
	private void refreshStoreInfo() {
		if (!this.isAdded()) {
			return;
		}
		StoreBean storeInfo = AccountManager2.getInstance().getStoreInfo();
		// update UI
		storeNameTv.setText(storeInfo.storeName);
		// Joins R.string.xx_haom and the member name with no separator.
		storeNumberTv.setText(MessageFormat.format("{0}{1}", this.getString(R.string.xx_haom), storeInfo.memberName));
		ImageLoader.getInstance().displayImage(storeInfo.storeLabel, storeHeadIcon, XunXinApplication.getStoreOptions());
		
		// The address shows R.string.wu unless the store has a non-empty address.
		storeAddressTv.setText(context.getResources().getString(R.string.wu));
		if (!StringUtils2.isEmptyOrNull(storeInfo.storeAddress)) {
			storeAddressTv.setText(storeInfo.storeAddress);
		}

		storeTelTv.setText(storeInfo.storeTel);
	}
	
	private void showStoreDetail(){
		// Store type 5 shows the current pickup name from StoreInfo in place of the store name.
		if(AccountManager2.getInstance().getStoreType() == 5){
			pickupNameLayout.setVisibility(View.VISIBLE);
			storeNameTv.setVisibility(View.GONE);
			StoreInfo storeinfo = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString());
			pickupNameTv.setText(storeinfo.getPickupName());
			
			
		}else{
			pickupNameLayout.setVisibility(View.GONE);
			storeNameTv.setVisibility(View.VISIBLE);
		}
		
		// Both layouts are made visible before the animation starts, since an animation on a GONE
		// view is not drawn.
		detailMaskLayout.setVisibility(View.VISIBLE);
		storeDetailLayout.setVisibility(View.VISIBLE);
		titleImage.setImageResource(R.drawable.maintitle_img2);
		Animation show = AnimationUtils.loadAnimation(context, R.anim.store_detail_show);
		show.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				storeDetailLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				storeDetailLayout.setVisibility(View.VISIBLE);
			}
		});
		
		storeDetailLayout.startAnimation(show);
	}

	/**
	 * Takes the first '|'-separated part as the goods id, so "123|x" opens goods 123. Non-digit or
	 * empty ids open nothing.
	 */
	public void openGoodsDetail(String goodsIdStr) {
		String[] goodsIds = goodsIdStr.split("\\|");
		if (StringUtils2.isDigitsOnly(goodsIds[0]) && !StringUtils2.isEmptyOrNull(goodsIds[0])) {
			long goodsId = 0;
			goodsId = Long.valueOf(goodsIds[0]);
			
			GoodsBean2 goodsBean = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(this.getStoreId(), goodsId);
			// Goods that are missing from the local table or marked notFound fall back to a local
			// active-goods record. Failing that, only the id is passed and the detail screen loads
			// it by id.
			if(goodsBean == null||goodsBean.notFound ==1){
				ActiveGoods activeGoods = ActiveDao.getInstance().getByGoodsId(goodsId);
				Bundle bundle = new Bundle();
				if (activeGoods==null){
					bundle.putString("goods_id", ""+goodsId);
				}else{
					bundle.putSerializable("ActiveBean", activeGoods);
				}
				Intent intent = createStoreIntentFor(getContext(),GoodsDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodsBean", goodsBean);
				Intent intent = createStoreIntentFor(getContext(),GoodsDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		
	}
	/**
	 * Guards page loads with a timer and routes every link click. shouldOverrideUrlLoading returns
	 * true on each path, so the WebView never navigates by itself, and in-page loads go through
	 * view.post.
	 */
	private class StoreWebViewClient extends WebViewClient {
		private Timer timeoutTimer;

		private boolean isStoreHost(String url) {
			String host = Uri.parse(url).getHost();
			String storeHost = Uri.parse(AccountManager2.getInstance().getStoreDomainUrl()).getHost();
			return host != null && storeHost != null && host.equalsIgnoreCase(storeHost);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			Log.d("testTimeout", "onPageStarted...........");
			super.onPageStarted(view, url, bitmap);
			// Without a network, the error is reported at once and any running timer is stopped,
			// so no timeout check follows.
			if (!Utils.isNetworkAvailable((Activity)getContext())) {
				Message mg = new Message();
				mg.what = 1;

				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
					timeoutTimer.purge();
					timeoutTimer = null;
				}
				return;
			}
			// Each page start replaces the previous timer, so only the latest load is checked.
			if(timeoutTimer == null){
				timeoutTimer = new Timer();
			}else{
				
				timeoutTimer.cancel();
				timeoutTimer.purge();
				timeoutTimer = null;
				
				timeoutTimer = new Timer();
			}
			// 超时后仍未加载完成则显示网络错误
			TimerTask timeoutTask = new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the timer thread; the check is posted to the WebView
					// because getProgress must be called on the UI thread.
					webView.post(new Runnable() {
						
						@Override
						public void run() {
							if(webView.getProgress() < 100){
								Log.d("testTimeout", "timeout...........");
								Message mg = new Message();
								mg.what = 1;

								handler.sendEmptyMessage(MSG_NETWORK_ERROR);
								if (timeoutTimer != null) {
									timeoutTimer.cancel();
									timeoutTimer.purge();
									timeoutTimer = null;
								}
								
							}
							
						}
					});
				}
			};

			// First check after loadTimeout ms, then every 2000 ms until cancelled. For example,
			// at 80% progress after 15 s the error is posted and the timer stops; at 100% the
			// checks repeat at 17 s and 19 s until onPageFinished cancels the timer.
			timeoutTimer.schedule(timeoutTask, loadTimeout, 2000);
		}
		

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// The timeout overlay is hidden only when a timer exists. After a no-network start,
			// where no timer runs, it stays visible until a later guarded load finishes.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer.purge();

				timeOutLayout.setVisibility(View.GONE);
			}

		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			Log.e("xiaoming url=", url);
			
			
			// Only URLs containing "http", other than those with the excluded host string, are
			// routed here. All other schemes, tel: included, go to the system as ACTION_VIEW.
			if (url.contains("http")&&!url.contains("work.weixin.qq.com")) {
				
				Map<String, String> dct = StringUtils2.parseQueryParams(url);
				// Checked first: any URL whose se parameter differs from the current store id
				// triggers a store switch, whatever its c and a values. For example, se=12 while
				// on store 10 sends the request with MSG_SWITCH_STORE.
				if (dct.containsKey("se") && !AccountManager2.getInstance().getStoreIdString().equalsIgnoreCase(dct.get("se"))) {
					StoreRequestHandler storeRequest = new StoreRequestHandler(context, handler, MSG_SWITCH_STORE, dct.get("se"));
					storeRequest.getIndexData();
				} else if ((dct.containsKey("mod") && dct.get("mod").equalsIgnoreCase("index"))|| 
					    (!dct.containsKey("c") && !dct.containsKey("a") &&url.contains(AccountManager2.getInstance().getStoreDomainUrl().substring(7)))
					  ||(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Index") && dct.containsKey("a") && dct.get("a")
						.equalsIgnoreCase("store"))|| 
						(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("MallNews") && dct.containsKey("a") && dct.get("a").equalsIgnoreCase("index"))|| 
						(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("index") && dct.containsKey("a") && dct.get("a").equalsIgnoreCase("index"))) {
					//一些特殊页面
					view.post(new Runnable() {

						@Override
						public void run() {
							Log.e("xiaoming url2=", url);
							// Only store-host URLs get the token and device parameters, appended
							// with "&", so the session token is not sent to other hosts.
							if (isStoreHost(url)) {
								view.loadUrl(url+"&token=" + UserSession.getInstance().getToken()
										+ "&device=android&l="+UserSession.getInstance().getLanguage()+"&sfrom=android&pt=2&cl=0");
							} else {
								view.loadUrl(url);
							}
						}
					});
					
				} else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("MallOrder")
						&& dct.containsKey("a") && dct.get("a").equalsIgnoreCase("index")
						&& dct.containsKey("goods_package_id")) {
					
					Intent confirmshopintent = CntUtils.newStoreIntent(context, StoreConfirmOrderActivity.class,
							AccountManager2.getInstance().getStoreIdString());
					confirmshopintent.putExtra("goodsPackageId", dct.get("goods_package_id"));
					context.startActivity(confirmshopintent);
					
	            }  else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Message") && dct.containsKey("a")
					&& dct.get("a").equalsIgnoreCase("customerMsg")) {
				String companyId = StoreDetailFragment.this.getStoreId();
				//客服详情
				SellerBean seller = SellerDao.getInstance().getConsultSeller(companyId);
				List<SellerBean> sellerlist = SellerDao.getInstance().listActiveSellers(companyId);
				StoreBean storeInfo = AccountManager2.getInstance().getStoreInfo();
				// Falls back to the first active seller when no consult seller is set. With no
				// usable seller, the store owner's member name is used, and if that is empty a
				// toast is shown and no chat opens.
				if (seller.sellerId == 0 && sellerlist.size() > 0) {
					seller = sellerlist.get(0);
				}

				String jid;
				String title;
				// The chat title prefers the nickname over the member name and prefixes the role.
				// For example, role "Sales" and nickname "nick" give "Sales-nick".
				if (seller.sellerId != 0 && !StringUtils2.isEmptyOrNull(seller.memberName)) {
					jid = "" + seller.memberName;
					title = seller.memberName;
					if (!StringUtils2.isEmptyOrNull(seller.memberNickname)) {
						title = seller.memberNickname;
					}
					if (!StringUtils2.isEmptyOrNull(seller.sellerRole)) {
						title = seller.sellerRole + "-" + title;
					}
				} else if (StringUtils2.isEmptyOrNull(storeInfo.memberName)) {
					Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
					return true;
				} else {
					jid = "" + storeInfo.memberName;
					title = storeInfo.memberName;
				}
				Intent intent = createStoreIntentWith(context, ChatDetailActivity.class, companyId);
				intent.putExtra("type", 1);
				intent.putExtra("jid", jid);
				intent.putExtra("title", title);
				intent.putExtra("storename", storeInfo.storeName);
				startActivity(intent);
			}else if(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("PickStore")&& dct.containsKey("a")&& dct.get("a").equalsIgnoreCase("pickStoreList")){
				int is_auto_layout = 0;
				if(dct.containsKey("is_auto_select")&&dct.get("is_auto_select").equalsIgnoreCase("1")){
					is_auto_layout = 1;
				}
				// An ordinary pick-store link always opens the list. With is_auto_select=1, the
				// list opens only if it has not been opened automatically before.
				if(is_auto_layout == 0){
					Intent intent = createStoreIntentFor(getContext(), PickupListActivity.class);
					startActivity(intent);
				}else{
					if (!pickupOpened) {
						pickupOpened = true;
						Intent pickupIntent = createStoreIntent();
						pickupIntent.setClass(getContext(), PickupListActivity.class);
						startActivity(pickupIntent);
					} 
				}
				
			}else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("goods") && dct.containsKey("a") && dct.get("a").equalsIgnoreCase("goods_detail")) {
				openGoodsDetail(dct.get("id"));
			}else if(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("FacePay") && dct.containsKey("a")&& dct.get("a").equalsIgnoreCase("index")){
				Intent intent = createStoreIntentFor(context, DirectPayActivity.class);
				intent.putExtra("StoreBean", AccountManager2.getInstance().getStoreInfo());
				startActivity(intent);
			}else if( dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Shop") && dct.containsKey("a") && dct.get("a").equalsIgnoreCase("shop") ){
				// A SUCCESS result reloads the store home page in place and opens the orders tab;
				// any other result switches to the cart tab.
				if(dct.containsKey("result")&& dct.get("result").equalsIgnoreCase("SUCCESS")){
					view.post(new Runnable() {

						@Override
						public void run() {
							view.loadUrl(AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?se=" + AccountManager2.getInstance().getStoreIdString()
									+ "&token=" + UserSession.getInstance().getToken()
									+ "&device=android&l="+UserSession.getInstance().getLanguage()+"&sfrom=android&pt=2&cl=0");
						}
					});
					
					MainActivity.getInstance().openOrdersTab();
				} else {
					
					MainActivity.getInstance().switchToCartTab();
				}
					
            } else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Message") && dct.containsKey("a")
					&& dct.get("a").equalsIgnoreCase("customerList")) {
				 MainActivity.getInstance().switchToServiceTab();
			} else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("User") && dct.containsKey("a")
					&& dct.get("a").equalsIgnoreCase("user")) {
				 MainActivity.getInstance().switchToUserTab();
			} else if (dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Classify") && dct.containsKey("a")
					&& dct.get("a").equalsIgnoreCase("classify")) {
				
				 MainActivity.getInstance().switchToCategoryTab();
				
			}else if(dct.containsKey("c") && dct.get("c").equalsIgnoreCase("Member") && dct.containsKey("a")&& dct.get("a").equalsIgnoreCase("bindTelGuide")){
				Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
				intent.putExtra("weburl", url);
				startActivity(intent);
				// Makes onResume reload the store page once the phone-binding screen is left.
				XunXinApplication.reloadStorePage = true;
				
				
			} else if (url.contains("api.map.baidu.com")) {
				
				view.post(new Runnable() {

					@Override
					public void run() {
						view.loadUrl(url);
					}
				});
				} else {
					
					// Any other http link opens in a separate WebViewActivity instead of this
					// store page.
					Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
					intent.putExtra("weburl", url);
					startActivity(intent);
				}
				
			} else{
				Uri uri = Uri.parse(url);
			    Intent it = new Intent();
			    it.setAction(Intent.ACTION_VIEW);
			    it.setData(uri);
				startActivity(it);
			}
			return true;
		}
	}
	/**
	 * Delay in milliseconds before the first stalled-load check: 15000 ms, or 15 seconds, after
	 * each page start.
	 */
	private long loadTimeout = 15000L;

	/**
	 * Sends an ACTION_SEND chooser with title as the chooser title, content as the subject and
	 * text as the body. A non-empty image path is attached as an image stream only when it names
	 * an existing regular file; a null or empty path makes it plain text.
	 */
	public void shareContent(String title,String content, String text, String shareImage) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (shareImage == null || shareImage.equals("")) {
			intent.setType("text/plain"); 
		} else {
			File file = new File(shareImage);
			if (file.exists() && file.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
        intent.putExtra(Intent.EXTRA_SUBJECT,
                content);
		
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Starts the chooser in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, title));
	}
}
