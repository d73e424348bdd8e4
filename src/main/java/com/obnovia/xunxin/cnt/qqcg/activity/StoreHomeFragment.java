/*
 * Drives one store's home screen inside a fragment. It builds its view tree once, then fills the
 * banner, the active-goods grid, the notices and the business entries from local DAOs on
 * AsyncTasks, and it fires store, sign, grade, group and coupon requests whose results come back
 * as Messages on a single Handler. Broadcasts registered in onCreate re-run parts of that loading
 * when background syncs finish, and onDestroy cancels queued countdown, rotation and reply
 * messages and unregisters the receiver. State is split by thread: adList is guarded by its own
 * lock, activeList is replaced only on the UI thread, and the day, hour, minute and second fields
 * are advanced by a self-rescheduling MSG_COUNTDOWN message. Taps on banners, store ad slots and
 * quick-entry tiles are reduced to numeric action types, which handleAdClick and handleQuickAction
 * turn into activity launches or further requests.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.net.ApiResult;
import app.bean.ActiveGoods;
import app.bean.AdCase;
import app.bean.AdvertiseBean;
import app.bean.GoodsBean2;
import app.bean.GroupDiscount;
import app.bean.Notice;
import app.bean.Banner2;
import app.bean.SellerBean;
import app.bean.ShopBean2;
import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.store.dao.ActiveDao;
import app.store.dao.AdvertiseDao;
import app.store.dao.BusinessDao;
import app.store.dao.GoodsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.dao.SellerDao;
import app.store.dao.VersionDao;
import app.store.db.DbManager;
import app.order.http.CouponHttpInterface;
import app.order.http.NearAdApi;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.CntimFacade;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import com.example.statisticslib.DataCollection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.xxcnt.service.SignService;
import com.obnovia.lib.xxcnt.service.StoreService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.ActiveGoodsFragment;
import com.obnovia.xunxin.cnt.qqcg.ActiveGoodsFragment2;
import com.obnovia.xunxin.cnt.qqcg.CouponGoodsFragment;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.RushGoodsAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.FragmentSwitchTool;
import com.obnovia.xunxin.cnt.qqcg.util.HorizontalListView;
import com.obnovia.xunxin.cnt.qqcg.util.MallStoreListManager;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.OnSizeChangedListener;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomeFragment extends StoreFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyScrollView.ScrollStateListener {

	/**
	 * Used only by the cycling banner's displayImage callback; the store ad slots, rush and sale
	 * goods, and business avatars use imageOptions instead.
	 */
	private DisplayImageOptions defaultOptions = XunXinApplication
			.getAdvertiseOptions();// 图片配置
    private DisplayImageOptions imageOptions;
	private DisplayImageOptions bigImageOptions;// 图片配置
	private View rootView;
	private Context context;
	/**
	 * Banner entries for adView. refreshAdList rebuilds this list on an AsyncTask worker, while
	 * updateAdBanner and the banner click read it on the UI thread. All three lock on this list,
	 * and it is not reassigned anywhere in this class, so the lock object stays the same.
	 */
	private List<AdvertiseBean> adList = new ArrayList<AdvertiseBean>();
	/**
	 * loadActiveList swaps in a fresh list rather than editing this one in place. The grid
	 * adapter, grid clicks and updateActiveCountdown read whichever list is current.
	 */
	private List<ActiveGoods> activeList = new ArrayList<ActiveGoods>();
	/**
	 * Replaced by refreshNotices with the list from NoticeDao; noticeIndex points into it.
	 */
	private List<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * Replaced by refreshBusinessList. showBusinessItems builds one entry per element, and each
	 * entry's click looks its business up again by index.
	 */
	private List<ShopBean2> businessList = new ArrayList<ShopBean2>();

	/**
	 * Takes three values. It is -1 before any countdown has started, and 1 while MSG_COUNTDOWN
	 * ticks redraw and reschedule. It becomes 0 once decrementCountdown borrows past zero days, or
	 * when the first active is long-running or absent. A tick that finds state 0 reloads the
	 * active list instead of redrawing.
	 */
	private int countdownState = -1;
	/**
	 * These codes share one handler. Each request object is built with the handler and one of
	 * these codes, and dispatchMessage switches on msg.what. A code with no case there, such as
	 * MSG_SIGN_LIST, MSG_VIP or MSG_STORE_SYNC, falls through the switch with no effect.
	 */
	private static final int MSG_COUNTDOWN = 101;
	private final long countdownInterval = 1000;
	private static final int MSG_SIGN_LIST = 102;
	private static final int MSG_STORE_GRADE = 103;
	private static final int MSG_STORE_INFO = 104;
	private static final int MSG_VIP = 105;
	private static final int MSG_ADD_MEMBER = 106;
	private static final int MSG_RUSH_ROTATE = 107;
	private static final int MSG_NOTICE_ROTATE = 108;
	private static final int MSG_GOODS_DETAIL = 109;
	protected static final int MSG_STORE_ENTER = 110;
	protected static final int MSG_STORE_SYNC = 111;
	private static final int MSG_STORE_NAMES = 112;
	private static final int MSG_JOIN_GROUP = 113;
	protected static final int MSG_ENVELOPE = 114;
	private static final int MSG_COUPON_RESULT =115 ;//优惠券结果
	/**
	 * remainSeconds holds the seconds left on the first rush good, and the four fields below hold
	 * the same span split for display. For example, 90061 seconds gives days 1, hours 1, minutes 1
	 * and seconds 1, because 90061 = 86400 + 3600 + 60 + 1. The rush-goods and active-goods
	 * countdowns share these fields.
	 */
	private int remainSeconds = 0;
	private int seconds = 0;
	private int minutes = 0;
	private int hours = 0;
	private int days = 0;
	/**
	 * showRushGoods resets this to 0; the second rush panel opens rushGoods at this index.
	 */
	private int rushIndex = 0; // rush item index
	/**
	 * Kept below min(noticeList.size(), 3) by MSG_NOTICE_ROTATE, and reset to 0 whenever
	 * refreshNotices reloads.
	 */
	private int noticeIndex = 0;
	private static int screenWidth;
	/**
	 * Prices always show two decimals, so 5 becomes "5.00". Countdown parts are zero-padded to two
	 * digits, so 7 becomes "07", while 100 or more keeps all its digits.
	 */
	private static DecimalFormat priceFormat = new DecimalFormat("0.00");
	private static DecimalFormat countFormat = new DecimalFormat("00");
	private RushGoodsAdapter activeAdapter;
	private List<GoodsBean2> saleGoods = new ArrayList<GoodsBean2>();
	private List<GoodsBean2> rushGoods = new ArrayList<GoodsBean2>();
	private List<GoodsBean2> allGoods = new ArrayList<GoodsBean2>();
	/**
	 * Set when XunXinApplication.runSyncAction is started, so that onCreate and onRefresh do not
	 * start it a second time. It is cleared by the end of any SyncTask and by a refresh attempted
	 * without network, which lets the next refresh start the sync again.
	 */
	private boolean loadingFlag = false;
	/**
	 * Store ad slots that showStoreAds parses from AccountManager2's advertisement JSON. The five
	 * slot views show its first five entries, and their click handlers read it at click time.
	 */
	private ArrayList<AdvertiseBean> storeAdList = new ArrayList<AdvertiseBean>();
	private androidx.fragment.app.FragmentPagerAdapter fragmentManager;
	private String shareName, shareDesc;
	private File imageDir;// 图库文件夹
	/**
	 * Stays -1 until ChannelSyncTask has loaded cachedAdPoints, then becomes 0. nextAdPoint counts
	 * its handouts here and returns null once the count reaches the number of cached points, so
	 * each ChannelSyncTask run hands out at most that many.
	 */
	private int adPointIndex = -1;
	/**
	 * Store id of the ad last reported by requestItemDetail. The MSG_GOODS_DETAIL case adds the
	 * member to this store.
	 */
	private String pendingStoreId = "";
	/**
	 * Copy of the "next_value" counter persisted per store. nextAdPoint reads it, takes it modulo
	 * the cached count, and writes it back incremented.
	 */
	private int adPointNext = -1;
	/**
	 * Counts refreshAdList calls since the last reset in onCreate or onRefresh. Banner positions
	 * are replaced by ad points only from the second call on. refreshCount is reset together with
	 * it.
	 */
	public int adLoadCount = 0;
	public int refreshCount = 0;
	/**
	 * Runs parallel to storeNameItems: row i of the chooser dialog labels storeNameList.get(i),
	 * and the chooser maps the tapped row back to a group by that index.
	 */
	private List<GroupDiscount> storeNameList = new ArrayList<GroupDiscount>();
	private CharSequence[] storeNameItems = null;
	public MyScrollView msc;
	private ImageView totop, creditIcon, rockIcon, collectionIcon,
			serverIcon, unionIcon;
	private TextView rushTimeText, rushTime1Text, rushTime2Text, rushTime3Text,
			titleView, creditsText, rockText, collectionText,
			serverText, unionText;

	private RelativeLayout advertiseLayout;
	private LinearLayout channelEntryLayout, envelopeLayout;
	private ImageCycleView adView;
	GridView activeGrid;
	private RelativeLayout zoneLayout1, zoneLayout2, zoneLayout3, zoneLayout4,
			zoneLayout5;
	private LinearLayout rushLayout;
	private RelativeLayout rushLayout1, rushLayout2, storeDescLayout;
	private ImageView rushNormalView;
	private ImageView envelopeBottomButton, envelopeCloseButton;

	private String shareText;
	private ViewPager viewPager;
	FragmentSwitchTool bottomTabSwitch,topTabSwitch;
	private MySwipeRefreshLayout swipeRefreshLayout;
	private View leftTopView, rightTopView;
	LinearLayout topTabContainer, tabContainer;
	LinearLayout bottomTabLayout1, bottomTabLayout2, bottomTabLayout3;
	LinearLayout topBottomTabLayout1, topBottomTabLayout2, topBottomTabLayout3;

	TextView bottomTitle1, bottomTitle2, bottomTitle3;
	TextView bottomTitle1Top, bottomTitle2Top, bottomTitle3Top;
	TextView unusedTitle1, unusedTitle2;
	ImageView storeAdImage1, storeAdImage2, storeAdImage3, storeAdImage4,
			storeAdImage5;
	HorizontalListView zoneList;
	/**
	 * Ad cases for this store. In this class only ChannelSyncTask sets it, on a worker thread,
	 * after a "syncnearad" broadcast. nextAdPoint returns null while it is null or empty.
	 */
	public List<AdCase> cachedAdPoints;

	/**
	 * Created with no Looper, so it binds to the looper of the thread that constructs the
	 * fragment. All request results, countdown ticks and notice rotations run there, and its cases
	 * touch views directly.
	 */
	private Handler handler = new Handler() {
		// kept between messages: a reply without "activity_going" keeps the last state
		private int envelopeFlag;

		// Request results carry an ApiResult serialized under the "result" key of the message
		// Bundle. The timer codes MSG_COUNTDOWN and MSG_NOTICE_ROTATE carry no data.
		@Override
		public void dispatchMessage(Message msg) {
			Bundle data;
			ApiResult result;
			switch (msg.what) {
			// Result of a member add without verification. On success, handleEnterStore switches
			// the session to the returned store and relaunches the main screen.
			case MSG_STORE_ENTER:
				data = msg.getData();
				result = (ApiResult) data.getSerializable("result");
				handleEnterStore(result);
				break;
			// Result of a member add that may need the store's confirmation. handleStoreResult
			// either opens StoreConfirmActivity or switches store the same way as MSG_STORE_ENTER.
			case MSG_ADD_MEMBER:
				data = msg.getData();
				result = (ApiResult) data.getSerializable("result");
				handleStoreResult(result);
				break;
			// Only element 0 of "datas" is read. A JSONException anywhere, including one from an
			// empty array, skips the rest of this case, showStoreAds included.
			case MSG_STORE_INFO:
				try {

					data = msg.getData();
					result = (ApiResult) data.getSerializable("result");
					JSONObject json = result.getJson();
					if (!json.isNull("datas")) {
						json = json.getJSONArray("datas").getJSONObject(0);
						int vipFlag = 0;
						if (!json.isNull("member_vip")) {
							vipFlag = json.getInt("member_vip");
						}
						if (!json.isNull("activity_going")) {
							envelopeFlag = json.getInt("activity_going");
						}
						if (envelopeFlag == 1) {
							envelopeLayout.setVisibility(View.VISIBLE);
						} else {
							envelopeLayout.setVisibility(View.GONE);
						}
						StoreSetting setting = AccountManager2.getInstance()
								.getStoreInfo();
						// The VIP request is made only when both the member flag and the store's
						// mvip setting are 1; otherwise the cached VIP info is reset to an empty
						// string. Inside this anonymous Handler, "this" is the handler itself,
						// which the request receives together with MSG_VIP.
						if (vipFlag == 1 && setting.mvip == 1 && context != null) {
							new StoreRequestHandler(context, this,
									MSG_VIP, getStoreId()).getStoreVip();
						} else {
							AccountManager2.getInstance().setStoreVipInfo("");
						}
					}
					// Runs on every store info result that parses, with or without "datas", so the
					// five store ad slots are rebuilt from AccountManager2's current advertisement
					// JSON.
					showStoreAds();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			// The rush-goods and active-goods countdowns share this case. Trace from days 0, hours
			// 0, minutes 0, seconds 0 with state 1: decrementCountdown borrows all the way and
			// sets state 0, so this tick reloads the active list instead of redrawing. On the UI
			// thread, loadActiveList's runOnUiThread body runs at once, so updateActiveCountdown
			// already sees the new list. If it finds a running active, it sets state 1, and the
			// redraw block below runs in this same dispatch.
			case MSG_COUNTDOWN:
				// count down
				decrementCountdown();
				if (countdownState == 0) {
					loadActiveList();
					updateActiveCountdown();
				}
				if (countdownState == 1) {
					rushTimeText.setText(countFormat.format(days)
							);
					rushTime1Text
							.setText(countFormat.format(hours));
					rushTime2Text
							.setText(countFormat.format(minutes));
					rushTime3Text
							.setText(countFormat.format(seconds));
					// updateActiveCountdown may have queued a tick already; this one replaces it.
					handler.removeMessages(MSG_COUNTDOWN);
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				}

				break;
			// Rotates only among the first three notices: with two notices the index goes 0, 1, 0
			// and so on, and with five it goes 0, 1, 2, 0. The size is checked on each tick, so
			// rotation stops by itself once the list drops to one notice or none.
			case MSG_NOTICE_ROTATE:
				if (noticeList.size() > 1) {
					noticeIndex++;
					if (noticeList.size() < 3) {
						noticeIndex = noticeIndex % noticeList.size();
					} else {
						noticeIndex = noticeIndex % 3;
					}
					handler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, 3000);
				}
				break;
			// Once the grade load reports back, the store data is fetched with MSG_STORE_SYNC as
			// its code.
			case MSG_STORE_GRADE:
				new StoreInfoTask(context, handler, MSG_STORE_SYNC, getStoreId()).getStoreData();
				break;
			// The result's payload is not read here. loadStoreNames rebuilds the group list from
			// TimedCache, under a key built from the user and store ids.
			case MSG_STORE_NAMES:
				loadStoreNames();
				break;
			case MSG_JOIN_GROUP:
				data = msg.getData();
                result = (ApiResult) data.getSerializable("result");
                if(result.isSuccess()){
                	Toast.makeText(context, R.string.tjsqcg, Toast.LENGTH_LONG).show();
                }else{
                	Toast.makeText(context, R.string.tjsqsb, Toast.LENGTH_LONG).show();
                }
				break;
			case MSG_ENVELOPE:
				//领取红包
				 data = msg.getData();
                 result = (ApiResult) data.getSerializable("result");
				 // Coupons are synced only after the red packet request succeeds, passing the
				 // stored "membercoupons" version for this store. The sync is built with
				 // MSG_COUPON_RESULT. A failed packet request shows nothing.
				 if(result.isSuccess()){
					 //拉取优惠券
						String versionType = VersionDao.getInstance().findVersion(userManager.getStoreId()+"",
							 	"membercoupons");
					 	new CouponHttpInterface(context, handler, MSG_COUPON_RESULT, userManager.getStoreId()+"").syncCoupons(versionType);
				 }	
				break;
			// Result of reportAdFlow sent by requestItemDetail. A "datas.type" of 2 adds the
			// member to pendingStoreId without verification, continuing under MSG_STORE_ENTER. A
			// type of 1 adds with verification, under MSG_ADD_MEMBER. Any other value, including
			// the 0 left when parsing fails, does nothing further.
			case MSG_GOODS_DETAIL:
				data = msg.getData();
				result = (ApiResult) data.getSerializable("result");
				if(result.isSuccess()){
					JSONObject json = result.getJson();
					 int type = 0;
					try {
						type = json.getJSONObject("datas").getInt("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (type == 2) {
						new StoreMemberApi(context, handler, MSG_STORE_ENTER, getStoreId())
								.addScannedMemberNoVerify(pendingStoreId);
					}else if(type ==1){
						new StoreMemberApi(context, handler, MSG_ADD_MEMBER,
								getStoreId()).addScannedMember(pendingStoreId);
					}
				}else{
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
			// On success, opens the member's coupon list, hides the envelope overlay and shows a
			// success toast. On failure, only the server message is shown.
			case MSG_COUPON_RESULT:
				//领取优惠券
				data = msg.getData();
                result = (ApiResult) data.getSerializable("result");
                if(result.isSuccess()){
                	Intent intent = createStoreIntent();
					intent.setClass(context, MemberCouponsActivity.class);
					startActivity(intent);
					envelopeLayout.setVisibility(View.GONE);
                	Toast.makeText(context, R.string.lingquchenggong, Toast.LENGTH_LONG).show();
                }else{
                	Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                }
				break;
			}
		}

	};

	/**
	 * Callback for adView. The position is checked and read under the adList lock, because a
	 * background refreshAdList can shrink or refill the list between the image being shown and
	 * being tapped.
	 */
	private ImageCycleView.ImageClickListener cycleListener = new ImageCycleView.ImageClickListener() {
		@Override
		public void onItemClick(int position, View imageView) {
			AdvertiseBean bean;
			synchronized (adList) {
				if(position >= adList.size()){
					return ;
				}
				bean = adList.get(position);
			}
			// refreshAdList sets extraWord on slots it fills from an ad point, and a tap on such a
			// slot reports ad flow for it. Other banners fall back to the JSON in action, and only
			// those taps are counted through DataCollection.
			if(!StringUtils2.isEmptyOrNull(bean.extraWord)){
				requestItemDetail(bean.extraWord,0);
			}else if (!StringUtils2.isEmptyOrNull(bean.action)) {

				// Missing keys keep these defaults. Malformed JSON is only logged and leaves type
				// 0, which has no branch in handleAdClick. Example:
				// {"type":2,"word":"w","murl":"15"} opens ZhuanquDetailActivity with lable_name
				// "w", area_name "w" and gc_id "15", because word is passed as both word and
				// extra.
				int type = 0;
				String word = "";
				String murl = "";
				try {
					JSONObject json = new JSONObject(bean.action);
					// type
					if (!json.isNull("type")) {
						type = json.getInt("type");
					}
					if (!json.isNull("word")) {
						word = json.getString("word");
					}
					if (!json.isNull("murl")) {
						murl = json.getString("murl");
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				handleAdClick(type, word, murl, word);
				// 添加广告点击流统计
				DataCollection.getInstance().eventCollect(7, "" + bean.advertiseId,
						"" + userManager.getStoreId(),
						"" + chatManager.getSessionId(),
						(Activity) context);
			}

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView,
					defaultOptions);
		}

	};

	/**
	 * Binds one ad's action fields to a view, so a tap replays handleAdClick with them. The fields
	 * are public and read at click time, so changing them later changes what the next tap does.
	 */
	public class AdClickListener implements View.OnClickListener {
		public int type = 0;
		public String word = "";
		public String url = "";

		public String title = "";

		public AdClickListener(int type, String word, String url, String title) {
			this.type = type;
			this.word = word;
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View v) {

			handleAdClick(type, word, url, title);
		}

	}

	/**
	 * Runs before any view exists. It captures the activity as context, registers syncReceiver for
	 * the listed actions, and starts the store grade, sign, store info and group requests.
	 * onDestroy unregisters the same receiver, so the register and unregister calls must stay
	 * paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		screenWidth = SystemUtil.getScreenWidth(context);
		shareName = AccountManager2.getInstance().getStoreName();
		shareDesc = AccountManager2.getInstance().getStoreOwner();
		bigImageOptions = XunXinApplication.getDetailMemberOptions();
		imageOptions = XunXinApplication.getGoodsOptions();
		// syncReceiver acts on syncadvertiseover, DownActive, order.arrive, DownNoticeData,
		// syncnearad and coupon. signsuccess has an empty branch, and the remaining registered
		// actions match no branch.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.coupon");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad");
		context.registerReceiver(syncReceiver, filter);
		StoreService storeService = new StoreService(context, handler,
				MSG_STORE_GRADE);
		storeService.loadStoreGrade(getStoreId());
		SignService signService = new SignService(context, handler,
				MSG_SIGN_LIST);
		signService.loadSign(getStoreId());
		StoreRequestHandler storeinfo = new StoreRequestHandler(context,
				handler, MSG_STORE_INFO, getStoreId());
		storeinfo.getStore();

		StoreMemberApi storemap = new StoreMemberApi(context, handler,
				MSG_STORE_NAMES, getStoreId());
		storemap.fetchStoreGroupData();

		// The application-wide sync for this store starts only when no earlier start is still
		// flagged. adLoadCount is reset with it, so the first banner load afterwards shows plain
		// ads.
		if (!loadingFlag) {
			adLoadCount = 0;
			refreshCount = 0;
			XunXinApplication.runSyncAction(getStoreId(),0);
			loadingFlag = true;
		}
	}

	/**
	 * Two FragmentSwitchTool instances share fragment_container and the same three fragment
	 * classes. One drives the tab bar inside the scroll content; the other drives the copy that
	 * onScrollChanged pins at the top. Each bar gets its clickable views, selected views and
	 * fragments before changeTag picks its first tab.
	 */
	private void initViews() {
		bottomTabSwitch = new FragmentSwitchTool(getChildFragmentManager(),
				R.id.fragment_container);
		topTabSwitch=	new FragmentSwitchTool(getChildFragmentManager(),
				R.id.fragment_container);
		bottomTitle1 = (TextView) rootView.findViewById(R.id.bottom_title1);
		bottomTitle2 = (TextView) rootView.findViewById(R.id.bottom_title2);
		bottomTitle3 = (TextView) rootView.findViewById(R.id.bottom_title3);
		bottomTabLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_home);
		bottomTabLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_home1);
		bottomTabLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_home2);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_container);
		topTabContainer = (LinearLayout) rootView
				.findViewById(R.id.top_tab_container);

		bottomTitle1Top = (TextView) rootView
				.findViewById(R.id.bottom_title1_top);
		bottomTitle2Top = (TextView) rootView
				.findViewById(R.id.bottom_title2_top);
		bottomTitle3Top = (TextView) rootView
				.findViewById(R.id.bottom_title3_top);
		topBottomTabLayout1 = (LinearLayout) rootView
				.findViewById(R.id.ll_home_top);
		topBottomTabLayout2 = (LinearLayout) rootView
				.findViewById(R.id.ll_home1_top);
		topBottomTabLayout3 = (LinearLayout) rootView
				.findViewById(R.id.ll_home2_top);
		topTabSwitch.setClickableViews(topBottomTabLayout1, topBottomTabLayout2,topBottomTabLayout3);
		topTabSwitch.addSelectedViews(bottomTitle1Top);
		topTabSwitch.addSelectedViews(bottomTitle2Top);
		topTabSwitch.addSelectedViews(bottomTitle3Top);
		topTabSwitch.setFragments(CouponGoodsFragment.class,
				ActiveGoodsFragment2.class,
				ActiveGoodsFragment.class);
		storeAdImage1 = (ImageView) rootView.findViewById(R.id.img_one);
		storeAdImage2 = (ImageView) rootView.findViewById(R.id.img_two);
		storeAdImage3 = (ImageView) rootView.findViewById(R.id.iv_list_item1);
		storeAdImage4 = (ImageView) rootView.findViewById(R.id.iv_list_item2);
		storeAdImage5 = (ImageView) rootView.findViewById(R.id.iv_list_item3);

		// Each store ad slot is sized to the screen width and half that height before showStoreAds
		// fills it, e.g. 1080 by 540 pixels.
		fitBannerImage(storeAdImage1);
		fitBannerImage(storeAdImage2);
		fitBannerImage(storeAdImage3);
		fitBannerImage(storeAdImage4);
		fitBannerImage(storeAdImage5);

		activeGrid = (GridView) rootView.findViewById(R.id.grid);
		bottomTabSwitch.setClickableViews(bottomTabLayout1, bottomTabLayout2,
				bottomTabLayout3);
		bottomTabSwitch.addSelectedViews(bottomTitle1);
		bottomTabSwitch.addSelectedViews(bottomTitle2);
		bottomTabSwitch.addSelectedViews(bottomTitle3);
		bottomTabSwitch.setFragments(CouponGoodsFragment.class,
				ActiveGoodsFragment2.class,
				ActiveGoodsFragment.class);
		bottomTabSwitch.changeTag(bottomTabLayout1);// 设置第一个tab为默认
		topTabSwitch.changeTag(topBottomTabLayout1);
		activeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle data = new Bundle();
				// position is looked up in the current activeList field, the list that
				// bindActiveList gave the adapter.
				data.putSerializable("ActiveBean", activeList.get(position));
				Intent intent = createStoreIntentFor(context,
						GoodsDetailActivity.class);
				intent.putExtras(data);
				context.startActivity(intent);
			}

		});
		swipeRefreshLayout = (MySwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(R.color.orange, R.color.red,
				R.color.green, R.color.blue);
		msc = (MyScrollView) rootView.findViewById(R.id.msc);
		msc.setOnScrollListener(this);
		// totop
		msc.setScrollViewListener(new OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int x, int y, int oldx, int oldy) {

				// At a reported y of 1920 or more the back-to-top button shows; below that it
				// hides.
				if (y >= 1920) {
					totop.setVisibility(View.VISIBLE);

				} else {
					totop.setVisibility(View.GONE);
				}

			}

		});
		advertiseLayout = (RelativeLayout) rootView
				.findViewById(R.id.advertise_rl);// 店铺广告条
		adView = (ImageCycleView) rootView.findViewById(R.id.ad_view);// 广告滚动栏
		storeDescLayout = (RelativeLayout) rootView
				.findViewById(R.id.store_desc_rl);
		// Decodes the store description background from the raw resource. The purgeable and
		// input-shareable flags are ignored from Android 5.0 on. An IOException from closing the
		// stream leaves the layout without this background.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			InputStream is = (InputStream) this.getResources().openRawResource(
					R.drawable.storead_bg);
			Bitmap bt = BitmapFactory.decodeStream(is, null, options);
			is.close();
			// setBackground exists only from API 16, so older releases take the deprecated
			// setBackgroundDrawable with the same drawable.
			if(Build.VERSION.SDK_INT >= 16){
				storeDescLayout.setBackground(new BitmapDrawable(context.getResources(), bt));
			}else{
				storeDescLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bt));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		creditIcon = (ImageView) rootView.findViewById(R.id.store_credit);
		rockIcon = (ImageView) rootView.findViewById(R.id.store_rock);
		collectionIcon = (ImageView) rootView
				.findViewById(R.id.store_collection);
		serverIcon = (ImageView) rootView.findViewById(R.id.store_server);
		unionIcon = (ImageView) rootView.findViewById(R.id.store_union);
		creditsText = (TextView) rootView.findViewById(R.id.credits_tv);
		rockText = (TextView) rootView.findViewById(R.id.rock_tv);
		collectionText = (TextView) rootView.findViewById(R.id.collection_tv);
		serverText = (TextView) rootView.findViewById(R.id.server_tv);
		unionText = (TextView) rootView.findViewById(R.id.union_tv);

		zoneLayout1 = (RelativeLayout) rootView.findViewById(R.id.item_rl1);
		zoneLayout1.setOnClickListener(this);
		zoneLayout2 = (RelativeLayout) rootView.findViewById(R.id.item_rl2);
		zoneLayout2.setOnClickListener(this);
		zoneLayout3 = (RelativeLayout) rootView.findViewById(R.id.item_rl3);
		zoneLayout3.setOnClickListener(this);
		rockText.setText(R.string.dianpugonggao);
		zoneLayout3.setVisibility(View.VISIBLE);
		zoneLayout4 = (RelativeLayout) rootView.findViewById(R.id.item_rl4);
		zoneLayout4.setOnClickListener(this);
		zoneLayout5 = (RelativeLayout) rootView.findViewById(R.id.item_rl5);
		zoneLayout5.setOnClickListener(this);

		rushLayout = (LinearLayout) rootView.findViewById(R.id.mrush_ll);
		rushLayout.setOnClickListener(this);
		rushLayout1 = (RelativeLayout) rootView.findViewById(R.id.mrush_rl1);
		rushLayout1.setOnClickListener(this);
		rushLayout2 = (RelativeLayout) rootView.findViewById(R.id.mrush_rl2);
		rushLayout2.setOnClickListener(this);
		rushTimeText = (TextView) rootView.findViewById(R.id.rush_time);
		rushTime1Text = (TextView) rootView.findViewById(R.id.rush_time1);
		rushTime2Text = (TextView) rootView.findViewById(R.id.rush_time2);
		rushTime3Text = (TextView) rootView.findViewById(R.id.rush_time3);

		rushNormalView = (ImageView) rootView.findViewById(R.id.rush_normal);
		rushNormalView.setOnClickListener(this);
		totop = (ImageView) rootView.findViewById(R.id.totop);
		envelopeBottomButton = (ImageView) rootView
				.findViewById(R.id.iv_envelope_bottom);
		envelopeCloseButton = (ImageView) rootView
				.findViewById(R.id.iv_envelope_close);
		envelopeLayout = (LinearLayout) rootView.findViewById(R.id.ll_envelope);
		envelopeLayout.setOnClickListener(this);
		envelopeBottomButton.setOnClickListener(this);
		envelopeCloseButton.setOnClickListener(this);
		totop.setOnClickListener(this);
		rootView.findViewById(R.id.store_call);
		// shareText starts from the default template, filled with the store name, the owner and a
		// download link carrying "&f=<user id>&cl=0&pt=2". A matching "channel_id" metadata value
		// swaps in that channel's template, and some of those omit the name and owner. Any
		// exception in this block leaves shareText at the last value assigned, which is null if
		// none was.
		try {
			String url = AccountManager2.getInstance().getStoreDomainUrl()
					+ "/index.php?type=store&id=" + getStoreId()
					+ "&s=10&f=" + UserSession.getInstance().getUserId()
					+ "&cl=0&se=" + AccountManager2.getInstance().getStoreId()
					+ "&pt=2&l=" + UserSession.getInstance().getLanguage()
					+ "&sfrom=android";
			shareText = String
					.format(context.getResources().getString(
							R.string.share_cntmsg), AccountManager2.getInstance()
							.getStoreName(), (AccountManager2.getInstance()
							.getStoreOwner()), AccountManager2.getInstance()
							.getDownloadShareUrl()
							+ "&f="
							+ UserSession.getInstance().getUserId()
							+ "&cl=0&pt=2");
			if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("6")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_jtjc), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("11")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_gjhz), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("20")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_zssj), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("31")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_xianzuo), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("33")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_zxb), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("44")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_moyin), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("27")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_xskjyx), 
								AccountManager2.getInstance().getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("1")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_qpyc), AccountManager2.getInstance()
								.getStoreName(), (AccountManager2.getInstance()
								.getStoreOwner()), AccountManager2.getInstance()
								.getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}else if(SystemUtil.getMetaData(context,"channel_id").equalsIgnoreCase("8")){
				shareText = String
						.format(context.getResources().getString(
								R.string.share_cntmsg_xungou), AccountManager2.getInstance()
								.getStoreName(), (AccountManager2.getInstance()
								.getStoreOwner()), AccountManager2.getInstance()
								.getDownloadShareUrl()
								+ "&f="
								+ UserSession.getInstance().getUserId()
								+ "&cl=0&pt=2");
			}
			// The language and sfrom parameters are appended to the end of the formatted text,
			// whichever template was chosen.
			shareText = shareText +"&l="+UserSession.getInstance().getLanguage()
			+ "&sfrom=android";
			QrCodeEncoder.createQrCode(url, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notices and business entries are built from the local DAOs as they stand. The four
		// requests below repeat those sent from onCreate, now that the views exist.
		refreshNotices();// 公告刷新
		showBusinessItems();
		StoreRequestHandler storeInfo = new StoreRequestHandler(context,
				handler, MSG_STORE_INFO, getStoreId());
		storeInfo.getStore();

		SignService signService = new SignService(context, handler,
				MSG_SIGN_LIST);
		signService.loadSign(getStoreId());

		StoreService storeService = new StoreService(context, handler,
				MSG_STORE_GRADE);
		storeService.loadStoreGrade(getStoreId());

		StoreMemberApi storemap = new StoreMemberApi(context, handler,
				MSG_STORE_NAMES, getStoreId());
		storemap.fetchStoreGroupData();

	}

	/**
	 * AsyncTask.execute runs tasks one after another on a shared background thread, so the ad load
	 * finishes before the active load starts. TASK_SERVICE matches no branch in either phase; it
	 * only shows and hides the refresh spinner and clears loadingFlag. Nothing is started when
	 * context is null.
	 */
	private void startSyncTasks() {
		if (context != null) {
			SyncTask adTask = new SyncTask(SyncTask.TASK_ADS);
			adTask.execute("");
			SyncTask activeTask = new SyncTask(SyncTask.TASK_ACTIVE);
			activeTask.execute("");
			SyncTask serviceTask = new SyncTask(SyncTask.TASK_SERVICE);
			serviceTask.execute("");
		}
	}

	/**
	 * Borrows from the next larger unit only when the smaller one goes below zero. Days 1, hours
	 * 0, minutes 0, seconds 0 becomes days 0, hours 23, minutes 59, seconds 59. A borrow past days
	 * 0 sets countdownState to 0 and leaves days at -1. Does nothing unless countdownState is
	 * positive.
	 */
	private void decrementCountdown() {
		if (countdownState > 0) {
			seconds--;
			if (seconds < 0) {
				minutes--;
				seconds = 59;
				if (minutes < 0) {
					minutes = 59;
					hours--;
					if (hours < 0) {
						hours = 23;
						days--;
						if (days < 0) {
							countdownState = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * doInBackground runs on a worker thread and touches only the lists; onPreExecute and
	 * onPostExecute run on the UI thread and update views. TASK_CACHE loads the banner the same
	 * way as TASK_ADS, but ChannelSyncTask launches it after ad points are cached and adPointIndex
	 * is re-armed.
	 */
	public class SyncTask extends AsyncTask<String, String, List<String>> {
		public final static int TASK_ADS = 1;
		public final static int TASK_ACTIVE = 3;
		public final static int TASK_CACHE = 4;
		public final static int TASK_SERVICE = 5;
		private int syncType = 0;

		public SyncTask(int type) {
			this.syncType = type;
		}

		@Override
		protected List<String> doInBackground(String... params) {
			if (syncType == TASK_ADS) {
				refreshAdList();
			} else if (syncType == TASK_ACTIVE) {
				loadActiveList();
			} else if (syncType == TASK_CACHE) {
				refreshAdList();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs at execute() time, so queued tasks all turn the spinner on at
			// once, and the first onPostExecute to run turns it off.
			swipeRefreshLayout.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (syncType == TASK_ADS) {
				updateAdBanner();
			} else if (syncType == TASK_ACTIVE) {
				updateActiveCountdown();
			} else if (syncType == TASK_CACHE) {
				updateAdBanner();
			}
			swipeRefreshLayout.setRefreshing(false);
			loadingFlag = false;
		}
	}

	/**
	 * Reads actives through ActiveDao.getActivesByState(2, 1). It takes up to six entries with
	 * activeMode 2, stopping right after adding the sixth. Only if fewer than three were found
	 * does it add entries of other modes until the list reaches three. Example: one mode-2 entry
	 * and four others give that entry followed by the first two others; ten mode-2 entries give
	 * the first six.
	 */
	private void loadActiveList() {
		synchronized (activeList) {
			// Built into a new list (the sync task runs this off the UI thread); the field, which the
			// grid's adapter and its clicks read, takes it on the UI thread at the end.
			final List<ActiveGoods> activeList = new ArrayList<ActiveGoods>();
			List<ActiveGoods> retData = ActiveDao.getInstance()
					.getActivesByState(2, 1);
			for (int i = 0; i < retData.size(); i++) {
				if (retData.get(i).activeMode == 2) {
					activeList.add(retData.get(i));
					if (activeList.size() > 5) {
						break;
					}
				}
			}
			if (activeList.size() < 3) {
				for (int i = 0; i < retData.size(); i++) {
					if (retData.get(i).activeMode != 2) {
						activeList.add(retData.get(i));
						if (activeList.size() > 2) {
							break;
						}
					}
				}
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When loadActiveList runs on a worker thread, runOnUiThread posts this
					// assignment before doInBackground returns, so it runs on the main looper
					// ahead of onPostExecute, and updateActiveCountdown there reads the new list.
					// When called on the UI thread, it runs immediately.
					StoreHomeFragment.this.activeList = activeList;
				}
			});
		}

	}

	/**
	 * Lays the actives out in one row, with one column per item. Grid width is (int)(n * 104 *
	 * density) * 2 + 160 px and column width is (int)(100 * density) * 2 + 40 px; with density 2
	 * and three actives that gives 1408 and 440 px. The adapter is rebuilt on each call, and the
	 * page scrolls back to its top.
	 */
	private void bindActiveList() {
		int n = activeList.size();
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float density = dm.density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (n * 104 * density) * 2 + 10 * 8 * 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		activeGrid.setLayoutParams(params);
		activeGrid.setColumnWidth((int) (100 * density) * 2 + 10 * 4);
		activeGrid.setHorizontalSpacing(15); // 横向间距
		activeGrid.setStretchMode(GridView.NO_STRETCH);
		activeGrid.setNumColumns(n); // 设置列数量=列表集合数

		activeAdapter = new RushGoodsAdapter(context, activeList);
		activeGrid.setAdapter(activeAdapter);
		msc.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * With no groups loaded, a toast says so. Otherwise a single-choice dialog lists
	 * storeNameItems with row 0 preselected. Tapping a row dismisses the dialog and requests
	 * joining that group, and the outcome is shown under MSG_JOIN_GROUP.
	 */
	private void showStoreChooser() {
		if (storeNameList.size() == 0) {
			Toast.makeText(context, R.string.sjzwszdlfz,
					Toast.LENGTH_LONG).show();
		} else {
			final Context contextThemeWrapper = new ContextThemeWrapper(
					context, R.style.AppBaseTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					contextThemeWrapper);
			builder.setSingleChoiceItems(storeNameItems, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int checkedId) {
							dialog.dismiss();
							GroupDiscount group = storeNameList
									.get(checkedId);
							new StoreMemberApi(context, handler,
									MSG_JOIN_GROUP, getStoreId()).addMemberToGroup(
									group.groupId, group.groupName);
						}
					}).show();
		}

	}

	private void openCollect() {
		startActivity(createStoreIntentFor(context,
				MallCollectActivity.class));
	}

	private void openCreditStore() {
		startActivity(createStoreIntentFor(context,
				CreditstoreActivity.class));
	}

	/**
	 * Channel type 2 with a non-zero store type goes to the store service screen. Every other case
	 * opens direct payment and passes the StoreSetting from AccountManager2 under the "StoreBean"
	 * key.
	 */
	private void openPayment() {
		if (AccountManager2.getInstance().getChannelType() == 2
				&& AccountManager2.getInstance().getStoreType() != 0) {
			startActivity(createStoreIntentFor(
					context, StoreServiceActivity.class));
		} else {
			Intent pintent = createStoreIntentFor(context,
					DirectPayActivity.class);
			pintent.putExtra("StoreBean", AccountManager2
					.getInstance().getStoreInfo());
			startActivity(pintent);
		}
	}

	private void openStoreNotice() {
		Intent intent = createStoreIntentFor(context,
				StoreNoticeListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * With shake set to 0 in the store settings, the tap does nothing.
	 */
	private void openStoreShark() {
		StoreSetting settings = AccountManager2.getInstance().getStoreInfo();
		if (settings.shake != 0) {
			startActivity(createStoreIntentFor(context,
					StoreSharkActivity.class));
		}
	}

	/**
	 * Opens sign-in with "location" false; the store_sign click opens the same screen with true.
	 */
	private void openSign() {
		Intent signIntent = createStoreIntent();
		signIntent.putExtra("location", false);
		signIntent.setClass(getActivity(), SignActivity.class);
		startActivity(signIntent);
	}

	private void openStoreMap() {
		Intent intent = createStoreIntentFor(context,
				MallStoreMapActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Channel type 2 with a non-zero store type shows the notice list, channel type 3 shows the
	 * store service screen, and anything else shows the union store list.
	 */
	private void openUnionStores() {
		if (AccountManager2.getInstance().getChannelType() == 2
				&& AccountManager2.getInstance().getStoreType() != 0) {
			Intent intent2 = createStoreIntentFor(
					context, StoreNoticeListActivity.class);
			context.startActivity(intent2);
		} else if (AccountManager2.getInstance().getChannelType() == 3) {
			startActivity(createStoreIntentFor(context,
					StoreServiceActivity.class));
		} else {
			startActivity(createStoreIntentFor(context,
					UnionStoreListActivity.class));
		}
	}

	/**
	 * Before API 19 the top_view layout is hidden. The static MallStoreListManager.storeid is set
	 * before loadData and loadStoreType are called. The goto_store entry is hidden when
	 * channel_type is "3".
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Build.VERSION.SDK_INT < 19) {
			RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.top_view);
			layout.setVisibility(View.GONE);
		}
		  MallStoreListManager.storeid = getStoreId();
		  MallStoreListManager.getInstance().loadData();
		  MallStoreListManager.getInstance().loadStoreType();
		channelEntryLayout = (LinearLayout) rootView.findViewById(R.id.goto_store_ll);
		if(SystemUtil.getMetaData(context, "channel_type").equals("3")){
			channelEntryLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.notice_img_rl:
		case R.id.ViewFlipper1:
			// With no notices, noticeIndex 0 is not below the size, so the tap does nothing.
			if (noticeIndex < noticeList.size()) {
				Notice notice = noticeList.get(noticeIndex);
				intent = createStoreIntentFor(context,
						LooknoticeActivity.class);
				intent.putExtra("noticeBean", notice);
				startActivity(intent);
			}
			break;
		case R.id.item_rl1:
			openQuickEntry(1);
			break;
		case R.id.item_rl2:
			openQuickEntry(2);
			break;
		case R.id.item_rl3:
			openQuickEntry(3);
			break;
		case R.id.item_rl4:
			openQuickEntry(4);
			break;
		case R.id.item_rl5:
			openQuickEntry(5);
			break;
		// Sends the session, store and channel ids. The result goes to MSG_ENVELOPE, where success
		// triggers the coupon sync.
		case R.id.iv_envelope_bottom://领取红包
           new CouponHttpInterface(context, handler, MSG_ENVELOPE, getStoreId()).requestRedPacket(chatManager.getSessionId()+"", userManager.getStoreId()+"", userManager.getChannelId()+"");
			break;
		case R.id.iv_envelope_close://关闭红包
			envelopeLayout.setVisibility(View.GONE);
			break;
		case R.id.mrush_rl1:
			intent = createStoreIntentFor(context,
					MallGoodsListActivity.class);
			intent.putExtra("active_type", "2");
			startActivity(intent);
			break;
		case R.id.mrush_rl2:
			// Opens the rush good at rushIndex, which showRushGoods resets to 0 each time it
			// rebuilds.
			if (rushGoods.size() >= 1) {
				Bundle data = new Bundle();
				data.putSerializable("goodsBean", rushGoods
						.get(rushIndex));
				intent = createStoreIntent();
				intent.putExtras(data);
				intent.setClass(context, GoodsDetailActivity.class);
				context.startActivity(intent);
				
			}
			break;
		case R.id.msale_rl:
			if (saleGoods.size() > 0) {
				intent = createStoreIntent();
				intent.setClass(context, SalesTimeActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.rush_normal:
			Toast.makeText(context, R.string.qghdzwksdjqqdg,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.mstore_name:
		case R.id.store_headicon:
			intent = createStoreIntentFor(context,
					StoreServiceActivity.class);
			context.startActivity(intent);
			break;
		case R.id.mstoremap:
		case R.id.store_address:
			startActivity(createStoreIntentFor(context,StoreMapActivity.class));
			break;
		case R.id.store_sign:
			Intent signIntent = createStoreIntent();
			signIntent.putExtra("location", true);
			signIntent.setClass(context, SignActivity.class);
			startActivity(signIntent);
			break;
		case R.id.totop:
			msc.fullScroll(ScrollView.FOCUS_UP);
			break;
		default:
			break;
		}
	}

	/**
	 * rootView is kept in a field after the view is torn down, so views are found, tasks started
	 * and the title bar built only on the first call. initViews must run before startSyncTasks,
	 * because each task's onPreExecute touches swipeRefreshLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_gogo_mainstore,
					container, false);
			initViews();
			startSyncTasks();
			showStoreAds();
			initTitleBar();
		}
		//防止再次添加到一个新的父类中
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		// Layout passes reset the position that onScrollChanged sets with layout(), so it is
		// reapplied with the current scroll after each pass. Each call to onCreateView adds
		// another such listener.
		rootView.findViewById(R.id.id_stickynavlayout_topview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				StoreHomeFragment.this.onScrollChanged(msc.getScrollY());
			}
		});
		return rootView;
	}

	/**
	 * Stops banner autoplay and cancels queued messages for the listed codes. It then unregisters
	 * the receiver from onCreate and empties the goods and banner lists before super.onDestroy.
	 * clearMemoryCache empties the memory cache of the ImageLoader singleton, which is shared by
	 * the whole app, not just this screen.
	 */
	@Override
	public void onDestroy() {
		adView.stopPlay();
		handler.removeMessages(MSG_COUNTDOWN);
		handler.removeMessages(MSG_SIGN_LIST);
		handler.removeMessages(MSG_STORE_GRADE);
		handler.removeMessages(MSG_STORE_INFO);
		handler.removeMessages(MSG_VIP);
		handler.removeMessages(MSG_ADD_MEMBER);
		handler.removeMessages(MSG_RUSH_ROTATE);
		handler.removeMessages(MSG_NOTICE_ROTATE);
		handler.removeMessages(MSG_GOODS_DETAIL);
		handler.removeMessages(MSG_STORE_ENTER);
		context.unregisterReceiver(syncReceiver);
		allGoods.clear();
		adList.clear();
		saleGoods.clear();
		rushGoods.clear();
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * onPause stops banner autoplay and onResume restarts it, so it runs only while the fragment
	 * is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		adView.stopPlay();
	}

	/**
	 * With network, shows the spinner and repeats the four requests from onCreate. It restarts the
	 * application sync unless loadingFlag says one is still marked running. Without network,
	 * loadingFlag is cleared so that the next refresh with network can start the sync.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			swipeRefreshLayout.setRefreshing(true);
			StoreService storeService = new StoreService(context, handler,
					MSG_STORE_GRADE);
			storeService.loadStoreGrade(getStoreId());
			SignService signService = new SignService(context, handler,
					MSG_SIGN_LIST);
			signService.loadSign(getStoreId());
			StoreRequestHandler storeinfo = new StoreRequestHandler(context,
					handler, MSG_STORE_INFO, getStoreId());
			storeinfo.getStore();

			StoreMemberApi storemap = new StoreMemberApi(context, handler,
					MSG_STORE_NAMES, getStoreId());
			storemap.fetchStoreGroupData();

			if (!loadingFlag) {
				adLoadCount = 0;
				refreshCount = 0;
				XunXinApplication.runSyncAction(getStoreId(),0);
				loadingFlag = true;
			}
		} else {
			loadingFlag = false;
			swipeRefreshLayout.setRefreshing(loadingFlag);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		adView.startPlay();
	}

	private BroadcastReceiver syncReceiver = new BroadcastReceiver(){
		public void onReceive(Context context,Intent intent){
			if(StoreHomeFragment.this.context == null) return ;
			String action = intent.getAction();
			if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")){
				AsyncTask<String,String,List<String>> adRefreshTask = new SyncTask(SyncTask.TASK_ADS);
				adRefreshTask.execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive")){
				AsyncTask<String,String,List<String>> activeRefreshTask = new SyncTask(SyncTask.TASK_ACTIVE);
				activeRefreshTask.execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive")){
				String storeId = intent.getStringExtra("store_id");
				int orderState = intent.getIntExtra("order_state", 0);
				if(storeId.equals(getStoreId())){
					// Only orders for this store with state 5 or 2 re-fetch store info, and its
					// MSG_STORE_INFO case updates the envelope and VIP info. Other states and
					// stores are ignored.
					if(orderState == 5 || orderState == 2){
						StoreRequestHandler storeinfo = new StoreRequestHandler(StoreHomeFragment.this.context,
								handler, MSG_STORE_INFO, getStoreId());
						storeinfo.getStore();
						
					}
				}
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess")){
				// nothing to do for a successful sign-in
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData")){
				refreshNotices();
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")){
				// The ad cases are loaded first, and the banner is rebuilt only after they are
				// cached.
				AsyncTask<String,String,List<AdCase>> adCacheTask = new ChannelSyncTask();
				adCacheTask.execute("");
			}else if(action.equals("com.obnovia.xunxin.cnt.qqcg.coupon")){
				scrollToTop();//置顶
			}
		}
	};
	/**
	 * Loads ad cases off the UI thread. Then, on the UI thread, it re-arms nextAdPoint with
	 * adPointIndex 0 and queues a TASK_CACHE banner rebuild. That rebuild starts after the load,
	 * so refreshAdList sees the new cachedAdPoints.
	 */
	public class ChannelSyncTask extends
			AsyncTask<String, String, List<AdCase>> {
		@Override
		protected List<AdCase> doInBackground(String... params) {
			cachedAdPoints = NearAdCaseDao.getInstance().getAdCases(
					getStoreId());
			return cachedAdPoints;
		}

		@Override
		protected void onPostExecute(List<AdCase> result) {
			super.onPostExecute(result);
			adPointIndex = 0;
			AsyncTask<String, String, List<String>> adRefreshTask = new SyncTask(
					SyncTask.TASK_CACHE);
			adRefreshTask.execute("");
		}
	}
	/**
	 * Rebuilds adList from AdvertiseDao. From the second call after a reset, it substitutes ad
	 * points at the positions stored under "hengfu_place" in the per-store "adpoint" preferences;
	 * the default "|" means no positions.
	 */
	public void refreshAdList() {
		synchronized (adList) {
			adList.clear();
			adList.addAll(AdvertiseDao.getInstance().getAdvertises(getStoreId()));
			String hengfuPlace = context.getSharedPreferences("adpoint" + getStoreId(),
					Context.MODE_PRIVATE).getString("hengfu_place", "|");
			adLoadCount = adLoadCount + 1;
			if (!hengfuPlace.equalsIgnoreCase("|") && adLoadCount > 1) {
				// split drops trailing empty strings but keeps a leading one, which the check
				// below skips. Example: "|1|4|" with three ads and a cap of five gives "", "1" and
				// "4". Position 1 takes the next ad point's id and picture. Position 4 is past the
				// end, so it appends a new banner, which lands at index 3.
				String[] adPlaces = hengfuPlace.split("\\|");
				for (int i = 0; i < adPlaces.length; i++) {
					if (adPlaces[i] == null
							|| adPlaces[i].equalsIgnoreCase("")
							|| adPlaces[i].equalsIgnoreCase("|")) {
						continue;
					}
					int adIndex = Integer.valueOf(adPlaces[i]);
					if (adIndex < adList.size()) {
						AdCase adCase = nextAdPoint();
						if (adCase != null) {
							adList.get(adIndex).extraWord = adCase.adId + "";
							adList.get(adIndex).imageUrl = adCase.picture;
						}

					} else if (adList.size() < AccountManager2.getInstance()
							.getAdvertiseNumCapped()) {
						// Appending stops once adList reaches getAdvertiseNumCapped(). A position
						// whose ad point comes back null leaves that slot as it was.
						AdCase adCase = nextAdPoint();
						if (adCase != null) {
							AdvertiseBean ad = new AdvertiseBean();
							ad.extraWord = adCase.adId + "";
							ad.imageUrl = adCase.picture;
							adList.add(ad);
						}

					}
				}
			}

		}
	}

	/**
	 * Hands out cached ad points in a rotation that persists per store. The item is chosen as
	 * "next_value" modulo the cached count, and the counter is saved, incremented, with commit
	 * before returning; three cached points and next_value 7 give index 1 and store 8. Returns
	 * null when nothing is cached, when not armed (adPointIndex -1), when this arming has already
	 * handed out as many points as are cached, or when the stored counter is negative.
	 */
	private AdCase nextAdPoint() {
		if (cachedAdPoints == null || cachedAdPoints.size() <= 0) {
			return null;
		}
		adPointNext = context.getSharedPreferences("adpoint" + getStoreId(),
				Context.MODE_PRIVATE).getInt("next_value", 0);
		int value = adPointNext % cachedAdPoints.size();
		if (adPointIndex == -1 || adPointIndex >= cachedAdPoints.size()
				|| adPointNext < 0) {
			return null;
		}
		adPointIndex++;
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"adpoint" + getStoreId(), Context.MODE_PRIVATE).edit();
		editor.putInt("next_value", ++adPointNext);
		editor.commit();
		return cachedAdPoints.get(value);
	}

	// 更新广告图片
	private void updateAdBanner() {
		// Runs on the UI thread from onPostExecute. With banners, the strip is sized to half the
		// screen width and the store description is hidden. Exactly two images are passed as a, b,
		// a, b with the cycle flag set; any other count is passed as is with the flag clear. With
		// no banners, the strip wraps its content and the description shows instead.
		synchronized (adList) {
			if(context == null) return;
			if (adList.size() > 0) {
				ViewGroup.LayoutParams rParams = advertiseLayout
						.getLayoutParams();
				rParams.height = SystemUtil.getScreenSize(context).x / 2;
				advertiseLayout.setLayoutParams(rParams);
				storeDescLayout.setVisibility(View.GONE);
				boolean isCycle = false;
				ArrayList<String> imageUrl = new ArrayList<String>();
				for (int i = 0; i < adList.size(); i++) {
					imageUrl.add(adList.get(i).imageUrl);
				}
				if (imageUrl.size() == 2) {
					isCycle = true;
					imageUrl.add(imageUrl.get(0));
					imageUrl.add(imageUrl.get(1));
				}
				adView.setImageUrls(isCycle, imageUrl, cycleListener);
			} else {
				ViewGroup.LayoutParams rParams = advertiseLayout
						.getLayoutParams();
				rParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				advertiseLayout.setLayoutParams(rParams);
				storeDescLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/*******
	 * 
	 * 构建店铺广告条目信息
	 * 
	 */
	private void showStoreAds() {
		// storeAdList is replaced only when the JSON string is non-empty; otherwise the previous
		// list stays. If parsing fails partway, the entries parsed before the error are kept.
		String adsJson = AccountManager2.getInstance().getAdvertisement();
		if (!StringUtils2.isEmptyOrNull(adsJson)) {
			try {
				storeAdList = new ArrayList<AdvertiseBean>();
				JSONArray array = new JSONArray(adsJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					storeAdList.add(new AdvertiseBean(json));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ImageView imgAd1 = (ImageView) rootView.findViewById(R.id.img_one);
		ImageView imgAd2 = (ImageView) rootView.findViewById(R.id.img_two);
		ImageView imgAd3 = (ImageView) rootView
				.findViewById(R.id.iv_list_item1);
		ImageView imgAd4 = (ImageView) rootView
				.findViewById(R.id.iv_list_item2);
		ImageView imgAd5 = (ImageView) rootView
				.findViewById(R.id.iv_list_item3);
		// All five slots are hidden first and then shown in order for as many entries as exist, so
		// a shorter list leaves the slots past its end hidden.
		imgAd1.setVisibility(View.GONE);
		imgAd2.setVisibility(View.GONE);
		imgAd3.setVisibility(View.GONE);
		imgAd4.setVisibility(View.GONE);
		imgAd5.setVisibility(View.GONE);
		// Each click handler reads storeAdList by a fixed index when tapped, so it uses whatever
		// list is current at that moment.
		if (storeAdList.size() > 0) {
			imgAd1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					storeAdList.get(0).imageUrl, imgAd1,
					imageOptions);
			imgAd1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					// A non-zero actionType goes through handleAdClick, with mobileImageUrl as the
					// url argument. Type 0 opens advertiseLink in the web view. The device and
					// token parameters are appended only when the link has both "&" and "=" and
					// its host is the store's own.
					if (storeAdList.get(0).actionType != 0) {
						handleAdClick(storeAdList.get(0).actionType,
								storeAdList.get(0).word,
								storeAdList.get(0).mobileImageUrl,
								storeAdList.get(0).word);
					} else {
						url = storeAdList.get(0).advertiseLink;
						if (url.contains("&") && url.contains("=") && isStoreHost(url)) {
							url += "&device=android&token="
									+ UserSession.getInstance()
											.getToken();
						}
						Intent toWeb = createStoreIntentFor(
								context, WebViewActivity.class);
						toWeb.putExtra("weburl", url);
						startActivity(toWeb);
					}
				}
			});
		}
		if (storeAdList.size() > 1) {
			imgAd2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					storeAdList.get(1).imageUrl, imgAd2,
					imageOptions);
			imgAd2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					if (storeAdList.get(1).actionType != 0) {
						handleAdClick(storeAdList.get(1).actionType,
								storeAdList.get(1).word,
								storeAdList.get(1).mobileImageUrl,
								storeAdList.get(1).word);
					} else {
						url = storeAdList.get(1).advertiseLink;
						if (url.contains("&") && url.contains("=") && isStoreHost(url)) {
							url += "&device=android&token="
									+ UserSession.getInstance()
											.getToken();
						}
						Intent toWeb = createStoreIntentFor(
								context, WebViewActivity.class);
						toWeb.putExtra("weburl", url);
						startActivity(toWeb);
					}
				}
			});
		}
		if (storeAdList.size() > 2) {
			imgAd3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					storeAdList.get(2).imageUrl, imgAd3,
					imageOptions);
			imgAd3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					if (storeAdList.get(2).actionType != 0) {
						handleAdClick(storeAdList.get(2).actionType,
								storeAdList.get(2).word,
								storeAdList.get(2).mobileImageUrl,
								storeAdList.get(2).word);

					} else {
						url = storeAdList.get(2).advertiseLink;
						if (url.contains("&") && url.contains("=") && isStoreHost(url)) {
							url += "&device=android&token="
									+ UserSession.getInstance()
											.getToken();
						}
						Intent toWeb = createStoreIntentFor(
								context, WebViewActivity.class);
						toWeb.putExtra("weburl", url);
						startActivity(toWeb);
					}
				}
			});
		}
		if (storeAdList.size() > 3) {
			imgAd4.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					storeAdList.get(3).imageUrl, imgAd4,
					imageOptions);
			imgAd4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					if (storeAdList.get(3).actionType != 0) {
						handleAdClick(storeAdList.get(3).actionType,
								storeAdList.get(3).word,
								storeAdList.get(3).mobileImageUrl,
								storeAdList.get(3).word);

					} else {
						url = storeAdList.get(3).advertiseLink;
						if (url.contains("&") && url.contains("=") && isStoreHost(url)) {
							url += "&device=android&token="
									+ UserSession.getInstance()
											.getToken();
						}
						Intent toWeb = createStoreIntentFor(
								context, WebViewActivity.class);
						toWeb.putExtra("weburl", storeAdList.get(3).advertiseLink);
						startActivity(toWeb);
					}
				}
			});
		}
		if (storeAdList.size() > 4) {
			imgAd5.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					storeAdList.get(4).imageUrl, imgAd5,
					imageOptions);
			imgAd5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					if (storeAdList.get(4).actionType != 0) {
						handleAdClick(storeAdList.get(4).actionType,
								storeAdList.get(4).word,
								storeAdList.get(4).mobileImageUrl,
								storeAdList.get(4).word);
					} else {
						url = storeAdList.get(4).advertiseLink;
						if (url.contains("&") && url.contains("=") && isStoreHost(url)) {
							url += "&device=android&token="
									+ UserSession.getInstance()
											.getToken();
						}
						Intent toWeb = createStoreIntentFor(
								context, WebViewActivity.class);
						toWeb.putExtra("weburl", url);
						startActivity(toWeb);
					}
				}
			});
		}
	}

	/**
	 * Loads every good for the store and orders them with GoodsPriorityComparator, then picks rush
	 * goods and up to four sale goods. A rush good is not long-running and lies strictly inside
	 * its window: with now at 1000, a start of 900 and an end of 1100 qualifies, but an end of
	 * 1000 does not. Rush goods are sorted so the soonest end comes first.
	 */
	public void refreshRushList() {
		synchronized (allGoods) {
			allGoods.clear();
			rushGoods.clear();
			GoodsDao goodsDao = GoodsDao.getInstance();
			Enumeration goodsEnum = goodsDao.fetchAllGoods(getStoreId()).elements();
			while (goodsEnum.hasMoreElements()) {
				allGoods.add((GoodsBean2) goodsEnum.nextElement());
			}
			Collections.sort(allGoods, new GoodsPriorityComparator());

			// 捡出限时商品
			if (allGoods != null) {
				int n = allGoods.size();
				for (int i = 0; i < n; i++) {
					GoodsBean2 good = allGoods.get(i);
					if (good != null) {
						if (good.priceInfo.longTime == 0) {
							int now = (int) (System
									.currentTimeMillis() / 1000);
							if (good.priceInfo.endTime > now
									&& good.priceInfo.startTime < now) {
								rushGoods.add(good);
							}
						}
					}
				}
				Collections.sort(rushGoods, new EndTimeComparator());
			}
			// Sale goods have a state above 0 and are not already rush goods. The check runs after
			// each index, so the scan stops as soon as four are collected.
			saleGoods.clear();
			if (allGoods != null) {
				for (int i = 0; i < allGoods.size(); i++) {
					if (allGoods.get(i) != null) {
						if (allGoods.get(i).state > 0) {
							int id = allGoods.get(i).goodsId;
							boolean incart = false;
							for (int j = 0; j < rushGoods.size(); j++) {
								if (id == rushGoods.get(j).goodsId) {
									incart = true;
									break;
								}
							}
							if (!incart) {
								saleGoods.add(allGoods.get(i));
							}
						}
					}
					if (saleGoods.size() >= 4) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Recomputes rush and sale goods from the allGoods already loaded, using the same window and
	 * sale rules as refreshRushList but without reading GoodsDao again, then redraws.
	 */
	public void refreshRushAndShow() {
		synchronized (allGoods) {
			rushGoods.clear();
			int n = allGoods.size();
			for (int i = 0; i < n; i++) {
				GoodsBean2 good = allGoods.get(i);
				if (good.priceInfo.longTime == 0) {
					int now = (int) (System.currentTimeMillis() / 1000);
					if (good.priceInfo.endTime > now
							&& good.priceInfo.startTime < now) {
						rushGoods.add(good);
					}
				}
			}
			Collections.sort(rushGoods, new EndTimeComparator());
			saleGoods.clear();
			for (int i = 0; i < allGoods.size(); i++) {
				if (allGoods.get(i).state > 0) {
					int id = allGoods.get(i).goodsId;
					boolean incart = false;
					for (int j = 0; j < rushGoods.size(); j++) {
						if (id == rushGoods.get(j).goodsId) {
							incart = true;
							break;
						}
					}
					if (!incart) {
						saleGoods.add(allGoods.get(i));
					}
				}
				if (saleGoods.size() >= 4) {
					break;
				}
			}
			showRushGoods();
		}
	}

	/**
	 * Cancels pending rush-rotation and countdown ticks before redrawing, and resets rushIndex.
	 * With rush goods, it starts a fresh countdown in state 1 with the first tick in one second,
	 * plus a rotation message in four seconds when there is more than one rush good.
	 */
	private void showRushGoods() {
		synchronized (saleGoods) {
			if (context == null) {
				return;
			}
			handler.removeMessages(MSG_RUSH_ROTATE);
			handler.removeMessages(MSG_COUNTDOWN);
			try {
				rushIndex = 0;
				rushNormalView.setVisibility(View.GONE);
				rushLayout.setVisibility(View.VISIBLE);
				if (rushGoods.size() >= 1) {
					int n = rushGoods.size();
					for (int i = 0; i < n && i < 3; i++) {
						View view = LayoutInflater.from(context).inflate(
								R.layout.store_rushview, null);
						TextView rushNameView = (TextView) view
								.findViewById(R.id.rush_name);
						TextView oldPriceView = (TextView) view
								.findViewById(R.id.oldprice);
						TextView nowPriceView = (TextView) view
								.findViewById(R.id.now_price);
						ImageView rushImgView = (ImageView) view
								.findViewById(R.id.rush_img);

						GoodsBean2 good = rushGoods.get(i);
						if (i == 0) {
							remainSeconds = good.priceInfo.endTime
									- (int) (System.currentTimeMillis() / 1000);
							// Only the soonest-ending rush good sets the countdown. If its end has
							// already passed, the fields keep their previous values.
							if (remainSeconds > 0) {
								seconds = remainSeconds % 60;
								minutes = (remainSeconds / 60) % 60;
								hours = (remainSeconds / 3600) % 24;
								days = remainSeconds / 3600 / 24;
							}
						}

						rushNameView.setText(good.goodsDesc);
						String url = good.getImageUrls().get(0);
						if (!StringUtils2.isEmptyOrNull(url)) {
							ImageLoader.getInstance().displayImage(url,
									rushImgView, imageOptions);
						}

						// The strike-through flag is OR-ed into the paint's existing flags, so the
						// flags already set stay on.
						oldPriceView.setText(AccountManager2.getInstance()
								.getCurrencySymbol()
								+ priceFormat.format(good.price));
						// adding line
						oldPriceView.getPaint().setFlags(
								oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

						nowPriceView
								.setText(AccountManager2.getInstance()
										.getCurrencySymbol()
										+ priceFormat
												.format(good.priceInfo.newPrice));

						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
					}// end of for
					countdownState = 1;
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
					// rotate more than 1 rush goods
					if (rushGoods.size() > 1) {
						handler.sendEmptyMessageDelayed(MSG_RUSH_ROTATE, 4000);
					}
				}

				// Sale items are built only when the store's goodsSale setting is non-zero. The
				// last item hides its divider, and each item's tag holds its index for the click.
				if (AccountManager2.getInstance().getStoreInfo().goodsSale != 0) {
					if (saleGoods.size() > 0) {
						for (int i = 0; i < saleGoods.size(); i++) {
							GoodsBean2 good = saleGoods.get(i);

							ViewHolder holder = new ViewHolder();

							View mView = LayoutInflater.from(context)
									.inflate(R.layout.saleitem, null);
							holder.avatar = (ImageView) mView
									.findViewById(R.id.sale_img);
							holder.title = (TextView) mView
									.findViewById(R.id.sale_tv);
							holder.subtitle = (TextView) mView
									.findViewById(R.id.sale_price);
							holder.price = (TextView) mView
									.findViewById(R.id.sale_pv);
							holder.time = (TextView) mView
									.findViewById(R.id.sale_oldprice);
							holder.container = mView
									.findViewById(R.id.breakview);
							if (i == saleGoods.size() - 1) {
								holder.container.setVisibility(View.GONE);
							}
							holder.title.setText("          "
									+ good.goodsDesc);

							String url = good.getImageUrls().get(0);
							if (!StringUtils2.isEmptyOrNull(url)) {
								ImageLoader.getInstance().displayImage(url,
										holder.avatar, imageOptions);
							}
							DecimalUtil.displeyPV(good.getGoodsPv(),
									holder.price);
							holder.subtitle
									.setText(AccountManager2.getInstance()
											.getCurrencySymbol()
											+ priceFormat
													.format(good.priceInfo.newPrice));

							holder.time
									.setText(AccountManager2.getInstance()
											.getCurrencySymbol()
											+ priceFormat
													.format(good.price));
							// adding line
							holder.time.getPaint().setFlags(
									holder.time.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

							mView.setTag(i);
							mView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									Bundle data = new Bundle();
									data.putSerializable("goodsBean",
											saleGoods.get(index));
									Intent intent = createStoreIntent();
									intent.putExtras(data);
									intent.setClass(context,
											GoodsDetailActivity.class);
									context.startActivity(intent);
									
								}

							});

						}// end for
					}// end if
				}// end for sale
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}// end synchron.
	}

	/**
	 * The DAO's list replaces the field, so later reads in showBusinessItems and in business
	 * clicks see it.
	 */
	public void refreshBusinessList() {
		synchronized (businessList) {
			businessList.clear();
			businessList = BusinessDao.getInstance().getBusinesses(
					getStoreId());
		}
	}

	/**
	 * Cancels rotation and resets the index before reloading. Rotation restarts after three
	 * seconds only when there is more than one notice. A notice with an empty title falls back to
	 * the generic notice string, and an empty list gets a single placeholder entry.
	 */
	private void refreshNotices() {
		synchronized (noticeList) {
			handler.removeMessages(MSG_NOTICE_ROTATE);

			noticeIndex = 0;
			noticeList = NoticeDao.getInstance().getNotices(getStoreId());
			int n = noticeList.size();
			for (int i = 0; i < n && i < 3; i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.mallstore_noticeview, null);
				ImageView iconView = (ImageView) view
						.findViewById(R.id.recommend_img);
				iconView.setImageResource(R.drawable.new_notice_tag);

				TextView titleView = (TextView) view
						.findViewById(R.id.recommend_tv);

				final Notice notice = noticeList.get(i);
				if (!StringUtils2.isEmptyOrNull(notice.title)) {
					titleView.setText(notice.title);
				} else {
					titleView.setText(context.getString(R.string.gonggao));
				}
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			if (noticeList.size() == 0) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.mallstore_noticeview, null);
				ImageView iconView = (ImageView) view
						.findViewById(R.id.recommend_img);
				iconView.setImageResource(R.drawable.new_notice_tag);

				TextView titleView = (TextView) view
						.findViewById(R.id.recommend_tv);

				titleView.setText(context.getString(R.string.gspzwgg));
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			if (noticeList.size() > 1) {
				handler.sendEmptyMessageDelayed(MSG_NOTICE_ROTATE, 3000);
			}

		}// end synchronized
	}

	/**
	 * A configured item type for this slot takes precedence and carries its webUrl. With type 0,
	 * the slot number plus one is used, so slots 1 to 5 fall back to the credit store, notices,
	 * shake, sign-in and store map.
	 */
	private void openQuickEntry(int index) {
		Banner2 setting = StoreInfo.getInstance(
				getStoreId()).getItemConfig(index);
		if(setting.type!=0){
			handleQuickAction(setting.type,setting.webUrl);
		}else{
			handleQuickAction(index+1,"");
		}
	}

	/**
	 * Even n uses zhuanqu_item1 and odd n uses zhuanqu_item2, so rows alternate layouts. Returns
	 * null without a context. The holder is stored as the view's tag.
	 */
	private View createZoneItem(int n) {
		ZoneViewHolder holder = new ZoneViewHolder();
		View view = null;
		if (context != null) {
			if (n % 2 == 0) {
				view = LayoutInflater.from(context).inflate(
						R.layout.zhuanqu_item1, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.zhuanqu_item2, null);
			}

			holder.titleLayout = (RelativeLayout) view
					.findViewById(R.id.area_title);
			holder.zoneImage = (ImageView) view.findViewById(R.id.area_img);
			holder.zoneName = (TextView) view.findViewById(R.id.area_name);
			holder.tag1Text = (TextView) view.findViewById(R.id.tag1);
			holder.tag2Text = (TextView) view.findViewById(R.id.tag2);
			holder.tag3Text = (TextView) view.findViewById(R.id.tag3);
			holder.tag4Text = (TextView) view.findViewById(R.id.tag4);
			holder.tag5Text = (TextView) view.findViewById(R.id.tag5);
			holder.tag6Text = (TextView) view.findViewById(R.id.tag6);
			holder.divider = view.findViewById(R.id.breakview);
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * The group list comes from TimedCache, not from the request result, keyed by user id, store
	 * id and "act=storegroup&op=getdata". A missing or empty value keeps the previous lists. Each
	 * label reads the name, then "(", the discount, the zheyouhui string and ")".
	 */
	private void loadStoreNames() {
		String key = UserSession.getInstance().getUserId()
				+ getStoreId() + "act=storegroup&op=getdata";
		String value = TimedCache.getInstance().getCachedValue(key);
		if (!StringUtils2.isEmptyOrNull(value)) {
			try {
				storeNameList.clear();
				JSONArray array = new JSONArray(value);
				storeNameItems = new CharSequence[array.length()];
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = (JSONObject) array.get(i);
					GroupDiscount group = new GroupDiscount(json);
					storeNameList.add(group);
					storeNameItems[i] = group.groupName + "("
							+ group.discount
							+ getActivity().getString(R.string.zheyouhui) + ")";
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * createZoneItem tags each zone view with one of these, so its children are looked up once.
	 */
	class ZoneViewHolder {
		RelativeLayout titleLayout;
		ImageView zoneImage;
		TextView zoneName;
		TextView tag1Text, tag2Text, tag3Text, tag4Text, tag5Text, tag6Text;
		View divider;
	}

	private void checkStoreFlag() {
		boolean saleOff = (AccountManager2.getInstance().getStoreInfo().goodsHot == 0);
		if (saleOff) {
		}
	}

	/**
	 * Cancels any queued tick and restarts from the first active only. A timed active inside its
	 * window gets its remaining time split and an immediate tick. A timed active outside its
	 * window leaves the countdown as it was. A long-running active zeroes it and sets state 0.
	 * With at least one active, the grid is rebound; an empty list zeroes the countdown and hides
	 * the rush layout.
	 */
	private void updateActiveCountdown() {
		synchronized (activeList) {
			handler.removeMessages(MSG_COUNTDOWN);
			if (activeList.size() > 0) {
				ActiveGoods rushActive = activeList.get(0);
				if (rushActive.isLongTime == 0) {
					int now = (int) (System.currentTimeMillis() / 1000);
					if (rushActive.endTime > now
							&& rushActive.startTime < now) {
						// 3725 seconds left gives 0 days, 1 hour, 2 minutes and 5 seconds.
						int remain = rushActive.endTime - now;
						seconds = remain % 60;
						minutes = (remain / 60) % 60;
						hours = (remain / 3600) % 24;
						days = remain / 3600 / 24;
						countdownState = 1;
						handler.sendEmptyMessage(MSG_COUNTDOWN);
					}
				} else {
					seconds = 0;
					minutes = 0;
					hours = 0;
					countdownState = 0;
					days = 0;
					rushTime1Text
							.setText("00");
					rushTime2Text
							.setText("00");
					rushTime3Text
							.setText("00");
				}
				String url = rushActive.getFigureUrls().size() > 0 ? rushActive.getFigureUrls().get(0) : "";

				if (activeList.size() > 1) {
					rushActive = activeList.get(1);
					if(rushActive != null){
						if(rushActive.getFigureUrls().size() > 0){
							url = rushActive.getFigureUrls().get(0);
						}
					}
				}
				if (activeList.size() > 2) {
					rushActive = activeList.get(2);
					if(rushActive != null){
						if(rushActive.getFigureUrls().size() > 0){
							url = rushActive.getFigureUrls().get(0);
						}
					}
				}
				rushLayout1.setVisibility(View.VISIBLE);
				bindActiveList();
			} else {
				seconds = 0;
				minutes = 0;
				hours = 0;
				days = 0;
				countdownState = 0;
				rushTime1Text.setText("00");
				rushTime2Text.setText("00");
				rushTime3Text.setText("00");
				rushLayout1.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Entries cycle through three colour schemes by index modulo 3, so the fourth business (index
	 * 3) uses the first scheme again. The last entry hides its connector line. An exception stops
	 * the loop at that entry and is only logged.
	 */
	private void showBusinessItems() {
		synchronized (businessList) {
			try {
				for (int i = 0; i < businessList.size(); i++) {
					final ShopBean2 business = businessList.get(i);
					View mView = LayoutInflater.from(context).inflate(
							R.layout.business_item, null);
					ImageView avatar = (ImageView) mView
							.findViewById(R.id.business_img);
					TextView nameView = (TextView) mView
							.findViewById(R.id.business_name);
					TextView infoView = (TextView) mView
							.findViewById(R.id.business_desc);
					TextView availButton = (TextView) mView
							.findViewById(R.id.business_serve);
					View connectView = mView.findViewById(R.id.mbrakview);
					if (i == businessList.size() - 1) {
						connectView.setVisibility(View.GONE);
					}
					nameView.setText(business.shopName);
					infoView.setText(business.detail);
                    ImageLoader.getInstance().displayImage(business.imageUrl, avatar, imageOptions);

					switch (i % 3) {
					case 0:
						nameView.setTextColor(context.getResources()
								.getColor(R.color.bussiness1));
						availButton
								.setBackgroundResource(R.drawable.business1_bg);
						availButton.setTextColor(context.getResources()
								.getColor(R.color.bussiness1));
						break;
					case 1:
						nameView.setTextColor(context.getResources()
								.getColor(R.color.bussiness2));
						availButton
								.setBackgroundResource(R.drawable.business2_bg);
						availButton.setTextColor(context.getResources()
								.getColor(R.color.bussiness2));
						break;
					case 2:
						nameView.setTextColor(context.getResources()
								.getColor(R.color.bussiness3));
						availButton
								.setBackgroundResource(R.drawable.business3_bg);
						availButton.setTextColor(context.getResources()
								.getColor(R.color.bussiness3));
						break;
					}
					mView.setTag(i);
					mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							ShopBean2 mshop = businessList
									.get(index);
							contactBusiness(mshop);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The right view opens the chat list and the left view the search screen; the title text is
	 * fixed and drawn in white.
	 */
	private void initTitleBar() {
		TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));
		rightTopView = LayoutInflater.from(context).inflate(
				R.layout.gogo_storeright_top_view, null);
		leftTopView = LayoutInflater.from(context).inflate(
				R.layout.gogo_storeleft_top_view, null);
		titleBar.addRightView(rightTopView);
		titleBar.setLeftView(leftTopView);

		rightTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntentFor(context,
						OtherChatActivity.class);
				startActivity(intent);
			}
		});
		leftTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createStoreIntentFor(context,
						MallSearchActivity.class);
				startActivity(intent);
			}
		});
        titleBar.setTitleTextColor("GoGo小宝", Color.rgb(255, 255, 255));
	}

	/**
	 * Picks the chat contact: the consult seller, or the first active seller when the consult
	 * seller has id 0. With a usable seller, the contact is its member name, and the title is its
	 * nickname or member name, prefixed with the role and a dash when a role is set; role R and
	 * nickname N give "R-N". Otherwise the store owner is used, and an empty owner ends with a
	 * toast.
	 */
	private void contactBusiness(final ShopBean2 business) {
		SellerBean pollingSeller = SellerDao.getInstance()
				.getConsultSeller(getStoreId());
		List<SellerBean> sellers = SellerDao.getInstance().listActiveSellers(
				getStoreId());
		String storeOwner = AccountManager2.getInstance().getStoreOwner();
		if (pollingSeller.sellerId == 0 && sellers.size() > 0) {
			pollingSeller = sellers.get(0);
		}
		String contactId;
		if (pollingSeller.sellerId != 0
				&& !StringUtils2.isEmptyOrNull(pollingSeller.memberName)) {
			contactId = "" + pollingSeller.memberName;
			storeOwner = pollingSeller.memberName;
			if (!StringUtils2.isEmptyOrNull(pollingSeller.memberNickname)) {
				storeOwner = pollingSeller.memberNickname;
			}
			if (!StringUtils2.isEmptyOrNull(pollingSeller.sellerRole)) {
				storeOwner = pollingSeller.sellerRole + "-"
						+ storeOwner;
			}
		} else {
			if (StringUtils2.isEmptyOrNull(storeOwner)) {
				Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG)
						.show();
				return;
			}
			contactId = "" + storeOwner;
		}
		String storeName = AccountManager2.getInstance().getStoreName();
		// The outgoing message (type 18, direction 1) carries the business name as external data.
		// It is sent after the local auto-reply below is handed to the IM service.
		final ChatMessage msg = new ChatMessage();
		msg.setText(getActivity().getString(R.string.zyewuz));
		msg.setExternalData(business.shopName);
		msg.setType(18);
		msg.setDirection(1);
		msg.setTimestamp(System.currentTimeMillis());
		msg.setStatus(1);
		msg.setId(CommonUtil.generateUuid());
		msg.setTo(contactId);
		msg.setStoreId(this.getStoreId());
		String name = UserSession.getInstance().getUserName();
		// A user name that is empty or the literal "null" is replaced by the session's default
		// name.
		if (StringUtils2.isEmptyOrNull(name)
				|| name.equals("null")) {
			name = UserSession.getInstance().getDefaultName();
		}

		msg.setStoreName(storeName);
		msg.setSenderName(name);
		msg.setSenderType(MsgExtension.SenderType.buyer);
		
		// real send message
		final ChatMessage remsg = new ChatMessage();
		// This reply is marked as coming from the seller and holds the business's autoReply. It
		// goes only to the IM service's handleLocalMessage, before msg is sent.
		remsg.setExternalData(""+business.shopId);
		remsg.setType(0);
		remsg.setDirection(0);
		remsg.setTimestamp(System.currentTimeMillis());
		remsg.setStatus(4);
		remsg.setId(CommonUtil.generateUuid());
		remsg.setText(business.autoReply);
		remsg.setSenderType(MsgExtension.SenderType.seller);
		remsg.setStoreId(getStoreId());
		remsg.setSenderName(storeOwner);
		remsg.setStoreName(storeName);
		remsg.setTo(contactId);

		// With no IM service, neither message goes out, but the chat still opens. An exception
		// shows a toast and skips opening the chat.
		try {
			if (XunXinApplication.getInstance().getImService() != null) {
				XunXinApplication.getInstance().getImService()
						.handleLocalMessage(remsg);

				XunXinApplication.getInstance().sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.xxycqshcs, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = createStoreIntentWith(context, ChatDetailActivity.class, getStoreId());
        intent.putExtra("type", 1);
        intent.putExtra("jid", contactId);
        intent.putExtra("title", storeOwner);
        intent.putExtra("storename", storeName);
        startActivity(intent);
	}

	/**
	 * A tel: URI with ACTION_VIEW opens the dialer with the number filled in rather than placing
	 * the call. Taps outside the dialog don't dismiss it.
	 */
	private void showCallDialog(final String phone) {
		final Context contextThemeWrapper = new ContextThemeWrapper(context,
				R.style.AppBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				contextThemeWrapper);
		View view = LayoutInflater.from(context).inflate(R.layout.dialogview,
				null);
		TextView titleView = (TextView) view.findViewById(R.id.dialog_context);
		titleView.setText(context.getString(R.string.boda) + phone + "?");
		builder.setView(view);
		builder.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						Uri uri = Uri.parse("tel:" + phone);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Channel type 2 with store type 0 opens MainBaseStoreActivity. Otherwise the session records
	 * comeType 2 and the current channel id before MainActivity opens. FLAG_ACTIVITY_CLEAR_TOP
	 * finishes any activities above an existing instance of the target in the task.
	 */
	private void enterStoreActivity(String storeId) {
		if (AccountManager2.getInstance().getChannelType() == 2
				&& AccountManager2.getInstance().getStoreType() == 0) {
			Intent sIntent = createStoreIntentOf(storeId);
			sIntent.setClass(context, MainBaseStoreActivity.class);
			sIntent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(sIntent);
		} else {
			UserSession.getInstance().putInt("comeType",
					2);
			UserSession.getInstance().putInt(
					"comeChannelId",
					UserSession.getInstance().channelId);
			Intent intent = createStoreIntentOf(storeId);
			intent.setClass(context, MainActivity.class);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * An adId of -1 from the DAO means there is no ad case for this goods id, and nothing is
	 * reported. from is 0 for a banner slot tap and 1 for an action of type 8. The store id must
	 * parse as an integer.
	 */
	protected void requestItemDetail(String goodsId,int from) {
		AdCase adCase = NearAdCaseDao.getInstance().getAdCase(getStoreId(), goodsId);
		if (adCase.adId != -1) {
			NearAdApi adapi = new NearAdApi(context, handler, MSG_GOODS_DETAIL,
					getStoreId());
			adapi.reportAdFlow(adCase.adId,adCase.storeId,
					adCase.storeName,
					Integer.valueOf(getStoreId()).intValue(),
					AccountManager2.getInstance().getStoreName(),
					CntimFacade.getInstance().getSessionFlag(),
					CntimFacade.getInstance().getSessionAlias(),
					from,
					2,
					XunXinApplication.isEmulator);

			pendingStoreId = adCase.storeId + "";
		}
	}

	/**
	 * msc is null until initViews has run, for example when the coupon broadcast arrives before
	 * the view exists.
	 */
	public void scrollToTop() {
		ScrollView view = msc;
		if (view != null) {
			view.fullScroll(ScrollView.FOCUS_UP);
		}

	}

	
	/**
	 * Switches the app to the returned store. The first element of datas.store is saved to the
	 * session and to AccountManager2, the DatabaseHelper instance is closed and DbManager's
	 * executor is shut down, and then the main screen is relaunched. Returns false when the result
	 * holds no store; a failed result shows its message.
	 */
	public boolean handleEnterStore(ApiResult result)  {
		boolean isStore = false;
		if(result.isSuccess()){
			JSONObject data = result.getJson();
			StoreBean store = null;	
			try {
				if(!data.isNull("datas")){
					JSONObject json = data.getJSONObject("datas");
					if(!json.isNull("store")){
						JSONObject storeJson = (JSONObject) json.getJSONArray("store")
								.get(0);
						store = new StoreBean(storeJson);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (store == null) {
				return false;
			}

			String storeId = String.valueOf(store.storeId);
			UserSession session = UserSession.getInstance();
			session.setStoreId(storeId);
			session.save();
			AccountManager2.getInstance().saveStoreInfo(store);
			DatabaseHelper.closeInstance();
			DbManager.getInstance().shutdownExecutor();
			enterStoreActivity(storeId);
			isStore = true;
		}else{				
			Toast.makeText(context, result.getMessage(),Toast.LENGTH_SHORT).show();
			isStore = false;
		}
		return isStore;
	}
	/**
	 * Performs the same switch as handleEnterStore, except that a store with store_yz 1 opens
	 * StoreConfirmActivity with its name and owner and returns true without switching. A
	 * JSONException after the store was parsed leaves storeYz at 0, so the switch still happens.
	 */
	public boolean handleStoreResult(ApiResult result) {

		boolean isStore = false;
		if(result.isSuccess()){
			JSONObject data = result.getJson();
			StoreBean store = null;
			try {
					int storeYz=0;
					if(!data.isNull("datas")){
						JSONObject json = data.getJSONObject("datas");
						if(!json.isNull("store")){
						JSONObject storeJson = (JSONObject) json.getJSONArray("store")
								.get(0);
						store = new StoreBean(storeJson);
						if (!storeJson.isNull("store_yz")) {
						storeYz = storeJson.getInt("store_yz");
							}
						}
					}
				
				if (storeYz == 1) {
					Intent intent = createStoreIntentOf(String.valueOf((store.storeId)));
					intent.putExtra("storeName",store.storeName);
					intent.putExtra("storeower",store.memberName);
					intent.setClass(context, StoreConfirmActivity.class);
					startActivity(intent);
					return true;
				} 				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (store == null) {
				return false;
			}

			String storeId = String.valueOf(store.storeId);
			UserSession session = UserSession.getInstance();
			session.setStoreId(storeId);
			session.save();
			AccountManager2.getInstance().saveStoreInfo(store);
			DatabaseHelper.closeInstance();
			DbManager.getInstance().shutdownExecutor();
			enterStoreActivity(storeId);
			isStore = true;
		}else{				
			Toast.makeText(context, result.getMessage(),Toast.LENGTH_LONG).show();
			isStore = false;
		}
		return isStore;
	
}

	@Override
	public void onScrollChanged(int y) {
		// keeps the top tab bar pinned once the inline tab bar scrolls past it
		int topScrollY = Math.max(y, tabContainer.getTop());
		// Example: with the inline tab bar at 800 px, a scroll of 300 puts the top bar at 800,
		// over the inline one. A scroll of 1000 puts it at 1000, the top edge of the visible area.
		topTabContainer.layout(0, topScrollY, topTabContainer.getWidth(), topScrollY + topTabContainer.getHeight());
	}

	/**
	 * Goods with a non-zero top come first, higher top earlier; the rest follow by descending
	 * sortOrder. Example: tops 3, 0 and 5 sort as 5, 3, 0.
	 */
	public class GoodsPriorityComparator implements Comparator<GoodsBean2> {
		@Override
		public int compare(GoodsBean2 arg0, GoodsBean2 arg1) {
			if (arg0.top != 0 && arg1.top != 0) {
				return (arg1.top > arg0.top ? 1 : (arg1.top == arg0.top ? 0
						: -1));
			} else if (arg0.top == 0 && arg1.top != 0) {
				return 1;
			} else if (arg0.top != 0 && arg1.top == 0) {
				return -1;
			} else if (arg0.top == 0 && arg1.top == 0) {
				return (arg1.sortOrder > arg0.sortOrder ? 1
						: (arg1.sortOrder == arg0.sortOrder ? 0 : -1));
			}
			return 0;
		}
	}

	public class EndTimeComparator implements Comparator<GoodsBean2> {

		@Override
		public int compare(GoodsBean2 arg0, GoodsBean2 arg1) {
			// Ascending end time, so the soonest-ending good comes first.
			return arg0.priceInfo.endTime - arg1.priceInfo.endTime;
		}

	}

	/**
	 * FIT_XY stretches the image to exactly the width by half the width. The maximum bounds are
	 * set to five times the width.
	 */
	public void fitBannerImage(ImageView image) {
		int width = CntUtils.getScreenWidth(context);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = width;
		params.height = width / 2;
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(params);
		image.setMaxWidth(width * 5);
		image.setMaxHeight(width * 5);
	}

	/**
	 * Saves into the gallery folder under the store name plus the owner, both captured in
	 * onCreate, with ".png" appended. An existing file of that name is returned as is, without
	 * rewriting. Returns null when external storage isn't mounted or writing fails. mkdir creates
	 * only the last folder level, and PNG is lossless, so the quality of 90 has no effect.
	 */
	public String saveBitmapToGallery(Bitmap bm) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String strDir = SystemUtil.getPicturesDirectory()
					+ File.separator + "图库" + File.separator;
			imageDir = new File(strDir);
			if (!imageDir.exists() && !imageDir.isDirectory())
				imageDir.mkdir();

			File file = new File(strDir, shareName + shareDesc + ".png");
			if (file.exists()) {
				return file.toString();
			}
			FileOutputStream stream;
			try {
				stream = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
				stream.flush();
				stream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (file.exists()) {
				return file.toString();
			}
			return null;
		} else {
			return null;
		}

	}

	/**
	 * With no path, the share is plain text. With an existing file, it is typed image/jpg and
	 * attached as a file URI. A path to a missing file leaves the type unset.
	 */
	public void shareContent(String dialogTitle, String subject, String text,
			String filePath) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (filePath == null || filePath.equals("")) {
			intent.setType("text/plain");
		} else {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, dialogTitle));
	}

	/**
	 * Type 1 opens url in the web view, types 2 to 7 open fixed screens or the group chooser, and
	 * any other type does nothing.
	 */
	private void handleQuickAction(int type, String url) {
		switch (type) {
		case 1:
			openWebUrl(url);
			break;
		case 2:
			openCreditStore();
			break;
		case 3:
			openStoreNotice();
			break;
		case 4:
			openStoreShark();
			break;
		case 5:
			openSign();
			break;
		case 6:
			openStoreMap();
			break;
		case 7:
			showStoreChooser();
			break;
		default:
			break;
		}
	}

	/**
	 * 处理广告点击
	 * @param type
	 * @param word
	 * @param url
	 * @param extra
	 */
	public void handleAdClick(int type, String word, String url,
			String extra) {
		// Maps ad action types as follows. Type 8 reports ad flow with url as the goods id. Type 6
		// opens notice url when notices are enabled and the notice exists (noticeId 0 means not
		// found). Type 5 adds a member via search, type 4 opens goods detail, type 3 a web page,
		// types 2 and 1 a zone detail, and types 9 to 12 fixed screens. Any other type does
		// nothing.
		if (type == 8) {
			requestItemDetail(url, 1);
		} else if (type == 6) {
			if (AccountManager2.getInstance().getStoreInfo().notice == 1) {
				Notice notice = NoticeDao.getInstance().getNotice(
						getStoreId(), url);
				if (notice.noticeId != 0) {
					Intent intent = createStoreIntentFor(context,
							LooknoticeActivity.class);
					intent.putExtra("noticeBean", notice);
					startActivity(intent);
				}
			}
		} else if (type == 5) {
			new StoreMemberApi(context, handler, MSG_ADD_MEMBER, getStoreId())
					.addSousouMember(url);
		} else if (type == 4) {
			try {
				// url must parse as a long, and a failure is only logged. An active for that goods
				// id is passed whole as "ActiveBean"; otherwise only the id is passed, as
				// "goods_id".
				long goodsId = Long.valueOf(url);
				ActiveGoods active = ActiveDao.getInstance()
						.getByGoodsId(goodsId);
				Bundle data = new Bundle();
				if (active == null) {
					data.putString("goods_id", goodsId + "");
				} else {
					data.putSerializable("ActiveBean", active);
				}
				Intent i = createStoreIntentFor(context,
						GoodsDetailActivity.class);
				i.putExtras(data);
				context.startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (type == 3) {
			openWebUrl(url);
		} else if (type == 2) {
			Intent zIntent = createStoreIntentFor(context,
					ZhuanquDetailActivity.class);
			zIntent.putExtra("lable_name", word);
			if (!StringUtils2.isEmptyOrNull(extra)) {
				zIntent.putExtra("area_name", extra);
			}
			zIntent.putExtra("gc_id", url);
			startActivity(zIntent);
		} else if (type == 1) {
			// Unlike type 2, type 1 uses url as both the label and the category id, and does
			// nothing when url is empty.
			if (!StringUtils2.isEmptyOrNull(url)) {
				Intent zIntent = createStoreIntentFor(context,
						ZhuanquDetailActivity.class);
				zIntent.putExtra("lable_name", url);
				if (!StringUtils2.isEmptyOrNull(extra)) {
					zIntent.putExtra("area_name", extra);
				}
				zIntent.putExtra("gc_id", url);
				startActivity(zIntent);
			}
		} else if (type == 9) {
			startActivity(createStoreIntentFor(context,
					StoreSharkActivity.class));
		} else if (type == 10) {
			startActivity(createStoreIntentFor(context,
					CreditstoreActivity.class));
		} else if (type == 11) {
			startActivity(createStoreIntentFor(context,
					MyPresentActivity.class));
		} else if (type == 12) {
			startActivity(createStoreIntentFor(context,
					MemberCouponsActivity.class));
		}
		
	}

	private void openWebUrl(String weburl) {
		if (weburl.indexOf("http") != 0) {
			weburl = "http://" + weburl;
		}
		if (weburl.contains("&") && weburl.contains("=") && isStoreHost(weburl)) {
			weburl += "&device=android&token="
					+ UserSession.getInstance().getToken();
		}

		Intent intent = createStoreIntentFor(context, WebViewActivity.class);
		intent.putExtra("weburl", weburl);
		context.startActivity(intent);
	}

	// The member's token goes only to pages of the store's own domain, not to a link's other host.
	private boolean isStoreHost(String url) {
		// Hosts are compared case-insensitively, scheme and port are not checked, and a URL
		// without a host yields false.
		String host = Uri.parse(url).getHost();
		String storeHost = Uri.parse(AccountManager2.getInstance().getStoreDomainUrl()).getHost();
		return host != null && storeHost != null && host.equalsIgnoreCase(storeHost);
	}
}
