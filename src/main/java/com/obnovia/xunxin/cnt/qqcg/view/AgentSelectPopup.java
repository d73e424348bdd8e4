/*
 * Shows a right-hand panel, two thirds of the screen wide, that lists the current user first and
 * then the member rows returned for the current store, and reports the row the user taps. The
 * first show() inflates the view, wires the adapter and starts the query. The reply comes back
 * through the handler, which rebuilds the shared agents list and gives it to the adapter. Later
 * show() calls reuse the same view and list and only wrap them in a new PopupWindow. A tap saves
 * the chosen member's name, avatar and display name in the store's StoreInfo, calls the listener,
 * then dismisses.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.NearbyMember;
import app.net.ApiResult;
import app.order.http.AgentSignHttpInterface;
import app.session.StoreInfo;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.SystemUtil;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.SignBizAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺代理popup框
 */
public class AgentSelectPopup extends PopupWindow {

	private PopupWindow popupWindow;
	private View contentView;
Activity activity;
	private SignBizAdapter adapter;

	private RecyclerView recyclerView;
	private OnAgentSelectListener listener;
	private List<NearbyMember> agents = new ArrayList<>();

	/**
	 * Receives the query reply as a serializable ApiResult under the key "result" in the message
	 * data. The list is cleared and refilled on every reply, so the current user always sits at
	 * index 0 and server rows start at index 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			ApiResult result = (ApiResult) bundle.getSerializable("result");
			agents.clear();
//			添加自己
			NearbyMember member=new NearbyMember();
			member.displayName =UserSession.getInstance().getDisplayName();
			member.memberId = "";
			member.memberAvatar=UserSession.getInstance().getAvatar();
			agents.add(member);
			if (result.isSuccess()) {
				JSONObject content = result.getJson();
				try {
					JSONObject data=content.getJSONObject("datas");
					// A missing or null "list" leaves only the user's own entry, which is still
					// passed to the adapter.
					if(!data.isNull("list")){
						JSONArray list=data.getJSONArray("list");
						for(int i=0;i<list.length();i++){
							agents.add(new NearbyMember(list.getJSONObject(i)));
						}
					}
					// setItems is reached only on the success path. If parsing throws, the rows
					// parsed before the error stay in agents but setItems is skipped.
					adapter.setItems(agents);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// On failure the server message is shown and the adapter keeps what it had.
				Toast.makeText(activity,result.message,Toast.LENGTH_LONG).show();
			}
			
		}
	};

	public AgentSelectPopup(Activity context, OnAgentSelectListener listener) {
		this.activity=context;
		this.listener=listener;
	}


	public void show() {

		// Only the first call builds the view and fires the query; later calls show the list that
		// is already loaded.
		if (contentView == null) {
			contentView = LayoutInflater.from(activity).inflate(R.layout.agent_sellect_popup,
					null);
			// From KitKat on, the top spacer is set to the status bar height and made visible, so
			// the list starts below the status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				View top = contentView.findViewById(R.id.top_view);
				ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
				layoutParams.height = CommonUtil.getStatusBarHeight(activity);
				top.setLayoutParams(layoutParams);
				top.setVisibility(View.VISIBLE);
			}

			recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
			recyclerView.setHasFixedSize(true);
			adapter = new SignBizAdapter(activity);
			recyclerView.setAdapter(adapter);
			adapter.setListener(new SignBizAdapter.ItemClickListener() {
				@Override
				public void onItemClick(int position, String content, RecyclerView.ViewHolder holder) {
					// The size check skips the save and the callback for a position that is not in
					// agents. The popup is dismissed either way, and the one dismissed is the
					// PopupWindow from the latest show().
					if(agents.size() > position && listener != null) {
						StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString())
								.setAgentMemberName(agents.get(position).memberName);
						StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString())
								.setAgentMemberUrl(agents.get(position).memberAvatar);
						StoreInfo.getInstance(AccountManager2.getInstance().getStoreIdString())
								.setAgentNikeName(agents.get(position).displayName);
						listener.onAgentSelected(agents.get(position));
					}
					popupWindow.dismiss();
				}
			});
			// The handler is passed in so the reply arrives in handleMessage above.
			AgentSignHttpInterface agentSignHttpInterface=new AgentSignHttpInterface(activity,handler,0,AccountManager2.getInstance().getStoreIdString());
			agentSignHttpInterface.queryChildList();

		}


		// The width is two thirds of the screen, so 1080 px gives 720. The height fills the
		// window.
		int width = SystemUtil.getScreenSize(activity).x;
		popupWindow = new PopupWindow(contentView, width * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Sets PopupWindow's private layout-in-screen flag through reflection so the popup
				// is placed against the whole screen. If the field is missing or can't be set, the
				// stack trace is printed and the popup is shown without it.
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(true);
				mLayoutInScreen.set(popupWindow, true);
			}catch (NoSuchFieldException e){
				e.printStackTrace();
			}catch (IllegalAccessException e){
				e.printStackTrace();
			}
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setAnimationStyle(R.style.anim_menu_rightbar);
		popupWindow.showAtLocation(contentView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
		// Dims the activity to half opacity while the panel is up. The dismiss listener below sets
		// it back to 1.
		setBackgroundAlpha(activity, 0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(activity, 1f);

			}
		});
	}

	//背景设置透明度
	public void setBackgroundAlpha(Activity activity, float backgroundAlpha) {
		// Changes the alpha of the whole activity window, not just a scrim.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = backgroundAlpha; // 0.0-1.0
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}


	public interface OnAgentSelectListener {
		void onAgentSelected(NearbyMember member);
	}

}
