/*
 * Runs a camera scan screen that decodes barcodes and QR codes and routes each decoded text by the
 * "type" extra read in onCreate: send_goods, focus_biz, shop_cart, or all, which is also the
 * fallback. The lifecycle methods open and close the camera through CameraManager and keep a
 * CaptureHandler in decoder while decoding runs. handleDecode and onActivityResult both pass text
 * to handleScanResult, which finishes with a result, opens another screen, shows a dialog that
 * restarts decoding, or starts a GoodsSyncTask or StoreMemberApi request. Each request's reply
 * arrives in ResultHandler under one of the MSG_ codes, and fields such as lastScanCode,
 * currentGoods, storeInfo and storeId carry state from the request to its reply.
 */
package com.obnovia.xunxin.capture.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.bean.ActiveGoods;
import app.bean.GoodsBean2;
import app.bean.KeyValue;
import app.bean.StoreBean;
import app.store.dao.ActiveDao;
import app.store.dao.GoodsDao;
import app.store.db.DbManager;
import app.order.http.GoodsSyncTask;
import app.order.http.StoreMemberApi;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.CommonUtil;
import app.util.StringUtils2;
import app.util.ToastUtil;

import base.kit.scan.core.decode.CaptureHandler;
import base.kit.scan.core.decode.InactivityTimer;

import callback.GoodsStockCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.view.ViewfinderView;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreConfirmOrderActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsScanDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainBaseStoreActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.ScanGoodsHistoryActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreConfirmActivity;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.TypeChoosePopup;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans barcodes and QR codes and handles the scanned text according to the scan type
 * the activity was started with.
 */
public class CaptureActivity extends BaseSearchActivity implements SurfaceHolder.Callback {

    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate in playBeepAndVibrate after
     * each decode.
     */
    private static final long VIBRATE_MS = 200L;

    /**
     * Message codes shared by the request objects and ResultHandler.handleMessage; each request
     * gets one as its reply code and the handler switches on msg.what. onDestroy removes pending
     * messages for each code.
     */
    private static final int MSG_STORE_LOOKUP = 0;
    private static final int MSG_CODE_LOOKUP = 1;
    private static final int MSG_GIFT = 2;
    private static final int MSG_CART_LIST = 3;


    private static final String CLASS_TAG = "CaptureActivity";
    /**
     * Holds the active decode handler. onPause quits and nulls it, and initCamera only creates one
     * when it is null. Each dialog that resumes scanning, and resumeScan itself, assigns a fresh
     * instance.
     */
    private CaptureHandler decoder;

    private ViewfinderView viewfinder;
    /**
     * Tracks whether the preview surface exists. onResume uses it to choose between opening the
     * camera directly and waiting for surfaceCreated; surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    /**
     * Passed unchanged to every CaptureHandler built here. onResume resets both this and
     * characterSet to null, and nothing shown assigns other values.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Set in onResume to true only when the ringer mode is normal. initBeep and playBeepAndVibrate
     * both check it, so a silent or vibrate ringer means no player is built and no beep plays.
     */
    private boolean playBeep;
    /**
     * Volume for both stereo channels of the beep player, on MediaPlayer's 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrateOnScan;

    /**
     * Progress overlay. It is shown before each remote lookup and hidden by ResultHandler when the
     * reply arrives.
     */
    private View loadingLayout;

    /**
     * Text of the barcode sent for a remote lookup. ResultHandler reads it when building the
     * barcode extra, the digits-only failure dialog, and the ClickCopyActivity fallback.
     */
    private String lastScanCode;
    /**
     * Goods the spec popup works on. It is set before a MSG_CART_LIST request and replaced by the
     * goods the popup returns in onSelectTag.
     */
    private GoodsBean2 currentGoods;

    private View permissionTipLayout;        //申请权限布局

    private Button cancelButton;        //取消
    private Button manualInputButton;    //手输
    private LinearLayout goodsDetailImg;//商品详情
    private LinearLayout focusBizImg;//切换商家
    private LinearLayout onlyFocusBizImg;//关注
    private LinearLayout onlyAddToCartImg;//加入购物车
    private LinearLayout sendGoodsImg;//派货
    private LinearLayout onlyGoodsDetailImg;//商品详情

    public static CaptureActivity activeInstance;
    /**
     * Mirrors the torch mode last written to the camera parameters. The flash button flips it, so
     * it can drift if the camera is reopened with different settings.
     */
    private boolean flashOn = false;                        //闪光灯状态

    private Camera camera;
    private Camera.Parameters cameraParams;

    /**
     * Parses goods_id with Long.valueOf, which throws NumberFormatException for a non-numeric id.
     * It then tries the current store's local goods table first and the active-goods table second.
     * A local or active match starts a spec request whose reply opens the selection popup, and the
     * id is recorded as a recent scan. With no match it opens GoodsDetailActivity and passes only
     * the id.
     */
    public void jumpToGoodsDetail(String goods_id) {
        long itemid = Long.valueOf(goods_id);
        currentGoods = GoodsDao.getInstance().fetchOneGoodsByStoreAndId(getStoreId(), itemid);
        // A notFound value of 1 marks a placeholder row, so it is treated the same as no row.
        if (currentGoods == null || currentGoods.notFound == 1) {
            ActiveGoods activeGoods = ActiveDao.getInstance().getByGoodsId(itemid);
            Bundle b = new Bundle();
            if (activeGoods == null) {
                b.putString("goods_id", "" + itemid);
                Intent i = newStoreIntent(this, GoodsDetailActivity.class);
                i.putExtras(b);
                startActivity(i);
            } else {
                b.putSerializable("ActiveBean", activeGoods);
                // The active-goods record is wrapped in a GoodsBean2 so the MSG_CART_LIST popup
                // and the cart calls can work on it like local goods.
                currentGoods = new GoodsBean2(activeGoods);
                new GoodsSyncTask(CaptureActivity.this, resultHandler, MSG_CART_LIST, getStoreId()).getGoodsSpec(String.valueOf(currentGoods.goodsId));
                saveRecentGoodsId(currentGoods.goodsId);
            }
        } else {
            new GoodsSyncTask(CaptureActivity.this, resultHandler, MSG_CART_LIST, getStoreId()).getGoodsSpec(String.valueOf(currentGoods.goodsId));
            saveRecentGoodsId(currentGoods.goodsId);
        }
    }
    //手输结果返回

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the manual-input button in onResume starts
        // ManuallyEnterActivity with. The typed text goes through handleScanResult with an empty
        // format string. An empty format would fail the QR_CODE check in the focus_biz branch, but
        // onCreate hides the manual button for focus_biz and send_goods.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String result = data.getStringExtra("result");
                    // A true return means the typed text itself should be returned to the caller
                    // as "result" and this screen closed.
                    if (handleScanResult(result, "")) {
                        Intent resultData = new Intent();
                        Bundle b = new Bundle();
                        b.putString("result", data.getStringExtra("result"));
                        resultData.putExtras(b);
                        setResult(RESULT_OK, resultData);
                        finish();
                    }
                    break;
            }
        }
    }

    public ViewfinderView getViewfinder() {
        return viewfinder;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.notice_camera_activity);
        // CameraManager must be initialised with this context before onResume or surfaceCreated
        // calls CameraManager.get() to open the driver.
        CameraManager.init(this);
        permissionTipLayout = findViewById(R.id.quan_xian_ti_shi_ll);
        loadingLayout = findViewById(R.id.loading_layout);

        viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);

        //取消
        cancelButton = (Button) findViewById(R.id.btn_cancel_scan);

        //手输
        manualInputButton = (Button) findViewById(R.id.btn_shoushu);

        goodsDetailImg = (LinearLayout) findViewById(R.id.goods_detail_img);

        focusBizImg = (LinearLayout) findViewById(R.id.foucs_biz_img);

        onlyFocusBizImg = (LinearLayout) findViewById(R.id.only_foucs_biz_img);

        onlyAddToCartImg = (LinearLayout) findViewById(R.id.only_add_to_cart_img);

        sendGoodsImg = (LinearLayout) findViewById(R.id.only_send_goods_img);

        onlyGoodsDetailImg = (LinearLayout) findViewById(R.id.only_goods_detail_img);

        // Starts false so that the first onResume installs the surface callback rather than
        // opening a camera with no surface yet.
        hasSurface = false;

        // A static reference to the latest instance, used as the Context for dialogs and sync
        // tasks started from the static ResultHandler; onDestroy clears it.
        activeInstance = this;//调用静态

        //判断触发扫一扫主界面的类型
        scanType = getIntent().getStringExtra("type");
        // Picks which bottom action bar is visible for the scan type. The focus_biz and send_goods
        // types also hide the manual-input button. The focus_biz and shop_cart types tell the
        // viewfinder which type is active.
        if (scanType != null && scanType.equalsIgnoreCase("focus_biz") && !addBizMode) {
            goodsDetailImg.setVisibility(View.GONE);
            focusBizImg.setVisibility(View.GONE);
            onlyFocusBizImg.setVisibility(View.VISIBLE);
            viewfinder.setType(scanType);
            manualInputButton.setVisibility(View.GONE);
        } else if (scanType != null && scanType.equalsIgnoreCase("shop_cart")) {
            goodsDetailImg.setVisibility(View.GONE);
            focusBizImg.setVisibility(View.GONE);
            onlyAddToCartImg.setVisibility(View.VISIBLE);
            viewfinder.setType(scanType);
        } else if (scanType != null && scanType.equalsIgnoreCase("send_goods")) {
            goodsDetailImg.setVisibility(View.GONE);
            focusBizImg.setVisibility(View.GONE);
            sendGoodsImg.setVisibility(View.VISIBLE);
            manualInputButton.setVisibility(View.GONE);
        } else {
            // addBizMode is a field initialised further down in the class. Field initialisers run
            // before onCreate, so here it still holds its initial value.
            if (addBizMode) {
                goodsDetailImg.setVisibility(View.GONE);
                focusBizImg.setVisibility(View.GONE);
                onlyGoodsDetailImg.setVisibility(View.VISIBLE);
            }
            // Any null or unknown type is normalised to "all" here. handleScanResult relies on
            // this, because its chain of equalsIgnoreCase calls has no null check and no final
            // else.
            scanType = "all";
        }
        inactivityTimer = new InactivityTimer(this);

        lightLayout = (LinearLayout) findViewById(R.id.kaideng_ll);

        SecondTitleBar title_bar = this.getTitleBar();
        title_bar.setTitle(getString(R.string.saoyisao), Color.rgb(0xff, 0xff, 0xff));//颜色白色
        title_bar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        title_bar.setRightText(getString(R.string.saomalishi), new View.OnClickListener() {
            public void onClick(View v) {
                ScanGoodsHistoryActivity.start(CaptureActivity.this);
            }
        });


        lightImage = (ImageView) findViewById(R.id.btn_light);
        // Toggles the torch by reading the current camera parameters, changing only the flash
        // mode, and writing them back. The icon and flashOn are updated on the same path. If no
        // camera is open, or reading or writing the parameters throws, the screen shows a toast
        // and closes.
        lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera = CameraManager.getCamera();
                if (camera != null) {
                    try {
                        cameraParams = camera.getParameters();
                        if (cameraParams != null) {
                            if (flashOn) {
                                lightImage.setImageResource(R.drawable.light_close);
                                cameraParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(cameraParams);
                                flashOn = false;
                            } else {
                                lightImage.setImageResource(R.drawable.light_open);
                                cameraParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(cameraParams);
                                flashOn = true;
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(CaptureActivity.this, R.string.wffwsxt, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.wffwsxt, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        // Without camera permission, the tip layout stays visible and the settings dialog is
        // offered. onResume still runs afterwards and tries to open the camera, and initCamera
        // returns quietly if that fails.
        if (!hasCameraPermission()) {//判断权限
            permissionTipLayout.setVisibility(View.VISIBLE);
            showPermissionDialog();
        }
    }

    private ImageView lightImage;                                    //闪光灯图标
    private LinearLayout lightLayout;                                   //闪光灯布局
    private String scanType;
    private String storeId;

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer, then drops queued replies for all four message codes so that
        // ResultHandler cannot act on this instance after destruction.
        inactivityTimer.shutdown();
        resultHandler.removeMessages(MSG_STORE_LOOKUP);
        resultHandler.removeMessages(MSG_GIFT);
        resultHandler.removeMessages(MSG_CODE_LOOKUP);
        resultHandler.removeMessages(MSG_CART_LIST);
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        // Clears the static reference only when it still points at this instance, so a newer
        // CaptureActivity that has already replaced it keeps its own value.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops decoding before the camera driver is closed. decoder is set to null so that
        // initCamera in the next onResume or surfaceCreated builds a new one.
        super.onPause();
        if (decoder != null) {
            decoder.quitSynchronously();
            decoder = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * Nothing in the shown code sets this to true, so the addBizMode branches in onCreate and
     * handleScanResult depend on its initial value.
     */
    private boolean addBizMode = false;
    /**
     * Store parsed from a MSG_STORE_LOOKUP reply. handleScanResult sets it to null before each
     * store request so that the handler's null check reflects only the new reply.
     */
    private StoreBean storeInfo = null;
    private ResultHandler resultHandler = new ResultHandler(this);
    /**
     * Formats prices with exactly two decimals, for example 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    @Override
    protected void onResume() {
        // Opens the camera straight away if the surface survived the pause. Otherwise it registers
        // this activity as the surface callback and lets surfaceCreated open it. It also resets
        // the decode options, rebuilds the beep settings from the ringer mode, and attaches the
        // cancel and manual-input listeners.
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android versions, where
            // surfaces set it up automatically. Older camera previews required it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeep only builds a player when playBeep is true and none exists yet, so repeated
        // resumes reuse the same MediaPlayer.
        initBeep();
        vibrateOnScan = true;

        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 手输
        manualInputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = newStoreIntent();
                i.setClass(CaptureActivity.this, ManuallyEnterActivity.class);
                // Request code 0 is the one onActivityResult matches to handle the typed text.
                startActivityForResult(i, 0);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated call from opening the camera again while the
        // flag is already set.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
    }

    /**
     * Static nested handler that holds the activity through a WeakReference, so a queued reply
     * does not keep a destroyed activity reachable. Each branch reads the activity and an
     * ApiResult stored under "result" in the message data.
     */
    static class ResultHandler extends Handler {

        WeakReference<CaptureActivity> activityRef;

        ResultHandler(CaptureActivity activity) {
            activityRef = new WeakReference<CaptureActivity>(activity);
        }

        /**
         * Dispatches on msg.what. MSG_STORE_LOOKUP joins or switches store, MSG_CODE_LOOKUP shows
         * barcode details, MSG_CART_LIST builds the spec popup, and MSG_GIFT does nothing. Every
         * branch dereferences the ApiResult first, so each message must carry one.
         */
        public void handleMessage(Message msg) {

            CaptureActivity activity = activityRef.get();
            ApiResult res = (ApiResult) (msg.getData()
                    .getSerializable("result"));

            switch (msg.what) {
                // On success, parses datas.store[0] into storeInfo and computes its distance from
                // the session's current longitude and latitude. store_yz decides the next screen:
                // a value of 1 opens StoreConfirmActivity, and any other value asks through a
                // dialog before switching to the store. On failure it shows the server message and
                // closes.
                case MSG_STORE_LOOKUP:
                    if (res.isSuccess()) {
                        // handle the resp;
                        activity.loadingLayout.setVisibility(View.GONE);
                        JSONObject jData = res.getData();
                        Double x = activity.imManager.getLongitude();
                        Double y = activity.imManager.getLatitude();
                        int isStoreYz = 0;
                        try {
                            if (!jData.isNull("datas")) {
                                jData = jData.getJSONObject("datas");

                                if (!jData.isNull("store")) {
                                    JSONObject store = (JSONObject) jData
                                            .getJSONArray("store")
                                            .get(0);
                                    activity.storeInfo = new StoreBean(store);
                                    // getDistance takes the store's longitude and latitude first
                                    // and the user's second, and the fractional part is dropped by
                                    // the int cast.
                                    activity.storeInfo.distance = (int) getDistance(activity.storeInfo.longitude, activity.storeInfo.latitude, x, y);
                                    if (!store.isNull("store_yz")) {
                                        isStoreYz = store.getInt("store_yz");
                                    }
                                    XunXinApplication.sendUnreadReminder(13, "" + activity.storeInfo.storeId, activity.storeInfo.memberName);
                                } else {
                                    Toast.makeText(activity, R.string.czsbdfwqfhsjwk, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, R.string.czsbdfwqfhsjwk, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity,
                                    R.string.jiexiyouwu,
                                    Toast.LENGTH_SHORT).show();
                        }
                        //如果是云店
                        if (activity.storeInfo == null) {
                            activity.finish();
                        } else if (isStoreYz == 1) {
                            Intent intent = activity.newStoreIntent(String.valueOf(activity.storeInfo.storeId));
                            intent.putExtra("storeName", activity.storeInfo.storeName);
                            intent.putExtra("storeower", activity.storeInfo.memberName);
                            intent.setClass(activity, StoreConfirmActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            final ConfirmDialog dialog = new ConfirmDialog(activity, CLASS_TAG, 1);
                            dialog.setContent("");
                            dialog.setTip(MessageFormat.format(activity.getString(R.string.gxncwdhysfjrg), activity.storeInfo.storeName, activity.getString(R.string.dianpu)));

                            dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                                @Override
                                public void onBtnClicked() {
                                    if (activity.storeInfo != null) {
                                        dialog.dismiss();
                                        // The confirmed store becomes the session's store before
                                        // openStoreMain, which reads the channel and store types
                                        // from AccountManager2 to choose the main screen.
                                        activity.storeId = String.valueOf(activity.storeInfo.storeId);
                                        activity.imManager.setStoreId(activity.storeId);
                                        activity.imManager.reset();

                                        // The new store is saved as current and the IM session is
                                        // re-pointed before the databases are closed.
                                        // openStoreMain then picks its screen from AccountManager2.
                                        AccountManager2.getInstance().saveStoreInfo(activity.storeInfo);
                                        //切换当前企业号

                                        DatabaseHelper.closeInstance();
                                        DbManager.getInstance().closeAll();

                                        activity.openStoreMain(activity.storeId);
                                    } else {
                                        activity.finish();
                                    }
                                }
                            }, R.string.queding);
                            dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
                                @Override
                                public void onBtnClicked() {
                                    activity.finish();
                                }
                            }, R.string.quxiao);
                            dialog.show();
                        }

                    } else {
                        // pop up result
                        activity.loadingLayout.setVisibility(View.GONE);

                        Toast.makeText(activity, res.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                case MSG_GIFT:
                    break;
                // On success, builds an intent for GoodsScanDetailActivity from datas[0]. strDesc
                // collects a resource string for each missing field among name, price and image,
                // using one resource for the first and a different one for later entries. Any
                // collected text is shown in a toast prefixed by R.string.zbdspd. The detail
                // screen opens even when parsing threw, with whatever extras were set before the
                // throw.
                case MSG_CODE_LOOKUP:
                    if (res.isSuccess()) {
                        String strDesc = "";
                        JSONObject jData = res.getData();

                        Intent i = activity.newStoreIntent();

                        try {
                            if (!jData.isNull("datas")) {
                                jData = jData.getJSONArray("datas")
                                        .getJSONObject(0);
                                i.putExtra("barcode",
                                        activity.lastScanCode);
                                if (!jData.isNull("name")) {
                                    String name = jData.getString("name");
                                    i.putExtra("name", name);
                                    if (!jData.isNull("specification")) {
                                        // desc joins the name and specification with ". ", for
                                        // example name "Tea" and specification "500g" give "Tea.
                                        // 500g". Without a specification it is "Tea. ".
                                        i.putExtra("desc", name + ". "
                                                + jData.getString("specification"));
                                    } else {
                                        i.putExtra("desc", name + ". ");
                                    }
                                } else {
                                    // When the name is missing, neither name nor desc is put in
                                    // the intent, and the missing-name string starts strDesc.
                                    strDesc = ""
                                            + activity.getResources()
                                            .getString(
                                                    R.string.mingcheng);
                                }
                                if (!jData.isNull("price")) {
                                    Double price = jData
                                            .getDouble("price");
                                    i.putExtra("price",
                                            activity.priceFormat.format(price));
                                } else {
                                    if (StringUtils2.isEmptyOrNull(strDesc)) {
                                        strDesc += activity
                                                .getResources()
                                                .getString(R.string.jiage);
                                    } else {
                                        strDesc += activity
                                                .getResources()
                                                .getString(R.string.djiage);
                                    }
                                }
                                if (!jData.isNull("manu")) {
                                    i.putExtra("company",
                                            jData.getString("manu"));
                                }
                                if (!jData.isNull("manuAddr")) {
                                    i.putExtra("address",
                                            jData.getString("manuAddr"));
                                }
                                // The image counts as present only when the key exists and its
                                // string is non-empty. Otherwise the missing-image string is
                                // appended.
                                if (!jData.isNull("img")
                                        && !StringUtils2
                                        .isEmptyOrNull(jData
                                                .getString("img"))) {
                                    i.putExtra("img",
                                            jData.getString("img"));
                                } else if (StringUtils2.isEmptyOrNull(strDesc)) {
                                    strDesc += activity.getResources()
                                            .getString(R.string.tupian);
                                } else {
                                    strDesc += activity
                                            .getResources()
                                            .getString(R.string.dtupian);
                                }
                                if (!StringUtils2.isEmptyOrNull(strDesc)) {
                                    Toast.makeText(
                                            activity,
                                            activity.getResources()
                                                    .getString(
                                                            R.string.zbdspd)
                                                    + strDesc, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        activity.loadingLayout.setVisibility(View.GONE);

                        i.setClass(activity, GoodsScanDetailActivity.class);
                        activity.startActivity(i);
                        activity.finish();
                    } else {
                        activity.loadingLayout.setVisibility(View.GONE);
                        if (StringUtils2.isDigitsOnly(activity.lastScanCode)) {
                            final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                            dialog.setContent(activity.getString(R.string.myzdxgsphh) + activity.lastScanCode);
                            dialog.setTip("");
                            dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                                @Override
                                public void onBtnClicked() {
                                    dialog.dismiss();
                                    try {
                                        // If building the decode handler throws, a second dialog
                                        // sends the user to the app's permission settings and
                                        // closes the screen. It first tries a device-specific
                                        // permission editor activity and falls back to the
                                        // standard app details screen if starting that throws.
                                        activity.decoder = new CaptureHandler(activity, activity.decodeFormats, activity.characterSet);
                                    } catch (Exception e) {
                                        final ConfirmDialog confirmDialog = new ConfirmDialog(activeInstance, "", 1);
                                        confirmDialog.setContentRes(R.string.pzhlxqxbjy);
                                        confirmDialog.setTip("");
                                        confirmDialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                                            @Override
                                            public void onBtnClicked() {
                                                confirmDialog.dismiss();
                                                PackageManager pm = activity.activeInstance.getPackageManager();
                                                PackageInfo packageInfo;
                                                try {
                                                    packageInfo = pm.getPackageInfo(activity.activeInstance.getPackageName(), 0);
                                                } catch (PackageManager.NameNotFoundException e1) {
                                                    e1.printStackTrace();
                                                    packageInfo = null;
                                                }
                                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                                intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
                                                intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
                                                try {
                                                    activity.activeInstance.startActivity(intent);
                                                } catch (Exception e2) {
                                                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                                    Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                                    activity.activeInstance.startActivity(intent2);
                                                }
                                                activity.activeInstance.finish();

                                            }
                                        }, R.string.queding);
                                        confirmDialog.show();
                                    }
                                }
                            }, R.string.queding);
                            dialog.show();
                        } else {
                            Toast.makeText(activity, R.string.myzdxgspdd, Toast.LENGTH_LONG).show();
                            Intent i = activity.newStoreIntent();
                            i.setClass(activeInstance, ClickCopyActivity.class);
                            i.putExtra("result", activity.lastScanCode);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    }
                    break;
                // Expects datas to be an array of groups, each with a "type" name and an "info"
                // array of {id, title}. Group i's name goes to typeNames at index i, and its
                // options go into variantNames under key i. For example, groups "color" and "size"
                // give typeNames [color, size] and variantNames {0: color options, 1: size
                // options}. The popup receives both along with currentGoods.
                case MSG_CART_LIST:
                    if (res.isSuccess()) {
                        JSONObject jsonObject = res.getData();
                        try {
                            if (!jsonObject.isNull("datas")) {
                                HashMap<Integer, List<KeyValue>> variantNames = new HashMap<Integer, List<KeyValue>>();
                                ArrayList<String> typeNames = new ArrayList<String>();
                                //解析数据
                                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String typeName = jsonObject1.getString("type");
                                    typeNames.add(typeName);
                                    JSONArray jsonArray1 = jsonObject1.getJSONArray("info");
                                    List<KeyValue> arrayTag = new ArrayList<KeyValue>();
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                        String id = jsonObject2.getString("id");
                                        String title = jsonObject2.getString("title");
                                        KeyValue keyValue = new KeyValue(id, title);
                                        arrayTag.add(keyValue);
                                    }
                                    variantNames.put(i, arrayTag);
                                }
                                //商品类型
                                final TypeChoosePopup mTypeChoosePopup = new TypeChoosePopup(activity, variantNames, typeNames, activity.currentGoods, null);
                                mTypeChoosePopup.setOnSelectTagListener(new TypeChoosePopup.onSelectTagListener() {
                                    @Override
                                    public void onSelectTag(GoodsBean2 goods, float num, boolean is_add_cart, boolean is_now_buy) {
                                        // Decoding restarts as soon as a choice is made, before
                                        // any cart request completes.
                                        activity.decoder = new CaptureHandler(activity, activity.decodeFormats, activity.characterSet);

                                        activity.currentGoods = goods;
                                        if (is_now_buy) {
                                            //立即购买
                                            activity.currentGoods.setBuyNow(true);
                                            float number = ShopCartManager.getInstance().getGoodsNum(activity.currentGoods);
                                            // Only the quantity above what is already in the cart
                                            // is added locally. With num 3 and 1 in the cart,
                                            // new_num is 2. With num 1 and 2 in the cart, it is 0.
                                            final float new_num = num > number ? num - number : 0;
                                            ShopCartManager.getInstance().addCart(activity.currentGoods, num, AccountManager2.getInstance().getStoreIdString(), "quickBuy", new GoodsStockCallback() {
                                                @Override
                                                public void onResult(String success, int stats) {
                                                    // A stats value of 1 from the cart call leads to the
                                                    // local cart update and the order confirmation
                                                    // screen. The is_buy_now extra carries the flag set
                                                    // just above.
                                                    if (stats == 1 && activity.currentGoods != null) {
                                                        ShopCartManager.getInstance().addLocal(activity.currentGoods, new_num, activity);
                                                        Intent intent = CntUtils.newStoreIntent(activity, StoreConfirmOrderActivity.class, activity.getStoreId());
                                                        intent.putExtra("is_buy_now", activity.currentGoods.isBuyNow());//立即购买
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            });
                                        } else {
                                            //加入购物车
                                            if (num > 0 && is_add_cart) {
                                                ShopCartManager.getInstance().addCart(activity.currentGoods, num, activity.getStoreId(), new GoodsStockCallback() {
                                                    @Override
                                                    public void onResult(String success, int stats) {
                                                        if (stats == 1 && activity.currentGoods != null) {
                                                            // The callback's success string is parsed as the new
                                                            // cart quantity, and the difference from getGouNum
                                                            // is added locally. For example, "5" with a count of
                                                            // 2 adds 3. Float.parseFloat throws if success is
                                                            // not numeric.
                                                            float add = Float.parseFloat(success) - activity.currentGoods.getGouNum();
                                                            ShopCartManager.getInstance().addLocal(activity.currentGoods, add, activity);
                                                        }

                                                        // A stats value of 0 shows the added-to-cart toast
                                                        // and broadcasts the refresh action so that other
                                                        // screens can update cart count and price.
                                                        if (stats == 0) {
                                                            final ToastUtil toastUtil = new ToastUtil(activity);
                                                            toastUtil.show(activity, activity.getString(R.string.jrgwccg), Toast.LENGTH_LONG, 0);
                                                            //发送广播，刷新
                                                            Intent intent = CntUtils.newStoreIntent(activity.getStoreId());
                                                            intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopNumAndPrice");
                                                            activity.sendBroadcast(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                mTypeChoosePopup.showPopup(false, false);
                            } else {
                                // resumeScan shows the message and restarts decoding, so a bad or
                                // empty spec reply leaves the user scanning again rather than
                                // stuck.
                                activity.resumeScan(activity.getString(R.string.czsbdfwqfhsjwk));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.resumeScan(activity.getString(R.string.jiexiyouwu));
                        }
                    } else {
                        activity.resumeScan(res.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Keeps a per-store JSON array of recently scanned goods ids in StoreInfo's scan record,
     * newest last. An unreadable stored string leaves an empty array and starts a new list.
     */
    private void saveRecentGoodsId(int goodsId) {
        JSONArray recentArray = new JSONArray();
        String json = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getScanRecord();
        if (!TextUtils.isEmpty(json)) {
            try {
                recentArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Walks backwards so that removing index j does not shift the entries still to be checked.
        // Every earlier copy of goodsId is dropped, so the id appears once, at the end. Entries
        // that are not integers are logged and kept.
        for (int j = recentArray.length() - 1; j >= 0; j--) {
            try {
                if (recentArray.getInt(j) == goodsId) {
                    recentArray.remove(j);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only one entry is dropped from the front and the trim happens before the append, so the
        // list settles at 51. For example, 51 entries with no match become 50, then 51 after the
        // put. A list of 50 stays untrimmed and also becomes 51.
        if (recentArray.length() > 50) {
            recentArray.remove(0);
        }

        recentArray.put(goodsId);
        StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setScanRecord(recentArray.toString());
    }


    /**
     * Shows a short toast and builds a new CaptureHandler with the current decode options.
     * Decoding resumes the same way after the dialogs in handleScanResult.
     */
    private void resumeScan(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        decoder = new CaptureHandler(this, decodeFormats, characterSet);
    }

    /**
     * Checks the CAMERA permission for this process or its caller through
     * checkCallingOrSelfPermission. It does not request the permission; onCreate responds to a
     * denial with the settings dialog.
     */
    private boolean hasCameraPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Records activity on the inactivity timer and gives beep and vibration feedback before
        // the text is examined, so feedback comes even for an empty result. The barcode format
        // name, for example "QR_CODE", goes to handleScanResult along with the text.
        inactivityTimer.onActivity();

        playBeepAndVibrate();
        String result = rawResult.getText();
        String format = rawResult.getBarcodeFormat().toString();
        if (result.equals("")) {
            Toast.makeText(CaptureActivity.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // A true return means the raw text should be returned to the caller as "result" and
            // this screen closed.
            if (handleScanResult(result, format)) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                resultIntent.putExtras(bundle);
                this.setResult(RESULT_OK, resultIntent);
                this.finish();
            }
        }
    }

    //本店商品则查询规格并弹出选择框
    private boolean tryJumpStoreGoods(String result) {
        // Looks up the whole scanned text as a goods code in the current store's local table. A
        // real match, one whose notFound is not 1, becomes currentGoods, starts the spec request
        // that opens the selection popup, and is recorded as recent. The return value tells the
        // caller whether that happened.
        GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), result);
        if (goodsBean2 != null && goodsBean2.notFound != 1) {
            currentGoods = goodsBean2;
            new GoodsSyncTask(CaptureActivity.this, resultHandler, MSG_CART_LIST, getStoreId()).getGoodsSpec(String.valueOf(currentGoods.goodsId));
            saveRecentGoodsId(currentGoods.goodsId);
            return true;
        }
        return false;
    }

    //本店商品则返回商品id并关闭
    private boolean finishWithStoreGoods(String result) {
        // Looks up the scanned text as a local goods code. A real match sets the goods id as the
        // "result" extra and closes the screen. It returns whether that happened.
        GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), result);
        if (goodsBean2 != null && goodsBean2.notFound != 1) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", String.valueOf(goodsBean2.goodsId));
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Routes the text by scanType, which onCreate normalised to one of four values. Each path
     * finishes, opens another screen, shows a dialog whose confirm button restarts decoding, or
     * starts a remote request answered in ResultHandler, and then returns false. Callers treat a
     * true return as a request to return the raw text as the result and finish.
     */
    private boolean handleScanResult(String result, String format) {
        if (scanType.equalsIgnoreCase("send_goods")) {//派货扫一扫
            Map<String, String> paramMap = StringUtils2.parseQueryParams(result);
            // In send_goods mode, a URL whose query has type=goods is looked up as a local goods
            // code using the whole text. Only a local match is accepted, and its goods id is
            // returned as "result".
            if (paramMap.containsKey("type") && paramMap.get("type").equalsIgnoreCase("goods")) {
                GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), result);
                if (goodsBean2 == null || goodsBean2.notFound == 1) {
                    final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                    dialog.setContentRes(R.string.gewmwbdsp);
                    dialog.setTip("");
                    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onBtnClicked() {
                            dialog.dismiss();
                            decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                        }
                    }, R.string.queding);
                    dialog.show();
                } else {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", goodsBean2.goodsId + "");
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                return false;
            } else if (StringUtils2.isDigitsOnly(result)) {//numeric
                GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), result);
                if (goodsBean2 != null && goodsBean2.notFound != 1) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", goodsBean2.goodsId + "");
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    new GoodsSyncTask(activeInstance, resultHandler, MSG_CODE_LOOKUP, getStoreId()).getGoodsByBarcode(result);
                    lastScanCode = result;
                }
            } else {
                Map<String, String> param = null;
                param = StringUtils2.parseQueryParams(result);
                // Links with c=goods and a=goods_detail return their id parameter as the result
                // without any local lookup. A missing id is returned as the string "null" because
                // of the concatenation.
                if (param != null && param.containsKey("c") && param.get("c").equalsIgnoreCase("goods") && param.containsKey("a")
                        && param.get("a").equalsIgnoreCase("goods_detail")) {//商品详情
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", param.get("id") + "");
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                    dialog.setContentRes(R.string.qsmspxgdtxm);
                    dialog.setTip("");
                    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onBtnClicked() {
                            dialog.dismiss();
                            decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                        }
                    }, R.string.queding);
                    dialog.show();
                }
            }
        } else if (scanType.equalsIgnoreCase("focus_biz")) {//关注商家扫一扫
            // focus_biz accepts only QR codes with type=store. The id parameter is returned as
            // "store_id". The storeid or owner parameter is returned under "owner". An empty value
            // shows a toast instead, and all three cases close the screen.
            if (format.equalsIgnoreCase("QR_CODE")) {
                Map<String, String> param = null;
                param = StringUtils2.parseQueryParams(result);
                if (param.containsKey("type") && param.get("type").equalsIgnoreCase("store")) {
                    if (param.get("id") != null) {
                        storeId = param.get("id");
                        if (!StringUtils2.isEmptyOrNull(storeId)) {
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("store_id", storeId);
                            resultIntent.putExtras(bundle);
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            Toast.makeText(this, R.string.smsbdsjidwk, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        return false;
                    } else if (param.get("storeid") != null) {
                        String storeidstr = param.get("storeid");
                        if (!StringUtils2.isEmptyOrNull(storeidstr)) {
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("owner", storeidstr);
                            resultIntent.putExtras(bundle);
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            Toast.makeText(this, R.string.smsbsjxxhwk, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else if (param.get("owner") != null) {
                        String storeidstr = param.get("owner");
                        if (!StringUtils2.isEmptyOrNull(storeidstr)) {
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("owner", storeidstr);
                            resultIntent.putExtras(bundle);
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            Toast.makeText(this, R.string.smsbsjxxhwk, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                        dialog.setContentRes(R.string.gsjewmbmyw);
                        dialog.setTip("");
                        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onBtnClicked() {
                                dialog.dismiss();
                                decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                            }
                        }, R.string.queding);
                        dialog.show();
                    }
                    return false;
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                    dialog.setContentRes(R.string.qsmsjewm);
                    dialog.setTip("");
                    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onBtnClicked() {
                            dialog.dismiss();
                            decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                        }
                    }, R.string.queding);
                    dialog.show();
                    return false;
                }
            } else {
                final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                dialog.setContent(getString(R.string.saomiaochucuob) + "\n" + getString(R.string.qnsmewm));
                dialog.setTip("");
                dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onBtnClicked() {
                        dialog.dismiss();
                        decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                    }
                }, R.string.queding);
                dialog.show();
                return false;
            }
        } else if (scanType.equalsIgnoreCase("shop_cart")) {//商城扫一扫
            Map<String, String> param = null;
            param = StringUtils2.parseQueryParams(result);
            // In shop_cart mode, a goods QR link must match local goods. Otherwise a dialog
            // explains the problem and decoding restarts.
            if (param.containsKey("type") && param.get("type").equalsIgnoreCase("goods")) {
                if (tryJumpStoreGoods(result)) return false;
                final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                dialog.setContentRes(R.string.gewmwbdsp);
                dialog.setTip("");
                dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onBtnClicked() {
                        dialog.dismiss();
                        decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                    }
                }, R.string.queding);
                dialog.show();
                return false;
            } else {
                // Plain text is first tried as a local goods code, then sent as a remote barcode
                // lookup if numeric, then opened as a goods-detail link if it has c and a
                // parameters. Anything else goes to ClickCopyActivity and the screen closes.
                if (tryJumpStoreGoods(result)) return false;
                if (StringUtils2.isNumeric(result)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    new GoodsSyncTask(activeInstance, resultHandler, MSG_CODE_LOOKUP, getStoreId()).getGoodsByBarcode(result);
                    lastScanCode = result;
                } else {
                    Map<String, String> paramMap = StringUtils2.parseQueryParams(result);
                    if (paramMap != null && paramMap.containsKey("c") && paramMap.get("c").equalsIgnoreCase("goods") && paramMap.containsKey("a")
                            && paramMap.get("a").equalsIgnoreCase("goods_detail")) {//商品详情
                        jumpToGoodsDetail(paramMap.get("id"));
                    } else {
                        Toast.makeText(this, R.string.myzdxgspdd, Toast.LENGTH_LONG).show();
                        Intent i = CaptureActivity.this.newStoreIntent();
                        i.setClass(CaptureActivity.activeInstance, ClickCopyActivity.class);
                        i.putExtra("result", result);
                        CaptureActivity.this.startActivity(i);
                        CaptureActivity.this.finish();
                    }
                }
            }
        } else if (scanType.equalsIgnoreCase("all")) {//扫一扫
            if (result.indexOf("http://") == 0 || result.indexOf("https://") == 0) {
                Map<String, String> param = null;
                param = StringUtils2.parseQueryParams(result);
                if (param.containsKey("type") && param.get("type").equalsIgnoreCase("goods")) {
                    if (tryOpenStoreGoods(result)) return false;
                    final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                    dialog.setContent(getString(R.string.gewmwbdsp));
                    dialog.setTip("");
                    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onBtnClicked() {
                            dialog.dismiss();
                            decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                        }
                    }, R.string.queding);
                    dialog.show();
                    return false;
                } else if (param.containsKey("type") && param.get("type").equalsIgnoreCase("store")) {
                    if (addBizMode) {
                        CaptureActivity.this.finish();
                        Toast.makeText(this, getResources().getString(R.string.add_biz_fail), Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (param.get("id") != null) {
                        storeId = param.get("id");
                        if (!StringUtils2.isEmptyOrNull(storeId)) {
                            // Scanning the store that is already current only shows a toast and
                            // closes, so no join request is sent.
                            if (storeId.equals(getStoreId())) {
                                Toast.makeText(this, R.string.nsmdsdqsp, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // storeInfo is cleared before each store request so that a store
                                // from an earlier reply cannot pass the null check in the
                                // MSG_STORE_LOOKUP branch.
                                storeInfo = null;
                                loadingLayout.setVisibility(View.VISIBLE);
                                new StoreMemberApi(this, resultHandler, MSG_STORE_LOOKUP, storeId)
                                        .addSelfAsScannedMember();
                            }
                        } else {
                            CaptureActivity.this.finish();
                            Toast.makeText(this, R.string.smsbdsjidwk, Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    } else if (param.get("storeid") != null) {
                        String storeidstr = param.get("storeid");
                        if (!StringUtils2.isEmptyOrNull(storeidstr)) {
                            storeInfo = null;
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The request is built with the storeId field, which is only set by
                            // the id branch of this or an earlier scan. The scanned storeid value
                            // is passed to addSousouMember.
                            new StoreMemberApi(this, resultHandler, MSG_STORE_LOOKUP, storeId)
                                    .addSousouMember(storeidstr);
                        } else {
                            CaptureActivity.this.finish();
                            Toast.makeText(this, R.string.smsbsjxxhwk, Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    } else if (param.get("owner") != null) {
                        String storeidstr = param.get("owner");
                        if (!StringUtils2.isEmptyOrNull(storeidstr)) {
                            storeInfo = null;
                            loadingLayout.setVisibility(View.VISIBLE);
                            new StoreMemberApi(this, resultHandler, MSG_STORE_LOOKUP,
                                    storeId).addSousouMember(storeidstr);
                        } else {
                            CaptureActivity.this.finish();
                            Toast.makeText(this, R.string.smsbsjxxhwk, Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                        dialog.setContentRes(R.string.gsjewmbmyw);
                        dialog.setTip("");
                        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onBtnClicked() {
                                dialog.dismiss();
                                decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                            }
                        }, R.string.queding);
                        dialog.show();
                    }

                    return false;
                } else if (param.containsKey("type") && param.get("type").equalsIgnoreCase("gift")) {
                    final ConfirmDialog dialog = new ConfirmDialog(activeInstance, CLASS_TAG, 1);
                    dialog.setContentRes(R.string.gewmslpm);
                    dialog.setTip("");
                    dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onBtnClicked() {
                            dialog.dismiss();
                            decoder = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
                        }
                    }, R.string.queding);
                    dialog.show();
                    return false;
                } else {
                    Map<String, String> queryParams = null;
                    queryParams = StringUtils2.parseQueryParams(result);
                    if (queryParams != null && queryParams.containsKey("c") && queryParams.get("c").equalsIgnoreCase("goods") && queryParams.containsKey("a")
                            && queryParams.get("a").equalsIgnoreCase("goods_detail")) {//商品详情
                        jumpToGoodsDetail(queryParams.get("id"));
                    } else {
                        // Any other web link that is not a goods-detail link is handed to
                        // CommonUtil.openUrl, and the scan screen closes.
                        CommonUtil.openUrl(this, result);
                        CaptureActivity.this.finish();

                    }
                }
            } else {
                if (tryOpenStoreGoods(result)) return false;
                loadingLayout.setVisibility(View.VISIBLE);
                new GoodsSyncTask(activeInstance, resultHandler, MSG_CODE_LOOKUP, getStoreId()).getGoodsByBarcode(result);
                lastScanCode = result;
            }
        }
        return false;
    }

    /**
     * Does the same work as tryJumpStoreGoods: it opens the spec popup for a real local match and
     * records it as recent. It is used by the "all" branch.
     */
    private boolean tryOpenStoreGoods(String result) {
        GoodsBean2 goodsBean2 = GoodsDao.getInstance().fetchOneGoodsByCode(getStoreId(), result);
        if (goodsBean2 != null && goodsBean2.notFound != 1) {
            currentGoods = goodsBean2;
            new GoodsSyncTask(CaptureActivity.this, resultHandler, MSG_CART_LIST, getStoreId()).getGoodsSpec(String.valueOf(currentGoods.goodsId));
            saveRecentGoodsId(currentGoods.goodsId);
            return true;
        }
        return false;
    }

    /**
     * Treats the points as planar coordinates. The longitude difference is scaled by the cosine of
     * the first latitude, and the straight-line length is multiplied by 3.6E06 / 32.87. For
     * example, equal longitudes and a latitude difference of 0.001 give 0.001 / 32.87 * 3.6E06,
     * about 109.5. Identical points give 0.
     */
    public static double getDistance(double longitude1, double latitude1,
                                     double longitude2, double latitude2) {
        double cos = Math.cos(Math.toRadians(latitude1));
        double dLon = longitude1 - longitude2;
        double dLat = latitude2 - latitude1;
        return Math.sqrt(dLon * dLon * (cos * cos) + dLat * dLat) / 32.87 * 3.6E06;
    }

    /**
     * Closes both main screens through their exitApp methods, then opens one for the given store.
     * MainBaseStoreActivity is chosen when the channel type is 2 and the store type is 0.
     * Otherwise MainActivity opens after comeType 2 and the channel id are stored in UserSession.
     */
    private void openStoreMain(String storeId) {
        MainBaseStoreActivity.exitApp();

        MainActivity.exitApp();

        if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {
            Intent intent = newStoreIntent(storeId);
            intent.setClass(this, MainBaseStoreActivity.class);
            startActivity(intent);
        } else {
            UserSession.getInstance().put("comeType", 2);
            UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
            Intent intent = newStoreIntent(storeId);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    /**
     * Initialize the camera.
     *
     * @param surface The preview surface to open the camera on.
     */
    private void initCamera(SurfaceHolder surface) {
        // Opens the camera driver on the given surface. An IOException or RuntimeException ends
        // the method without a decoder, leaving the preview idle with no message. A decoder is
        // only created when none exists, so calling this again does not replace a running one.
        try {
            CameraManager.get().openDriver(surface);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (decoder == null) {
            decoder = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    //权限提示框，确定后跳转到权限设置页
    public void showPermissionDialog() {
        // Only shows the dialog while the activity is neither finishing nor destroyed, because a
        // dialog on a dead window would fail. Confirming hides the tip layout and tries a
        // device-specific permission editor activity for this package's uid. If starting it
        // throws, the standard app details settings screen opens instead, and then this screen
        // closes.
        if (!this.isFinishing() && !this.isDestroyed()) {
            final ConfirmDialog dialog = new ConfirmDialog(CaptureActivity.this, getString(R.string.myqxtz), 1);
            dialog.setContentRes(R.string.pzhlxqxbjy);
            dialog.setTip("");
            dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onBtnClicked() {
                    permissionTipLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                    PackageManager pm = getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
                    intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent newintent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(newintent);
                    }
                    finish();
                }
            }, R.string.queding);
            dialog.show();
        }

    }

    /**
     * Builds a single MediaPlayer for the raw beep resource on the music stream, and points the
     * hardware volume keys at that stream while this screen is shown. The file descriptor is
     * closed once setDataSource has read from it. If preparing throws IOException, beepPlayer is
     * set back to null, and playBeepAndVibrate's null check then skips the beep.
     */
    private void initBeep() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    /**
     * The beep needs both the ringer-mode flag and a prepared player. The vibration depends only
     * on vibrateOnScan, which onResume always sets to true.
     */
    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateOnScan) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        // Rewinding to the start after each play lets the next start call in playBeepAndVibrate
        // replay the prepared beep without preparing it again.
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Clears the result bitmap from the viewfinder so that the live scanning frame shows again.
     */
    public void drawViewfinder() {
        viewfinder.clearResultBitmap();
    }

    /**
     * Returns the active decode handler, or null while paused or before the camera opens.
     * CaptureHandler must extend Handler for this return to compile.
     */
    public Handler getHandler() {
        return decoder;
    }
}
