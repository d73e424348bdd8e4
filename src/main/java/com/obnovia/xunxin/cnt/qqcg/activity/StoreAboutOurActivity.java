/*
 * Backs an "about" screen that shows the app version and legal links, and has rows for feedback,
 * sharing, a support call and an update check. The update check calls StoreService.checkForUpdate
 * on a worker thread. updateReceiver handles an "action.DownGengXin2" broadcast carrying a JSON
 * "response". After the user confirms and storage permission is granted, it queues the APK with
 * DownloadManager, and DownloadCompleteReceiver then opens the installer for the downloaded file.
 * The two receivers share the apkName and downloadUrl fields, and StoreInfo keeps a copy of the
 * APK name so the completion step can recover it when the field is empty. Both receivers are
 * registered in initViews and unregistered in onDestroy, so initViews must run before destruction.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.config.AppConfig;
import app.bean.StoreBean;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.StoreService;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionRationaleDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionTipHelper;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch on the view id serves every row that
 * initViews wires to this.
 */
public class StoreAboutOurActivity extends BaseSearchActivity implements View.OnClickListener {
	
	/**
	 * Passed to ConfirmDialog as its tag when the update dialog is built.
	 */
	private String logTag = "StoreAboutOurActivity";
	private LinearLayout huanyingLl, gongnengLl, bangzhuLl, gengxinLl, fenxiangLl, kefurexianLl;
	private LinearLayout wjdCopyrightLl;
	private TextView ourVersionTv;
	
	/**
	 * Set from the "url" key of the update response and read later by the permission callback;
	 * stays empty until an update reply arrives.
	 */
	private String downloadUrl = "";
	/**
	 * Built once in initViews from the account's download share URL, the user's account and fixed
	 * cl and pt parameters, then reused by every share.
	 */
	private String shareUrl;
	
	private Handler handler = new Handler();
	private DownloadManager downloadManager; 
	private DownloadCompleteReceiver downloadCompleteReceiver;
	private DownloadManager.Request downloadRequest; 
	/**
	 * File name of the APK being downloaded, taken from the text after the last slash in
	 * downloadUrl; the completion receiver looks the file up by this name.
	 */
	private String apkName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_aboutour_activity);
		
	    SecondTitleBar stb = this.getTitleBar();
	    stb.setTitle(getString(R.string.guangyuwomen), Color.rgb(255, 255, 255));
	    stb.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoreAboutOurActivity.this.finish();
			}
		});
		
		// initViews registers both receivers, so it must run before onDestroy can unregister them.
		initViews();
		
		emptyHook();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in initViews; Android throws
		// IllegalArgumentException for a receiver that was never registered, so these calls must
		// stay paired with that registration.
		this.unregisterReceiver(downloadCompleteReceiver);
		this.unregisterReceiver(updateReceiver);
	}
	
	private void initViews() {
		downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadCompleteReceiver = new DownloadCompleteReceiver();
		// Receives every completed download on the device; the receiver itself decides whether the
		// expected APK file is there.
		this.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		huanyingLl = (LinearLayout)this.findViewById(R.id.huanying_ll);
		gongnengLl = (LinearLayout)this.findViewById(R.id.gongneng_ll);
		bangzhuLl = (LinearLayout)this.findViewById(R.id.bangzhu_ll);
		gengxinLl = (LinearLayout)this.findViewById(R.id.gengxin_ll);
		ourVersionTv = (TextView)this.findViewById(R.id.our_version_tv);
		fenxiangLl = (LinearLayout)this.findViewById(R.id.fenxiang_ll);
		fenxiangLl.setVisibility(View.VISIBLE);
		kefurexianLl = (LinearLayout)this.findViewById(R.id.kefurexian_ll);
		wjdCopyrightLl = (LinearLayout)this.findViewById(R.id.wjd_copyright_ll);

		// On NameNotFoundException the version text keeps whatever the layout sets, and the rest
		// of setup continues.
		try{
			String currVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// For example, versionName "2.3" gives "V2.3" followed by the R.string.ban suffix.
			ourVersionTv.setText("V" + currVersion + getString(R.string.ban));
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).isOfflineMode();
		// The loop visits indices 0 and 1 once each, hiding the huanying row and then the gongneng
		// row.
		for(int a = 0; a < 2; a++){
			switch(a){
			case 0:
				huanyingLl.setVisibility(View.GONE);
				break;
			case 1:
				gongnengLl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
		kefurexianLl.setOnClickListener(this);
		bangzhuLl.setOnClickListener(this);
		gengxinLl.setOnClickListener(this);
		fenxiangLl.setOnClickListener(this);

		// For account "u1" the share base gets "&f=u1&cl=0&pt=2"; since the parameters start with
		// "&", they only form a valid query when the base already contains "?".
		shareUrl = AccountManager2.getInstance().getDownloadShareUrl()+ "&f=" + UserSession.getInstance().getUserAccount() + "&cl=0&pt=2";
		
		IntentFilter it2 = new IntentFilter();
		it2.addAction("action.DownGengXin2");
		// RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
		ContextCompat.registerReceiver(this, updateReceiver, it2, ContextCompat.RECEIVER_NOT_EXPORTED);
		TextView beiAnTv = (TextView) findViewById(R.id.beian_tv);
		
		TextView yonghuxieyiTv = (TextView) findViewById(R.id.yonghuxieyi_tv);
		yonghuxieyiTv.setText(R.string.yhfwxy);
		// LinkMovementMethod lets link spans in the agreement text respond to taps; the click
		// listener below opens the agreement page itself in WebViewActivity.
		yonghuxieyiTv.setMovementMethod(LinkMovementMethod.getInstance());
		yonghuxieyiTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent xieyiIt = new Intent();
				xieyiIt.setClass(StoreAboutOurActivity.this, WebViewActivity.class);
				xieyiIt.putExtra("title", getString(R.string.yhfwxy));
				// Both legal links share the same site base; this one uses "/user-agreement" and
				// then "/?cl=0&pt=2".
				String baseUrl = AppConfig.getWebsiteAppUrl() + "/user-agreement";
				xieyiIt.putExtra("weburl", baseUrl + "/?cl=0&pt=2");
				startActivity(xieyiIt);
			}
		});
		
		TextView yinsixieyiTv = (TextView) findViewById(R.id.yinsixieyi_tv);
		yinsixieyiTv.setText(R.string.yinsixieyi);
		yinsixieyiTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent xieyiIt = new Intent();
				xieyiIt.setClass(StoreAboutOurActivity.this, WebViewActivity.class);
				xieyiIt.putExtra("title", getString(R.string.yinsixieyi));
				// Built like the user agreement link but under the privacy sub-path.
				String baseUrl = AppConfig.getWebsiteAppUrl() + "/user-agreement/privacy";
				xieyiIt.putExtra("weburl", baseUrl + "/?cl=0&pt=2");
				startActivity(xieyiIt);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; ids without a case do nothing.
		switch(v.getId()){
		case R.id.huanying_ll:{
			startActivity(newStoreIntent(StoreAboutOurActivity.this, GuidePageActivity.class));
		}
		break;
		case R.id.gongneng_ll:{
			Intent gneIt = newStoreIntent(StoreAboutOurActivity.this, WebViewActivity.class);
			// The query carries account, cl=0, store id, language and the android source marker;
			// account "u1", store 7 and language "en" give
			// "...?f=u1&cl=0&se=7&pt=2&l=en&sfrom=android".
			String url = AppConfig.getWebsiteAppUrl() +"/user-help-android/?f=" 
					+ UserSession.getInstance().getUserAccount() + "&cl=" + 0 + "&se="+ AccountManager2.getInstance().getStoreId() 
					+ "&pt=2&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
			
			gneIt.putExtra("weburl", url);
			startActivity(gneIt);
		}
		break;
		case R.id.bangzhu_ll:{
			Intent yijianIt = newStoreIntent(StoreAboutOurActivity.this, StoreyijianActivity.class);
			yijianIt.putExtra("xunxin", 0);
			startActivity(yijianIt);
		}
		break;
		case R.id.gengxin_ll:{
			// The update request is sent only when an active network reports available; otherwise
			// a toast is shown and nothing else happens.
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) { 
				// The check runs off the main thread so the screen stays responsive while it
				// works.
				Thread t = new Thread(){
					public void run(){
						StoreService ss = new StoreService(StoreAboutOurActivity.this);
						ss.checkForUpdate(StoreAboutOurActivity.this.getStoreId(), 2);
					}
				};
				t.start();
			} else {
				 Toast.makeText(this, R.string.wlbkydqjcwl, Toast.LENGTH_SHORT).show();
			}

		}
		break;
		case R.id.fenxiang_ll:{
			StoreBean store = AccountManager2.getInstance().getStoreInfo();
			// The default message fills the share_cntmsg template with store name, member name and
			// shareUrl.
			String shareMsg = String.format(getResources().getString(R.string.share_cntmsg), 
					store.storeName, store.memberName, shareUrl); 
			// The channel_id manifest metadata, compared ignoring case, picks an alternate
			// template. Most listed channels use a template that takes only shareUrl, while "1"
			// and "8" keep the three-argument form. Any other value keeps the default.
			if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("6")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_jtjc), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("11")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_gjhz), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("20")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_zssj), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("31")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_xianzuo), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("33")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_zxb), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("44")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_moyin), 
						shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("27")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_xskjyx), 
						shareUrl); 
			}	else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("1")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_qpyc), store.storeName, store.memberName, shareUrl); 
			}else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("8")){
				shareMsg = String.format(getResources().getString(R.string.share_cntmsg_xungou), store.storeName, store.memberName, shareUrl); 
			}
			
			// Language and source parameters are appended to the very end of the message text,
			// after whatever the template put last.
			shareMsg += "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
			
			// A check on a fixed string chooses the path. When it reports empty, a plain-text
			// ACTION_SEND chooser is shown; otherwise ShareUtil builds a share with link, title,
			// message and image.
			if(StringUtils2.isEmptyOrNull("YOUR_WECHAT_APP_ID")){
				Intent it=new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, shareMsg);
				startActivity(Intent.createChooser(it, getString(R.string.fenxiang)+store.storeName+getString(R.string.gwdpy)));
			}else {
				// The link gets the same language and source suffix as the message.
				String baseUrl = shareUrl + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
				String labelURL = AccountManager2.getInstance().getStoreLabel();
				// Falls back to the store image when no store label URL is set.
				if(StringUtils2.isEmptyOrNull(labelURL)){
					labelURL = AccountManager2.getInstance().getStoreImg();
				}
				
				ShareUtil.ShareInit(this, baseUrl, store.storeName, shareMsg, labelURL);
				ShareUtil.UMShareOpen(this);
			}

		}
		break;
		case R.id.kefurexian_ll:{
			this.showCallDialog("05550123456");
		}
		break;
		default:
			break;
		}
	}
	
	
	/*下载更新*/
	private BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		// Turns the update reply into either a toast or a confirm dialog that can start the APK
		// download.
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Only the "action.DownGengXin2" action is handled, the one action the filter in
			// initViews admits.
			if(intent.getAction().equals("action.DownGengXin2")){
				try{				       
					// A parse failure or a missing update, features, url or version key lands in
					// the catch below and is only printed, so no dialog appears.
					JSONObject json = new JSONObject(intent.getStringExtra("response"));
					String update = json.getString("update");
					String currVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					// An update value of "0" only shows a toast; any other value, including
					// unexpected ones, builds the confirm dialog.
					if(update.equals("0")){
						 Toast.makeText(StoreAboutOurActivity.this, R.string.yszxbb, Toast.LENGTH_SHORT).show();
					}else{
						final String features = json.getString("features");
						downloadUrl = json.getString("url");
						final ConfirmDialog cm = new ConfirmDialog(StoreAboutOurActivity.this,logTag,1);
						cm.setTitle(StoreAboutOurActivity.this.getString(R.string.fxxbb)+json.getString("version")
								+StoreAboutOurActivity.this.getString(R.string.dsfgxw));
						// Empty or null features leave the message blank instead of showing the
						// prefix alone.
						if(StringUtils2.isEmptyOrNull(features)){
							cm.setMessage("");
						}else{
							cm.setMessage(StoreAboutOurActivity.this.getString(R.string.miaoshum)+features);
						}
						cm.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
								@Override
								public void onBtnClicked() {	
									
        							// Storage permissions are requested only after the user
        							// confirms. The download starts in onGranted, and a denial
        							// leaves the dialog open.
        							AndPermission.with(StoreAboutOurActivity.this)
        					        // 这个权限能合并进行申请。
        					        .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
        					        .rationale(new PermissionRationaleDialog())
        					        .onGranted(new Action() {
        					            @Override
        					            public void onAction(List<String> permissions) {
        					            	cm.dismiss();
        									downloadRequest = new DownloadManager.Request(Uri.parse(downloadUrl));
        									
        									// For example, "a/b/c.apk" gives "c.apk"; with no
        									// slash at all, lastIndexOf returns -1 and the whole
        									// URL becomes the name.
        									apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, 
        											downloadUrl.length());
        									System.out.println("apkName:" + apkName);
        									// Saved in StoreInfo so DownloadCompleteReceiver can
        									// recover the name when the field is empty.
        									StoreInfo.getInstance("").setUpdateApkName(apkName);
        									
        									// Removing an older file of the same name first keeps
        									// the new download at exactly apkName, which is the
        									// path the completion receiver checks.
        									if(StoreAboutOurActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).exists()){
        										new File(StoreAboutOurActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName).delete();
        									}
        									// The destination is the app-specific external
        									// Downloads directory, the same directory
        									// DownloadCompleteReceiver reads from.
        									downloadRequest.setDestinationInExternalFilesDir(StoreAboutOurActivity.this, Environment.DIRECTORY_DOWNLOADS, apkName);
        							      	downloadManager.enqueue(downloadRequest);     
        									
        					            }
        					        })
        					        .onDenied(new Action() {
        					            @Override
        					            public void onAction(List<String> permissions) {
        					                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        					                if (AndPermission.hasAlwaysDeniedPermission(StoreAboutOurActivity.this, permissions)) {
        					                    // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
        					                    new PermissionTipHelper(StoreAboutOurActivity.this).showPermissionTip(permissions);
        					                }
        					            }
        					        })
        					        .start();										
								}								
						},R.string.queding);
						cm.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
							@Override
							public void onBtnClicked() {
								cm.dismiss();								
							}								
						},R.string.quxiao);
						cm.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};	
	
	/**
	 * Shows a confirm dialog naming the number. Confirming opens a tel: URI with ACTION_VIEW,
	 * which hands the number to the dialer rather than placing the call directly.
	 */
	private void showCallDialog(final String numberCall) {
		ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);

		LayoutInflater inflater = LayoutInflater.from(this);
		// A null parent is passed because the inflated layout becomes the dialog's whole custom
		// view.
		View view = inflater.inflate(R.layout.dialogview, null);
		TextView tv1 = (TextView) view.findViewById(R.id.dialog_context);
		tv1.setText(this.getString(R.string.boda) + numberCall + "?");
		builder.setView(view);
		builder.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + numberCall);
						Intent it = new Intent();
						it.setAction(Intent.ACTION_VIEW);
						it.setData(uri);
						startActivity(it);
					}
				});
		builder.setNegativeButton(R.string.quxiao,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null)
							dialog.dismiss();
					}
				});

		AlertDialog ald = builder.create();
		// Taps outside do not dismiss the dialog; only its two buttons close it.
		ald.setCanceledOnTouchOutside(false);
		ald.show();
	}
	
	/**
	 * On each ACTION_DOWNLOAD_COMPLETE broadcast, opens the installer for the APK named apkName in
	 * the app's external Downloads directory.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
		        .equals(intent.getAction())) {
		    	
		    	// When apkName is empty here, the name saved in StoreInfo when the download was
		    	// queued is used instead.
		    	if(TextUtils.isEmpty(apkName)){
		    		apkName = StoreInfo.getInstance("").getUpdateApkName();
		    	}
		    	
		    	File apkFile = new File(StoreAboutOurActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName); 

				// If no file with that name exists nothing happens, so completions without a
				// matching file are ignored.
				if (apkFile.exists()) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					Uri apkURI = null;
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//7.0以上
					    // 参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件,即apk包的file类
						apkURI = FileProvider.getUriForFile(StoreAboutOurActivity.this, "com.obnovia.xunxin.cnt.qqcg.fileprovider", apkFile);
					    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
					    installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}else {
						apkURI = Uri.fromFile(apkFile);
					}
					// The package-archive MIME type makes the intent resolve to the system package
					// installer.
					installIntent.setDataAndType(apkURI, "application/vnd.android.package-archive");

					StoreAboutOurActivity.this.startActivity(installIntent);
				}
		    }
		  }
	}	
	
	private void emptyHook() {
		
	}
}
