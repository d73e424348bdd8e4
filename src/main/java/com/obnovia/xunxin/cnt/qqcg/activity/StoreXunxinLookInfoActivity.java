/*
 * Shows the current store's details from AccountManager2 (image, hours, description, per-distance
 * delivery amounts, coupon and flash-sale notices) together with a QR code that links to the store
 * and a share button. onCreate sets up the title bar and then runs initViews before showShopInfo,
 * because showShopInfo reads the storeInfo bean and fills the widgets that initViews binds.
 * Tapping the QR image saves the bitmap through saveQrBitmap and offers to open the saved file in
 * an image viewer. The share button passes the prepared text to shareContent, which opens a system
 * chooser. Builds whose channel_type meta-data is "2" hide the whole QR and share section.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * 关于商家
 *
 */
public class StoreXunxinLookInfoActivity extends BaseSearchActivity{

	protected static final String TAG="StoreXunxinLookInfoActivity";
	private ImageView storeImage;
	private TextView waisongYingyeTv;//外送营业时间
	private TextView timeYingyeTv;//营业时间
	private TextView contentTv;//店铺描述
	private TextView sendmoneyOneTv,sendmoneyTwoTv,sendmoneyThreeTv,sendmoneyFourTv;//起送费用
	private TextView shareTextView;
	private TextView shareButton;
	private View lineView;
	private ImageView qrCodeImage;
	private TextView qrcodeTv;//分享二维码提示语
	private Context context;//当前界面的上下文
	/**
	 * Set only when QR encoding succeeds in showShopInfo; the QR click handler passes it to
	 * saveQrBitmap.
	 */
	private Bitmap qrBitmap;//二维码Bitmap
	private String savedPicPath;//保存二维码路径
	private File picDir;
	private View loadingLayout;
	private String shareText = null;
	private StoreBean storeInfo;
	/**
	 * Holds the store name from AccountManager2; it goes into the QR dialog message and the saved
	 * PNG file name.
	 */
	private String shareTitle;
	/**
	 * Holds the store owner from AccountManager2, not the store name; it is used in the QR
	 * caption, the dialog message and the file name.
	 */
	private String storeName;
	private TextView registerCouponsTv;//注册发放优惠券
	private TextView tjCouponsTv;//推荐发放优惠券
	private TextView orderSendsharkTv;//下单立即发放秒杀次数
	/**
	 * Display options for the store image; they must be loaded before showShopInfo calls
	 * ImageLoader.
	 */
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_xunxininfo_activity);
		context=this;
		imageOptions= XunXinApplication.getDelayedGoodsOptions();
		SecondTitleBar mTitleBar = getTitleBar();
		mTitleBar.setTitle(getString(R.string.guanyushangjia), Color.rgb(255, 255, 255));
		mTitleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initViews must run first: showShopInfo reads storeInfo and writes to the views that
		// initViews finds.
		initViews();
		showShopInfo();
	}
	@Override
	protected void onResume() {
		// Hides the loading overlay each time the screen returns to the front; initViews has
		// already bound it in onCreate.
		loadingLayout.setVisibility(View.GONE);
		super.onResume();
	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		storeInfo=new StoreBean();
		// The new bean is replaced at once by the session's store bean, so the null check below
		// applies to the session value.
		storeInfo=AccountManager2.getInstance().getStoreInfo();
		// shareText is taken only when storeLabel is non-empty; otherwise it stays null.
		if(storeInfo!=null && !StringUtils2.isEmptyOrNull(storeInfo.storeLabel)){
			shareText=storeInfo.storeLabel;
		}
		loadingLayout = findViewById(R.id.loading_layout);
		storeImage = (ImageView) findViewById(R.id.store_img);
		timeYingyeTv = (TextView) findViewById(R.id.time_yingye_tv);
		waisongYingyeTv = (TextView) findViewById(R.id.waisong_yingye_tv);
		contentTv = (TextView) findViewById(R.id.xunxin_content_tv);
		qrCodeImage = (ImageView) findViewById(R.id.store_qrcode);
		sendmoneyOneTv=(TextView) findViewById(R.id.sendmoney_one_tv);
		sendmoneyTwoTv=(TextView) findViewById(R.id.sendmoney_two_tv);
		sendmoneyThreeTv=(TextView) findViewById(R.id.sendmoney_three_tv);
		sendmoneyFourTv=(TextView) findViewById(R.id.sendmoney_four_tv);
		shareButton=(TextView) findViewById(R.id.share_bt);
		lineView=findViewById(R.id.line);
		qrcodeTv=(TextView) findViewById(R.id.qrcode_tv);
		// Placeholder caption; showShopInfo replaces it with the formatted caption.
		qrcodeTv.setText(getString(R.string.smxmewmkytjg)+getString(R.string.dianpu));
		shareTextView=(TextView) findViewById(R.id.share_tv);
		orderSendsharkTv=(TextView) findViewById(R.id.order_sendshark_tv);
		String devChannelId = SystemUtil.getMetaData(context, "channel_type");
		// Channel type "2" hides the divider, QR caption, QR image, share hint and share button.
		if(devChannelId.equalsIgnoreCase("2")){
			lineView.setVisibility(View.GONE);
			qrcodeTv.setVisibility(View.GONE);
			qrCodeImage.setVisibility(View.GONE);
			shareTextView.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
		registerCouponsTv=(TextView) findViewById(R.id.register_coupons_tv);
		tjCouponsTv=(TextView) findViewById(R.id.tj_coupons_tv);

	}

	/**
	 * 加载商店信息
	 */
	private void showShopInfo() {
		// 取二维码的生成尺寸
		Point globalSize = SystemUtil.getScreenSize(context);
		shareTitle=AccountManager2.getInstance().getStoreName();
		// storeName receives the owner here, so both the caption and the file name use the owner
		// value.
		storeName=AccountManager2.getInstance().getStoreOwner();
		String msg=getResources().getString(R.string.share_cntmsg);
		// The default template receives the store name, the member name and the download URL with
		// f set to the user id, cl=0 and pt=2.
		msg=String.format(msg, storeInfo.storeName,storeInfo.memberName,AccountManager2.getInstance().getDownloadShareUrl()+"&f="+ UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		// channel_id picks the share template. Channels 6, 11, 20, 31, 33 and 44 use templates
		// that take only the URL. Channels 1 and 8 use templates that take the store name, the
		// member name and the URL. Channel 27 and any other value keep the default message. The
		// meta-data is read again in each branch.
		if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("6")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_jtjc),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("11")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_gjhz),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("20")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_zssj),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("31")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_xianzuo),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("33")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_zxb),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("44")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_moyin),AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("27")){
			//该渠道使用默认分享文案
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("1")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_qpyc), storeInfo.storeName,storeInfo.memberName,AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}else if(SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("8")){
			msg=String.format(getResources().getString(R.string.share_cntmsg_xungou), storeInfo.storeName,storeInfo.memberName,AccountManager2.getInstance().getDownloadShareUrl()+"&f="+UserSession.getInstance().getUserId()+"&cl=0"+"&pt=2");
		}
		// The suffix is added to the end of the whole formatted message, so it extends the URL
		// only when the template ends with the URL.
		String shareContent=msg+"&sfrom=android";
		// MessageFormat fills the caption with the app name, the owner and the shop word, in that
		// order.
		qrcodeTv.setText(MessageFormat.format(getString(R.string.y_syszgewmd), getString(R.string.appname),storeName, getString(R.string.dianpu)));
		// The label image has priority. storeImg is shown only when storeLabel is empty or null.
		if(StringUtils2.isEmptyOrNull(storeInfo.storeLabel)){
			ImageLoader.getInstance().displayImage(storeInfo.storeImg, storeImage,imageOptions);
		}else{
			ImageLoader.getInstance().displayImage(storeInfo.storeLabel, storeImage,imageOptions);
		}
		// The flash-sale line appears only for a positive orderSharkNum; the format receives the
		// money amount, the count and the currency unit.
		if(storeInfo.orderSharkNum>0){
			orderSendsharkTv.setVisibility(View.VISIBLE);
			orderSendsharkTv.setText(MessageFormat.format(getString(R.string.ddm_ys_cyj), storeInfo.orderSharkMoney,storeInfo.orderSharkNum,AccountManager2.getInstance().getCurrencyUnit()));
		}else{
			orderSendsharkTv.setVisibility(View.GONE);
		}
		timeYingyeTv.setText(getString(R.string.yingyeshijiankk)+storeInfo.storeWorkingTime);
		waisongYingyeTv.setText(getString(R.string.waisongshijiankk)+storeInfo.storeSendTime);
		// With no distance info, all four tiers show the same calculateDeliveryFee result followed
		// by the currency unit.
		if(StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getDistanceInfo())){
			sendmoneyOneTv.setText(getString(R.string.sbmynqsjm)+AccountManager2.getInstance().calculateDeliveryFee()+AccountManager2.getInstance().getCurrencyUnit());
			sendmoneyTwoTv.setText(getString(R.string.wbmynqsjm)+AccountManager2.getInstance().calculateDeliveryFee()+AccountManager2.getInstance().getCurrencyUnit());
			sendmoneyThreeTv.setText(getString(R.string.yqmynqsj)+AccountManager2.getInstance().calculateDeliveryFee()+AccountManager2.getInstance().getCurrencyUnit());
			sendmoneyFourTv.setText(getString(R.string.yqmywqsjm)+AccountManager2.getInstance().calculateDeliveryFee()+AccountManager2.getInstance().getCurrencyUnit());
		}else{
			if(storeInfo.goodsList!=null){
				// Tiered amounts need at least four entries; with three or fewer, all four tier
				// views keep their layout text.
				if(storeInfo.goodsList.size()>3){
					// Tier one is the 300 m entry. Index 0 is tried first, then the first entry
					// with distance 300 in the list. With distances [500,300,1000,1000], index 0
					// fails and the scan picks entry 1. If no entry matches, the text stays
					// unchanged.
					if(storeInfo.goodsList.get(0).distance!=300){//按照m为单位
						for (int i = 0; i < storeInfo.goodsList.size(); i++) {
							if(storeInfo.goodsList.get(i).distance==300){
								sendmoneyOneTv.setText(getString(R.string.sbmynqsjm)+storeInfo.goodsList.get(i).money+AccountManager2.getInstance().getCurrencyUnit());
								break;
							}
						}
					}else{
						sendmoneyOneTv.setText(getString(R.string.sbmynqsjm)+storeInfo.goodsList.get(0).money+AccountManager2.getInstance().getCurrencyUnit());
					}
					// Tier two is the 500 m entry, found the same way. In the [500,300,...]
					// example, index 1 is 300, so the scan picks entry 0.
					if(storeInfo.goodsList.get(1).distance!=500){
						for(int i = 0; i < storeInfo.goodsList.size(); i++) {
							if(storeInfo.goodsList.get(i).distance==500){
								sendmoneyTwoTv.setText(getString(R.string.wbmynqsjm)+storeInfo.goodsList.get(i).money+AccountManager2.getInstance().getCurrencyUnit());
								break;
							}
						}
					}else{
						sendmoneyTwoTv.setText(getString(R.string.wbmynqsjm)+storeInfo.goodsList.get(1).money+AccountManager2.getInstance().getCurrencyUnit());
					}
					// Tier three is the first 1000 m entry; index 2 is tried first, and isMore is
					// not checked.
					if(storeInfo.goodsList.get(2).distance!=1000){
						for(int i = 0; i < storeInfo.goodsList.size(); i++) {
							if(storeInfo.goodsList.get(i).distance==1000){
								sendmoneyThreeTv.setText(getString(R.string.yqmynqsj)+storeInfo.goodsList.get(i).money+AccountManager2.getInstance().getCurrencyUnit());
								break;
							}
						}
					}else{
						sendmoneyThreeTv.setText(getString(R.string.yqmynqsj)+storeInfo.goodsList.get(2).money+AccountManager2.getInstance().getCurrencyUnit());
					}
					// Tier four needs distance 1000 and isMore equal to 1. The scan below applies
					// the same test, so a plain 1000 m entry is never picked for this tier.
					if(storeInfo.goodsList.get(3).distance==1000 && storeInfo.goodsList.get(3).isMore==1){
						sendmoneyFourTv.setText(getString(R.string.yqmywqsjm)+storeInfo.goodsList.get(3).money+AccountManager2.getInstance().getCurrencyUnit());
					}else{
						for(int i = 0; i < storeInfo.goodsList.size(); i++) {
							if(storeInfo.goodsList.get(i).distance==1000 && storeInfo.goodsList.get(i).isMore==1){
								sendmoneyFourTv.setText(getString(R.string.yqmywqsjm)+storeInfo.goodsList.get(i).money+AccountManager2.getInstance().getCurrencyUnit());
								break;
							}
						}
					}
				}
			}
		}
		//注册特优惠券
		if(storeInfo.registerCoupons!=0){
			// A nonzero registerCoupons value shows the registration coupon line with its info
			// text; zero hides it.
			registerCouponsTv.setVisibility(View.VISIBLE);
			registerCouponsTv.setText(getString(R.string.sjzcyhsm)+storeInfo.registerCouponsInfo);
		}else{
			registerCouponsTv.setVisibility(View.GONE);
		}
		//推荐新用户获赠优惠券
		if(storeInfo.recommendCoupons!=0){
			// Same rule for the referral coupon: nonzero shows recommendCouponsInfo, zero hides
			// the line.
			tjCouponsTv.setVisibility(View.VISIBLE);
			tjCouponsTv.setText(getString(R.string.tjsjzcyhsm)+storeInfo.recommendCouponsInfo);
		}else{
			tjCouponsTv.setVisibility(View.GONE);
		}

		contentTv.setText(storeInfo.description);
		//分享二维码链接
		String gqhclUrl=AccountManager2.getInstance().getStoreDomainUrl()+"/index.php?type=store&id="+ getStoreId()+"&s=11"+"&f="+ UserSession.getInstance().getUserId()+"&cl=0"
				+"&se="+AccountManager2.getInstance().getStoreId()+"&pt=2"+"&sfrom=android";
		// The QR link carries two store ids: id from getStoreId() and se from AccountManager2. It is
		// encoded at screen width. On WriterException qrBitmap stays null and the image view keeps
		// its layout content.
		try {
			qrBitmap = QrCodeEncoder.createQrCode(gqhclUrl,
					globalSize.x);
			qrCodeImage.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		qrCodeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap calls saveQrBitmap. Once the file exists, it returns the existing path
				// without writing again.
				savedPicPath = saveQrBitmap(qrBitmap);
				if(savedPicPath==null){
					// A null path means the storage was not mounted or the write failed; only a
					// toast is shown.
					Toast.makeText(context, getString(R.string.myzdsdkdwfdkgewmdml), Toast.LENGTH_SHORT).show();
				}else{
					final File picFile=new File(savedPicPath);
					final ConfirmDialog dialog = new ConfirmDialog(context, "StoreXunxinLookInfoActivity", 1);
					// The message is filled with the same folder-name literal that saveQrBitmap
					// uses, plus shareTitle and storeName, which make up the file name.
					dialog.setMessage(MessageFormat.format(getString(R.string.tpwysdkz_lmw), "\u56fe\u5e93", shareTitle,storeName));
					dialog.setTitle("");
					dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

						@Override
						public void onBtnClicked() {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// NEW_TASK is added along with a default-category ACTION_VIEW for the
							// image.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(picFile), "image/*");
							startActivity(intent);
						}
					}, R.string.queding);
					dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {

						@Override
						public void onBtnClicked() {
						}
					}, R.string.quxiao);
					dialog.show();
				}
			}
		});
		// The share text is stored on the button's tag and read back in the click handler.
		shareButton.setTag(shareContent);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The subject is the store name, fetched at click time. A null image path makes
				// shareContent send plain text.
				shareContent(getString(R.string.fenxiang),AccountManager2.getInstance().getStoreName(),(String)v.getTag() ,null);
			}
		});
	}

	/**
	 * 保存二维码图片
	 * @param bitmap
	 * @return
	 */
	public String saveQrBitmap(Bitmap bitmap){
		// Returns the saved file's path, or null when external storage is not mounted or the write
		// does not produce a file.
		String imgPath=null;
		String sdStatus=Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
			// The folder sits under the pictures directory. mkdir creates only this last level, so
			// it needs the parent to exist.
			String dirPath=SystemUtil.getPicturesDirectory()+File.separator+"\u56fe\u5e93"+File.separator;
			picDir=new File(dirPath);
			if(!picDir.exists() && !picDir.isDirectory()){
				picDir.mkdir();
			}
			// The file name joins shareTitle and storeName; for example, "A" and "B" give
			// "AB.png". The same store therefore always maps to the same file.
			File pic=new File(dirPath, shareTitle+storeName+".png");
			// An existing file is returned as it is, without rewriting, so a changed bitmap is not
			// saved under the same name.
			if(!pic.exists()){
				FileOutputStream fos=null;
				try {
					fos=new FileOutputStream(pic);
					// PNG is lossless, so Android ignores the quality value of 90 for this format.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					// The path is returned only if the file exists after the write.
					if(pic.exists()){
						imgPath=pic.toString();
					}else{
						imgPath=null;
					}
				} catch (FileNotFoundException e) {
					// When the stream cannot be opened, nothing is written and imgPath stays null.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					imgPath=null;
					// A partial file is deleted so the next call writes again instead of returning
					// the broken file through the exists branch.
					pic.delete();
				} finally {
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				imgPath=pic.toString();
			}
		}else{
			imgPath=null;
		}
		return imgPath;
	}

	/**
	 * 分享
	 * @param activityTitle 标题
	 * @param msgTitle 消息标题
	 * @param msgText 消息内容
	 * @param imgPath 图片路径，不分享图片则传null
	 */
	public void shareContent(String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With no image path, only text is sent.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			// If the path does not name an existing file, neither a type nor a stream is set, and
			// only the subject and text are added.
			if (f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick the target app and uses activityTitle as its heading.
		startActivity(Intent.createChooser(intent, activityTitle));
	}
}
