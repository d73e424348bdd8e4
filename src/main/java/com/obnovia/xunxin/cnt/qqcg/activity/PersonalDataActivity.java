/*
 * Shows the signed-in member's profile as a list and lets the user change avatar, gender, birthday
 * and nickname, open the password and phone screens, or unregister the account. Taps on list rows
 * store the user's edits in the birthday, sex and avatarPath fields. The save button fills
 * memberEntity from those edits, falling back to UserSession values for anything left blank. If an
 * avatar was picked, it uploads the image first and only then sends the update. Every request
 * reports back through the handler, keyed by request code: a successful update copies the entity
 * into UserSession, and a successful unregister wipes local session state and opens the login
 * screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.kit.core.data.entity.MemberEntity;
import app.session.TimedCache;
import app.session.AccountManager2;
import app.order.http.MemberRequest;
import app.net.FileTransferManager;
import app.net.ApiResult;
import app.net.http.DownloadCallback;
import app.util.StringUtils2;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.UserInfoAdapter;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity;
import com.obnovia.xunxin.cnt.qqcg.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonalDataActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; it is set true each time the avatar chooser
	 * returns RESULT_OK.
	 */
	public static boolean avatarChanged = false;
	/**
	 * These request codes also serve as the Message.what values that ResultHandler switches on.
	 */
	private final int updateRequestCode = 30;
	private final int unregisterRequestCode = 31;
	private LinearLayout loadingLayout;
	ListView listView;
	UserInfoAdapter adapter;
	private MemberEntity memberEntity;
	/**
	 * The adapter reads this session to fill the list, and a successful save writes the new values
	 * back into it.
	 */
	private UserSession memberInfo = UserSession.getInstance();
	/**
	 * These three hold pending edits; an empty or null value means "unchanged" and makes save fall
	 * back to the session value; sex holds the displayed label text, not a number.
	 */
	String birthday;
	String sex = "";
	String avatarPath = "";
	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, which here is the
	 * main thread, so handleMessage can touch views.
	 */
	private Handler handler = new ResultHandler();

	// what 30: profile update result, what 31: account unregister result
	class ResultHandler extends Handler {
		ResultHandler() {
		}

		/**
		 * Expects the Bundle to carry an ApiResult under "result"; the loading overlay is hidden
		 * before branching, so it clears on both success and failure of either request.
		 */
		public void handleMessage(Message msg) {
			ApiResult result = (ApiResult) msg.getData().getSerializable("result");
			PersonalDataActivity.this.loadingLayout.setVisibility(View.GONE);
			switch (msg.what) {
				case unregisterRequestCode:
					if (result.isSuccess()) {
						// Logged-in state is cleared in this order: other activities, cached
						// address preference, token (saved empty before the session is cleared),
						// and the account preferences.
						XunXinApplication.getInstance().finishActivitiesExcept(PersonalDataActivity.ResultHandler.class);
						AddressPreference.instance = null;
						UserSession.getInstance().setToken("");
						UserSession.getInstance().save();
						UserSession.getInstance().clear();
						AccountManager2.getInstance().getPrefs().edit().clear().apply();
						// The IM disconnect and logout sit in a try block so that an exception
						// there cannot stop the database close and the move to the login screen.
						try {
							if (XunXinApplication.getInstance().getImService() != null) {
								XunXinApplication.getInstance().getImService().disconnect();
							}
							// The callbacks only log, so a failed IM logout still lets the account
							// cleanup continue.
							TIMManager.getInstance().logout(new TIMCallBack() {
								public void onSuccess() {
									Log.d("MainActivity", "success");
								}

								public void onError(int code, String des) {
									Log.d("MainActivity", "logout failed. code: " + code + " errmsg: " + des);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						DatabaseHelper.closeInstance();
						TimedCache.getInstance().clear();
						Intent intent = PersonalDataActivity.this.newStoreIntent();
						intent.setClass(PersonalDataActivity.this, LoginRegisterActivity.class);
						PersonalDataActivity.this.startActivity(intent);
						PersonalDataActivity.this.finish();
						return;
					}
					Toast.makeText(PersonalDataActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				case updateRequestCode:
					if (result.isSuccess()) {
						// Copies back the entity that was just sent; avatar, birthday, nickname
						// and gender are always written, while address, signature, email and area
						// overwrite the session only when non-null.
						PersonalDataActivity.this.memberInfo.setAvatar(PersonalDataActivity.this.memberEntity.avatar);
						PersonalDataActivity.this.memberInfo.setBirthday(PersonalDataActivity.this.memberEntity.birthday);
						if (PersonalDataActivity.this.memberEntity.address != null) {
							PersonalDataActivity.this.memberInfo.setAddress(PersonalDataActivity.this.memberEntity.address);
						}
						PersonalDataActivity.this.memberInfo.setNickname(PersonalDataActivity.this.memberEntity.nickname);
						if (PersonalDataActivity.this.memberEntity.signature != null) {
							PersonalDataActivity.this.memberInfo.setSignature(PersonalDataActivity.this.memberEntity.signature);
						}
						if (PersonalDataActivity.this.memberEntity.email != null) {
							PersonalDataActivity.this.memberInfo.setEmail(PersonalDataActivity.this.memberEntity.email);
						}
						if (PersonalDataActivity.this.memberEntity.address != null) {
							PersonalDataActivity.this.memberInfo.setAddress(PersonalDataActivity.this.memberEntity.address);
						}
						PersonalDataActivity.this.memberInfo.setSex(PersonalDataActivity.this.memberEntity.gender);
						if (PersonalDataActivity.this.memberEntity.area != null) {
							PersonalDataActivity.this.memberInfo.setArea(PersonalDataActivity.this.memberEntity.area);
						}
						PersonalDataActivity.this.memberInfo.save();
						// Other screens listening for this action can reload member data; the
						// activity then closes.
						Intent intent = PersonalDataActivity.this.newStoreIntent();
						intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
						PersonalDataActivity.this.sendBroadcast(intent);
						Toast.makeText(PersonalDataActivity.this, R.string.xiugaichenggong, Toast.LENGTH_LONG).show();
						PersonalDataActivity.this.finish();
						return;
					}
					Toast.makeText(PersonalDataActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				default:
					return;
			}
		}
	}

	/**
	 * This is the second step of saving when a new avatar was picked; a failure hides the loading
	 * overlay and sends no update.
	 */
	private class AvatarUploadCallback extends DownloadCallback {
		private AvatarUploadCallback() {
		}

		@Override
		public void onFailure(Throwable error, String msg) {
			Toast.makeText(PersonalDataActivity.this, R.string.sctxsb, Toast.LENGTH_SHORT).show();
			PersonalDataActivity.this.loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(Object data) {
			onUploaded((String) data);
		}

		/**
		 * The upload response is turned into the avatar value with parseUrl, then the same update
		 * request is sent as in the no-avatar path, so its result also reaches ResultHandler as
		 * updateRequestCode.
		 */
		public void onUploaded(String url) {
			PersonalDataActivity.this.memberEntity.avatar = DownloadCallback.parseUrl(url);
			new MemberRequest(PersonalDataActivity.this, PersonalDataActivity.this.handler, updateRequestCode, PersonalDataActivity.this.getStoreId()).updateSellerMember(PersonalDataActivity.this.memberEntity);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		initTitleBar();
		initViews();
		initListeners();
	}

	protected void onResume() {
		super.onResume();
		// Resets the adapter's static flag on every resume, so the empty-nickname check on save
		// only reacts to edits made since this screen came to the front.
		UserInfoAdapter.nicknameChanged = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the chooser opened by pickAvatar. Only the first returned path is
		// used, matching MaxPic 1.
		if (resultCode == RESULT_OK && requestCode == 0) {
			ArrayList<String> list2 = data.getStringArrayListExtra(Intent.EXTRA_STREAM);
			if (list2 != null && list2.size() > 0) {
				this.avatarPath = list2.get(0);
				this.adapter.setPhotoPath(this.avatarPath);
			}
			avatarChanged = true;
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.setRightText(getString(R.string.baocun), new View.OnClickListener() {
			public void onClick(View v) {
				PersonalDataActivity.this.memberEntity.memberId = PersonalDataActivity.this.memberInfo.getMemberId();
				// An empty nickname is rejected only if the user edited it; for example, clearing
				// the field sets nicknameChanged, so save shows a toast and sends nothing, while
				// an untouched empty value falls back to the session nickname.
				if (PersonalDataActivity.this.adapter.getNickname() == null || "".equals(PersonalDataActivity.this.adapter.getNickname())) {
					if (UserInfoAdapter.nicknameChanged) {
						Toast.makeText(PersonalDataActivity.this, R.string.ncbnekdqcxszg, Toast.LENGTH_LONG).show();
						return;
					}
					PersonalDataActivity.this.memberEntity.nickname = PersonalDataActivity.this.memberInfo.getNickname();
				} else {
					PersonalDataActivity.this.memberEntity.nickname = PersonalDataActivity.this.adapter.getNickname();
				}
				if ("".equals(PersonalDataActivity.this.birthday) || PersonalDataActivity.this.birthday == null) {
					PersonalDataActivity.this.memberEntity.birthday = PersonalDataActivity.this.memberInfo.getBirthday();
				} else {
					PersonalDataActivity.this.memberEntity.birthday = PersonalDataActivity.this.birthday.trim();
				}
				// Maps the label to a code: text equal to R.string.nan gives 0, any other
				// non-empty label gives 1, and empty keeps the session gender.
				if ("".equals(PersonalDataActivity.this.sex) || PersonalDataActivity.this.sex == null) {
					PersonalDataActivity.this.memberEntity.gender = PersonalDataActivity.this.memberInfo.getGender();
				} else if (PersonalDataActivity.this.sex.equals(PersonalDataActivity.this.getString(R.string.nan))) {
					PersonalDataActivity.this.memberEntity.gender = 0;
				} else {
					PersonalDataActivity.this.memberEntity.gender = 1;
				}
				// The overlay is shown before either request path; it is hidden again by
				// ResultHandler or by a failed upload.
				PersonalDataActivity.this.loadingLayout.setVisibility(View.VISIBLE);
				// With no new image picked, the session's current avatar is sent so the update
				// does not clear it.
				if (StringUtils2.isBlank(PersonalDataActivity.this.avatarPath)) {
					MemberRequest request = new MemberRequest(PersonalDataActivity.this, PersonalDataActivity.this.handler, updateRequestCode, PersonalDataActivity.this.getStoreId());
					PersonalDataActivity.this.memberEntity.avatar = UserSession.getInstance().getAvatar();
					request.updateSellerMember(PersonalDataActivity.this.memberEntity);
					return;
				}
				FileTransferManager.getInstance().uploadImageFile(PersonalDataActivity.this.avatarPath, new AvatarUploadCallback());
			}
		});
		titleBar.setTitleTextColor(getString(R.string.my_data), Color.rgb(255, 255, 255));
		titleBar.setLogoWithClick(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				PersonalDataActivity.this.finish();
			}
		});
	}

	private void initViews() {
		// A fresh entity is created on each onCreate and filled only when save is pressed.
		this.memberEntity = new MemberEntity();
		this.loadingLayout = (LinearLayout) findViewById(R.id.myloading_ly);
		this.listView = (ListView) findViewById(R.id.lv_datas);
		this.adapter = new UserInfoAdapter(this, this.memberInfo);
		this.listView.setAdapter(this.adapter);
	}

	private void initListeners() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
				// Row positions are fixed: 0 avatar, 2 gender, 3 birthday, 4 password, 5 phone, 6
				// unregister, and row 1 does nothing here, so these must match the adapter's row
				// order.
				if (pos == 3) {
					// The row's tag is the adapter's ViewHolder, which lets the picker write the
					// chosen value straight into the visible text.
					UserInfoAdapter.ViewHolder viewHolder = (UserInfoAdapter.ViewHolder) view.getTag();
					PersonalDataActivity.this.showDatePicker(viewHolder.contentText);
				} else if (pos == 4) {
					Intent intent = PersonalDataActivity.this.newStoreIntent();
					intent.setClass(PersonalDataActivity.this, PersonEditorpassActivity.class);
					PersonalDataActivity.this.startActivity(intent);
				} else if (pos == 5) {
					PersonalDataActivity.this.openBindPhone();
				} else if (pos == 2) {
					UserInfoAdapter.ViewHolder viewHolder2 = (UserInfoAdapter.ViewHolder) view.getTag();
					PersonalDataActivity.this.showSexDialog(viewHolder2.contentText);
				} else if (pos == 0) {
					PersonalDataActivity.this.pickAvatar();
				} else if (pos == 6) {
					// The dialog cannot be cancelled by tapping outside it, and only the positive
					// button sends the unregister request.
					new AlertDialog.Builder(PersonalDataActivity.this).setMessage("确定要注销账号吗？注销后该账号的相关数据将被清除").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The result comes back to ResultHandler as unregisterRequestCode.
							new MemberRequest(PersonalDataActivity.this, PersonalDataActivity.this.handler,
									unregisterRequestCode, PersonalDataActivity.this.getStoreId()).unregister();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
			}
		});
	}

	private void pickAvatar() {
		// Request code 0 and MaxPic 1 match the check in onActivityResult, which reads only the
		// first returned path.
		Intent intent = new Intent(this, MultiBucketChooserActivity.class);
		intent.putExtra("key_bucket_type", 1);
		intent.putExtra("key_activity_type", "activity_start_for_result");
		intent.putExtra("title", getString(R.string.wodetouxiang));
		intent.putExtra("MaxPic", 1);
		intent.putExtra("PhotoZoom", true);
		startActivityForResult(intent, 0);
	}

	public void openBindPhone() {
		// A phone value that is blank or the literal text "null" counts as unbound and opens the
		// bind screen; any other value opens the detail screen.
		if (StringUtils2.isBlank(UserSession.getInstance().getPhone()) || UserSession.getInstance().getPhone().equals("null")) {
			Intent intent = newStoreIntent();
			intent.setClass(this, BindTelActivity.class);
			startActivity(intent);
			return;
		}
		Intent intent = newStoreIntent();
		intent.setClass(this, BindTelDetailActivity.class);
		startActivity(intent);
	}

	private void showDatePicker(final TextView view) {
		// The picker starts at today, and max date is capped at now, so a future birthday cannot
		// be chosen.
		Calendar myCalendar = Calendar.getInstance();
		ContextThemeWrapper builder = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		DatePickerDialog data = new DatePickerDialog(builder, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, hence the +1; picking 5 March 1990 gives
				// monthOfYear 2 and the string "1990/3/5", with no zero padding, used for both the
				// shown text and the saved value.
				view.setText(new StringBuilder(String.valueOf(year)).append("/").append(monthOfYear + 1).append("/").append(dayOfMonth).toString());
				PersonalDataActivity.this.birthday = new StringBuilder(String.valueOf(year)).append("/").append(monthOfYear + 1).append("/").append(dayOfMonth).toString();
			}
		}, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
		data.getDatePicker().setMaxDate(System.currentTimeMillis());
		data.show();
	}

	protected void showSexDialog(final TextView view) {
		View sex = LayoutInflater.from(this).inflate(R.layout.sex_item, null);
		RelativeLayout ll1 = (RelativeLayout) sex.findViewById(R.id.sex_man_rl);
		RelativeLayout ll2 = (RelativeLayout) sex.findViewById(R.id.sex_woman_rl);
		ImageView selected1 = (ImageView) sex.findViewById(R.id.selected1);
		ImageView selected2 = (ImageView) sex.findViewById(R.id.selected2);
		// The tick marks the current choice: text equal to the R.string.nan label ticks the first
		// row, and anything else, including empty text, ticks the second.
		if (view.getText().toString().equals(getString(R.string.nan))) {
			selected1.setVisibility(View.VISIBLE);
			selected2.setVisibility(View.GONE);
		} else {
			selected1.setVisibility(View.GONE);
			selected2.setVisibility(View.VISIBLE);
		}
		// Both row listeners capture this dialog, so each tap sets the text and the sex field,
		// then dismisses the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppBaseTheme)).setView(sex).show();
		ll1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				view.setText(PersonalDataActivity.this.getString(R.string.nan));
				PersonalDataActivity.this.sex = PersonalDataActivity.this.getString(R.string.nan);
				dialog.dismiss();
			}
		});
		ll2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				view.setText(PersonalDataActivity.this.getString(R.string.nv));
				PersonalDataActivity.this.sex = PersonalDataActivity.this.getString(R.string.nv);
				dialog.dismiss();
			}
		});
	}
}
