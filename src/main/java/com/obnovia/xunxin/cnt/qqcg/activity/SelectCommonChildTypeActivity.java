/*
 * Shows the child store types that belong to one parent type and, in selection mode, hands the
 * chosen child back to the caller. onCreate reads the parent id and mode from the intent, shows
 * the waiting view and starts MemberRequest.syncCommonChildTypes. The reply comes back on the
 * handler as a Message whose data bundle holds an ApiResult under "result". The handler refills
 * the shared items list from its "datas" array and refreshes the adapter. When the "select" extra
 * is 1, tapping a row asks for confirmation and then returns child_type_name and child_type_id
 * with RESULT_OK.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SelectListAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.StoreType;
import app.net.ApiResult;
import app.order.http.MemberRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCommonChildTypeActivity extends BaseSearchActivity {

    /**
     * One list instance is shared by the adapter and the handler; the handler clears and refills
     * it in place rather than replacing it.
     */
    private List<StoreType> items;
    
    private SelectListAdapter adapter;
    
    private ListView listView;
    
    private Context mContext;
    
    private LinearLayout waitingView;
    
    /**
     * Only the value 1 gives rows a click action; with any other value, taps on rows do nothing.
     */
    private int selectMode;
    
    /**
     * Falls back to 0 when the caller sends no "parent_id" extra.
     */
    private int parentId;
    
    /**
     * Used both as the request's message code and as the handler's case label; it must stay a
     * constant initialised in its declaration for the switch to compile.
     */
    private final int requestType=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_number_activity);
        SecondTitleBar titleBar = this.getTitleBar();
        titleBar.setTitle(this.getString(R.string.zihangye), Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Intent intent=getIntent();
        parentId=intent.getIntExtra("parent_id", 0);
        selectMode=intent.getIntExtra("select", 0);
        
        waitingView = (LinearLayout) this.findViewById(R.id.xunxin_waiting);
		waitingView.setVisibility(View.VISIBLE);
        
        items = new ArrayList<StoreType>();
        MemberRequest request=new MemberRequest(this, handler,requestType,this.getStoreId());
        // The request is tagged with requestType, so its reply reaches the handler with msg.what
        // equal to 0.
        request.syncCommonChildTypes(parentId);
        
        
        mContext = this;
        listView=(ListView) findViewById(R.id.list);
        adapter = new SelectListAdapter(mContext);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            final int position, long arg3) {
                    	if (selectMode==1) {
                    		final ConfirmDialog dialog = new ConfirmDialog(mContext,
									"SelectCommonChildTypeActivity", 1);
							// The title is the R.string.ningxuandeshi text followed by the tapped
							// type's name.
							dialog.setTitle(getString(R.string.ningxuandeshi)+items.get(position).storeTypeName);
							dialog.setMessage("");
							dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
								@Override
								public void onBtnClicked() {
									dialog.dismiss();
									//信封上带上店铺类型
			                    	Intent intent=new Intent();
			                    	// position is captured as final so the confirm callback reads
			                    	// the same row the user tapped.
			                    	intent.putExtra("child_type_name", items.get(position).storeTypeName);
			                    	intent.putExtra("child_type_id", items.get(position).storeTypeId);
			                    	setResult(RESULT_OK,intent);
			                    	finish();
								}
							}, R.string.quedingxuanze);
							dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
								@Override
								public void onBtnClicked() {
									
								}
							}, R.string.quxiao);
							dialog.show();
						}
                    }
                });
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			// The waiting view is hidden before msg.what or success is checked, so it closes on
			// failures and unknown codes too.
			waitingView.setVisibility(View.GONE);
			JSONObject jsonObject = result.getJsonObject();
            switch (msg.what) {
                case requestType:
                	if (result.isSuccess()) {
                    	try{
    						// The list is cleared first so repeated replies replace the rows
    						// rather than appending duplicates.
    						items.clear();
    						// A missing "datas" key or a non-object entry throws JSONException,
    						// which only prints a stack trace.
    						JSONArray jsonArray=jsonObject.getJSONArray("datas");
    						for(int i=0;i<jsonArray.length();i++){
    			        		JSONObject obj=jsonArray.getJSONObject(i);
    			        		StoreType type = new StoreType(obj);
    			        		items.add(type);
    			        	}
    						adapter.setItems(items);
    						adapter.notifyDataSetChanged();
    					}catch (JSONException e) {
						e.printStackTrace();
    					}
                	} else {
                		// On failure the server's message is shown and the current rows are left
                		// unchanged.
                		Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_LONG).show();
                	}
                break;
            }
        }
    };
    
}
