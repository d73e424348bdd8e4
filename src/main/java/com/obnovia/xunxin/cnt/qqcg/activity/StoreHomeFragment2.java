/*
 * Shows one store's home page. It lists the store's linked stores and opens an overlay panel with
 * the store's details. onCreate keeps the host activity in hostContext. onCreateView inflates the
 * layout once, builds the DiyPresenter, wires the detail panel, and calls onRefresh to send two
 * requests. It then renders the cached page JSON so content appears before the network replies.
 * Both replies come back through dataHandler. The store-info reply updates StoreInfo flags, the
 * saved account store and the linked-store list. The home-data reply goes to renderPage, which
 * turns template modules into DiyItem rows for the presenter and caches the JSON.
 * onActivityCreated builds the title bar and needs the views that initViews has already assigned.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.GoodsCenterManager;
import app.session.StoreBroadcaster;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.UnionStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.diy.module11.ImageAdItem;
import com.obnovia.xunxin.cnt.qqcg.diy.module11.ImageBannerAd;
import com.obnovia.xunxin.cnt.qqcg.diy.module11.ImgAdModule;
import com.obnovia.xunxin.cnt.qqcg.diy.assemble.AssembleBuyView;
import com.obnovia.xunxin.cnt.qqcg.diy.blank.DiyBlank;
import com.obnovia.xunxin.cnt.qqcg.m.coupon.CouponsView;
import com.obnovia.xunxin.cnt.qqcg.diygoods.DiyGoodsItem;
import com.obnovia.xunxin.cnt.qqcg.diygoods.DiyGoodsItem2;
import com.obnovia.xunxin.cnt.qqcg.diygoods.DiyGoodsThreeItem;
import com.obnovia.xunxin.cnt.qqcg.diygoods.GoodsMenu;
import com.obnovia.xunxin.cnt.qqcg.diygoods.GoodsMenuItem;
import com.obnovia.xunxin.cnt.qqcg.diygoods.GoodsPhotoItem;
import com.obnovia.xunxin.cnt.qqcg.groupbuy.GroupBuyModule;
import com.obnovia.xunxin.cnt.qqcg.diy.group.DiyGroupPackageItem;
import com.obnovia.xunxin.cnt.qqcg.diy.guideline.DiyGuidelines;
import com.obnovia.xunxin.cnt.qqcg.diy.image.DiyImageAdItem;
import com.obnovia.xunxin.cnt.qqcg.diy.magic.MagicImageGrid;
import com.obnovia.xunxin.cnt.qqcg.diy.navigation.NavigationBarItem;
import com.obnovia.xunxin.cnt.qqcg.diy.news.DiyNewsItem;
import com.obnovia.xunxin.cnt.qqcg.newgoods.NewGoodsBlock;
import com.obnovia.xunxin.cnt.qqcg.notice.NoticeBlock;
import com.obnovia.xunxin.cnt.qqcg.module.page.DiyAdapter;
import com.obnovia.xunxin.cnt.qqcg.module.page.DiyItem;
import com.obnovia.xunxin.cnt.qqcg.module.page.DiyPresenter;
import com.obnovia.xunxin.cnt.qqcg.module.page.StoreView;
import com.obnovia.xunxin.cnt.qqcg.module.page.listener.PageRefreshListener;
import com.obnovia.xunxin.cnt.qqcg.panicbuy.PanicBuyModule;
import com.obnovia.xunxin.cnt.qqcg.searchbar.SearchBarBlock;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.QrCodePopup;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a fragment, it supplies the presenter's swipe layout, recycler view, layout
 * manager and adapter through the StoreView methods, and acts as the refresh listener whose
 * onRefresh reloads both requests.
 */
public class StoreHomeFragment2 extends StoreFragment implements View.OnClickListener, StoreView, PageRefreshListener {
	/**
	 * Message codes that StoreRequestHandler puts into msg.what; dataHandler switches on them to
	 * route each reply.
	 */
	private static final int MSG_STORE_INFO = 0;
	private static final int MSG_HOME_DATA = 1;
	/**
	 * Set from getActivity in onCreate and used by nearly every listener, dialog and request
	 * below, so it must be set before onCreateView runs.
	 */
	private Context hostContext;
	/**
	 * Inflated only on the first onCreateView and reused afterwards, which keeps every view field
	 * below valid across view recreation.
	 */
	private View rootView;
	private RelativeLayout storeDetailLayout;//用来控制门店详情的显示与隐藏
	private RelativeLayout storeDetailPanel;//门店详情窗口
	private ImageView storeHeadIcon;//店铺logo
	private TextView storeNameText;//店铺名
	private ImageView breakViewImage;//运营方的tab页面 分割显示器
	private ListView unionListView;
	private UnionStoreAdapter unionAdapter;
	/**
	 * Replaced with a new list on each store-info reply and handed to unionAdapter; the item-click
	 * listener indexes into this same list by position, so the two must stay in step.
	 */
	private ArrayList<StoreBean> unionStores;
	private TextView storeAddressText;//店铺地址
	private ImageView storeSignImage;//分享店铺
	private TextView storeTelText;
	private TextView titleAppName;
	private ImageView titleImage; 
	private TextView shopNumberText;
	private RelativeLayout topViewLayout;//标题栏，需要变色
	private LinearLayout customerLayout;
	private TextView customerButtonText;
	private LinearLayout pickupLayout;//自提场店名
	private TextView pickupNameText;
	private DiyPresenter diyPresenter;
	
	/** 获取home页数据的请求时间，用来记录接口耗时 **/
	private long lastRequestTime;
	
	/**
	 * Created at field initialisation, so it binds to the looper of the thread that constructs the
	 * fragment and receives both request replies there, which lets it touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_STORE_INFO:
				ApiResult result = (ApiResult)msg.getData().getSerializable("result");
				if (result.isSuccess()){
					JSONObject json = result.getJson();
					StoreBean store;
					try {
						//解析店铺信息
						if (json.isNull("datas"))
							break;
						// From here json holds the datas object, and the grade, VIP and
						// linked-store blocks below read from it; if this call throws, json stays
						// the outer response object.
						json = json.getJSONObject("datas");
						JSONObject jsonStore = json.getJSONObject("store_data");
						// Each flag below falls back to a default when its key is missing or null:
						// agent order "0", price-hide control "0", link string empty, shelf life
						// empty, goods tag "1".
						if (!jsonStore.isNull("agent_order_ctrl")){//是否允许分销商订货
							StoreInfo.getInstance(getStoreId()).setAgentOrderCtrl(jsonStore.getString("agent_order_ctrl"));
						}else {
							StoreInfo.getInstance(getStoreId()).setAgentOrderCtrl("0");
						}
						store = new StoreBean(jsonStore);
						//店铺是否允许低价链接购买
						if (!jsonStore.isNull("price_hide_link_ctrl")){
							StoreInfo.getInstance(getStoreId()).setPriceHideLinkCtrl(jsonStore.getString("price_hide_link_ctrl"));
						}else {
							StoreInfo.getInstance(getStoreId()).setPriceHideLinkCtrl("0");
						}
						
						if (!jsonStore.isNull("price_hide_link_string")){
							StoreInfo.getInstance(getStoreId()).setPriceHideLinkString(jsonStore.getString("price_hide_link_string"));
						}else {
							StoreInfo.getInstance(getStoreId()).setPriceHideLinkString("");
						}
						
						if (!jsonStore.isNull("goods_shelf_life_ctrl")){
							StoreInfo.getInstance(getStoreId()).setGoodsShelfLifeCtrl(jsonStore.getString("goods_shelf_life_ctrl"));
						}else {
							StoreInfo.getInstance(getStoreId()).setGoodsShelfLifeCtrl("");
						}
						if (!jsonStore.isNull("cnt_goods_tag_ctrl")){
							StoreInfo.getInstance(getStoreId()).setCntGoodsTagCtrl(jsonStore.getString("cnt_goods_tag_ctrl"));
						} else {
							StoreInfo.getInstance(getStoreId()).setCntGoodsTagCtrl("1");
						}
						//设置默认目的地
						if (store.mainStore == 1){
							// For the main store, the raw "data" string of datas is saved under
							// "mainstore" in the private "mainstoreinfo" prefs; if that key is
							// absent, getString throws and the rest of this block is skipped,
							// including refreshStoreInfo.
							SharedPreferences shStore = hostContext.getSharedPreferences("mainstoreinfo", Context.MODE_PRIVATE);
							shStore.edit().putString("mainstore", json.getString("data")).apply();
						}
						//同步当前查看的店铺是否为用户默认店铺
						if (store.storeId == AccountManager2.getInstance().getStoreId()){
							AccountManager2.getInstance().saveStoreInfo(store);
							GoodsCenterManager.reload();
							if (!jsonStore.isNull("shield") && jsonStore.getInt("shield") == 1) {
								StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.member.shield",getStoreId());
							}
						}
						//店铺信息变更
						refreshStoreInfo();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the first grade entry is used; it becomes the saved level config and
					// triggers a member.left broadcast for this store id.
					try {//会员等级
						JSONArray shop_grade_array_json = json.getJSONArray("store_grade_data");
						if(shop_grade_array_json.length()>0){//根据店铺等级列表给的等级名称，在初次渲染中显示
							JSONObject shop_grade_json = shop_grade_array_json.getJSONObject(0);
							StoreSetting shopLevel = new StoreSetting(shop_grade_json);
							AccountManager2.getInstance().saveStoreLevelConfig(shopLevel);	
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left",getStoreId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					
					// This catches Exception rather than JSONException, so any failure in the VIP
					// update is logged and the following blocks still run.
					try {
						// Login type 1 skips the VIP info only; the union store list and the
						// second grade block below still run.
						if(UserSession.getInstance().getLoginType() != 1){
							AccountManager2.getInstance().getDiscount();
							
							// Partners keep their VIP info; for others the whole datas JSON string
							// is stored as store VIP info.
							if(AccountManager2.getInstance().getIsPartner() != 1){
								AccountManager2.getInstance().setStoreVipInfo(json.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {//关联店铺
						// A missing union_store_data array throws here, which leaves the previous
						// list, divider and adapter contents as they were.
						JSONArray union_shop_array_json = json.getJSONArray("union_store_data");					
						unionStores = new ArrayList<StoreBean>();
						for(int i=0;i<union_shop_array_json.length();i++){
							JSONObject union_shop_json = union_shop_array_json.getJSONObject(i);
							store = new StoreBean(union_shop_json);
							// The user location is read again for every store; the result is
							// truncated to int, so 12.9 becomes 12.
							double lng = UserSession.getInstance().getLongitude();//用户当前位置
							double lat = UserSession.getInstance().getLatitude();
							store.distance = (int) CommonUtil.calculateDistance(
									store.longitude, store.latitude, lng, lat);
							unionStores.add(store);
						}
						// With no linked stores, both the divider and the list are hidden;
						// otherwise both are shown.
						if(unionStores == null || unionStores.size() == 0){
							breakViewImage.setVisibility(View.GONE);//分割条
							unionListView.setVisibility(View.GONE);
						}else{
							breakViewImage.setVisibility(View.VISIBLE);
							unionListView.setVisibility(View.VISIBLE);
						}
						unionAdapter.setStores(unionStores);					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Saves the first grade entry and sends member.left once more for the same
					// reply, now after the linked-store list has been updated.
					try{
						//获取店铺等级
						JSONArray shop_grade_array_json = json.getJSONArray("store_grade_data");
						if(shop_grade_array_json.length()>0){//根据店铺等级列表给的等级名称，在初次渲染中显示
							JSONObject shop_grade_json = shop_grade_array_json.getJSONObject(0);
							StoreSetting shopLevel = new StoreSetting(shop_grade_json);
							AccountManager2.getInstance().saveStoreLevelConfig(shopLevel);	
							StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left",getStoreId());
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				break;
			case MSG_HOME_DATA:
				// Logs the time since onRefresh set lastRequestTime, then resets it so that the
				// log at the end of this case measures only parsing and rendering.
				Log.e("DIY_time","接口耗时"+(System.currentTimeMillis()-lastRequestTime));
				lastRequestTime = System.currentTimeMillis();
				result = (ApiResult) msg.getData().getSerializable("result");
				if(result.isSuccess()){
					JSONObject json = result.getJson();
					if(json.isNull("datas")){
						return ;
					}
					try {
						// If datas is not an object, the exception is only logged and renderPage
						// receives the outer response JSON instead.
						json = json.getJSONObject("datas");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Rendering comes before caching. The cached string is what onCreateView
					// renders the next time the view is created, before any network reply arrives.
					renderPage(json);
					StoreInfo.getInstance(
							getStoreId()).setDiyInfo(json.toString());
				}else{
					// A failed reply only shows its message; the cached page and the current rows
					// are left untouched.
					Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
				}
				Log.e("DIY_time","渲染耗时"+(System.currentTimeMillis()-lastRequestTime));
			}

		}
	};
	
	/**
	 * The lifecycle runs onCreateView before onActivityCreated, so storeDetailLayout and rootView
	 * used here are already assigned by initViews.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TitleBar titleBar = getTitleBar();

		LayoutInflater inflater = LayoutInflater.from(hostContext);

		final View centerView = inflater.inflate(R.layout.storeright_top_view, null);
		centerView.findViewById(R.id.title_view);
		ImageView btnSearch = (ImageView) centerView.findViewById(R.id.right_btn_search);
		ImageView btnSaosao = (ImageView) centerView.findViewById(R.id.right_btn_saosao);
		LinearLayout gotoStoreLL = (LinearLayout) centerView.findViewById(R.id.goto_store_ll);
		ImageView btnLogo = (ImageView) centerView.findViewById(R.id.top_logo);
		RelativeLayout rlLeftService = (RelativeLayout) centerView.findViewById(R.id.rl_left_service);
		btnLogo.setVisibility(View.VISIBLE);
		// The logo opens store search using the fragment's store intent, the same target as the
		// search button below.
		btnLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(hostContext, StoreSearchActivity.class);
				hostContext.startActivity(intent);
			}
		});
		titleAppName = (TextView) centerView.findViewById(R.id.title_appname);
		titleAppName.setVisibility(View.VISIBLE);
		titleImage = (ImageView) centerView.findViewById(R.id.title_img);
		titleImage.setVisibility(View.VISIBLE);
		RelativeLayout title_view = (RelativeLayout) centerView.findViewById(R.id.mtitle_view);
		// Tapping the title toggles the detail overlay, using the overlay layer's visibility as
		// the current state.
		title_view.setOnClickListener(new OnClickListener() { 	
			@Override
			public void onClick(View v) { 
				if (storeDetailLayout.getVisibility() == View.VISIBLE){
					hideStoreDetail();
				}else{
					showStoreDetail();
				}
				
			}
		});
		// This replaces the identical click listener set in initViews; tapping the dimmed layer
		// outside the panel hides it.
		storeDetailLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideStoreDetail();
				
			}
		});
		
		titleBar.hideLeftView();
		gotoStoreLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching store is skipped when no MainActivity instance is registered.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().enterStore();
				}
			}
		});
		
		btnSaosao.setVisibility(View.GONE);

		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntentFor(hostContext, StoreSearchActivity.class);
				startActivity(intent);
			}
		});
		
		// The title starts as the saved store name; renderPage replaces it when the page config
		// has a non-empty title_name.
		String appName = AccountManager2.getInstance().getStoreName();
		titleAppName.setText(appName);

		titleBar.addCenterViewWithParams(centerView);
		titleBar.hideRightLayout();
		
		TextView gostoreTextView = (TextView)rootView.findViewById(R.id.gostore_tv);
		gostoreTextView.setText(R.string.qiehuan);
		// comeType 2 is written by the linked-store click in initViews; MainActivity.comeMode 1 or
		// 2 then picks which label replaces the default.
		if (UserSession.getInstance().getInt("comeType", 0) == 2) {
			if (MainActivity.getInstance().comeMode == 1) {
				gostoreTextView.setText(hostContext.getResources().getString(R.string.shangcheng));
			} else if (MainActivity.getInstance().comeMode == 2) {
				gostoreTextView.setText(hostContext.getResources().getString(R.string.liansuo));
			}
		}
		if(SystemUtil.getMetaData(hostContext,
				"channel_type").equals("3")){//渠道类型为3时隐藏切换入口
			gotoStoreLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles the views registered with this listener: the logo and the name share one target, the
	 * address opens the map, and the sign builds and shares an invitation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_headicon:			
		case R.id.mstore_name:{		
			Intent intent = createStoreIntentFor(hostContext, StoreServiceActivity.class);
			hostContext.startActivity(intent);
			break;
		}
		case R.id.store_address:{
			startActivity(createStoreIntentFor(hostContext, StoreMapActivity.class));
			break;
		}
		// The message is built from a resource template filled with store name, owner and a share
		// URL carrying the client id; the channel_id meta-data value can swap in a different
		// template.
		case R.id.store_sign:{
			String clientid = UserSession.getInstance().getClientId();
			String reapplyloginid = UserSession.getInstance().getLoginId();
			// msg stays empty when hostContext is null, and the share below still runs with that
			// empty text.
			String msg = "";
			Context mContext=hostContext;
			if (null != mContext) {
				msg=String.format(mContext.getResources()
				.getString(R.string.share_cntmsg),
				AccountManager2.getInstance().getStoreName(),AccountManager2.getInstance().getStoreOwner(),
				AccountManager2
						.getInstance().getDownloadShareUrl()
						+ "&f="
						+ clientid + "&cl=0&pt=2");
				 // Each branch reads channel_id again. Some templates take only the URL, while "1"
				 // and "8" also take name and owner; unmatched ids keep the default message.
				 if (SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("6"))
				 {
				 msg = String.format(
				 hostContext.getResources()
				 .getString(R.string.share_cntmsg_jtjc), AccountManager2
				 .getInstance().getDownloadShareUrl()
				 + "&f="
				 + clientid + "&cl=0&pt=2");
				 } else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("11"))
				 {
				 msg = String.format(
				 hostContext.getResources()
				 .getString(R.string.share_cntmsg_gjhz), AccountManager2
				 .getInstance().getDownloadShareUrl()
				 + "&f="
				 + clientid + "&cl=0&pt=2");
				 }else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("20")){
					 msg = String.format(
							hostContext.getResources()
							.getString(R.string.share_cntmsg_zssj),
							AccountManager2.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("31")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_xianzuo),
							AccountManager2.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("33")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_zxb),
							AccountManager2.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("44")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_moyin),
							AccountManager2.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("27")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_xskjyx),
							AccountManager2.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("1")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_qpyc),
							AccountManager2.getInstance().getStoreName(), AccountManager2
							.getInstance().getStoreOwner(), AccountManager2
							.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}else if(SystemUtil.getMetaData(hostContext, "channel_id").equalsIgnoreCase("8")){
					 msg = String.format(
							 hostContext.getResources()
							.getString(R.string.share_cntmsg_xungou),
							AccountManager2.getInstance().getStoreName(), AccountManager2
							.getInstance().getStoreOwner(), AccountManager2
							.getInstance().getDownloadShareUrl()
							+ "&f="
							+ clientid + "&cl=0&pt=2");
				}

				// Appends the login id and source marker after the template has been filled, so
				// they always end the shared text.
				msg = msg + "&l="+reapplyloginid+"&sfrom=android";
			}

			String storeLabel = "", url = "", title = "";
			if (StringUtils2.isEmptyOrNull("YOUR_WECHAT_APP_ID")) {
				shareText(hostContext.getResources().getString(R.string.fenxiang), AccountManager2.getInstance().getStoreName(), msg, null);

			} else {
				// The store label image is preferred for the share card, with the store image as
				// the fallback when the label is empty or null.
				storeLabel = AccountManager2
						.getInstance().getStoreLabel();
				if (StringUtils2.isEmptyOrNull(storeLabel)) {
					storeLabel = AccountManager2
							.getInstance().getStoreImg();
				}

				// The link repeats the same query parameters that were appended to the message
				// text, including the login id and source marker.
				url = AccountManager2
						.getInstance().getDownloadShareUrl()
						+ "&f="
						+ clientid + "&cl=0&pt=2"+"&l="+reapplyloginid+"&sfrom=android";
				title = AccountManager2
						.getInstance().getStoreName();
				// ShareInit stores url, title, text and image before UMShareOpen opens the share
				// panel, so these two calls must stay in this order.
				ShareUtil.ShareInit(hostContext, url, title, msg,
						storeLabel);
				ShareUtil.UMShareOpen(hostContext);
			}		
			break;
		}
		default:
			break;
		}
		
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so hostContext is set by the time initViews and
		// onRefresh use it.
		hostContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views, the presenter and the first requests are set up only once; later calls return the
		// same cached tree.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.activity_main_diy, container, false);
			diyPresenter = new DiyPresenter.Builder(this, this).build();
			initViews();
			// Sends both requests first, then renders the cached page, so the cached content shows
			// until the network reply replaces it.
			onRefresh();
			try {
				// A cache that does not parse as JSON throws JSONException, which is logged, and
				// the page stays empty until MSG_HOME_DATA arrives.
				renderPage(new JSONObject(StoreInfo.getInstance(
						getStoreId()).getDiyInfo()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//移除父组件，否则报错
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	
	@Override
	public void onRefresh() {
		// Each request carries its own what code, so the two replies, which may arrive in either
		// order, land in separate handler cases.
		new StoreRequestHandler(hostContext,dataHandler,MSG_STORE_INFO,getStoreId()).requestStoreInfo();
		new StoreRequestHandler(hostContext,dataHandler,MSG_HOME_DATA,getStoreId()).requestDiyPage(1);
		// Set after both requests are sent; it is the start point for the interface timing logged
		// in MSG_HOME_DATA.
		lastRequestTime=System.currentTimeMillis();
		// 清空图标消息数
		XunXinApplication.setBadgeCount(getStoreId(), 0);
		ShopCartManager.reset();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume the overlay is hidden at once, without animation, and the title image
		// goes back to its collapsed state.
		storeDetailLayout.setVisibility(View.GONE);
		titleImage.setImageResource(R.drawable.maintitle_img1);
	}
	
	/**拨打店铺电话*/
	private void dialStoreTel(final String tel){
		// Wraps hostContext in AppBaseTheme so the dialog is styled by that theme and not by the
		// activity's own.
		final ContextThemeWrapper ctw = new ContextThemeWrapper(hostContext,R.style.AppBaseTheme);
		final Builder b = new AlertDialog.Builder(ctw);
		View view = LayoutInflater.from(hostContext).inflate(R.layout.dialogview, null);
		TextView content = (TextView) view.findViewById(R.id.dialog_context);
		content.setText(hostContext.getResources().getString(R.string.boda)+tel+"?");
		b.setView(view);
		b.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it
						// does not place the call by itself.
						Uri
						 uri = Uri.parse("tel:" + tel);
								Intent intent = createStoreIntent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
					}
				});
		b.setNegativeButton(R.string.quxiao,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		AlertDialog builder = b.create();
		// Touching outside does not dismiss the dialog; only the two buttons close it.
		builder.setCanceledOnTouchOutside(false);
		builder.show();
	}
	
	private void hideStoreDetail(){
		// The title image changes at once, but both views stay visible until the animation ends,
		// so the panel can slide out before being hidden.
		titleImage.setImageResource(R.drawable.maintitle_img1);
		Animation ani = AnimationUtils.loadAnimation(hostContext, R.anim.store_detail_hide);
		ani.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				storeDetailLayout.setVisibility(View.GONE);
				storeDetailPanel.setVisibility(View.GONE);
			}
		});
		storeDetailPanel.startAnimation(ani);
	}

	/**
	 * Must run right after rootView is inflated; it assigns every view field that
	 * refreshStoreInfo, onResume and the handler use, then fills them from the saved store.
	 */
	private void initViews() {

		topViewLayout = (RelativeLayout) rootView.findViewById(R.id.id_stickynavlayout_topview);
		//门店详情控制层
		storeDetailLayout = (RelativeLayout) rootView.findViewById(R.id.store_detail_rl); 
		customerLayout = (LinearLayout) rootView.findViewById(R.id.customer_ll);
		customerButtonText = (TextView) rootView.findViewById(R.id.btn_text_tv);
		storeDetailLayout.setOnClickListener(new OnClickListener() {//控制是否隐藏门店详情animation
			
			@Override
			public void onClick(View v) {
				hideStoreDetail();
				
			}
		});
		
		storeDetailPanel = (RelativeLayout) rootView.findViewById(R.id.store_detail);//门店信息
		storeHeadIcon = (ImageView) rootView.findViewById(R.id.store_headicon);//店铺logo
		// The logo and the store name use this fragment as listener, so onClick routes both to the
		// service screen.
		storeHeadIcon.setOnClickListener(this);//跳转到客服
		pickupLayout = (LinearLayout) rootView.findViewById(R.id.pickup_name_ll);
		pickupNameText = (TextView) rootView.findViewById(R.id.pickup_name_tv);
		pickupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntent();
				intent.setClass(getContext(), PickupListActivity.class);
				startActivity(intent);
			}
		});
		shopNumberText = (TextView) rootView.findViewById(R.id.shanghuhao_tv);//店铺号码
		storeNameText = (TextView) rootView.findViewById(R.id.mstore_name);//店铺名
		storeNameText.setOnClickListener(this);
		breakViewImage = (ImageView) rootView.findViewById(R.id.mbreakview);//联锁中其他店铺tab的外间距
		unionListView = (ListView) rootView.findViewById(R.id.lv_store_unions);
		// The adapter starts empty and is filled only by the store-info reply in dataHandler.
		unionAdapter = new UnionStoreAdapter(getActivity());
		unionListView.setAdapter(unionAdapter);
		unionListView.setOnItemClickListener(new OnItemClickListener() {//跳转到新的店铺
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Switching stores registers the user as a member and rebinds chat to the new
				// store id before reconnecting. It marks comeType 2, finishes every activity
				// except RetainedActivity and then opens MainActivity for that store.
				StoreBean store = unionStores.get(position);
				// This request replies to dataHandler with what 0, which equals MSG_STORE_INFO, so
				// its result is parsed by the store-info branch.
				new StoreMemberApi(hostContext, dataHandler,0, String.valueOf(store.storeId)).addStoreMember();
				userManager.saveStoreInfo(store);
				chatManager.setStoreId(String.valueOf(store.storeId));
				chatManager.clearSession();
				chatManager.login();
				UserSession.getInstance().put("comeType", 2);
				UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
				Intent intent = createStoreIntentOf(String.valueOf(store.storeId));
				intent.setClass(hostContext, MainActivity.class);
				XunXinApplication.getInstance().finishActivitiesExcept(RetainedActivity.class);
				startActivity(intent);
			}
		});
		storeAddressText = (TextView) rootView.findViewById(R.id.store_address);//店铺地址
		storeAddressText.setOnClickListener(this);
		storeSignImage = (ImageView) rootView.findViewById(R.id.store_sign);//分享店铺
		storeSignImage.setOnClickListener(this);
		storeTelText = (TextView) rootView.findViewById(R.id.storetel);
		String storeTel = AccountManager2.getInstance().getStoreTel();
		// The dial listener and tag are set here when a phone number is already saved at this
		// point. Later refreshes update them through refreshStoreInfo.
		if(!StringUtils2.isEmptyOrNull(storeTel)){
			storeTelText.setText(storeTel);
			storeTelText.setTag(storeTel);
			storeTelText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tel = (String) v.getTag();
					dialStoreTel(tel);
				}
			});
		}
		/*店铺logo、名字、地址*/
		refreshStoreInfo();
	}
	
	/**初始化店铺信息**/
	private void refreshStoreInfo(){
		if(!isAdded()){//fragment未添加时直接返回，避免空指针异常
			return;
		}
		// Always shows the account's saved store, not the store in the latest reply; for a store
		// other than the saved one, the panel keeps the saved store's details.
		StoreBean store = AccountManager2.getInstance().getStoreInfo();
		storeNameText.setText(store.storeName);
		// MessageFormat with "{0}{1}" simply joins the number label and the member name, for
		// example a label followed by 1024.
		shopNumberText.setText(MessageFormat.format("{0}{1}",getString(R.string.xx_haom),store.memberName));
		ImageLoader.getInstance().displayImage(store.storeLabel, storeHeadIcon, XunXinApplication.getDetailMemberOptions());
		// Starts from the placeholder text and switches to the real address only when one exists.
		storeAddressText.setText(hostContext.getResources().getString(R.string.wu));//店铺地址
		if(!StringUtils2.isEmptyOrNull(store.storeAddress)){
			storeAddressText.setText(store.storeAddress);
		}

		// The text is always replaced, but the tag and dial listener are set only for a non-empty
		// number; an earlier listener and tag remain if the number later becomes empty.
		storeTelText.setText(store.storeTel);
		if(!StringUtils2.isEmptyOrNull(store.storeTel)){
			storeTelText.setTag(store.storeTel);
			storeTelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialStoreTel((String) v.getTag());
				}
			});
		}
	}
	
	/**更新店铺信息并显示**/
	private void showStoreDetail(){
		// For channel type 5, the panel shows the pickup name from StoreInfo in place of the store
		// name.
		if(AccountManager2.getInstance().getChannelType() == 5){
			pickupLayout.setVisibility(View.VISIBLE);
			storeNameText.setVisibility(View.GONE);
			pickupNameText.setText(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString())
					.getPickupName());
		} else{
			pickupLayout.setVisibility(View.GONE);
			storeNameText.setVisibility(View.VISIBLE);
		}
		// Both layers are made visible before the animation starts, so the panel is drawn from its
		// first frame.
		storeDetailLayout.setVisibility(View.VISIBLE);
		storeDetailPanel.setVisibility(View.VISIBLE);
		titleImage.setImageResource(R.drawable.maintitle_img2);
		Animation ani = AnimationUtils.loadAnimation(hostContext, R.anim.store_detail_show);
		ani.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				storeDetailPanel.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				storeDetailPanel.setVisibility(View.VISIBLE);
				
			}
		});
		storeDetailPanel.startAnimation(ani);
		
	}


	@Override
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		// Looked up by id on each call; this works only after onCreateView has inflated rootView.
		return (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		// A vertical linear layout manager, so the DIY rows stack one per line.
		LinearLayoutManager manager = new LinearLayoutManager(hostContext);
		return manager;
	}

	@Override
	public RecyclerView getRecyclerView() {
		return (RecyclerView) rootView.findViewById(R.id.recyclerView);
	}

	@Override
	public DiyAdapter createDiyAdapter() {
		return new DiyAdapter(getContext());
	}

	public void shareText(String title, String subject, String text,
						  String imgPath) {

		// With a null or empty imgPath, the share is plain text; with an existing file, it becomes
		// image/jpg with the file URI attached.
		Intent share = new Intent(Intent.ACTION_SEND);

		if (imgPath == null || imgPath.equals("")) {
			share.setType("text/plain");
		} else {
			File f = new File(imgPath);
			// If a path is given but the file does not exist, no MIME type is set and no stream is
			// attached; only subject and text are sent.
			if (f.exists() && f.isFile()) {
				share.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				share.putExtra(Intent.EXTRA_STREAM, u);
			}
		}

		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		// NEW_TASK lets the chooser start from a non-activity context; the chooser title is the
		// first parameter.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(share, title));
	}
	
	private void renderPage(JSONObject data){
		ArrayList<DiyItem> models=new ArrayList<DiyItem>();
		// tpl content is read first, and tpl_with_data overwrites it when present, so the second
		// source wins if both exist.
		JSONArray content=null;
		if(!data.isNull("tpl")){
			try {
				content=data.getJSONObject("tpl").getJSONArray("tpl_content");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
		if(!data.isNull("tpl_with_data")){
			try {
				content=data.getJSONObject("tpl_with_data").getJSONArray("tpl_content");
				// The floating customer button is hidden on every render with tpl_with_data and
				// shown again only when customer_msg has is_add "1".
				customerLayout.setVisibility(View.GONE);
				if(!data.getJSONObject("tpl_with_data").isNull("page_config")){
					JSONObject config = data.getJSONObject("tpl_with_data").getJSONObject("page_config");
					// The title changes only when title_name is present and non-empty; page_color,
					// when present, recolours the top bar.
					if (!config.isNull("title_name") && titleAppName != null) {
						if (!TextUtils.isEmpty(config.getString("title_name")))
							titleAppName.setText(config.getString("title_name"));
					}
					if (!config.isNull("page_color") && topViewLayout != null){
						topViewLayout.setBackgroundColor(Utils.diyColor(config.getString("page_color")));
					}
				}
				
				if(!data.getJSONObject("tpl_with_data").isNull("customer_msg")){
					final JSONObject customerMsg = data.getJSONObject("tpl_with_data").getJSONObject("customer_msg");
					if(!customerMsg.isNull("is_add") && customerMsg.getString("is_add").equals("1")){
						String qrCodeUrl="";
						//根据在线客服类型给出不同的点击事件
						final String serviceType=!customerMsg.isNull("service_type")?customerMsg.getString("service_type"):"0";
						if(!customerMsg.isNull("service_type_wx")){
							JSONObject service_type_wx = customerMsg.getJSONObject("service_type_wx");
							if(!service_type_wx.isNull("qrCode_url")){
								qrCodeUrl=service_type_wx.getString("qrCode_url");
							}
						}
						customerLayout.setVisibility(View.VISIBLE);
						final String clickQrCodeUrl=qrCodeUrl;
						final String clickServiceType=serviceType;
						customerLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(clickServiceType.equals("0")){
									// Chooses the chat screen from the account's channel type and
									// store type: channel type 2 with store type 0 opens
									// OtherChatActivity, and every other case opens
									// MainChatActivity.
									if(AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0){
										startActivity(createStoreIntentFor(getActivity(), OtherChatActivity.class));
									} else {
										startActivity(createStoreIntentFor(getActivity(), MainChatActivity.class));
									}
								} else {
									new QrCodePopup(getContext(), clickQrCodeUrl);
								}
							}
						});
						if(!customerMsg.isNull("btn_text")){
							customerButtonText.setText(customerMsg.getString("btn_text"));
						}
						//有data.style，就以其为最高优先，要计算距离底部作为设定居下的位置
						int left=20,top=Utils.getScreenHeight(getContext())-Utils.dp2px(getContext(), 80);
						if(!customerMsg.isNull("style")){
							JSONObject style= customerMsg.getJSONObject("style");
							if(!style.isNull("left")){
								left=style.getInt("left");
							}
							if(!style.isNull("top")){
								top=style.getInt("top");
							}
							int screenHeight=640;
							if(!style.isNull("screenHeight")){
								// The editor's screen height, minus 30, is the reference,
								// defaulting to 640 when missing; left is scaled against a fixed
								// editor width of 285.
								screenHeight=style.getInt("screenHeight")-30;
							}
							// Example: a 1920 px screen with 75 dp = 225 px gives a usable height
							// of 1695; with top 300 and reference 640, the result is 1695 × 300 /
							// 640 = 794 after truncation.
							top=(int) ((Utils.getScreenHeight(getContext())-Utils.dp2px(getContext(), 75))*(top*1.0/screenHeight));
							// Example: a 1080 px width with 82 dp = 246 px leaves 834; with left
							// 100, the result is 834 × 100 / 285 = 292 after truncation.
							left=(int) ((Utils.getScreenWidth(getContext())-Utils.dp2px(getContext(), 82))*(left*1.0/285));
						}
						//拉到页面底部的时候刚好根据同样的比例
						try {
							MarginLayoutParams customerParams = (MarginLayoutParams) customerLayout.getLayoutParams();
							if(customerParams!=null){
								// Applied only when the current params are margin params; a cast
								// failure is caught and the button keeps its previous position.
								customerParams.setMargins(left, top, 0, 0);
								customerLayout.setLayoutParams(customerParams);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The try is inside the loop, so a bad module skips only itself; modules missing
		// module_type or content are skipped with continue.
		if(content!=null){
			for (int i = 0; i < content.length(); i++) {
				try {
					JSONObject item = content.getJSONObject(i);
					if(item.isNull("module_type")||item.isNull("content")){
						continue;
					}
					int type=item.getInt("module_type");
					// Each module type number maps to one or more DiyItem rows, added in page
					// order; unknown types add nothing.
					switch(type){
						case 29:
							JSONObject config=item.getJSONObject("content");
							models.add(new DiyImageAdItem(config));
							break;
						case 10://商品商铺
							JSONObject goodsObject=item.getJSONObject("content");
							if(goodsObject.isNull("list_style")){
								continue;
							}
							// One row per goods for styles "4" and "3", one row per two goods for
							// "0", one per three for "1", and a single menu item for "2".
							if(goodsObject.getString("list_style").equalsIgnoreCase("4")){
								int num = !goodsObject.isNull("goods_num")?goodsObject.getInt("goods_num"):0;
								for (int j = 0; j < num; j++) {
									models.add(new GoodsPhotoItem(goodsObject,j));
								}
							} else if(goodsObject.getString("list_style").equalsIgnoreCase("3")){
								int num = !goodsObject.isNull("goods_num")?goodsObject.getInt("goods_num"):0;
								for (int j = 0; j < num; j++) {
									models.add(new DiyGoodsItem(goodsObject,j));
								}
							}else if(goodsObject.getString("list_style").equalsIgnoreCase("0")){
								int num = !goodsObject.isNull("goods_num")?goodsObject.getInt("goods_num"):0;
								// Example: goods_num 7 with style "0" gives start indexes 0, 2, 4
								// and 6, so 4 rows; style "1" gives 0, 3 and 6, so 3 rows.
								for (int j = 0; j < num; j+=2) {
									models.add(new DiyGoodsItem2(goodsObject,j));
								}
							} else if(goodsObject.getString("list_style").equalsIgnoreCase("1")){
								int num = !goodsObject.isNull("goods_num")?goodsObject.getInt("goods_num"):0;
								for (int j = 0; j < num; j+=3) {
									models.add(new DiyGoodsThreeItem(goodsObject,j));
								}
							}else if(goodsObject.getString("list_style").equalsIgnoreCase("2")){
								models.add(new GoodsMenuItem(goodsObject));

							}
							break;

						case 12:
							JSONObject config12 = item.getJSONObject("content");
							models.add(new MagicImageGrid(config12));
							break;
						case 13:
							JSONObject config13 = item.getJSONObject("content");
							models.add(new NavigationBarItem(config13));
							break;
						case 11://图片广告模块
							JSONObject config11=item.getJSONObject("content");
							// Inside this switch, continue skips to the next module; style "1"
							// adds one ImageAdItem per image in img_list, and an absent list adds
							// none.
							if (config11.isNull("selected_img_module")){
								continue;
							}else if (config11.getString("selected_img_module").equals("1")){
								JSONArray imgArr = new JSONArray();
								if (!config11.isNull("img_list")){
									imgArr = config11.getJSONArray("img_list");
								}
								for (int j = 0; j < imgArr.length(); j++) {
									models.add(new ImageAdItem(config11,j));
								}
								
							}else if (config11.getString("selected_img_module").equals("0")){
								models.add(new ImageBannerAd(config11));
							}else if (config11.getString("selected_img_module").equals("2")){
								models.add(new ImgAdModule(config11));
							}
							break;
						// Adds a GoodsMenu header first, then goods rows sized by the longest
						// menu. An empty or missing menu_list skips the whole module, and a
						// missing list_style leaves only the header.
						case 14:{
							String diyID="";
							if(!item.isNull("module_id")){
								diyID=item.getString("module_id");
							}
							final JSONObject config14 = item.getJSONObject("content");
							JSONArray menuList=new JSONArray();
							if(!config14.isNull("menu_list")){
								menuList=config14.getJSONArray("menu_list");
							}
							
							if(menuList.length()==0){
								continue;
							}

							models.add(new GoodsMenu(getContext(), config14, diyID, new GoodsMenu.RefreshListener() {
								@Override
								public void onRefresh() {
									// A refresh request from the menu is passed to the presenter's
									// refresh, not to this fragment's onRefresh.
									diyPresenter.refresh();
								}
							}));
							//按每列最大的长度设置为每个条目的长度，显示会比较整齐
							int num=0;
							// Example: menus with goods_num 3, 5 and 2 give num 5, so every menu
							// is laid out with five slots.
							for(int j=0;j<menuList.length();j++){
								if(!menuList.getJSONObject(j).isNull("goods_num")){
									int currentNum=menuList.getJSONObject(j).getInt("goods_num");
									if(currentNum>num){
										num=currentNum;
									}
								}
							}
							// Writes the maximum back into config14 before the row items are built
							// from it, overriding any goods_num the module already had.
							config14.put("goods_num", num);
							if(config14.isNull("list_style")){
								continue;
							}
							if(config14.getString("list_style").equalsIgnoreCase("3")){
								for (int j = 0; j < num; j++) {
									models.add(new DiyGoodsItem(config14,j,diyID));
								}
							}else if(config14.getString("list_style").equalsIgnoreCase("0")){
								for (int j = 0; j < num; j+=2) {
									models.add(new DiyGoodsItem2(config14,j,diyID));
								}
							} else if(config14.getString("list_style").equalsIgnoreCase("1")){
								for (int j = 0; j < num; j+=3) {
									models.add(new DiyGoodsThreeItem(config14,j,diyID));
								}
							}else if(config14.getString("list_style").equalsIgnoreCase("2")){
								models.add(new GoodsMenuItem(config14,diyID));
							}
						}
						break;

						case 15://优惠劵模块
							JSONObject couponsJson = item.getJSONObject("content");
							models.add(new CouponsView(couponsJson));
							break;
						case 16://抢购模块
							JSONObject panicBuy = item.getJSONObject("content");
							models.add(new PanicBuyModule(panicBuy));
							break;
						case 17://拼团模块
							JSONObject groupBuy = item.getJSONObject("content");
							models.add(new GroupBuyModule(groupBuy));
							break;
						case 18://新品发布模块
							JSONObject newGood = item.getJSONObject("content");
							models.add(new NewGoodsBlock(newGood));
							break;
						case 19://搜索栏模块
							JSONObject searchBar = item.getJSONObject("content");
							models.add(new SearchBarBlock(searchBar));
							break;
						case 20://公告模块
							JSONObject notice = item.getJSONObject("content");
							models.add(new NoticeBlock(notice));
							break;
						case 21://辅助线模块
							JSONObject guidlines = item.getJSONObject("content");
							models.add(new DiyGuidelines(guidlines));
							break;
						case 22://空白辅助线模块
							JSONObject blank = item.getJSONObject("content");
							models.add(new DiyBlank(blank));
							break;
						case 24://拼团
							JSONObject assemble = item.getJSONObject("content");
							models.add(new AssembleBuyView(assemble));
							break;
						case 25:
							JSONObject news = item.getJSONObject("content");
							models.add(new DiyNewsItem(news));
							break;
						case 31://组合套餐模块
							JSONObject group = item.getJSONObject("content");
							models.add(new DiyGroupPackageItem(group));
							break;
						default:
							break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Clears all badge counts on each render, cached or fresh, before the new rows replace the
		// presenter's data.
		XunXinApplication.clearBadgeCounts();
		diyPresenter.setData(models);
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public boolean isLoadMoreEnabled() {
		// Load-more is off; onRefresh only ever asks for page 1 of the DIY page, and renderPage
		// replaces all rows at once.
		return false;
	}

	@Override
	public RecyclerView.ItemDecoration createItemDecoration() {
		return null;
	}
}
