/*
 * Lists the top-level store types and either opens the child list for a type or returns the chosen
 * type to the caller. onCreate reads the "select" mode, shows the waiting view and starts
 * MemberRequest.syncCommonTypes tagged with requestType 1. The handler parses the reply's "datas"
 * array into StoreType rows and refreshes the adapter. In mode 0, a tapped row whose mixture is 0
 * opens SelectCommonChildTypeActivity for that type's id. In mode 1, a confirmed row is sent back
 * as parent_type_name and parent_type_id with RESULT_OK. onDestroy drops any reply still waiting
 * in the handler's queue.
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

public class SelectCommonTypeActivity extends BaseSearchActivity {

    private List<StoreType> items;
    
    private SelectListAdapter adapter;
    
    private ListView listView;
    
    private Context mContext;
    
    private LinearLayout waitingView;
    
    /**
     * Serves both as the request tag and as the switch case in the handler, so it must stay a
     * compile-time constant.
     */
    private final int requestType=1;
    private int selectMode=0;	//0-进入子类型列表，1-选择并返回该类型
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_number_activity);
        SecondTitleBar titleBar = this.getTitleBar();
        titleBar.setTitle(this.getString(R.string.tyfhy), Color.rgb(0xff, 0xff, 0xff));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Intent intent=getIntent();
        // A missing extra keeps the default mode 0, which browses into child types.
        selectMode=intent.getIntExtra("select", 0);
        
        waitingView = (LinearLayout) this.findViewById(R.id.xunxin_waiting);
		waitingView.setVisibility(View.VISIBLE);
        
        items = new ArrayList<StoreType>();
        
        // The activity, the handler and the store id are passed in; the reply is delivered to the
        // handler with msg.what set to requestType.
        MemberRequest request=new MemberRequest(this, handler,requestType,this.getStoreId());
        request.syncCommonTypes();
        
        
        mContext = this;
        listView=(ListView) findViewById(R.id.list);
        adapter = new SelectListAdapter(mContext);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            final int position, long arg3) {
                    	if (selectMode==0) {
                    		//进入子类型列表
							if (items.get(position).mixture == 0) {
								// Rows whose mixture is not 0 are skipped, so tapping them opens
								// nothing.
								Intent intent = new Intent();
								intent.setClass(SelectCommonTypeActivity.this,
										SelectCommonChildTypeActivity.class);
								// The type id becomes the child screen's parent_id; no "select"
								// extra is added, so that screen starts with selectMode 0.
								intent.putExtra("parent_id", items.get(position).storeTypeId);
								// The child screen is started with startActivity rather than for a
								// result, so nothing chosen there comes back here.
								startActivity(intent);
							}
						} else if (selectMode==1) {
							//选择并返回该类型
							final ConfirmDialog dialog = new ConfirmDialog(mContext,
									"SelectCommonChildTypeActivity", 1);
							dialog.setTitle(getString(R.string.ningxuandeshi)+items.get(position).storeTypeName);
							dialog.setMessage("");
							dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
								@Override
								public void onBtnClicked() {
									dialog.dismiss();
									//信封上带上店铺类型
			                    	Intent intent=new Intent();
			                    	// The parent_ keys tell the caller this is a top-level type,
			                    	// unlike the child_ keys used by the child list.
			                    	intent.putExtra("parent_type_name", items.get(position).storeTypeName);
			                    	intent.putExtra("parent_type_id", items.get(position).storeTypeId);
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
            // The ApiResult is read from the message's data bundle under "result" before msg.what
            // is checked.
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			// The view is hidden on every reply, whatever its code or outcome.
			waitingView.setVisibility(View.GONE);
			JSONObject jsonObject = result.getJsonObject();
            switch (msg.what) {
                case requestType:
                	if (result.isSuccess()) {
                    	try{
    						// Clearing before parsing lets a second reply replace the rows instead
    						// of appending to them.
    						items.clear();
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
                		Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_LONG).show();
                	}
                break;
            }
        }
    };
    
    /**
     * Removes queued messages with code requestType, so a reply already in the queue does not
     * update views after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(requestType);
    }
    
}
