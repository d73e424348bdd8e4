/*
 * Shows the current member's profile (avatar, nickname, real name, birthday, group store number,
 * phone, sex and recommender), all read from imManager. onCreate sets up the title bar, binds the
 * views and registers a receiver before filling the views. When the refresh broadcast arrives, the
 * same fill step runs again. The receiver is unregistered in onDestroy. The title bar's right
 * button opens UpdateMemberActivity with an intent from newStoreIntent.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

/**
 * 查看个人资料
 */
public class LookMemberActivity extends BaseSearchActivity {

	/**
	 * Holds this activity; initTitleBar and refreshData use it for getString.
	 */
	private Context context;
	private ImageView avatarView;
	private TextView nickView;
	private TextView nameView;
	private TextView birthdayView;
	private TextView telView;
	private TextView gdTelView;
	private TextView sexView;
	private TextView recommendView;
	/**
	 * Options for avatar loading, taken once in onCreate from
	 * XunXinApplication.getMemberIconOptions.
	 */
	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookmember_activity);

		context = this;
		displayOptions = XunXinApplication.getMemberIconOptions();

		// initTitleBar needs context, which is set just above. initViews must run before
		// refreshData, because refreshData writes into the views that initViews binds.
		initTitleBar();
		initViews();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in initViews, which runs once per onCreate, so each
		// instance registers and unregisters exactly once.
		unregisterReceiver(refreshReceiver);
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.seller_iv);
		nickView = (TextView) findViewById(R.id.seller_nick);
		nameView = (TextView) findViewById(R.id.seller_name);
		birthdayView = (TextView) findViewById(R.id.seller_birthday);
		gdTelView = (TextView) findViewById(R.id.seller_gdtel);
		telView = (TextView) findViewById(R.id.seller_tel);
		sexView = (TextView) findViewById(R.id.seller_sex);
		recommendView = (TextView) findViewById(R.id.recommendname_tv);

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// This must match the action string checked in onReceive.
		intentFilter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
		registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * Each text field treats the literal text "null" as empty, so a value stored as "null" shows
	 * blank, and any other value is shown unchanged.
	 */
	private void refreshData() {
		// 店员头像
		ImageLoader.getInstance().displayImage(imManager.getAvatarUrl(), avatarView, displayOptions);
		// 店员昵称
		if (imManager.getNickName().equals("null")) {
			nickView.setText("");
		} else {
			nickView.setText(imManager.getNickName());
		}
		// 姓名
		if (imManager.getRealName().equals("null")) {
			nameView.setText("");
		} else {
			nameView.setText(imManager.getRealName());
		}
		// 生日
		if (imManager.getBirthday().equals("null")) {
			birthdayView.setText("");
		} else {
			birthdayView.setText(imManager.getBirthday());
		}
		// 集团店号
		if (imManager.getGdTel().equals("null")) {
			gdTelView.setText("");
		} else {
			gdTelView.setText(imManager.getGdTel());
		}
		// 联系方式
		if (imManager.getTel().equals("null")) {
			telView.setText("");
		} else {
			telView.setText(imManager.getTel());
		}
		// 性别
		if (imManager.getSex() == 0) {
			sexView.setText(context.getString(R.string.nan));
		} else {
			sexView.setText(context.getString(R.string.nv));
		}

		// 推荐人
		if (imManager.getRecommendName().equals("null")) {
			recommendView.setText("");
		} else {
			recommendView.setText(imManager.getRecommendName());
		}
	}

	/**
	 * Stays registered while the activity is in the background, so profile edits made elsewhere
	 * still reach it if the refresh broadcast is sent.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) {
				refreshData();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish, the key still goes to super, and super decides the return value.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Title bar
	 */
	private void initTitleBar() {
		SecondTitleBar tb = getTitleBar();
		tb.setTitle(context.getString(R.string.ckgrzl), Color.rgb(255, 255, 255));
		tb.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				LookMemberActivity.this.finish();
			}
		});
		// Opens the edit screen. This screen picks up the edits only through the refresh
		// broadcast, not on return.
		tb.setRightButton(context.getString(R.string.xiugai), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = newStoreIntent();
				intent.setClass(LookMemberActivity.this, UpdateMemberActivity.class);
				startActivity(intent);
			}
		});

	}

}
