/*
 * Click handler for a row's delete area. It holds the adapter and that row's address, and opens a
 * confirmation dialog whose delete button goes to ConfirmDeleteCallback and whose cancel button
 * goes to CancelDeleteCallback.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.view.View;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import app.bean.AddressBean;

class DeleteClickListener implements View.OnClickListener {
	final AddressListAdapter adapter;
	final AddressBean address;

	DeleteClickListener(AddressListAdapter adapter, AddressBean address) {
		this.adapter = adapter;
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		final ConfirmDialog alertDialog = new ConfirmDialog(adapter.context, "Address", 1);
		alertDialog.setMessage("确认删除此收货地址吗？");
		alertDialog.setTitle("");
		alertDialog.setPositiveButton(new ConfirmDeleteCallback(this, alertDialog), R.string.shanchu);
		alertDialog.setNegativeButton(new CancelDeleteCallback(this, alertDialog), R.string.quxiao);
		alertDialog.show();
	}
}
