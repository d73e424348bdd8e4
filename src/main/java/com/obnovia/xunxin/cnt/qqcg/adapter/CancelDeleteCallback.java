/*
 * Negative-button handler of the delete confirmation dialog: it only dismisses the dialog and
 * leaves the address and the loading view untouched.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import com.callabex.lib.view.ConfirmDialog;

class CancelDeleteCallback implements ConfirmDialog.OnButtonClickListener {
	final DeleteClickListener listener;
	final ConfirmDialog dialog;

	CancelDeleteCallback(DeleteClickListener listener, ConfirmDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onBtnClicked() {
		this.dialog.dismiss();
	}
}
