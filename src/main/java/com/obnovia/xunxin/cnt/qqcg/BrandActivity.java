/*
 * Shows a brand's stores in a list sorted by ad status and distance, an advertisement carousel or
 * a brand description, and routes taps on stores and ads to other screens. Request helpers report
 * back through the shared handler, which parses the JSON replies, computes distances and updates
 * the adapter, the logo and the description. Sync broadcasts start background tasks: the nearby-ad
 * broadcast loads ad points into brandList and then reloads adList, while the advertise broadcast
 * reloads adList and then rebuilds the carousel on the main thread. adList is shared by background
 * tasks and UI callbacks, so every method in this class that reads or writes it locks on it. Ad
 * point rotation is kept per store in a preferences file named "adpoint" plus the store id.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.ApiResult;
import app.bean.AdCase;
import app.bean.AdvertiseBean;
import app.bean.GoodsBean2;
import app.bean.Notice;
import app.bean.StoreBean;
import app.bean.StoreSetting;
import app.store.dao.AdvertiseDao;
import app.store.dao.GoodsDao;
import app.store.dao.NearAdCaseDao;
import app.store.dao.NoticeDao;
import app.store.db.DbManager;
import app.order.http.NearAdApi;
import app.order.http.StoreInfoTask;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.CntimFacade;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.activity.LooknoticeActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.MainStoreActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreConfirmActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.ZhuanquDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.util.ListViewForScrollView;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.ImageCycleView;
import com.obnovia.xunxin.cnt.qqcg.view.MySwipeRefreshLayout;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends BaseSearchActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Reply codes handed to request helpers; the handler acts on 101, 104 and 109, and replies
     * tagged 105, 110 or 106 reach its default branch and are dropped here.
     */
    private static final int MSG_LOAD_STORES = 101;
    private static final int MSG_CHECK_VIP = 105;
    private static final int MSG_VIP_RESULT = 104;
    protected static final int MSG_ADD_STORE = 110;
    private static final int MSG_AD_TYPE_RESULT = 109;
    private static final int MSG_OPEN_STORE_ADS = 106;
    private ListViewForScrollView storeListView;
    private ArrayList<StoreBean> storeList;
    private StoreListAdapter2 storeAdapter;

    /**
     * Carousel source, refilled in place by loadAdPoints on a background thread and read by the
     * click listener and updateAdCarousel on the main thread.
     */
    private List<AdvertiseBean> adList = new ArrayList<AdvertiseBean>();
    private DisplayImageOptions imageOptions = XunXinApplication
            .getAdvertiseOptions();
    private ImageView titleImage;
    private double longitude;
    private double latitude;
    /**
     * Store id of the last ad point reported by loadStoreDetail; the MSG_AD_TYPE_RESULT case adds
     * the user as a member of this store.
     */
    private String lastStoreId = "";
    /**
     * Nearby ad points, assigned from AdPointLoadTask's worker thread and rotated through by
     * nextAdPoint.
     */
    public List<AdCase> brandList;
    /**
     * Counts loadAdPoints calls since the last pull refresh; ad points are inserted into the
     * banner only from the second call onward.
     */
    public int refreshCount = 0;
    /**
     * Stays -1 until AdPointLoadTask finishes, and nextAdPoint returns null while it is -1;
     * afterwards it counts ad points handed out since that load.
     */
    private int adIndex = -1;
    /**
     * Cached copy of the persisted "next_value" rotation counter, reread on every nextAdPoint
     * call.
     */
    private int adPointIndex = -1;
    /**
     * True while a refresh sync is running, so repeated pulls start only one sync;
     * SyncTask.onPostExecute clears it.
     */
    private boolean refreshing = false;
    private TextView storeTipView;
    private TextView storeMnameView;
    private DisplayImageOptions logoOptions;
    private TextView appNameView;
    private TextView storeNameView;
    private TextView storePriceView;
    private TextView storeTimeView;
    private TextView brandDescView;
    private ImageView brandDescImage;
    private ImageView logoView;
    private ImageCycleView adCarousel;
    private RelativeLayout adLayout;
    private TextView gotoStoreText;

    private RelativeLayout detailLayout;
    private View titleRightView;
    private View titleView;
    private ImageView searchButton;
    private ImageView scanButton;
    private LinearLayout gotoStoreLayout;
    private RelativeLayout descLayout;
    private MySwipeRefreshLayout refreshLayout;
    private RelativeLayout detailClickLayout;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so these
     * cases run on the main thread and may touch views. Each reply carries its ApiResult as a
     * serializable under "result".
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOAD_STORES: {
                    try {
                        ApiResult result = (ApiResult) msg.getData()
                                .getSerializable("result");
                        if (result.isSuccess()) {
                            JSONObject json = result.getJsonData();
                            // A reply without "datas" leaves the current list and adapter
                            // unchanged.
                            if (!json.isNull("datas")) {
                                JSONArray storeListJArray = json.getJSONArray("datas");
                                storeList = new ArrayList<StoreBean>();
                                for (int i = 0; i < storeListJArray.length(); i++) {
                                    JSONObject storeJson = storeListJArray.getJSONObject(i);
                                    StoreBean storeBean = new StoreBean(storeJson);
                                    // The locals shadow the activity's own latitude and longitude
                                    // fields; the user's position comes from the session. The
                                    // distance call takes the store's longitude and latitude
                                    // first, and the cast to int truncates the fraction.
                                    double latitude = UserSession.getInstance().getLatitude();
                                    double longitude = UserSession.getInstance().getLongitude();
                                    storeBean.distance = (int) CommonUtil.calculateDistance(storeBean.longitude, storeBean.latitude, longitude, latitude);
                                    storeList.add(storeBean);
                                }
                                // The item click listener indexes storeList by position, so the
                                // field must hold the same sorted order the adapter shows.
                                sortStores(storeList);
                                storeAdapter.setStores(storeList);
                                storeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(BrandActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_VIP_RESULT: {
                    try {
                        ApiResult result = (ApiResult) msg.getData().getSerializable(
                                "result");
                        JSONObject json = result.getJsonData();
                        // Only the first store in "datas" is read; a missing member_vip counts as
                        // 0, and an empty array throws a JSONException that is logged.
                        int is_vip = 0;
                        if (!json.isNull("datas")) {
                            JSONArray stores = json.getJSONArray("datas");
                            JSONObject store = stores.getJSONObject(0);
                            if (!store.isNull("member_vip")) {
                                is_vip = store.getInt("member_vip");
                            }
                            StoreSetting setting = AccountManager2.getInstance().getStoreInfo();
                            // VIP details are requested only when both the member flag and the
                            // store's mvip setting are 1; otherwise the stored VIP info is cleared
                            // to an empty string.
                            if (is_vip == 1 && setting.mvip == 1) {
                                new StoreRequestHandler(BrandActivity.this, handler, MSG_CHECK_VIP, getStoreId()).getStoreVip();
                            } else {
                                AccountManager2.getInstance().setStoreVipInfo("");
                            }
                        }
                        // The logo and description are refreshed even when "datas" is missing.
                        ImageLoader.getInstance().displayImage(
                                AccountManager2.getInstance().getStoreLabel(), logoView,
                                logoOptions);
                        updateDesc();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_AD_TYPE_RESULT: {
                    // type stays 0 when "datas" or "type" is missing, and 0 matches neither branch
                    // below, so nothing is requested.
                    int type = 0;
                    ApiResult result = (ApiResult) msg.getData()
                            .getSerializable("result");
                    if (result.isSuccess()) {
                        JSONObject temp = result.getJsonData();
                        try {
                            JSONObject details = temp.getJSONObject("datas");
                            type = details.getInt("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both calls add the user as a member of lastStoreId: type 2 skips
                        // verification and type 1 does not, and their replies are tagged
                        // differently.
                        if (type == 2) {
                            new StoreMemberApi(BrandActivity.this, handler,
                                    MSG_ADD_STORE, getStoreId())
                                    .addScannedMemberNoVerify(lastStoreId);
                        } else if (type == 1) {
                            new StoreMemberApi(BrandActivity.this, handler,
                                    MSG_OPEN_STORE_ADS, getStoreId())
                                    .addScannedMember(lastStoreId);
                        }
                    } else {
                        Toast.makeText(BrandActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Carousel callbacks. A tap resolves to an AdvertiseBean and is handled as an ad point or as a
     * link action, and images load through the shared ImageLoader with the advertise display
     * options.
     */
    private ImageCycleView.ImageClickListener adClickListener = new ImageCycleView.ImageClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Positions past the end of adList are ignored. With two advertisements the carousel
            // shows four images (see updateAdCarousel); a tap reports the ad's own index (0 or 1).
            AdvertiseBean bean;
            // Only the bean lookup holds the lock; the network call or screen launch below runs
            // after it is released.
            synchronized (adList) {
                if (position >= adList.size()) {
                    return;
                }
                bean = adList.get(position);
            }
            // extraWord takes precedence over advertiseLink; loadAdPoints puts an ad point id
            // there, and such taps report the ad flow with isAd 0.
            if (!StringUtils2.isEmptyOrNull(bean.extraWord)) {
                loadStoreDetail(bean.extraWord, 0);
            } else if (!StringUtils2.isEmptyOrNull(bean.advertiseLink)) {
                int type = 0;
                String word = "";
                String murl = "";
                try {
                    // advertiseLink is JSON with optional "type", "word" and "murl"; a missing key
                    // keeps its default (0 or ""). Malformed JSON leaves type 0, which
                    // handleAdAction ignores.
                    JSONObject json = new JSONObject(bean.advertiseLink);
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
                // word is passed both as the label name and as the area label.
                handleAdAction(type, word, murl, word);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView,
                    imageOptions);
        }
    };

    /**
     * The overlay and panel are made visible before the show animation starts, so the animation
     * plays on visible views; hideDetailPanel undoes this.
     */
    private void showDetailPanel() {

        detailClickLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);

        titleImage.setImageResource(R.drawable.maintitle_img2);
        Animation animation = AnimationUtils.loadAnimation(BrandActivity.this,
                R.anim.store_detail_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                detailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailLayout.setVisibility(View.VISIBLE);
            }
        });
        detailLayout.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Tapping the dimmed overlay behind the store detail panel closes it.
        if (v.getId() == R.id.store_detail_rl) {
            hideDetailPanel();
        }
    }

    /**
     * storeAdapter is created before the brand store request is issued because the MSG_LOAD_STORES
     * case writes to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        SecondTitleBar titleBar = getTitleBar();
        logoOptions = XunXinApplication.getDetailMemberOptions();
        storeListView = (ListViewForScrollView) findViewById(R.id.lv_store);
        storeListView.setFocusable(false);
        storeAdapter = new StoreListAdapter2(this);
        new StoreRequestHandler(this, handler, MSG_LOAD_STORES, getStoreId()).getBrandStore(String.valueOf(AccountManager2.getInstance().getStoreId()));
        storeListView.setAdapter(storeAdapter);
        storeListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {

                        // auditState 1 with storeYz and confirm both 1 shows a toast and opens the
                        // confirmation screen; auditState 1 otherwise switches the app to that
                        // store; any other auditState opens MainStoreActivity with "isadd" set.
                        if (storeList.get(position).auditState == 1) {
                            if (storeList.get(position).storeYz == 1 && storeList.get(position).confirm == 1) {
                                Toast.makeText(BrandActivity.this, R.string.sjhwtgndyzqq, Toast.LENGTH_LONG).show();
                                Intent intent = newStoreIntent(storeList.get(position).storeId + "");
                                intent.putExtra("storeName", storeList.get(position).storeName);
                                intent.putExtra("storeower", storeList.get(position).memberName);
                                intent.setClass(BrandActivity.this, StoreConfirmActivity.class);
                                startActivity(intent);
                            } else {
                                String storeId = storeList.get(position).storeId + "";
                                // To switch stores, the IM session is pointed at the new store and
                                // reset, the chosen store is saved as current, and the shared
                                // database helper and executor are shut down before openStore.
                                imManager.setStoreId(storeId);
                                imManager.reset();
                                //更新获取门店信息
                                AccountManager2.getInstance().saveStoreInfo(storeList.get(position));
                                DatabaseHelper.closeInstance();
                                DbManager.getInstance().shutdownExecutor();
                                openStore(storeId);
                            }
                        } else {
                            String storeId = storeList.get(position).storeId + "";
                            Intent intent = newStoreIntent(storeId);
                            intent.setClass(BrandActivity.this, MainStoreActivity.class);
                            intent.putExtra("isadd", true);
                            startActivity(intent);
                        }
                    }
                });

        titleRightView = LayoutInflater.from(this).inflate(
                R.layout.storeright_top_view, null);
        titleView = titleRightView.findViewById(R.id.title_view);
        searchButton = (ImageView) titleRightView
                .findViewById(R.id.right_btn_search);
        scanButton = (ImageView) titleRightView
                .findViewById(R.id.right_btn_saosao);

        gotoStoreLayout = (LinearLayout) titleRightView
                .findViewById(R.id.goto_store_ll);
        gotoStoreText = (TextView) titleRightView.findViewById(R.id.gostore_tv);
        // Entry mode 1 hides the back button but keeps its space (INVISIBLE). In any other mode
        // the button re-enters MainActivity's store when that instance exists and then closes this
        // screen.
        if (UserSession.getInstance().getEntryMode() == 1) {
            gotoStoreLayout.setVisibility(View.INVISIBLE);
        } else {
            gotoStoreLayout.setVisibility(View.VISIBLE);
            gotoStoreText.setText(R.string.fanhui);
            gotoStoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().enterStore();
                    }
                    finish();
                }
            });
        }
        titleImage = (ImageView) titleRightView.findViewById(R.id.title_img);

        logoView = (ImageView) titleRightView.findViewById(R.id.top_logo);
        logoView.setVisibility(View.VISIBLE);
        // The logo comes from the current store label and is loaded again when the VIP reply
        // arrives.
        ImageLoader.getInstance().displayImage(
                AccountManager2.getInstance().getStoreLabel(), logoView,
                logoOptions);
        appNameView = (TextView) titleRightView.findViewById(R.id.title_appname);
        appNameView.setVisibility(View.VISIBLE);
        RelativeLayout mtitleView = (RelativeLayout) titleRightView.findViewById(R.id.mtitle_view);
        String sname = AccountManager2.getInstance().getStoreName();
        appNameView.setText(sname);
        titleBar.setCustomView(titleRightView);

        initViews();

        // Nine actions are registered, but syncReceiver acts on only four of them; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownSalesData");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.signsuccess");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.order.arrive");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownNoticeData");
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad");
        this.registerReceiver(syncReceiver, filter);
        // A sync for the current store starts at launch with argument 5; a pull refresh passes 0
        // instead.
        XunXinApplication
                .runSyncAction(
                        getStoreId(),
                        5);
        updateDesc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The carousel plays only while the screen is resumed: it is stopped here and in onPause
        // and started in onResume.
        adCarousel.stopPlay();
        unregisterReceiver(syncReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        adCarousel.stopPlay();
    }

    /**
     * With a network, the spinner shows and a sync starts only if none is running. refreshCount is
     * reset to 0, so the next loadAdPoints raises it to 1 and skips ad point insertion, and the
     * one after that (2) inserts them. Without a network, the spinner is turned off.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(true);
            if (!refreshing) {
                refreshCount = 0;
                XunXinApplication
                        .runSyncAction(
                                getStoreId(),
                                0);
                refreshing = true;
            }
        } else {
            refreshing = false;
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adCarousel.startPlay();
        // Returning to the screen hides the click overlay and resets the title image.
        detailClickLayout.setVisibility(View.GONE);
        titleImage.setImageResource(R.drawable.maintitle_img1);
    }

    /**
     * Runs on the main thread. The business list and area actions start SyncTask 5 and 3, whose
     * background step does nothing, so they only toggle the spinner and clear refreshing. The
     * advertise action reloads ads and the carousel, and the near-ad action loads ad points and
     * then chains SyncTask(4).
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncbusinesslist")) {
                new SyncTask(5).execute("");
            }
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncadvertiseover")) {
                new SyncTask(1).execute("");
            }
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncareaover")) {
                new SyncTask(3).execute("");
            }
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.syncnearad")) {
                new AdPointLoadTask().execute("");
            }
        }
    };

    private void openUrl(String url) {
        CommonUtil.openUrl(this, url);
    }

    /**
     * Returns ad points in round-robin order, with the position kept across launches. Example:
     * three ad points and stored next_value 4 give index 4 % 3 = 1, return brandList[1] and store
     * 5. It returns null when brandList is null or empty, before AdPointLoadTask has set adIndex,
     * once adIndex reaches the list size, or when the stored value is negative.
     */
    private AdCase nextAdPoint() {
        if (brandList != null && brandList.size() > 0) {
            SharedPreferences sharedpreferences = getSharedPreferences(
                    "adpoint" + getStoreId(), Context.MODE_PRIVATE);
            adPointIndex = sharedpreferences.getInt("next_value", 0);
            // The index is taken before the counter is advanced, so the stored value always names
            // the next ad point to hand out.
            int adpoint = adPointIndex % brandList.size();
            if (adIndex != -1 && adIndex < brandList.size()) {
                if (adPointIndex >= 0) {
                    // adIndex is reset only by AdPointLoadTask, so each ad point load yields at
                    // most brandList.size() ad points; with two points, the calls at adIndex 0 and
                    // 1 succeed and the third returns null.
                    adIndex++;
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "adpoint" + getStoreId(), Context.MODE_PRIVATE)
                            .edit();
                    adPointIndex++;
                    editor.putInt("next_value", adPointIndex);
                    // commit writes synchronously; this runs on the SyncTask worker thread inside
                    // loadAdPoints.
                    editor.commit();
                    return brandList.get(adpoint);
                }
            }
            return null;

        } else {
            return null;
        }
    }

    /**
     * The views are hidden only when the animation ends, so the slide-out stays visible while it
     * plays.
     */
    private void hideDetailPanel() {
        titleImage.setImageResource(R.drawable.maintitle_img1);
        Animation animation = AnimationUtils.loadAnimation(BrandActivity.this,
                R.anim.store_detail_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailClickLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
            }
        });
        detailLayout.startAnimation(animation);
    }

    /**
     * Touches views, so it is called from SyncTask.onPostExecute on the main thread. With ads, the
     * banner height is half the screen width, giving a 2:1 area, and the description is hidden;
     * with none, the banner wraps its content and the description shows.
     */
    private void updateAdCarousel() {
        synchronized (adList) {
            if (adList.size() > 0) {
                ViewGroup.LayoutParams params = adLayout.getLayoutParams();
                params.height = SystemUtil.getScreenSize(this).x / 2;
                adLayout.setLayoutParams(params);
                descLayout.setVisibility(View.GONE);

                List<String> urls = new ArrayList<String>();
                for (int i = 0; i < adList.size(); i++) {
                    urls.add(adList.get(i).imageUrl);
                }
                boolean isLoop = false;
                // 只有两张图时复制一份，以便循环播放
                if (urls.size() == 2) {
                    urls.add(urls.get(0));
                    urls.add(urls.get(1));
                    isLoop = true;
                }
                // Example: ads [A, B] are shown as [A, B, A, B] with looping on; other counts are
                // shown as they are, with looping off.
                adCarousel.setImageUrls(isLoop, urls, adClickListener);
            } else {
                ViewGroup.LayoutParams params = adLayout.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                adLayout.setLayoutParams(params);
                descLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void initViews() {
        detailLayout = (RelativeLayout) findViewById(R.id.store_detail);
        detailClickLayout = (RelativeLayout) findViewById(R.id.store_detail_rl);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.orange, R.color.red,
                R.color.green, R.color.blue);
        brandDescImage = (ImageView) findViewById(R.id.brand_desc_img);
        brandDescView = (TextView) findViewById(R.id.brand_desc);
        storeNameView = (TextView) findViewById(R.id.store_name);
        storePriceView = (TextView) findViewById(R.id.store_price);
        storeTimeView = (TextView) findViewById(R.id.store_time);
        storeTipView = (TextView) findViewById(R.id.store_tishi);
        detailClickLayout = (RelativeLayout) findViewById(R.id.store_detail_rl);
        detailClickLayout.setOnClickListener(this);
        storeMnameView = (TextView) findViewById(R.id.store_mname);

        adLayout = (RelativeLayout) findViewById(R.id.advertise_rl);
        descLayout = (RelativeLayout) findViewById(R.id.store_desc_rl);
        adCarousel = (ImageCycleView) findViewById(R.id.ad_view);

        // The background is decoded with the purgeable and input-shareable options; if closing the
        // stream throws, the exception is logged and no background is set.
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = getResources().openRawResource(
                    R.drawable.storead_bg);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                descLayout.setBackground(new BitmapDrawable(getResources(),
                        bitmap));
            } else {
                descLayout.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads the description from the stored current store, so it reflects whatever the last
     * saveStoreInfo or store info update wrote.
     */
    private void updateDesc() {
        StoreBean cur = AccountManager2.getInstance().getStoreInfo();
        brandDescView.setText(cur.description);
    }

    /**
     * 从数据库载入广告，并在横幅位置插入附近广告点
     */
    public void loadAdPoints() {
        // Runs on a SyncTask worker thread and holds the adList lock for the whole reload, so
        // carousel taps and updates wait until it finishes.
        synchronized (adList) {
            adList.clear();
            // adList is refilled from the database in place, so the same list object is kept.
            adList.addAll(AdvertiseDao.getInstance().getAdvertises(
                    getStoreId()));
            String adPointKey = "adpoint" + getStoreId();
            SharedPreferences pref = getSharedPreferences(adPointKey,
                    Context.MODE_PRIVATE);
            // "hengfu_place" lists banner slots separated by pipes, and the default "|" means
            // there is no banner slot info. Example: "1|3|" splits into "1" and "3", because split
            // drops trailing empty strings, and each entry must parse as a decimal integer.
            String hengfuPlace = pref.getString("hengfu_place", "|");
            // refreshCount rises on every call, whether from SyncTask(1) or SyncTask(4).
            this.refreshCount = this.refreshCount + 1;
            if (!hengfuPlace.equalsIgnoreCase("|") && refreshCount > 1) {
                // 表示有横幅广告信息
                String[] hengfu_places = hengfuPlace.split("\\|");
                for (int j = 0; j < hengfu_places.length; j++) {
                    if (hengfu_places[j] != null
                            && !hengfu_places[j].equalsIgnoreCase("")
                            && !hengfu_places[j].equalsIgnoreCase("|")) {
                        int placeInt = Integer.valueOf(hengfu_places[j]);
                        // 如果横幅广告的插入位置小于广告集合的大小
                        if (placeInt < adList.size()) {
                            AdCase adCase = nextAdPoint();
                            if (adCase != null) {
                                // The replaced ad keeps its other fields, but the click listener
                                // checks extraWord first, so a tap now reports the ad point.
                                adList.get(placeInt).extraWord = adCase.adId + "";
                                adList.get(placeInt).imageUrl = adCase.picture;
                            }
                        } else {
                            // For a slot past the end, an ad point is appended only while the list
                            // is below the capped advertise count, and it goes to the end of the
                            // list, not to that slot. Example: two ads, slots 1 and 3, cap 4: ad 1
                            // is replaced and one new ad is appended, if nextAdPoint has points
                            // left.
                            if (adList.size() < AccountManager2.getInstance()
                                    .getAdvertiseNumCapped()) {
                                AdCase adCase = nextAdPoint();
                                if (adCase != null) {
                                    AdvertiseBean adBean = new AdvertiseBean();
                                    adBean.extraWord = adCase.adId + "";
                                    adBean.imageUrl = adCase.picture;
                                    adList.add(adBean);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An adId of -1 means the DAO found no ad point. Otherwise the flow is reported with isAd 0
     * for carousel ad point taps or 1 for type-8 actions, and the reply comes back as
     * MSG_AD_TYPE_RESULT. getStoreId() must parse as an integer here.
     */
    protected void loadStoreDetail(String advertiseId, int isAd) {
        AdCase adCase = NearAdCaseDao.getInstance().getAdCase(getStoreId(),
                advertiseId);
        if (adCase.adId == -1) {
            // 没有这个广告点
            return;
        } else {
            new NearAdApi(BrandActivity.this, handler,
                    MSG_AD_TYPE_RESULT, getStoreId()).reportAdFlow(
                    adCase.adId, adCase.storeId, adCase.storeName,
                    Integer.valueOf(getStoreId()), AccountManager2.getInstance().getStoreName(),
                    CntimFacade.getInstance().getSessionFlag(),
                    CntimFacade.getInstance().getSessionAlias(), isAd, 2,
                    XunXinApplication.isEmulator);
            // Set once the request has been issued; the MSG_AD_TYPE_RESULT case reads it when the
            // reply is handled.
            lastStoreId = adCase.storeId + "";
        }
    }

    /**
     * Dispatches on advertiseType: 8 ad point by id in murl, 6 notice, 5 a member request for
     * murl, 4 goods detail, 3 open murl as a link, 2 and 1 zone detail. Any other type, including
     * 0, does nothing.
     */
    public void handleAdAction(int advertiseType, String word, String murl,
                               String label) {
        if (advertiseType == 8) {
            loadStoreDetail(murl, 1);
        } else if (advertiseType == 6) {
            // 公告
            if (AccountManager2.getInstance().getStoreInfo().notice == 1) {
                // The notice opens only when the store has notices enabled (flag 1) and the DAO
                // returns a notice with a non-zero id.
                Notice bean = NoticeDao.getInstance().getNotice(
                        getStoreId(), murl);
                if (bean.noticeId != 0) {
                    Intent intent = newStoreIntent(BrandActivity.this,
                            LooknoticeActivity.class);
                    intent.putExtra("noticeBean", bean);
                    startActivity(intent);
                }
            }
        } else if (advertiseType == 5) {
            new StoreMemberApi(BrandActivity.this, handler,
                    MSG_OPEN_STORE_ADS, getStoreId())
                    .addSousouMember(murl);
        } else if (advertiseType == 4) {
            // 指定商品的详情
            try {
                // murl must parse as a long; any failure is logged and no screen opens. When the
                // goods bean has notFound 1, only the id is passed; otherwise the whole bean is
                // passed.
                long goodsId = Long.valueOf(murl);
                GoodsBean2 goodsBean = GoodsDao.getInstance()
                        .fetchOneGoodsByStoreAndId(getStoreId(), goodsId);
                Bundle bundle = new Bundle();
                if (goodsBean.notFound == 1) {
                    bundle.putString("goods_id", goodsId + "");
                } else {
                    bundle.putSerializable("goodsBean", goodsBean);
                }
                Intent intent = newStoreIntent(BrandActivity.this,
                        GoodsDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (advertiseType == 3) {
            // 链接地址
            openUrl(murl);
        } else if (advertiseType == 2) {
            // Type 2 uses word as the label name and always opens. Type 1 below uses murl as both
            // label and gc_id and opens only when murl is non-empty.
            Intent intent = newStoreIntent(BrandActivity.this, ZhuanquDetailActivity.class);
            intent.putExtra("lable_name", word);
            if (!StringUtils2.isEmptyOrNull(label)) { // 区域名
                intent.putExtra("area_name", label);
            }
            intent.putExtra("gc_id", murl);
            startActivity(intent);
        } else if (advertiseType == 1) {
            if (!StringUtils2.isEmptyOrNull(murl)) {
                Intent intent = newStoreIntent(BrandActivity.this, ZhuanquDetailActivity.class);
                intent.putExtra("lable_name", murl);
                if (!StringUtils2.isEmptyOrNull(label)) { // 区域名
                    intent.putExtra("area_name", label);
                }
                intent.putExtra("gc_id", murl);
                startActivity(intent);
            }
        }
    }

    /**
     * Sorts the given list in place.
     */
    public void sortStores(List<StoreBean> stores) {
        Collections.sort(stores, new DistanceComparator());
    }

    /**
     * Stores with a non-empty adId come first, and each group is ordered by ascending distance.
     * Example: A (ad, 500), B (no ad, 100) and C (ad, 200) sort to C, A, B.
     */
    public class DistanceComparator implements Comparator<StoreBean> {
        @Override
        public int compare(StoreBean store1, StoreBean store2) {
            if (!store1.adId.equals("") && !store2.adId.equals("")) {
                return store1.distance - store2.distance;
            } else if (store1.adId.equals("") && !store2.adId.equals("")) {
                return 1;
            } else if (!store1.adId.equals("") && store2.adId.equals("")) {
                return -1;
            } else if (store1.adId.equals("") && store2.adId.equals("")) {
                return store1.distance - store2.distance;
            } else {
                return 0;
            }
        }
    }

    /**
     * Every other activity is finished first, a store info request is sent with no handler to
     * report back to, and comeType is set to 7. MainActivity is then launched for the store and
     * this screen closes.
     */
    private void openStore(String storeId) {
        XunXinApplication.getInstance().finishActivitiesExcept(BrandActivity.class);
        StoreInfoTask task = new StoreInfoTask(this, null, 0, storeId);
        task.getStoreData();
        UserSession.getInstance().putInt("comeType", 7);
        Intent intent = newStoreIntent(storeId);
        intent.setClass(BrandActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Types 1 and 4 reload adList in the background, but only type 1 rebuilds the carousel
     * afterwards; every type shows the spinner, hides it when done and clears refreshing.
     */
    public class SyncTask extends AsyncTask<String, String, List<String>> {
        private int taskType = 0;

        public SyncTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected List<String> doInBackground(String... params) {
            if (this.taskType == 1) { // 同步广告
                loadAdPoints();
            } else if (this.taskType == 4) {
                loadAdPoints();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background step, so the spinner shows even for
            // types that do no background work.
            refreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (taskType == 1) {
                updateAdCarousel();
            }
            // Clearing refreshing here lets the next pull-to-refresh start a new sync.
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }
    }

    /**
     * Loads the nearby ad points for the current store off the main thread, then enables and uses
     * them.
     */
    public class AdPointLoadTask extends AsyncTask<String, String, List<AdCase>> {

        @Override
        protected List<AdCase> doInBackground(String... params) {
            brandList = NearAdCaseDao.getInstance().getAdCases(
                    getStoreId());
            return brandList;
        }

        @Override
        protected void onPostExecute(List<AdCase> result) {
            super.onPostExecute(result);
            // adIndex must be 0 before SyncTask(4) runs loadAdPoints, or nextAdPoint would return
            // null and no ad points would be inserted.
            adIndex = 0;
            new SyncTask(4).execute("");
        }
    }

}
