/*
 * Shows one level of an address picker as a plain list and reports the picked entry to a listener.
 * fetchItems stores the query and listener and sends one request through AddressHandler, chosen by
 * type 0 to 3. The answer comes back to ResultHandler, which refills items, marks the entry whose
 * area id matches the current one, and refreshes the adapter that shares the same list. A tap
 * marks one entry and reports it through the handler a little later. On a first load, a lone
 * result is picked at once.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.bean.AddressBean;
import app.bean.AreaAddress;
import app.net.ApiResult;
import app.order.http.AddressHandler;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.adapter.AreaSelectAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSelectFragment extends StoreFragment {

    /**
     * The what code for list answers from AddressHandler. ResultHandler also handles 111 for a
     * delayed tap report, so the two codes must stay distinct.
     */
    private static final int LOAD_WHAT = 1;

    /**
     * The adapter is given this same list, so clearing or filling it here changes the rows once
     * notifyDataSetChanged runs.
     */
    private List<AreaAddress> items = new ArrayList<>();

    private AreaSelectAdapter adapter;

    /**
     * The entry at index type of the query's picker items. Its parentId picks the list to request,
     * and its areaId marks the row shown as selected.
     */
    private AreaAddress currentItem;

    private AddressBean query;

    private int type;

    /**
     * Set to true only in the constructor. It turns false in fetchItems or after a lone result is
     * auto-picked, and nothing sets it back.
     */
    private boolean firstLoad;

    private ItemSelectListener listener;

    /**
     * The last tapped entry. Message 111 passes it to the listener.
     */
    private AreaAddress selectedItem;

    private ResultHandler handler = new ResultHandler(this);

    public static OrderSelectFragment newInstance() {
        OrderSelectFragment fragment = new OrderSelectFragment();
        return fragment;
    }

    public OrderSelectFragment() {
        firstLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code: a white, full-size FrameLayout holding a ListView without
        // dividers.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setLayoutParams(params);
        frameLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        ListView list = new ListView(getActivity());
        list.setVerticalScrollBarEnabled(false);
        list.setDividerHeight(0);
        list.setDivider(null);
        adapter = new AreaSelectAdapter(getContext());
        adapter.setAreas(items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = items.get(position);
                // A tap on the entry that is already selected does nothing. Otherwise the loop
                // clears the first other selected entry and stops there, which is enough while at
                // most one entry is selected.
                if (!selectedItem.selected) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).selected) {
                            items.get(i).selected = false;
                            break;
                        }
                    }
                    selectedItem.selected = true;
                    adapter.notifyDataSetChanged();
                    // The listener is not called here. Message 111 reaches the handler about 150
                    // ms later, and the handler passes selectedItem on.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            handler.sendEmptyMessageDelayed(111, 150l);
                        }
                    }.start();

                }
            }
        });

        frameLayout.addView(list);
        return frameLayout;
    }

    /**
     * type must be a valid index into query.getPickerItems(context). Type 0 sends a request with
     * no parent id. Types 1 to 3 send one with currentItem.parentId: for example, type 2 with
     * parentId "p" calls requestCityList("p"). Any other type stores the state but sends nothing.
     */
    public void fetchItems(int type, AddressBean query, Context context, ItemSelectListener listener) {
        this.listener = listener;
        this.query = query;
        this.currentItem = query.getPickerItems(context).get(type);
        // If the query already has an area id, or this level has a parent id, this is not a first
        // load, so a lone result will not be auto-picked.
        if (!StringUtils2.isEmptyOrNull(query.areaId) || !StringUtils2.isEmptyOrNull(currentItem.parentId)) {
            this.firstLoad = false;
        }
        this.type = type;
        // Answers to an earlier request of this page come to the old handler and are dropped.
        handler = new ResultHandler(this);
        if (type == 0) {
            new AddressHandler(getContext(), handler, LOAD_WHAT, getStoreId()).requestCountryList();
        } else if (type == 1) {
            new AddressHandler(getContext(), handler, LOAD_WHAT, getStoreId()).requestProvinceList(this.currentItem.parentId);
        } else if (type == 2) {
            new AddressHandler(getContext(), handler, LOAD_WHAT, getStoreId()).requestCityList(this.currentItem.parentId);
        } else if (type == 3) {
            new AddressHandler(getContext(), handler, LOAD_WHAT, getStoreId()).requestAreaList(this.currentItem.parentId);
        }
    }


    /**
     * Holds the fragment only weakly, so a queued message does not keep it reachable. Once it has
     * been collected, messages are ignored.
     */
    static class ResultHandler extends Handler {

        WeakReference<OrderSelectFragment> fragment;

        ResultHandler(OrderSelectFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderSelectFragment fragment = this.fragment.get();
            // Message 111 is handled by whichever handler instance receives it. Only list answers
            // are tied to the current handler.
            if (fragment != null && (msg.what != LOAD_WHAT || fragment.handler == this)) {
                switch (msg.what) {
                    case LOAD_WHAT:
                        ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                        // A failed result leaves items and the rows as they were.
                        if (result.isSuccess()) {
                            fragment.items.clear();
                            JSONObject json = result.getJsonObject();
                            try {
                                JSONArray array = json.getJSONArray("datas");
                                for (int i = 0; i < array.length(); i++) {
                                    AreaAddress address = new AreaAddress(array.getJSONObject(i));
                                    // Entries whose areaId matches the current one, ignoring case,
                                    // are shown as selected.
                                    if (fragment.currentItem.areaId.equalsIgnoreCase(address.areaId)) {
                                        address.selected = true;
                                    }
                                    fragment.items.add(address);
                                }
                            } catch (JSONException e) {
                                // On a parse error, the entries read before it are kept and shown.
                                e.printStackTrace();
                            }
                            // A single entry on a first load is picked without a tap: it is marked
                            // selected and the listener is called at once. firstLoad turns false
                            // even when no listener is set.
                            if (fragment.items.size() == 1 && fragment.firstLoad) {
                                fragment.firstLoad = false;
                                if (fragment.listener != null) {
                                    fragment.items.get(0).selected = true;
                                    fragment.listener.onItemSelected(fragment.items.get(0));
                                }
                            }
                            // An empty answer empties the shown list too.
                            fragment.adapter.setAreas(fragment.items);
                            fragment.adapter.notifyDataSetChanged();
                        }
                        break;
                    // The delayed tap report posted by onItemClick.
                    case 111:
                        if (fragment.listener != null) {
                            fragment.listener.onItemSelected(fragment.selectedItem);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives the picked entry, either after a tap through message 111 or at once when a first
     * load returns a single entry.
     */
    public interface ItemSelectListener {
        void onItemSelected(AreaAddress addressItem);
    }

}
