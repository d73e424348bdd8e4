package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.StoreBean;
import app.session.AccountManager2;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.MemberCenterAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

public class PersonalCenterFragment extends StoreFragment implements
		View.OnClickListener {
	Activity activity;
	View rootView;
	ImageView avatarView;
	RelativeLayout settingsLayout, serviceLayout;
	TextView nameView;
	ListView menuList;
	private DisplayImageOptions imageOptions;
	private static StoreBean currentUser;
	private BadgeView badgeView;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = a;
	}

	private void initViews() {
		menuList = (ListView) rootView.findViewById(R.id.lv_personal_set);
		settingsLayout = (RelativeLayout) rootView.findViewById(R.id.iv_set);
		serviceLayout = (RelativeLayout) rootView.findViewById(R.id.iv_service);
		badgeView = new BadgeView(activity);
		badgeView.setBadgeMargin(0, 0, 0, 10);
		badgeView.setTargetView(serviceLayout);
		badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		serviceLayout.setVisibility(View.VISIBLE);
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"NoticeCnt" + UserSession.getInstance().getUserId(),
				Activity.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			int count = sharedPreferences.getInt("summsg", 0);
			if (count > 99) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setText("...");
			} else if (count > 0) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(count);
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_photo);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");// 刷新首页会员个人信息
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	private void initContent() {
		// 加载头像
		currentUser = AccountManager2.getInstance().getStoreInfo();
		if (currentUser != null
				&& !"".equals(UserSession.getInstance().getAvatarUrl())) {
			ImageLoader.getInstance().displayImage(
					UserSession.getInstance().getAvatarUrl(), avatarView,
					imageOptions);
		} else {
			avatarView.setImageResource(R.drawable.personal_default_avatar);
		}
		// 加载昵称
		if (UserSession.getInstance().getNickname() != null
				&& !UserSession.getInstance().getNickname().equals("")) {
			nameView.setText(UserSession.getInstance().getNickname());
		} else {
			nameView.setText(UserSession.getInstance().getUserName());
		}
		MemberCenterAdapter adapter = new MemberCenterAdapter(activity);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = createStoreIntent();
					intent.setClass(getActivity(), MemberOrderActivity.class);
					startActivity(intent);
					if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
						XunXinApplication.runSyncAction(getStoreId(), 1);
					}
				} else if (position == 2) {
					Intent intent = createStoreIntent();
					intent.setClass(activity, MallCollectActivity.class);
					startActivity(intent);
				} else if (position == 3) {
					Intent intent = createStoreIntent();
					intent.setClass(activity, MyPresentActivity.class);
					startActivity(intent);
				} else if (position == 4) {
					Intent intent = createStoreIntent();
					intent.setClass(activity, MemberCouponsActivity.class);
					startActivity(intent);
				} else if (position == 5) {
					Intent intent = createStoreIntent();
					intent.setClass(activity, BalanceStoreListActivity.class);
					startActivity(intent);
				} else if (position == 6) {
					Intent intent = createStoreIntent();
					intent.putExtra("come", 0);
					intent.setClass(activity, PersonAdressActivity.class);
					startActivity(intent);
				} else if (position == 7) {
					Utils.startQYServicePage(getActivity().getString(R.string.cgrzxfq), activity);
				}
			}
		});
		settingsLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
	}

	// 刷新会员信息
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) {
				// 加载头像
				if (currentUser != null
						&& !"".equals(UserSession.getInstance().getAvatarUrl())) {
					ImageLoader.getInstance().displayImage(
							UserSession.getInstance().getAvatarUrl(),
							avatarView, imageOptions);
				} else {
					avatarView
							.setImageResource(R.drawable.personal_default_avatar);
				}
				// 加载昵称
				if (currentUser != null
						&& !"".equals(UserSession.getInstance().getNickname())) {
					nameView.setText(UserSession.getInstance().getNickname());
				} else {
					nameView.setText(UserSession.getInstance().getUserName());
				}
			} else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive") || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")) {
				SharedPreferences sharedPreferences = activity
						.getSharedPreferences("NoticeCnt"
								+ UserSession.getInstance().getUserId(),
								Activity.MODE_MULTI_PROCESS);
				if (sharedPreferences != null) {
					int count = sharedPreferences.getInt("summsg", 0);
					if (count > 99) {
						badgeView.setVisibility(View.VISIBLE);
						if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null){
							MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
							MainBaseStoreActivity.getInstance().mineBadge.setText("...");
						}
						badgeView.setText("...");
					} else if (count > 0) {
						badgeView.setVisibility(View.VISIBLE);
						if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null){
							MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE); 
							MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(count);
						}
						badgeView.setBadgeCount(count);
					} else {
						if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null){
							MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
						}
						badgeView.setVisibility(View.GONE);
					}
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set:
			Intent intent = createStoreIntent();
			intent.setClass(getActivity(), PersonalSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_photo:
			intent = createStoreIntent();
			intent.setClass(getActivity(), PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_service:
			startActivity(createStoreIntentFor(getActivity(),
					MainChatActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageOptions = XunXinApplication.getAvatarOptions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_personal_center, null);
		RelativeLayout rl = (RelativeLayout) rootView
				.findViewById(R.id.top_view);
		if (Build.VERSION.SDK_INT < 19) { // 4.4
			rl.setVisibility(View.GONE);
		}
		
		if(getActivity() instanceof MainActivity){
			rl.setVisibility(View.GONE);
		}
		initViews();
		initContent();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"NoticeCnt" + UserSession.getInstance().getUserId(),
				Activity.MODE_MULTI_PROCESS);
		if (sharedPreferences != null) {
			int count = sharedPreferences.getInt("summsg", 0);
			if (count > 99) {
				badgeView.setVisibility(View.VISIBLE);
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
					MainBaseStoreActivity.getInstance().mineBadge.setText("...");
				}
				badgeView.setText("...");
			} else if (count > 0) {
				badgeView.setVisibility(View.VISIBLE);
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
					MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(count);
				}
				badgeView.setBadgeCount(count);
			} else {
				if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
					MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
				}
				badgeView.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}
}
