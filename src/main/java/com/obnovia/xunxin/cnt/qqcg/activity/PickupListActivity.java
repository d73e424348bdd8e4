/*
 * Shows the current store's pickup points and lets the user switch the store's pickup point.
 * onCreate requests the list with the cached coordinates. The list is requested again each time
 * the location client reports a nonzero position, and on each swipe refresh. Every list reply
 * reaches the handler as loadMsg. A tap sends a switch request answered as switchMsg; its success
 * stores the new id and name, reloads goods data if the id changed, and closes the page. A load
 * that finds no pickup points sets logoutOnExit, so onDestroy clears the session and opens the
 * login page.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.ApiResult;
import app.bean.StoreBean;
import app.store.db.DbManager;
import app.order.http.StoreRequestHandler;
import app.session.GoodsCenterManager;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.ShopCartManager;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.PickupStoreAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自提门店列表
 */
public class PickupListActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PickupListActivity";
    /** 加载自提点 */
    private final int loadMsg = 100;
    /** 切换自提点 */
    private final int switchMsg = 101;
    /** 切换自提点(新接口) */
    private final int selectMsg = 102;
    /** 退出页面时是否强制登出 */
    private boolean logoutOnExit;
    /**
     * Start at 0.0 and are sent that way in the first request when imService is null; the location
     * callback overwrites them with each fix it receives.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onRefresh and cleared by every loadMsg reply, so only one pull-to-refresh request is
     * in flight at a time; location-driven loads do not check it.
     */
    private boolean refreshing;//自提点地址请求状态
    private ListView storeListView;
    private LinearLayout loadingLayout;
    /**
     * Stays null until the first loadMsg reply, which is why the click handler checks for null
     * before indexing.
     */
    private List<StoreBean> pickupList = null;//自提点列表
    private PickupStoreAdapter storeAdapter;
    private StoreBean selectedPickup = null;
    private Context context = null;
    /**
     * Holds the id that a pending switch or select request will store in StoreInfo if the server
     * accepts it.
     */
    private String selectedPickupId;//选择自提点id
    private String pickupName;
    /**
     * Read from the app's meta-data, falling back to "0" when the value is missing or empty.
     */
    private String channelId = "";
    private int pickupIndex = 0;
    private LocationClient locationClient = null;
    private SecondTitleBar titleBar;
    private TextView emptyMsgView;//无网点提示控件

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread; every reply carries its ApiResult under the "result" key of the
        // message data.
        public void handleMessage(Message msg) {
            //页面已销毁或正在关闭时不处理结果
            if (isDestroyed() || isFinishing())
                return;

            final ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            JSONObject jsonObjData;
            switch (msg.what) {
                //加载自提点
            case loadMsg:
                // Cleared on every outcome so the next swipe can start a new request.
                refreshing = false;
                swipeRefreshLayout.setRefreshing(refreshing);
                loadingLayout.setVisibility(View.GONE);
                // The list is replaced before the success check. After a failed load, taps find an
                // empty list, and the adapter is emptied with it.
                pickupList = new ArrayList<>();
                storeAdapter.setItems(pickupList);

                if (result.isSuccess()) {
                    try {
                        // All fields below are read from the "datas" object of the reply.
                        jsonObjData = result.getJsonData().getJSONObject("datas");

                        //自提点自动切换
                        if (!jsonObjData.isNull("default_pickup")) {
                            // The server's default pickup id, compared case-insensitively with the
                            // id stored locally for this store.
                            String temp_pickup_id = jsonObjData.getString("default_pickup");

                            /* 如果默认自提点跟门店自提点id不一样，则切换自提点 */
                            if (!TextUtils.isEmpty(temp_pickup_id) && !TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())
                                    && !temp_pickup_id.equalsIgnoreCase(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
                                // Both ids are set and differ: the locally stored id is sent back
                                // to the server, and that id wins. Example: server default "B",
                                // stored "A" sends changePickup("A") and keeps selectedPickupId as
                                // "A".
                                new StoreRequestHandler(context, handler, selectMsg, AccountManager2.getInstance().getStoreIdString()).changePickup(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId());
                                selectedPickupId = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
                            } else if (!TextUtils.isEmpty(temp_pickup_id) && TextUtils.isEmpty(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
                                // No local id yet: the server default is adopted and sent as the
                                // selection. If the ids match, or the default is empty, no request
                                // is sent. The reply cannot be handled before this message
                                // finishes, so pickupList is already filled when selectMsg runs.
                                new StoreRequestHandler(context, handler, selectMsg, AccountManager2.getInstance().getStoreIdString()).changePickup(temp_pickup_id);
                                selectedPickupId = temp_pickup_id;    //修改selectedPickupId的值
                            }
                        }

                        /* 首先检查是否有自提点 */
                        boolean hasPickup = false;
                        if (!jsonObjData.isNull("pickup_list")) {
                            JSONArray pickupAry = jsonObjData.getJSONArray("pickup_list");

                            for (int i = 0; i < pickupAry.length(); i++) {
                                JSONObject jb = pickupAry.getJSONObject(i);
                                StoreBean storeBean = new StoreBean();

                                if (!jb.isNull("pick_id")) {
                                    storeBean.unitText = jb.getString("pick_id");    //自提点ID

                                    // Marks the row whose id matches the stored pickup id; the
                                    // adapter uses flagStore 1 to show the current choice.
                                    if (storeBean.unitText.equalsIgnoreCase(StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId())) {
                                        storeBean.flagStore = 1; //用于记录是否选中
                                    }
                                }
                                if (!jb.isNull("pick_name")) {
                                    storeBean.storeName = jb.getString("pick_name");    //自提点名字
                                }
                                if (!jb.isNull("pick_address")) {
                                    storeBean.storeAddress = jb.getString("pick_address");    //自提点地址
                                }
                                if (!jb.isNull("distance")) {
                                    storeBean.distanceInfo = jb.getString("distance");    //距离文字
                                }
                                pickupList.add(storeBean);
                                // True once any array entry is parsed, even an entry with none of
                                // the known keys.
                                hasPickup = true;
                            }
                        }

                        if (hasPickup) {
                            storeAdapter.setItems(pickupList);
                        } else {
                            logoutOnExit = true;    //点完返回需要强制登出让用户重新选择门店

                            /* 如果没有网点就显示提示信息 */
                            if(!jsonObjData.isNull("empty_msg")){
                                // The server's message replaces the text of the empty-state view
                                // when the layout has one.
                                if(emptyMsgView != null)
                                    emptyMsgView.setText(jsonObjData.getString("empty_msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the list stays as filled so far, and logoutOnExit is
                        // not set.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed load leaves the list empty and shows the server's message.
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;

            /* 选择切换自提点(新接口) */
            case selectMsg:
                // Answers the automatic switch sent from the loadMsg branch; this page stays open
                // afterwards.
                loadingLayout.setVisibility(View.GONE);

                if (result.isSuccess()) {    //切换成功
                    ShopCartManager.dirty = true;//修改之后需要刷新购物车
                    // The id chosen in the loadMsg branch is stored only once the server accepts
                    // it.
                    StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupId(selectedPickupId);

                    /* 切换成功刷新界面 */
                    for (StoreBean curBean : pickupList) {
                        curBean.flagStore = 0;

                        // Flags are rebuilt from the stored id. The stored name comes from the
                        // matching row, and is left unchanged if no row matches.
                        if (curBean.unitText.equalsIgnoreCase(selectedPickupId)) {
                            curBean.flagStore = 1;
                            StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupName(curBean.storeName);    //自提点名称
                        }
                    }

                    storeAdapter.setItems(pickupList);
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;

            /* 切换自提点 */
            case switchMsg:
                // Answers a tap on a row.
                loadingLayout.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    /* 切换成功之后记录自提点信息 */
                    final String oldPickupId = StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).getPickupId();
                    StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupId(selectedPickupId);
                    StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString()).setPickupName(pickupName);
                    FileLogger.logWithLevel("门店价PickupId old_pid:"+oldPickupId+"new_id:"+selectedPickupId, 3);

                    /* 自提点id不一样时重新加载商品数据 */
                    if(!oldPickupId.equalsIgnoreCase(selectedPickupId)){
                        FileLogger.logWithLevel("门店价PickupId 切换门店清空上个数据优化成底层切换商品表，不用清空数据库重新同步", 3);
                        // A different pickup point means different goods data: the database
                        // executor is stopped, the goods center reloaded, and a sync run for the
                        // store with action code 6.
                        DbManager.getInstance().shutdownExecutor();
                        GoodsCenterManager.reload();
                        XunXinApplication.runSyncAction(AccountManager2.getInstance().getStoreIdString(), 6);
                    }
                    ShopCartManager.dirty = true;//修改之后需要刷新购物车

                    // The page closes after a successful tap switch. onDestroy then logs the user
                    // out only if logoutOnExit is still set.
                    finish();
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;
            }
        }
    };

    private void initListView() {
        // The waiting view stays visible until the first reply hides it.
        loadingLayout = getWaitingView();
        loadingLayout.setVisibility(View.VISIBLE);
        storeListView = (ListView) findViewById(R.id.store_list);
        storeAdapter = new PickupStoreAdapter(this);
        storeListView.setAdapter(storeAdapter);

        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores taps before the list exists or past its end.
                if (pickupList != null && pickupList.size() > i) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    StoreBean pickup = pickupList.get(i);
                    // Sends the switch first. Its reply is handled later on the main thread, after
                    // the fields below are set.
                    new StoreRequestHandler(context, handler, switchMsg, AccountManager2.getInstance().getStoreIdString()).changePickup(pickup.unitText);
                    // The name and the id are stored only in the switchMsg success branch.
                    pickupName = pickup.storeName;
                    selectedPickupId = pickup.unitText;

                    /* 刷新界面 */
                    for (int i1 = 0; i1 < pickupList.size(); i1++) {
                        StoreBean curBean = pickupList.get(i1);
                        curBean.flagStore = 0;
                    }

                    pickup.flagStore = 1;
                    storeAdapter.setItems(pickupList);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickuplist_activity_no_baidu);
        // Raises an application-wide flag on every open of this page.
        XunXinApplication.reloadStorePage = true;
        channelId = SystemUtil.getMetaData(this, "channel_id");
        if (StringUtils2.isEmptyOrNull(channelId))
            channelId = "0";

        context = this;

        /* 获取经纬度 */
        if (imService != null) {
            latitude = imService.getLatitude();
            longitude = imService.getLongitude();
        }

        emptyMsgView = (TextView)findViewById(R.id.msg_tv);
        /* 注册swipeRefreshLayout */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.orange, R.color.red, R.color.green, R.color.blue);
        swipeRefreshLayout.setRefreshing(false);

        //定位SDK
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // GPS is enabled and coordinates are requested in the bd09ll system, the form sent to
        // getPickupAddresses.
        option.setOpenGps(true); //打开gps
        option.setCoorType("bd09ll"); //设置坐标类型
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                // Callbacks without a location, or with imService missing, are ignored.
                if (bdLocation != null && imService!=null) {
                	try {
                        latitude = bdLocation.getLatitude();
                        longitude = bdLocation.getLongitude();
                    
                        // A fix with exactly 0 in either coordinate is treated as no fix: nothing
                        // is stored and no reload is sent.
                        if(latitude!=0 && longitude!=0){
                            //获取到定位则记录定位信息
                            imService.setLatitude(latitude);
                            imService.setLongitude(longitude);
                            // Stores the fix through imService, so the next opening of the page
                            // starts from it.
                            imService.commit();
                            
                            // Each valid fix reloads the list for the new position, replacing the
                            // rows shown.
                            new StoreRequestHandler(context, handler, loadMsg, AccountManager2.getInstance().getStoreIdString()).getPickupAddresses(longitude, latitude);
                        }
					} catch (Exception e) {}
                }
                
            }
        });

        //为自提点数据初始化;
        initListView();
        // initListView must run first, because the loadMsg branch uses loadingLayout and
        // storeAdapter.
        new StoreRequestHandler(context, handler, loadMsg, AccountManager2.getInstance().getStoreIdString()).getPickupAddresses(longitude, latitude);

        // Starts the client only if it is not running, then asks for a fix; the answer arrives in
        // the listener above.
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }

            locationClient.requestLocation();
        }
        
        titleBar = getHelper();
        titleBar.setTitleText("请选择门店");
        // A custom pickup name from the account replaces the default title wording.
        if(!TextUtils.isEmpty(AccountManager2.getInstance().getDiyPickupName())){
            titleBar.setTitleText("请选择" + AccountManager2.getInstance().getDiyPickupName());
        }
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to MainActivity for the current store with comeType 1 in the user
                // session.
                UserSession.getInstance().putInt("comeType", 1);
                Intent intent = buildStoreIntent(AccountManager2.getInstance().getStoreIdString());
                intent.setClass(PickupListActivity.this, MainActivity.class);
                startActivity(intent);
                // Cleared so that closing this page from here does not trigger the logout in
                // onDestroy.
                logoutOnExit = false;
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The logout sequence: close the other activities, clear the account and the stored store
        // data, disconnect the IM service and log out of IM, close both databases, then open the
        // login page.
        if(logoutOnExit){//点完返回需要强制登出让用户重新选择门店
            XunXinApplication.getInstance().finishActivitiesExcept(PickupListActivity.class);
            UserSession.getInstance().setAccount("");
            UserSession.getInstance().commit();
            UserSession.getInstance().clear();
            AccountManager2.getInstance().getPrefs().edit().clear().apply();//退出时清空门店信息

            try {
                if (XunXinApplication.getInstance().getImService() != null) {
                    XunXinApplication.getInstance().getImService().disconnect();
                }
                // The logout result is only logged; the login page opens without waiting for it.
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.d("MainActivity", "logout failed. code: " + code + " errmsg: " + msg);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("MainActivity", "success");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            DatabaseHelper.closeInstance();
            DbManager.getInstance().closeAll();

            Intent intent = buildCurrentStoreIntent();
            intent.setClass(this, LoginRegisterActivity.class);
            startActivity(intent);
        }

        // Drops pending replies, so no request can reach the handler after the views are gone.
        handler.removeCallbacksAndMessages(null);

        if (locationClient != null) {
            // Stops location updates, so no callback can start another load after this page is
            // gone.
            locationClient.stop();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped at once. Online, a pull during a pending load is ignored
        // and leaves the spinner running until that load replies.
        if (NetworkUtils.isNetworkAvailable(this)) {
            //进入加载状态
            if (!refreshing) {
                refreshing = true;
                new StoreRequestHandler(context, handler, loadMsg, AccountManager2.getInstance().getStoreIdString()).getPickupAddresses(longitude, latitude);
            }
        } else {
            refreshing = false;
            swipeRefreshLayout.setRefreshing(refreshing);
        }

    }
}
