/*
 * Runs a shop's shake-to-win screen. A detected shake plays a sound, vibrates and animates the
 * hand image, then after a one-second pause asks PresentService for a draw; the result comes back
 * as a message to uiHandler. uiHandler also handles the initial load of the used shake count and
 * recomputes the remaining shakes from the stored total. On a win it shows the prize, stores the
 * exchange record and any coupon, broadcasts a refresh and sends a chat message to the store's
 * sellers. A service started with the store's beacon identifiers reports a flag through MyReceiver
 * that, with the store's shake switch, can block shaking, and onDestroy undoes the receivers,
 * service, detector and player set up in onCreate.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CouponInfo;
import app.bean.ExchangeRecord;
import app.bean.PresentBean;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.net.ApiResult;
import app.session.AccountManager2;
import app.store.dao.ExchangeDao;
import app.store.dao.MemberCouponsDao;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.StringUtils2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.lib.xxcnt.service.PresentService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.Exchange;
import com.obnovia.srv.cntim.extension.MsgExtension.SenderType;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ShakeDetector;
import com.obnovia.xunxin.cnt.qqcg.view.ShakeDetector.OnShakeListener;
import com.obnovia.xunxin.service.NoticeService;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreSharkActivity extends BaseSearchActivity{

	/**
	 * Created near the end of onCreate and nulled in onDestroy, so the delayed re-register posted
	 * by onShake skips it once the screen is gone.
	 */
	ShakeDetector shakeView = null; // 摇一摇检测对象
	/**
	 * Holds only the latest sound; each play method overwrites it, and releaseOnCompletion clears
	 * it when that same player finishes, so onDestroy stops only a player that is still alive.
	 */
	MediaPlayer mediaPlayer;

	private ExchangeRecord exchangeBean; //兑奖记录
	private PresentBean prizeBean; //礼品奖品对象
	private CouponInfo couponsBean;

	/**
	 * The what codes handed to PresentService, so uiHandler can tell the load reply from the draw
	 * reply.
	 */
	private final int loadPresentWhat = 100;
	private final int shakeWhat = 101;
	/**
	 * Shakes already used, as counted by the server on load; after that it is incremented locally
	 * on each successful draw.
	 */
	private int rockNum = 0; //摇一摇次数
	/**
	 * Allowed shakes, read back from preferences after the load reply stores prize_numtimes there.
	 */
	private int totalTimes = 0; //总共次数
	private RelativeLayout orderLayout;
	private TextView orderText;
	private int pendingCount = 0;
	private int spareCount = 0;

	private ImageView backView; //返回
	private ImageView presentView; // 我的奖品 或 优惠券
	private RelativeLayout prizeContainer; //奖品的容器
	private LinearLayout progressLayout; //进度
	private RelativeLayout prizeOneLayout; //  第一个奖品
	private TextView prizeName; // 奖品名称
	private ImageView prizeImage; // 奖品图片

	private Animation shakeAnimation;
	private ImageView sharkHeadView;

	private ImageView bgOneView;
	private ImageView bgTwoView;
  
	private List<PresentBean> prizeList = new ArrayList<PresentBean>(); //奖品的集合

	/**
	 * Prize from the last successful draw, or null while a draw is running or before any win; it
	 * decides which screen the present icon and the dialog open.
	 */
	private PresentBean selectedPrize; //当前选中的奖品

	/**
	 * Replaced by the store's active sellers each time sendExchangeMessage runs.
	 */
	private List<SellerBean> recordList = new ArrayList<SellerBean>();

	Vibrator vibrator; //震动效果
	/**
	 * Set to 1 when a draw starts and back to 0 only when the draw reply reaches uiHandler, so
	 * shakes are ignored while a request is pending.
	 */
	private int shakeState = 0; //   0 :没在摇 ,1:摇

	/**
	 * Last flag reported through MyReceiver; starts at 0 and blocks shaking only when it equals -1
	 * while the store's shake switch is 1.
	 */
	private int receivedFlag;
	Intent serviceIntent;
	private StoreBean beaconInfo;

	private DisplayImageOptions imageOptions;

	private MyReceiver beaconReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeshark_activity);
		
		// Store info must be present here: its beacon ids, shake switch and order fields are all
		// read below.
		beaconInfo = AccountManager2.getInstance().getStoreInfo();
		serviceIntent = new Intent(this,NoticeService.class);
		serviceIntent.putExtra("uuid",beaconInfo.uuid); //uuid
		serviceIntent.putExtra("major",beaconInfo.major); //major
		serviceIntent.putExtra("minor",beaconInfo.minor); //minor
		// The service runs while the activity lives; onDestroy stops it with this same intent.
		this.startService(serviceIntent); //开启服务


		
		//注册广播
		beaconReceiver = new MyReceiver();
		IntentFilter myFilter = new IntentFilter();    
		myFilter.addAction("com.example.ibeacontest");     		    
		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(beaconReceiver, myFilter);
				
        // On API 19 and up the top spacer is sized to the status bar height and shown, so the
        // content starts below the status bar.
        if(Build.VERSION.SDK_INT >= 19){
            View statusView = findViewById(R.id.top_view);
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            params.height = CommonUtil.getStatusBarHeight(this);
            statusView.setLayoutParams(params);
            statusView.setVisibility(View.VISIBLE);
        }
       		        
        PresentService presentService = new PresentService(StoreSharkActivity.this, uiHandler,loadPresentWhat);
		// Requests the used shake count; the reply reaches uiHandler with what set to
		// loadPresentWhat.
		presentService.loadPresent(getStoreId());	
			
		backView = (ImageView) findViewById(R.id.shark_back_iv);
		presentView = (ImageView) findViewById(R.id.shark_present_iv);
		prizeContainer = (RelativeLayout) findViewById(R.id.jiangping_rl);
		progressLayout = (LinearLayout) findViewById(R.id.progress_ll);
		prizeOneLayout = (RelativeLayout) findViewById(R.id.jiangpingone_rl);
		prizeImage = (ImageView) findViewById(R.id.jiaping_iv);
		prizeName = (TextView) findViewById(R.id.jiaping_name);
		sharkHeadView = (ImageView) findViewById(R.id.sharkhead_iv);

		sharkHeadView = (ImageView) findViewById(R.id.sharkhead_iv);
		
		orderLayout = (RelativeLayout) findViewById(R.id.sharkorder_rl);
		orderText = (TextView) findViewById(R.id.sharkorder_tv);

		bgOneView = (ImageView) findViewById(R.id.shark_bgone);
		bgTwoView = (ImageView) findViewById(R.id.shark_bgtwo);
		try{
			// 获取资源图片
			Options opt = new Options();
			// Each of the three blocks decodes a large image with purgeable, input-shareable
			// options and closes its stream; a failure is only logged and leaves that image unset.
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = this.getResources().openRawResource(R.drawable.shark_bgone);
			Bitmap bt = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			bgOneView.setImageBitmap(bt);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// 获取资源图片
			Options opt = new Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = this.getResources().openRawResource(R.drawable.shark_bgtwo);
			Bitmap bt = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			bgTwoView.setImageBitmap(bt);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// 获取资源图片
			Options opt = new Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = this.getResources().openRawResource(R.drawable.shark_hand);
			Bitmap bt = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			sharkHeadView.setImageBitmap(bt);
		}catch (Exception e) {
			e.printStackTrace();
		}



		// The order banner shows only when the store grants shakes for orders; the format gets the
		// amount, the count and the currency unit, in that order.
		if(beaconInfo.orderSharkNum > 0)
		{
			orderLayout.setVisibility(View.VISIBLE);
			orderText.setText(MessageFormat.format(getString(R.string.ddm_ys_cyj), beaconInfo.orderSharkMoney, beaconInfo.orderSharkNum, AccountManager2.getInstance().getCurrencyUnit()));
		}
		else
		{
			orderLayout.setVisibility(View.GONE);
		}
		
		bestAccuracy = -1;
		
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();        
		option.setOpenGps(true);//可选，默认false,设置是否使用gps        
		option.setCoorType("bd09ll"); //可选，默认gcj02，设置返回的定位结果坐标系         
		// Asks for a fix every 3 seconds, but the listener below stops the client on its first
		// callback.
		option.setScanSpan(3000); //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才有效       
		option.setProdName("XunXin"); //可选，默认为定位SDK，设置产品线名称。        
		
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener(){
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null){
					 Toast.makeText(StoreSharkActivity.this, R.string.wlycdwfhqndwz, Toast.LENGTH_LONG).show();		
					 locationClient.stop();
				}
				else
				{
					locationClient.stop();
				}
				
			}
		});
        
		// The client is started before requestLocation is called.
		locationClient.start();
		locationClient.requestLocation();		
		
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim); //加载动画资源, 摇晃

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		presentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 如果没有选中就去领取奖品
				if(selectedPrize == null)
				{
					Intent myPresentIntent = newStoreIntent(StoreSharkActivity.this, StorePrizeActivity.class);
					startActivity(myPresentIntent);
				}
				else if(selectedPrize != null) //选中了
				{
					// 如果选中的是优惠券
					if(selectedPrize.presentType != 1){
						Intent myPresentIntent = newStoreIntent(StoreSharkActivity.this, MemberCouponsActivity.class);
						startActivity(myPresentIntent);
					}
					else //选中的是礼品
					{
						Intent myPresentIntent = newStoreIntent(StoreSharkActivity.this, MyPresentActivity.class);
						startActivity(myPresentIntent);
					}
				}

			}
		});

		imageOptions = XunXinApplication.getEmptyPhotoOptions();	
		restText = (TextView) findViewById(R.id.rest_text);	
		vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);

		prizeOneLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {       
				
				// The dialog is offered only once a prize is shown: row 0 shares it, row 1 opens
				// gifts for type 1 or coupons otherwise. A click with no prize does nothing.
				if(selectedPrize != null) //选中了
				{

					List<Map<String,String>> items = new ArrayList<Map<String,String>>();  
					Map<String, String> map1= new HashMap<String,String>();  
					map1.put("text", getString(R.string.fxzghxx));  
					items.add(map1);
					
					Map<String, String> map2= new HashMap<String,String>();  
					if(selectedPrize.presentType == 1){
						map2.put("text", getString(R.string.ckwdjp)); 
					}else{
						map2.put("text", getString(R.string.ckwdyhq));
					}
					items.add(map2);

					SimpleAdapter adapter = new SimpleAdapter(StoreSharkActivity.this, items, R.layout.select_row, new String[]{"text"}, new int[]{R.id.tv_row});

					AlertDialog.Builder builder = new Builder(StoreSharkActivity.this);
					builder.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {                            
                                    if(which == 0) //分享
                                    {
                                        // The share text is the formatted message followed by the
                                        // share URL, which carries the member id, the language and
                                        // fixed cl, pt and sfrom values; that URL alone is passed
                                        // as the link.
                                        String socialContent = MessageFormat.format(getString(R.string.wocanjialeyydyjhddydlyydxyylsssqbbmc), AccountManager2.getInstance().getStoreName(), selectedPrize.name) 
								    		    + AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getMemberId() + "&cl=" + "0&pt=" + 2 + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
								    	 String shareUrl = AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getMemberId() + "&cl=" + "0&pt=" + 2 + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
								    	 ShareUtil.ShareInit(StoreSharkActivity.this, shareUrl, socialContent, socialContent, selectedPrize.imageUrl);
	                                    ShareUtil.UMShareOpen(StoreSharkActivity.this);
                                    }
                                    else if(which == 1) // 查看奖品or优惠券
                                    {
                                    	if(selectedPrize.presentType == 1){
                                        	Intent myPresentIntent = newStoreIntent(StoreSharkActivity.this, MyPresentActivity.class);
                                        	startActivity(myPresentIntent);
                                        }else{
                                        	Intent myPresentIntent = newStoreIntent(StoreSharkActivity.this, MemberCouponsActivity.class);
                                        	startActivity(myPresentIntent);
                                        }
                                    }

								}
							});
					builder.show();
	        	  
		        }	        	            
	               
			}
		});
	
		shakeView = new ShakeDetector(this);
		shakeView.setOnShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				// 优先检查有没有订单 
				if((beaconInfo.sharkSwitch == 1) && receivedFlag == -1) //启用 否
				{
	            	  Toast.makeText(StoreSharkActivity.this, R.string.qddnyj, Toast.LENGTH_SHORT).show();
	            	  return;
				}
				else
				{
					// A draw starts only with shakes left and none pending. The detector is
					// unregistered for 2 seconds so continued motion is not counted again; after
					// that the vibrator is cancelled and the detector re-registered if the
					// activity still holds one.
					if(remainingTimes > 0 && shakeState == 0) {
						shakeState = 1;
						prizeOneLayout.setVisibility(View.GONE);
						startShake();     
						shakeView.unregister();
						playShakeFeedback();
						new Handler().postDelayed(new Runnable(){
							public void run(){
								vibrator.cancel();
								if(shakeView != null)
								{
									shakeView.register();
								}
							}
						}, 2000);
					}
				}	
			}
		});
       

        //注册广播
   		IntentFilter refreshFilter = new IntentFilter();    
   		// This activity broadcasts this same action itself after a win.
   		refreshFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange");     		    
   		StoreSharkActivity.this.registerReceiver(refreshReceiver, refreshFilter);

	}

    /**
     * Registered in onCreate and unregistered in onDestroy; its onReceive body is empty, so the
     * refresh broadcast changes nothing on this screen.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context con, Intent intent) {	
			
		}
		
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The detector is unregistered and nulled first, so the delayed runnable from onShake does
		// not register it again after destroy.
		if(shakeView != null)
		{
			shakeView.unregister();
			shakeView = null;
		}
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = null;

		// 注销广播并停止服务
		this.unregisterReceiver(refreshReceiver);  
        this.unregisterReceiver(beaconReceiver);        
        this.stopService(serviceIntent);
        
	}

	//播放摇晃的声音
	public void playShakeFeedback() {
		// Replaces the field reference without stopping an earlier player; that one still releases
		// itself on completion.
		mediaPlayer = MediaPlayer.create(this, R.raw.shake_sound_male1);
		if(mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			releaseOnCompletion(mediaPlayer);
		}

		// The pattern reads as wait 500, vibrate 200, wait 500, vibrate 200 ms; repeat index -1
		// plays it once. onShake cancels it after 2 seconds.
		vibrator.vibrate( new long[]{500,200,500,200}, -1); //震动
	}

	//播放烟花的声音
	public void playFireworkSound() {
		mediaPlayer = MediaPlayer.create(this, R.raw.shakelucky_firework_sound4);
		if(mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			releaseOnCompletion(mediaPlayer);
		}
	}

	/**
	 * Releases each player when its sound ends. The field is cleared only if it still points at
	 * that player, so a newer sound started meanwhile stays referenced for onDestroy.
	 */
	private void releaseOnCompletion(MediaPlayer player) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mediaPlayer == mp) {
					mediaPlayer = null;
				}
				mp.release();
			}
		});
	}

	//播放没有摇到的声音
	public void playNoMatchSound() {
		mediaPlayer = MediaPlayer.create(this, R.raw.shake_nomatch3);
		if(mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			releaseOnCompletion(mediaPlayer);
		}
	}

	//开始摇
	public void startShake() {   
   		
		// Clearing the previous prize makes the present icon open StorePrizeActivity until the
		// next win.
		selectedPrize = null;
		progressLayout.setVisibility(View.VISIBLE);
		shakeAnimation.reset();
		// fillAfter keeps the hand on its last frame until uiHandler clears it on an arg1 66
		// message.
		shakeAnimation.setFillAfter(true); //动画执行完后是否停留在执行完的状态
		sharkHeadView.startAnimation(shakeAnimation);
		//开线程
		new Thread(new Runnable(){
			public void run(){
				// The one-second wait on a worker thread lets the animation and sound play before
				// the request; PresentService posts the reply to uiHandler as shakeWhat.
				try {
					Thread.sleep(1000);//等待1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				PresentService presentService = new PresentService(StoreSharkActivity.this, uiHandler,shakeWhat);
				presentService.shake(getStoreId());	
			}
		}).start();

	}

     /**
     * Sends the exchange record as a chat message to the store's sellers,
     * or to the given member when no seller is listed.
     */
	private void sendExchangeMessage(ExchangeRecord exchangeBean, String storeName, String memberName){
		ChatMessage message= new ChatMessage();
		Exchange exchange= new Exchange();
		exchange.setExchangeId(exchangeBean.exchangeId);
		exchange.setPresentName(exchangeBean.presentName);
		exchange.setExchangeState(0);
		String userName = UserSession.getInstance().getNickName();
		// Falls back to the user name when the nickname is empty or is the literal string "null".
		if(StringUtils2.isEmptyOrNull(userName) || userName.equals("null")){
			userName = UserSession.getInstance().getUserName();
		}
		
		exchange.setExchangeDesc(userName + getString(R.string.yydjpkjpmm) + exchangeBean.presentName + " )");
		message.setExternalData(exchange.toString());
		message.setType(7);
		message.setDirection(1);
		message.setTimestamp(System.currentTimeMillis());
		message.setText(getString(R.string.zjpdhz));
		message.setStatus(1);
		String storeId = String.valueOf(exchangeBean.storeId);
		message.setStoreId(storeId);
		message.setSenderName(userName);
		message.setSenderType(SenderType.buyer);
		// Overwrites the recordList field with the sellers of this record's store.
		recordList = SellerDao.getInstance().listActiveSellers(storeId);
		
		message.setStoreName(storeName);
		try{
			// Nothing is sent while the IM service is null, and any exception is only logged.
			if (XunXinApplication.getInstance().getImService() != null) {
				if(recordList != null && recordList.size() >0){
					// The same ChatMessage is reused; for each seller only the recipient and a
					// fresh packet id change before sending. With 3 sellers there are 3 sends with
					// 3 ids.
					for (int i = 0; i < recordList.size(); i++) {
						message.setTo(recordList.get(i).memberId + "");
						message.setPacketId(CommonUtil.generateUuid());
						XunXinApplication.getInstance().sendMessage(message);
					}
				}else{
	        		// With no active seller, the single copy goes to memberName from the draw
	        		// reply.
	        		message.setTo(memberName + "");
					message.setPacketId(CommonUtil.generateUuid());
					XunXinApplication.getInstance().sendMessage(message);
	        	}
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	//播放匹配声音
	public void playMatchSound() {
		mediaPlayer = MediaPlayer.create(this, R.raw.shake_match2);
		if(mediaPlayer != null) {
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
			releaseOnCompletion(mediaPlayer);
		}
	}

	//显示摇一摇得到的奖品
	public void showPrize(PresentBean presentBean) {
		// The caller must pass a non-null bean; the old selection is simply replaced.
		selectedPrize = null;
		selectedPrize = presentBean;
		
		// Type 1 loads the remote image when its URL is non-empty; type 3 uses the built-in coupon
		// drawable; any other type keeps whatever image the view showed before.
		if(selectedPrize.presentType == 1){
			if(!StringUtils2.isEmptyOrNull(selectedPrize.imageUrl)){
				ImageLoader.getInstance().displayImage(selectedPrize.imageUrl, prizeImage, imageOptions);
			}
		}else if(selectedPrize.presentType == 3){
			prizeImage.setImageDrawable(getResources().getDrawable(R.drawable.coupons));
		}
				
		prizeName.setText(selectedPrize.name);
		progressLayout.setVisibility(View.GONE);
		prizeOneLayout.setVisibility(View.VISIBLE);
		
        AnimationSet as = new AnimationSet(true);
        // Slides the container down by 1.2 times its own height over one second, and fill-after
        // keeps it there.
        TranslateAnimation ta = new TranslateAnimation(        		 
        		Animation.RELATIVE_TO_SELF, 0f , Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.2f);   
        ta.setDuration(1000);
        as.setFillEnabled(true);// 使其可以控制填充效果      
        as.setFillAfter(true);// 动画执行完后是否停留在执行完的状态      
        as.setFillBefore(true);// 执行前是否应用填充效果 
        as.addAnimation(ta);
        prizeContainer.startAnimation(as);
        

		//开线程
		new Thread(new Runnable(){
			public void run(){
				try {
					Thread.sleep(100);//等待0.1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 

				// This message has arg1 66 and what 0, so uiHandler clears the hand animation and
				// then takes the default branch.
				Message msg = new Message();
				msg.arg1 = 66;				
				uiHandler.sendMessage(msg);
			}
		}).start();

	}

	private int remainingTimes = 0; //剩余摇一摇次数
	private TextView restText;
	
	/**
	 * Set to -1 in onCreate.
	 */
	private double bestAccuracy;
	private LocationClient locationClient = null;
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The arg1 66 messages from the helper threads only stop the hand animation; their
			// what is 0, so the switch goes to default and their null result is never used.
			if(msg.arg1 == 66)
			{
				sharkHeadView.clearAnimation();
			}
			
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			switch (msg.what) {
			case loadPresentWhat:       						
				if(result.isSuccess()){
					JSONObject jo = result.getJsonObject();
					try {
						JSONObject dd = jo.getJSONObject("datas");
						
						// Saves the server allowance to preferences and reads it back through
						// getPrizeNumTimes; remaining is total minus used, floored at 0. Total 5
						// and used 2 give 3; used 7 gives 0.
						if(dd != null && !dd.isNull("rocknum")){
							rockNum = dd.getInt("rocknum");
							AccountManager2.getInstance().getPrefs().edit().putInt("prize_numtimes", dd.getInt("prize_numtimes")).commit();
							
							totalTimes = AccountManager2.getInstance().getPrizeNumTimes();
							if(totalTimes >= rockNum){
								remainingTimes = totalTimes - rockNum;
							}else{
								remainingTimes = 0;
							}	
												
							
							restText.setText(MessageFormat.format(getString(R.string.njrhkyjkchi), remainingTimes));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(StoreSharkActivity.this, R.string.bdjxcc, Toast.LENGTH_SHORT).show();
					}

				} else {
					// On a failed load the remaining count keeps its value, 0 at start, so shaking
					// stays disabled.
					FileLogger.errorWithTag("", "login error:" + result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(StoreSharkActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}					
				
				break;
			case shakeWhat:
				Log.e("", "");
				// Reset first so the next shake is accepted whatever the outcome; the match sound
				// plays for wins and misses alike.
				shakeState = 0;
				playMatchSound();			
				if(result.isSuccess()){
					//修改UI显示				
					JSONObject jo = result.getJsonObject();
					try {
						JSONObject dd = jo.getJSONObject("datas");
							
						// The local count is incremented, not replaced; the server's rocknum only
						// goes to UserSession. Total 5 and rockNum 2 become 3, leaving 2.
						rockNum++;
						
						UserSession.getInstance().putInt("rocknum", dd.getInt("rocknum")); //摇一摇次数
						
						if(totalTimes >= rockNum){
							remainingTimes = totalTimes - rockNum;
						}else{
							remainingTimes = 0;
						}	
						Log.e("ce_rand+++++++++ ", dd.getString("ce_rand"));
	        		
						restText.setText(MessageFormat.format(getString(R.string.njrhkyjkchi), remainingTimes));
	        		

						
	        			// A string "null" in either field means no win: progress is hidden, the
	        			// no-match sound and a toast play, the animation clear is scheduled, and
	        			// the method returns before anything is stored.
	        			if(dd.getString("prize_bean").equals("null") || 
	        					dd.getString("exchange_bean").toString().equals("null")){
							progressLayout.setVisibility(View.GONE);
	        				playNoMatchSound();
	        				Toast.makeText(getApplicationContext(), R.string.hhdmzjg, Toast.LENGTH_LONG).show();
	        				
	        				//开线程
	        				new Thread(new Runnable(){
	        					public void run(){
	        						try {
	        							Thread.sleep(100);//等待0.1秒
	        						} catch (InterruptedException e) {
	        							e.printStackTrace();
	        						} 
	        						Message msg = new Message();
	        						msg.arg1 = 66;        				
	        						uiHandler.sendMessage(msg);
	        					}
	        				}).start();
	        				
	    					return;
	    				}
	        			
	        		
	        			String storeName = dd.getString("store_name");
	        			String memberName = dd.getString("member_name");
	        			playFireworkSound();
	        			// create perk item
	        			JSONObject prizeBeanJson = dd.getJSONObject("prize_bean");
	        			JSONObject exchangeBeanJson = dd.getJSONObject("exchange_bean");

	        			// The prize is shown before the exchange record is parsed, so a
	        			// JSONException after this point skips the remaining steps while the prize
	        			// stays on screen.
	        			prizeBean = new PresentBean(prizeBeanJson);
	        			showPrize(prizeBean);
	                    exchangeBean = new ExchangeRecord(exchangeBeanJson);
	                   
	                    // Store details from AccountManager2 replace the parsed ones before the
	                    // record is saved under the current store id.
	                    exchangeBean.storeName = AccountManager2.getInstance().getStoreName();
						exchangeBean.storeAddress = AccountManager2.getInstance().getStoreAddress();
						exchangeBean.storeTel = AccountManager2.getInstance().getStoreTel();
						exchangeBean.storeOwner = AccountManager2.getInstance().getStoreOwner();
	                    
	                    ExchangeDao.getInstance().insertExchange(getStoreId(), exchangeBean);
	        			
	        			// if is coupon prize, then add coupon record
	        			if(prizeBean.presentType == 3) {
	        			    JSONObject couponBeanJson = dd.getJSONObject("coupons_bean");
	        			    
	        			    couponsBean = new CouponInfo(couponBeanJson);
	        			    
	        			    MemberCouponsDao.getInstance().insertCoupon(getStoreId(), couponsBean);
	        			}
	        			
						// Bumps the local present counter, broadcasts the refresh action, then
						// notifies the sellers with the store and member names from the reply.
						AccountManager2.getInstance().setPresentNum(AccountManager2.getInstance().getPresentNum() + 1);
						
						Intent intent = newStoreIntentAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshexchange");
						sendBroadcast(intent);
						
	        			// send chat message to seller
	        			sendExchangeMessage(exchangeBean, storeName, memberName);
					
							
					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}
				else {
					progressLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), result.getDesc(), Toast.LENGTH_LONG).show();
					
					// A failed draw forces remaining to 0, so onShake refuses draws until a later
					// reply sets it again.
					remainingTimes = 0;
					restText.setText(MessageFormat.format(getString(R.string.njrhkyjkchi), remainingTimes));

				}				

				break;
			default:
				break;
			}
		}

	};

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 when the flag key is absent, which does not block shaking.
            receivedFlag = bundle.getInt("flag");
        }
    }


}
