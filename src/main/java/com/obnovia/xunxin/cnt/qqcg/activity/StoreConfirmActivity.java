/*
 * Lets the member send a verification message to a store that requires confirmation. The store
 * name and owner arrive as intent extras and build the tip text, and a seller sync is started when
 * the screen is created. The send button posts the trimmed text through StoreMemberApi under what
 * code 1. On success the handler shows a dialog that finishes the screen and sends an unread
 * reminder to the owner; on failure it shows a toast. Both the back key and the back button ask
 * for confirmation before leaving.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.order.http.SellerSyncHandler;
import app.order.http.StoreMemberApi;
import app.net.ApiResult;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class StoreConfirmActivity extends BaseSearchActivity {
	private Context context;
	private LinearLayout waitingView;
	private TextView tipView;
	private EditText contentEdit;
	private ImageView clearButton;
	private String storeOwner;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storeconfirm_activity);
        context = this;
        setupTitleBar();
        String storeName =getIntent().getStringExtra("storeName");
         storeOwner =getIntent().getStringExtra("storeower");
        // The tip is two strings with the store name between them; a missing extra would be
        // appended as "null".
        final String tishistr=getString(R.string.nxyfsyzsqg)+storeName+getString(R.string.ddddfyztgj);
        clearButton = (ImageView) findViewById(R.id.del_content);
		contentEdit = (EditText) findViewById(R.id.content);
		tipView=(TextView)findViewById(R.id.tishi);
		waitingView = (LinearLayout)findViewById(R.id.xunxin_waiting);
		tipView.setText(tishistr);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentEdit.setText("");
			}
		});
		// This activity's handler is not passed to the sync, so its result never reaches
		// handleMessage here.
		SellerSyncHandler syncSeller = new SellerSyncHandler(this, null, 0, getStoreId());
		syncSeller.requestSellerSync();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so leaving only happens through the dialog's
		// positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setupTitleBar() {
		SecondTitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.fasongyanzhen), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		
		titleBar.setRightButton(getString(R.string.fasong), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verify = contentEdit.getText().toString().trim();
        		// The id sent as the member id is read from the session's store id.
        		int memberId = UserSession.getInstance().getStoreId();
        		// The waiting view stays shown until any reply reaches the handler.
        		waitingView.setVisibility(View.VISIBLE);
        		StoreMemberApi memberApi = new StoreMemberApi(context, handler, 1, getStoreId());
				memberApi.updateMember(memberId, verify);
			}
		});
	}
	private void confirmExit() {
    	// The positive button dismisses the dialog and finishes the screen; the negative one only
    	// dismisses it.
    	final ConfirmDialog dialog = new ConfirmDialog(this, "StoreConfirmActivity", 1);
		dialog.setMessage(getString(R.string.qdqxcwgdphyw));
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				finish();
			}
		}, R.string.queding);
		dialog.setNegativeButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
			}
		}, R.string.quxiao);
		dialog.show();
    }
	
	/**
	 * The screen finishes only after the user confirms this dialog.
	 */
	private void showSuccessDialog(String msg) {
    	final ConfirmDialog dialog = new ConfirmDialog(this, "StoreConfirmActivity", 1);
		dialog.setMessage(msg);
		dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				finish();
			}
		}, R.string.queding);
		dialog.show();
    }
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message must carry an ApiResult under "result"; the waiting view is hidden
			// before the what code is checked.
			ApiResult message = (ApiResult) msg.getData().getSerializable("result");
			waitingView.setVisibility(View.GONE);
			if (msg.what == 1) {
				if(message.isSuccess()) {
					showSuccessDialog(getString(R.string.yzxxyfsgsjdqnxddg));
					// Sends reminder type 13 for this store to the owner from the intent, right
					// after the success dialog opens.
					XunXinApplication.sendUnreadReminder(13, getStoreId(), storeOwner);
				} else {
					Toast.makeText(context, R.string.fsyzxxsb, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
}
