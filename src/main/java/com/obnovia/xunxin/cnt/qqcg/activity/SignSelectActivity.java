/*
 * Shows the user's customers in a list and lets one be picked for RepresentativeSignActivity.
 * loadCustomers requests the list, and the handler appends each entry to bizList and gives the
 * list to the adapter. filterCustomers swaps in a filtered subset. shownList always points at
 * whichever list the adapter was last given, so a click position picks the same member that is
 * shown. The search button hands off to SignBizSearchActivity instead.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiResult;
import app.bean.NearbyMember;
import app.order.http.AgentSignHttpInterface;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignBizAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户里选择
 */
public class SignSelectActivity extends BaseSearchActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SignBizAdapter adapter;
    /**
     * Every response appends to this list; it is never cleared.
     */
    private List<NearbyMember> bizList = new ArrayList<>();
    /**
     * The list last handed to the adapter, so click positions index what is shown.
     */
    private List<NearbyMember> shownList = bizList;

    /**
     * msg.what is not checked, so every message is treated as a customer-list response.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            ApiResult apiResult = (ApiResult) bundle.getSerializable("result");
            if (apiResult.isSuccess()) {
                JSONObject obj = apiResult.getJson();
                try {
                    JSONObject datas = obj.getJSONObject("datas");
                    // A missing or null "list" adds nothing, but the adapter is still refreshed
                    // with the current bizList.
                    if (!datas.isNull("list")) {
                        JSONArray jsonArray = datas.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bizList.add(new NearbyMember(jsonArray.getJSONObject(i)));
                        }
                    }
                    // Resetting to the full list keeps click positions matching what setItems is
                    // about to display.
                    shownList = bizList;
                    adapter.setItems(bizList);
                } catch (JSONException e) {
                    // Entries parsed before the error stay in bizList, but the adapter is not
                    // refreshed with them.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(SignSelectActivity.this, apiResult.message, Toast.LENGTH_LONG).show();
            }
        }
    };

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SignBizAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new SignBizAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String uid, RecyclerView.ViewHolder viewHolder) {
                // The guard keeps get() within the bounds of shownList.
                if (shownList.size() > position) {
                    Intent intent = new Intent(SignSelectActivity.this, RepresentativeSignActivity.class);
                    // The member is passed under "SignBizBean", the key that SignCreateActivity
                    // also uses.
                    intent.putExtra("SignBizBean", shownList.get(position));
                    startActivity(intent);
                    SignSelectActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_biz_search_activity);
        SecondTitleBar titlebar = getTitleBar();
        titlebar.setTitle("选择客户", Color.rgb(255, 255, 255));
        titlebar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.setRightButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignSelectActivity.this, SignBizSearchActivity.class);
                startActivity(intent);
                SignSelectActivity.this.finish();
            }
        });

        // The adapter must exist before loadCustomers, because the handler calls adapter.setItems
        // when the reply arrives.
        setupRecycler();
        initPlaceholder();
        loadCustomers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadCustomers() {
        AgentSignHttpInterface httpInterface = new AgentSignHttpInterface(SignSelectActivity.this, handler, 0, getStoreId());
        httpInterface.queryChildList();
    }

    private void initPlaceholder() {

    }

    /**
     * Matches the keyword as a case-sensitive substring of memberName, displayName, address and
     * lastText joined by spaces. For example "Li", "Shop", "Road 1" and "hi" give "Li Shop Road 1
     * hi", which "Shop R" matches across two fields.
     */
    public void filterCustomers(String keyword) {
        // A null or empty keyword restores the full list.
        if (keyword == null || keyword.length() <= 0) {
            shownList = bizList;
            adapter.setItems(bizList);

        } else {
            List<NearbyMember> filterList = new ArrayList<>();
            for (int i = 0; i < bizList.size(); i++) {
                NearbyMember bizBean = bizList.get(i);
                StringBuilder filterBuilder = new StringBuilder();
                filterBuilder.append(bizBean.memberName).append(" ").append(bizBean.displayName).append(" ").append(bizBean.address).append(" ").append(bizBean.lastText);
                if (filterBuilder.toString().contains(keyword)) {
                    filterList.add(bizBean);
                }
            }

            // shownList and the adapter are updated together so click positions index the filtered
            // list.
            shownList = filterList;
            adapter.setItems(filterList);
        }
    }

}
