/*
 * Shows the current store's sign records as a paged list. The first view creation requests page 1,
 * and every onResume requests page 1 again, so the first display sends two page-1 requests.
 * onLoadMore advances page and requests the next page. listHandler handles every reply. It
 * replaces the adapter's records for page 1, appends them for later pages, and steps page back
 * when a later page fails. page is shared between whichever request was sent last and the handler
 * that reads the reply.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignRecordAdapter2;
import com.obnovia.xunxin.cnt.qqcg.view.XListView;
import app.net.ApiResult;
import app.order.http.AgentSignHttpInterface;
import app.session.AccountManager2;
import app.core.common.model.SignRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignLogFragment extends androidx.fragment.app.Fragment implements XListView.Listener {
    private View rootView;
    private XListView listView;
    private SignRecordAdapter2 adapter;

    /**
     * The 1-based page most recently requested. The reply handler reads it to choose between
     * replacing and appending.
     */
    private int page;

    private void initList() {
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setFocusable(false);

        page = 1;

        // The request id 0 is not checked by listHandler, which treats every message as a page
        // reply.
        new AgentSignHttpInterface(getContext(), listHandler, 0, AccountManager2.getInstance().getStoreIdString())
            .querySignPage(page);
    }

    @SuppressLint("HandlerLeak")
    private Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both spinners stop on every reply, including failures.
            listView.stopLoadMore();
            listView.stopRefresh();

            // The refresh time label is set to the current local time on every reply, whatever the
            // outcome.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String curTime = formatter.format(curDate);
            listView.setRefreshTime(curTime);
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            if (result.isSuccess()) {
                JSONObject json = result.getJson();
                try {
                    JSONObject json3 = json.getJSONObject("datas");
                    // A null list changes nothing: the records and page stay as they were.
                    if (!json3.isNull("list")) {
                        List<SignRecord> arrayBills = new ArrayList<SignRecord>();
                        JSONArray jsonBills = json3.getJSONArray("list");
                        for (int i = 0; i < jsonBills.length(); i++) {
                            arrayBills.add(new SignRecord(jsonBills.getJSONObject(i)));
                        }
                        // An empty page turns off pull-to-load and returns before touching the
                        // adapter. If page 1 comes back empty, the old records stay on screen.
                        if (arrayBills.size() == 0) {
                            listView.setPullLoadEnable(false);
                            return;
                        }

                        // Page 1 turns load-more back on and replaces all records. Any later page,
                        // such as page 3, is appended.
                        if (page == 1) {
                            listView.setPullLoadEnable(true);
                            adapter.setRecords(arrayBills);
                        } else
                            adapter.addRecords(arrayBills);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // page is stepped back after a parse error or failed reply, so the next
                    // onLoadMore asks for the same page again. It never drops below 1.
                    if (page > 1)
                        page--;
                }
            } else if (page > 1) {
                page--;
            }
        }
    };

    private void findViews() {
        listView = (XListView) rootView.findViewById(R.id.list_view);

        adapter = new SignRecordAdapter2(getContext());
    }
    
    public static SignLogFragment newInstance() {
        return new SignLogFragment();
    }

    @Override
    public void onLoadMore() {
        page++;
        new AgentSignHttpInterface(getContext(), listHandler, 0, AccountManager2.getInstance().getStoreIdString())
            .querySignPage(page);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.sign_log_list_fragment, null);

            findViews();
            initList();
        }

        // The cached view may still sit in its previous container. It is detached first, because a
        // view with a parent cannot be added to a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from page 1, and that reply replaces the list.
        page = 1;
        new AgentSignHttpInterface(getContext(), listHandler, 0, AccountManager2.getInstance().getStoreIdString())
            .querySignPage(page);
    }
}
