/*
 * Positive-button handler of the delete confirmation: it shows the adapter's loading view, records
 * the address id, asks AddressCenterService to delete the address, and dismisses the dialog.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.view.View;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.AddressCenterService;

class ConfirmDeleteCallback implements ConfirmDialog.OnButtonClickListener {
	final DeleteClickListener listener;
	final ConfirmDialog dialog;

	ConfirmDeleteCallback(DeleteClickListener listener, ConfirmDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onBtnClicked() {
		listener.adapter.loadingView.setVisibility(View.VISIBLE);
		// Must be set before the request, because the adapter's handler deletes the local copy by
		// this id.
		listener.adapter.selectedId = listener.address.addressId;
		AddressCenterService addressCenterService = new AddressCenterService(
				listener.adapter.context);
		addressCenterService.deleteAddress(listener.adapter.userId,
				listener.address.addressId, listener.adapter.handler, 1);
		this.dialog.dismiss();
	}
}
