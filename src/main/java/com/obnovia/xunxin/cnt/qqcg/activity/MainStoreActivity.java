/*
 * Shows the detail page of one store, with its banner, goods pictures, rating, comments, an ad and
 * a list of other stores, and lets the user collect, call, map, share, report or switch to a
 * store. onCreate builds the views and starts several requests. Each request names a message code,
 * and every reply comes back to the single handler, whose switch on msg.what fills the views. The
 * handler and the click paths share the fields storeBean, collected, commentCount, noMoreComments
 * and errorType, so the order in which replies arrive decides what a click sees. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the rating and the
 * comments after a comment is added.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.Banner;
import app.bean.CommentBean;
import app.bean.StoreBean;
import app.store.db.DbManager;
import app.order.http.CommentHttpInterface;
import app.order.http.StoreErrorHttpInterface;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.session.AccountManager2;
import app.net.ApiResult;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.ConfirmDialog;
import com.callabex.lib.view.ConfirmDialog.OnButtonClickListener;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.IconText;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView.ImageClickListener;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainStoreActivity extends BaseSearchActivity implements OnClickListener {
    /**
     * Pattern "0.0" keeps one decimal for ratings, so an average of 3.86 is shown as "3.9". It is
     * static, so every instance shares it, and it is only used on the thread that runs the handler
     * and the view code.
     */
    private static DecimalFormat ratingFormat = new DecimalFormat("0.0");
    /**
     * Two-decimal pattern used only for distances of 1000 m or more after dividing by 1000, so
     * 1500 m becomes "1.50km".
     */
    private static DecimalFormat distanceFormat = new DecimalFormat("0.00");

    /**
     * Set from the screen width in pixels in onCreate, before initViews reads it to size the
     * banner, goods tiles and ad image, and before addCommentView sizes thumbnails. Being static,
     * each new instance overwrites it.
     */
    private static int screenWidth;
    /**
     * These codes are the what values given to each request and matched by the handler's switch,
     * so they must stay distinct. msgStoreInfo is also passed by addStoreBrowse, whose request has
     * no handler.
     */
    private final int msgStoreInfo = 0;
    private final int msgStats = 1;
    private final int msgAd = 2;
    private final int msgCollect = 3;
    private final int msgAddMember = 4;
    private final int msgComments = 5;
    private final int msgError = 6;
    private final int msgUncollect = 7;
    private final int msgStoreList = 8;

    private Context context;
    private TextView storeNameTv;
    private TextView storeOwnerTv;
    private RatingBar ratingBar;
    private TextView rateTv;
    private TextView rateNumTv;
    private TextView browseNumTv;
    private ImageView collectionStar;

    private RelativeLayout storeMapRl;
    private TextView storeAddressTv;

    private RelativeLayout introduceRl;
    private TextView introduceTv;

    private LinearLayout goodsLl;
    private ImageView goodsImg1;
    private ImageView goodsImg2;
    private ImageView goodsImg3;
    private ImageView goodsImg4;

    private LinearLayout storeLl;

    private ImageView adImg;
    private Banner adBean;

    private TitlePopupWindow popupWindow;

    private TextView commentTv;
    private LinearLayout commentLl;

    private ImageView toTopView;

    /**
     * Starts as an empty bean, so a map, approve or report click made before the store-info reply
     * passes empty data. The msgStoreInfo case replaces it with the parsed store.
     */
    private StoreBean storeBean = new StoreBean();
    /**
     * Read from the "isadd" extra in onCreate and then changed only by successful collect or
     * uncollect replies. It picks which request the star sends and which star icon is shown.
     */
    private boolean collected;

    private PullToRefreshScrollView refreshScrollView;
    private ScrollView scrollView;
    /**
     * Stops a second pull-down from starting another refreshData while one is running. Any handler
     * message clears it, whatever its code.
     */
    private boolean refreshing = false;
    private AlertDialog errorDialog;
    private RelativeLayout advertiseRl;

    private LinearLayout waitingView;
    private DisplayImageOptions defaultImageOptions = XunXinApplication.getPlainOptions();
    private DisplayImageOptions goodsImageOptions = XunXinApplication.getRoundedOptions(20);
    private DisplayImageOptions adImageOptions = XunXinApplication.getAdvertiseOptions();
    private DisplayImageOptions listImageOptions = XunXinApplication.getPlainOptions();
    private ImageCycleView adCycleView;
    /**
     * Replaced by loadGoodsImages when the store has display images. The four goods tiles open the
     * photo viewer at indexes 0 to 3 of this list, and viewPhotos returns at once while the list
     * is empty.
     */
    private ArrayList<String> goodsUrls = new ArrayList<String>();
    private SecondTitleBar titleBar;
    /**
     * Number of comments loaded so far. It is also the offset sent for the next page. refreshData
     * and the comment receiver reset it to 0 before asking for the first page.
     */
    private int commentCount = 0;
    /**
     * Set by an empty comment page or a comment parse failure. Once set, pull-up only closes the
     * spinner and sends no request, until a refresh resets it.
     */
    private boolean noMoreComments = false;
    /**
     * Built in bindStoreInfo, so it stays null until the store-info reply has been handled. A
     * share picked before then passes null text.
     */
    private String shareText;

    /**
     * Remembers which error row was last chosen. The msgError case reads it: for 2 the reply's
     * datas is parsed as an error id, and any other value just shows a success toast.
     */
    private int errorType = 0;
    /**
     * Store level n (1 to 10) maps to vipIcons[n - 1] in addStoreItem. A level outside 1..10
     * leaves the layout's own image in place.
     */
    private int[] vipIcons = {
            R.drawable.vip1,
            R.drawable.vip2,
            R.drawable.vip3,
            R.drawable.vip4,
            R.drawable.vip5,
            R.drawable.vip6,
            R.drawable.vip7,
            R.drawable.vip8,
            R.drawable.vip9,
            R.drawable.vip10
    };

    @Override
    public void onClick(View v) {
        // One dispatcher for every view registered with this, including the rows of the error
        // chooser dialog built in showErrorChooser.
        switch (v.getId()) {
            case R.id.backaround_rl:// 关闭
            {
                finish();
            }
            break;
            case R.id.collection_star: {
                // The request depends on collected, but the star icon and the flag change only
                // when a successful reply arrives. Tapping again before that sends the same
                // request again. Uncollect also sends the current user id.
                if (!collected) {
                    new StoreMemberApi(context, handler, msgCollect, getStoreId()).addStoreMember();
                } else {
                    new StoreMemberApi(context, handler, msgUncollect, String.valueOf(getStoreId())).deleteMember(UserSession.getInstance().getUserId());
                }
            }
            break;
            // Both map entries start StoreMapActivity with the current storeBean as the
            // serializable "storebean" extra. The same code appears again under lookmap_rl.
            case R.id.storemap_rl: {
                Intent intent = newStoreIntent(context, StoreMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("storebean", storeBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            // Each goods tile opens the viewer at its own index into goodsUrls. Tile 4 (index 3)
            // is visible only when at least four URLs were parsed.
            case R.id.goods_img1: {
                viewPhotos(0, goodsUrls);
            }
            break;
            case R.id.goods_img2: {
                viewPhotos(1, goodsUrls);

            }
            break;
            case R.id.goods_img3: {
                viewPhotos(2, goodsUrls);

            }
            break;
            case R.id.goods_img4: {
                viewPhotos(3, goodsUrls);

            }
            break;
            case R.id.ad_img: {
                // adBean stays null until an ad reply arrives. Kind 1 opens linkUrl. Kind 2 treats
                // linkUrl as a member name for addStoreMember. Any other kind is ignored.
                if (adBean != null) {
                    int kind = adBean.kind;
                    if (kind == 1) {
                        openUrl(adBean.linkUrl);
                    } else if (kind == 2) {
                        addStoreMember(adBean.linkUrl);
                    }
                }

            }
            break;
            case R.id.comment: {
                // Passes only the store name. The CommentActivity is expected to send the
                // add-comment broadcast that refreshes this page.
                Intent intent = newStoreIntent(context, CommentActivity.class);
                intent.putExtra("storename", storeBean.storeName);
                startActivity(intent);
            }
            break;
            case R.id.lookmap_rl: {
                Intent intent = newStoreIntent(context, StoreMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("storebean", storeBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.phone_rl:
                callStorePhone();
                break;
            case R.id.error_rl1:// 店铺关闭
            {
                // Every error row first closes the chooser dialog. Rows 1 and 4 then ask for
                // confirmation, row 2 submits at once, and rows 3 and 5 open other screens without
                // any request here.
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                errorType = 1;
                showErrorDialog(1);
            }
            break;
            case R.id.error_rl2:
            {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                // Row 2 sends its report without confirmation and shows the waiting view. The
                // reply's datas is then read as an error id, which leads to showErrorSubmitted.
                errorType = 2;
                waitingView.setVisibility(View.VISIBLE);
                new StoreErrorHttpInterface(context, handler, msgError, getStoreId()).addStoreError(2);
            }
            break;
            case R.id.error_rl3:
            {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                errorType = 3;
                Intent intent = newStoreIntent(context, StoreErrorInfoActivity.class);
                intent.putExtra("storename", storeBean.storeName);
                startActivity(intent);
            }
            break;
            case R.id.error_rl4: {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                errorType = 4;
                showErrorDialog(4);

            }
            break;
            case R.id.error_rl5: {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                errorType = 5;
                startActivity(newStoreIntent(context, StoreOtherErrorInfoActivity.class));
            }
            break;
            case R.id.cancel_rl: {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
            break;
            case R.id.totop: {
                // Scrolls the inner ScrollView back to the top. The button is shown only after
                // scrolling at least 1920 px (see the touch listener in initViews).
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. context is needed by everything below, screenWidth must be set
        // before initViews sizes views, collected must be read before initViews picks the star
        // icon, and initViews must run before refreshData because refreshData clears commentLl.
        context = MainStoreActivity.this;
        screenWidth = SystemUtil.getScreenSize(context).x;
        setContentView(R.layout.main_store_activity);
        // With no extras, collected keeps its default false and the empty star is shown.
        if (getIntent() != null && getIntent().getExtras() != null) {
            collected = getIntent().getBooleanExtra("isadd", false);
        }
        initViews();
        refreshData();
        initTitleBar();
        addStoreBrowse();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only reacts to this action, so the sender of the add-comment broadcast must
        // use exactly this string.
        intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.add.comment");
        registerReceiver(addCommentReceiver, intentFilter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops banner playback, unregisters the receiver that onCreate registered, and removes
        // queued messages for the listed codes so their handling does not run after the activity
        // is gone.
        adCycleView.stopPlay();
        unregisterReceiver(addCommentReceiver);
        handler.removeMessages(msgStats);
        handler.removeMessages(msgAd);
        handler.removeMessages(msgCollect);
        handler.removeMessages(msgAddMember);
        handler.removeMessages(msgComments);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Banner autoplay runs only while the page is resumed. onStop and onDestroy stop it again.
        adCycleView.startPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adCycleView.stopPlay();
    }

    private void addStoreBrowse() {
        // Records one browse of this store. A null handler is passed, so no reply is delivered to
        // this activity.
        new StoreInfoTask(this, null, msgStoreInfo, getStoreId()).addStoreBrowse();
    }

    private void showErrorDialog(final int type) {
        // Shared confirmation for error types 1 and 4. Only those two set a title and content; any
        // other type shows the dialog's defaults.
        final ConfirmDialog dialog = new ConfirmDialog(this, "MainStoreActivity", 1);
        if (type == 1) {
            dialog.setTitle(getString(R.string.dianpuguanbi));
            dialog.setContent(getString(R.string.qrgdpgbw));
        } else if (type == 4) {
            dialog.setTitle(getString(R.string.dianpuchongfu));
            dialog.setContent(getString(R.string.qrgdpcfw));
        }
        dialog.setPositiveButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                waitingView.setVisibility(View.VISIBLE);
                // Sends the chosen type after confirmation. The reply arrives as msgError, where
                // the caller's earlier errorType setting decides between a toast and the error-id
                // dialog.
                new StoreErrorHttpInterface(context, handler, msgError, getStoreId()).addStoreError(type);

            }
        }, R.string.queding);
        dialog.setNegativeButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }
        }, R.string.quxiao);
        dialog.show();
    }

    private void callStorePhone() {
        final String phone = storeBean.storeTel;
        // With no phone number only a toast is shown. Otherwise the user confirms a dialog showing
        // the number before anything is dialled.
        if (StringUtils2.isEmptyOrNull(phone)) {
            Toast.makeText(context, getString(R.string.zwgsjhm), Toast.LENGTH_LONG)
                    .show();
        } else {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AppBaseTheme);
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(themedContext);
            LayoutInflater dialogInflater = LayoutInflater.from(context);
            View view = dialogInflater.inflate(R.layout.dialogview, null);
            TextView content = (TextView) view.findViewById(R.id.dialog_context);
            content.setText(getString(R.string.boda) + phone + "?");

            alertDialog.setView(view);
            alertDialog.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // ACTION_VIEW on a tel: URI opens the dialer with the number filled in and
                    // places no call by itself.
                    Uri telUri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(telUri);
                    startActivity(intent);
                }
            }).setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog dialog = alertDialog.create();
            // Touching outside does not dismiss the call dialog, so the user must choose one of
            // its buttons or press back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    // 加载图片广告列表
    private void loadAds() {
        // storeHeadImg is a JSON array of objects. Each non-null, non-empty "url" is kept. Any
        // parse error is logged and the banner is left as it was.
        try {
            if (!StringUtils2.isEmptyOrNull(storeBean.storeHeadImg)) {
                JSONArray jResults = new JSONArray(storeBean.storeHeadImg);
                ArrayList<String> imageUrls = new ArrayList<String>();
                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jObject = jResults.getJSONObject(i);
                    if (!jObject.isNull("url")) {
                        String imgUrl = jObject.getString("url");
                        if (!StringUtils2.isEmptyOrNull(imgUrl)) {
                            imageUrls.add(imgUrl);
                        }
                    }
                }
                // With no usable URLs the cycle view is not touched. Exactly two URLs are doubled,
                // so [a, b] becomes [a, b, a, b] with the flag set to true. One URL, or three or
                // more, is passed unchanged with the flag false.
                if (imageUrls.size() > 0) {
                    boolean addDuplicates = false;
                    // 只有两张图时各复制一份
                    if (imageUrls.size() == 2) {
                        addDuplicates = true;
                        imageUrls.add(imageUrls.get(0));
                        imageUrls.add(imageUrls.get(1));
                    }
                    adCycleView.setImageUrls(addDuplicates, imageUrls, adCycleListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindStoreInfo() {
        // Runs on the handler after storeBean has been replaced, and fills the header from it. The
        // browse count shown here can later be overwritten by the msgStats reply.
        storeAddressTv.setText(storeBean.storeAddress);
        storeNameTv.setText(storeBean.storeName);
        storeOwnerTv.setText(storeBean.memberName);
        browseNumTv.setText(getString(R.string.liulanliang) + storeBean.browseNum
                + getString(R.string.chi));

        if (!StringUtils2.isEmptyOrNull(storeBean.description)) {
            introduceRl.setVisibility(View.VISIBLE);
            // introduceTv is first looked up here, so it stays null until a store with a
            // description has been bound.
            introduceTv = (TextView) findViewById(R.id.introduce_tv);
            introduceTv.setText(storeBean.description);
        } else {
            introduceRl.setVisibility(View.GONE);
        }
        // Default share text: the template is filled with this store's name, its member name and
        // the download link. The link carries f=current user id, cl=0 and pt=2.
        shareText = context.getResources().getString(R.string.share_cntmsg);
        shareText = String.format(shareText, storeBean.storeName, storeBean.memberName,
                AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        // The "channel_id" meta-data picks another template. Channels 6, 11, 20, 31, 44 and 27
        // fill in only the link. Channels 1 and 8 use the signed-in account's own store name and
        // owner instead of this store's. Any other value keeps the default text.
        if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("6")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_jtjc);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("11")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_gjhz);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("20")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_zssj);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("31")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_xianzuo);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("44")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_moyin);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("27")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_xskjyx);
            shareText = String.format(shareText,
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("1")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_qpyc);
            shareText = String.format(shareText, AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        } else if (SystemUtil.getMetaData(context, "channel_id").equalsIgnoreCase("8")) {
            shareText = context.getResources().getString(R.string.share_cntmsg_xungou);
            shareText = String.format(shareText, AccountManager2.getInstance().getStoreName(), AccountManager2.getInstance().getStoreOwner(),
                    AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2);
        }
        // The l= link parameter and sfrom=android are added to the end of whichever text was
        // built, not inside the link placeholder. Banner and goods images are then loaded from the
        // same storeBean.
        shareText =shareText + "&l=" + UserSession.getInstance().getLinkParam() + "&sfrom=android";
        loadAds();
        loadGoodsImages();

    }

    private void loadGoodsImages() {
        try {
            // goodsUrls is rebuilt only when storeDisplayImg is non-empty. Entries with a missing
            // or empty "url" are skipped, the same way loadAds does it.
            if (!StringUtils2.isEmptyOrNull(storeBean.storeDisplayImg)) {
                JSONArray jResults = new JSONArray(storeBean.storeDisplayImg);

                goodsUrls = new ArrayList<String>();
                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jObject = jResults.getJSONObject(i);
                    if (!jObject.isNull("url")) {
                        String imgUrl = jObject.getString("url");
                        if (!StringUtils2.isEmptyOrNull(imgUrl)) {
                            goodsUrls.add(imgUrl);
                        }
                    }
                }
                // The second row stays hidden unless a fourth URL exists. Only the first four URLs
                // are drawn. For example, 3 URLs fill tiles 1 to 3 and keep the row hidden, while
                // 6 URLs fill all four tiles and leave the last two reachable only by swiping in
                // the photo viewer.
                goodsLl.setVisibility(View.GONE);
                for (int i = 0; i < goodsUrls.size(); i++) {
                    String imageUrl = goodsUrls.get(i);
                    if (i == 0) {
                        ImageLoader.getInstance().displayImage(imageUrl, goodsImg1, goodsImageOptions);
                    } else if (i == 1) {
                        ImageLoader.getInstance().displayImage(imageUrl, goodsImg2, goodsImageOptions);
                    } else if (i == 2) {
                        ImageLoader.getInstance().displayImage(imageUrl, goodsImg3, goodsImageOptions);
                    } else if (i == 3) {
                        goodsLl.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imageUrl, goodsImg4, goodsImageOptions);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        // Builds the title bar and its overflow popup. The position numbers in the item listener
        // follow the order of the four addItem calls at the end, so both must be changed together.
        popupWindow = new TitlePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.dianpuxiangqing),
                Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        titleBar.setRightButton(
                R.drawable.title_top_rightmore,
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The popup's item height and vertical offset are worked out again on
                        // every open, just before it is shown under the right button.
                        adjustPopupPosition();
                        popupWindow.setAnimationStyle(R.style.popupanimation);
                        popupWindow.showAsDropDownAt(arg0);
                        popupWindow.update();
                    }
                });
        popupWindow.setItemSelectListener(
                new TitlePopupWindow.ItemSelectListener() {
                    @Override
                    public void onItemSelected(IconText item, int pos) {
                        if (pos == 0) {
                            Intent intent = newStoreIntent(context, ApproveStoreActivity.class);
                            intent.putExtra("storebean", storeBean);
                            startActivity(intent);
                        } else if (pos == 1) {// 分享
                            // The condition tests a fixed string literal, so the same branch is
                            // taken on every run. The first branch uses the system chooser with
                            // shareText. The second uses ShareUtil with the store label image, or
                            // storeImg when the label is empty.
                            if (StringUtils2.isEmptyOrNull("YOUR_WECHAT_APP_ID")) {
                                shareContent(getString(R.string.fenxiang),
                                        storeBean.storeName, shareText, null);
                            } else {
                                String img_url = storeBean.storeLabel;
                                if (StringUtils2.isEmptyOrNull(img_url)) {
                                    img_url = storeBean.storeImg;
                                }
                                // The link content is the bare download link with all its
                                // parameters. It is passed separately from shareText, which
                                // already holds the same link inside its template text.
                                String content = AccountManager2.getInstance().getDownloadShareUrl() + "&f=" + UserSession.getInstance().getUserId() + "&cl=" + 0 + "&pt=" + 2 + "&l=" + UserSession.getInstance().getLinkParam() + "&sfrom=android";

                                ShareUtil.ShareInit(
                                        context, content,
                                        storeBean.storeName,
                                        shareText, img_url);
                                ShareUtil.UMShareOpen(context);
                            }

                        } else if (pos == 2) {// 举报
                            Intent intent = newStoreIntent(context, ApproveStoreyijianActivity.class);
                            intent.putExtra("storebean", storeBean);
                            startActivity(intent);
                        } else if (pos == 3) {// 报错
                            showErrorChooser();
                        }

                    }
                });

        popupWindow.addItem(new IconText(context, getString(
                R.string.woyaolingdian),
                R.drawable.want_store));
        popupWindow.addItem(new IconText(context, getString(
                R.string.fxghy),
                R.drawable.share_friend));
        popupWindow.addItem(
                new IconText(context, getString(
                        R.string.jubao),
                        R.drawable.store_report));
        popupWindow.addItem(new IconText(context, getString(
                R.string.baocuo),
                R.drawable.store_error));
    }

    private void initViews() {
        // The waiting view stays visible until the first handler message, whatever its code, hides
        // it.
        waitingView = getXunxinWaiting();
        waitingView.setVisibility(View.VISIBLE);
        toTopView = (ImageView) findViewById(R.id.totop);
        toTopView.setOnClickListener(this);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads everything, but only when no refresh is still waiting for a
                // reply.
                if (!refreshing) {
                    refreshing = true;
                    refreshData();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 加载下一页
                if (noMoreComments) {
                    // When the last page has been reached, the spinner is closed after 1000 ms and
                    // no request is sent.
                    refreshScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshScrollView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // Asks for the next comment page, using the number already loaded as the
                    // offset. The msgComments reply appends the new comments and adds their count.
                    new CommentHttpInterface(context, handler, msgComments, getStoreId()).requestComments(commentCount);
                }
            }
        });
        scrollView = refreshScrollView.getRefreshableView();
        scrollView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checks the scroll position on each touch event and shows the to-top button at
                // 1920 px or more. Returning false lets the scroll view still handle the touch.
                if (scrollView.getScrollY() >= 1920) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        advertiseRl = (RelativeLayout) findViewById(R.id.advertise_rl);
        android.view.ViewGroup.LayoutParams params = advertiseRl.getLayoutParams();
        // The banner is half as tall as the screen is wide, for example 540 px on a 1080 px wide
        // screen.
        params.height = screenWidth / 2;
        advertiseRl.setLayoutParams(params);
        adCycleView = (ImageCycleView) findViewById(R.id.ad_view);
        storeNameTv = (TextView) findViewById(R.id.storename);
        storeOwnerTv = (TextView) findViewById(R.id.storeowner);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        ratingBar.setEnabled(false);
        rateTv = (TextView) findViewById(R.id.rate_tv);
        rateNumTv = (TextView) findViewById(R.id.ratenum_tv);
        browseNumTv = (TextView) findViewById(R.id.browsenum_tv);
        collectionStar = (ImageView) findViewById(R.id.collection_star);

        if (collected) {
            collectionStar.setImageResource(R.drawable.mainstore_star);
        } else {
            collectionStar.setImageResource(R.drawable.mainstore_emptystar);
        }
        collectionStar.setOnClickListener(this);
        storeMapRl = (RelativeLayout) findViewById(R.id.storemap_rl);
        storeAddressTv = (TextView) findViewById(R.id.storeaddress);
        storeMapRl.setOnClickListener(this);

        introduceRl = (RelativeLayout) findViewById(R.id.introduce_rl);

        goodsLl = (LinearLayout) findViewById(R.id.goods_ll2);
        goodsImg1 = (ImageView) findViewById(R.id.goods_img1);
        goodsImg2 = (ImageView) findViewById(R.id.goods_img2);
        goodsImg3 = (ImageView) findViewById(R.id.goods_img3);
        goodsImg4 = (ImageView) findViewById(R.id.goods_img4);
        goodsImg1.setOnClickListener(this);
        goodsImg2.setOnClickListener(this);
        goodsImg3.setOnClickListener(this);
        goodsImg4.setOnClickListener(this);
        // 40 dp of margins are taken from the width before halving. For a 1080 px screen at
        // density 3 this is (1080 - 120) / 2 = 480 px, so each goods tile is 480 px square.
        int dimen = SystemUtil.dpToPx(context, 10 * 4);
        android.view.ViewGroup.LayoutParams layoutParams = goodsImg1.getLayoutParams();
        layoutParams.width = (screenWidth - dimen) / 2;
        layoutParams.height = (screenWidth - dimen) / 2;
        goodsImg1.setLayoutParams(layoutParams);

        android.view.ViewGroup.LayoutParams layoutParams2 = goodsImg2.getLayoutParams();
        layoutParams2.width = (screenWidth - dimen) / 2;
        layoutParams2.height = (screenWidth - dimen) / 2;
        goodsImg2.setLayoutParams(layoutParams2);

        android.view.ViewGroup.LayoutParams layoutParams3 = goodsImg3.getLayoutParams();
        layoutParams3.width = (screenWidth - dimen) / 2;
        layoutParams3.height = (screenWidth - dimen) / 2;
        goodsImg3.setLayoutParams(layoutParams3);

        android.view.ViewGroup.LayoutParams layoutParams4 = goodsImg4.getLayoutParams();
        layoutParams4.width = (screenWidth - dimen) / 2;
        layoutParams4.height = (screenWidth - dimen) / 2;
        goodsImg4.setLayoutParams(layoutParams4);

        storeLl = (LinearLayout) findViewById(R.id.store_ll);
        adImg = (ImageView) findViewById(R.id.ad_img);
        android.view.ViewGroup.LayoutParams layoutParams5 = adImg.getLayoutParams();
        // The ad image height is width / 3.6, truncated, so 1080 px gives 300 px.
        layoutParams5.height = (int) (screenWidth / 3.6);
        adImg.setLayoutParams(layoutParams5);
        adImg.setOnClickListener(this);

        commentTv = (TextView) findViewById(R.id.comment);
        commentTv.setOnClickListener(this);
        commentLl = (LinearLayout) findViewById(R.id.comment_ll);

        // These rows only need a click listener, so they are kept as locals and not fields. Their
        // clicks go to onClick by id.
        RelativeLayout phone_rl = (RelativeLayout) this.findViewById(R.id.phone_rl);
        phone_rl.setOnClickListener(this);

        RelativeLayout lookmap_rl = (RelativeLayout) this.findViewById(R.id.lookmap_rl);
        lookmap_rl.setOnClickListener(this);

        RelativeLayout backaround_rl = (RelativeLayout) this.findViewById(R.id.backaround_rl);
        backaround_rl.setOnClickListener(this);
    }

    private void refreshData() {
        // Starts five independent requests: store info, ad, nearby stores, rating stats and the
        // first comment page. Their replies can arrive in any order, and each one also ends the
        // pull refresh.
        new StoreInfoTask(this, handler, msgStoreInfo, getStoreId()).getStore();
        new StoreInfoTask(this, handler, msgAd, getStoreId()).getStoreAd();
        new StoreInfoTask(this, handler, msgStoreList, getStoreId()).getStoreAdByLocation();
        new CommentHttpInterface(this, handler, msgStats, getStoreId()).requestRate();
        // Paging state and the comment list are reset before the first page is requested, so a
        // pull-down never adds a repeat of comments already shown.
        commentCount = 0;
        noMoreComments = false;
        commentLl.removeAllViews();
        new CommentHttpInterface(this, handler, msgComments, getStoreId()).requestComments(commentCount);
    }

    private void showErrorChooser() {
        // A new chooser dialog is built on every call. Each row's click goes to onClick, which
        // uses the errorDialog field to dismiss it, so the field must hold the dialog that is
        // currently shown.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AppBaseTheme);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(themedContext);

        LayoutInflater dialogInflater = LayoutInflater.from(context);
        View view = dialogInflater.inflate(R.layout.store_error_dialog, null);
        RelativeLayout errorRl1 = (RelativeLayout) view.findViewById(R.id.error_rl1);
        errorRl1.setOnClickListener(this);
        RelativeLayout errorRl2 = (RelativeLayout) view.findViewById(R.id.error_rl2);
        errorRl2.setOnClickListener(this);
        RelativeLayout errorRl3 = (RelativeLayout) view.findViewById(R.id.error_rl3);
        errorRl3.setOnClickListener(this);
        RelativeLayout errorRl4 = (RelativeLayout) view.findViewById(R.id.error_rl4);
        errorRl4.setOnClickListener(this);
        RelativeLayout errorRl5 = (RelativeLayout) view.findViewById(R.id.error_rl5);
        errorRl5.setOnClickListener(this);
        RelativeLayout cancelRl = (RelativeLayout) view.findViewById(R.id.cancel_rl);
        cancelRl.setOnClickListener(this);
        alertDialog.setView(view);
        errorDialog = alertDialog.create();
        errorDialog.show();


    }

    private void jumpToMain(final String storeId) {
        // Channel type 2 with store type 0 opens MainBaseStoreActivity. Any other case first
        // stores comeType 2 and the channel id in the session and opens MainActivity. Both paths
        // clear the activities above the target and finish this page.
        if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {
            Intent intent = newStoreIntent(storeId);
            intent.setClass(context, MainBaseStoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            UserSession.getInstance().putValue("comeType", 2);
            UserSession.getInstance().putValue("comeChannelId", AccountManager2.getInstance().getChannelId());

            Intent intent = newStoreIntent(storeId);
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void openUrl(String url) {
        // An empty or null URL is ignored. Otherwise opening the link is left to CommonUtil.
        if (!StringUtils2.isEmptyOrNull(url)) {
            CommonUtil.openUrl(context, url);
        }
    }

    private void showErrorSubmitted(final int errorId) {
        // Shown after a type-2 report succeeds. Its positive button opens StoreErrorMapActivity
        // with the store and the errorId returned by the server, and its negative button only
        // closes the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(this, "MainStoreActivity", 1);
        dialog.setTitle(getString(R.string.tijiaochenggong));
        dialog.setContent(getString(R.string.wmysdndbcsfjxqdtsbzzqwzw));
        dialog.setPositiveButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                Intent intent = newStoreIntent(context, StoreErrorMapActivity.class);
                intent.putExtra("storebean", storeBean);
                intent.putExtra("errorId", errorId);
                startActivity(intent);
            }
        }, getString(R.string.jixubiaozhi));
        dialog.setNegativeButton(new OnButtonClickListener() {

            @Override
            public void onBtnClicked() {
                dialog.dismiss();
            }
        }, getString(R.string.bubiaozhu));
        dialog.show();
    }

    private void addCommentView(CommentBean commentBean) {
        // Inflates one comment row and appends it to commentLl. Rows are never reused, which is
        // why each refresh clears commentLl first.
        View commentLayout = View.inflate(context, R.layout.comment_item, null);
        TextView nickNameTv = (TextView) commentLayout.findViewById(R.id.nick_name);
        RatingBar ratingBar = (RatingBar) commentLayout.findViewById(R.id.ratingbar);
        TextView rateTv = (TextView) commentLayout.findViewById(R.id.rate_tv);
        TextView contentTv = (TextView) commentLayout.findViewById(R.id.content);
        TextView mtimeTv = (TextView) commentLayout.findViewById(R.id.mtime);
        LinearLayout imgLl = (LinearLayout) commentLayout.findViewById(R.id.img_ll);
        // Three thumbnails share the width left after 52 dp. At 1080 px and density 3 this is
        // (1080 - 156) / 3 = 308 px each.
        int dimen = SystemUtil.dpToPx(context, 26 * 2);
        int imageWidth = (screenWidth - dimen) / 3;
        ImageView img1 = (ImageView) commentLayout.findViewById(R.id.img1);
        android.view.ViewGroup.LayoutParams imageParams1 = img1.getLayoutParams();
        imageParams1.height = imageWidth;
        imageParams1.width = imageWidth;
        img1.setLayoutParams(imageParams1);
        ImageView img2 = (ImageView) commentLayout.findViewById(R.id.img2);
        android.view.ViewGroup.LayoutParams imageParams2 = img2.getLayoutParams();
        imageParams2.height = imageWidth;
        imageParams2.width = imageWidth;
        img2.setLayoutParams(imageParams2);
        ImageView img3 = (ImageView) commentLayout.findViewById(R.id.img3);
        android.view.ViewGroup.LayoutParams imageParams3 = img3.getLayoutParams();
        imageParams3.height = imageWidth;
        imageParams3.width = imageWidth;
        img3.setLayoutParams(imageParams3);

        // Each thumbnail's tag holds the comment's whole image list, so tapping thumbnail k opens
        // the viewer at index k with all of that comment's images.
        img1.setTag(commentBean.images);
        img1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                List<String> imagesList = (List<String>) v.getTag();
                viewPhotos(0, imagesList);
            }
        });

        img2.setTag(commentBean.images);
        img2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                List<String> imagesList = (List<String>) v.getTag();
                viewPhotos(1, imagesList);
            }
        });

        img3.setTag(commentBean.images);
        img3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("unchecked")
                List<String> imagesList = (List<String>) v.getTag();
                viewPhotos(2, imagesList);
            }
        });

        // The nickname is preferred and the member name is used when the nickname is empty or
        // null.
        if (!StringUtils2.isEmptyOrNull(commentBean.memberNickname)) {
            nickNameTv.setText(commentBean.memberNickname);
        } else {
            nickNameTv.setText(commentBean.memberName);
        }
        ratingBar.setRating((float) commentBean.rate);
        ratingBar.setEnabled(false);
        rateTv.setText(String.valueOf(commentBean.rate));
        contentTv.setText(commentBean.content);
        // mtime is treated as seconds since the epoch.
        mtimeTv.setText(DateUtil.formatEpochSeconds(commentBean.mtime, "yyyy-MM-dd HH:mm"));
        // At most three images are shown. Unused thumbnails stay GONE, and a comment with no
        // images hides the whole row. images must not be null, because size() is called on it.
        if (commentBean.images.size() > 0) {
            imgLl.setVisibility(View.VISIBLE);
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            for (int i = 0; i < commentBean.images.size() && i < 3; i++) {
                String imageUrl = commentBean.images.get(i);
                if (i == 0) {
                    img1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, img1, defaultImageOptions);
                } else if (i == 1) {
                    img2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, img2, defaultImageOptions);
                } else if (i == 2) {
                    img3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, img3, defaultImageOptions);
                }
            }
        } else {
            imgLl.setVisibility(View.GONE);
        }
        commentLl.addView(commentLayout);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshing = false;
            refreshScrollView.onRefreshComplete();
            waitingView.setVisibility(View.GONE);
            switch (msg.what) {
                case msgStoreInfo: {
                    // Each request places its ApiResult in the message data under "result".
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            JSONArray jResults = result.getJsonResult().getJSONArray("datas");
                            // Only the first element of datas is used. An empty array makes get(0)
                            // throw JSONException, which is logged and leaves the page bound to
                            // the previous storeBean.
                            JSONObject jObject = (JSONObject) jResults.get(0);
                            storeBean = new StoreBean(jObject);
                            bindStoreInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
                case msgStats: {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            JSONObject jResult = result.getJsonResult().getJSONObject("datas");
                            // Each stats field is optional and updated only when present. For
                            // example, avgrate 3.86 sets the bar to 3.86 and the text to "3.9",
                            // and count 12 shows "12" followed by the comment-count suffix string.
                            if (!jResult.isNull("avgrate")) {
                                double avgrate = jResult.getDouble("avgrate");
                                rateTv.setText(ratingFormat.format(avgrate));
                                ratingBar.setRating((float) avgrate);
                            }
                            if (!jResult.isNull("browsenum")) {
                                int browsenum = jResult.getInt("browsenum");
                                browseNumTv.setText(getString(R.string.liulanliang) + browsenum
                                        + getString(R.string.chi));
                            }
                            if (!jResult.isNull("count")) {
                                int count = jResult.getInt("count");
                                rateNumTv.setText(count + getString(R.string.tiaopinlun));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case msgAd: {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            // datas is read as a string and parsed again as an array. Banners
                            // without an image URL are dropped, and one of the rest is picked at
                            // random on each reply.
                            String resultStr = result.getJsonResult().getString("datas");
                            if (!StringUtils2.isEmptyOrNull(resultStr)) {
                                JSONArray jResults = new JSONArray(resultStr);
                                ArrayList<Banner> adBeans = new ArrayList<Banner>();
                                for (int i = 0; i < jResults.length(); i++) {
                                    JSONObject jObject = jResults.getJSONObject(i);
                                    Banner adBean = new Banner(jObject);
                                    if (!StringUtils2.isEmptyOrNull(adBean.imageUrl)) {
                                        adBeans.add(adBean);
                                    }
                                }
                                if (adBeans.size() > 0) {
                                    Random random = new Random();
                                    int position = random.nextInt(adBeans.size());
                                    // The loop's local adBean has gone out of scope here, so this
                                    // assigns the field that the ad_img click reads.
                                    adBean = adBeans.get(position);
                                    ImageLoader.getInstance().displayImage(adBean.imageUrl, adImg, adImageOptions);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case msgAddMember:
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    // Replies to addSousouMember, sent from an ad of kind 2 or a nearby-store row,
                    // go through handleStoreResult, which may switch to that store.
                    handleStoreResult(result);
                }
                break;
                case msgCollect:// 收藏
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    // The flag and the icon change together, only on success, so a failed request
                    // leaves the star as it was.
                    if (result.isSuccess()) {
                        collected = true;
                        collectionStar.setImageResource(R.drawable.mainstore_star);
                    }
                }
                break;
                case msgUncollect:// 取消收藏
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        collected = false;
                        collectionStar.setImageResource(R.drawable.mainstore_emptystar);
                    }
                }
                break;
                case msgError:// 报错
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            String resultStr = result.getJsonResult().getString("datas");
                            // For type 2, datas must be an integer string. It becomes the errorId
                            // for the marking dialog, and a parse failure shows the parse-failure
                            // toast instead. Other types show a plain success toast, and a failed
                            // reply shows the server's message.
                            if (errorType == 2) {
                                int errorId = Integer.parseInt(resultStr);
                                showErrorSubmitted(errorId);
                            } else {
                                Toast.makeText(context, getString(R.string.baocuochenggong), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, getString(R.string.sjjxsbg), Toast.LENGTH_LONG)
                                    .show();
                            e.printStackTrace();
                        }

                    } else {

                        Toast.makeText(context, result.message, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
                case msgComments:// 评论列表
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            JSONObject jObject = result.getJsonResult();
                            JSONArray jResults = jObject.getJSONArray("datas");
                            // The offset grows by the page length before any row is built. If a
                            // parse error happens part-way through, the count already includes the
                            // whole page and noMoreComments is set in the catch.
                            commentCount += jResults.length();
                            if (jResults.length() == 0) {
                                noMoreComments = true;
                            }

                            for (int i = 0; i < jResults.length(); i++) {
                                JSONObject jCommentObject = jResults.getJSONObject(i);
                                CommentBean commentBean = new CommentBean(jCommentObject);
                                addCommentView(commentBean);
                            }

                        } catch (Exception e) {
                            noMoreComments = true;
                            e.printStackTrace();
                        }

                    }
                }
                break;
                case msgStoreList:// 添加商家列表
                {
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess()) {
                        try {
                            // The nearby list is cleared before rows are added, so repeated
                            // refreshes do not duplicate it. Parse errors after this leave the
                            // list partly filled or empty.
                            storeLl.removeAllViews();

                            JSONObject jObject = result.getJsonResult();
                            JSONArray jArray = jObject.getJSONArray("datas");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject _object = jArray.getJSONObject(i);
                                // This local bean shadows the field, so the page's own storeBean
                                // is not changed by nearby-store entries.
                                StoreBean storeBean = new StoreBean(_object);
                                // The distance from the user's saved position to the store is
                                // truncated to whole metres. The last row is flagged so its bottom
                                // divider is hidden.
                                int distance = (int) CommonUtil.calculateDistance(
                                        UserSession.getInstance().getLongitude(),
                                        UserSession.getInstance().getLatitude(), storeBean.longitude, storeBean.latitude);
                                storeBean.distance = distance;
                                boolean lastItem = i == jArray.length() - 1;
                                addStoreItem(storeBean, lastItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }

        ;
    };

    /**
     * Returns true for any successful reply, even when no store could be parsed, in which case
     * only a toast is shown. It returns false with the server's message when the reply failed.
     */
    public boolean handleStoreResult(ApiResult result) {
        if (result.isSuccess()) {
            JSONObject jResult = result.getJsonResult();
            StoreBean storeBean = null;
            int store_yz = 0;
            try {
                if (!jResult.isNull("datas")) {
                    JSONObject jDatas = jResult.getJSONObject("datas");
                    if (!jDatas.isNull("store")) {
                        JSONArray jResults = jDatas.getJSONArray("store");
                        // Only the first store of the "store" array is used. store_yz stays 0 when
                        // it is absent.
                        JSONObject jObject = (JSONObject) jResults.get(0);
                        storeBean = new StoreBean(jObject);
                        if (!jObject.isNull("store_yz")) {
                            store_yz = jObject.getInt("store_yz");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (storeBean == null) {
                Toast.makeText(context, getString(R.string.sjjxsbg), Toast.LENGTH_LONG).show();
                return true;
            }
            // 是否跳到认证界面
            if (store_yz == 1) {
                String storeId = String.valueOf(storeBean.storeId);
                Intent intent = newStoreIntent(storeId);
                intent.putExtra("storeName", storeBean.storeName);
                intent.putExtra("storeower", storeBean.memberName);
                intent.setClass(context, StoreConfirmActivity.class);
                startActivity(intent);

            } else {
                String storeId = String.valueOf(storeBean.storeId);
                // Otherwise the new store id is saved and committed, the store info is saved, and
                // both database singletons are closed before jumpToMain finishes this page.
                UserSession.getInstance().setStoreId(storeId);
                UserSession.getInstance().commitStoreId();
                AccountManager2.getInstance().saveStoreInfo(storeBean);
                DatabaseHelper.closeInstance();
                DbManager.getInstance().closeAll();
                jumpToMain(storeId);
            }
            return true;

        } else {
            Toast.makeText(context, result.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void addStoreItem(StoreBean storeBean, boolean lastItem) {
        // Builds one nearby-store row and appends it to storeLl. The distance must already be set
        // by the caller.
        View storeItem = LinearLayout.inflate(context, R.layout.storelistitem, null);
        ImageView storeImg = (ImageView) storeItem.findViewById(R.id.store_img);
        TextView storeNameTv = (TextView) storeItem.findViewById(R.id.store_name);
        ImageView storeLevel = (ImageView) storeItem.findViewById(R.id.store_level);
        TextView storeAddressTv = (TextView) storeItem.findViewById(R.id.store_address);
        RatingBar ratingBar = (RatingBar) storeItem.findViewById(R.id.ratingbar);
        ratingBar.setEnabled(false);
        TextView storeRate = (TextView) storeItem.findViewById(R.id.store_rate);
        View bView = storeItem.findViewById(R.id.bview);
        if (lastItem) {
            bView.setVisibility(View.GONE);
        } else {
            bView.setVisibility(View.VISIBLE);
        }
        TextView distanceTv = (TextView) storeItem.findViewById(R.id.distance);
        ImageLoader.getInstance().displayImage(storeBean.storeLabel,
                storeImg, listImageOptions);
        storeNameTv.setText(storeBean.storeName);
        int level = storeBean.level;
        // Levels 1 to 10 pick vipIcons[level - 1]. Level 0, a negative level or one above 10 sets
        // no icon.
        if (level > 0 && level <= vipIcons.length) {
            storeLevel.setImageResource(vipIcons[level - 1]);
        }
        storeAddressTv.setText(storeBean.storeAddress);
        ratingBar.setRating((float) storeBean.commentRate);
        storeRate.setText(ratingFormat.format(storeBean.commentRate));
        // Under 1000 m the whole metres are shown, for example "850m". From 1000 m the value is
        // shown in km with two decimals, for example 1500 becomes "1.50km".
        if (storeBean.distance >= 1000) {
            distanceTv.setText(distanceFormat.format((double) storeBean.distance / 1000) + "km");
        } else {
            distanceTv.setText(storeBean.distance + "m");
        }

        // The member name is kept as the row's tag so the shared listener can read it from the
        // clicked view.
        storeItem.setTag(storeBean.memberName);
        storeItem.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String memberName = (String) v.getTag();
                // The member name stored as the tag is sent. The reply goes through
                // handleStoreResult, which may switch to that store.
                addStoreMember(memberName);

            }

        });

        storeLl.addView(storeItem);
    }

    public void adjustPopupPosition() {
        // Sets the popup's itemHeight and offsetY fields before it opens. itemHeight is 50 dp
        // rounded to pixels, so density 2.75 gives (int)(137.5 + 0.5) = 138.
        LinearLayout titleLl = (LinearLayout) findViewById(R.id.title);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int titleBarHeight = 0;
        // From API 19 on, no status-bar height is added. On older versions the top of the visible
        // frame is added to the title layout's height to form the offset.
        if (Build.VERSION.SDK_INT >= 19) {
            titleBarHeight = 0;
        } else {
            titleBarHeight = statusBarHeight;
        }
        int itemHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        popupWindow.itemHeight=itemHeight;
        popupWindow.offsetY= titleBarHeight + titleLl.getHeight();
    }

    private ImageClickListener adCycleListener = new ImageClickListener() {

        // Clicks on banner pages do nothing here. The cycle view only relies on this listener to
        // load each page's image with adImageOptions.
        @Override
        public void onItemClick(int position, View temp) {

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL,
                    imageView, adImageOptions);
        }
    };

    private void viewPhotos(int select, List<String> imagesList) {
        // A null or empty list opens nothing. Each URL is wrapped as a remote photo, and select is
        // passed to the viewer as given.
        if (imagesList == null || imagesList.size() == 0) {
            return;
        }
        List<PhotoVedioBean> photoList = new ArrayList<PhotoVedioBean>();
        for (int i = 0; i < imagesList.size(); i++) {
            PhotoVedioBean photoBean = new PhotoVedioBean();
            photoBean.setRemoteUrl(imagesList.get(i));
            photoList.add(photoBean);
        }

        if (photoList.size() > 0) {
            Intent intent = new Intent(context, ViewPhotosActivity.class);
            intent.putExtra("photos_select_index", select);
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos_list", (Serializable) photoList);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void addStoreMember(String name) {
        // An empty or null name sends nothing. The reply comes back as msgAddMember and is handled
        // by handleStoreResult.
        if (!StringUtils2.isEmptyOrNull(name)) {
            new StoreMemberApi(context, handler, msgAddMember, getStoreId()).addSousouMember(name);
        }
    }


    public void shareContent(String title, String content, String text,
                             String filepath) {
        // Sends through the system chooser. An existing file is shared as image/jpg with a stream
        // extra. A null or empty path is shared as text/plain. A path that names no existing file
        // sets no type.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
        if (filepath != null && !filepath.equals("")) {
            File f = new File(filepath);
            if (f.exists() && f.isFile()) {
                share_intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                share_intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        } else {
            share_intent.setType("text/plain"); // 设置分享内容的类型
        }
        share_intent.putExtra(Intent.EXTRA_SUBJECT, content);
        share_intent.putExtra(Intent.EXTRA_TEXT, text);
        // 创建分享的Dialog
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent = Intent.createChooser(share_intent, title);
        startActivity(share_intent);
    }

    private BroadcastReceiver addCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats only the rating and comment part of refreshData. Paging is reset and the
            // list is cleared before the first page is requested again, while store info, the ad
            // and nearby stores are not reloaded.
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.add.comment")) {
                new CommentHttpInterface(MainStoreActivity.this.context, MainStoreActivity.this.handler,
                        msgStats, MainStoreActivity.this.getStoreId()).requestRate();
                MainStoreActivity.this.commentCount = 0;
                MainStoreActivity.this.noMoreComments = false;
                MainStoreActivity.this.commentLl.removeAllViews();
                new CommentHttpInterface(MainStoreActivity.this.context, MainStoreActivity.this.handler,
                        msgComments, MainStoreActivity.this.getStoreId()).requestComments(MainStoreActivity.this.commentCount);

            }
        }
    };

}
