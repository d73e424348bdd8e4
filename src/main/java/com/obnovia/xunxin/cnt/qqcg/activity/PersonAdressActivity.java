/*
 * Shows the signed-in user's saved addresses in a list with a search box, and starts adding a new
 * one either as a blank form or from a map pick. initViews wires the views, loads the current
 * user's addresses from AddressDao into the adapter, registers a receiver for the refresh action
 * and asks XunXinApplication to run sync action 16 for this store. When that refresh broadcast
 * arrives, the list is reloaded and the preferred address id kept in AddressPreference is moved to
 * an address that still exists. Map picks come back through onActivityResult, which opens
 * PersonUpdateAddressActivity with a new AddressBean holding only the chosen address text. The
 * receiver registered during onCreate is unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.AddressListAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.srv.cntim.preference.UserSession;
import app.bean.AddressBean;
import app.store.dao.AddressDao;
import app.util.StringUtils2;
import app.session.AccountManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonAdressActivity extends BaseSearchActivity implements
		OnClickListener {

	private static final String TAG = PersonAdressActivity.class
			.getSimpleName();
	private SecondTitleBar titleBar=null;  

	/**
	 * Holds this activity so the anonymous listeners can reach system services and show toasts.
	 */
	private Context activityContext;
	private AddressDao addressDatabase;
	private List<AddressBean> addresses;
	private ListView addressListView;
	private AddressListAdapter addressAdapter;
	private LinearLayout waitingLayout;
	private EditText searchEditText;
	private TextView searchTextView;
	/**
	 * Read from the "come" extra, -1 when the extra is absent, and handed to the adapter through
	 * setMode.
	 */
	private int comeFrom = -1;
	
	private RelativeLayout mapAddressLayout,addShouAddressLayout;
	private LinearLayout noContentLayout;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.personadress_activity);
		activityContext = this;

		titleBar=this.getTitleBar();
		titleBar.setTitle(getString(R.string.wodedizhi), Color.rgb(255, 255, 255));//标题与颜色

		titleBar.setLeftButton(R.drawable.back_btn,
				new OnClickListener() {
					public void onClick(View arg0) {
						PersonAdressActivity.this.finish();
					}
				});
		initViews();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * initViews
	 */
	private void initViews() {
		searchEditText = (EditText) this.findViewById(R.id.search_et);
		// The search button makes this field non-focusable, so a tap restores focusability before
		// requesting focus; a one-shot Timer then asks for the soft keyboard after 200 ms and
		// cancels itself so its thread ends.
		searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				searchEditText.requestFocus();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) searchEditText
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchEditText, 0);
						timer.cancel();
					}
				}, 200);
			}
		});
		
		searchTextView = (TextView) this.findViewById(R.id.search_tv);
		searchTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty or null query reloads every address of the current user, otherwise
				// searchAddresses filters by the typed text; both branches replace the adapter's
				// list and redraw it.
				if (StringUtils2.isEmptyOrNull(searchEditText.getText()
						.toString())) {
					addresses = addressDatabase.getAddresses(String
							.valueOf(UserSession.getInstance()
									.getUserId()));
					addressAdapter.setAddresses(addresses);
					addressAdapter.notifyDataSetChanged();
				} else {
					addresses = addressDatabase
							.searchAddresses(
									String.valueOf(UserSession
											.getInstance().getUserId()),
									searchEditText
											.getText()
											.toString());
					addressAdapter.setAddresses(addresses);
					addressAdapter.notifyDataSetChanged();
				}
				// hide
				searchEditText.setFocusable(false);
				InputMethodManager imm = (InputMethodManager) activityContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			}
		});
		comeFrom = this.getIntent().getIntExtra("come", -1);
		// The DAO must be assigned before the initial getAddresses call below; the search listener
		// above uses it only on later clicks, so its earlier creation is not a problem.
		addressDatabase = AddressDao.getInstance();
		addresses = new ArrayList<AddressBean>();
		addressListView = (ListView) this.findViewById(R.id.address_listview);
		waitingLayout = this.getXunxinWaiting();
		addressAdapter = new AddressListAdapter(this, this.getStoreId(),
				waitingLayout);
		
		mapAddressLayout = (RelativeLayout) this.findViewById(R.id.add_mapaddress_rl);
		addShouAddressLayout = (RelativeLayout) this.findViewById(R.id.add_shouaddress_rl);
		 addShouAddressLayout.setOnClickListener(new android.view.View.OnClickListener(){
			 @Override
			public void onClick(View arg0){
				 // A blank AddressBean passed as "address_one" opens the update screen to create a
				 // new address.
				 AddressBean address_one = new AddressBean();
					Intent intent2 = newStoreIntent();
					intent2.setClass(PersonAdressActivity.this,
							PersonUpdateAddressActivity.class);
					intent2.putExtra("address_one", address_one);
					startActivity(intent2);
			 }
		 });
				
		noContentLayout = (LinearLayout) this.findViewById(R.id.no_content_tv);
		// Replaces the empty list created above with the stored addresses; the empty-state layout
		// is only toggled by the refresh receiver.
		addresses = addressDatabase.getAddresses(String
				.valueOf(UserSession.getInstance().getUserId()));
		addressAdapter.setAddresses(addresses);
		addressAdapter.setMode(comeFrom);
		addressListView.setAdapter(addressAdapter);

		mapAddressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				// A map type of "2" opens the Google Place Picker with request code 2, any other
				// value opens BaiDuMapEditActivity with request code 1; onActivityResult tells the
				// results apart by these codes. If Play services are missing or need repair the
				// picker cannot be built and a toast shows the exception message.
				if(AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")){
					PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
					try {
						startActivityForResult(builder.build(PersonAdressActivity.this), 2);
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
						Toast.makeText(activityContext, getString(R.string.chuxianyichangm)+e.getMessage(), Toast.LENGTH_SHORT).show();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
						Toast.makeText(activityContext, getString(R.string.chuxianyichangm)+e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}else{
					Intent intent2 = newStoreIntent(PersonAdressActivity.this, BaiDuMapEditActivity.class);
					startActivityForResult(intent2, 1);
				}
				
			}
		});

		// The receiver registered here must be unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
		this.registerReceiver(refreshReceiver, intentFilter);
		XunXinApplication.runSyncAction(this.getStoreId(),
				16);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick does nothing. Code 1 reads the "address"
		// string from the extras and code 2 reads the Place's address; either way a fresh
		// AddressBean carrying only that text opens the update screen.
		if( resultCode == Activity.RESULT_OK  && requestCode == 1){
			AddressBean address_one = new AddressBean();
			Intent intent2 = newStoreIntent();
			intent2.setClass(PersonAdressActivity.this,
					PersonUpdateAddressActivity.class);
			address_one.address = data.getExtras().getString("address");
			intent2.putExtra("address_one", address_one);
			startActivity(intent2);
		}else if(resultCode == Activity.RESULT_OK && requestCode == 2){
			Place place = PlacePicker.getPlace(data, this);
			AddressBean address_one = new AddressBean();
			Intent intent2 = newStoreIntent();
			intent2.setClass(PersonAdressActivity.this,
					PersonUpdateAddressActivity.class);
			address_one.address = place.getAddress().toString();
			intent2.putExtra("address_one", address_one);
			startActivity(intent2);
			// Logs the picked address and its coordinates at error level under the tag "test".
			Log.e("test", place.getAddress().toString());
			Log.e("test", place.getLatLng().toString());
		}
		

	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call made in initViews.
		this.unregisterReceiver(refreshReceiver);
	}

	/**
	 * Reloads the list whenever the refresh action is broadcast, keeps the empty-state view in
	 * step with the list and keeps the stored preferred address pointing at a listed entry.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress")) {
				addresses = addressDatabase.getAddresses(String
						.valueOf(UserSession.getInstance().getUserId()));
				// With no addresses the empty view shows and the stored preference is reset to 0.
				if (addresses.size() == 0) {
					noContentLayout.setVisibility(View.VISIBLE);
					AddressPreference
							.getInstance(
									UserSession.getInstance()
											.getAccount())
							.setAddressPos(0);
				} else {
					noContentLayout.setVisibility(View.GONE);
					// Looks for an entry whose addressId equals the stored value; with stored 7
					// and ids {3, 5} nothing matches, so the preference becomes 3, the first
					// entry's id. Despite the getter's name, the value compared and stored is an
					// addressId.
					boolean isFound = false;
					for (int i = 0; i < addresses.size(); i++) {
						if (addresses.get(i).addressId == AddressPreference
								.getInstance(
										UserSession
												.getInstance()
												.getAccount())
								.getAddressPos()) {
							isFound = true;
							break;
						}
					}
					if (!isFound) {
						AddressPreference
								.getInstance(
										UserSession
												.getInstance()
												.getAccount())
								.setAddressPos(
										addresses.get(0).addressId);
					}
				}
				// The adapter is refreshed in both branches, so an empty result also clears the
				// list.
				addressAdapter.setAddresses(addresses);
				addressAdapter.notifyDataSetChanged();
			}
		}
	};

}
