/*
 * Shows two store lists passed in the intent: the user's own stores ("storelist") and nearby
 * stores ("astorelist"). Tapping an own store saves it as the current store and opens the main
 * screen at once. Tapping a nearby store first joins it through StoreMemberApi, and the main
 * screen opens when handler gets a successful reply. A long press on an own store asks for
 * confirmation and then leaves that store; the reply removes it from the list. Replies reach
 * handler under what 101 for leaving and 102 for joining, and the selected indices record which
 * row each pending request refers to.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.StoreBean;
import app.net.ApiResult;
import app.order.http.StoreMemberApi;
import app.session.AccountManager2;
import app.util.StringUtils2;
import app.util.SystemUtil;
import app.util.FileLogger;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.capture.camera.CaptureActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.StoreListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStoreListActivity extends BaseActivity2 {
	private static final String TAG = "LoginStoreListActivity";

	private RelativeLayout addRl;
	private TextView qrcodeNameText;
	private TextView haoText;
	private TextView storeCountText;
	private TextView aroundCountText;
	private ListView myStoreList;
	private ListView nearbyStoreList;
	private StoreListAdapter2 myStoreAdapter;
	private StoreListAdapter2 nearbyStoreAdapter;

	private List<StoreBean> myStores = null;
	private List<StoreBean> nearbyStores = null;
	private LinearLayout progressLayout;
	/**
	 * Row of myStores being left; handler's 101 branch removes this index.
	 */
	private int selectedIndex = 0;
	/**
	 * Row of nearbyStores being joined; handler's 102 branch reads it.
	 */
	private int selectedNearbyIndex = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The result is read before the switch, so every message sent here must carry an
			// ApiResult under "result".
			ApiResult result = (ApiResult) data.getSerializable("result");
			switch (msg.what) {
			case 101:
				progressLayout.setVisibility(View.GONE);
				if (result.isSuccess()) {
					// Removing the row locally reflects the deletion without refetching. The list
					// is then resized because its height is fixed to its row count.
					myStores.remove(selectedIndex);
					storeCountText.setText(getString(R.string.wodeshangjia) + "(" + myStores.size() + ")");
					myStoreAdapter.notifyDataSetChanged();
					setListHeight(myStoreList);
				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(LoginStoreListActivity.this, "login error:" + result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 102:
				if (result.isSuccess()) {
					JSONObject json = result.getJsonObject();
					try {
						JSONObject datas = json.getJSONObject("datas");
						// A missing or malformed sum_score only skips the score update; the store
						// is still selected below.
						int sumScore = datas.getInt("sum_score");
						AccountManager2.getInstance().setSumScore(sumScore);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Selection mirrors the own-store tap: the id goes to imService and is saved,
					// the full store goes to AccountManager2, and then the main screen opens.
					String storeId = String.valueOf(nearbyStores.get(selectedNearbyIndex).storeId);
					imService.setStoreId(storeId);
					imService.save();

					AccountManager2.getInstance().saveStoreInfo(nearbyStores.get(selectedNearbyIndex));
					openMain(storeId);
					progressLayout.setVisibility(View.GONE);

				} else {
					FileLogger.errorWithTag(TAG, "login error:" + result.getCode() + ", desc:" + result.getDesc());
					Toast.makeText(LoginStoreListActivity.this, "login error:" + result.getDesc(), Toast.LENGTH_SHORT).show();
					progressLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		Intent intent = getIntent();
		// Both extras must be present, because the count labels below call size() on them.
		myStores = (List<StoreBean>) intent.getSerializableExtra("storelist");
		nearbyStores = (List<StoreBean>) intent.getSerializableExtra("astorelist");
		progressLayout = this.getWaitingView();
		addRl = (RelativeLayout) findViewById(R.id.add_mapaddress_rl);
		qrcodeNameText = (TextView) findViewById(R.id.qrcode_name_tv);
		haoText = (TextView) findViewById(R.id.xunxin_hao_tv);
		qrcodeNameText.setText(getString(R.string.dianpu) + getString(R.string.erweima));
		haoText.setText(getString(R.string.dianpu) + getString(R.string.xx_hao));
		storeCountText = (TextView) findViewById(R.id.store_num_tv);
		aroundCountText = (TextView) findViewById(R.id.around_stores_tv);

		myStoreList = (ListView) findViewById(R.id.store_list);
		nearbyStoreList = (ListView) findViewById(R.id.store_listtwo);
		myStoreAdapter = new StoreListAdapter2(LoginStoreListActivity.this);
		nearbyStoreAdapter = new StoreListAdapter2(LoginStoreListActivity.this);
		myStoreList.setAdapter(myStoreAdapter);
		nearbyStoreList.setAdapter(nearbyStoreAdapter);

		myStoreAdapter.setStores(myStores);
		nearbyStoreAdapter.setStores(nearbyStores);

		setListHeight(myStoreList);
		setListHeight(nearbyStoreList);

		storeCountText.setText(getString(R.string.wodeshangjia) + "(" + myStores.size() + ")");
		aroundCountText.setText(getString(R.string.fjdsj) + "(" + nearbyStores.size() + ")");

		// Opens the scanner with request code 0, which onActivityResult handles.
		addRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("type", "focus_biz");
				intent.setClass(LoginStoreListActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		myStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String storeId = String.valueOf(myStores.get(position).storeId);
				// The store is chosen locally with no network call; progressLayout stays visible
				// until this screen finishes.
				progressLayout.setVisibility(View.VISIBLE);
				imService.setStoreId(storeId);
				imService.save();

				AccountManager2.getInstance().saveStoreInfo(myStores.get(position));
				openMain(storeId);
			}
		});

		myStoreList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Stored for handler, which removes this row once the leave request succeeds.
				selectedIndex = position;
				final ConfirmDialog dialog = new ConfirmDialog(LoginStoreListActivity.this, TAG, 1);
				dialog.setMessage(getResources().getString(R.string.sure_out_biz));
				dialog.setTitle("");
				dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {

					@Override
					public void onBtnClicked() {
						progressLayout.setVisibility(View.VISIBLE);
						String storeId = String.valueOf(myStores.get(position).storeId);
						// Leaves the store on behalf of the current session's user; the reply
						// comes back under what 101.
						new StoreMemberApi(LoginStoreListActivity.this, handler, 101, storeId).deleteMember(UserSession.getInstance().getUserId());
						dialog.dismiss();
					}
				}, R.string.queding);
				dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {

					@Override
					public void onBtnClicked() {

					}
				}, R.string.quxiao);

				dialog.show();
				return true;
			}
		});

		nearbyStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recorded so handler knows which nearby store to select after the join succeeds.
				selectedNearbyIndex = position;
				String storeId = String.valueOf(nearbyStores.get(position).storeId);
				new StoreMemberApi(LoginStoreListActivity.this, handler, 102, storeId).addStoreMember();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String id = data.getStringExtra("store_id");
				// An empty or missing store_id from the scanner is reported as a failed scan.
				if (StringUtils2.isEmptyOrNull(id)) {
					Toast.makeText(this, R.string.saomiaoshibai, Toast.LENGTH_SHORT).show();

				}

				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_storelist_activity);
		SecondTitleBar titleBar = getHelper();
		titleBar.setTitle(getString(R.string.xx_name), Color.rgb(255, 255, 255));
		titleBar.setRightButton(R.drawable.storelist_map, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginStoreListActivity.this, BaiDuMapEditActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * buildStoreIntent prepares the intent for the chosen store id. Finishing keeps this list off
	 * the back stack once the main screen opens.
	 */
	private void openMain(String storeId) {
		Intent intent = buildStoreIntent(storeId);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Sizes the list to show every row: each row is 65dp, plus one divider between rows. For
	 * example, 3 rows at 2x density with 2px dividers gives 390 + 4 = 394px. With no rows the
	 * result is zero.
	 */
	public void setListHeight(ListView listView) {
		// Expects the list to use StoreListAdapter2; it returns early when no adapter is set.
		StoreListAdapter2 adapter = (StoreListAdapter2) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int itemHeight = SystemUtil.dpToPx(this, 65.0F) * adapter.getCount();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = itemHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
