/*
 * Loads store categories and stores for the current storeid from DAOs into static lists. It then
 * groups the stores by storeType and orders each group by sort, then by the distance computed from
 * the user. loadData runs this on a new thread guarded by isRun and announces completion with a
 * broadcast. loadStoreType refreshes only the category list through an AsyncTask. All results live
 * in static fields shared by every caller.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.os.AsyncTask;

import app.bean.StoreBean;
import app.bean.StoreType;
import app.session.StoreBroadcaster;
import app.store.dao.StoreDao;
import app.store.dao.StoretypeDao;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallStoreListManager {


    public static List<StoreType> mGroupDataBeans = new ArrayList<>();
    public static List<StoreBean> mChildrenStoreData = new ArrayList<>();
    /**
     * The key is storeType, and each list is kept sorted by SortComparator.
     */
    public static Map<Integer, List<StoreBean>> mChildrenGroupData = new HashMap<>();
    /**
     * Passed to both DAOs to choose which categories and stores load.
     */
    public static String storeid = "0";
    public static MallStoreListManager instance = null;

    public static MallStoreListManager getInstance() {
        if (instance == null) {
            instance = new MallStoreListManager();
        }
        return instance;
    }

    public void clearData() {
        if(mGroupDataBeans!=null){
            mGroupDataBeans.clear();
        }
        if(mChildrenStoreData!=null){
            mChildrenStoreData.clear();
        }
        if(mChildrenGroupData!=null){
            mChildrenGroupData.clear();
        }
    }

    public void loadData() {
        // isRun keeps a second thread from starting while one runs; run clears it just before the
        // broadcast.
        if (!isRun) {
            isRun = true;
            Thread thread = new Thread(myRunnable);
            thread.start();
        }
    }

    private static volatile boolean isRun = false;
    public Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            mGroupDataBeans = StoretypeDao.getInstance().getStoreTypes(storeid);
            mChildrenStoreData = StoreDao.getInstance().getAllStores(storeid);
            // A new map is built rather than clearing the old one, so any reference already held
            // to the old map keeps its contents.
            mChildrenGroupData = new HashMap<>();
            for (int i = 0; i < mChildrenStoreData.size(); i++) {
                StoreBean storeBean = new StoreBean();
                if (mChildrenStoreData != null && mChildrenStoreData.size() > i) {
                    storeBean = mChildrenStoreData.get(i);
                }
                // The distance is truncated to int and stored on the bean, where the comparator
                // reads it.
                storeBean.distance = (int) calcDistFromLonA(storeBean.longitude, storeBean.latitude
                        , UserSession.getInstance().getLongitude(), UserSession.getInstance().getLatitude());
                List<StoreBean> storeBeans = null;
                if (mChildrenStoreData != null && mChildrenStoreData.size() > i) {
                    storeBeans = mChildrenGroupData.get(mChildrenStoreData.get(i).storeType);
                }
                if (storeBeans == null) {
                    storeBeans = new ArrayList<>();
                }
                storeBeans.add(storeBean);
                // The group is re-sorted after each insertion, so it is ordered after every step.
                sortStores(storeBeans);
                if (mChildrenStoreData != null && mChildrenStoreData.size() > i) {
                    mChildrenGroupData.put(mChildrenStoreData.get(i).storeType, storeBeans);
                }
            }
            isRun = false;
            // Listeners learn that the load has finished through this action string.
            StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.DownAllStoreLoad", "");
        }
    };

    public static double calcDistFromLonA(double lonA, double latA, double lonB, double latB) {
        double cosA = Math.cos(Math.PI * latA / 180);
        // The parameters are reused to hold the differences; each sign is lost when squared.
        lonB = lonA - lonB;
        latB = latB - latA;
        // The longitude difference is scaled by the cosine of latitude A and combined with the
        // latitude difference by Pythagoras, then multiplied by the fixed factor. The same point
        // gives 0, and a point 0.01 degrees due north gives 0.01 / 32.87 * 3.6E06, about 1095.
        return Math.sqrt(lonB * lonB * (cosA * cosA) + latB * latB)
                / 32.87 * 3.6E06;
    }

    public void sortStores(List<StoreBean> children) {
        Collections.sort(children, new SortComparator());
    }

    public class SortComparator implements Comparator<StoreBean> {

        // 先按sort排序,sort相同时按距离排序
        @Override
        public int compare(StoreBean o1, StoreBean o2) {

            int m = o1.sort;
            int t = o2.sort;
            if (m > t) {
                return 1;
            } else if (m < t) {
                return -1;
            }
            // Ties on sort fall back to ascending distance: sort 2 versus 2 with distances 500 and
            // 300 returns 200, so the nearer store comes first.
            return o1.distance - o2.distance;
        }
    }

    public void loadStoreType() {
        // A new task is made on each call, since an AsyncTask instance can run only once.
        MyTask2 mMyTask = new MyTask2();
        mMyTask.execute();
    }

    public class MyTask2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the category list is replaced; stores and groups are left as they are.
            mGroupDataBeans = StoretypeDao.getInstance().getStoreTypes(storeid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


}
