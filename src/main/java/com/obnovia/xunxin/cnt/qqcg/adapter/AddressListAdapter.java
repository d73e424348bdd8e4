/*
 * Backs the shipping-address list: each row shows name, phone and full address, marks the chosen
 * address, and offers edit and delete actions. The chosen address id is kept in AddressPreference
 * for the current account. mode decides whether tapping a row only records the choice (0), or also
 * broadcasts refreshShopList and closes the activity (1); with the default -1, taps change
 * nothing. Deletion runs through DeleteClickListener and ConfirmDeleteCallback, which set
 * selectedId and start the request, and then handler removes the local copy and broadcasts
 * refreshAddress. setAddresses must be called before the list is shown, because getCount reads the
 * list directly.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.PersonUpdateAddressActivity;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.srv.cntim.preference.UserSession;
import app.bean.AddressBean;
import app.net.ApiResult;
import app.store.dao.AddressDao;
import app.session.AccountManager2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	/**
	 * The only message what value the handler acts on; ConfirmDeleteCallback passes the same value
	 * 1 to the delete request.
	 */
	private static final int MSG_DELETE_SUCCESS = 0x0001;

	private AccountManager2 addressManager;
	private List<AddressBean> addresses;
	Context context;
	View loadingView;
	String userId;
	/**
	 * Id of the address being deleted. ConfirmDeleteCallback writes it before sending the request,
	 * and handler reads it when the reply comes.
	 */
	int selectedId;
	private int mode = -1;

	public AddressListAdapter(Context ctx, String userId, View loadingView) {
		this.context = ctx;
		this.userId = userId;
		this.loadingView = loadingView;
		addressManager = AccountManager2.getInstance();
	}
	
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.address_listitem, null);
			holder.nameTv = (TextView) view.findViewById(R.id.member_name_tv);
			holder.telTv = (TextView) view.findViewById(R.id.member_tel_tv);
			holder.addressTv = (TextView) view
					.findViewById(R.id.member_address_tv);
			holder.defaultTv = (TextView) view.findViewById(R.id.morendizhi_tv);
			holder.topView = (View) view.findViewById(R.id.top_view);
			holder.listItemLl = (LinearLayout) view.findViewById(R.id.list_item_ll);
			holder.rightIv = (ImageView) view.findViewById(R.id.address_right_iv);
			holder.editorLl = (LinearLayout) view.findViewById(R.id.address_editor_ll);
			holder.deleteLl = (LinearLayout) view.findViewById(R.id.address_delete_ll);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final AddressBean address = addresses.get(position);

		// A stored value of 0 makes the first row show as chosen; otherwise the chosen row is the
		// one whose addressId equals the stored value. In modes 0 and 1 the shown row's id is
		// written back to the preference, so a stored 0 is replaced by the first row's real id.
		if(AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos() == 0 && position==0){
			holder.rightIv.setImageDrawable(context.getResources().getDrawable(R.drawable.address_moren_xuanzhong));
			holder.defaultTv.setTextColor(Color.rgb(216, 56, 56));
			if(mode == 0){
				AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
						addresses.get(position).addressId);
				notifyDataSetChanged();
			}else if (mode == 1) {
				AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
						addresses.get(position).addressId);
				notifyDataSetChanged();
				Intent intent=new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
				context.sendBroadcast(intent);
			}
		}else if(address.addressId == AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos()){
			holder.rightIv.setImageDrawable(context.getResources().getDrawable(R.drawable.address_moren_xuanzhong));
			holder.defaultTv.setTextColor(Color.rgb(216, 56, 56));
			if(mode == 0){
				AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
						addresses.get(position).addressId);
				notifyDataSetChanged();
			}else if (mode == 1) {
				AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
						addresses.get(position).addressId);
				notifyDataSetChanged();
				Intent intent=new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
				context.sendBroadcast(intent);
			}
		}else{
			holder.rightIv.setImageDrawable(context.getResources().getDrawable(R.drawable.address_moren_weixuan));
			holder.defaultTv.setTextColor(Color.rgb(56, 56, 56));
		}
			
		// Every row except the first gets the top spacer view.
		if(position!=0){
			holder.topView.setVisibility(View.VISIBLE);
		}else{
			holder.topView.setVisibility(View.GONE);
		}
		holder.nameTv.setText(address.memberName);
		holder.telTv.setText(address.memberTel);
		// The two address parts are joined with no separator between them.
		holder.addressTv.setText(address.getFullAddress()
				+ address.address);
		holder.listItemLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode == 0){
					AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
							addresses.get(position).addressId);
					notifyDataSetChanged();
				}else if (mode == 1) {
					AddressPreference.getInstance(UserSession.getInstance().getAccount()).setAddressPos(
							addresses.get(position).addressId);
					notifyDataSetChanged();
					Intent intent=new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshShopList");
					context.sendBroadcast(intent);
					((Activity) context).finish();
				}
			}
		});
		holder.editorLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen receives the row's AddressBean as the extra address_one; the
				// cast requires AddressBean to implement Serializable.
				Intent updateUnder = CntUtils.newStoreIntent(userId);
				updateUnder.setClass(context, PersonUpdateAddressActivity.class);
				updateUnder.putExtra("address_one", (Serializable) addresses.get(position));
				context.startActivity(updateUnder);
			}
		});
		// A new listener is made on each bind and holds this row's address, so a recycled row
		// deletes the address it now shows.
		holder.deleteLl.setOnClickListener(new DeleteClickListener(this,address));
		return view;
	}

	public void setAddresses(List<AddressBean> addresses) {
		this.addresses = new ArrayList<AddressBean>();
		this.addresses = addresses;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects a Serializable ApiResult under the key result in the message data.
			if (msg.what == MSG_DELETE_SUCCESS) {
				Bundle bundle = msg.getData();
				ApiResult result = (ApiResult) bundle
						.getSerializable("result");
				if (result.isSuccess()) {
					try {
						// Removes the local copy by the id saved before the request; if this
						// throws, a toast with R.string.jiexicuowu is shown instead of the refresh
						// broadcast.
						AddressDao
								.getInstance()
								.deleteAddress(String.valueOf(selectedId));
						Intent intent = new Intent();
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
						context.sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.jiexicuowu,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				// Hidden whatever the outcome, undoing the VISIBLE state set when the delete was
				// confirmed.
				loadingView.setVisibility(View.GONE);
			}
		}
	};

	public void setMode(int mode) {
		this.mode = mode;
	}
	static class ViewHolder {
		TextView nameTv;
		TextView telTv;
		TextView addressTv;
		TextView defaultTv;
		View topView;
		LinearLayout listItemLl;
		ImageView rightIv;
		LinearLayout editorLl;
		LinearLayout deleteLl;
	}
	
}
