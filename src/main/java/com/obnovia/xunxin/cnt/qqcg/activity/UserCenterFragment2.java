/*
 * Builds a member-centre screen with a profile header, order shortcuts with count badges, VIP
 * progress, wallet, performance and team panels, and a configurable grid of menu entries.
 * onCreateView inflates and wires the layout once, shows any JSON cached in TimedCache under the
 * store id, then asks StoreMemberApi for fresh data. resultHandler passes each reply to
 * bindUserData and caches it again. bindUserData reads the "datas" object section by section and
 * sets visibility, text, click targets and grid items; a grid item without a URL is routed back
 * through onClick by view id. Unread-message totals come from per-user SharedPreferences, and
 * onResume also starts four UnreadCountTask queries for the order badges.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.bean.WorkSpaceBean;
import app.store.dao.OrderDao2;
import app.session.TimedCache;
import app.session.AccountManager2;
import app.order.http.StoreMemberApi;
import app.net.ApiResult;
import app.util.SystemUtil;
import base.kit.core.util.NotifyUtils;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.view.dsgv.DynamicGridView;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.WorkspaceGridAdapter2;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.view.RecommendMemberPopup;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.VipDescPopup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 * 
 */
public class UserCenterFragment2 extends StoreFragment implements OnClickListener {
	/**
	 * Inflated once and reused on later onCreateView calls. When it is non-null, initViews has run
	 * and registered noticeReceiver, and onDestroy relies on that when it decides whether to
	 * unregister.
	 */
	View rootView = null;
	/**
	 * Set in onAttach and used as the Context for inflation, badges, preferences and receiver
	 * unregistration, so it must be assigned before onCreateView runs.
	 */
	Activity hostActivity;

	/**
	 * Static, so every instance shares the value initContent read last; noticeReceiver checks it
	 * before showing the avatar and nickname.
	 */
	private static StoreBean currentStore;

	private LinearLayout quickAccessLl;
	private RelativeLayout showFastCouponRl;
	private RelativeLayout showFastBalanceRl;
	private RelativeLayout showFastCreditRl;
	private RelativeLayout recommendIdRl;
	private TextView recommendNicknameTv;
	private TextView sumScoreTv;
	private TextView balanceTv;
	private TextView couponNumTv;
	private LinearLayout three_ctrl_ll;

	/**
	 * Counts copied from user_data in bindUserData and placed into grid items' workSort. Because
	 * style_data is handled after user_data in the same call, the grid sees counts from the same
	 * response, or earlier values when a key is missing.
	 */
	private int couponNum = 0;
	private int unEvaluationNum = 0;
	private int presentNum = 0;
	private int presentCardNum = 0;

	private TextView unDrawTv;
	private TextView drawingTv;
	private TextView drawedTv;

	private LinearLayout qian_bao_ctrl_ll;

	private LinearLayout ye_ji_ctrl_ll;
	private RelativeLayout ye_ji_url_1_rl;
	private RelativeLayout ye_ji_url_2_rl;
	private RelativeLayout ye_ji_url_3_rl;
	private RelativeLayout ye_ji_url_4_rl;

	private LinearLayout tuan_dui_ctrl_ll;
	private RelativeLayout tuan_dui_url_1_rl;
	private RelativeLayout tuan_dui_url_2_rl;
	private RelativeLayout tuan_dui_url_3_rl;
	private RelativeLayout tuan_dui_url_4_rl;
	private RelativeLayout tuan_dui_code_url_rl;

	/**
	 * Labels taken from store_config and store_data. Each keeps its previous value when a response
	 * omits it. diyGroupName feeds the apply-partner grid title.
	 */
	private String diyBalanceName;
	private String diyGroupName;

	/**
	 * One badge for each of four order rows, pinned top-right in initViews; only UnreadCountTask
	 * shows or hides them.
	 */
	private BadgeView unpaidBadge;
	private BadgeView unshippedBadge;
	private BadgeView shipBadge;
	private BadgeView receiveBadge;

	ImageView avatarIv;
	RelativeLayout settingRl;
	RelativeLayout serviceRl;
	TextView nameTv;
	TextView memberTv;
	private ImageView vipIv;
	private TextView messageNumTv;
	private TextView storeTelTv;
	private RelativeLayout editRl;
	private RelativeLayout allOrderRl;
	private RelativeLayout daixiadanRl;// 待下单
	private RelativeLayout daijiedanRl;// 待接单
	private RelativeLayout daifahuoRl;// 待发货
	private RelativeLayout yichengjiaoRl;// 已成交
	private RelativeLayout yiguanbiRl;// 售后
	private TextView partnerTv;

	private RelativeLayout vipRl;
	/**
	 * Raw level string from user_data; the vip_data step compares it with "0" before rewriting the
	 * discount text.
	 */
	private String memberLevel;
	private ImageView vipLevelIv;
	private ProgressBar vipProgressBar;
	private TextView vipValuesTv;
	private TextView nextNeedMoneyTv;
	private TextView currentDiscountTv;
	private TextView vipLevelLeftTv;

	/**
	 * Loaded in onCreate so it is ready when initContent and noticeReceiver display the avatar.
	 */
	private DisplayImageOptions avatarOptions;
	private TextView balanceNameTv;
	private DynamicGridView gridView;
	private WorkspaceGridAdapter2 gridAdapter;

	/**
	 * The recommender's member_name. While it is empty, a click on the recommend row refetches
	 * data instead of opening a chat.
	 */
	private String recommendMemberName;

	/**
	 * Created only while null, from the first response that carries vip_data.list; until then a
	 * tap on the VIP row does nothing.
	 */
	private VipDescPopup vipPopup;

	/**
	 * 计算GridView的高度
	 * 
	 * @param gridView
	 */
	public static void fitGridHeight(DynamicGridView gridView) {
		// 获取GridView对应的Adapter
		WorkspaceGridAdapter2 listAdapter = (WorkspaceGridAdapter2) gridView.getAdapter();
		// Returns without resizing when no adapter is set. The cast expects the
		// WorkspaceGridAdapter2 that initContent installs.
		if (listAdapter == null) {
			return;
		}
		// Measures only positions 0, 4, 8 and so on, one item per group of four, and sums their
		// heights, so the grid is sized as rows of four items. Example: with 9 items, positions 0,
		// 4 and 8 are measured; if each is 120px the height becomes 360 + 10 = 370.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i += 4) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, gridView);
			// A measure spec of 0 means UNSPECIFIED with size 0 in both directions, so each item
			// reports its natural size, independent of the grid width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// verticalSpacing
		totalHeight += 10;
		// The 10 added above is applied once for the whole grid, whatever the row count.
		// setLayoutParams requests a new layout, so the height takes effect on the next pass.
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * Single dispatcher for rows that register this fragment as listener and for bare Views built
	 * by the grid and the quick-balance shortcut, which set an id and call onClick directly. When
	 * SystemUtil.isShortIntervalPassed() returns false the method returns at once, and this
	 * applies to those direct calls too.
	 */
	@Override
	public void onClick(View view) {
		if (!SystemUtil.isShortIntervalPassed()) {
			return;
		}

		switch (view.getId()) {
		// 订单中心
		case R.id.all_order_rl:
			// 全部订单
			Intent allOrderIntent = createStoreIntent();
			// Unlike openOrderList, no "flag" extra is set here; the launch and the guarded sync
			// step are otherwise the same.
			allOrderIntent.setClass(getActivity(), MemberOrderActivity.class);
			startActivity(allOrderIntent);
			// runSyncAction for the current store runs only when NotifyUtils.isEnabled returns
			// true for the application context. The same guard follows every order-screen launch
			// in this class.
			if (NotifyUtils.isEnabled(hostActivity.getApplicationContext())) {
				XunXinApplication.runSyncAction(getStoreId(), 1);
			}
			break;
		// Each of the five status rows passes its own flag string to openOrderList, which holds
		// the shared launch and sync steps.
		case R.id.daixiadan_rl:
			// 待下单
			openOrderList("xiadan");
			break;
		case R.id.daijiedan_rl:
			// 待接单
			openOrderList("jiedan");
			break;
		case R.id.daifahuo_rl:
			// 待发货
			openOrderList("goods");
			break;
		case R.id.yichengjiao_rl:
			// 已成交
			openOrderList("receive");
			break;
		case R.id.yiguanbi_rl:
			// 售后中
			openOrderList("afterSale");
			break;
		case R.id.khdd_rl:// 客户订单
			// Stores "1" as the last query code on AccountManager2 before the order screen starts;
			// apart from that, this case matches all_order_rl.
			AccountManager2.getInstance().setLastQueryCode("1");
			Intent customerOrderIntent = createStoreIntent();
			customerOrderIntent.setClass(getActivity(), MemberOrderActivity.class);
			startActivity(customerOrderIntent);
			if (NotifyUtils.isEnabled(hostActivity.getApplicationContext())) {
				XunXinApplication.runSyncAction(getStoreId(), 1);
			}
			break;
		// 钱包中心
		case R.id.qian_bao_ctrl_ll:
			// 个人钱包
			if (!SystemUtil.getMetaData(hostActivity, "channel_id").equals("8")) {
				// Reached when the manifest meta-data channel_id is not "8". WalletActivity opens
				// only when getLevelThreePms() is 1; any other value makes the tap do nothing.
				// When channel_id is "8", the else branch opens MyWalletActivity without that
				// check.
				if (AccountManager2.getInstance().getLevelThreePms() == 1) {
					Intent walletIntent = createStoreIntent();
					walletIntent.setClass(hostActivity, WalletActivity.class);
					startActivity(walletIntent);
				}
			} else {
				Intent walletIntent = createStoreIntent();
				walletIntent.setClass(hostActivity, MyWalletActivity.class);
				startActivity(walletIntent);
			}
			break;
		// 个人资产
		case R.id.wddz_rl:// 我的地址
			Intent addressIntent = createStoreIntent();
			// Uses hostActivity as the class context; after onAttach it is the same activity that
			// getActivity() returns. The extra "come" is set to 0.
			addressIntent.putExtra("come", 0);
			addressIntent.setClass(hostActivity, PersonAdressActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.wdye_rl:// 我的余额
			Intent moneyListActivity = createStoreIntent();
			moneyListActivity.setClass(hostActivity, BalanceStoreListActivity.class);
			startActivity(moneyListActivity);
			break;
		case R.id.wdjlp_rl:// 我的奖励品
			Intent myPresentActivity = createStoreIntent();
			myPresentActivity.setClass(hostActivity, MyPresentActivity.class);
			startActivity(myPresentActivity);
			break;
		case R.id.wdsc_rl:// 我的收藏
			Intent intent1 = createStoreIntent();
			// Channel type 2 opens MallCollectActivity and any other value opens
			// GoodsCollectActivity. This case starts the activity through getContext() instead of
			// the fragment's startActivity.
			if (AccountManager2.getInstance().getChannelType() == 2) {
				intent1.setClass(getContext(), MallCollectActivity.class);
			} else {
				intent1.setClass(getContext(), GoodsCollectActivity.class);
			}

			getContext().startActivity(intent1);
			break;
		case R.id.wdyhq_rl:// 我的优惠券
			Intent intent2 = createStoreIntent();
			intent2.setClass(hostActivity, MemberCouponsActivity.class);
			startActivity(intent2);
			break;
		case R.id.wdpj_rl:// 我的评价
			Intent intent3 = createStoreIntent();
			intent3.setClass(getActivity(), WebViewActivity.class);
			intent3.putExtra("title", "我的评价");
			// The review page opens as a web page. Its URL is the store domain plus query
			// parameters built from the user id and store id (each sent under two keys), the
			// session key and fixed app markers. no_share is passed next to the title.
			intent3.putExtra("weburl", AccountManager2.getInstance().getStoreDomainUrl()
					+ "/index.php?&c=User&a=userComment" + "&f=" + UserSession.getInstance().getUserId() + "&se="
					+ AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getUserId() + "&sid="
					+ AccountManager2.getInstance().getStoreId() + "&comeapp=1" + "&l="
					+ (UserSession.getInstance().getSessionKey()) + "&sfrom=android");
			intent3.putExtra("no_share", true);
			startActivity(intent3);
			break;
		// 关于我们
		case R.id.gyxx_rl:
			Intent intent4 = createStoreIntent();
			intent4.setClass(hostActivity, StoreAboutOurActivity.class);
			startActivity(intent4);
			break;
		// 设置
		case R.id.iv_set:
			Intent intent5 = createStoreIntent();
			intent5.setClass(getActivity(), PersonalSettingActivity.class);
			startActivity(intent5);
			break;
		// 个人信息
		case R.id.edit_rl:
			// 编辑信息
		case R.id.iv_photo:
			// edit_rl falls through to iv_photo, so the edit row and the avatar both open
			// PersonalDataActivity.
			Intent intent6 = createStoreIntent();
			intent6.setClass(getActivity(), PersonalDataActivity.class);
			startActivity(intent6);
			break;
		// 在线客服
		case R.id.iv_service:
			// Channel type 2 combined with store type 0 selects OtherChatActivity; every other
			// combination opens MainChatActivity.
			if (AccountManager2.getInstance().getChannelType() == 2
					&& AccountManager2.getInstance().getStoreType() == 0) {
				startActivity(createStoreIntentFor(getActivity(), OtherChatActivity.class));
			} else {
				startActivity(createStoreIntentFor(getActivity(), MainChatActivity.class));
			}

			break;
		case R.id.ywyqd_rl:// 业务员签到
			// Also reached from the agent sign-in grid item, which carries ywyqd_rl as its
			// spaceType and has no URL.
			Intent salesmanSignIntent = createStoreIntent();
			salesmanSignIntent.setClass(hostActivity, SignBizListActivity.class);
			startActivity(salesmanSignIntent);
			break;
		// Ids without a case, including a grid spaceType not listed above, do nothing.
		default:
			break;
		}
	}

	/**
	 * Builds the view only on the first call. Later calls reuse rootView and skip initViews and
	 * initContent, so listeners and the receiver are set up once per fragment instance. Every
	 * call, including reuse, starts a new StoreMemberApi request whose reply arrives on
	 * resultHandler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated with a null parent, so the layout_ attributes on the root element of the
			// layout are not applied.
			rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_user_center_new, null);

			RelativeLayout title_top = (RelativeLayout) rootView.findViewById(R.id.title_top);
			RelativeLayout title_top2 = (RelativeLayout) rootView.findViewById(R.id.title_top2);
			// Below API 19 (KITKAT) both title bars are hidden.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				title_top.setVisibility(View.GONE);
				title_top2.setVisibility(View.GONE);
			}
			// initViews must run first, because initContent uses avatarIv, nameTv, memberTv,
			// vipIv, gridView and the setting, edit and service rows that initViews looks up.
			initViews();
			initContent();

			// Shows the last response cached for this store, the JSON string resultHandler saved,
			// before the network request below returns. A malformed cached string is logged, and
			// the views keep their initial state.
			String userDataJson = TimedCache.getInstance().getCachedValue(AccountManager2.getInstance().getStoreIdString());
			if (!TextUtils.isEmpty(userDataJson)) {
				try {
					bindUserData(new JSONObject(userDataJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// Runs on every onCreateView, so coming back to the fragment refreshes the data even when
		// the cached view is reused.
		new StoreMemberApi(getContext(), resultHandler, 0, AccountManager2.getInstance().getStoreIdString()).fetchUserIndexData();
		return rootView;
	}

	/**
	 * Keeps the activity for onCreateView, which inflates with it, and for later preference and
	 * receiver calls.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	/**
	 * Handler() with no Looper argument binds to the looper of the thread that constructs the
	 * fragment. handleMessage reads an ApiResult serialized under "result" in the message bundle.
	 * On success it binds the JSON and caches it under the store id string, the key onCreateView
	 * reads. On failure only a toast with the message appears and the views stay unchanged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			ApiResult result = (ApiResult) bundle.getSerializable("result");
			if (result.isSuccess()) {
				JSONObject formobj = result.getJson();
				bindUserData(formobj);
				// Because bindUserData catches its own exceptions, a response that fails partway
				// through binding is still cached and replayed on the next fresh onCreateView.
				TimedCache.getInstance().putCachedValue(AccountManager2.getInstance().getStoreIdString(), formobj.toString());
			} else {
				Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Looks up every view from rootView, wires click listeners, shows the store phone and the
	 * unread total, registers noticeReceiver and creates the four order badges. Called once per
	 * view from onCreateView.
	 */
	private void initViews() {
		partnerTv = (TextView) rootView.findViewById(R.id.partner_tv);
		vipRl = (RelativeLayout) rootView.findViewById(R.id.vip_rl);
		vipLevelIv = (ImageView) rootView.findViewById(R.id.vip_level);
		vipProgressBar = (ProgressBar) rootView.findViewById(R.id.vip_progressbar);
		vipValuesTv = (TextView) rootView.findViewById(R.id.vip_values_tv);
		nextNeedMoneyTv = (TextView) rootView.findViewById(R.id.next_need_money_tv);
		vipLevelLeftTv = (TextView) rootView.findViewById(R.id.vip_level_left);
		currentDiscountTv = (TextView) rootView.findViewById(R.id.current_discount_tv);
		// Does nothing until bindUserData has built vipPopup from vip_data.
		vipRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vipPopup != null) {
					vipPopup.show();
				}
			}
		});

		quickAccessLl = (LinearLayout) rootView.findViewById(R.id.kuaijie_ll);
		showFastCouponRl = (RelativeLayout) rootView.findViewById(R.id.show_fast_coupon_rl);
		showFastBalanceRl = (RelativeLayout) rootView.findViewById(R.id.show_fast_balance_rl);
		showFastCreditRl = (RelativeLayout) rootView.findViewById(R.id.show_fast_credit_rl);
		recommendIdRl = (RelativeLayout) rootView.findViewById(R.id.recommend_id_rl);
		recommendNicknameTv = (TextView) rootView.findViewById(R.id.recommend_member_member_nickname_tv);
		sumScoreTv = (TextView) rootView.findViewById(R.id.sum_score_tv);
		balanceTv = (TextView) rootView.findViewById(R.id.balance_tv);
		balanceNameTv = (TextView) rootView.findViewById(R.id.balance_name_tv);
		couponNumTv = (TextView) rootView.findViewById(R.id.coupon_num_tv);

		three_ctrl_ll = (LinearLayout) rootView.findViewById(R.id.three_ctrl_ll);

		tuan_dui_ctrl_ll = (LinearLayout) rootView.findViewById(R.id.tuan_dui_ctrl_ll);
		tuan_dui_url_1_rl = (RelativeLayout) rootView.findViewById(R.id.tuan_dui_url_1_rl);
		tuan_dui_url_2_rl = (RelativeLayout) rootView.findViewById(R.id.tuan_dui_url_2_rl);
		tuan_dui_url_3_rl = (RelativeLayout) rootView.findViewById(R.id.tuan_dui_url_3_rl);
		tuan_dui_url_4_rl = (RelativeLayout) rootView.findViewById(R.id.tuan_dui_url_4_rl);
		tuan_dui_code_url_rl = (RelativeLayout) rootView.findViewById(R.id.tuan_dui_code_url_rl);

		qian_bao_ctrl_ll = (LinearLayout) rootView.findViewById(R.id.qian_bao_ctrl_ll);

		unDrawTv = (TextView) rootView.findViewById(R.id.money_info_un_draw);
		drawingTv = (TextView) rootView.findViewById(R.id.money_info_drawing);
		drawedTv = (TextView) rootView.findViewById(R.id.money_info_drawed);

		ye_ji_ctrl_ll = (LinearLayout) rootView.findViewById(R.id.ye_ji_ctrl_ll);
		ye_ji_url_1_rl = (RelativeLayout) rootView.findViewById(R.id.ye_ji_url_1_rl);
		ye_ji_url_2_rl = (RelativeLayout) rootView.findViewById(R.id.ye_ji_url_2_rl);
		ye_ji_url_3_rl = (RelativeLayout) rootView.findViewById(R.id.ye_ji_url_3_rl);
		ye_ji_url_4_rl = (RelativeLayout) rootView.findViewById(R.id.ye_ji_url_4_rl);

		gridView = (DynamicGridView) rootView.findViewById(R.id.grid_view);

		settingRl = (RelativeLayout) rootView.findViewById(R.id.iv_set);
		serviceRl = (RelativeLayout) rootView.findViewById(R.id.iv_service);

		messageNumTv = (TextView) rootView.findViewById(R.id.message_num);
		storeTelTv = (TextView) rootView.findViewById(R.id.store_tel_tv);
		// The phone row gets its formatted text and dial listener only when the store has a phone
		// number; otherwise it keeps what the layout defines.
		if (!TextUtils.isEmpty(AccountManager2.getInstance().getStoreTel())) {
			storeTelTv.setText(MessageFormat.format(getString(R.string.djbdsjdhm_), AccountManager2.getInstance().getStoreTel()));
			storeTelTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						// ACTION_DIAL opens the dialer with the number filled in and needs no call
						// permission. Any exception, such as no app handling the intent, is
						// ignored.
						Uri uri = Uri.parse("tel:" + AccountManager2.getInstance().getStoreTel());
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
					}

				}
			});
		}

		// The preference file name includes the user id, so each account keeps its own total.
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written by
		// another process are seen.
		SharedPreferences sp = hostActivity.getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
		if (sp != null) {
			int summsg = sp.getInt("summsg", 0);
			// Totals above 99 show "...", 1 to 99 show the number, and 0 or less hides the label.
			// Example: 150 shows "...", 7 shows "7". onResume and noticeReceiver repeat this rule
			// and also update the main activity's mineBadge.
			if (summsg > 99) {
				messageNumTv.setVisibility(View.VISIBLE);
				messageNumTv.setText("...");
			} else if (summsg > 0) {
				messageNumTv.setVisibility(View.VISIBLE);
				messageNumTv.setText(summsg + "");
			} else {
				messageNumTv.setVisibility(View.GONE);
			}
		}

		vipIv = (ImageView) rootView.findViewById(R.id.iv_vip);
		nameTv = (TextView) rootView.findViewById(R.id.tv_name);
		memberTv = (TextView) rootView.findViewById(R.id.member_tv);
		avatarIv = (ImageView) rootView.findViewById(R.id.iv_photo);
		editRl = (RelativeLayout) rootView.findViewById(R.id.edit_rl);

		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		// The four actions handled by noticeReceiver: a member refresh, notice arrival and notice
		// read, plus member.left.
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left");
		// Registered on the activity and removed in onDestroy. initViews runs only while rootView
		// is null, so registration happens once per fragment instance.
		getActivity().registerReceiver(noticeReceiver, filter);

		// 订单中心
		allOrderRl = (RelativeLayout) rootView.findViewById(R.id.all_order_rl);
		// The order and wallet rows share this fragment's onClick, so their ids must match its
		// cases.
		allOrderRl.setOnClickListener(this);
		daixiadanRl = (RelativeLayout) rootView.findViewById(R.id.daixiadan_rl);
		daixiadanRl.setOnClickListener(this);
		daijiedanRl = (RelativeLayout) rootView.findViewById(R.id.daijiedan_rl);
		daijiedanRl.setOnClickListener(this);
		daifahuoRl = (RelativeLayout) rootView.findViewById(R.id.daifahuo_rl);
		daifahuoRl.setOnClickListener(this);
		yichengjiaoRl = (RelativeLayout) rootView.findViewById(R.id.yichengjiao_rl);
		yichengjiaoRl.setOnClickListener(this);
		yiguanbiRl = (RelativeLayout) rootView.findViewById(R.id.yiguanbi_rl);
		yiguanbiRl.setOnClickListener(this);
		// Looked up a second time and given this fragment as listener, which sends taps to the
		// qian_bao_ctrl_ll case.
		qian_bao_ctrl_ll = (LinearLayout) rootView.findViewById(R.id.qian_bao_ctrl_ll);
		qian_bao_ctrl_ll.setOnClickListener(this);

		// 待下单角标
		unpaidBadge = new BadgeView(hostActivity);
		// Each badge attaches to one order row with the same margin and top-right gravity; the
		// badges get counts only from UnreadCountTask in onResume.
		unpaidBadge.setBadgeMargin(0, 0, 10, 10);
		unpaidBadge.setTargetView(daixiadanRl);
		unpaidBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

		// 待接单角标
		unshippedBadge = new BadgeView(hostActivity);
		unshippedBadge.setBadgeMargin(0, 0, 10, 10);
		unshippedBadge.setTargetView(daijiedanRl);
		unshippedBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

		// 待发货角标
		shipBadge = new BadgeView(hostActivity);
		shipBadge.setBadgeMargin(0, 0, 10, 10);
		shipBadge.setTargetView(daifahuoRl);
		shipBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

		// 已成交角标
		receiveBadge = new BadgeView(hostActivity);
		receiveBadge.setBadgeMargin(0, 0, 10, 10);
		receiveBadge.setTargetView(yichengjiaoRl);
		receiveBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
	}

	/**
	 * Installs an empty grid adapter, shows the avatar, name and level icon from the session, and
	 * wires the header listeners. The grid's items arrive later from bindUserData.
	 */
	private void initContent() {
		gridAdapter = new WorkspaceGridAdapter2(getActivity(), new ArrayList<WorkSpaceBean>(), null);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps beyond the adapter's list are ignored. An item with a non-empty workRemark
				// opens that URL in WebViewActivity. Otherwise a bare View gets the item's
				// spaceType as its id and goes to onClick. Example: the address item has spaceType
				// wddz_rl and no remark, so a tap opens PersonAdressActivity.
				if (gridAdapter.getItems2().size() > position) {
					if (!TextUtils.isEmpty(gridAdapter.getItems2().get(position).workRemark)) {
						Intent intent1 = createStoreIntent();
						intent1.setClass(getActivity(), WebViewActivity.class);
						intent1.putExtra("weburl", gridAdapter.getItems2().get(position).workRemark);
						intent1.putExtra("no_share", true);
						startActivity(intent1);
					} else {
						View view2 = new View(getActivity());
						view2.setId(gridAdapter.getItems2().get(position).spaceType);
						onClick(view2);
					}
				}
			}
		});

		// currentStore is also read later by noticeReceiver. The avatar loads from the session URL
		// only when store info exists and the URL is not empty; otherwise the default drawable is
		// set.
		currentStore = AccountManager2.getInstance().getStoreInfo();
		if (currentStore != null && !"".equals(UserSession.getInstance().getAvatarUrl())) {
			ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), avatarIv, avatarOptions);
		} else {
			avatarIv.setImageResource(R.drawable.personal_default_avatar);
		}

		// With a nickname, it becomes the title and the account shows on the second line. Without
		// one, the account becomes the title and the second line is hidden.
		if (UserSession.getInstance().getNickname() != null && !UserSession.getInstance().getNickname().equals("")) {
			nameTv.setText(UserSession.getInstance().getNickname());
			memberTv.setText(UserSession.getInstance().getAccount());
			memberTv.setVisibility(View.VISIBLE);
		} else {
			nameTv.setText(UserSession.getInstance().getAccount());
			memberTv.setVisibility(View.GONE);
		}
		// Levels 1 to 4 pick an icon; any other level leaves vipIv as the layout sets it.
		int level = AccountManager2.getInstance().getLevel();
		if (level == 1) {
			vipIv.setImageResource(R.drawable.user_v1);
		} else if (level == 2) {
			vipIv.setImageResource(R.drawable.user_v2);
		} else if (level == 3) {
			vipIv.setImageResource(R.drawable.user_v3);
		} else if (level == 4) {
			vipIv.setImageResource(R.drawable.user_v4);
		}
		settingRl.setOnClickListener(this);
		editRl.setOnClickListener(this);
		avatarIv.setOnClickListener(this);
		serviceRl.setOnClickListener(this);
	}

	/**
	 * onCreate runs before onCreateView, so avatarOptions is set when initContent first uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatarOptions = XunXinApplication.getAvatarOptions();
	}

	/**
	 * Unregisters only when rootView was built, the only case in which initViews registered the
	 * receiver. Unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {
		if (rootView != null) {
			hostActivity.unregisterReceiver(noticeReceiver);
		}
		super.onDestroy();
	}

	// 广播接收者

	public BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		// A refreshMember broadcast reloads the avatar and name from UserSession. notice.arrive
		// and notice.read reread the per-user total and update both messageNumTv and the main
		// activity's mineBadge.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left")) {
			} else {
				if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) {
					// Reapplies the header after a profile change; both the avatar and the name
					// checks require currentStore to be set.
					if (currentStore != null && !"".equals(UserSession.getInstance().getAvatarUrl())) {
						ImageLoader.getInstance().displayImage(UserSession.getInstance().getAvatarUrl(), avatarIv, avatarOptions);
					} else {
						avatarIv.setImageResource(R.drawable.personal_default_avatar);
					}
					if (currentStore != null && !"".equals(UserSession.getInstance().getNickname())) {
						nameTv.setText(UserSession.getInstance().getNickname());
						memberTv.setText(UserSession.getInstance().getAccount());
						memberTv.setVisibility(View.VISIBLE);
					} else {
						nameTv.setText(UserSession.getInstance().getAccount());
						memberTv.setVisibility(View.GONE);
					}
				} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")) {
					SharedPreferences sp = hostActivity.getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
					if (sp != null) {
						int summsg = sp.getInt("summsg", 0);
						if (summsg > 99) {
							messageNumTv.setVisibility(View.VISIBLE);
							// Each mineBadge update is skipped when getInstance() or its mineBadge
							// is null, and the local label below is still updated.
							if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
								MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
								MainBaseStoreActivity.getInstance().mineBadge.setText("...");
							}
							messageNumTv.setText("...");
						} else if (summsg > 0) {
							messageNumTv.setVisibility(View.VISIBLE);
							if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
								MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
								MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(summsg);
							}
							messageNumTv.setText("" + summsg);
						} else {
							if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
								MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
							}
							messageNumTv.setVisibility(View.GONE);
						}
					}
				}
			}

		}
	};

	/**
	 * Rereads the unread total with the same over-99, positive and otherwise rule as initViews and
	 * copies it to mineBadge, then starts one UnreadCountTask per order badge. messageNumTv exists
	 * here because onCreateView runs before onResume.
	 */
	@Override
	public void onResume() {
		SharedPreferences sp = hostActivity.getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
		if (sp != null) {
			int summsg = sp.getInt("summsg", 0);
			if (summsg > 99) {
				messageNumTv.setVisibility(View.VISIBLE);
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
					MainBaseStoreActivity.getInstance().mineBadge.setText("...");
				}
				messageNumTv.setText("...");
			} else if (summsg > 0) {
				messageNumTv.setVisibility(View.VISIBLE);
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
					MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(summsg);
				}
				messageNumTv.setText("" + summsg);
			} else {
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
				}
				messageNumTv.setVisibility(View.GONE);
			}
		}
		// 加载各状态订单数
		new UnreadCountTask().execute(6);
		// An AsyncTask instance can execute only once, so each type gets a new task. Types 6, 0, 1
		// and 7 map in onPostExecute to the unpaid, unshipped, ship and receive badges. On the
		// default serial executor the four queries run one after another.
		new UnreadCountTask().execute(0);
		new UnreadCountTask().execute(1);
		new UnreadCountTask().execute(7);
		super.onResume();
	}

	/**
	 * Counts orders of one type off the main thread and shows the count on the matching badge.
	 */
	public class UnreadCountTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * 任务类型
		 */
		private Integer taskType;

		/**
		 * 后台查询该类型的订单数
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			// taskType is kept on the instance so that onPostExecute, which AsyncTask runs on the
			// main thread after doInBackground, knows which badge to update.
			taskType = params[0];
			// getStoreId() is read on the background thread when the task runs, not when it was
			// created.
			return OrderDao2.getInstance().getOrdersCount(getStoreId(), taskType);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Comparing the Integer with int literals unboxes it, so values are compared. Example:
			// a result of 3 for type 0 shows unshippedBadge with 3, and a result of 0 hides it.
			// Types other than 6, 0, 1 and 7 update nothing.
			if (taskType == 6) {
				if (result > 0) {
					unpaidBadge.setVisibility(View.VISIBLE);
					unpaidBadge.setBadgeCount(result, false);
				} else {
					unpaidBadge.setVisibility(View.GONE);
				}
			} else if (taskType == 0) {
				if (result > 0) {
					unshippedBadge.setVisibility(View.VISIBLE);
					unshippedBadge.setBadgeCount(result, false);
				} else {
					unshippedBadge.setVisibility(View.GONE);
				}
			} else if (taskType == 1) {
				if (result > 0) {
					shipBadge.setVisibility(View.VISIBLE);
					shipBadge.setBadgeCount(result, false);
				} else {
					shipBadge.setVisibility(View.GONE);
				}
			} else if (taskType == 7) {
				if (result > 0) {
					receiveBadge.setVisibility(View.VISIBLE);
					receiveBadge.setBadgeCount(result, false);
				} else {
					receiveBadge.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Applies one API response. It reads "datas" and handles store_config, user_data, store_data,
	 * style_data and vip_data in that order, skipping any missing or null section or key. The
	 * order matters: user_data sets the counts and memberLevel used by the grid and the discount
	 * text, and store_data sets diyGroupName before the partner item reads it. Any exception ends
	 * the method silently, leaving later steps unapplied.
	 */
	private void bindUserData(JSONObject userDataJson) {
		try {
			JSONObject resultData = userDataJson.getJSONObject("datas");

			if (!resultData.isNull("store_config")) {
				JSONObject configJson = resultData.getJSONObject("store_config");

				// Kept in a field and applied in the user_data step, and only when that section is
				// present.
				if (!configJson.isNull("diy_balance_name")) {
					diyBalanceName = configJson.getString("diy_balance_name");
				}
			}

			if (!resultData.isNull("user_data")) {
				JSONObject userData = resultData.getJSONObject("user_data");
				if (!userData.isNull("agent_desc")) {
					partnerTv.setText(userData.getString("agent_desc"));
				}

				// A value shown as text that does not parse as a number counts as 0 for the
				// progress bar.
				double vipValues = 0;
				if (!userData.isNull("vip_values")) {
					vipValuesTv.setText(MessageFormat.format(getString(R.string.dqzxf_y), userData.getString("vip_values")));
					try {
						vipValues = Double.valueOf(userData.getString("vip_values"));
					} catch (Exception e) {
					}

				}
				// Cleared on every bind, so only level "0" below puts text here.
				vipLevelLeftTv.setText("");

				if (!userData.isNull("current_discount")) {
					currentDiscountTv.setText(MessageFormat.format(getString(R.string.xiang_zhe), userData.getString("current_discount")));
				}
				double nextNeedMoney = 0;
				if (!userData.isNull("next_need_money")) {
					nextNeedMoneyTv.setText(MessageFormat.format(getString(R.string.sjhxxf_y), userData.getString("next_need_money")));
					try {
						nextNeedMoney = Double.valueOf(userData.getString("next_need_money"));
					} catch (Exception e) {
					}

				}
				// Progress is vip_values as a percentage of vip_values plus next_need_money.
				// Example: 300 and 200 give 300 / 500 * 100 = 60. The int cast truncates, so 2 and
				// 1 give 66. When the sum is not positive, the bar keeps its previous value.
				double totalValue = vipValues + nextNeedMoney;
				if (totalValue > 0) {
					vipProgressBar.setProgress((int) ((vipValues / totalValue) * 100));
				}

				if (!userData.isNull("level")) {
					memberLevel = userData.getString("level");
					// String switch on the level. "0" sets the prompt text and the vip_1 image,
					// "1" to "5" pick vip_1 to vip_5, and any other value changes nothing.
					switch (memberLevel) {
					case "0":
						vipLevelLeftTv.setText("赶快升到 ");
						vipLevelIv.setBackgroundResource(R.drawable.vip_1);
						break;
					case "1":
						vipLevelIv.setBackgroundResource(R.drawable.vip_1);
						break;
					case "2":
						vipLevelIv.setBackgroundResource(R.drawable.vip_2);
						break;
					case "3":
						vipLevelIv.setBackgroundResource(R.drawable.vip_3);
						break;
					case "4":
						vipLevelIv.setBackgroundResource(R.drawable.vip_4);
						break;
					case "5":
						vipLevelIv.setBackgroundResource(R.drawable.vip_5);
						break;
					}
				}

				if (!userData.isNull("recommend_id")) {

					// getInt throws when recommend_id is not numeric, which ends the whole bind. A
					// positive id shows the current recommender; zero or less offers to set one.
					if (userData.getInt("recommend_id") > 0) {
						// 推荐点击弹出窗口
						if (!userData.isNull("recommend_member")) {
							JSONObject recommendMember = userData.getJSONObject("recommend_member");
							recommendNicknameTv.setText(recommendMember.getString("member_nickname"));
							recommendMemberName = recommendMember.getString("member_name");

						}
						// The listener reads recommendMemberName when tapped. If it is empty, the
						// index data is fetched again. Otherwise ChatDetailActivity opens with
						// that name as jid, type 0, and the shown nickname as title.
						recommendIdRl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(recommendMemberName)) {
									new StoreMemberApi(getContext(), resultHandler, 0, AccountManager2.getInstance().getStoreIdString()).fetchUserIndexData();
								} else {
									Intent intent = new Intent(getContext(), ChatDetailActivity.class);
									intent.putExtra("jid", "" + recommendMemberName);
									intent.putExtra("type", 0);
									intent.putExtra("title", recommendNicknameTv.getText().toString());
									getActivity().startActivity(intent);
								}

							}
						});

					} else {
						// With no recommender, the row shows a default label and opens
						// RecommendMemberPopup. A non-empty nickname returned by the popup is
						// shown at once, and a refetch brings the rest of the data.
						recommendNicknameTv.setText(R.string.tjdgy);
						recommendIdRl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new RecommendMemberPopup(getContext(), new RecommendMemberPopup.OnResultListener() {

									@Override
									public void onResult(String nickname) {
										if (!TextUtils.isEmpty(nickname)) {
											recommendNicknameTv.setText(nickname);
											new StoreMemberApi(getContext(), resultHandler, 0, AccountManager2.getInstance().getStoreIdString()).fetchUserIndexData();
										}
									}
								}).show();
							}
						});
					}
				}

				if (!userData.isNull("coupon_num")) {
					// getInt accepts numeric strings as well as numbers; the label shows the raw
					// string.
					couponNum = userData.getInt("coupon_num");
					couponNumTv.setText(userData.getString("coupon_num"));
				}

				if (!userData.isNull("un_evaluation_num")) {
					unEvaluationNum = userData.getInt("un_evaluation_num");
				}
				if (!userData.isNull("present_num")) {
					presentNum = userData.getInt("present_num");
				}
				if (!userData.isNull("present_card_num")) {
					presentCardNum = userData.getInt("present_card_num");
				}
				if (!userData.isNull("balance")) {
					// The balance text is prefixed with the account's currency symbol.
					balanceTv.setText(AccountManager2.getInstance().getCurrencySymbol() + userData.getString("balance"));
				}
				// Uses diyBalanceName from this or an earlier response, so once received, a custom
				// label stays until replaced.
				if (!TextUtils.isEmpty(diyBalanceName)) {
					balanceNameTv.setText(diyBalanceName);
				}
				if (!userData.isNull("sum_score")) {
					sumScoreTv.setText(userData.getString("sum_score"));
				}
				// Each of the three amounts is updated only when present, so a missing one keeps
				// its previous text.
				if (!userData.isNull("money_info")) {
					JSONObject moneyInfo = userData.getJSONObject("money_info");
					if (!moneyInfo.isNull("un_draw")) {
						unDrawTv.setText(moneyInfo.getString("un_draw"));
					}
					if (!moneyInfo.isNull("drawing")) {
						drawingTv.setText(moneyInfo.getString("drawing"));
					}
					if (!moneyInfo.isNull("drawed")) {
						drawedTv.setText(moneyInfo.getString("drawed"));
					}
				}

			}

			if (!resultData.isNull("store_data")) {
				JSONObject storeData = resultData.getJSONObject("store_data");
				if (!storeData.isNull("store_type")) {
					String storeType = storeData.getString("store_type");
					// store_type "0" or "2" hides the quick-access row; any other value shows it.
					if (storeType.equals("0") || storeType.equals("2")) {
						quickAccessLl.setVisibility(View.GONE);
					} else {
						quickAccessLl.setVisibility(View.VISIBLE);
					}
				}
				if (!storeData.isNull("diy_group_name")) {
					diyGroupName = storeData.getString("diy_group_name");
				}
			}

			if (!resultData.isNull("style_data")) {
				// Declared final so the click listeners below can capture it. Each listener reads
				// its URL from this object when tapped, not when bound.
				final JSONObject styleData = resultData.getJSONObject("style_data");

				// Each show_* flag shows its view only for the string "1" and hides it for any
				// other value; a missing key leaves the view unchanged.
				if (!styleData.isNull("new_show_member_level")) {
					if (styleData.getString("new_show_member_level").equals("1")) {
						vipRl.setVisibility(View.VISIBLE);
					} else {
						vipRl.setVisibility(View.GONE);
					}
				}
				if (!styleData.isNull("show_member_agent")) {
					if (styleData.getString("show_member_agent").equals("1")) {
						partnerTv.setVisibility(View.VISIBLE);
					} else {
						partnerTv.setVisibility(View.GONE);
					}
				}

				if (!styleData.isNull("show_fast_coupon")) {
					if (styleData.getString("show_fast_coupon").equals("1")) {
						showFastCouponRl.setVisibility(View.VISIBLE);
						// 快捷优惠券
						showFastCouponRl.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									// Without fast_coupon_url the tap does nothing.
									if (!styleData.isNull("fast_coupon_url")) {
										Intent intent = createStoreIntent();
										intent.setClass(getActivity(), WebViewActivity.class);
										intent.putExtra("weburl", styleData.getString("fast_coupon_url"));
										intent.putExtra("no_share", true);
										startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						showFastCouponRl.setVisibility(View.GONE);
					}
				}
				if (!styleData.isNull("show_fast_balance")) {
					if (styleData.getString("show_fast_balance").equals("1")) {
						showFastBalanceRl.setVisibility(View.VISIBLE);
						// 快捷余额
						showFastBalanceRl.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Reuses onClick through a View with id wdye_rl, so this shortcut
								// opens the balance list exactly as the wdye_rl case does.
								View v2 = new View(getActivity());
								v2.setId(R.id.wdye_rl);
								UserCenterFragment2.this.onClick(v2);
							}
						});
					} else {
						showFastBalanceRl.setVisibility(View.GONE);
					}
				}
				if (!styleData.isNull("show_fast_credit")) {
					if (styleData.getString("show_fast_credit").equals("1")) {
						showFastCreditRl.setVisibility(View.VISIBLE);
						// 快捷积分
						showFastCreditRl.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = createStoreIntentFor(getContext(), MemberCreditsDetailActivity.class);
								startActivity(intent);
							}
						});
					} else {
						showFastCreditRl.setVisibility(View.GONE);
					}
				}

				if (!styleData.isNull("show_fast_recommend_member")) {
					if (styleData.getString("show_fast_recommend_member").equals("1")) {
						recommendIdRl.setVisibility(View.VISIBLE);
					} else {
						recommendIdRl.setVisibility(View.GONE);
					}
				}
				// three_ctrl gates the whole block. Inside it, a missing or non-"1" flag hides the
				// wallet, performance or team panel on its own. When three_ctrl is missing or not
				// "1", the outer container is hidden and the inner flags are not read.
				if (!styleData.isNull("three_ctrl")) {
					if (styleData.getString("three_ctrl").equals("1")) {
						three_ctrl_ll.setVisibility(View.VISIBLE);
						if (!styleData.isNull("qian_bao_ctrl")) {
							if ("1".equals((styleData.getString("qian_bao_ctrl")))) {
								qian_bao_ctrl_ll.setVisibility(View.VISIBLE);
							} else {
								qian_bao_ctrl_ll.setVisibility(View.GONE);
							}
						} else {
							qian_bao_ctrl_ll.setVisibility(View.GONE);
						}
						if (!styleData.isNull("ye_ji_ctrl")) {
							if ("1".equals((styleData.getString("ye_ji_ctrl")))) {
								ye_ji_ctrl_ll.setVisibility(View.VISIBLE);
								// Each performance row opens its own ye_ji_url_N in
								// WebViewActivity. If that key is missing, getString throws, the
								// exception is printed, and nothing opens.
								ye_ji_url_1_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("ye_ji_url_1"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								ye_ji_url_2_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("ye_ji_url_2"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								ye_ji_url_3_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("ye_ji_url_3"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								ye_ji_url_4_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("ye_ji_url_4"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else {
								ye_ji_ctrl_ll.setVisibility(View.GONE);
							}
						} else {
							ye_ji_ctrl_ll.setVisibility(View.GONE);
						}

						if (!styleData.isNull("tuan_dui_ctrl")) {
							if ("1".equals((styleData.getString("tuan_dui_ctrl")))) {
								tuan_dui_ctrl_ll.setVisibility(View.VISIBLE);

								// The team panel wires its code-URL row and four URL rows the same
								// way, each reading its own key when tapped.
								tuan_dui_code_url_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("tuan_dui_code_url"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								tuan_dui_url_1_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("tuan_dui_url_1"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								tuan_dui_url_2_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("tuan_dui_url_2"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								tuan_dui_url_3_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("tuan_dui_url_3"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

								tuan_dui_url_4_rl.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = createStoreIntentFor(getContext(), WebViewActivity.class);
											intent.putExtra("weburl", styleData.getString("tuan_dui_url_4"));
											intent.putExtra("no_share", true);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							} else {
								tuan_dui_ctrl_ll.setVisibility(View.GONE);
							}
						} else {
							tuan_dui_ctrl_ll.setVisibility(View.GONE);
						}
					} else {
						three_ctrl_ll.setVisibility(View.GONE);
					}
				} else {
					three_ctrl_ll.setVisibility(View.GONE);
				}

				// Builds the grid list in a fixed order. Each menu_X item is added only when its
				// flag is "1", and its title is the string resource unless menu_X_text is
				// non-empty. Items with a URL in workRemark open it in WebViewActivity; items with
				// only a spaceType go through onClick.
				List<WorkSpaceBean> adapterItems = new ArrayList<>();
				if (!styleData.isNull("menu_coupons") && "1".equals(styleData.getString("menu_coupons"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_coupon;
					workSpaceBean.workName = getString(R.string.wdyhq);
					if (!styleData.isNull("menu_coupons_text")) {
						String workName = styleData.getString("menu_coupons_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					// When fast_coupon_url exists it becomes the remark, so the grid coupon item
					// opens that page instead of reaching the wdyhq_rl case.
					if (!styleData.isNull("fast_coupon_url")) {
						workSpaceBean.workRemark = styleData.getString("fast_coupon_url");
					}
					workSpaceBean.spaceType = R.id.wdyhq_rl;
					// workSort carries a count read from user_data earlier in this call. Only the
					// coupon, evaluation, prize and present-card items set one.
					workSpaceBean.workSort = couponNum;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_evaluation") && "1".equals(styleData.getString("menu_evaluation"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_appraise;
					workSpaceBean.workName = getString(R.string.wodepingjia);
					if (!styleData.isNull("menu_evaluation_text")) {
						String workName = styleData.getString("menu_evaluation_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_evaluation_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_evaluation_url");
					}
					workSpaceBean.spaceType = R.id.wdpj_rl;
					workSpaceBean.workSort = unEvaluationNum;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_address") && "1".equals(styleData.getString("menu_address"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_adress;
					workSpaceBean.workName = getString(R.string.wodedizhi);
					if (!styleData.isNull("menu_address_text")) {
						String workName = styleData.getString("menu_address_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					workSpaceBean.spaceType = R.id.wddz_rl;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_prize") && "1".equals(styleData.getString("menu_prize"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_prize;
					workSpaceBean.workName = getString(R.string.wdjlp);
					if (!styleData.isNull("menu_prize_text")) {
						String workName = styleData.getString("menu_prize_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					workSpaceBean.spaceType = R.id.wdjlp_rl;
					workSpaceBean.workSort = presentNum;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_balance") && "1".equals(styleData.getString("menu_balance"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_mon;
					workSpaceBean.workName = getString(R.string.wodeyue);
					if (!styleData.isNull("menu_balance_text")) {
						String workName = styleData.getString("menu_balance_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					// The balance item opens balance_url only when is_third_system is "1" and the
					// URL exists; otherwise a tap reaches the wdye_rl case.
					if (!styleData.isNull("is_third_system") && "1".equals(styleData.getString("is_third_system"))) {
						if (!styleData.isNull("balance_url")) {
							workSpaceBean.workRemark = styleData.getString("balance_url");
						}
					}
					workSpaceBean.spaceType = R.id.wdye_rl;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_collect") && "1".equals(styleData.getString("menu_collect"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_coll;
					workSpaceBean.workName = getString(R.string.wodeshoucang);
					if (!styleData.isNull("menu_collect_text")) {
						String workName = styleData.getString("menu_collect_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					workSpaceBean.spaceType = R.id.wdsc_rl;
					adapterItems.add(workSpaceBean);
				}

				if (!styleData.isNull("menu_frequently_bought") && "1".equals(styleData.getString("menu_frequently_bought"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_ccorder;
					workSpaceBean.workName = getString(R.string.changmaiqingdan);
					if (!styleData.isNull("menu_frequently_bought_text")) {
						String workName = styleData.getString("menu_frequently_bought_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					// From this item on, every entry except agent sign-in and the final about-us
					// item is added only when its *_url key is present.
					if (!styleData.isNull("menu_frequently_bought_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_frequently_bought_url");
						adapterItems.add(workSpaceBean);

					}
				}
				if (!styleData.isNull("menu_form") && "1".equals(styleData.getString("menu_form"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_order;
					workSpaceBean.workName = getString(R.string.wodeyuyue);
					if (!styleData.isNull("menu_form_text")) {
						String workName = styleData.getString("menu_form_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_form_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_form_url");
						adapterItems.add(workSpaceBean);
					}
				}

				if (!styleData.isNull("menu_present_card") && "1".equals(styleData.getString("menu_present_card"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_order;
					workSpaceBean.workName = getString(R.string.wdqyk);
					// The present-card count is set before the URL check, but the item is dropped
					// when menu_present_card_url is missing.
					workSpaceBean.workSort = presentCardNum;
					if (!styleData.isNull("menu_present_card_text")) {
						String workName = styleData.getString("menu_present_card_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_present_card_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_present_card_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_extract_ticket") && "1".equals(styleData.getString("menu_extract_ticket"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_tihuo;
					workSpaceBean.workName = getString(R.string.wdthq);
					if (!styleData.isNull("menu_extract_ticket_text")) {
						String workName = styleData.getString("menu_extract_ticket_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_extract_ticket_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_extract_ticket_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_group_buy") && "1".equals(styleData.getString("menu_group_buy"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_group;
					workSpaceBean.workName = getString(R.string.wodetuangou);
					if (!styleData.isNull("menu_group_buy_text")) {
						String workName = styleData.getString("menu_group_buy_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_group_buy_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_group_buy_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_header_buy") && "1".equals(styleData.getString("menu_header_buy"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_pin;
					workSpaceBean.workName = getString(R.string.wodepintuan);
					if (!styleData.isNull("menu_header_buy_text")) {
						String workName = styleData.getString("menu_header_buy_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_header_buy_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_header_buy_url");
						adapterItems.add(workSpaceBean);
					}
				}

				if (!styleData.isNull("menu_extension") && "1".equals(styleData.getString("menu_extension"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.p__zx_d_share;
					workSpaceBean.workName = getString(R.string.wodetuiguang);
					if (!styleData.isNull("menu_extension_text")) {
						String workName = styleData.getString("menu_extension_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_extension_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_extension_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_achievement") && "1".equals(styleData.getString("menu_achievement"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.p__zx_d_achieve;
					workSpaceBean.workName = getString(R.string.wodeyeji);
					if (!styleData.isNull("menu_achievement_text")) {
						String workName = styleData.getString("menu_achievement_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_achievement_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_achievement_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_extension_qrcode") && "1".equals(styleData.getString("menu_extension_qrcode"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.p__zx_d_code;
					workSpaceBean.workName = getString(R.string.tgewm);
					if (!styleData.isNull("menu_extension_qrcode_text")) {
						String workName = styleData.getString("menu_extension_qrcode_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_extension_qrcode_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_extension_qrcode_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_apply_partner") && "1".equals(styleData.getString("menu_apply_partner"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_dailishang;
					workSpaceBean.workName = getString(R.string.sqhhr);
					// Title precedence: a non-empty menu_apply_partner_text wins, then the
					// shenqing_ format filled with diyGroupName if that is set, then the sqhhr
					// resource.
					if (!TextUtils.isEmpty(diyGroupName)) {
						workSpaceBean.workName = MessageFormat.format(getString(R.string.shenqing_), diyGroupName);
					}
					if (!styleData.isNull("menu_apply_partner_text")) {
						String workName = styleData.getString("menu_apply_partner_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_apply_partner_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_apply_partner_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_erp_bind") && "1".equals(styleData.getString("menu_erp_bind"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_card;
					workSpaceBean.workName = getString(R.string.bdstk);
					if (!styleData.isNull("menu_erp_bind_text")) {
						String workName = styleData.getString("menu_erp_bind_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					if (!styleData.isNull("menu_erp_bind_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_erp_bind_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_courier") && "1".equals(styleData.getString("menu_courier"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_peis;
					workSpaceBean.workName = getString(R.string.wodepeisong);
					if (!styleData.isNull("menu_courier_text")) {
						String workName = styleData.getString("menu_courier_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_courier_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_courier_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_pickup_shop") && "1".equals(styleData.getString("menu_pickup_shop"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_shop;
					workSpaceBean.workName = getString(R.string.wodemendian);
					if (!styleData.isNull("menu_pickup_shop_text")) {
						String workName = styleData.getString("menu_pickup_shop_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_pickup_shop_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_pickup_shop_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_refund") && "1".equals(styleData.getString("menu_refund"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_tuihuo;
					workSpaceBean.workName = getString(R.string.tuihuoxshouhou);
					if (!styleData.isNull("menu_refund_text")) {
						String workName = styleData.getString("menu_refund_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_refund_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_refund_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_cash_order") && "1".equals(styleData.getString("menu_cash_order"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_syorder;
					workSpaceBean.workName = getString(R.string.shouyindingdan);
					if (!styleData.isNull("menu_cash_order_text")) {
						String workName = styleData.getString("menu_cash_order_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_cash_order_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_cash_order_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_agent_sign") && "1".equals(styleData.getString("menu_agent_sign"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_ywy;
					workSpaceBean.workName = getString(R.string.ywyqd);
					if (!styleData.isNull("menu_agent_sign_text")) {
						String workName = styleData.getString("menu_agent_sign_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}
					// Agent sign-in has no URL option and always reaches the ywyqd_rl case in
					// onClick.
					workSpaceBean.spaceType = R.id.ywyqd_rl;
					adapterItems.add(workSpaceBean);
				}
				if (!styleData.isNull("menu_agent_order") && "1".equals(styleData.getString("menu_agent_order"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_khcorder;
					workSpaceBean.workName = getString(R.string.kehudingdan);
					if (!styleData.isNull("menu_agent_order_text")) {
						String workName = styleData.getString("menu_agent_order_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_agent_order_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_agent_order_url");
						adapterItems.add(workSpaceBean);
					}
				}
				if (!styleData.isNull("menu_account") && "1".equals(styleData.getString("menu_account"))) {
					WorkSpaceBean workSpaceBean = new WorkSpaceBean();
					workSpaceBean.workImg = R.drawable.zx_d_safe;
					workSpaceBean.workName = getString(R.string.zhyaq);
					if (!styleData.isNull("menu_account_text")) {
						String workName = styleData.getString("menu_account_text");
						if (!TextUtils.isEmpty(workName)) {
							workSpaceBean.workName = workName;
						}
					}

					if (!styleData.isNull("menu_account_url")) {
						workSpaceBean.workRemark = styleData.getString("menu_account_url");
						adapterItems.add(workSpaceBean);
					}
				}

				// About-us is appended last on every bind that includes style_data and points at
				// the gyxx_rl case.
				WorkSpaceBean workSpaceBean = new WorkSpaceBean();
				workSpaceBean.workImg = R.drawable.zx_d_women;
				workSpaceBean.workName = getString(R.string.guangyuwomen);
				workSpaceBean.spaceType = R.id.gyxx_rl;
				adapterItems.add(workSpaceBean);

				// fitGridHeight runs after the adapter receives the items, so it measures the new
				// list.
				gridAdapter.addAllItems(adapterItems);
				fitGridHeight(gridView);
			}

			// The popup and the level-"0" discount text come only from the first response that has
			// vip_data.list; later responses skip this block.
			if (vipPopup == null) {
				if (!resultData.isNull("vip_data")) {
					JSONObject vipCardListJson = resultData.getJSONObject("vip_data");
					if (!vipCardListJson.isNull("list")) {

						// For level "0" only, the first list entry's discount replaces the
						// discount text unless it is empty or "10". Example: "9" is shown in the
						// sentence, while "10" keeps the text user_data set. Errors, such as an
						// empty list, are ignored.
						if ("0".equalsIgnoreCase(memberLevel)) {
							try {
								String discount = vipCardListJson.getJSONArray("list").getJSONObject(0).getString("discount");
								if (!StringUtils2.isEmptyOrNull(discount) && !discount.equalsIgnoreCase("10")) {
									currentDiscountTv.setText(MessageFormat.format("吧，将享{0}折优惠", discount));
								}
							} catch (Exception e) {
							}
						}

						vipPopup = new VipDescPopup(getContext(), vipCardListJson.getJSONArray("list"));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens MemberOrderActivity with the given status string as the "flag" extra. When
	 * NotifyUtils.isEnabled is true it then runs the same sync step as the all-orders row. It uses
	 * getActivity(), so it must be called while the fragment is attached.
	 */
	public void openOrderList(String type) {
		Intent allOrderIntent = createStoreIntent();
		allOrderIntent.putExtra("flag", type);
		allOrderIntent.setClass(getActivity(), MemberOrderActivity.class);
		getActivity().startActivity(allOrderIntent);
		if (NotifyUtils.isEnabled(getActivity().getApplicationContext())) {
			XunXinApplication.runSyncAction(getStoreId(), 1);
		}
	}
}
