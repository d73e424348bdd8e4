/*
 * Shows the union stores linked to the current store and lets the user switch into one of them.
 * initViews creates the lists and adapter and sends a union-store sync request tagged
 * MSG_LOAD_STORES. If a cached store-id array exists, it fills the list from the local store DAO
 * while that request is pending. handleMessage is the one place where replies update stores,
 * storeIds and the adapter. Tapping a row registers membership, rewrites the saved store and IM
 * session, and restarts MainActivity for that store; the title bar's right text opens a dialog
 * about joining.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.StoreMemberApi;
import app.order.http.StoreRequestHandler;
import app.session.AccountManager2;
import app.session.TimedCache;
import app.store.dao.StoreDao;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter4;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *<br>类描述:联盟商家列表
 *
 */

public class UnionStoreListActivity extends BaseSearchActivity {

    private static final String TAG = "MallStoreListActivity";
    
    /**
     * Shown only after a MSG_LOAD_STORES reply with a datas array yields no stores, and hidden
     * when it yields some.
     */
    private TextView emptyView;
    private ListView storeList;

    /**
     * Backs the adapter and is replaced as a whole by each load, so row positions in the click and
     * remove handling index into whichever list was last assigned.
     */
    private List<StoreBean> stores;
    /**
     * Store ids from the cached array or a MSG_LOAD_STORE_IDS reply; it is cleared before each
     * refill, so ids never pile up across loads.
     */
    private List<Integer> storeIds;

    /**
     * These codes pick the branch in handleMessage; the adapter is built with the same handler.
     */
    private static final int MSG_LOAD_STORE_IDS = 1;
    private static final int MSG_REMOVE_STORE = 2;
    private static final int MSG_LOAD_STORES = 3;

    public StoreListAdapter4 adapter;
    
    /**
     * Row to drop on a successful MSG_REMOVE_STORE reply; -1 means no row, and the removal branch
     * then does nothing.
     */
    private int selectedIndex = -1;
    /**
     * Held in a field so the join dialog's button listeners can dismiss it; each showJoinDialog
     * call replaces it.
     */
    private AlertDialog dialog;
    private TextView hintView;
    private TextView subtitleView;
    private Context context;
    private LinearLayout waitingLayout;
    
    /**
     * White title text, a back button that finishes the activity, and right-hand text that opens
     * the join dialog.
     */
    private void setupTitleBar() {
    	SecondTitleBar titleBar = getTitleBar();
    	titleBar.setTitle(getString(R.string.lianmengshangjia), Color.rgb(255, 255, 255));
    	titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	titleBar.setRightText(getString(R.string.woyaolianmeng), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showJoinDialog();
			}
		});
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unionstorelist_activity);
        // showJoinDialog builds its theme wrapper and inflater from this field.
        context = this;
        setupTitleBar();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**功能描述：状态处理回调
     * 
     */

    private Handler handler = new Handler() {

        // Every message must carry an ApiResult under "result". The waiting layout is hidden for
        // any code, including codes with no case below.
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ApiResult result = (ApiResult) data.getSerializable("result");
            waitingLayout.setVisibility(View.GONE);
            JSONObject object = result.getJson();
            switch (msg.what) {
                case MSG_LOAD_STORE_IDS:
                    try {
                        if (result.isSuccess()) {
                            // A successful reply with no "datas" leaves storeIds, stores and the
                            // adapter as they were.
                            if (!object.isNull("datas")) {
                                JSONArray jsonArray = object.getJSONArray("datas");
                                storeIds.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    storeIds.add(obj.getInt("store_id"));
                                }
                                // 从Dao中读取常去商铺
                                stores = StoreDao.getInstance().getOftenStores(getStoreId(), storeIds);
                                adapter.setStores(stores);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(UnionStoreListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // An error is only printed; if an item fails partway, storeIds is left
                        // partly refilled while stores keeps its previous content.
                        e.printStackTrace();
                    }
                    break;
                case MSG_REMOVE_STORE:
                    if (result.isSuccess()) {
                        if (selectedIndex != -1) {
                            // The entry at selectedIndex is read for the reminder (code 15, its
                            // store id and member name) before it is removed, so this order must
                            // stay.
                            XunXinApplication.sendUnreadReminder(15, String.valueOf(stores.get(selectedIndex).storeId), stores.get(selectedIndex).memberName);
                            stores.remove(selectedIndex);
                            adapter.setStores(stores);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());
                        Toast.makeText(UnionStoreListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOAD_STORES:
                    try {
                        if (result.isSuccess()) {
                            if (!object.isNull("datas")) {
                                JSONArray jsonArray = object.getJSONArray("datas");
                                // A fresh list replaces stores, so rows from the cache or an
                                // earlier load are dropped, not merged.
                                stores = new ArrayList<StoreBean>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    StoreBean store = new StoreBean(obj);
                                    double longitude = UserSession.getInstance().getLongitude();
                                    double latitude = UserSession.getInstance().getLatitude();
                                    // Distance from the session's current position to the store,
                                    // with longitude before latitude for both points; the int cast
                                    // drops the fraction, e.g. 812.7 becomes 812.
                                    store.distance = (int) CommonUtil.calculateDistance(store.longitude, store.latitude, longitude, latitude);
                                    stores.add(store);
                                }

                                // Runs only when datas is present; a reply without datas leaves
                                // the empty view unchanged.
                                if (stores == null || stores.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                adapter.setStores(stores);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(UnionStoreListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // The error is only printed, and the adapter keeps the list it had before
                        // this reply.
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    private void showJoinDialog() {
    	// The wrapper applies AppBaseTheme to the dialog; the layout is inflated with no parent
    	// because the AlertDialog hosts it.
    	ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AppBaseTheme);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View dialogView = inflater.inflate(R.layout.addstore_dialog, null);
    	
    	TextView content = (TextView) dialogView.findViewById(R.id.dialog_content);
    	// The layout has two content views, and only the first is shown here.
    	content.setVisibility(View.VISIBLE);
    	TextView dialogContent2 = (TextView) dialogView.findViewById(R.id.dialog_content2);
    	dialogContent2.setVisibility(View.GONE);
    	TextView sureTv = (TextView) dialogView.findViewById(R.id.sure_tv2);
    	TextView cancelTv = (TextView) dialogView.findViewById(R.id.cancle_tv2);
    	// show() builds and displays the dialog at once; its text and listeners are set afterwards
    	// on the same views.
    	dialog = new AlertDialog.Builder(contextThemeWrapper).setView(dialogView).show();
    	
    	content.setText(getString(R.string.rgnwrzxxsjdqxxzxxsjbbsqkh));
    	sureTv.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果安装了商家版，则启动商家版，没有安装就打开网页
				Intent it = getPackageManager().getLaunchIntentForPackage("com.obnovia.xunxin.biz.qqcg");
				if (it != null) {
					startActivity(it);
					dialog.dismiss();
				} else {
					AccountManager2 sp = AccountManager2.getInstance();
					StoreBean obj = sp.getStoreInfo();
					Intent intent=new Intent();
					intent.setClass(UnionStoreListActivity.this,WebViewActivity.class);
					intent.putExtra("title",getString(R.string.shbxz));
					String sp1 = AccountManager2.getInstance().getDownloadShareUrl();
					String param = "&f=" + UserSession.getInstance().getUserId();
					// With a share URL S and user id 42, the final URL is "S&f=42&cl=0&pt=2".
					// Because it starts with "&", S must already carry a query string.
					String url = sp1 + param;
					String url_a = url+"&cl=0&pt=2";
					intent.putExtra("weburl",url_a);
					startActivity(intent);
					dialog.dismiss();
				}
    		
    		}
    	});
    	
    	cancelTv.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
    		} 
    	});
    	
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    /**
     * 
     * 功能描述：初始化View
     * 
     */
    public void initViews() {
        // The lists are created first because the handler and the click listener use them.
        storeIds = new ArrayList<Integer>();
        stores = new ArrayList<StoreBean>();
        waitingLayout = (LinearLayout)findViewById(R.id.xunxin_waiting);
        emptyView = (TextView) findViewById(R.id.no_ad_data);
        storeList = (ListView) findViewById(R.id.store_list);
        adapter = new StoreListAdapter4(this,handler);
        storeList.setAdapter(adapter);
        
        StoreRequestHandler storeRequestHandler = new StoreRequestHandler(this, handler, MSG_LOAD_STORES, getStoreId());
        // The sync request goes out before the cache is read. Its reply, tagged MSG_LOAD_STORES,
        // replaces whatever the cache put on screen.
        storeRequestHandler.syncUnionStore();

        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the current stores list are ignored.
                if (stores.size() > position) {
                    waitingLayout.setVisibility(View.VISIBLE);
                    
                    // Closes every open activity except those of RetainedActivity before the store
                    // switch.
                    XunXinApplication.getInstance().finishActivitiesExcept(RetainedActivity.class);
                    //切换商家
                    StoreBean store = stores.get(position);
                    // The request is tagged with code 0, which matches no case in handleMessage.
                    StoreMemberApi api = new StoreMemberApi(UnionStoreListActivity.this,handler,0,String.valueOf(store.storeId));

                    api.addStoreMember();
                    accountManager.saveStoreInfo(store);
                    // The saved store and the IM store id are updated first; the IM reset and then
                    // login follow in that order.
                    imManager.setStoreId(String.valueOf(store.storeId));
                    
                    imManager.reset();
                    imManager.login();
                    
                    // Marks in the session that entry came with comeType 2 and records the
                    // account's channel id.
                    UserSession.getInstance().put("comeType",2);
                    
                    UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
                    
                    // MainActivity opens with an intent carrying the chosen store id, and this
                    // list closes.
                    Intent intent = newStoreIntent(String.valueOf(store.storeId));
                    intent.setClass(UnionStoreListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // Cache key built from the user id, the account's store id and a fixed action string.
        String unionStoreRecord = "" + UserSession.getInstance().getUserId() + AccountManager2.getInstance().getStoreId() + "act=unionstore&op=synCntUnionStore";
        String cacheExpected = TimedCache.getInstance().getCachedValue(unionStoreRecord);
        // The cached value is a JSON array of objects with store_id and is parsed like a
        // MSG_LOAD_STORE_IDS reply. With no cache, only the waiting layout shows until a reply
        // arrives.
        if (!StringUtils2.isEmptyOrNull(cacheExpected)) {
            // 显示历史记录
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(cacheExpected);
                storeIds.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    storeIds.add(obj.getInt("store_id"));
                }
                // 从Dao中读取常去商铺
                stores = StoreDao.getInstance().getOftenStores(getStoreId(),storeIds);
                adapter.setStores(stores);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // On a parse error the list stays empty until the sync reply fills it.
                e.printStackTrace();
            }
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 
     * 功能描述：设置监听器
     * 
     */
    public void initListeners() {

    }

}
