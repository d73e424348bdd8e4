/*
 * Shows one goods item and lets the user change its quantity in the cart, pick a spec, save it to
 * the wish list, share it, ask the seller in chat or move to the goods' store. onCreate works out
 * which goods to show from the intent extras: a goods bean, a sales bean, an activity bean, or a
 * bare "goods_id" that is looked up locally and, if it is not found there, fetched from the
 * server. onCreate then builds the banner, the image-text list, the price and discount block, the
 * countdown, the spec panel and the related goods. Network requests are sent with the shared
 * MessageHandler and an MSG_* code, and handleMessage applies each reply to the views or switches
 * to another store. Every cart change goes through ShopCartManager.addLocal, after which buyNum is
 * read back from the goods, the counters and badge are redrawn, and cartChanged makes onPause send
 * a refresh broadcast. The spec views exist only after initSpecPanel has run, and refreshPrice
 * calls it only for goods that have specs.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import base.kit.app.file.FileUtil;
import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.DownloadCallback;
import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.GoodsSpec;
import app.bean.SalesBean;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.GoodsDao;
import app.store.dao.SellerDao;
import app.store.dao.ShopDao;
import app.store.db.DbManager;
import app.order.http.GoodsCollectHttpInterface;
import app.order.http.GoodsSyncTask;
import app.order.http.OrderHttpInterface4;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.GoodsCenterManager;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.ConfirmDialog;
import com.callabex.lib.view.ScrollViewContainer;
import com.obnovia.lib.view.dsgv.DynamicGridView;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.ChatMessageContent;
import com.obnovia.srv.cntim.extension.MsgExtension.SenderType;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.PhotoPagerAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.SpecGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter3;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.CartFlyView;
import com.obnovia.xunxin.cnt.qqcg.view.IconText;
import com.obnovia.xunxin.cnt.qqcg.view.MyScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.OnSizeChangedListener;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 商品详情
 * 
 */
public class GoodsDetailActivity extends BaseSearchActivity implements OnClickListener, OnSizeChangedListener{
	
	protected static final int DEFAULT_STATE = 1;

	protected static final int PIXEL_200 = 200;

	protected static final int PIXEL_400 = 400;

	// 抢购倒计时
	protected static final int MSG_COUNTDOWN = 0;

	// 取消收藏
	protected static final int MSG_UNCOLLECT = 1;

	// 放入心愿单
	protected static final int MSG_COLLECT = 2;

	// banner自动滚动
	protected static final int MSG_BANNER = 3;
	
	// 同步服务器库存
	protected static final int MSG_GOODS_STORAGE = 4;
	
	// 查询商品之家
	protected static final int MSG_SEARCH_HOUSE = 5;
	
	// 添加到商品之家
	protected static final int MSG_ADD_TO_HOUSE = 6;
	
	// 关注
	protected static final int MSG_SHOP_FOLLOW = 7;
	
	// 获取店铺信息
	protected static final int MSG_STORE_INFO = 8;
	
	// 是否收藏
	protected static final int MSG_LOVE_STATE = 9;

	// 服务器商品信息
	protected static final int MSG_GOODS_INFO = 10;

	/**
	 * Set from the display metrics in onCreate. It is static so that the static adjustGridHeight
	 * can turn dp into px, which means onCreate must run before any grid is sized.
	 */
	private static float density;

	private Context context = null;

	private PhotoPagerAdapter bannerAdapter;

	private DisplayImageOptions imageOptions;
	private DisplayImageOptions storeImageOptions;
	/**
	 * The goods on screen. onCreate may replace it several times while resolving extras.
	 * initSpecPanel and selectSpec overwrite its price, storage and priceInfo.newPrice with the
	 * selected spec's values, so later price and cart logic sees spec values.
	 */
	private GoodsBean2 goods = null;

	private TextView priceText;
	private TextView descText;
	private MediaPlayer mediaPlayer = null;

	private ImageView voiceImage;
	/**
	 * Folder where cached voice files are looked up. It ends with a separator, so a file name can
	 * be appended directly.
	 */
	private String voicePath = "";
	
	/**
	 * Two fixed decimals, so for example 12.5 is shown as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat priceFormat;
	
	private ImageView[] indicators;
	private ViewGroup indicatorGroup;
	private TextView titleText;

	/**
	 * Passed to the banner adapter. It also decides whether PageChangeListener maps pages to dots
	 * by parity or by modulo over the dots.
	 */
	private boolean infiniteLoop = false;
	
	private ViewPager viewPager;
	private View loadingView;
	/**
	 * Set by every cart change. onPause sends refreshShopNumAndPrice only while this is true, and
	 * nothing here sets it back to false.
	 */
	private boolean cartChanged;
	
	/**
	 * A single handler receives every MSG_* reply and also the countdown and banner ticks. It
	 * holds the page only weakly.
	 */
	private MessageHandler handler = new MessageHandler(this);
	
	/**
	 * Filled on the background thread by GoodsListLoadTask, and emptied in onDestroy.
	 */
	private List<GoodsBean2> moreGoodsList;

	private RelativeLayout supportLayout;
	private ImageView payOnlineImage;
	/**
	 * The three related-goods cells. Their index matches moreGoods, and onClick sends
	 * the_more_rl_1, _2 and _3 to indexes 0, 1 and 2.
	 */
	private RelativeLayout[] moreItemLayouts = new RelativeLayout[3];
	private ImageView[] moreItemImages = new ImageView[3];
	private TextView[] moreItemNames = new TextView[3];
	private TextView[] morePriceTexts = new TextView[3];
	private RelativeLayout buyNumLayout;
	private TextView buyNumText;
	private ImageView minusImage;
	private ImageView plusImage;
	private GoodsBean2[] moreGoods = new GoodsBean2[3];
	private ImageView shareImage;

	private RelativeLayout serveLayout;
	private TextView serveText;

	private ImageView loveImage;

	private PopupWindow popupWindow;

	private View specBgView;

	private LinearLayout specLayout;

	private EditText specNumEdit;

	private TextView specNameSelectText;

	private TextView specPriceText;

	private TextView specPvText;

	private TextView specStorageText;

	private TextView specNameText;

	private RelativeLayout specCancelLayout;

	private ImageView carImage;

	private TextView allPriceText;

	private TextView shopNumText;

	private RelativeLayout shopCartButton;

	private LinearLayout loveLayout;
	
	private ImageView flyImage;

	private ImageView hotImage;

	private LinearLayout askLayout;
	private RelativeLayout shopCartLayout;

	/**
	 * How many units of this goods, or of its selected spec, are in the cart. It is a float, so
	 * text shows "2.0". After each addLocal it is read back from goods.getGouNum() rather than
	 * counted here.
	 */
	private float buyNum;

	private TextView storageText;

	private RelativeLayout storageLayout;

	private TextView snumText;
	private ProgressBar progressBar;

	private RelativeLayout moreLayout;

	private View noMoreGoodsView;
	
	private RelativeLayout lowerLayout;  //下架标签
	private LinearLayout resetTimeLayout;
	private LinearLayout resetNumLayout;
	private TextView lowerVolText;
	private TextView oldPriceText;
	
	private LinearLayout salesDayLayout;
	private LinearLayout salesHourLayout;
	private LinearLayout salesMinLayout;
	
	private TextView salesSecText;
	private TextView salesMinText;
	private TextView salesHourText;
	private TextView salesDayText;
	
	private TextView salesVolText;
	
	//销售活动相关数据
	private SalesBean salesBean;
	
	private SpecGridAdapter specAdapter;
	
	private RelativeLayout toDetailLayout;
	private ImageView toDetailImage;
	
	private DynamicGridView specGrid;
	private RelativeLayout specSelectLayout;
	private ImageView specPlusImage;
	private ImageView specMinusImage;
	private ImageView specImage;
	private TextView sendToHouseText;
	
	//其他源
	private TextView supplierNameText;
	private TextView supplierPriceText;
	private View bottomMenuBg;
	private TitlePopupWindow sharePopup;
	private LinearLayout titleLayout;
	/**
	 * A URL prefix that ends in "=", so the goods id is appended straight after it when building
	 * share links.
	 */
	private String detailUrl;
	private ImageView backImage;
	private CartFlyView cartFlyView;
	private LinearLayout imgTextItem;
	private MyScrollView scrollView;
	private int screenWidth;
	private int screenHeight;
	private String shareImageUrl = null;
	/**
	 * Becomes true after a successful add to the goods house. After that, the send-to-house button
	 * only shows a toast.
	 */
	private boolean isGroupAdded = false;
	
	private ActiveGoods activeBean = null;
	/**
	 * Set when the page was opened from an activity bean. showNoMoreGoods then uses a taller fixed
	 * block in its filler height.
	 */
	private boolean fromActive = false;
	/**
	 * Set when a drag is seen on the banner. The next scrollBanner tick skips its step and clears
	 * this flag.
	 */
	private boolean userSwiping = false;
	/**
	 * Set only by the cart button's other-store path. openMainShop reads it to add the "gotoshop"
	 * extra and then clears it.
	 */
	private boolean gotoShopFlag = false;
	private ImageView storeImage;
	private TextView storeNameText;
	private RelativeLayout toStoreLayout;
	/**
	 * Store info used by the ask flow. It holds the account's store, or the goods' own store once
	 * MSG_STORE_INFO arrives. Until then it is null for goods from another store.
	 */
	private StoreBean shopInfo;
	private int priceWidth;
	
	private TextView pvText;
	/**
	 * Index 0 feeds the banner and indexes 1 and up feed the image-text list. That is why
	 * openPhotoPreview shifts the index by one.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Counter for share image file names. ShareTimelineTask resets it and createShareImageFile
	 * increments it.
	 */
	private int imageIndex;
	private View titleTopView;
	
	/**
	 * Handles the love toggle, the three related cells, ask, the cart button and the store row.
	 * Each path that leaves this page calls finish, so opening related goods one after another
	 * never stacks detail pages.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_love: 
			if(loveImage.isSelected()){
				// isLove is set before the request. The heart image follows only in the
				// MSG_COLLECT or MSG_UNCOLLECT reply.
				goods.isLove = 0;
				new GoodsCollectHttpInterface(context, handler, MSG_UNCOLLECT, getStoreId()).updateCollect(goods);
			}else{
				goods.isLove = 1;
				new GoodsCollectHttpInterface(context, handler, MSG_COLLECT, getStoreId()).updateCollect(goods);
			}
			break;
		// Opens a new detail page for related goods 0, carrying the current store extras, and
		// closes this one. The next two cases do the same for indexes 1 and 2.
		case R.id.the_more_rl_1:
			Bundle bundle = new Bundle();
			bundle.putSerializable("goodsBean", moreGoods[0]);
			Intent newIntent = newStoreIntent();
			newIntent.putExtras(bundle);
			newIntent.setClass(context, GoodsDetailActivity.class);
			context.startActivity(newIntent);
			finish();
			break;
		case R.id.the_more_rl_2:
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("goodsBean", moreGoods[1]);
			Intent newIntent2= newStoreIntent();
			newIntent2.putExtras(bundle2);
			newIntent2.setClass(context, GoodsDetailActivity.class);
			context.startActivity(newIntent2);
			finish();
			break;
		case R.id.the_more_rl_3:
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("goodsBean", moreGoods[2]);
			Intent newIntent3= newStoreIntent();
			newIntent3.putExtras(bundle3);
			newIntent3.setClass(context, GoodsDetailActivity.class);
			context.startActivity(newIntent3);
			finish();
			break;
		case R.id.shop_ask_rl:  //点击进入聊天界面,找到客服的jid和name
			// Chat normally goes to the page's store. The condition below (another store's goods,
			// channel type 2, store type 0) sends it to the goods' store instead, and also joins
			// the user to that store as a member.
			String storeId = getStoreId();
			if(goods.storeId != AccountManager2.getInstance().getStoreId() && goods.storeId != 0 && AccountManager2.getInstance().getChannelType() == 2 &&
					AccountManager2.getInstance().getStoreType() == 0){  //商品属于其他店铺
				storeId = String.valueOf(goods.storeId);
				// Until that store's info has come (MSG_STORE_INFO), its service can't be found.
				if (shopInfo == null) {
					Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
					return;
				}
				//直接添加
				new StoreMemberApi(context, handler, -1, storeId).addStoreMember();
			}
			// Looks for a seller in this order: the consult seller, then the first active seller
			// if the consult one has memberId 0, then the store's own memberName. If all are
			// empty, a toast is shown and no chat opens.
			SellerBean sellerBean = SellerDao.getInstance().getConsultSeller(storeId);
			List<SellerBean> list = SellerDao.getInstance().listActiveSellers(storeId);
			if(sellerBean.memberId == 0 && list.size() > 0){
				sellerBean = list.get(0);
			}
			String jid = "";
			String sellerName = "";
			if(sellerBean.memberId == 0 || StringUtils2.isEmptyOrNull(sellerBean.memberName)){  //找不到客服
				if (StringUtils2.isEmptyOrNull(shopInfo.memberName)) {
					Toast.makeText(context, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
					return;
				} else {
					jid = "" + shopInfo.memberName;
					sellerName = shopInfo.memberName;
				}
			} else {
				jid = "" + sellerBean.memberName;
				sellerName = sellerBean.memberName;
				// The nickname replaces the member name, and a sellerName is placed in front of
				// it. For example, sellerName "A" and nickname "B" give the title "A-B".
				if(!StringUtils2.isEmptyOrNull(sellerBean.memberNickname)){
					sellerName = sellerBean.memberNickname;
				}
				if(!StringUtils2.isEmptyOrNull(sellerBean.sellerName)){
					sellerName = sellerBean.sellerName + "-" + sellerName;
				}
			}
			
			// Builds a goods card message: the external data carries the list with this goods id,
			// and the type, direction and status are fixed codes. The timestamp is the current
			// time.
			List<String> goodsList = new ArrayList<String>();
			goodsList.add(String.valueOf(goods.goodsId));  //商品ID
			ChatMessageContent chatMessageContent = new ChatMessageContent();
			chatMessageContent.setGoodsIds(goodsList);
			
	        ChatMessage message = new ChatMessage();
	        message.setText(getString(R.string.zshangpinz));
			message.setExternalData(chatMessageContent.toString());
	        message.setType(4);
	        message.setDirection(1);
	        message.setTimestamp(System.currentTimeMillis());
	        message.setStatus(1);
	        // A fresh UUID is used, so the locally stored copy and the sent packet have the same
	        // id.
	        String uuid = CommonUtil.generateUuid();  //消息包的id
	        message.setId(uuid);
	        message.setTo(jid);
	        message.setStoreId(storeId);
	        String senderName = UserSession.getInstance().getUserName();
			// The literal text "null" counts as empty here, so the nickname is used for both an
			// empty name and "null".
			if(StringUtils2.isEmptyOrNull(senderName) || senderName.equals("null")){  //用户名为空
				senderName = UserSession.getInstance().getNickname();  //取昵称
			}
			message.setStoreName(shopInfo.storeName);
	        message.setSenderName(senderName);
	        message.setSenderType(SenderType.buyer);
			
	        // The message is stored locally and then sent, but only when the IM service exists.
	        // Any exception is only logged, and the chat page opens either way.
	        try {
				if(XunXinApplication.getInstance().getImService() != null){
					XunXinApplication.getInstance().getImService().handleLocalMessage(message);
					XunXinApplication.getInstance().sendMessage(message);
				}	
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent askIntent = newStoreIntent(context, ChatDetailActivity.class,  storeId);
			askIntent.putExtra("type", 1); //单聊为1
			askIntent.putExtra("jid", jid);
			askIntent.putExtra("title", sellerName);
			askIntent.putExtra("storename", shopInfo.storeName);
			startActivity(askIntent);
			finish();
			
			break;
		case R.id.shop_cart_bt:
			
			// With an empty cart, the page scrolls down by half the screen width and shows a
			// toast. Goods with specs also open the spec panel, so the user can pick a spec and a
			// quantity before the cart opens.
			if(ShopCartManager.getInstance().getTotalNum() <= 0){
				scrollView.smoothScrollTo(0, screenWidth/2);
				Toast.makeText(context, R.string.qxzspsl, Toast.LENGTH_SHORT).show();
				if(goods != null && goods.getSpecList().size() > 0){
					showSpecPanel(); //显示规格选择
				}
				return;
			}
			
			// For another store's goods, this joins the store and requests it with
			// MSG_SHOP_FOLLOW. It sets gotoShopFlag so that the reply opens that store with the
			// "gotoshop" extra. The return keeps this page open until the reply comes.
			if(goods.storeId != AccountManager2.getInstance().getStoreId() && goods.storeId != 0 && AccountManager2.getInstance().getChannelType() == 2 &&
					AccountManager2.getInstance().getStoreType() == 0){  //商品属于其他店铺
				loadingView.setVisibility(View.VISIBLE);
				new StoreMemberApi(context, handler, -1, String.valueOf(goods.storeId)).addStoreMember();
				new OrderHttpInterface4(context, handler, MSG_SHOP_FOLLOW, String.valueOf(goods.storeId)).requestStore(String.valueOf(goods.storeId));
				gotoShopFlag = true;
				return;
			}
			
			// If the main screen is alive, this switches it to the cart tab. Otherwise it saves
			// the page's store id as current and starts the splash screen. Either way this page
			// then finishes.
			if(MainActivity.getInstance() != null){  //已存在主页时,切换到购物车主页
				MainActivity.getInstance().switchToCartTab();
			}else{
				if(MainActivity.getInstance() != null && getStoreId() != imManager.getCurrentStoreId()){
					XunXinApplication.getInstance().finishActivitiesExcept(GoodsDetailActivity.class);
					imManager.setCurrentStoreId(getStoreId());
					imManager.save();
					DatabaseHelper.closeInstance();
					DbManager.getInstance().shutdownExecutor();
					Intent intent = newStoreIntent(this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{
					imManager.setCurrentStoreId(getStoreId());
					imManager.save();
					startActivity(newStoreIntent(this, SplashActivity.class));
				}
			}
			finish();
			break;

		// Uses the same two requests as the cart path, but without gotoShopFlag, so the
		// MSG_SHOP_FOLLOW reply opens the store without the "gotoshop" extra.
		case R.id.to_store_rl: //查看店铺
			loadingView.setVisibility(View.VISIBLE);
			new StoreMemberApi(context, handler, -1, String.valueOf(goods.storeId)).addStoreMember();
			new OrderHttpInterface4(context, handler, MSG_SHOP_FOLLOW, String.valueOf(goods.storeId)).requestStore(String.valueOf(goods.storeId));
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Builds the whole page in one pass, and the order matters. goods must be resolved before any
	 * view reads it. imageUrls must be filled before the dots and the banner. refreshPrice, which
	 * also builds the spec panel, runs before the storage row and the server checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_activity);
		
		salesVolText = (TextView)findViewById(R.id.goods_sales_vol);
		titleLayout = (LinearLayout)findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.goods_title);
		titleTopView = findViewById(R.id.title_top);
		if (Build.VERSION.SDK_INT < 19) {
			titleTopView.setVisibility(View.GONE);//版本低于4.4时不需要占位
		}
		
		detailUrl = AppConfig.getWebsiteShopUrl() + "/product/product_detail.html?goods_id=";
		if(!AccountManager2.getInstance().getStoreDomainUrl().equals("")){
			String domainUrl= AccountManager2.getInstance().getStoreDomainUrl();
			if(domainUrl.contains("http")){
				detailUrl = domainUrl + "/index.php?m=Service&c=Goods&a=goods_detail&id=";
			}else{
				domainUrl = "http://" + domainUrl;
				detailUrl = domainUrl + "/index.php?m=Service&c=Goods&a=goods_detail&id=";
			}
		}
		backImage = (ImageView)findViewById(R.id.goods_back);
		shareImage = (ImageView)findViewById(R.id.goods_share);
		
		imageOptions = XunXinApplication.getGoodsOptions();
		storeImageOptions = XunXinApplication.getStoreOptions();
		context = this;
		cartChanged = false;
		priceFormat = new DecimalFormat("0.00");
		
		// Read before any dp-to-px conversion below, and before adjustGridHeight, which reads the
		// same static field.
		density = getResources().getDisplayMetrics().density;
		Point size = SystemUtil.getScreenSize(context);
		screenWidth = size.x;
		screenHeight = size.y;
		// Later sources win. First the "goodsBean" extra is read. An "ActiveBean" extra replaces
		// it with a goods built from the activity data. A "salesbean" extra replaces that with the
		// local goods. If the result is still null, the bare "goods_id" is used.
		goods = new GoodsBean2();
		loadingView = findViewById(R.id.loading_layout);
		Intent intent = getIntent();
		goods = (GoodsBean2) intent.getSerializableExtra("goodsBean");
		salesBean = (SalesBean)intent.getSerializableExtra("salesbean");
		activeBean = (ActiveGoods)intent.getSerializableExtra("ActiveBean");
		if(activeBean != null){
			goods = new GoodsBean2(activeBean);
			// The spec id is taken from the local copy. For goods with state above 0 and specs,
			// the first spec's cost price becomes the activity price, and every other spec uses
			// its regular price as cost price. So selecting spec 0 later shows the activity price.
			GoodsBean2 goodsTemp = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goods.goodsId);
			goods.specId = goodsTemp.specId;
			if(goods.state > 0 && goods.getSpecList().size() > 0){
				((GoodsSpec) goods.getSpecList().get(0)).costPrice = goods.priceInfo.newPrice;
				for(int indexSpec = 1; indexSpec < goods.getSpecList().size(); indexSpec++){
					((GoodsSpec) goods.getSpecList().get(indexSpec)).costPrice = ((GoodsSpec) goods.getSpecList().get(indexSpec)).price;
				}
			}
			fromActive = true;
			XunXinApplication.runSyncAction(String.valueOf(activeBean.storeId), 3);
		}
		if(salesBean != null){
			goods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), salesBean.goodsId);
		}
		if(goods == null){  // only "goods_id" passed: the local goods, else the server's
			goods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), Long.valueOf(intent.getStringExtra("goods_id")));
			// While the server is asked, this page keeps building with the not-found bean. The
			// MSG_GOODS_INFO reply then opens a new page and finishes this one.
			if(goods.notFound == 1){
				loadingView.setVisibility(View.VISIBLE);
				new GoodsSyncTask(context, handler, MSG_GOODS_INFO, getStoreId()).getGoodsInfo(Integer.valueOf(intent.getStringExtra("goods_id")));
			}
		}

		// Starts the counter from the cart's current count for this goods. For spec goods, the
		// cart manager decides which spec it counts.
		buyNum = ShopCartManager.getInstance().refreshGoodsNum(goods);
		
		toStoreLayout = (RelativeLayout)findViewById(R.id.to_store_rl);
		toStoreLayout.setOnClickListener(this);
		storeImage = (ImageView)findViewById(R.id.store_iv);
		storeNameText = (TextView)findViewById(R.id.store_name);
		String loadStoreId = String.valueOf(goods.storeId);
		// The same other-store test as in onClick. Only then is the store fetched by
		// MSG_STORE_INFO; otherwise the account's own store info is used at once.
		if(AccountManager2.getInstance().getStoreId() != goods.storeId && goods.storeId != 0 && AccountManager2.getInstance().getChannelType() == 2 &&
				AccountManager2.getInstance().getStoreType() == 0){  //商品属于其他店铺
			//获取店铺信息
			new StoreRequestHandler(context, handler, MSG_STORE_INFO, loadStoreId).getStore();
		}else{
			shopInfo = AccountManager2.getInstance().getStoreInfo();
		}
		
		// One player lasts for the page's whole life. playVoice resets it before each use, and
		// onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		
		scrollView = (MyScrollView)findViewById(R.id.scroll_view);
		// Fades the title bar by scroll offset t. Up to 60 it is transparent and hidden. From 61
		// to 130 the alpha is t/130*255, so t=65 gives 127. Above 130 it is opaque, and the icons
		// switch sets at 60.
		scrollView.setScrollViewListener(new OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int l, int t, int oldl, int oldt) {
					if (t <= 60) {
						backImage.setBackgroundResource(R.drawable.goods_back_hd);
						shareImage.setBackgroundResource(R.drawable.goods_look_share_hd);
						titleTopView.setBackgroundColor(Color.argb(0, 216, 56, 56));
						titleLayout.setBackgroundColor(Color.argb(0, 216, 56, 56));
						titleLayout.setVisibility(View.INVISIBLE);
						titleText.setVisibility(View.GONE);
					} else if (t > 60 && t <= 130) {
						backImage.setBackgroundResource(R.drawable.goods_back);
						shareImage.setBackgroundResource(R.drawable.goods_look_share);
						titleTopView.setBackgroundColor(Color.argb(
								(int) ((float) t / 130 * 255), 216, 56, 56));
						titleLayout.setBackgroundColor(Color.argb(
								(int) ((float) t / 130 * 255), 216, 56, 56));
						titleLayout.setVisibility(View.VISIBLE);
						titleText.setVisibility(View.VISIBLE);
					} else {
						backImage.setBackgroundResource(R.drawable.goods_back);
						shareImage.setBackgroundResource(R.drawable.goods_look_share);
						titleTopView.setBackgroundColor(Color.argb(255, 216, 56, 56));
						titleLayout.setBackgroundColor(Color.argb(255, 216, 56, 56));
						titleLayout.setVisibility(View.VISIBLE);
						titleText.setVisibility(View.VISIBLE);
					}

			}			

		});
		
		// The first goods image becomes the share thumbnail. With no images it stays null.
		if(goods.getImageUrls() != null&& goods.getImageUrls().size()>0){
			shareImageUrl = goods.getImageUrls().get(0);
		}
		//商品详情页地址
		String shareUrl = detailUrl + goods.goodsId + "&f=" +UserSession.getInstance().getFromId() + "&cl=0&se="+AccountManager2.getInstance().getStoreId()+"&pt=2&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
		// The dedicated share text is used when it is non-empty, otherwise the description. The
		// link follows after four blank lines. wxShareText must not be null for this check.
		if (!goods.wxShareText.equals("")) {
			ShareUtil.ShareInit(context, shareUrl, goods.goodsName, goods.wxShareText + "\n\n\n\n" + shareUrl, shareImageUrl);
		} else {
			ShareUtil.ShareInit(context, shareUrl, goods.goodsName, goods.goodsDesc + "\n\n\n\n" + shareUrl, shareImageUrl);
		}
		sharePopup = new TitlePopupWindow(context, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		voicePath = SystemUtil.getPicturesDirectory() + File.separator + "qqcg" + File.separator + "voice" + File.separator;
		String goodsTitle = getString(R.string.shangpinxiangqing);
		if(!StringUtils2.isEmptyOrNull(StoreInfo.getInstance(getStoreId()).getLookGoods())){
			goodsTitle = StoreInfo.getInstance(getStoreId()).getLookGoods();
		}
		titleText.setText(goodsTitle);
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePopupPosition();
				sharePopup.setAnimationStyle(R.style.popupanimation);
				sharePopup.showAsDropDownAt(v);
				sharePopup.update();
			}
		});
		// The positions follow the addItem order below. 0 is the image share, which downloads the
		// images in ShareTimelineTask behind the loading view. 1 is the link share.
		sharePopup.setItemSelectListener(new TitlePopupWindow.ItemSelectListener() {

			@Override
			public void onItemSelected(IconText item, int position) {

				if (position == 0) {
					Toast.makeText(context, R.string.zzjzsxtpdqshddd,
							Toast.LENGTH_SHORT).show();
					
					loadingView.setVisibility(View.VISIBLE);
					new ShareTimelineTask().execute("");
					
				} else if (position == 1) {
					//通用分享
					if(StringUtils2.isEmptyOrNull("YOUR_WECHAT_APP_ID") && StringUtils2.isEmptyOrNull("YOUR_QQ_APP_ID")){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
					    shareIntent.setType("text/plain");
					    shareIntent.putExtra(Intent.EXTRA_TEXT,  goods.goodsDesc +" "+ detailUrl + goods.goodsId + "&f=" + UserSession.getInstance().getFromId() + "&cl=0&se="+AccountManager2.getInstance().getStoreId()+"&pt=2&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android");
					    
					    context.startActivity(Intent.createChooser(shareIntent, getString(R.string.fenxiangfangshi)));
					} else {
						ShareUtil.UMShareOpen(context);
					}
					
				}

			}
		});
		sharePopup.addItem(new IconText(context, getResources().getString(
				R.string.pyqdtfx)));
		sharePopup.addItem(new IconText(context, getResources().getString(
				R.string.kpljfx)));
		voiceImage = (ImageView)findViewById(R.id.voice);
		loveLayout = (LinearLayout)findViewById(R.id.my_love);
		loveLayout.setOnClickListener(this);
		loveImage = (ImageView)findViewById(R.id.love);
		// This is only the stored state. The MSG_LOVE_STATE reply later sets the heart from the
		// server.
		if(goods.isLove == 1){
			loveImage.setSelected(true);
		}
		hotImage = (ImageView)findViewById(R.id.goods_hot);
		if(goods.isHot != 1){
			hotImage.setVisibility(View.GONE);
		}
		priceText = (TextView)findViewById(R.id.goods_price);
		//显示pv值
		if (AccountManager2.getInstance().getPvShowCtrlInt() == 1 && goods.getSpecList().size() == 0 && goods.specOpen == 0) {
			pvText = (TextView) findViewById(R.id.goods_pv_tv);
			pvText.setVisibility(View.VISIBLE);
			DecimalUtil.displeyPV(goods.getGoodsPv(), pvText);
		}
		storageText = (TextView)findViewById(R.id.goods_storage);
		storageLayout = (RelativeLayout) findViewById(R.id.goods_storage_rl); 
		descText = (TextView)findViewById(R.id.goods_desc);
		serveLayout = (RelativeLayout)findViewById(R.id.goods_serve);
		toDetailLayout = (RelativeLayout)findViewById(R.id.to_goods_detail_rl);
		toDetailImage = (ImageView)findViewById(R.id.to_goods_detail);
		serveText = (TextView)findViewById(R.id.goods_serve_tv);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		indicatorGroup = (ViewGroup) findViewById(R.id.view_group);
		indicatorGroup.setVisibility(View.GONE);
		buyNumLayout = (RelativeLayout) findViewById(R.id.buy_num_rl);
		minusImage = (ImageView) findViewById(R.id.goods_look_num_jian);
		plusImage = (ImageView) findViewById(R.id.goods_look_num_jia);
		supportLayout = (RelativeLayout) findViewById(R.id.goods_support);
		payOnlineImage = (ImageView) findViewById(R.id.pay_online);
		snumText = (TextView) findViewById(R.id.goods_snum);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		moreLayout = (RelativeLayout) findViewById(R.id.goods_more_rl);
		noMoreGoodsView = findViewById(R.id.if_no_more_goods);
		buyNumText = (TextView) findViewById(R.id.buy_num);
		sendToHouseText = (TextView)findViewById(R.id.send_to_goodshouse);
		//其他源
		supplierNameText = (TextView)findViewById(R.id.supplier_name);
		supplierPriceText = (TextView)findViewById(R.id.supplier_price);
		if(goods.isAbroad == 1){  //进口的
			ImageView imageView = (ImageView)findViewById(R.id.is_abroad);
			imageView.setVisibility(View.VISIBLE);
		}
		
		// comeType 1 enables sending to the goods house. With a barcode, the house is searched
		// first (MSG_SEARCH_HOUSE). Without one, a confirm dialog leads straight to the create
		// request (MSG_ADD_TO_HOUSE).
		if(UserSession.getInstance().getComeType() == 1){  //可将商品添加到商品之家
			sendToHouseText.setVisibility(View.VISIBLE);
			sendToHouseText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isGroupAdded){
						Toast.makeText(context, R.string.yjtjgl, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(StringUtils2.isEmptyOrNull(goods.barcode)){  //条形码为空
						final ConfirmDialog dialog = new ConfirmDialog(context, "", 2);
						dialog.setMessage(getString(R.string.gspmytxmjhtjdyxjlb));
						dialog.setTitle("");
						dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
							
							@Override
							public void onBtnClicked() {
								loadingView.setVisibility(View.VISIBLE);
								new GoodsSyncTask(context, handler, MSG_ADD_TO_HOUSE, getStoreId()).createGoodsToHouse(goods.goodsId);
								
								dialog.dismissDialog();
								
							}
						}, R.string.queding);
						dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
							
							@Override
							public void onBtnClicked() {
							}
						}, R.string.quxiao);
						dialog.showDialog();
						
					}else{
						loadingView.setVisibility(View.VISIBLE);
						//请求商品之家，看是否已经添加过
						new GoodsSyncTask(context, handler, MSG_SEARCH_HOUSE, getStoreId()).searchGoodsHouse(goods.barcode);
					}
				}
			});
		}else if(UserSession.getInstance().getComeType() == AccountManager2.getInstance().getStoreId() && !goods.supplierName.equals("")){  //该商品为其他源商品
			supplierNameText.setVisibility(View.VISIBLE);
			supplierNameText.setText(context.getResources().getString(R.string.gongyingshang) + "：" + goods.supplierName);
			supplierPriceText.setVisibility(View.VISIBLE);
			supplierPriceText.setText("  " + context.getResources().getString(R.string.gongyingjia) + "：" + priceFormat.format(goods.supplierPrice));
		}

		buyNumText.setText("" + buyNum);
		buyNumText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditNumDialog(goods);
			}

		});
		if (buyNum > 0) {
			minusImage.setImageResource(R.drawable.sales_jian_seletor);
		}

		shopCartLayout = (RelativeLayout) findViewById(R.id.shop_cart);
		shopCartButton = (RelativeLayout) findViewById(R.id.shop_cart_bt);
		shopCartButton.setOnClickListener(this);
		carImage = (ImageView) findViewById(R.id.car);
		askLayout = (LinearLayout) findViewById(R.id.shop_ask_rl);
		askLayout.setOnClickListener(this);
		shopNumText = (TextView) findViewById(R.id.shop_num);
		allPriceText = (TextView) findViewById(R.id.all_price);
		
		// Without the main screen, the cart totals are loaded by CartLoadTask. Otherwise they are
		// read at once. More than 99 items show as "...".
		if(MainActivity.getInstance() == null){
			new CartLoadTask().execute("");
		}else{
			float goodsNum = ShopCartManager.getInstance().getTotalNum();
			if(goodsNum > 99){
				shopNumText.setText("...");
			} else {
				shopNumText.setText(String.valueOf(goodsNum));
			}
			allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
		}
		
		// The fly overlay is added only on API 11 and up. flyToCart and flyCartLegacy make the
		// same check, and below that level they update the texts directly.
		if(Build.VERSION.SDK_INT >= 11) {
			cartFlyView = new CartFlyView(context, shopNumText, allPriceText, null, "is_goodsDetail");
			((ViewGroup)(getWindow().getDecorView())).addView(cartFlyView);
		}
		
		// Preview mode (pre_view 1) hides buying, related goods, cart and love, and shows a link
		// to the full detail. The filler is screenHeight - 20dp - screenWidth - 195dp, at least 0.
		// For example, 1080x1920 at density 2 gives 1920-40-1080-390 = 410.
		if (intent.getIntExtra("pre_view", -1) == 1) {
			buyNumLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			noMoreGoodsView.setVisibility(View.VISIBLE);
			
			LayoutParams params = noMoreGoodsView.getLayoutParams();
			params.width = screenWidth;
			params.height = screenHeight - (int) (20 * density + 0.5) - screenWidth - (int) (195 * density + 0.5);
			if (params.height < 0) {
				params.height = 0;
			}
			noMoreGoodsView.setLayoutParams(params);
			shopCartLayout.setVisibility(View.GONE);
			loveLayout.setVisibility(View.GONE);
			toDetailLayout.setVisibility(View.VISIBLE);
			// Fetched once, when the page is built. The link refuses with a toast if the goods is
			// not found locally.
			final GoodsBean2 previewGoods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), goods.goodsId);
			toDetailImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(previewGoods.notFound == 1){
						Toast.makeText(context, R.string.gspybcz, Toast.LENGTH_SHORT).show();
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("goodsBean", previewGoods);
					Intent newIntent = newStoreIntent();
					newIntent.putExtras(bundle);
					newIntent.setClass(context, GoodsDetailActivity.class);
					context.startActivity(newIntent);
					finish();
				}
			});
			titleText.setText(getString(R.string.shangpinkuaizhao));
			// In preview the share button gets an empty listener, so tapping it does nothing.
			shareImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			bottomMenuBg = findViewById(R.id.botton_manu_bg);
			bottomMenuBg.setVisibility(View.GONE);
		}
		if(!StringUtils2.isEmptyOrNull(goods.link) && intent.getIntExtra("pre_view", -1) != 1){   //第三方商品链接
			supportLayout.setVisibility(View.VISIBLE);
			payOnlineImage.setVisibility(View.VISIBLE);
			payOnlineImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String link;
					if (goods.link.contains("http")) {
						link = goods.link;
					} else {
						link = "http://" + goods.link;
					}
					CommonUtil.openUrl(context, link);
				}
			});
			
		}
		
		//判断是否达到上限制
		if(goods.storage != -1 && buyNum >= goods.storage){
			plusImage.setImageResource(R.drawable.sales_num_jia_press);
		}else if(goods.state == 2 && buyNum >= (goods.priceInfo.num - goods.priceInfo.salesNum) && goods.specId < 1){
			plusImage.setImageResource(R.drawable.sales_num_jia_press);
		} 
		
		// Minus removes one unit only when something is in the cart, then shows the pressed image
		// once the count reaches 0.
		minusImage.setOnClickListener(new OnClickListener() {  //减号的事件
			
			@Override
			public void onClick(View v) {
				if(buyNum > 0){
					removeFromCart();
				}
				//设置按下的图片
				if(buyNum == 0){
					minusImage.setImageResource(R.drawable.sales_num_jian_press);
				}
			}
		});
		
		plusImage.setOnClickListener(new OnClickListener() {  //点击加号时处理逻辑
			
			@Override
			public void onClick(View v) {
				addToCart(v);
			}
		});
		
		// Sets the price block. For spec goods it also builds the spec panel, which showSpecPanel
		// and the spec buttons need.
		refreshPrice();
		// Outside preview, the storage row is shown whenever storage is not -1 (unlimited).
		// refreshPrice just set it the same way, so this only adds the preview check.
		if (goods.storage != -1 && intent.getIntExtra("pre_view", -1) != 1) {
			storageLayout.setVisibility(View.VISIBLE);
			storageText.setText(String.valueOf(goods.storage));
		} else {
			storageLayout.setVisibility(View.GONE);
		}
		
		// The server is asked for the love state and, for goods without specs, for the current
		// storage. Spec goods keep a storage per spec, so no single server count is requested for
		// them.
		if (intent.getIntExtra("pre_view", -1) != 1) {
			// 查询是否是心愿商品
			new GoodsCollectHttpInterface(context, handler, MSG_LOVE_STATE, getStoreId()).queryIsCollected(String.valueOf(goods.goodsId));

			// 查询商品库存
			if(goods.getSpecList() == null || goods.getSpecList().size() <= 0){
				new GoodsSyncTask(context, handler, MSG_GOODS_STORAGE, getStoreId()).checkStorage(String.valueOf(goods.goodsId));
			}
		}
		
		descText.setText(goods.goodsDesc);
		if (!StringUtils2.isEmptyOrNull(goods.serve)) {
			serveLayout.setVisibility(View.VISIBLE);
			serveText.setText(goods.serve);
		}
		
		// If parseImageUrls throws, imageUrls keeps its earlier value, which is an empty list when
		// nothing was set.
		if(goods.getImageUrls() != null&& goods.getImageUrls().size()>0){
			imageUrls = goods.getImageUrls();
		}else{
			try {
				imageUrls = goods.parseImageUrls();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		moreItemLayouts[0] = (RelativeLayout) findViewById(R.id.the_more_rl_1); //找到点击跳转的layout
		moreItemLayouts[0].setOnClickListener(this);
		moreItemImages[0] = (ImageView) findViewById(R.id.more_img1);
		moreItemNames[0] = (TextView) findViewById(R.id.more_name1);
		morePriceTexts[0] = (TextView) findViewById(R.id.more_price1);
		moreItemLayouts[1] = (RelativeLayout) findViewById(R.id.the_more_rl_2);
		moreItemLayouts[1].setOnClickListener(this);
		moreItemImages[1] = (ImageView) findViewById(R.id.more_img2);
		moreItemNames[1] = (TextView) findViewById(R.id.more_name2);
		morePriceTexts[1] = (TextView) findViewById(R.id.more_price2);
		moreItemLayouts[2] = (RelativeLayout) findViewById(R.id.the_more_rl_3);
		moreItemLayouts[2].setOnClickListener(this);
		moreItemImages[2] = (ImageView) findViewById(R.id.more_img3);
		moreItemNames[2] = (TextView) findViewById(R.id.more_name3);
		morePriceTexts[2] = (TextView) findViewById(R.id.more_price3);
		
		//商品详情页关联商品
		String [] categoryId = goods.categoryId.split("\\|");
		if(!StringUtils2.isDigitsOnly(categoryId[0]) || StringUtils2.isEmptyOrNull(categoryId[0])){
			showNoMoreGoods();
		}else{
			new GoodsListLoadTask().execute(Integer.valueOf(categoryId[0]) + "");
		}
		
		//设置指示符的点
		if (imageUrls != null && imageUrls.size() > 1) {
			indicators = new ImageView[imageUrls.size()];
			for (int i = 0; i < imageUrls.size(); i++) {
				ImageView indicator0 = new ImageView(context);
				indicator0.setLayoutParams(new LayoutParams(15, 15));
				ImageView indicator1 = new ImageView(context);
				indicator1.setLayoutParams(new LayoutParams(6, 6));
				indicator1.setBackgroundColor(0);
				ImageView indicator2 = new ImageView(context);
				indicator2.setLayoutParams(new LayoutParams(6, 6));
				indicator2.setBackgroundColor(0);
				indicators[i] = indicator0;
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					indicators[i].setBackgroundResource(R.drawable.page_indicator);
				}
				indicatorGroup.addView(indicator1);
				indicatorGroup.addView(indicators[i]);
				indicatorGroup.addView(indicator2);
			}
		}
		
		// Makes the banner a square as wide as the screen.
		ViewGroup.LayoutParams p = viewPager.getLayoutParams();
		
		//设置viewpager的初始高度
		p.height = screenWidth;
		p.width = screenWidth;
		viewPager.setLayoutParams(p);

		if (imageUrls != null && imageUrls.size() != 0) {
			
			// With one image, the image-text section is turned off. With more, each image after
			// the first goes into the list below, tagged with its index so a tap can open
			// openPhotoPreview at that image.
			if (imageUrls.size() == 1) { // 只有一张图片，就把底部的图文详情的提示去掉
				ScrollViewContainer.hasImageText = false;
				RelativeLayout lookImgTextRl = (RelativeLayout) findViewById(R.id.look_img_text_rl);
				lookImgTextRl.setVisibility(View.GONE);
			} else {
				
				ScrollViewContainer.hasImageText = true;  //有图文详情
				//获取包含图文详情的线性布局
				LinearLayout container = (LinearLayout)findViewById(R.id.imgTextLL);
				 
				for(int i=1 ;  i <imageUrls.size() ;i=i+1){
					imgTextItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.imgtext_listitem, null); 
				    ImageView img = (ImageView)imgTextItem.findViewById(R.id.img);
				    img.setTag(i);   //设置tag是为了点击图片时用到
		            img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer)(v.getTag());
							openPhotoPreview(index);
							
						}
					});
		            TextView tv = (TextView)imgTextItem.findViewById(R.id.text);
		            LayoutParams layoutParams = img.getLayoutParams();
    	            layoutParams.width = screenWidth;
    	            img.setLayoutParams(layoutParams);
		            String url = imageUrls.get(i);
		            // imageTexts is read at the same index as imageUrls, so it needs an entry for
		            // every image. A single space marks an image that has no caption.
		            String imageText = goods.imageTexts.get(i);
		            if (imageText.equalsIgnoreCase(" ")) {
						tv.setVisibility(View.GONE);
					}else {
						tv.setText(imageText);
					}
		            ImageLoader.getInstance().displayImage(url, img, imageOptions);
		            
		            // The width is capped at the screen width minus 30dp and the height at 3840dp.
		            img.setMaxWidth(screenWidth - (int)(30 * density + 0.5));
		            img.setMaxHeight((int)(3840 * density + 0.5));
		             
		            container.addView(imgTextItem);
					
				}
				// Outside preview, a blank 48dp item is added at the end of the image-text list.
				if (intent.getIntExtra("pre_view", -1) != 1) {
					//LinearLayout底部添加view
			        imgTextItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.imgtext_listitem, null); 
			        ImageView img = (ImageView)imgTextItem.findViewById(R.id.img);
		            TextView tv = (TextView)imgTextItem.findViewById(R.id.text);
		            LayoutParams linesLayoutParams = img.getLayoutParams();
		            linesLayoutParams.width = screenWidth;
		            linesLayoutParams.height = (int)(48 * density + 0.5);
		            img.setLayoutParams(linesLayoutParams);
		            img.setBackgroundColor(0); 
		            tv.setVisibility(View.GONE);
		            container.addView(imgTextItem);
				    
				}
			}
			
			// The banner adapter is given only the first image. The other images are shown in the
			// image-text list above.
			ArrayList<String> mImgList = new ArrayList<>();
			mImgList.add(imageUrls.get(0));
			bannerAdapter = new PhotoPagerAdapter(context, mImgList, goods.getImageTexts(), infiniteLoop);   //加载图片
			viewPager.setAdapter(bannerAdapter);    //给viewpager设置适配器
			// If the adapter reports more than one page, the pager starts at page 1 and
			// auto-scroll begins. The touch listener returns false, so the pager still handles the
			// drag itself.
			if(bannerAdapter.getCount() > 1) {  //只有1张是不让滚动的
				viewPager.setCurrentItem(1);
				viewPager.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							userSwiping = true;
						}
						return false;
					}
				});
				viewPager.setOnPageChangeListener(new PageChangeListener());   //viewpager的滚动监听事件
				handler.sendEmptyMessageDelayed(MSG_BANNER, 4000);   //每隔四秒滚动一次
			}
		} else {
			viewPager.setBackgroundResource(R.drawable.commom_goods);
		}
		
		boolean flag;
		// The voice button is shown and clickable only when there is an audio URL.
		if (StringUtils2.isEmptyOrNull(goods.audioUrl)){
			flag = true;
		} else {
			flag = false;
		}
		if (!flag) {
			voiceImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							stopVoice();
						} else {
							//优先播放文件里的缓存
							String [] urlSegments = goods.audioUrl.split("/");
							String voiceName = voicePath + urlSegments[urlSegments.length - 1] + ".temp";
							boolean isFile = fileExists(voiceName);
							if (isFile) {
								playVoice(voiceName);
							} else {
								playVoice(goods.audioUrl);
								//获取音频文件存入本地
								FileTransferManager transferManager = new FileTransferManager();
								String remoteUrl = IMConstants.uploadUrl;			
								transferManager.initialize(context, remoteUrl, "qqcg" + File.separator + "voice");
								transferManager.downloadFileTo(goods.audioUrl, goods.audioUrl, null, new DownloadCallback<File>() {

									@Override
									public void onFailure(Throwable t, String strMsg) {
										super.onFailure(t, strMsg);
									}

									@Override
									public void onSuccess(File f) {
										super.onSuccess(f);
									}
								});
							}
						}
					}
				}
			});
			
		} else {
			voiceImage.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Redraws price, sales volume, storage and the discount block from goods. It runs from
	 * onCreate and again from selectSpec after the spec values have been copied into goods.
	 */
	private void refreshPrice(){
		if(goods.getSpecList().size() > 0){
			priceText.setText(goods.getDisplayPrice());  //在有规格的时候是区间价格，没有时是单个商品价格
		} else {
			priceText.setText(priceFormat.format(goods.price));
		}
		
		// Shown sales are salesVol + salesBase, not less than 0.
		float goodsVol = goods.salesVol + goods.salesBase;
		if(goodsVol < 0){
			goodsVol = 0;
		}
		salesVolText.setText(String.valueOf(goodsVol));
		
		// For spec goods this rebuilds the spec panel, and its listeners, on every call.
		if(goods != null && goods.getSpecList().size() > 0){
			initSpecPanel();
		}
		
		if(goods.storage == -1){
			storageLayout.setVisibility(View.GONE);
		} else {
			storageLayout.setVisibility(View.VISIBLE);
			storageText.setText(String.valueOf(goods.storage));
		}
		lowerLayout = (RelativeLayout)findViewById(R.id.goods_lower_layout);
		resetNumLayout = (LinearLayout)findViewById(R.id.reset_num_ll);
		resetTimeLayout = (LinearLayout)findViewById(R.id.reset_time_ll);
		// For state 1 or 2 goods without a spec this is the flash-sale block. The saving is price
		// - priceInfo.newPrice written as Chinese money text, so price 20 and newPrice 15 give 5.
		// The old price is struck through and the main price shows the sale price.
		if((goods.state == 1 || goods.state == 2) &&goods.specId < 1 ){  //正在抢购中目前只有不规格模式
			lowerLayout.setVisibility(View.VISIBLE);  //下架标签
			lowerVolText = (TextView)findViewById(R.id.goods_lower_vol);
			lowerVolText.setText(MessageFormat.format(getString(R.string.kyiyouhuim_k), DecimalUtil.moneyToChinese(goods.price - goods.priceInfo.newPrice)));
			oldPriceText = (TextView)findViewById(R.id.goods_price_old);
			oldPriceText.setVisibility(View.VISIBLE);
			oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(goods.price));
			oldPriceText.getPaint().setFlags(oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //给折扣前的设置中划线
			if(goods.getSpecList().size() > 0){
				priceText.setText(goods.getDisplayPrice());
			}else{
				priceText.setText(priceFormat.format(goods.priceInfo.newPrice));
			}
			resetTimeLayout.setVisibility(View.VISIBLE);
			
			salesDayLayout = (LinearLayout)findViewById(R.id.sales_time_day_ll);
			salesHourLayout = (LinearLayout)findViewById(R.id.sales_time_hour_ll);
			salesMinLayout = (LinearLayout)findViewById(R.id.sales_time_min_ll);
			salesSecText = (TextView)findViewById(R.id.sales_time_sec);
			salesMinText = (TextView)findViewById(R.id.sales_time_min);
			salesHourText = (TextView)findViewById(R.id.sales_time_hour);
			salesDayText = (TextView)findViewById(R.id.sales_time_day);
			// longTime 1 hides the countdown. Otherwise updateCountdown starts its one-second
			// loop.
			if (goods.priceInfo.longTime == 1) {  //永久特价商品不显示
				resetTimeLayout.setVisibility(View.GONE);
			} else {
				updateCountdown();
			}
			
			// For state 2 this shows what is left, num - salesNum - buyNum, and the progress as a
			// percent of num. num 50, salesNum 20 and buyNum 5 give 25 left and 50%.
			if(goods.state == 2){
				resetNumLayout.setVisibility(View.VISIBLE);
				snumText.setText(String.valueOf(goods.priceInfo.num - goods.priceInfo.salesNum - buyNum));
				progressBar.setProgress((int) ((goods.priceInfo.num - goods.priceInfo.salesNum - buyNum) * 100 / goods.priceInfo.num));
			}
			
		} else {
			// Otherwise a discount below 10 shows the member block. Its mark is the sale mark when
			// state is above 0, else the partner mark for partners, else the VIP mark. The struck
			// text shows priceInfo.newPrice and the main price shows goods.price.
			if(Double.valueOf(AccountManager2.getInstance().getDiscount()) < 10){  //全局折扣小于10折时配置优惠区
				lowerLayout = (RelativeLayout)findViewById(R.id.goods_lower_layout);
				lowerLayout.setVisibility(View.VISIBLE);
				ImageView goodsBg = (ImageView)findViewById(R.id.goods_lower_img);
				if (goods.state > 0) {
					goodsBg.setImageResource(R.drawable.goods_lower_mark);
				} else if (AccountManager2.getInstance().getIsPartner() == 1) {
					goodsBg.setImageResource(R.drawable.partner_mark); //合伙人标签
				} else {
					goodsBg.setImageResource(R.drawable.goods_vip_mark);
				}
				lowerVolText = (TextView)findViewById(R.id.goods_lower_vol);
				lowerVolText.setText(MessageFormat.format(getString(R.string.kyiyouhuim_k), DecimalUtil.moneyToChinese(goods.price - goods.priceInfo.newPrice)));
				oldPriceText = (TextView)findViewById(R.id.goods_price_old);
				oldPriceText.setVisibility(View.VISIBLE);
				oldPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(goods.priceInfo.newPrice));
				oldPriceText.getPaint().setFlags(oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
				if(goods.getSpecList().size() > 0){
					priceText.setText(goods.getDisplayPrice());
				}else{
					priceText.setText(priceFormat.format(goods.price));
				}
				resetTimeLayout.setVisibility(View.GONE);
			} else {
				lowerLayout.setVisibility(View.GONE);
				resetTimeLayout.setVisibility(View.GONE);
				resetNumLayout.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Sets the spec panel count and button images from buyNum and the selected spec's storage,
	 * then wires the buttons. Each button shows a toast and stops while no spec is selected,
	 * because the cart count is kept per spec.
	 */
	private void bindSpecListeners(){
		specNumEdit.setText("" + buyNum);
		//设置按下的图片
		if(buyNum > 0){
			specMinusImage.setImageResource(R.drawable.sales_jian_seletor);
		}else{
			specMinusImage.setImageResource(R.drawable.sales_num_jian_press);
		}
		
		//判断是否达到上限制
		if(goods.getSelectedSpec() != null && buyNum >= goods.getSelectedSpec().storage && goods.getSelectedSpec().storage != -1){
			specPlusImage.setImageResource(R.drawable.sales_num_jia_press);
		}else{
			specPlusImage.setImageResource(R.drawable.sales_jia_seletor);
		}
		
		specNumEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(goods.getSelectedSpec() == null){
					Toast.makeText(context, R.string.qxxzgg, Toast.LENGTH_SHORT).show();
					return;
				}
				showEditNumDialog(goods);
			}
		});
		
		// Minus takes one unit away and enables plus again. It then redraws the count and the
		// summary text with the spec name and the new buyNum.
		specMinusImage.setOnClickListener(new OnClickListener() {  //减号的事件
			
			@Override
			public void onClick(View v) {
				if(goods.getSelectedSpec() == null){
					Toast.makeText(context, R.string.qxxzgg, Toast.LENGTH_SHORT).show();
					return;
				}
				if(buyNum > 0){
					specPlusImage.setImageResource(R.drawable.sales_jia_seletor);
					removeFromCart();
				}
				
				//设置按下的图片
				if(buyNum == 0){
					specMinusImage.setImageResource(R.drawable.sales_num_jian_press);
				}
				specNumEdit.setText("" + buyNum);	
				
				specNameSelectText.setText(MessageFormat.format(
						getString(R.string.yxm_mslm_m), goods
								.getSelectedSpec().name, buyNum));
			}
		});
		
		// Plus goes through addToCart, so the storage and sale limits there also apply inside the
		// panel.
		specPlusImage.setOnClickListener(new OnClickListener() {  //点击加号时处理逻辑
			
			@Override
			public void onClick(View v) {
				if(goods.getSelectedSpec() == null){
					Toast.makeText(context, R.string.qxxzgg, Toast.LENGTH_SHORT).show();
					return;
				}
				addToCart(v);
				
				//设置按下的图片
				specMinusImage.setImageResource(R.drawable.sales_jian_seletor);
				specNumEdit.setText("" + buyNum);
				
				specNameSelectText.setText(MessageFormat.format(
						getString(R.string.yxm_mslm_m), goods
								.getSelectedSpec().name, buyNum));
				
			}
		});
	}
	
	
	/**
	 * endTime and now are both compared in seconds. The rest is split into units: 90061 s gives 1
	 * day, 1 h, 1 min, 1 s. A unit of 0 hides its layout, but seconds are always shown.
	 */
	private void updateCountdown(){
	    long lastTime = goods.priceInfo.endTime - System.currentTimeMillis() / 1000;

	    if (lastTime > 0) {
			int days = (int) (lastTime / (24 * 60 * 60));
			long dLeft = lastTime - days * 24 * 60 * 60;
			int hours = (int) (dLeft / (60 * 60));
			long hLeft = dLeft - hours * 60 * 60;
			int minutes = (int) (hLeft / 60);
			long mLeft = hLeft - minutes * 60;
			int seconds = (int) mLeft;
			if(days>0){
				salesDayText.setText(String.valueOf(days));
			}else{
				salesDayLayout.setVisibility(View.GONE);
			}
			if(hours > 0){
				salesHourText.setText(String.valueOf(hours));
			}else{
				salesHourLayout.setVisibility(View.GONE);
			}
			if(minutes > 0){
				salesMinText.setText(String.valueOf(minutes));
			}else{
				salesMinLayout.setVisibility(View.GONE);
			}
			salesSecText.setText(String.valueOf(seconds));
			// While time remains, this schedules the next tick. MSG_COUNTDOWN calls back in here,
			// which makes a one-second loop that onDestroy stops.
			handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
	    } else {
	    	// When time has run out, the block is hidden and refreshNowGoods is broadcast. No new
	    	// tick is scheduled, so the loop ends.
	    	resetTimeLayout.setVisibility(View.GONE);
	    	lowerLayout.setVisibility(View.GONE);
			Intent intent = newStoreIntent();
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
			sendBroadcast(intent);
	    }
	}
	
	/**
	 * Acts only while playing. It stops the frame animation that playVoice set and puts back the
	 * first frame.
	 */
	private void stopVoice(){
		//播放过程中点击停止
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				AnimationDrawable animationDrawable = (AnimationDrawable) voiceImage.getDrawable();
				animationDrawable.stop();
				voiceImage.clearAnimation();
				voiceImage.setImageResource(R.drawable.voice_play1);
			}
		}
	}
	
	/**
	 * Rows are 50dp (150 px at density 3). The popup is pushed down by the visible frame's top
	 * plus the title height, so it opens just below the title bar.
	 */
	public void updatePopupPosition() {
		Rect visibleFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		int top = visibleFrame.top;
		int paddingTop = (int) (getResources().getDisplayMetrics().density * 50 + 0.5f);
		sharePopup.itemHeight = paddingTop;
		sharePopup.offsetY = top + titleLayout.getHeight();
	}
	
	/**
	 * Clears fields and the related-goods arrays, releases the player, removes queued messages for
	 * every MSG_* code, and empties the handler's reference before calling super.
	 */
	@Override
	protected void onDestroy() {
		if (moreGoodsList != null) {
            moreGoodsList.clear();
            moreGoodsList = null;
        }
        goods = null;
        context = null;
        viewPager = null;
        indicators = null;
        // Released, so a stream still preparing or playing calls back no more into the page.
        mediaPlayer.release();
        mediaPlayer = null;
        voiceImage = null;
        priceText = null;
        descText = null;
        indicatorGroup = null;
        loadingView = null;
        minusImage = null;
        plusImage = null;
        buyNumText = null;
        loveLayout = null;
        oldPriceText = null;
        lowerLayout = null;
        resetTimeLayout = null;
        resetNumLayout = null;
        salesMinText = null;
        salesHourText = null;
        salesDayText = null;
        lowerVolText = null;
        salesBean = null;
        serveLayout = null;
        flyImage = null;
        shopCartLayout = null;
        carImage = null;
        allPriceText = null;
        shopNumText = null;
        shopCartButton = null;
        loveImage = null;
        askLayout = null;
        buyNumLayout = null;
        hotImage = null;
        snumText = null;
        progressBar = null;
        moreLayout = null;
        salesSecText = null;
        salesDayLayout = null;
        salesHourLayout = null;
        salesMinLayout = null;
        imageOptions = null;
        bannerAdapter = null;
        
        for (int index = 0; index < 3; index++) {
			if(moreGoods[index] != null){
				moreGoods[index] = null; 
			}
			if(moreItemImages[index] != null){
				moreItemImages[index] = null; 
			}
			if(moreItemNames[index] != null){
				moreItemNames[index] = null; 
			}
			if(morePriceTexts[index] != null){
				morePriceTexts[index] = null; 
			}
			if(moreItemLayouts[index] != null){
				moreItemLayouts[index] = null; 
			}
		}
        // Removing MSG_BANNER and MSG_COUNTDOWN ends the two loops that reschedule themselves.
        handler.removeMessages(MSG_BANNER);
        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_UNCOLLECT);
        handler.removeMessages(MSG_COLLECT);
        handler.removeMessages(MSG_GOODS_STORAGE);
        handler.removeMessages(MSG_SEARCH_HOUSE);
        handler.removeMessages(MSG_SHOP_FOLLOW);
        handler.removeMessages(MSG_STORE_INFO);
        handler.removeMessages(MSG_ADD_TO_HOUSE);
        handler.removeMessages(MSG_LOVE_STATE);
        handler.removeMessages(MSG_GOODS_INFO);
        // Replies still on their way find no page and are dropped: its fields are nulled above.
        handler.activityRef.clear();
		super.onDestroy();
	}

	/**
	 * Tells other screens to reload the cart totals if this page changed the cart. The voice is
	 * also stopped, so playback does not continue behind another screen.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    if(cartChanged) {
			Intent intent = newStoreIntent();
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
			context.sendBroadcast(intent);
	    }
		stopVoice();
	}
	@Override
	protected void onResume() {
		// Hides any loading view left from a request that moved to another screen, for example the
		// chat or the store switch.
		loadingView.setVisibility(View.GONE);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Closes every other activity and both database helpers before switching store. It stores
	 * comeType 2 and the current channel id, then starts the main screen for storeId and finishes
	 * this page.
	 */
	private void openMainShop(String storeId) {  //打开店铺
		XunXinApplication.getInstance().finishActivitiesExcept(GoodsDetailActivity.class);
		DatabaseHelper.closeInstance();
		DbManager.getInstance().shutdownExecutor();
		UserSession.getInstance().putInt("comeType", 2);
		UserSession.getInstance().putInt("comeChannelId", AccountManager2.getInstance().getChannelId());  //设置渠道ID
		Intent intent = CntUtils.newStoreIntent(storeId);
		if(gotoShopFlag){
			intent.putExtra("gotoshop", "1");
			gotoShopFlag = false;
		}
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
		finish();
	}
	
	/**
	 * Returns false for a missing file and also for any exception while checking.
	 */
	public boolean fileExists(String strFile) {  
        try  
        {  
            File f = new File(strFile);  
            if (!f.exists())  
            {  
                return false;  
            }  
              
        }  
        catch (Exception e)  
        {  
            return false;  
        }  
  
        return true;  
    }
	
	/**
	 * 从购物车删除一件
	 */
	protected void removeFromCart() {
		// Takes one unit off through addLocal and reads buyNum back from the goods. It plays the
		// drop animation from the cart icon, and for state 2 goods without a spec it redraws the
		// remaining count and progress.
		cartChanged = true;
		
		ShopCartManager.getInstance().addLocal(goods, -1f, context);
		buyNum = goods.getGouNum();
		buyNumText.setText(String.valueOf(buyNum));
		plusImage.setImageResource(R.drawable.sales_jia_seletor);
		int[] start_location = new int[2];
		carImage.getLocationInWindow(start_location);
		flyImage = new ImageView(context);
		flyImage.setImageResource(R.drawable.add_to_shop_sign);
		flyCartLegacy(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());

		if(goods.state == 2 && goods.specId<1) {
			snumText.setText(String.valueOf(goods.priceInfo.num - goods.priceInfo.salesNum - buyNum));
			progressBar.setProgress((int) ((goods.priceInfo.num - goods.priceInfo.salesNum - buyNum) * 100 / goods.priceInfo.num));
		}
	}
	
	/**
	 * 隐藏规格面板
	 */
	protected void hideSpecPanel() {
		// The views are hidden at once. The hide animations are then attached, and their listeners
		// do nothing.
		specBgView.setVisibility(View.GONE);
		specLayout.setVisibility(View.GONE);
		
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.spec_bg_hide);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}

		});
		specBgView.setAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.spec_hide);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}

		});
		specLayout.setAnimation(animation);
	}
	
	/**
	 * Replaces the plain count row with the spec row and finds the panel views. It wires the grid,
	 * the cancel control and the backdrop, then calls bindSpecListeners. refreshPrice calls it for
	 * spec goods, so it runs on every refresh.
	 */
	void initSpecPanel(){
		LinearLayout storageAndGounum = (LinearLayout) findViewById(R.id.storage_and_gounum);
		storageAndGounum.setVisibility(View.GONE);
		specSelectLayout = (RelativeLayout) findViewById(R.id.spec_select_rl);
		specSelectLayout.setVisibility(View.VISIBLE);
		specSelectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSpecPanel();
			}
		});
		specMinusImage = (ImageView) findViewById(R.id.spec_goods_look_num_jian);
		specPlusImage = (ImageView) findViewById(R.id.spec_goods_look_num_jia);
		specNumEdit = (EditText) findViewById(R.id.spec_buy_num);
		specNameSelectText = (TextView) findViewById(R.id.spec_name_select);
		specPriceText = (TextView) findViewById(R.id.spec_price);
		specPvText = (TextView) findViewById(R.id.spec_pv);
		specStorageText = (TextView) findViewById(R.id.spec_storage);
		specNameText = (TextView) findViewById(R.id.spec_name);
		
		// A selected spec is marked checked, and its price, storage and cost price are copied into
		// goods. The price block and the cart limits then use that spec.
		if(goods.getSelectedSpec() != null){
			goods.getSelectedSpec().checked = true;
			specNameSelectText.setText(MessageFormat.format(
					getString(R.string.yxm_mslm_m), goods
							.getSelectedSpec().name, buyNum));
			if (goods.getSelectedSpec().storage != -1) {
				specStorageText.setVisibility(View.VISIBLE);
				specStorageText.setText(getString(R.string.kucun)
						+ goods.getSelectedSpec().storage
						+ getString(R.string.jian));
			}
			specPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(goods.getEffectivePrice()));
			DecimalUtil.displeyPV(goods.getGoodsPv(), specPvText);
			specNameText.setText("“" + goods.getSelectedSpec().name + "”");
			goods.price = goods.getSelectedSpec().price;
			goods.storage = goods.getSelectedSpec().storage;
			goods.priceInfo.newPrice = goods.getSelectedSpec().costPrice;
			if(salesVolText != null){
				salesVolText.setText(String.valueOf(goods.salesVol + goods.getSelectedSpec().salesBase));
			}
			
		}else{
			// With no spec selected, the panel shows the price range.
			specPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + goods.getDisplayPrice());
		}
		
		specBgView = findViewById(R.id.goods_spec_bg);
		specBgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSpecPanel();
			}
		});
		
		specLayout = (LinearLayout) findViewById(R.id.goods_spec_ll);
		// Taps on the panel are consumed here, so they do not reach the backdrop behind it, whose
		// tap closes the panel.
		specLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//防穿透
			}
		});
		
		specGrid = (DynamicGridView) findViewById(R.id.spec_gv);
		specAdapter = new SpecGridAdapter(context, goods.getSpecList(), null);
		specGrid.setAdapter(specAdapter);
		adjustGridHeight(specGrid);
		specAdapter.notifyDataSetChanged();
		specGrid.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,
		            int arg2, long arg3) {
		    	selectSpec(arg2);
		    }
		});

		specImage = (ImageView) findViewById(R.id.spec_img);
		if(goods.getImageUrls().size() > 0){
			ImageLoader.getInstance().displayImage(goods.getImageUrls().get(0), specImage, imageOptions);
		}
		specCancelLayout = (RelativeLayout) findViewById(R.id.spec_quxiao);
		specCancelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSpecPanel();
			}
		});
		
		bindSpecListeners();
	}
	
	/**
	 * Needs initSpecPanel to have run, because specNumEdit, specBgView and specLayout are set
	 * there. It shows the count and then starts the show animations.
	 */
	protected void showSpecPanel() {
		specNumEdit.setText("" + buyNum);
		specBgView.setVisibility(View.VISIBLE);
		specLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.spec_bg_show);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

		});
		specBgView.setAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.spec_show);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

		});
		specLayout.setAnimation(animation);

	}
	
	/**
	 * Opens a list popup at 60% of the display height (1152 px on a 1920 px display) and dims the
	 * window to half. The dismiss listener restores full alpha.
	 */
	private void showSpecPopup(View parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_listview, null);
		ListView lv_chat = (ListView) view.findViewById(R.id.lv_chat);
		lv_chat.setAdapter(new StoreListAdapter3(this));

		Display display = getWindowManager().getDefaultDisplay();

		PopupWindow popup = new PopupWindow(view, LayoutParams.FILL_PARENT,
				display.getHeight() * 6 / 10);

		popup.setFocusable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		setWindowAlpha(0.5f);
		popup.showAtLocation(parent, Gravity.BOTTOM, 50, 50);

		// 添加pop窗口关闭事件
		popup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}
	
	/**
	 * 添加单品到购物车
	 */
	protected void addToCart(View v) {
		// State 2 goods without a spec (specId -1 or 0) are limited only by addLocal's answer. If
		// it refuses, nothing on screen changes. After a unit is added, the remaining count and
		// progress are redrawn.
		if(goods.state == 2 && (goods.specId == -1 || goods.specId == 0)) {
			cartChanged = true;
			boolean flag = ShopCartManager.getInstance().addLocal(goods, 1f, context);
			if(!flag) {
				return;
			}
			buyNum = goods.getGouNum();
			buyNumText.setText(String.valueOf(buyNum));
			minusImage.setImageResource(R.drawable.sales_jian_seletor);
			int[] start_location = new int[2];
			v.getLocationInWindow(start_location);//获得点击位置在屏幕中的位置
			flyImage = new ImageView(context);
			flyImage.setImageResource(R.drawable.add_to_shop_sign);
			
			flyToCart(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());
			
			snumText.setText(String.valueOf(goods.priceInfo.num-goods.priceInfo.salesNum - buyNum));
			progressBar.setProgress((int) ((goods.priceInfo.num - goods.priceInfo.salesNum - buyNum) * 100 / goods.priceInfo.num));
			// Plus is greyed once buyNum reaches num - salesNum.
			if (buyNum >= (goods.priceInfo.num - goods.priceInfo.salesNum)) {
				plusImage.setImageResource(R.drawable.sales_num_jia_press);
			}
			return;
		}
		// 判断是否超过库存
		if (goods.storage != -1) {
			// Storage is checked before adding: storage 3 with buyNum 3 shows the low-storage
			// toast and adds nothing. Plus is then greyed whenever buyNum has reached storage.
			if (buyNum < goods.storage) {
				cartChanged = true;
				boolean flag = ShopCartManager.getInstance().addLocal(goods, 1f, context);
				if(!flag) {
					return;
				}
				buyNum = goods.getGouNum();
				buyNumText.setText(String.valueOf(buyNum));
				minusImage.setImageResource(R.drawable.sales_jian_seletor);

				final int[] start_location = new int[2];
				v.getLocationInWindow(start_location);//获得点击位置在屏幕中的位置
				flyImage = new ImageView(context);
				flyImage.setImageResource(R.drawable.add_to_shop_sign);
				//从0到1时延时一下
				if (buyNum == 1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flyToCart(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());
						}
					}, 50);
				} else {
					flyToCart(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());
				}
			} else {
				Toast.makeText(context, R.string.kucunbuzu, Toast.LENGTH_SHORT).show();
			}
			if (buyNum >= goods.storage) {
				plusImage.setImageResource(R.drawable.sales_num_jia_press);
			}

		} else {
			// Unlimited storage (-1): only addLocal's answer limits the add.
			cartChanged = true;
			boolean flag = ShopCartManager.getInstance().addLocal(goods, 1f, context);
			if(!flag) {
				return;
			}
			buyNum = goods.getGouNum();
			buyNumText.setText(String.valueOf(buyNum));
			minusImage.setImageResource(R.drawable.sales_jian_seletor);

			final int[] start_location = new int[2];
			v.getLocationInWindow(start_location);
			flyImage = new ImageView(context);
			flyImage.setImageResource(R.drawable.add_to_shop_sign);
			if (buyNum == 1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flyToCart(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());
					}
				}, 50);
			} else {
				flyToCart(flyImage, start_location, goods, ShopCartManager.getInstance().getTotalPrice());
			}
		}

	}
	
	/**
	 * banner运动
	 */
	protected void scrollBanner() {
		// The first and last pages are wrap copies, so there are pageCount - 2 real pages. The
		// next index is current % (pageCount - 2) + 1. With 5 pages, 1 goes to 2, 2 to 3, and 3 to
		// 1, which jumps without animation.
		if(!userSwiping){
			int index = 0;
			int pageCount = bannerAdapter.getCount();
			if(pageCount > 2){
				index = viewPager.getCurrentItem();
				index = index % (pageCount - 2);
				index += 1;
				if(index == 1){
					//不滚动
					viewPager.setCurrentItem(index, false);
				}else{
					viewPager.setCurrentItem(index, true);
				}
			}
			handler.sendEmptyMessageDelayed(MSG_BANNER, 4000);
		}else{
			// After a user swipe, one step is skipped. A tick is scheduled again either way, so
			// the loop keeps running until onDestroy removes it.
			userSwiping = false;
			handler.sendEmptyMessageDelayed(MSG_BANNER, 4000);
		}
	}
	
	/**
	 * The player is reset first, so it can be reused whatever state it was left in. The playing
	 * animation starts right away, and the completion listener puts back the first frame.
	 */
	private void playVoice(String voice) {
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(voice);
			// prepareAsync() returns at once, so a remote stream doesn't hold the UI thread; start()
			// follows in onPrepared once the source is ready. An IOException leaves the player
			// silent and the image unchanged.
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mediaPlayer.prepareAsync();
			voiceImage.setImageResource(R.anim.voice_playing);
			//播放动画
			final AnimationDrawable anim = (AnimationDrawable) voiceImage.getDrawable();
			anim.setOneShot(false);
			anim.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					anim.stop();
					voiceImage.clearAnimation();
					voiceImage.setImageResource(R.drawable.voice_play1);
				}
			});
		} catch (IOException e) {
		}
	}
	
	/**
	 * Builds the preview list from the image-text images only (index 1 and up). Entries starting
	 * with "http" are remote, the rest are local paths. A tap on tag 2 opens photo 1, because the
	 * banner image is not in the list.
	 */
	protected void openPhotoPreview(int index){
		ArrayList<PhotoVedioBean> plist = new ArrayList<PhotoVedioBean>();
		if (imageUrls.size() <= 1) {
			return;
		}
		for (int i = 1; i <imageUrls.size(); i++) {
			if(imageUrls.get(i).startsWith("http")){
				PhotoVedioBean elem = new PhotoVedioBean();
				elem.setRemoteUrl(imageUrls.get(i));
				plist.add(elem);
			}else{
				PhotoVedioBean elem = new PhotoVedioBean();
				elem.setLocalPath(imageUrls.get(i));
				plist.add(elem);
			}
		}
		Intent intent = new Intent(context, ViewPhotosActivity.class);
		int select_index = index-1;
		intent.putExtra("photos_select_index", select_index);
		Bundle b = new Bundle();
		b.putSerializable("photos_list", plist);
		intent.putExtras(b);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * On API 11 and up, this drops from the cart icon to a point 60 px left and 70 px down,
	 * passing the new totals. Below that, it writes the badge and total texts and broadcasts the
	 * refresh itself.
	 */
	private void flyCartLegacy(View view, final int[] start_location, GoodsBean2 recommend, final double totalPrice1) {
		if(Build.VERSION.SDK_INT >= 11) {
			int start_x = start_location[0] - 60;
			int start_y = start_location[1] + 70;
			cartFlyView.startDropAnimation(start_location[0], start_location[1], start_x, start_y, ShopCartManager.getInstance().getTotalNum(), totalPrice1);
		}else {
			float goodsNum = ShopCartManager.getInstance().getTotalNum();
			if (goodsNum > 0) {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setVisibility(View.VISIBLE);
				}
			} else {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setVisibility(View.GONE);
				}
			}
			
			if (goodsNum > 99) {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setBadgeCount(goodsNum);
				}
				if(shopNumText!=null){
					shopNumText.setText("...");
				}
				
			} else {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setText(String.valueOf(goodsNum));
				}
				if(shopNumText!=null){
					shopNumText.setText(String.valueOf(goodsNum));
				}
				
			}
			if(allPriceText!=null){
				allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
			}
			
			Intent intent = CntUtils.newStoreIntent(getStoreId());
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
			context.sendBroadcast(intent);
		}
	}
	
	//弹窗的透明效果
	public void setWindowAlpha(float alpha) {  
	    // Changing the alpha of the whole window dims the page behind a popup.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.alpha = alpha;  
	    getWindow().setAttributes(lp);  
	}  
	
	/**
	 * 加入购物车的动画，并将商品加入购物车
	 */
	private void flyToCart(View view, final int[] start_location, GoodsBean2 recommend, final double totalPrice1) {
		// Flies from the tapped point to the cart icon. On both API branches the goods is then
		// also handed to ShopDao.addGoods.
		if(Build.VERSION.SDK_INT >= 11) {
			//购物车的位置
			int[] end_location = new int[2];
			carImage.getLocationInWindow(end_location);
			cartFlyView.startFlyAnimation(start_location[0], start_location[1], end_location[0], end_location[1], ShopCartManager.getInstance().getTotalNum(), totalPrice1);
		}else {
			float goodsNum = ShopCartManager.getInstance().getTotalNum();
			if (goodsNum > 0) {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setVisibility(View.VISIBLE);
				}
			} else {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setVisibility(View.GONE);
				}
			}
			if (goodsNum > 99) {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setBadgeCount(goodsNum);
				}
				if(shopNumText!=null){
					shopNumText.setText("...");
				}
				
			} else {
				if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
					MainActivity.getInstance().cartBadge.setText(String.valueOf(goodsNum));
				}
				if(shopNumText!=null){
					shopNumText.setText(String.valueOf(goodsNum));
				}
				
			}
			if(allPriceText!=null){
				allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
			}
			
			Intent intent = CntUtils.newStoreIntent(getStoreId());
			intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
			context.sendBroadcast(intent);
		}
		
		//将商品加入购物车
		ShopDao.getInstance().addGoods(recommend);
	}
	
	
	/**
	 * Handler that routes every MSG_* result back to the activity through a weak reference. Queued
	 * and delayed messages therefore never keep a finished activity alive; when it has been
	 * destroyed (onDestroy clears the reference) or collected, the message is dropped.
	 */
	static class MessageHandler extends Handler {
		
		WeakReference<GoodsDetailActivity> activityRef;
		
		MessageHandler(GoodsDetailActivity activity) {
			activityRef = new WeakReference<GoodsDetailActivity>(activity);
			
		}
		@Override
		public void handleMessage(Message msg) {
			
			// Messages can still arrive after onDestroy, because network replies are not
			// cancelled, so every case starts from this reference, null once the page is gone.
			GoodsDetailActivity activity = activityRef.get();
			if(activity == null) {
				return;
			}
			ApiResult result;
			String dataStr = "";
			switch (msg.what) {
			case MSG_COUNTDOWN:  //时间倒计时
				activity.updateCountdown();
				break;
				
			// A failure only shows a toast, and the heart stays as it was. On success the heart is
			// cleared, the isLove value already set in onClick is written locally, and three
			// screens are told to refresh.
			case MSG_UNCOLLECT:
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					activity.loveImage.setSelected(false);
					GoodsDao.getInstance().changeCollect(activity.getStoreId(), activity.goods);
					Intent intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
					activity.sendBroadcast(intent);
					
					intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
					activity.context.sendBroadcast(intent);
					
					intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods");
					activity.context.sendBroadcast(intent);
			        
					activity.loadingView.setVisibility(View.GONE);
					
				} else {
					activity.loadingView.setVisibility(View.GONE);
					Toast.makeText(activity.context, R.string.qxscsbdwlljhfwqccg, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case MSG_COLLECT:
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					activity.loveImage.setSelected(true);
					//更改本地数据库
					GoodsDao.getInstance().changeCollect(activity.getStoreId(), activity.goods);
					
					Intent intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNowGoods");
					activity.sendBroadcast(intent);

					intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshSales");
					activity.context.sendBroadcast(intent);
					
					intent = activity.newStoreIntent();
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshCollectGoods");
					activity.context.sendBroadcast(intent);
					
					activity.loadingView.setVisibility(View.GONE);
				} else {
					activity.loadingView.setVisibility(View.GONE);
					Toast.makeText(activity.context, result.message, Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case MSG_BANNER:  //自动切换banner
				activity.scrollBanner();
				break;

			case MSG_GOODS_INFO:  // the detail reopens with the server's goods
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					// Success opens a new page with the goods built from "datas". The page
					// finishes in both cases, so a missing goods shows only the toast.
					Intent infoIntent = activity.newStoreIntent();
					infoIntent.putExtra("goodsBean", new GoodsBean2(result.getJson().optJSONObject("datas")));
					infoIntent.setClass(activity, GoodsDetailActivity.class);
					activity.startActivity(infoIntent);
				} else {
					Toast.makeText(activity, R.string.gspybcz, Toast.LENGTH_SHORT).show();
				}
				activity.finish();
				break;
				
			// "datas" holds the server storage count. A negative count hides the row. The count is
			// written into goods and saved locally, then refreshLocalGoods is broadcast on a plain
			// intent.
			case MSG_GOODS_STORAGE:  //同步商品库存
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					JSONObject jsonObject = result.getJsonObject();
					try {
						if(!jsonObject.isNull("datas")) {
							int count = jsonObject.getInt("datas");
							if (count>=0) {
								if(activity.storageText != null && activity.storageLayout != null){
									activity.storageText.setText(String.valueOf(count));
									activity.storageLayout.setVisibility(View.VISIBLE);
								}
							} else {
								if(activity.storageLayout != null){
									activity.storageLayout.setVisibility(View.GONE);
								}
							}
							if(activity.goods != null) {
								activity.goods.storage = count;
								GoodsDao.getInstance().updateGoodsStorage(activity.getStoreId(), activity.goods);
								Intent intent = new Intent();
								intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshLocalGoods");
								activity.sendBroadcast(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			// Success means the barcode is already in the house, so only a toast is shown.
			// Otherwise the create request follows at once, and the loading view stays until
			// MSG_ADD_TO_HOUSE.
			case MSG_SEARCH_HOUSE:  //查询商品之家
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					activity.loadingView.setVisibility(View.GONE);
					Toast.makeText(activity, R.string.spkyjygspl, Toast.LENGTH_SHORT).show();
				} else {
					new GoodsSyncTask(activity.context, activity.handler, MSG_ADD_TO_HOUSE, activity.getStoreId()).createGoodsToHouse(activity.goods.goodsId);
				}
				break;
				
			case MSG_ADD_TO_HOUSE:  //添加到商品之家
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					activity.isGroupAdded = true;
					Toast.makeText(activity, R.string.tianjiachenggong, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.tianjiashibai, Toast.LENGTH_SHORT).show();
				}
				activity.loadingView.setVisibility(View.GONE);
				break;
				
			case MSG_SHOP_FOLLOW: //关注
				result = (ApiResult) msg.getData().getSerializable("result");
				// Saves the first returned store as current and then switches to it. openMainShop
				// adds the "gotoshop" extra only when the cart button set gotoShopFlag. A reply
				// without a store only takes the loading view away.
				if (result.isSuccess()) {
					StoreBean storeBean = null;
					JSONObject jsonObject = result.getJsonObject();
					try {
						JSONArray datas = jsonObject.getJSONArray("datas");
						JSONObject jObj = (JSONObject) datas.get(0);
						storeBean = new StoreBean(jObj);
						AccountManager2.getInstance().saveStoreInfo(storeBean);
						
						UserSession.getInstance().setCurrentStoreId(String.valueOf(storeBean.storeId)); //设置选中的storeId
						UserSession.getInstance().save();  //保存
						
						activity.openMainShop(String.valueOf(storeBean.storeId));
					} catch (JSONException e) {
						e.printStackTrace();
						activity.loadingView.setVisibility(View.GONE);
					}
					
				} else {
					activity.loadingView.setVisibility(View.GONE);
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				}
				break;
				
			// Takes the first store of "datas" and shows the store row. If this fails, shopInfo
			// stays null for another store's goods, and the ask flow shows its toast.
			case MSG_STORE_INFO:
				result = (ApiResult) msg.getData().getSerializable("result");

				if (result.isSuccess()) {
					JSONObject jsonObject = result.getJsonObject();
					try {
						JSONArray datas = jsonObject.getJSONArray("datas");
						JSONObject jObj = (JSONObject) datas.get(0);
						activity.shopInfo = new StoreBean(jObj);
						activity.toStoreLayout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(activity.shopInfo.storeLabel, activity.storeImage, activity.storeImageOptions);
						activity.storeNameText.setText(activity.shopInfo.storeName);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			// "[]" means not collected and anything else means collected. A null "datas" leaves
			// the heart as it is.
			case MSG_LOVE_STATE: //是否收藏
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					JSONObject jsonObject = result.getJsonObject();
					try {
						dataStr = jsonObject.getString("datas");
					} catch (JSONException e) {
						e.printStackTrace();
						dataStr = "";
					}
					if(!jsonObject.isNull("datas")) {
						if(dataStr.equals("[]")){  //未收藏
							activity.loveImage.setSelected(false);
						} else {  //已收藏
							activity.loveImage.setSelected(true);
						}
					}
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Reads the total count on a background thread. The total price and this goods' count are read
	 * in onPostExecute on the main thread.
	 */
	public class CartLoadTask extends AsyncTask<String, String, Float> {

		@Override
		protected Float doInBackground(String... params) {
			return ShopCartManager.getInstance().getTotalNum();
		}

		@Override
		protected void onPostExecute(Float result) {
			float ret = result.floatValue();
			
			Double goodsPrice = Double.valueOf(0);
			goodsPrice = ShopCartManager.getInstance().getTotalPrice();
			float goodsNum = ShopCartManager.getInstance().refreshGoodsNum(goods);
			
			buyNumText.setText(String.valueOf(goodsNum));
			
			// Shows "0" and "0.00" when the cart is empty, and "..." above 99 items.
			if (ret > 0) {
				if (ret > 99) {
					shopNumText.setText("...");
				} else {
					shopNumText.setText(String.valueOf(ret));
				}
			} else {
				shopNumText.setText("0");
			}
			if (goodsPrice > 0) {
				allPriceText.setText(priceFormat.format(goodsPrice));
			} else {
				allPriceText.setText("0.00");
			}
			
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * lastNum is the cart count when the dialog opens. On confirm, the difference is passed to
	 * addLocal, so 2 changed to 5 adds 3. Rejected input keeps the dialog open. An empty field
	 * empties this goods from the cart.
	 */
	private void showEditNumDialog(final GoodsBean2 goods){
		final float lastNum = ShopCartManager.getInstance().refreshGoodsNum(goods);
		final ConfirmDialog dialog = new ConfirmDialog(context, "GoodsListAdapter", 0);
		View goodsNumEdit = LayoutInflater.from(context).inflate(R.layout.edit_goods_num_view, null);
		final EditText numEdit = (EditText) goodsNumEdit.findViewById(R.id.goods_num_et);
		numEdit.setText(StringUtils2.formatFloatThreePlaces(Float.valueOf(lastNum)));
		dialog.setCustomView(goodsNumEdit);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				if (!StringUtils2.isEmptyOrNull(numEdit.getText().toString())) {
					// Input of five or more characters is rejected before parsing, so "10000" and
					// also "1.234" show the limit toast.
					if (numEdit.getText().toString().length() >= 5) {  //输入数字过大
    					Toast.makeText(context, R.string.dpgmslbndyyw, Toast.LENGTH_SHORT).show();
    				} else {
						float num = Float.parseFloat(numEdit.getText().toString());
						
						// Here storage of 0 or more is a limit, matching -1 for unlimited
						// elsewhere. A number above storage shows the storage in the toast.
						if (goods.storage >= 0 && num > goods.storage) {
							Toast.makeText(context, getString(R.string.gspkcsy) + goods.storage, Toast.LENGTH_SHORT).show();
						} else if (num > 9999) {
	    					Toast.makeText(context, R.string.dpgmslbndyyw, Toast.LENGTH_SHORT).show();
	    				} else {
							if (num == goods.storage) {  //购买的数量与商品库存相等
								plusImage.setImageResource(R.drawable.sales_num_jia_press);
							} else {
								plusImage.setImageResource(R.drawable.sales_jia_seletor);
							}
							
							float numChange = num - lastNum;
							boolean flag = ShopCartManager.getInstance().addLocal(GoodsDetailActivity.this.goods, numChange, context);
							if(!flag){
								return;
							}
							
							buyNum = GoodsDetailActivity.this.goods.getGouNum();
							// Goods that were not in the cart at all are also handed to ShopDao
							// when they are first added here.
							if (lastNum == 0) {  //加到购物车中
								ShopDao.getInstance().addGoods(goods);
							}
							buyNumText.setText(String.valueOf(buyNum));
							
							if (buyNum > 0) {
								minusImage.setImageResource(R.drawable.sales_jian_seletor);
							} else {
								minusImage.setImageResource(R.drawable.sales_num_jian_press);
							}
							
							float goodsNumAll = ShopCartManager.getInstance().getTotalNum();
							if (goodsNumAll > 0) {
								if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
									MainActivity.getInstance().cartBadge.setVisibility(View.VISIBLE);
								}
							} else {
								if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
									MainActivity.getInstance().cartBadge.setVisibility(View.GONE);
								}
							}
							
							if (goodsNumAll > 99) {
								if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
									MainActivity.getInstance().cartBadge.setText("...");
								}
								
								if(shopNumText!=null){
									shopNumText.setText("...");
								}							
							} else {
								if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
									MainActivity.getInstance().cartBadge.setText(String.valueOf(goodsNumAll));
								}
								if(shopNumText!=null){
									shopNumText.setText(String.valueOf(goodsNumAll));
								}
							}
							
							if(allPriceText!=null){
								allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
							}
							
							Intent intent = CntUtils.newStoreIntent(getStoreId());
							intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
							context.sendBroadcast(intent);
							dialog.dismissDialog();
						}
					}
				} else {
					// An empty field sets the count to 0 by passing -lastNum to addLocal.
					buyNum = 0;
					float numChange = buyNum - lastNum;
					boolean flag = ShopCartManager.getInstance().addLocal(GoodsDetailActivity.this.goods, numChange, context);
					if(!flag){
						return;
					}
					buyNumText.setText("0");
					minusImage.setImageResource(R.drawable.sales_num_jian_press);
					
					float goodsNumAll = ShopCartManager.getInstance().getTotalNum();
					if (goodsNumAll > 0) {
						if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
							MainActivity.getInstance().cartBadge.setVisibility(View.VISIBLE);
						}
					} else {
						if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
							MainActivity.getInstance().cartBadge.setVisibility(View.GONE);
						}
					}
					
					if (goodsNumAll > 99) {
						if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
							MainActivity.getInstance().cartBadge.setBadgeCount(goodsNumAll);
						}
						if(shopNumText!=null){
							shopNumText.setText("...");
						}
					} else {
						if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
							MainActivity.getInstance().cartBadge.setText(String.valueOf(goodsNumAll));
						}
						if(shopNumText!=null){
							shopNumText.setText(String.valueOf(goodsNumAll));
						}
					}
					
					if(allPriceText!=null){
						allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
					}
					
					Intent intent = CntUtils.newStoreIntent(getStoreId());
					intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
					context.sendBroadcast(intent);
					dialog.dismissDialog();
				}
				
				// The spec texts exist only after initSpecPanel, so they are updated only when it
				// has run.
				if(specNumEdit != null){
					specNumEdit.setText("" + buyNum);
				}
				
				if(specNameSelectText != null){
					specNameSelectText.setText(MessageFormat.format(
							getString(R.string.yxm_mslm_m), GoodsDetailActivity.this.goods
									.getSelectedSpec().name, buyNum));
				}
			}
		}, R.string.queding);
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				InputMethodManager inDown = (InputMethodManager) numEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inDown.hideSoftInputFromWindow(numEdit.getWindowToken(), 0);  //隐藏软键盘
				dialog.dismissDialog();
			}
		}, R.string.quxiao);
		dialog.showDialog();
		numEdit.requestFocus();
		numEdit.selectAll();
		// The keyboard is requested after 200 ms, once the dialog is on screen.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			 InputMethodManager inputManager =
			     (InputMethodManager) numEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 inputManager.showSoftInput(numEdit, 0);  //显示键盘
			}
		 }, 200); 

	}
	
	/**
	 * Jumps from a wrap copy to the real page and moves the focused dot.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {  //监听viewpager的切换，然后显示相对应的圆点
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// 设置图片滚动指示记录
			int pageCount = bannerAdapter.getCount();  //viewpager的页数
			// With 5 pages, page 0 jumps to 3 and page 4 jumps to 1, without animation.
			if(pageCount > 1){  //当前位置刷到头或尾时跳回
				if(position < 1){
					position = pageCount - 2;
					viewPager.setCurrentItem(position, false);
				}else if(position > pageCount - 2){
					position = 1;
					viewPager.setCurrentItem(position, false);
				}
			}
			
			int indicatorIndex = 0;
			if (infiniteLoop) { // 是否开启了无穷大轮播
				if(position%2 == 0){
					indicatorIndex = 1;
				}else{
					indicatorIndex = 0;
				}
			} else {
				// Maps a page to a dot by position % dots, where 0 becomes dots, then minus 1.
				// With 3 dots, page 1 gives 0 and page 3 gives 2.
				indicatorIndex = position % indicators.length;
				if (indicatorIndex <= 0) {
					indicatorIndex = indicators.length;
				}
				indicatorIndex -= 1;
			}
			
			indicators[indicatorIndex].setBackgroundResource(R.drawable.page_indicator_focused);  //设置当前页的样式
			for (int i = 0; i < indicators.length; i++) {
				if (indicatorIndex != i) {
					indicators[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}
	
	/**
	 * Clears the old check, stores position as specId and copies that spec's price, storage and
	 * cost price into goods, which is then saved locally. It clamps the count to the spec's
	 * storage, redraws counts, price and panel, and hands the goods to ShopDao.
	 */
	protected void selectSpec(int position){
		if(goods.specId > -1 && goods.specId < goods.getSpecList().size() && ((GoodsSpec) goods.getSpecList().get(goods.specId)).checked){
			((GoodsSpec) goods.getSpecList().get(goods.specId)).checked = false;
		}else{
			for (int index = 0; index < goods.getSpecList().size(); index++) {
				if(((GoodsSpec) goods.getSpecList().get(index)).checked){
					((GoodsSpec) goods.getSpecList().get(index)).checked = false;
					break;
				}
			}
		}
		goods.specId = position;
		goods.price = goods.getSelectedSpec().price;
		goods.storage = goods.getSelectedSpec().storage;
		goods.priceInfo.newPrice = goods.getSelectedSpec().costPrice;
		GoodsDao.getInstance().changeSpecID(getStoreId(), goods);  //改变首页与本地数据
		// When the count is over the new spec's storage it is lowered to that storage: buyNum 5
		// with storage 3 becomes 3. goods.gouNum takes the count either way.
		if(buyNum > goods.getSelectedSpec().storage && goods.getSelectedSpec().storage != -1){
			buyNum = goods.getSelectedSpec().storage;
			goods.gouNum = buyNum;
			specPlusImage.setImageResource(R.drawable.sales_num_jia_press);
		}else{
			goods.gouNum = buyNum;
		}
		
		Intent intent = newStoreIntent();
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		sendBroadcast(intent);
		
		float goodsNumAll = ShopCartManager.getInstance().getTotalNum();
		if (goodsNumAll > 0) {
			if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
				MainActivity.getInstance().cartBadge.setVisibility(View.VISIBLE);
			}
		} else {
			if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
				MainActivity.getInstance().cartBadge.setVisibility(View.GONE);
			}
		}
		
		if (goodsNumAll > 99) {
			if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
				MainActivity.getInstance().cartBadge.setBadgeCount(goodsNumAll);
			}
			if(shopNumText!=null){
				shopNumText.setText("...");
			}
		} else {
			if(MainActivity.getInstance()!=null&&MainActivity.getInstance().cartBadge !=null){
				MainActivity.getInstance().cartBadge.setText(String.valueOf(goodsNumAll));
			}
			if(shopNumText!=null){
				shopNumText.setText(String.valueOf(goodsNumAll));
			}
		}
		specNumEdit.setText("" + buyNum);
		if(allPriceText!=null){
			allPriceText.setText(priceFormat.format(ShopCartManager.getInstance().getTotalPrice()));
		}
		
		((GoodsSpec) goods.getSpecList().get(position)).checked = true;
		specNameSelectText.setText(MessageFormat.format(
					getString(R.string.yxm_mslm_m), goods
							.getSelectedSpec().name, buyNum));
		specAdapter.notifyDataSetChanged();
		
		specPriceText.setText(AccountManager2.getInstance().getCurrencySymbol() + priceFormat.format(goods.getEffectivePrice()));
		DecimalUtil.displeyPV(goods.getGoodsPv(), specPvText);
		if (goods.getSelectedSpec().storage != -1) {
			specStorageText.setVisibility(View.VISIBLE);
			specStorageText.setText(getString(R.string.kucun)
					+ ((GoodsSpec) goods.getSpecList().get(position)).storage + getString(R.string.jian));
		} else {
			specStorageText.setVisibility(View.GONE);
		}
		specNameText.setText("“" + goods.getSelectedSpec().name + "”");
		// refreshPrice rebuilds the spec panel too, so the new selection is shown in both places.
		refreshPrice();
		ShopDao.getInstance().addGoods(goods);
	}
	
	/**
	 * Three specs per row, each row 46dp, plus 20dp, capped at 204dp. With 7 specs at density 2
	 * that is 3 rows, 276 + 40 = 316 px, under the 408 px cap. Five or more rows hit the cap.
	 */
	public static void adjustGridHeight(DynamicGridView gv) {
		SpecGridAdapter adapter = (SpecGridAdapter) gv.getAdapter();

		if (adapter == null) {
			return;
		}

		int height = 0;
		// 每行3个规格
		for (int i = 0; i < adapter.getCount(); i = i + 3) {
			height += (int) (46 * density + 0.5f);
		}

		ViewGroup.LayoutParams params = gv.getLayoutParams();
		params.height = height + (int) (20 * density + 0.5f);
		if (params.height > (int) (204 * density + 0.5f)) {
			params.height = (int) (204 * density + 0.5f);
		}

		gv.setLayoutParams(params);

	}
	
	/**
	 * In the background, the goods' share images are used, or the page's images when there are
	 * none. Each image is loaded synchronously and saved as a file, and any exception ends the
	 * loop with the files saved so far. Afterwards the share text is copied to the clipboard and
	 * the images are sent to a fixed share component.
	 */
	public class ShareTimelineTask extends
			AsyncTask<String, Integer, ArrayList<Uri>> {

		@Override
		protected ArrayList<Uri> doInBackground(String... strUrls) {
			imageIndex = 0;
			List<File> imgFileList = new ArrayList<File>();
			
			List<String> imageUrls = null;
			try {
				imageUrls = goods.getShareImageUrls();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A null or empty share list falls back to the page's imageUrls.
			imageUrls = imageUrls == null || imageUrls.size() == 0? GoodsDetailActivity.this.imageUrls : imageUrls;
			
			try {
				for (int i = 0; i < imageUrls.size(); i++) {
					Bitmap readImg = ImageLoader.getInstance().loadImageSync(imageUrls.get(i));
					if (readImg != null) {
						imgFileList.add(saveBitmapToFile(readImg));
					}
				}
			} catch (Exception e) {
			}

			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			// A file that could not be written (null) is left out, as an image that cannot be loaded.
			for (File f : imgFileList) {
				if (f != null) {
					imageUris.add(Uri.fromFile(f));
				}
			}

			return imageUris;
		}

		@Override
		protected void onPostExecute(ArrayList<Uri> result) {
			super.onPostExecute(result);
			// The page may have closed meanwhile.
			if (loadingView == null)
				return;
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");

			try {
				// 分享文字，没有分享文案时取描述第一个逗号之后的内容
				String  goodsDetailString = goods.wxShareText;
				// Without a share text, the text after the first comma is used, whether ASCII or
				// full-width. "A,B，C" gives "B，C". With no comma, cut stays -1 and the whole
				// description is used.
				if (goodsDetailString.equals("")) {
					final String frontStr = goods.goodsDesc;
					int indexTemp;
					int cut = frontStr.indexOf(',');
					if ((indexTemp = frontStr.indexOf('\uFF0C')) != -1
							&& cut != -1) {
						if (cut > indexTemp)
							cut = indexTemp;
					} else if (cut == -1 && indexTemp != -1)
						cut = indexTemp;
					goodsDetailString = frontStr.substring(cut + 1,
							frontStr.length());
				}
				// 把文字放在剪贴板中
				ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText("goodsDetailString", goodsDetailString);
				myClipboard.setPrimaryClip(myClip);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						result);
				startActivity(intent);
				
				Toast.makeText(context, R.string.spmseljyfzdntb, Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				Toast.makeText(context, R.string.fxsbdqhyzfxfs, Toast.LENGTH_SHORT).show();
			}
			// The loading view is hidden after both success and failure.
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The filler view replaces the related goods block and fills the rest of the first screen.
	 */
	private void showNoMoreGoods(){
		moreLayout.setVisibility(View.GONE);
		noMoreGoodsView.setVisibility(View.VISIBLE);
		LayoutParams params = noMoreGoodsView.getLayoutParams();
		params.width = screenWidth;
		// The block above the filler is 228dp from an activity and 161.5dp otherwise. At 1080x1920
		// and density 2 that gives 1920-40-1080-456 = 344 or 1920-40-1080-323 = 477.
		if(fromActive){
			params.height = screenHeight - (int) (20 * density + 0.5) - screenWidth - (int) (228 * density + 0.5);
		}else{
			params.height = screenHeight - (int) (20 * density + 0.5) - screenWidth - (int) (161.5 * density + 0.5);
		}
		if (params.height < 0) {
			params.height = 0;
		}
		noMoreGoodsView.setLayoutParams(params);
	}
	
	/**
	 * 加载同分类的其他商品: up to three goods of the class params[0] from the store's local goods (as
	 * the class page reads them), without the goods shown.
	 */
	public class GoodsListLoadTask extends AsyncTask<String, Integer, List<GoodsBean2>> {

		@Override
		protected List<GoodsBean2> doInBackground(String... params) {
			// Every goods in the class is scanned. The current goods is skipped, and additions
			// stop at three.
			moreGoodsList = new ArrayList<GoodsBean2>();
			for (GoodsBean2 item : GoodsCenterManager.getInstance().filterByCategory(params[0])) {
				if (item.goodsId != goods.goodsId && moreGoodsList.size() < 3) {
					moreGoodsList.add(item);
				}
			}
			return moreGoodsList;
		}

		@Override
		protected void onPostExecute(List<GoodsBean2> result) {
			// The page may have closed meanwhile.
			if (moreLayout == null)
				return;
			if (result.size() == 0) {
				showNoMoreGoods();
				return;
			}
			// Cells without goods stay in place but are hidden, so none opens an empty detail.
			for (int index = 0; index < 3; index++) {
				if (index < result.size()) {
					moreGoods[index] = result.get(index);
					moreItemNames[index].setText(moreGoods[index].goodsName);
					// As refreshPrice: the range with specs, else the single price.
					morePriceTexts[index].setText(AccountManager2.getInstance().getCurrencySymbol() + (moreGoods[index].getSpecList().size() > 0
							? moreGoods[index].getDisplayPrice() : priceFormat.format(moreGoods[index].price)));
					ImageLoader.getInstance().displayImage(moreGoods[index].getImageUrls().get(0), moreItemImages[index], imageOptions);
				} else {
					moreItemLayouts[index].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as a lossless PNG into a new share file. Returns the file on success and
	 * null if writing fails.
	 */
	public final File saveBitmapToFile(Bitmap bitmap) {
		File file = null;
		try {
			file = createShareImageFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		boolean success = false;

      //Encode the file as a PNG image.
		try {
         FileOutputStream out = new FileOutputStream(file);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

         out.flush();
         out.close();
         success = true;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      if(success == true) {
      	return file;
      }

		return null;
	}
	
	/**
	 * Each call gets the next number, so the third image of a share gets suffix "3.jpg".
	 */
	public File createShareImageFile() throws IOException {
		//创建文件名称
		imageIndex++;
		String suffix = Integer.toString(imageIndex) + ".jpg";
		return FileUtil.createImageFile(context, suffix);
	}

	/**
	 * Required by the interface but left empty. The title fade uses the listener given to the
	 * scroll view in onCreate.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}
	
}
