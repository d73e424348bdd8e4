/*
 * Loads the agent's salesperson list once and filters it in memory as the user types. loadBizList
 * sends one child-list query for the current store. resultHandler parses the datas.list array into
 * allList and reapplies the current search text. filterList rebuilds filteredList from allList on
 * every text change and on Enter, and gives the same list to the adapter, so a click position
 * indexes filteredList. Choosing an entry opens RepresentativeSignActivity with that member and
 * closes the search.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理商签到业务员搜索
 */
public class SignBizSearchActivity extends BaseSearchActivity {

    private RecyclerView recyclerView;
    private LinearLayout topLayout;
    private SignBizAdapter signBizAdapter;

    /**
     * Every member returned by the query. filteredList is either this same list, when there is no
     * filter text, or a new list of its matches.
     */
    private List<NearbyMember> allList = new ArrayList<NearbyMember>();
    private List<NearbyMember> filteredList = new ArrayList<NearbyMember>();

    private Handler resultHandler = new Handler() {

        // Handles only the list query; a failed result shows the server's message.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            ApiResult result = (ApiResult) bundle.getSerializable("result");
            if(result.isSuccess()){ //载入代理商业务员列表成功
                JSONObject json = result.getJson();
                try{
                    JSONObject datasObject = json.getJSONObject("datas");

                    if(!datasObject.isNull("list")){
                        JSONArray jsonArray = datasObject.getJSONArray("list");
                        // Each array element becomes one NearbyMember, kept in server order.
                        for(int i=0; i<jsonArray.length(); i++){
                            NearbyMember signBizBean = new NearbyMember(jsonArray.getJSONObject(i));
                            allList.add(signBizBean);
                        }
                    }

                    // A missing list key leaves allList empty, and the adapter then shows nothing.
                    filteredList = allList;
                    // Reapplies any search text typed before the data arrived.
                    signBizAdapter.setItems(allList);
                    filterList(mSearch.getText().toString());

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }else{

                Toast.makeText(SignBizSearchActivity.this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_biz_search_activity);

        initRecyclerView();
        initTitleBar();

        // The adapter already exists when this query starts, because its reply feeds the adapter.
        loadBizList();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar(){
        SecondTitleBar titleBar = getTitleBar();

        // mTopView and mSearch are fields not declared in this class that this method fills. The
        // reply handler reads mSearch, so it must be set before the reply arrives.
        mTopView = LayoutInflater.from(this).inflate(R.layout.new_search_top_view, null);
        topLayout = (LinearLayout) mTopView.findViewById(R.id.store_sousous_ll);
        TextView confirmBtn= (TextView) mTopView.findViewById(R.id.search_confirm);
        confirmBtn.setVisibility(View.GONE);

        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setCustomView(mTopView);

        mSearch = (EditText) mTopView.findViewById(R.id.search_et);
        mSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey runs for both key down and key up; this block runs on key down only.
                // Returning false lets the event continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Blank text shows a prompt instead of filtering; either way the keyboard is
                    // hidden afterwards.
                    if (!"".equals(mSearch.getText().toString().trim())) {
                        filterList(mSearch.getText().toString());
                        // Moving focus to the search bar container takes it off the edit text.
                        topLayout.setFocusable(true);
                        topLayout.setFocusableInTouchMode(true);
                        topLayout.requestFocus();
                    } else {
                        Toast.makeText(SignBizSearchActivity.this, R.string.qsrssnr,
                                Toast.LENGTH_SHORT).show();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
                return false;
            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, so clearing the field restores the full list
                // without pressing Enter.
                String content = s.toString();
                filterList(content);
            }
        });

        mSearch.setFocusable(true);
        mSearch.setFocusableInTouchMode(true);
        mSearch.requestFocus();
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        signBizAdapter = new SignBizAdapter(this);
        recyclerView.setAdapter(signBizAdapter);

        signBizAdapter.setListener(new SignBizAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String type, RecyclerView.ViewHolder viewHolder) {
                // The position comes from the adapter, so it is checked against filteredList, the
                // list last passed to setItems.
                if(filteredList.size() > position){
                    NearbyMember signBizBean = filteredList.get(position);

                    Intent signIntent = new Intent(SignBizSearchActivity.this, RepresentativeSignActivity.class);
                    // NearbyMember is cast to Serializable for the extra, so it must implement
                    // that interface or the cast throws.
                    signIntent.putExtra("SignBizBean", (Serializable) signBizBean);
                    startActivity(signIntent);

                    // The search screen closes, so backing out of the sign screen skips past it.
                    finish();
                }
            }
        });
    }

    /**
     * 载入业务员列表
     */
    private void loadBizList(){
        AgentSignHttpInterface asi = new AgentSignHttpInterface(SignBizSearchActivity.this, resultHandler, 0, getStoreId());
        asi.queryChildList();
    }

    /**
     * 过滤
     */
    public void filterList(String filterStr) {
        // Empty or null text shows the whole list. Otherwise the match is a case-sensitive
        // substring test: the filter abc matches xabcx but not XABCX.
        if(filterStr == null || filterStr.length() <= 0){
            filteredList = allList;
            signBizAdapter.setItems(filteredList);

        }else{
            filteredList = new ArrayList<NearbyMember>();
            for(int i=0; i< allList.size(); i++){
                NearbyMember signBizBean = allList.get(i);
                // Name, display name, address and last text are joined with spaces, so a filter
                // that contains a space can match across two adjacent fields.
                String testStr = (signBizBean.memberName+" "+signBizBean.displayName+" "+signBizBean.address+" "+signBizBean.lastText);
                if(testStr.contains(filterStr)){
                    filteredList.add(signBizBean);
                }
            }
            signBizAdapter.setItems(filteredList);
        }
    }
}
