/*
 * Lets the user set a new password, asking for the old one only when the stored hash does not
 * equal the MD5 of the saved raw password (login type 1) or of the backup raw password (login type
 * 2). The confirm button checks that the new and confirm fields match, then either skips the
 * old-password check or compares the MD5 of the typed old password with CntimFacade's session
 * token, and requires the new password to be 6 to 15 letters or digits. A passing entry goes out
 * through MemberRequest.updateMemberInfo; resultHandler receives the reply, saves the new hash in
 * UserSession on success and shows a dialog that closes the screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callabex.lib.view.ConfirmDialog;
import com.callabex.lib.view.ConfirmDialog.OnButtonClickListener;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.srv.cntim.preference.UserSession;
import app.net.ApiResult;
import app.util.Md5Util;
import app.session.CntimFacade;
import app.order.http.MemberRequest;

public class PersonEditorpassActivity extends BaseSearchActivity {
	private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
	private Button confirmButton;
	private LinearLayout waitingLayout,oldPasswordLayout;
	/**
	 * Passed to ConfirmDialog when the success dialog is built.
	 */
	private String tag = "StoreEditorpassActivity";
	
	public AlertDialog alertDialog = null;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.store_editorpass_activity);
		
		final SecondTitleBar titleBar = this.getTitleBar();
		titleBar.setTitle(getString(R.string.xgdrmm), Color.rgb(255, 255, 255));// 标题与颜色
		titleBar.setLeftButton(R.drawable.back_btn,
				new OnClickListener() {
					public void onClick(View arg0) {
						PersonEditorpassActivity.this.finish();
					}
				});
		
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the ApiResult stored under "result". On success it saves the MD5 of whatever the new
	 * password field holds when the reply arrives and commits the session, so that field must
	 * still hold the text that was sent.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ApiResult resultData = (ApiResult) msg.getData().getSerializable(
					"result");
			if (resultData.isSuccess()) {
				UserSession session = UserSession.getInstance();
				session.setPassword(Md5Util.md5(newPasswordEditText.getText().toString()));
				session.commit();

				waitingLayout.setVisibility(View.GONE);
				showSuccessDialog();
			} else {
				waitingLayout.setVisibility(View.GONE);
				Toast.makeText(PersonEditorpassActivity.this,
						resultData.getDesc(), Toast.LENGTH_SHORT).show();
			}
		}

	};

	private void showSuccessDialog() {
		// The dialog cannot be cancelled, so its positive button is the only way out, and that
		// button also finishes the activity.
		final ConfirmDialog dialog = new ConfirmDialog(this, tag,
				1);
		dialog.setMessage(getString(R.string.gxnxgcgg));
		dialog.setTitle("");
		dialog.setPositiveButton(new OnButtonClickListener() {

			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				PersonEditorpassActivity.this.finish();
			}
		}, R.string.queding);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void initViews() {
		oldPasswordLayout=(LinearLayout)findViewById(R.id.old_password_ll);
		
		//检查 密码和rawpassword是否一致 将旧密码框隐藏
		if(UserSession.getInstance().getLoginType()==1){
			if(UserSession.getInstance().getPassword().equals(Md5Util.md5(UserSession.getInstance().getRawPassword()))){
				oldPasswordLayout.setVisibility(View.GONE);
			}
		}else if(UserSession.getInstance().getLoginType()==2){
			if(UserSession.getInstance().getPassword().equals(Md5Util.md5(UserSession.getInstance().getBackupRawPassword()))){
				oldPasswordLayout.setVisibility(View.GONE);
			}
		}
		
		
		oldPasswordEditText = (EditText) findViewById(R.id.old_password_et);
		newPasswordEditText = (EditText) findViewById(R.id.store_newpassword_et);
		confirmPasswordEditText = (EditText) findViewById(R.id.store_comfirmpassword_et);
		confirmButton = (Button) findViewById(R.id.store_confirm);

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Plain string equality, so two empty fields also pass this step and are then
				// rejected by the pattern check.
				if (confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
					boolean flag = false;
					// Recomputes the initViews condition at click time; flag true means the old
					// password is not checked.
					if(UserSession.getInstance().getLoginType()==1){
						if(UserSession.getInstance().getPassword().equals(Md5Util.md5(UserSession.getInstance().getRawPassword()))){
							flag = true;
							oldPasswordLayout.setVisibility(View.GONE);
						}
					}else if(UserSession.getInstance().getLoginType()==2){
						if(UserSession.getInstance().getPassword().equals(Md5Util.md5(UserSession.getInstance().getBackupRawPassword()))){
							oldPasswordLayout.setVisibility(View.GONE);
							flag = true;
						}
					}
					if(flag){
						// matches() tests the whole string, so the new password must be 6 to 15
						// ASCII letters or digits: "abc12" fails on length, "abc123" passes.
						if(!newPasswordEditText.getText().toString().matches("[a-zA-Z0-9]{6,15}$")){
							Toast.makeText(PersonEditorpassActivity.this,getResources().getString(R.string.registerpass_error), Toast.LENGTH_SHORT).show();
						}else{
							waitingLayout.setVisibility(View.VISIBLE);
							// The handler given to MemberRequest is where the reply arrives; the
							// request carries imManager's username and the new password as typed.
							MemberRequest request = new MemberRequest(PersonEditorpassActivity.this, resultHandler, 0, "");
							request.updateMemberInfo(imManager.getUsername(), newPasswordEditText.getText().toString());
						}
					}else{
						// Here the MD5 of the typed old password must equal CntimFacade's session
						// token; otherwise a wrong-password toast is shown and nothing is sent.
						String oldPasswordHash = Md5Util.md5(oldPasswordEditText.getText().toString());
						new CntimFacade();
						if(oldPasswordHash.equals(CntimFacade.getInstance().getSessionToken())){
							if(!newPasswordEditText.getText().toString().matches("[a-zA-Z0-9]{6,15}$")){
								Toast.makeText(PersonEditorpassActivity.this,getResources().getString(R.string.registerpass_error), Toast.LENGTH_SHORT).show();
							}else{
								waitingLayout.setVisibility(View.VISIBLE);
								MemberRequest request = new MemberRequest(PersonEditorpassActivity.this, resultHandler, 0, "");
								request.updateMemberInfo(imManager.getUsername(), newPasswordEditText.getText().toString());
							}
						}else{
							Toast.makeText(PersonEditorpassActivity.this, R.string.mimacuowu,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				}else{
					Toast.makeText(PersonEditorpassActivity.this, R.string.xmmhqrmmbyz,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Assigned after the click listener is set; the listener reads waitingLayout only on a
		// click, which comes after this line has run.
		waitingLayout = this.getXunxinWaiting();

	}

	private void initListeners() {
	}

}
