/*
 * Lists the store's sub-members as NearbyMember rows in a RecyclerView and opens
 * RepresentativeSignActivity for a tapped row. The first onCreateView inflates the layout, sets up
 * the adapter and starts AgentSignHttpInterface.queryChildList with the account's store id. The
 * reply arrives as a Message whose "result" ApiResult responseHandler parses into signBizList and
 * hands to the adapter. The click listener reads the same signBizList, so row positions map onto
 * that list.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.bean.NearbyMember;
import app.net.ApiResult;
import app.order.http.AgentSignHttpInterface;
import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignBizAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignBizListFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private SignBizAdapter adapter;
    private List<NearbyMember> signBizList = new ArrayList<>();
    /**
     * Rows from a successful reply are appended to signBizList, which starts empty for each
     * fragment instance.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            ApiResult result = (ApiResult) data.getSerializable("result");
            if (result.isSuccess()) {
                JSONObject jo = result.getJsonData();
                try {
                    JSONObject datas = jo.getJSONObject("datas");
                    // A missing or null "list" leaves signBizList unchanged but still passes it to
                    // the adapter; a missing "datas" throws JSONException, which skips setItems.
                    if (!datas.isNull("list")) {
                        JSONArray jsonArray = datas.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            signBizList.add(new NearbyMember(jsonArray.getJSONObject(i)));
                        }
                    }
                    adapter.setItems(signBizList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On failure, the server's error message is shown while the fragment is attached.
                if (getContext() != null) {
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void loadSignBizList() {
        // The request is built with the account's store id as a string and reports back through
        // responseHandler.
        AgentSignHttpInterface http = new AgentSignHttpInterface(getContext(), responseHandler, 0, AccountManager2.getInstance().getStoreIdString());
        http.queryChildList();
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // 将固定大小传递给这个 RecyclerView
        recyclerView.setHasFixedSize(true);
        // 创建一个新的 adapter
        adapter = new SignBizAdapter(getContext());
        // 将这个 adapter 设置为当前的adapter
        recyclerView.setAdapter(adapter);
        adapter.setListener(new SignBizAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String name, RecyclerView.ViewHolder holder) {
                // Positions past the end of signBizList are ignored; the Serializable cast needs
                // NearbyMember to implement Serializable, or it throws ClassCastException.
                if (signBizList.size() > position) {
                    Intent intent = new Intent(getContext(), RepresentativeSignActivity.class);
                    intent.putExtra("SignBizBean", (Serializable) signBizList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static SignBizListFragment newInstance() {
        return new SignBizListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the network load happen once per instance; later calls reuse the
        // view without reloading.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.sign_biz_list_fragment, null);
            initRecyclerView();
            loadSignBizList();
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached root is detached from its old parent, since a view can belong to only one
        // parent.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
