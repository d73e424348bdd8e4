/*
 * Shows a mall's stores grouped by store type in a pinned-header expandable list. The list is fed
 * from the collections held as fields of MallStoreListManager, and this fragment keeps references
 * to those same objects rather than copies. Broadcasts saying that all stores or all store types
 * have been downloaded refresh the adapter, and the type refresh reloads the groups from
 * StoretypeDao on a background task. Picking a store, either from the list or from the map
 * screen's result, does the same steps in each path: register membership, save the store, switch
 * and log in the chat manager, record comeType and channel in UserSession, then start MainActivity
 * and finish the host activity. DistanceSortTask can attach a computed distance to each store and
 * regroup and sort stores per type. GroupClickListener keeps at most one group open.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.StringUtils2;
import app.bean.StoreBean;
import app.bean.StoreType;
import app.store.dao.StoreDao;
import app.store.dao.StoretypeDao;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.order.http.StoreMemberApi;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.MallStoreListManager;
import com.obnovia.xunxin.cnt.qqcg.view.PinnedHeaderExpandableListView;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;
import com.obnovia.xunxin.cnt.qqcg.view.StoreListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MallStoreListActivity extends StoreFragment {

    private static final String TAG = "MallStoreListActivity";
    /**
     * Cached so that inflation, data loading and receiver registration happen only on the first
     * onCreateView of this fragment instance.
     */
    View rootView;
    private List<StoreType> groupList;
    private List<StoreBean> storeList;
    /**
     * Maps a store type id to that type's stores. GroupLoadTask and DistanceSortTask reassign it
     * to the manager's map, and the DownAllStore broadcast reassigns it to the same map read
     * through the class.
     */
    public Map<Integer,List<StoreBean>> storeMap;
    /**
     * Index of the group GroupClickListener last expanded, or -1 when none is open.
     */
    private int selectedGroup = -1;
    private TextView titleView;
    private PinnedHeaderExpandableListView listView;
    private StoreListAdapter expandableAdapter;
    private LinearLayout waitingLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Request code 0 comes from the map button in initTitleBar. The map screen returns the
        // chosen store id as a string under "store_id".
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String newStoreIdStr = data.getStringExtra("store_id");
            if (!StringUtils2.isEmptyOrNull(newStoreIdStr)) {
                // A store_id that is not a number makes Integer.parseInt throw
                // NumberFormatException here.
                StoreBean newStore = StoreDao.getInstance().getStore(this.getStoreId(), Integer.parseInt(newStoreIdStr));
                //添加为会员
                StoreMemberApi storeMemberApi = new StoreMemberApi(getActivity(), null, 0, String.valueOf(newStore.storeId));
                storeMemberApi.addStoreMember();
                //保存单店信息
                AccountManager2.getInstance().saveStoreInfo(newStore);
                chatManager.setNewStoreId(String.valueOf(newStore.storeId));
                chatManager.save();
                chatManager.login();
                UserSession.getInstance().put("comeType", 2);
                UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
                //跳转至主界面
                Intent intent = createStoreIntentOf(String.valueOf(newStore.storeId));
                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);
                //结束前一主界面
                getActivity().finish();
                MainBaseStoreActivity.exitApp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.storelist_fragment, null);
            initTitleBar();
            loadStores();
            IntentFilter filter = new IntentFilter();
            // The two notice actions are registered, but onReceive acts only on the two download
            // actions.
            filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
            filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
            filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore");
            filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType");
            getActivity().registerReceiver(receiver, filter);
        }

        // A cached view may still be attached to the container of an earlier call. Detaching it
        // first avoids the IllegalStateException Android throws when adding a view that already
        // has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the one registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // All three references are re-read from the manager, so the adapter picks up the
            // downloaded stores and their grouping together.
            if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStore")) {
                groupList = MallStoreListManager.mGroupDataBeans;
                storeList = MallStoreListManager.mChildrenStoreData;
                storeMap = MallStoreListManager.mChildrenGroupData;
                expandableAdapter.updateData(storeList, groupList, storeMap);
                expandableAdapter.notifyDataSetChanged();

            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreType")) {
                // Only the groups are reloaded, on a worker thread. Stores and the map are taken
                // again in onPostExecute.
                new GroupLoadTask().execute();

            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = getTitleBar(rootView.findViewById(R.id.title));
        titleBar.setRightBtn(R.drawable.storelist_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createStoreIntentFor(getActivity(), MallStoreMapActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        // The title text comes from StoreInfo for this fragment's store id and is drawn in black.
        titleBar.setTitleTextColor(StoreInfo.getInstance(this.getStoreId()).getBottomTitle2(), Color.rgb(0, 0, 0));
    }

    /**
     * Load mall stores list
     */
    public void loadStores() {
        // These can still be empty when the screen first opens. The download broadcasts refresh
        // the adapter once the data arrives.
        groupList = MallStoreListManager.getInstance().mGroupDataBeans;
        storeList = MallStoreListManager.getInstance().mChildrenStoreData;
        storeMap = MallStoreListManager.getInstance().mChildrenGroupData;

        initListView();
    }

    /**
     * 初始化ListView列表
     */
    public void initListView() {
        waitingLayout = (LinearLayout) rootView.findViewById(R.id.xunxin_waiting);
        listView = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.explistview);
        // Inflated with the list as parent for layout parameters but not attached (false), since
        // the list manages the header view itself.
        listView.setHeaderView(getActivity().getLayoutInflater().inflate(
                R.layout.store_grouphead, listView, false));

        expandableAdapter = new StoreListAdapter(storeList, groupList, storeMap, getActivity(), listView);
        listView.setAdapter(expandableAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
             @Override
             public boolean onChildClick(ExpandableListView parent, View v,
                                         int groupPosition, int childPosition, long id) {

                waitingLayout.setVisibility(View.VISIBLE);

                // The child is resolved through the adapter's own groups and map, so it matches
                // what is on screen. Example: group 2 whose storeTypeId is 7, child 0, gives
                // storeMap.get(7).get(0).
                StoreBean store = expandableAdapter.storeMap
                        .get(expandableAdapter.groups.get(groupPosition).storeTypeId).get(childPosition);
                //添加为会员
                new Thread() {
                    @Override
                    public void run() {
                        StoreMemberApi storeMemberApi = new StoreMemberApi(getActivity(), null, 0, String.valueOf(store.storeId));
                        storeMemberApi.addStoreMember();
                    }
                }.start();
                // 保存单店信息
                AccountManager2.getInstance().saveStoreInfo(store);

                chatManager.setNewStoreId(String.valueOf(store.storeId));
                chatManager.save();
                chatManager.login();
                UserSession.getInstance().put("comeType", 2);
                UserSession.getInstance().put("comeChannelId",AccountManager2.getInstance().getChannelId() );

                Intent intent = createStoreIntentOf(String.valueOf(store.storeId));

                intent.setClass(getActivity(), MainActivity.class);
                startActivity(intent);

                getActivity().finish();
                MainBaseStoreActivity.exitApp();

                // Returning false leaves the click unconsumed; the host activity is already
                // finishing at this point.
                return false;
            }

        });

    }

    /**
     * Sorts the given list in place using StoreComparator.
     */
    public void sortStores(List<StoreBean> storeList) {
        Collections.sort(storeList, new StoreComparator());
    }

    // Approximate planar distance between two coordinate pairs
    public static double distance(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
        // East-west degree differences are scaled by the cosine of the start latitude. The
        // Euclidean length in degrees is then multiplied by 3.6E06 / 32.87. Example: (0,0) to
        // (0,1) gives sqrt(1) = 1, which scales to about 109522.
        double cos = Math.cos(Math.PI * startLatitude / 180);
        double longitudeDiff = startLongitude - endLongitude;
        double latitudeDiff = endLatitude - startLatitude;
        return Math.sqrt(longitudeDiff * longitudeDiff * (cos * cos) + latitudeDiff * latitudeDiff) / 32.87 * 3.6E06;
    }

    public class StoreComparator implements Comparator<StoreBean> {

        @Override
        public int compare(StoreBean store1, StoreBean store2) {
            // Orders stores by sort ascending, and breaks ties by distance ascending.
            int orderNum1 = store1.sort;
            int orderNum2 = store2.sort;
            if (orderNum1 > orderNum2) {
                return 1;
            }
            if (orderNum1 < orderNum2) {
                return -1;
            }
            return store1.distance - store2.distance;
        }
    }

    public class DistanceSortTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and changes the manager's shared collections in place.
            groupList = MallStoreListManager.getInstance().mGroupDataBeans;
            storeList = MallStoreListManager.getInstance().mChildrenStoreData;
            storeMap = MallStoreListManager.getInstance().mChildrenGroupData;

            for (int i = 0; i < storeList.size(); i++) {
                StoreBean store = new StoreBean();

                store = storeList.get(i);

                // The distance uses the store's coordinates as start and the user's location from
                // UserSession as end, and is truncated to int.
                store.distance = (int) distance(store.longitude, store.latitude,
                        UserSession.getInstance().getLongitude(), UserSession.getInstance().getLatitude());

                // The store is appended to the list under its storeType key, creating that list
                // when the key is absent. The list is re-sorted after each addition and stored
                // back in the map.
                List<StoreBean> pTempList = storeMap.get(storeList.get(i).storeType);

                if (pTempList == null) {
                    pTempList = new ArrayList<StoreBean>();
                }
                pTempList.add(store);
                sortStores(pTempList);
                storeMap.put(storeList.get(i).storeType, pTempList);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread. It pushes the updated data to the adapter and hides the
            // waiting layout that a child click shows.
            expandableAdapter.updateData(storeList, groupList, storeMap);

            expandableAdapter.notifyDataSetChanged();
            waitingLayout.setVisibility(View.GONE);
        }
    }

    class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            // Keeps at most one group open. Example: with group 1 open, clicking group 3 collapses
            // 1, expands and selects 3, and sets selectedGroup to 3. Clicking 3 again collapses it
            // and resets selectedGroup to -1.
            if (selectedGroup == -1) {
                listView.expandGroup(groupPosition);
                listView.setSelectedGroup(groupPosition);
                selectedGroup = groupPosition;
            } else {
                if (selectedGroup == groupPosition) {
                    listView.collapseGroup(selectedGroup);
                    selectedGroup = -1;
                } else {
                    listView.collapseGroup(selectedGroup);
                    listView.expandGroup(groupPosition);
                    listView.setSelectedGroup(groupPosition);
                    selectedGroup = groupPosition;
                }
            }
            // Returning true stops the list's default expand and collapse, so only the logic above
            // takes effect.
            return true;
        }
    }

    public class GroupLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads the store types for this fragment's store id off the UI thread. The adapter is
            // updated only later, in onPostExecute.
            groupList = StoretypeDao.getInstance().getStoreTypes(getStoreId());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            storeList = MallStoreListManager.mChildrenStoreData;
            storeMap = MallStoreListManager.getInstance().mChildrenGroupData;
            expandableAdapter.updateData(storeList, groupList, storeMap);

            expandableAdapter.notifyDataSetChanged();

        }
    }
}
