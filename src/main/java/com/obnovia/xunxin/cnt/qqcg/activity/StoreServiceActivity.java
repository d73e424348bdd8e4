/*
 * Shows one store's service-center screen. onCreate fills the header rows (name, icon, signature,
 * main sale, address, phone) from the AccountManager2 singleton. It also starts a request whose
 * reply comes back to storeInfoHandler as MSG_STORE_INFO, and that handler renders the store
 * introduction HTML in a WebView. Taps on the rows all go through the single onClick switch, which
 * opens popups (main-sale text, QR code), the feedback screen, a map (after a location permission
 * check on API 23+), or a dial confirmation. The title bar's share button sends the shareText
 * field that loadStoreInfo builds, so initViews must run before loadStoreInfo, and shareText is
 * null until loadStoreInfo has run.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ApiResult;
import app.bean.StoreBean;
import app.session.AccountManager2;
import app.order.http.StoreRequestHandler;
import app.util.StringUtils2;
import app.util.SystemUtil;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionRationaleDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionTipHelper;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the five views wired in initViews share one onClick
 * switch keyed on view id.
 */
public class StoreServiceActivity extends BaseSearchActivity implements View.OnClickListener {
    /**
     * storeIcon is the header icon. qrcodeImage is reassigned every time showQrcodePopup inflates
     * a new popup, and generateShareQrcode draws into whichever popup was inflated last.
     */
    private ImageView storeIcon, qrcodeImage;
    private TextView storeNameText, addressText, telText, signText, mainSaleText;
    private LinearLayout introLayout;
    LinearLayout serviceTelLayout;
    private RelativeLayout addressLayout, telLayout, yijianLayout, qrcodeLayout ;
    private WebView introWebView;
    /**
     * This is the share message for the title bar button, built in loadStoreInfo. It holds the
     * channel template text followed by the language and source suffix.
     */
    private String shareText;
    /**
     * This is the store bean taken from AccountManager2. Its storeName and memberName fill the
     * three-argument share templates.
     */
    private StoreBean storeInfo;
    private String logTag = "StoreServiceActivity";
    private DisplayImageOptions imageOptions;
    /**
     * This what code is passed to StoreRequestHandler so the reply can be recognised.
     * storeInfoHandler acts only on messages carrying this value.
     */
    protected static final int MSG_STORE_INFO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there resolves
        // against this content view.
        setContentView(R.layout.store_service_activity);
        imageOptions = XunXinApplication.getStoreOptions();
        SecondTitleBar SecondTitleBar = getTitleBar();
        SecondTitleBar.setTitle(getString(R.string.fuwuzhongxin), Color.rgb(255, 255, 255));
        SecondTitleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SecondTitleBar.setRightButton(R.drawable.share_friend, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button reads shareText when it is clicked, not when the listener is
                // created. Passing a null image path makes shareContent send plain text.
                shareContent(getString(R.string.fenxiang), AccountManager2.getInstance().getStoreName(), shareText, null);
            }
        });
        SecondTitleBar.setRightBtnVisibility(View.VISIBLE);

        // initViews must come first, because loadStoreInfo writes into the view fields it assigns;
        // calling them the other way round would hit null views.
        initViews();
        loadStoreInfo();
    }

    private void initViews() {
        serviceTelLayout = findViewById(R.id.service_tel_ll);
        // The service phone row is forced visible in code, whatever the layout's default is.
        serviceTelLayout.setVisibility(View.VISIBLE);
        qrcodeLayout =  findViewById(R.id.store_service_qrcode);
        addressLayout = findViewById(R.id.store_service_address);
        telLayout = findViewById(R.id.store_service_tel);
        yijianLayout = findViewById(R.id.store_yijian_rl);
        addressText = findViewById(R.id.service_address_tv2);
        telText = findViewById(R.id.service_tel_tv2);
        storeIcon = findViewById(R.id.iv_store_icon);
        storeNameText = findViewById(R.id.tv_store_name);
        signText = findViewById(R.id.tv_store_sign);
        mainSaleText = findViewById(R.id.tv_store_main_sale);

        // Each id registered here must have a matching case in onClick, or its clicks are silently
        // ignored. All five currently do.
        addressLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        yijianLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        mainSaleText.setOnClickListener(this);

        // The introduction container stays at its layout default until storeInfoHandler shows it
        // for non-empty HTML or hides it for an empty string.
        introLayout = findViewById(R.id.wv_mixture_ll);
        introWebView = (WebView) findViewById(R.id.wv_mixture);
    }

    /**
     * Every link tapped inside the introduction loads in this same WebView. Returning true tells
     * the WebView the navigation has been handled here and needs no other handling.
     */
    private class WebUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * The network request is started first, and its reply arrives later on storeInfoHandler. The
     * header rows are then filled straight away from AccountManager2's stored values, so they show
     * even if the request fails.
     */
    private void loadStoreInfo() {
        StoreRequestHandler mHandler = new StoreRequestHandler(this, storeInfoHandler, MSG_STORE_INFO,
                getStoreId());
        mHandler.getStoreIntroduction();

        addressText.setText(AccountManager2.getInstance().getStoreAddress());
        // Concatenating an empty string turns the phone value into a String for setText.
        telText.setText(AccountManager2.getInstance().getStoreTel() + "");
        ImageLoader.getInstance().displayImage(AccountManager2.getInstance().getStoreLabel(), storeIcon);
        signText.setText(AccountManager2.getInstance().getSignaInfo());
        mainSaleText.setText(AccountManager2.getInstance().getDescription());
        storeNameText.setText(AccountManager2.getInstance().getStoreName());
        storeInfo = new StoreBean();
        // This replaces the bean created on the line above. Only the AccountManager2 instance is
        // kept and read below.
        storeInfo = AccountManager2.getInstance().getStoreInfo();

        // The default template takes three arguments: store name, member name and the download
        // link. With a download URL "U?a=1" and user id 42, the link argument becomes
        // "U?a=1&f=42&cl=0&pt=2". The link is joined with '&', not '?'.
        shareText = String.format(getResources().getString(R.string.share_cntmsg), storeInfo.storeName, storeInfo.memberName, AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        // The channel_id metadata is compared case-insensitively, and the first matching branch
        // replaces the default text. Channels 6, 11, 20, 31, 33, 44 and 27 use templates that take
        // only the link. Channels 1 and 8 keep the three-argument form. Any other value keeps the
        // default text.
        if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("6")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_jtjc), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("11")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_gjhz), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("20")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_zssj), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("31")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_xianzuo), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("33")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_zxb), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("44")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_moyin), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("27")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_xskjyx), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("1")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_qpyc), storeInfo.storeName, storeInfo.memberName, AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("8")) {
            shareText = String.format(getResources().getString(R.string.share_cntmsg_xungou), storeInfo.storeName, storeInfo.memberName, AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
        }

        // The suffix goes after the whole formatted message, not inside the link. With language
        // "en" the text ends "&l=en&sfrom=android", after whatever the template puts after its
        // link.
        shareText = shareText + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
    }

    /**
     * This receives StoreRequestHandler's reply. It reads the ApiResult from the "result"
     * Serializable in the message data before switching on the what code.
     */
    private Handler storeInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");

            switch (msg.what) {
                case MSG_STORE_INFO:
                    // On a failed result nothing changes, so the introduction container keeps its
                    // layout default.
                    if (result.isSuccess()) {
                        JSONObject json = result.getJsonObject();
                        try {
                            JSONObject data = json.getJSONObject("datas");
                            // A missing or JSON-null store_introduction leaves the container
                            // untouched. A present but empty string hides it.
                            if (!data.isNull("store_introduction")) {
                                String introduction = data.getString("store_introduction");
                                if (!StringUtils2.isEmptyOrNull(introduction)) {
                                    introLayout.setVisibility(View.VISIBLE);

                                    // The prepended style rule forces every image in the
                                    // introduction to the WebView's width, so wide pictures don't
                                    // need horizontal scrolling.
                                    String htmlDescription = "<style> img { width: 100% !important; } </style>" + introduction;
                                    WebSettings webSettings = introWebView.getSettings();
                                    // JavaScript and file access are both turned off for the
                                    // introduction HTML. The mixed-content setting is applied only
                                    // from Lollipop (API 21), where setMixedContentMode exists.
                                    webSettings.setJavaScriptEnabled(false);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                                    }

                                    webSettings.setAllowFileAccess(false);
                                    webSettings.setBuiltInZoomControls(true);
                                    // The HTML string is loaded directly, with "text/html" in
                                    // utf-8, instead of being fetched from a URL. The history URL
                                    // is empty.
                                    introWebView.loadDataWithBaseURL("about\uff1ablank", htmlDescription, "text/html", "utf-8", "");
                                    // The client is attached after the load call. It handles the
                                    // link taps that come later, not the initial data load.
                                    introWebView.setWebViewClient(new WebUrlClient());
                                } else {
                                    introLayout.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            // A parse error, such as a reply without a "datas" object, is only
                            // printed. The container keeps its previous visibility.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // This intent is used only by the feedback case and the pre-Marshmallow map branch. The
        // permission callback, the popups and the dialer each build their own.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_store_main_sale:
                showMainSalePopup();
                break;
            case R.id.store_yijian_rl:
                intent = newStoreIntent();
                // The intent from newStoreIntent() is pointed at StoreyijianActivity and given the
                // extra xunxin=1.
                intent.setClass(this, StoreyijianActivity.class);
                intent.putExtra("xunxin",1);
                startActivity(intent);
                break;
            case R.id.store_service_address:
                // From API 23 the map opens only from the first callback of the location
                // permission chain. The second callback shows the permission tip only when
                // hasAlwaysDeniedPermission returns true for the listed permissions. Below API 23 location permissions come
                // with the install, so the map opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(this)
                            .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                            .rationale(new PermissionRationaleDialog())
                            .onGranted(new Action(){
                                @Override
                                public void onAction(List<String> permissions) {
                                    // A map type of "2" opens GMapsActivity with only_main=1, and
                                    // any other value opens StoreMapActivity with no extra. The
                                    // pre-Marshmallow branch below repeats this rule, so changing
                                    // one means changing both.
                                    if(AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")){
                                        Intent intent = StoreServiceActivity.this
                                                .newStoreIntent(StoreServiceActivity.this,
                                                        GMapsActivity.class);
                                        intent.putExtra("only_main",1);
                                        startActivity(intent);
                                    }else {
                                        Intent intent = StoreServiceActivity.this.newStoreIntent(StoreServiceActivity.this, StoreMapActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }).onDenied(new Action(){
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(StoreServiceActivity.this, permissions)) {
                                PermissionTipHelper helper = new PermissionTipHelper(StoreServiceActivity.this);
                                helper.showPermissionTip(permissions);
                            }
                        }
                    }).start();
                } else {
                    if(AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")){
                        intent = StoreServiceActivity.this
                                .newStoreIntent(this,
                                        GMapsActivity.class);
                        intent.putExtra("only_main",1);
                        startActivity(intent);
                    }else{
                        intent = StoreServiceActivity.this.newStoreIntent(this, StoreMapActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.store_service_tel:
                // The number is not dialled here. dialCall first asks for confirmation in a
                // dialog.
                dialCall(AccountManager2.getInstance().getStoreTel());
                break;
            case R.id.store_service_qrcode:
                showQrcodePopup();
                break;
        }
    }

    /**
     * Inflates a new popup on every call and copies the header values into it. It assigns
     * qrcodeImage before generateShareQrcode draws into it. The width is the screen width minus
     * 100, so a 1080-wide screen gives 980.
     */
    private void showQrcodePopup() {

        // 创建弹出布局实例
        LayoutInflater factory = LayoutInflater.from(this);
        // 设置布局
        View popupV = null;
        popupV = factory.inflate(R.layout.pop_service_qrcode, null);
        qrcodeImage = (ImageView) popupV.findViewById(R.id.store_code);
        ImageView sotoreicon = (ImageView) popupV.findViewById(R.id.iv_store_icon);
        ImageView close = (ImageView) popupV.findViewById(R.id.iv_close);
        TextView storename = (TextView) popupV.findViewById(R.id.tv_store_name);
        TextView signature = (TextView) popupV.findViewById(R.id.tv_store_sign);
        TextView mainSale = (TextView) popupV.findViewById(R.id.tv_store_main_sale);
        ImageLoader.getInstance().displayImage(AccountManager2.getInstance().getStoreLabel(),
                sotoreicon);
        signature.setText(AccountManager2.getInstance().getSignaInfo());
        mainSale.setText(AccountManager2.getInstance().getDescription());
        storename.setText(AccountManager2.getInstance().getStoreName());

        // This must follow the qrcodeImage assignment above, because generateShareQrcode draws
        // into that field.
        generateShareQrcode();
        // 创建PopupWindow实例
        CntUtils.getScreenWidth(this);
        final PopupWindow popup = new PopupWindow(popupV, CntUtils.getScreenWidth(this) - 100,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true); // 设置PopupWindow可获得焦点
        // Setting a non-null background, together with focusable, lets an outside touch or the
        // back key close the popup on older Android versions.
        popup.setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow的背景

        // The activity window is dimmed to 0.4 before the popup appears. The dismiss listener
        // below restores it to 1 on every dismissal path: close icon, outside touch or back key.
        setWindowAlpha(this, 0.4f);

        popup.showAtLocation(popupV, Gravity.CENTER, 0, 0);

        // 关闭事件
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // The listener is registered after showAtLocation, but it still runs for the first
        // dismissal, because the popup cannot be dismissed before this method returns.
        popup.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                setWindowAlpha(StoreServiceActivity.this, 1f);
            }

        });

    }

    /**
     * Builds the same centered, dimming popup as showQrcodePopup, but shows only the store
     * description with a close icon. Its width rule and alpha restore work the same way.
     */
    private void showMainSalePopup() {

        // 创建弹出布局实例
        LayoutInflater factory = LayoutInflater.from(this);
        // 设置布局
        View popupV = null;
        popupV = factory.inflate(R.layout.pop_service_zhuying, null);
        TextView mainSale = (TextView) popupV.findViewById(R.id.zhuying);
        ImageView close = (ImageView) popupV.findViewById(R.id.iv_close);

        // The description is read again from AccountManager2 at open time, so it matches the
        // header row's source.
        mainSale.setText(AccountManager2.getInstance().getDescription());

        // 创建PopupWindow实例
        CntUtils.getScreenWidth(this);
        final PopupWindow popup = new PopupWindow(popupV, CntUtils.getScreenWidth(this) - 100,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true); // 设置PopupWindow可获得焦点
        popup.setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow的背景

        setWindowAlpha(this, 0.4f);

        popup.showAtLocation(popupV, Gravity.CENTER, 0, 0);

        // 关闭事件
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                setWindowAlpha(StoreServiceActivity.this, 1f);
            }

        });

    }

    /**
     * Builds the QR target from two store ids: getStoreId() goes into "id" and AccountManager2' store
     * id into "se". For example, with user 42 and language "en" the query ends
     * "&f=42&cl=0&se=<prefs id>&pt=2&l=en&sfrom=android". It writes into qrcodeImage, so it must
     * run only after showQrcodePopup has inflated the popup and assigned that field.
     */
    private void generateShareQrcode() {
        try {
            // The QR target is the store page URL on getStoreDomainUrl(), with the fixed
            // parameters type=store, s=10, cl=0 and pt=2 around the ids and the language.
            String shareQrcodeUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?type=store&id=" + getStoreId() + "&s=10"
                    + "&f=" + UserSession.getInstance().getUserId() + "&cl=0"
                    + "&se="
                    + AccountManager2.getInstance().getStoreId() + "&pt=2" + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";

            //检测当前渠道号
            String shareText = String.format(getResources().getString(R.string.share_cntmsg), AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            // This repeats loadStoreInfo's channel mapping, but the three-argument templates use
            // getStoreName and getStoreOwner. The local shareText declared above hides the field,
            // so the share button's text is not changed here.
            if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("6")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_jtjc), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("11")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_gjhz), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("20")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_zssj), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("31")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_xianzuo), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("33")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_zxb), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("44")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_moyin), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("27")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_xskjyx), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("1")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_qpyc), AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            } else if(SystemUtil.getMetaData(this, "channel_id").equalsIgnoreCase("8")) {
                shareText = String.format(getResources().getString(R.string.share_cntmsg_xungou), AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(), AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=0&pt=2");
            }

            shareText = shareText + "&l=" + UserSession.getInstance().getLanguage() + "&sfrom=android";
            // Only shareQrcodeUrl is encoded, with size argument 200. The share text built above
            // does not go into the code.
            Bitmap qrcode = QrCodeEncoder.createQrCode(shareQrcodeUrl, 200);
            qrcodeImage.setImageBitmap(qrcode);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the URL or encoding hides the QR image. The rest of the
            // popup still shows.
            qrcodeImage.setVisibility(View.GONE);
        }

    }

    /**
     * A non-empty imagePath that names an existing regular file is sent as image/jpg through
     * EXTRA_STREAM. A null or empty path sends text/plain. A non-empty path that is not an
     * existing file leaves the type unset. Subject and text are added in every case.
     */
    public void shareContent(String label, String subject, String content, String imagePath) {

        Intent share = new Intent(Intent.ACTION_SEND);

        if (imagePath != null && !imagePath.equals("")) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                share.setType("image/jpg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

        } else {
            share.setType("text/plain");

        }

        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, content);
        // setFlags replaces any flags already on the intent, leaving only NEW_TASK.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is titled with label, so the user picks the target app every time.
        startActivity(Intent.createChooser(share, label));
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // The alpha applies to the whole activity window: 0.4 makes it translucent behind a popup,
        // and 1 makes it opaque again.
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Changes to lp take effect only once it is written back with setAttributes.
        context.getWindow().setAttributes(lp);
    }

    private void dialCall(String phone) {
        // Wrapping the activity in AppBaseTheme gives the confirmation dialog that theme's look.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(StoreServiceActivity.this,
                R.style.AppBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textViewRoot = factory.inflate(R.layout.dialogview, null);
        TextView mTextView = (TextView) textViewRoot.findViewById(R.id.dialog_context);

        // The prompt is the boda string, then the number, then a question mark. For example, "123"
        // gives the boda text followed by "123?".
        mTextView.setText(getString(R.string.boda) + phone + "?");
        builder.setView(textViewRoot);
        builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The phone argument is captured by this inner listener, so it must stay
                // effectively final.
                Uri myPbookData = Uri.parse("tel:" + phone);

                Intent myDialerIntent = new Intent();

                // ACTION_VIEW on a tel: URI passes the number to an app that handles tel links,
                // rather than placing the call from this activity.
                myDialerIntent.setAction(Intent.ACTION_VIEW);

                myDialerIntent.setData(myPbookData);

                startActivity(myDialerIntent);
            }
        });
        builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mlertDialog = builder.create();
        // Outside touches do not close the dialog. Only the two buttons or the back key do.
        mlertDialog.setCanceledOnTouchOutside(false);
        mlertDialog.show();
    }
}
