/*
 * Shows a form for reporting wrong details about the current store. When it opens, it loads the
 * store's contact name, phone and two-level type through StoreInfoTask to prefill the form. The
 * user can change the parent and child type in separate selection screens and then submits through
 * StoreErrorHttpInterface. Both network replies come back to handler, with loadCode or submitCode
 * as the message code. parentTypeId and childTypeId are shared by the prefill, the selection
 * results and submit.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.order.http.StoreErrorHttpInterface;
import app.order.http.StoreInfoTask;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreErrorInfoActivity extends BaseSearchActivity implements View.OnClickListener {
	private Context context;
	private EditText storeTelEt, storeManEt;
	private TextView storeNameTv, childTv, parentTv;
	private RelativeLayout parentRl, childRl;
	private int parentTypeId;
	private int childTypeId;
	private LinearLayout waitingLayout;
	private String storeName;
	/**
	 * These codes tell the two server replies apart in handler; they are separate from the request
	 * codes 0 and 1 used for the pickers.
	 */
	private final int submitCode = 1;
	private final int loadCode = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) { // 结果类型是否OK
			if (requestCode == 0) {
				String name = data.getStringExtra("parent_type_name");
				int newParentTypeId = data.getIntExtra("parent_type_id", 0);
				// A child type belongs to its parent, so choosing a different parent clears the
				// child. With parent 4 and child 12, picking parent 7 sets the child to 0 with
				// empty text; picking 4 again keeps 12.
				if (newParentTypeId != parentTypeId) {
					childTypeId = 0;
					childTv.setText("");
				}
				parentTypeId = newParentTypeId;
				parentTv.setText(name);
			} else if (requestCode == 1) {
				String name = data.getStringExtra("child_type_name");
				childTypeId = data.getIntExtra("child_type_id", 0);
				childTv.setText(name);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.parent_rl:
			Intent intent = newStoreIntent(context, SelectCommonTypeActivity.class);
			intent.putExtra("select", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.child_rl:
			// 0 means no parent has been chosen yet, either by the user or by the prefill. The
			// child picker needs parent_id to list its types.
			if (parentTypeId == 0) {
				Toast.makeText(context, R.string.qxxzfhy, Toast.LENGTH_LONG).show();
			} else {
				Intent child_intent = newStoreIntent(context, SelectCommonChildTypeActivity.class);
				child_intent.putExtra("select", 1);
				child_intent.putExtra("parent_id", parentTypeId);
				startActivityForResult(child_intent, 1);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = StoreErrorInfoActivity.this;
		setContentView(R.layout.store_errorinfo_activity);
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.sdcwxx), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightButton(getString(R.string.tijiao), new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		// The store name comes only from the launching intent. It is shown here and also sent with
		// the report.
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			storeName = getIntent().getStringExtra("storename");
		}
		waitingLayout = getXunxinWaiting();
		storeNameTv = (TextView) findViewById(R.id.storename_tv);
		parentTv = (TextView) findViewById(R.id.parent_tv);
		childTv = (TextView) findViewById(R.id.child_tv);
		parentRl = (RelativeLayout) findViewById(R.id.parent_rl);
		parentRl.setOnClickListener(this);
		childRl = (RelativeLayout) findViewById(R.id.child_rl);
		childRl.setOnClickListener(this);
		storeTelEt = (EditText) findViewById(R.id.storetel_tv);
		storeManEt = (EditText) findViewById(R.id.storeman_tv);
		storeNameTv.setText(storeName);
		// The overlay stays up until handler receives the loadCode reply.
		waitingLayout.setVisibility(View.VISIBLE);
		new StoreInfoTask(this, handler, loadCode, getStoreId()).getStoreInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only submitCode messages are removed here.
		handler.removeMessages(submitCode);
	}

	/**
	 * Both the phone and the contact name must be non-empty after trimming. The type ids are sent
	 * as they are, so they may still be 0 if nothing was chosen.
	 */
	private void submit() {
		String storeTel = storeTelEt.getText().toString().trim();
		String storeMan = storeManEt.getText().toString().trim();
		if (StringUtils2.isEmptyOrNull(storeTel)) {
			Toast.makeText(context, R.string.dhbnwkg, Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtils2.isEmptyOrNull(storeMan)) {
			Toast.makeText(context, R.string.dzbnwkg, Toast.LENGTH_LONG).show();
			return;
		}
		waitingLayout.setVisibility(View.VISIBLE);
		new StoreErrorHttpInterface(context, handler, submitCode, getStoreId()).addStaffError(3, storeTel,
				storeMan, parentTypeId, childTypeId, storeName);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The overlay is hidden for every reply before the switch, including failures.
			waitingLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case submitCode:
				ApiResult result = (ApiResult) bundle.getSerializable("result");
				// A failed submit keeps the screen open with its input so the user can retry. A
				// successful one closes the screen.
				if (!result.isSuccess()) {
					Toast.makeText(context, R.string.baocuoshibaig, Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(context, R.string.baocuochenggong, Toast.LENGTH_LONG).show();
				finish();
				break;
			case loadCode:
				ApiResult loadResult = (ApiResult) bundle.getSerializable("result");
				if (loadResult.isSuccess()) {
					try {
						JSONObject datas = loadResult.getJsonData().getJSONObject("datas");
						// Each field is applied only when its key is present and not null, so any
						// missing value leaves the form's current content for that field.
						if (!datas.isNull("lianxi_member_name")) {
							String member_name = datas.getString("lianxi_member_name");
							storeManEt.setText(member_name);
						}
						if (!datas.isNull("lianxi_member_tel")) {
							String member_tel = datas.getString("lianxi_member_tel");
							storeTelEt.setText(member_tel);
						}
						if (!datas.isNull("store_parenttype_id")) {
							parentTypeId = datas.getInt("store_parenttype_id");
						}
						if (!datas.isNull("store_childtype_id")) {
							childTypeId = datas.getInt("store_childtype_id");
						}
						if (!datas.isNull("store_parenttype_name")) {
							String store_parenttype_name = datas.getString("store_parenttype_name");
							parentTv.setText(store_parenttype_name);
						}
						if (!datas.isNull("store_childtype_name")) {
							String store_childtype_name = datas.getString("store_childtype_name");
							childTv.setText(store_childtype_name);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
