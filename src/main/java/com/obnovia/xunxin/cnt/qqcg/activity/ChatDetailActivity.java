/*
 * Runs the chat screen for one conversation, identified by the jid, title, seller flag and store
 * name taken from the launching intent. It binds the IM service and registers a listener for that
 * conversation. Incoming messages, network results and adapter callbacks are all funnelled through
 * messageHandler on the UI thread. Outgoing items (typed text, stored phrases, photos, videos,
 * voice clips, locations and goods lists) pass through sendChatMessage, most of them via
 * createAndSend, which shows and stores each message before it goes to the network. The bottom
 * area switches between the soft keyboard, an expression pager, an attachment grid, a phrase list
 * and a hold-to-talk recorder driven by onTouchEvent. setupTitleBar must run before setupViews and
 * loadMessages, because it fills the fields they read.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.net.ApiResult;
import app.bean.PhraseItem;
import app.bean.SellerBean;
import app.bean.StoreBean;
import app.store.dao.ExpandDao;
import app.store.dao.PhraseDao;
import app.store.dao.SellerDao;
import app.store.db.DbManager;
import app.order.http.OrderHttpInterface4;
import app.order.http.StoreRequestHandler;
import app.session.AccountManager2;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.VoiceRecorder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.obnovia.lib.xxcnt.service.PhraseService;
import com.obnovia.lib.xxcnt.service.SellerService;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.IChatMsgListener;
import com.obnovia.srv.cntim.WimService;
import com.obnovia.srv.cntim.dao.IMProvider;
import com.obnovia.srv.cntim.dao.MessageDao;
import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.extension.ChatMessageContent;
import com.obnovia.srv.cntim.extension.Location2;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.srv.cntim.transfer.TransferListener;
import com.obnovia.srv.cntim.transfer.TransferTask;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.ChatAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.PagerViewAdapter;
import com.obnovia.xunxin.cnt.qqcg.adapter.ShortMsgAdapter;
import com.obnovia.xunxin.cnt.qqcg.expression.ExpressionRes;
import com.obnovia.xunxin.cnt.qqcg.expression.ExpressionUtil;
import com.obnovia.xunxin.cnt.qqcg.chat.ChatFileManager;
import com.obnovia.xunxin.cnt.qqcg.chat.MessageListLoader;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.MyEditTextEx;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionRationaleDialog;
import com.obnovia.xunxin.cnt.qqcg.view.PermissionTipHelper;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: clicks on the input-bar buttons (onClick), layout passes used to
 * measure the soft keyboard (onGlobalLayout), and actions raised by the chat adapter (onAction).
 */
public class ChatDetailActivity extends BaseSearchActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ChatAdapter.OnItemActionListener {

	private ListView chatListView;
	/**
	 * Coordinates and address arrive as strings from the location picker result (request 2).
	 * createAndSend clears them after it builds one location message.
	 */
	private String latitude;
	private String longitude;
	private MyEditTextEx inputEditText;
	private String address;
	private ImageView inputBackground;
	private List<PhraseItem> phraseItems;
	private ShortMsgAdapter shortMsgListAdapter;
	private TextView shortMsgResultText;

	private ListView shortMsgListView;

	/**
	 * What-codes for messageHandler. MSG_SHOW_MESSAGE and MSG_ATTACH_RESULT share the value 2, so
	 * a message with what 2 is handled by the MSG_ATTACH_RESULT case, and removing either code
	 * removes both.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_SHOW_MESSAGE = 2;
	private static final int MSG_RESIZE = 3;
	private static final int MSG_EMPTY_CHECK = 4;
	private static final int MSG_SCROLL_BOTTOM = 5;
	private static final int MSG_PAY = 6;
	private static final int MSG_STORE_REQUEST = 106;
	/**
	 * Delay in milliseconds between volume icon updates while recording; volumeRunnable re-posts
	 * itself at this interval.
	 */
	private static final int VOLUME_INTERVAL_MS = 300;

	/**
	 * onTouchEvent starts a recording only from VOICE_STATE_IDLE and reacts to move and release
	 * only in VOICE_STATE_RECORDING.
	 */
	private static final int VOICE_STATE_IDLE = 0;
	private static final int VOICE_STATE_RECORDING = 1;
	private static final int VOICE_STATE_END = 4;
	private static final int VOICE_STATE_MOVING = 3;
	private static final int MSG_ATTACH_RESULT = 2;

	/**
	 * Keyboard height in pixels, measured by onGlobalLayout and applied to the attachment panel
	 * through MSG_RESIZE so the panel takes the keyboard's place. It is static and therefore
	 * shared by every instance; it starts at -1 and is set to 0 in onDestroy.
	 */
	private static int keyboardHeight = -1;

	private ChatAdapter chatAdapter;
	private LinearLayout viewSelector;
	private LayoutInflater layoutInflater;
	private Context context;
	private ImageView selectIcon1;
	private ImageView selectIcon2;
	private ImageView selectIcon3;
	private ImageView selectIcon4;
	private ImageView selectIcon5;
	private ImageButton expressionButton;
	private PagerViewAdapter expressionAdapter;

	private ImageButton sendOrAttachButton;
	private ImageButton sendModeButton;
	private TextView recordButton;
	private RelativeLayout deleteRecordLayout;
	private LinearLayout voiceStateLayout;
	private LinearLayout voiceLoadingLayout;
	private LinearLayout voiceTooShortLayout;
	private ImageView volumeImage;
	private String voiceFileName;
	private RelativeLayout recordingLayout;
	private PagerViewAdapter shortMsgAdapter;
	private RelativeLayout chooseFuncLayout;
	private LinearLayout msgDelLayout;
	private TextView calText;
	private TextView delText;
	private DisplayImageOptions detailMemberOptions;
	private PagerViewAdapter attachmentAdapter;
	private ViewPager attachmentPager;
	private RelativeLayout attachmentPanel;
	/**
	 * Static path of the pending camera photo. It is also saved in the "MEDIA" preferences under
	 * "tempfile", so the camera result (request 3) can still find the file when tempFile is null
	 * after the activity was recreated.
	 */
	private static String tempFilePath;
	private File tempFile;
	/**
	 * Toggle for the expression button. While true, the next tap hides the soft keyboard and sets
	 * this to false; while false, a tap toggles the keyboard. hidePanels and the other buttons
	 * reset it to true.
	 */
	private boolean expressionPanelShown = true;
	/**
	 * The same kind of toggle for the attach path in onClick. It is reset to true by hidePanels,
	 * by the send-mode button and by a touch on the input field.
	 */
	private boolean keyboardShown = true;
	/**
	 * Kept in step with the input text by the TextWatcher. It decides whether the send-or-attach
	 * button sends the text or opens the attachment grid.
	 */
	private boolean hasInputText = false;
	/**
	 * True while the hold-to-talk button replaces the text input; onTouchEvent ignores touches
	 * unless it is set.
	 */
	private boolean voiceMode = false;
	/**
	 * Cleared after the first touch on the input field. That touch gives the attachment panel a
	 * provisional height of 800 pixels until a real keyboard height is measured.
	 */
	private boolean firstPanelLayout = true;

	private View permissionTipLayout;

	/**
	 * Length of the text after the last conversion of expression codes into image spans.
	 * Conversion runs only when the text grows past this length. The setText and append done
	 * during conversion fire afterTextChanged again with the same length, and so do not convert
	 * again.
	 */
	private int inputLength = 0; // 防止表情文本局部刷新造成bug

	private VoiceRecorder voiceRecorder = new VoiceRecorder();
	private boolean voiceCancelling = false;
	/**
	 * Holds one of the VOICE_STATE values. The too-short path briefly sets -1 before the release
	 * handling puts it back to idle.
	 */
	private int voiceState = VOICE_STATE_IDLE;
	/**
	 * Millisecond time of the last recording start. After a release it is set to the release time,
	 * and a new press is accepted only 900 ms or more after this value.
	 */
	private long recordStartTime = 0;
	private long recordEndTime = 0;
	/**
	 * Expression resources indexed [page][cell]. initExpressionPanel reads 20 images per page for
	 * 5 pages, and the names array must line up with it cell for cell.
	 */
	private int[][] expressionImages;
	private String[][] expressionNames;

	/**
	 * Items behind the attachment grid, built once in showAttachmentPanel. The click handler
	 * dispatches on each item's displayed name, so the names must stay distinct.
	 */
	private List<HashMap<String, Object>> attachmentItems = new ArrayList<HashMap<String, Object>>();
	private List<View> attachmentViews = new ArrayList<View>();
	private List<View> shortMsgViews = new ArrayList<View>();
	/**
	 * Conversation id from the launching intent. It scopes message loading, listener registration,
	 * read marking and the recipient of outgoing messages.
	 */
	private String jid = "";
	private String title = "";

	private String storeName = "";


	private WimService imService = null;
	/**
	 * Alternates on each attach-button tap between the pressed and the normal input background. It
	 * is reset to false by the expression button, by text sending, by touches on the input and by
	 * hidePanels.
	 */
	private boolean emojiPanelFlag = false;
	private List<View> expressionViews = new ArrayList<View>();
	private int voiceSeconds = 0;
	/**
	 * Read from the intent extra "isSeller", default true. It selects remote avatars in the
	 * adapter, the member type stamped on sent messages, where callContact looks up the phone, and
	 * whether the first attachment tile is direct payment or the camera.
	 */
	private boolean isSeller = true;

	/**
	 * Redraws the visible rows when the refreshGoods broadcast arrives. It is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String namespace = intent.getAction();
			if (namespace.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods")) {
				if (chatAdapter != null) {
					// 刷新一下ui
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Connects the bound IM service to this screen: it converts the binder, marks the conversation
	 * read through the IM SDK and registers the message listener.
	 */
	private ServiceConnection imServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			FileLogger.debugWithTag("ChatDetailActivity", "onServiceConnected");
			imService = WimService.WimServiceStub.asInterface(service);

			SharedPreferences sp = getSharedPreferences("first_pref", MODE_PRIVATE);
			// 取得相应的值，如果没有该值，这里默认值设为true
			boolean isFirstAgreement = sp.getBoolean("isFirstAgreement", true);
			// Read marking runs only once "isFirstAgreement" has been stored as false in
			// "first_pref"; a missing key counts as true and skips it. The listener is registered
			// either way.
			if(imService!=null && !isFirstAgreement){
				try {
					// Marks the current messages of the one-to-one conversation with this jid as
					// read; the outcome is only logged.
					String strUid = jid;
					// 初始化会话
					TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, strUid);
					// 设置某一会话当前消息为已读
					new TIMConversationExt(conversation).setReadMessage(null, new TIMCallBack() {
						@Override
						public void onError(int code, String desc){
							Log.e("TIMCallBack", "setReadMessage failed, code: " + code + "|desc: " + desc);
						}

						@Override
						public void onSuccess() {
							Log.d("TIMCallBack", "setReadMessage succ");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Registering here covers the first start: when onResume ran before the binding
			// completed, imService was still null and it skipped registration.
			registerChatListener();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// While this is null, checkService rebinds and sends are marked failed until the
			// connection returns.
			imService = null;
		}
	};

	/**
	 * The handler is created on the UI thread, so every case below runs there. Besides this
	 * activity's own named codes, the numeric cases 11 to 16 carry requests from other components
	 * that post to this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Outgoing messages were already added by sendChatMessage, so only direction 0
			// messages are appended here. The redraw and the scroll run for both directions.
			case MSG_REFRESH:
				if (chatAdapter != null) {
					ChatMessage chatMessage = (ChatMessage) msg.obj;
					if (chatMessage.getDirection() == 0) {
						chatAdapter.addMessage(chatMessage);
					}
					chatAdapter.notifyDataSetChanged();

					messageHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
				}
				break;
			// Posted with a ready ChatMessage in obj, which is sent through the common sending
			// path.
			case MSG_ATTACH_RESULT:
				ChatMessage message = (ChatMessage) msg.obj;
				sendChatMessage(message);
				break;
			// Applies the keyboard height measured in onGlobalLayout to the attachment panel, so
			// swapping keyboard and panel keeps the layout height the same.
			case MSG_RESIZE:
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentPanel.getLayoutParams();

				params.height = keyboardHeight;
				attachmentPanel.setLayoutParams(params);
				break;
			// Shows the empty-phrase text when the phrase adapter has no items, and the phrase
			// list otherwise.
			case MSG_EMPTY_CHECK:
				if (shortMsgListAdapter != null && shortMsgListAdapter.getCount() == 0) {

					shortMsgResultText.setVisibility(View.VISIBLE);

					shortMsgListView.setVisibility(View.GONE);
				} else {

					shortMsgResultText.setVisibility(View.GONE);

					shortMsgListView.setVisibility(View.VISIBLE);
				}
				break;
			// Moves the chat list to its end so the newest message is visible. Many callers post
			// this after layout changes, some with a 500 ms delay.
			case MSG_SCROLL_BOTTOM:
				chatListView.setSelection(chatListView.getBottom());
				break;
			// Result of the store lookup started from the direct-payment tile for a store other
			// than the user's own. The first entry of "datas" becomes the StoreBean handed to
			// DirectPayActivity; a failed result does nothing.
			case MSG_PAY:
				ApiResult result = (ApiResult) msg.getData().getSerializable("result");

				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = result.getData();
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						StoreBean storeBean = new StoreBean((JSONObject) jsonArray.get(0));

						Intent intent = newStoreIntent(context, DirectPayActivity.class);
						intent.putExtra("StoreBean", storeBean);
						context.startActivity(intent);

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

				}
				break;
			// Result of requestStore from enterStore. A failed result or a JSON error leaves this
			// screen as it is.
			case MSG_STORE_REQUEST:
				result = (ApiResult) msg.getData().getSerializable("result");
				StoreBean storeBean = null;
				if (result.isSuccess()) {
					JSONObject jsonObject = result.getData();
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						storeBean = new StoreBean((JSONObject) jsonArray.get(0));

						// When confirm is 1, StoreConfirmActivity is opened and the method
						// returns. This screen is not finished on that path.
						if (storeBean.confirm == 1) {

							Intent intent = newStoreIntent(String.valueOf(storeBean.storeId));
							intent.putExtra("storeName", storeBean.storeName);
							intent.putExtra("storeower", storeBean.memberName);
							intent.setClass(context, StoreConfirmActivity.class);
							startActivity(intent);
							return;

						} else {
							// Without confirmation, the store becomes the session's current store
							// before the main screens are rebuilt.
							AccountManager2.getInstance().saveStoreInfo(storeBean);
							UserSession.getInstance().setStoreId(String.valueOf(storeBean.storeId));
							UserSession.getInstance().save();

						}

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					// Every other activity is finished except this one, which still has to start
					// the next screen; it finishes itself last.
					XunXinApplication.getInstance().finishActivitiesExcept(getClass());
					// Channel type 2 with store type 0 opens MainBaseStoreActivity. Any other
					// combination records the entry source (comeType 2 and the channel id) and
					// opens MainActivity; both use CLEAR_TOP.
					if (AccountManager2.getInstance().getChannelType() == 2 && AccountManager2.getInstance().getStoreType() == 0) {

						Intent intent = newStoreIntent(String.valueOf(storeBean.storeId));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ChatDetailActivity.this, MainBaseStoreActivity.class);
						startActivity(intent);

					} else {
						UserSession.getInstance().put("comeType", 2);
						UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());
						Intent intent = newStoreIntent(String.valueOf(storeBean.storeId));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ChatDetailActivity.this, MainActivity.class);
						startActivity(intent);

					}
					finish();
				}

				break;
			// Carries a tapped ChatMessage. Type 5 is a location: its external data is parsed into
			// coordinates and an address, then opened in the Google map viewer when the map type
			// is "2" (case-insensitive), otherwise in the Baidu one. Any other type opens the
			// photo viewer with this one message and bucket type 11.
			case 11:
				ChatMessage message3 = (ChatMessage) msg.obj;
				if (message3.getType() == 5) {
					if (AccountManager2.getInstance().getMapType().equalsIgnoreCase("2")) {
						Location2 location = new Location2(message3.getExternalData());
						Intent intent2 = newStoreIntent(ChatDetailActivity.this, GoogleMapViewActivity.class, getStoreId());
						intent2.putExtra("longitude", location.getLongitude());
						intent2.putExtra("latitude", location.getLatitude());
						intent2.putExtra("address", location.getAddress());
						startActivity(intent2);
					} else {
						Location2 location = new Location2(message3.getExternalData());
						Intent intent2 = newStoreIntent(ChatDetailActivity.this, BaiDuMapViewActivity.class, getStoreId());
						intent2.putExtra("longitude", location.getLongitude());
						intent2.putExtra("latitude", location.getLatitude());
						intent2.putExtra("address", location.getAddress());
						startActivity(intent2);
					}

				} else {
					Intent intent2 = newStoreIntent(ChatDetailActivity.this, ViewPhotosActivity.class);
					ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
					list.add(message3);
					intent2.putExtra("key_bucket_type", 11);
					intent2.putParcelableArrayListExtra("photos_list", list);
					startActivity(intent2);
				}

				break;
			// Direction 1 messages were sent from this device, so their local file is opened
			// directly, with a toast when the file no longer exists. Received ones open in the
			// photo viewer with bucket type 12.
			case 12:
				ChatMessage message4 = (ChatMessage) msg.obj;
				if (message4.getDirection() == 1) {
					File file = new File(message4.getLocalPath());
					if (!file.exists()) {
						Toast.makeText(ChatDetailActivity.this, R.string.wjbcz, Toast.LENGTH_SHORT).show();
					} else {
						CommonUtil.openFile(ChatDetailActivity.this, message4.getLocalPath());
					}
				} else {
					Intent intent2 = newStoreIntent(ChatDetailActivity.this, ViewPhotosActivity.class);
					ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
					list.add(message4);
					intent2.putExtra("key_bucket_type", 12);
					intent2.putParcelableArrayListExtra("photos_list", list);
					startActivity(intent2);
				}
				break;
			// Asks for confirmation, then sends the same ChatMessage again. The message keeps its
			// id, because sendChatMessage generates one only when the id is empty. Without a bound
			// service, checkService rebinds and nothing is sent.
			case 13:
				XunXinApplication.getInstance().getImService();
				final ChatMessage message1 = (ChatMessage) msg.obj;

				ContextThemeWrapper alertContext = new ContextThemeWrapper(ChatDetailActivity.this, R.style.AppBaseTheme);
				AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
				builder.setMessage(getString(R.string.qdcfgxx)).setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (!checkService())
								return;
							sendChatMessage(message1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).show();
				break;
			// Refreshes the delete label with the selection count; for example, 3 selected
			// messages show the label followed by "(3)".
			case 14:
				int count = chatAdapter.getSelectedCount();
				delText.setText(getString(R.string.shanchu) + "(" + count + ")");
				break;
			// Seller information: the first store in "datas" fills the seller dialog. An empty
			// array shows nothing, and a failed result shows the error text followed by the server
			// message.
			case 15:
				result = (ApiResult) msg.getData().getSerializable("result");
				if (result.isSuccess()) {
					try {
						JSONArray jsonArray = result.getData().getJSONArray("datas");
						if (jsonArray.length() > 0) {
							JSONObject item = jsonArray.getJSONObject(0);
							StoreBean storeBean2 = new StoreBean(item);
							showSellerDialog(storeBean2);
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {

					Toast.makeText(context, getResources().getString(R.string.biz_msg_error) + result.message, Toast.LENGTH_LONG).show();
				}
                break;
            case 16:
                enterStore();
                break;
            }
		}
	};

	/**
	 * Back while the attachment panel is showing only collapses it; returning false without
	 * calling super keeps the activity from acting on the key. Home also collapses the panel, but
	 * then passes the key on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && attachmentPanel.isShown()) {
			hidePanels();
			return false;
		}
		if (KeyEvent.KEYCODE_HOME == event.getKeyCode()) {
			hidePanels();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Request codes are those used by the attachment grid: 0 photos, 1 videos, 2 location picker,
	 * 3 camera, 4 goods. Cancelled or failed results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			ArrayList<String> picList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
			sendPhotos(picList);
			break;

		case 1:
			ArrayList<String> videoList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
			sendVideos(videoList);
			break;

		case 2:
			// The doubles become strings by concatenation; for example, 31.23 becomes "31.23", and
			// a missing extra gives 0.0 and so "0.0".
			latitude = "" + intent.getExtras().getDouble("latitude");
			longitude = "" + intent.getExtras().getDouble("longitude");
			address = intent.getExtras().getString("address");
			sendLocation();
			break;

		case 3:
			// tempFile is null when the activity was recreated while the camera was open. The path
			// saved before launching the camera is used instead, and an empty saved path shows an
			// error toast.
			if (tempFile == null) {
				SharedPreferences sharedPreferences = getSharedPreferences("MEDIA", Context.MODE_PRIVATE);
				tempFilePath = sharedPreferences.getString("tempfile", "");
				if (StringUtils2.isEmptyOrNull(tempFilePath)) {
					Toast.makeText(this, R.string.tupiancuowu, Toast.LENGTH_SHORT).show();
					return;
				}
				tempFile = new File(tempFilePath);
			}
			ArrayList<String> picList2 = new ArrayList<String>();
			picList2.add(tempFile.toString());
			sendPhotos(picList2);
			break;
		case 4:
			ArrayList<String> goodList = intent.getStringArrayListExtra("GoodsId");
			sendGoods(goodList);
			break;
		}
	}

	/**
	 * Handles the three input-bar buttons. Every path ends with a scroll, so the last message
	 * stays visible after the keyboard or panel changes size.
	 */
	@Override
	public void onClick(View view) {

		int viewId = view.getId();
		if (R.id.chat_expression == viewId) {

			// Opens the panel with the expression pages. The first tap after a reset hides the
			// keyboard, and later taps toggle it; the 500 ms delayed scroll lets the layout settle
			// after the keyboard change.
			keyboardShown = true;
			emojiPanelFlag = false;
			attachmentPanel.setVisibility(View.VISIBLE);
			inputEditText.requestFocus();

			inputBackground.setBackgroundResource(R.drawable.chat_msginput_press);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// 初始化表情adapter
			initExpressionPanel();

			if (expressionPanelShown) {
				imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				expressionPanelShown = false;
			} else {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

			messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 500);
		} else if (R.id.ibtn_send_or_attachment == viewId) {

			expressionPanelShown = true;
			// With text present, the button sends it as a type 0 message and clears the field.
			// inputLength goes back to 0 so the next expression typed is converted again.
			if (hasInputText) {
				inputBackground.setBackgroundResource(R.drawable.chat_msginput_press);
				String content = inputEditText.getText().toString();
				if (!StringUtils2.isEmptyOrNull(content)) {
					sendContent(content, 0);
					inputEditText.setText("");
					inputLength = 0;
				}
				inputEditText.requestFocus();
				emojiPanelFlag = false;
			} else {
				// Without text, the button leaves voice mode, fills the pager with the attachment
				// grid and swaps it for the keyboard. The first tap after a reset hides the
				// keyboard, and later taps toggle it.
				inputEditText.requestFocus();

				sendModeButton.setImageResource(R.drawable.chat_voice_btn);
				recordButton.setVisibility(View.GONE);
				inputBackground.setVisibility(View.VISIBLE);
				inputEditText.setVisibility(View.VISIBLE);
				expressionButton.setVisibility(View.VISIBLE);
				voiceMode = false;

				showAttachmentPanel();

				// 替换软键盘
				attachmentPanel.setVisibility(View.VISIBLE);
				if (emojiPanelFlag) {
					inputBackground.setBackgroundResource(R.drawable.chat_msginput_press);
					emojiPanelFlag = false;
				} else {
					inputBackground.setBackgroundResource(R.drawable.chat_msginput_normal);
					emojiPanelFlag = true;
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (keyboardShown) {
					imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
					keyboardShown = false;
				} else {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 500);
		} else if (R.id.ibtn_send_mode == viewId) {

			keyboardShown = true;
			expressionPanelShown = true;
			// Leaving voice mode restores the text input and forces the keyboard open. Entering it
			// collapses every panel and shows the hold-to-talk button in place of the input.
			if (voiceMode) {

				sendModeButton.setImageDrawable(getResources().getDrawable(R.drawable.chat_voice_btn));
				sendOrAttachButton.setImageResource(R.drawable.chat_add_btn);
				recordButton.setVisibility(View.GONE);
				inputBackground.setVisibility(View.VISIBLE);
				inputEditText.setVisibility(View.VISIBLE);
				expressionButton.setVisibility(View.VISIBLE);
				voiceMode = false;
				inputEditText.requestFocus();

				attachmentPanel.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
			} else {
				hidePanels();

				// 替换键盘录音
				sendModeButton.setImageResource(R.drawable.chat_keyboard);
				sendOrAttachButton.setImageResource(R.drawable.chat_add_btn);
				hasInputText = false;
				inputBackground.setVisibility(View.GONE);
				inputEditText.setVisibility(View.GONE);
				expressionButton.setVisibility(View.GONE);

				recordButton.setVisibility(View.VISIBLE);
				voiceMode = true;
			}
		}

		messageHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
	}

	/**
	 * The order matters: setupTitleBar reads jid, isSeller and storeName from the intent,
	 * setupViews builds the adapter from them, loadMessages queries by jid, and only then is the
	 * IM service bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_detail_activity);
		context = this;

		layoutInflater = LayoutInflater.from(this);

		detailMemberOptions = XunXinApplication.getAvatarOptions();

		// Register keyboard visibility observer
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootview);
		// The layout listener measures the keyboard on every layout pass; see onGlobalLayout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		XunXinApplication.getInstance().getImService();

		setupTitleBar();
		setupViews();
		loadMessages();
		bindImService();// 启动wim


		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshGoods");
		context.registerReceiver(refreshReceiver, filter);
		// Starts a phrase sync for this store and the logged-in user.
		PhraseService phraseService = new PhraseService(context);
		phraseService.syncPhrases(getStoreId(), UserSession.getInstance().getUserId());
		// On API 23 and later, a missing microphone permission shows the tip overlay, which makes
		// onTouchEvent swallow every touch. Camera and microphone are then requested. The overlay
		// is hidden on grant or denial, after PermissionTipHelper's dialog when a permission is
		// denied for good.
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permissionTipLayout.setVisibility(View.VISIBLE);
			}
			AndPermission.with(this).permission(permissions).rationale(new PermissionRationaleDialog()).onGranted(new Action() {
				@Override
				public void onAction(List<String> permissions) {

					permissionTipLayout.setVisibility(View.GONE);
				}
			}).onDenied(new Action() {
				@Override
				public void onAction(List<String> permissions) {
					if (AndPermission.hasAlwaysDeniedPermission(ChatDetailActivity.this, permissions)) {
						new PermissionTipHelper(ChatDetailActivity.this).showPermissionDialog(permissions, new PermissionTipHelper.PermissionResultCallback() {
							@Override
							public void onResult(int arg1) {
								permissionTipLayout.setVisibility(View.GONE);
							}
						});
					} else {

						permissionTipLayout.setVisibility(View.GONE);
					}
				}
			}).start();
		}
	}

	/**
	 * Pending handler messages are dropped so none of them runs against a destroyed screen. The
	 * service binding and the receiver from onCreate are released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		messageHandler.removeMessages(MSG_REFRESH);
		messageHandler.removeMessages(MSG_SHOW_MESSAGE);
		messageHandler.removeMessages(MSG_RESIZE);
		messageHandler.removeMessages(MSG_EMPTY_CHECK);
		messageHandler.removeMessages(MSG_SCROLL_BOTTOM);
		messageHandler.removeMessages(MSG_PAY);
		messageHandler.removeMessages(VOLUME_INTERVAL_MS);
		messageHandler.removeMessages(MSG_STORE_REQUEST);
		messageHandler.removeMessages(11);
		messageHandler.removeMessages(12);
		messageHandler.removeMessages(13);
		messageHandler.removeMessages(14);
		messageHandler.removeMessages(15);
        messageHandler.removeMessages(16);

        unbindService(imServiceConnection);
        context.unregisterReceiver(refreshReceiver);
        // Stops playback and drops the adapter; the loader callback and several handler cases
        // check chatAdapter for null before using it.
        if (chatAdapter != null) {
            chatAdapter.stopPlaying();
            chatAdapter = null;
        }

        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
        keyboardHeight = 0;
	}

	// implement ViewTreeObserver.OnGlobalLayoutListener
	@Override
	public void onGlobalLayout() {
		// Estimates the keyboard height as the root view height minus the visible frame height
		// minus the status bar height.
		Rect r = new Rect();
		View rootView = getWindow().getDecorView();

		rootView.getWindowVisibleDisplayFrame(r);

		// Example: a root of 2000, a visible frame from 0 to 1200 and a 60-pixel status bar give
		// 740. That is above 250, so a keyboard is assumed; if the panel is not already 740 pixels
		// tall, 740 is stored and MSG_RESIZE applies it. Differences of 250 or less are ignored.
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

		// Looks up the platform status bar height by name; a missing resource (id 0) leaves the
		// difference unchanged.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			heightDiff -= getResources().getDimensionPixelSize(resourceId);
		}

		if (heightDiff > 250) { // 大小超过250时，一般为显示虚拟键盘事件

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentPanel.getLayoutParams();
			if (heightDiff != params.height) {
				// 如果两次高度不一致
				// 将计算的键盘高度保存到keyBoardHeight中
				if (heightDiff > 250) {
					keyboardHeight = heightDiff;
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					messageHandler.sendMessage(msg);
				}
			}

			messageHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
		}
	}

	/**
	 * Reuses this screen for another conversation. The old conversation is removed from the
	 * service while jid still holds the old id. Then only title, jid and store id are read from
	 * the new intent (store id "0" without extras), and the messages and listener are set up again
	 * for the new jid.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 退出会话
		try {
			if (imService != null) {
				imService.removeConversation(jid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		hidePanels(); // 收起输入法、更多面板

		String storeId;

		SecondTitleBar titleBar = getTitleBar();
		if (intent != null && null != intent.getExtras()) {
			title = intent.getExtras().getString("title");
			jid = intent.getExtras().getString("jid");
			storeId = intent.getExtras().getString("store_id");
		} else {
			storeId = "0";
		}

		// 如果是新的卖家，更新卖家信息
		String account = CommonUtil.extractAccountName(jid);
		// A seller with memberId 0 is not stored locally yet, so seller data for the store is
		// requested.
		SellerBean seller = SellerDao.getInstance().getSellerByName(storeId, account);
		if (seller.memberId == 0) {
			SellerService sellerService = new SellerService(this);
			sellerService.loadSeller(storeId);
		}

		titleBar.setTitle(title, Color.rgb(255, 255, 255));
		// 重新加载消息列表
		loadMessages();
		if (null != imService) {
			registerChatListener();
		}

		// The sync action runs only when the device reports a network connection.
		if (NetworkUtils.isNetworkConnected(this)) {
			XunXinApplication.runSyncAction(getStoreId(), 1);
		}
	}

	/**
	 * Removing the conversation while paused pairs with the registration in onResume, so the
	 * service stops delivering this conversation's messages to the screen while it is not in
	 * front.
	 */
	@Override
	protected void onPause() {
		// 退出会话
		try {
			if (imService != null) {
				imService.removeConversation(jid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	/**
	 * Each resume clears this conversation's unread counters and reloads the list, so messages
	 * received while paused show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		clearUnreadCount();
		loadMessages();

		if (null != imService) {
			registerChatListener();
		}
	}

	/**
	 * Handles hold-to-talk recording. While the permission tip overlay is visible, every touch is
	 * swallowed; without the microphone permission, a request is started and the touch is dropped.
	 * Touches are matched to the record button by its window position, not by the button's own
	 * listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (permissionTipLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {Manifest.permission.RECORD_AUDIO};
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permissionTipLayout.setVisibility(View.VISIBLE);
				AndPermission.with(this).permission(permissions).rationale(new PermissionRationaleDialog()).onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {

						permissionTipLayout.setVisibility(View.GONE);
					}
				}).onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						if (AndPermission.hasAlwaysDeniedPermission(ChatDetailActivity.this, permissions)) {
							new PermissionTipHelper(ChatDetailActivity.this).showPermissionDialog(permissions, new PermissionTipHelper.PermissionResultCallback() {
								@Override
								public void onResult(int arg1) {
									permissionTipLayout.setVisibility(View.GONE);
								}
							});
						} else {

							permissionTipLayout.setVisibility(View.GONE);
						}
					}
				}).start();
				return true;
			}
		}

		// Recording needs the app's external music directory to exist; otherwise the touch is
		// dropped with a toast.
		File path = getExternalFilesDir(Environment.DIRECTORY_MUSIC);

		if (!path.exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return true;
		}

		if (voiceMode) {
			int[] l = new int[2];
			recordButton.getLocationInWindow(l);
			int btn_rc_Y = l[1];
			int btn_rc_X = l[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN && voiceState == VOICE_STATE_IDLE) {
				// 防止连续点击
				long currentTime = 0;
				if (CommonUtil.isRapidClick()) {
					return true;
				}

				// Hit test: x must lie strictly between the button's left and right edges, and y
				// below a line one button height above its top. For example, a 500×120 button at
				// (100, 1700) accepts x from 101 to 599 and y above 1580.
				if (event.getY() > btn_rc_Y - recordButton.getHeight() && event.getX() > btn_rc_X && event.getX() < btn_rc_X + recordButton.getWidth()) {
					// Debounce: a press within 900 ms of the last start or release is ignored, and
					// it moves recordStartTime to now, so rapid repeated presses keep extending
					// the wait.
					currentTime = System.currentTimeMillis();
					// 避免快速点击
					if (currentTime - recordStartTime >= 900) {
						voiceState = VOICE_STATE_RECORDING;

						recordButton.setBackgroundResource(R.drawable.chat_pressed);
						voiceStateLayout.setVisibility(View.VISIBLE);
						voiceLoadingLayout.setVisibility(View.VISIBLE);
						voiceTooShortLayout.setVisibility(View.GONE);
						deleteRecordLayout.setVisibility(View.GONE);
						recordingLayout.setVisibility(View.GONE);

						// 隔500ms显示正在录音的图片
						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 500 ms after the press, the loading hint gives way to the
								// recording image, unless a too-short cancel is in progress.
								if (!voiceCancelling) {
									voiceLoadingLayout.setVisibility(View.GONE);
									recordingLayout.setVisibility(View.VISIBLE);
									System.out.println("running");
								}
							}
						}, 500);

						recordStartTime = System.currentTimeMillis();
						// The file is named after the start time, for example 1700000000000.amr;
						// the release paths look for it under getFilesDir().
						voiceFileName = recordStartTime + ".amr";

						startRecording(voiceFileName);
					} else {
						recordStartTime = currentTime;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && voiceState == VOICE_STATE_RECORDING) {
				System.out.println("stop");
				recordEndTime = System.currentTimeMillis();
				// Subtracts a fixed second from the held time, so with the check below a press
				// must last more than 2000 ms. A hold of 1800 ms gives 800 and is discarded; a
				// hold of 4500 ms gives 3500 and is sent.
				long recordSecond = recordEndTime - recordStartTime - 1000;
				recordButton.setBackgroundResource(R.drawable.chat_normal);
				recordButton.setText(getString(R.string.anzhukshuohua));
				voiceStateLayout.setVisibility(View.GONE);
				voiceLoadingLayout.setVisibility(View.GONE);
				voiceTooShortLayout.setVisibility(View.GONE);
				deleteRecordLayout.setVisibility(View.GONE);
				recordingLayout.setVisibility(View.GONE);

				if (event.getY() > btn_rc_Y - recordButton.getHeight() && event.getX() > btn_rc_X && event.getX() < btn_rc_X + recordButton.getWidth()) {// touch
					// up在按钮区域内
					if (recordSecond <= 1000) {// 录音时长过短，重新录音
						// Too short: recording stops, the too-short hint shows for 500 ms and the
						// partial file is deleted. voiceCancelling meanwhile keeps the delayed
						// recording image from appearing.
						stopRecording();
						voiceCancelling = true;

						voiceState = -1;
						recordingLayout.setVisibility(View.GONE);
						voiceLoadingLayout.setVisibility(View.GONE);

						voiceStateLayout.setVisibility(View.VISIBLE);
						voiceTooShortLayout.setVisibility(View.VISIBLE);
						// 500ms后隐藏录音过短提示
						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voiceTooShortLayout.setVisibility(View.GONE);
								voiceStateLayout.setVisibility(View.GONE);
								voiceCancelling = false;
							}
						}, 500);
						File file = new File(getFilesDir() + "/" + voiceFileName);
						if (file.exists()) {
							file.delete();
						}
					} else {

						// Whole seconds of the adjusted length; for example, 3500 ms gives 3.
						voiceSeconds = (int) recordSecond / 1000;
						// 发送语音，属于文件传输
						messageHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Recording keeps running 500 ms after the release; then it is
								// stopped and sent as a type 2 message carrying the second count.
								messageHandler.removeCallbacks(volumeRunnable);
								voiceRecorder.stop();

								volumeImage.setImageResource(R.drawable.chat_amp1);
								createAndSend(getFilesDir() + "/" + voiceFileName, 2, voiceSeconds);
							}
						}, 500);
					}
				} else {// 在按钮区域之外
					// Released outside the button: the recording is cancelled and its file
					// deleted.
					stopRecording();
					File file = new File(getFilesDir() + "/" + voiceFileName);
					if (file.exists()) {
						file.delete();
					}
				}
				voiceState = VOICE_STATE_IDLE;
				// The release time becomes the reference for the 900 ms debounce of the next
				// press.
				recordStartTime = recordEndTime;
				recordEndTime = 0;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && voiceState == VOICE_STATE_RECORDING) {
				// Dragging outside the button switches the label and image to cancel-on-release;
				// moving back inside restores send-on-release.
				System.out.println("move");
				if (event.getY() > btn_rc_Y - recordButton.getHeight() && event.getX() > btn_rc_X && event.getX() < btn_rc_X + recordButton.getWidth()) {// move滑动到按钮区域之内
					recordButton.setText(getString(R.string.songkaijieshu));
					recordingLayout.setVisibility(View.VISIBLE);
					deleteRecordLayout.setVisibility(View.GONE);
					voiceLoadingLayout.setVisibility(View.GONE);
					voiceTooShortLayout.setVisibility(View.GONE);
				} else {
					recordButton.setText(getString(R.string.sksjqxfs));
					recordingLayout.setVisibility(View.GONE);
					deleteRecordLayout.setVisibility(View.VISIBLE);
					voiceLoadingLayout.setVisibility(View.GONE);
					voiceTooShortLayout.setVisibility(View.GONE);
				}
			}
		}
		return true;
	}

	/**
	 * Registers for messages of the current jid. Callbacks come through an IPC stub and may arrive
	 * off the UI thread, so each message is marked read and then posted to the handler as
	 * MSG_REFRESH, while a chat event reloads the whole list. Exceptions, including a null
	 * imService, are printed and ignored.
	 */
	private void registerChatListener() {
		try {
			imService.registerConversation(jid, new IChatMsgListener.Stub() {
				@Override
				public void onChatMessage(ChatMessage chatMessage) {
					try {
						String strUid = jid;
						// 初始化会话
						TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, strUid);
						// 设置某一会话当前消息为已读
						new TIMConversationExt(conversation).setReadMessage(null, new TIMCallBack() {
							@Override
							public void onError(int code, String desc){
								Log.e("TIMCallBack", "setReadMessage failed, code: " + code + "|desc: " + desc);
							}

							@Override
							public void onSuccess() {
								Log.d("TIMCallBack", "setReadMessage succ");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = messageHandler.obtainMessage();
					msg.what = MSG_REFRESH;
					msg.obj = chatMessage;
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onChatEvent() {
					loadMessages();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There are three cases. If MainActivity exists and this chat's store is the session's current
	 * store, it switches to its home tab and is brought forward with CLEAR_TOP. If MainActivity
	 * exists with another store, the session moves to this store and the database helpers are
	 * closed before store details are requested. Otherwise only the request is made; replies
	 * arrive as MSG_STORE_REQUEST.
	 */
	private void enterStore() {
		hidePanels();
		String store_id = String.valueOf(getStoreId());
        if (MainActivity.getInstance() != null && store_id.equals(String.valueOf(UserSession.getInstance().getCurrentStoreId()))) {
			MainActivity.getInstance().switchToHomeTab();
			UserSession.getInstance().put("comeType", 2);
			UserSession.getInstance().put("comeChannelId", AccountManager2.getInstance().getChannelId());

			Intent intent = newStoreIntent(this, MainActivity.class, getStoreId());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("goMainactivity", 1);
			startActivity(intent);
        }else if(MainActivity.getInstance() != null && !store_id.equals(String.valueOf(UserSession.getInstance().getCurrentStoreId()))){
            UserSession.getInstance().setStoreId(String.valueOf(store_id));
            UserSession.getInstance().save();
            DatabaseHelper.closeInstance();
            DbManager.getInstance().closeAll();

            new OrderHttpInterface4(this, messageHandler, MSG_STORE_REQUEST, String.valueOf(getStoreId())).requestStore(String.valueOf(getStoreId()));
        } else {
            new OrderHttpInterface4(this, messageHandler, MSG_STORE_REQUEST, String.valueOf(getStoreId())).requestStore(String.valueOf(getStoreId()));
        }
	}

	/**
	 * Hides the keyboard, resets the three panel toggles to their starting values and plays the
	 * panel animation. The panel becomes GONE only when the animation ends, so isShown still
	 * reports it during the animation.
	 */
	private void hidePanels() {
		// 收起表情和更多面板
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		keyboardShown = true;
		expressionPanelShown = true;
		emojiPanelFlag = false;
		inputEditText.requestFocus();

		Animation pick_panel_in_anim = AnimationUtils.loadAnimation(this, R.anim.pick_panel_in_anim);
		pick_panel_in_anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				attachmentPanel.setVisibility(View.GONE);
			}
		});
		attachmentPanel.startAnimation(pick_panel_in_anim);
	}

	/**
	 * Builds the expression pager once: 5 pages of 21 cells, where cells 0 to 19 come from
	 * expressionImages and cell 20 is the delete key. Each page gets an ExpressionClickListener
	 * with its page index; later calls reuse the pages and only reattach the adapter and the page
	 * listener.
	 */
	private void initExpressionPanel() {
		viewSelector.setVisibility(View.VISIBLE);
		if (expressionAdapter == null) {

			for (int j = 0; j < 5; j++) {
				View view = layoutInflater.inflate(R.layout.expression_grid, null);
				GridView gridView = (GridView) view.findViewById(R.id.mgird);
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 21; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					if (i < 20) {
						map.put("image", expressionImages[j][i]);
					} else {
						map.put("image", R.drawable.expression_del);
					}
					data.add(map);
				}
				// 创建适配器
				SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				// 将适配器加到gridView中
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new ExpressionClickListener(j));
				expressionViews.add(view);
			}
			expressionAdapter = new PagerViewAdapter(expressionViews);
		}
		attachmentPager.setAdapter(expressionAdapter);
		attachmentPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Loads this jid's messages, replaces the adapter's list and scrolls to the end. An empty
	 * result leaves the current list, and a result that arrives after onDestroy is dropped because
	 * chatAdapter is null.
	 */
	private void loadMessages() {
		MessageListLoader messageListLoader = new MessageListLoader(ChatDetailActivity.this);
		messageListLoader.setListener(new MessageListLoader.LoadListener() {
			@Override
			public void onLoaded(List<ChatMessage> list) {

				if (chatAdapter != null) {
					chatAdapter.setMessages(list);
					chatAdapter.notifyDataSetChanged();

					messageHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
				}
			}

			@Override
			public void onEmpty() {

			}
		});
		messageListLoader.execute(jid);
	}


	/**
	 * For a seller, memberTel replaces memberGdtel when it is not empty; for anyone else, the
	 * expand record's memberTel is used. A missing number shows a toast instead of the dial
	 * dialog.
	 */
	private void callContact() {
		String account = CommonUtil.extractAccountName(jid);
		String phone;
		if (isSeller) {
			SellerBean seller = SellerDao.getInstance().getSellerByName(getStoreId(), account);
			phone = seller.memberGdtel;
			if (!StringUtils2.isEmptyOrNull(seller.memberTel)) {
				phone = seller.memberTel;
			}
		} else {
			phone = ExpandDao.getInstance().getExpand(getStoreId(), account).memberTel;
		}

		if (!StringUtils2.isEmptyOrNull(phone)) {
			showDialDialog(phone);
		} else {
			Toast.makeText(context, R.string.glxrwdhhm, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The location itself comes from the latitude, longitude and address fields filled by the
	 * picker result; the empty string becomes the local path.
	 */
	private void sendLocation() {
		createAndSend("", 5, 0);
	}

	/**
	 * 录制语音时定时刷新音量图标
	 */

	private Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			// Samples the amplitude and re-posts itself every VOLUME_INTERVAL_MS until
			// stopRecording or the delayed send removes it. An exception skips the re-post and so
			// ends the loop.
			try {
				double amplitude = voiceRecorder.getAmplitude();
				updateVolume(amplitude);
				messageHandler.postDelayed(volumeRunnable, VOLUME_INTERVAL_MS);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Removes the pending volume update before stopping the recorder, then resets the icon to its
	 * lowest level.
	 */
	private void stopRecording() {
		messageHandler.removeCallbacks(volumeRunnable);
		voiceRecorder.stop();
		volumeImage.setImageResource(R.drawable.chat_amp1);
	}

	/**
	 * Unread counters live in the "NoticeCnt" plus user id preferences: one per account, one per
	 * store ("storeId" plus id) and a total under "summsg". The account's count is removed and
	 * subtracted from the other two, floored at 0; for example, account 3, store 5 and total 9
	 * give store 2 and total 6. A broadcast carrying the account then reports it as read.
	 */
	@SuppressLint({"InlinedApi", "WorldWriteableFiles"})
	@SuppressWarnings("deprecation")
	protected void clearUnreadCount() {
		String account = CommonUtil.extractAccountName(jid);
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("NoticeCnt" + UserSession.getInstance().getUserId(), Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			int unreadCount = 0;
			if (sharedPreferences.contains(account)) {
				unreadCount = sharedPreferences.getInt(account, 0);
				editor.remove(account);
			}
			if (sharedPreferences.contains("storeId" + getStoreId())) {
				int num = sharedPreferences.getInt("storeId" + getStoreId(), 0);
				num = num - unreadCount;
				if (num < 0) {
					num = 0;
				}
				editor.putInt("storeId" + getStoreId(), num);
			}
			if (sharedPreferences.contains("summsg")) {
				int num = sharedPreferences.getInt("summsg", 0);
				num = num - unreadCount;
				if (num < 0) {
					num = 0;
				}
				editor.putInt("summsg", num);
			}

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = newStoreIntent();
		intent.putExtra("newjid", account);
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
		this.sendBroadcast(intent);
	}

	/**
	 * 标题栏
	 */
	public void setupTitleBar() {
		// Reads the conversation extras and sets up the title bar. Back collapses the panel before
		// it closes the screen. The right button enters the store when the chat belongs to another
		// store, and opens the report screen with the title when it belongs to the user's own.
		SecondTitleBar titleBar = getTitleBar();

		if (getIntent() != null && null != getIntent().getExtras()) {
			this.title = getIntent().getExtras().getString("title");

			this.jid = getIntent().getExtras().getString("jid");

			this.storeName = getIntent().getExtras().getString("storename");

			this.isSeller = getIntent().getBooleanExtra("isSeller", true);
		}
		// 如果是新的卖家，更新卖家信息
		String account = CommonUtil.extractAccountName(jid);
		SellerBean seller = SellerDao.getInstance().getSellerByName(getStoreId(), account);
		if (seller.memberId == 0) {
			SellerService sellerService = new SellerService(this);
			sellerService.loadSeller(getStoreId());
		}

		titleBar.setTitle(title, Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (attachmentPanel.isShown()) {
					hidePanels();
				} else {
					finish();
				}
			}
		});
		String myStoreId = String.valueOf(AccountManager2.getInstance().getStoreId());

		if (!getStoreId().equals(myStoreId)) {
			titleBar.setRightButton(getString(R.string.jindian), new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					enterStore();
				}

			});
		} else {
			titleBar.setRightButton(getString(R.string.jubao), new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = newStoreIntent();
					intent.setClass(ChatDetailActivity.this, JubaoActivity.class);
					intent.putExtra("jubaoshui", title);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化界面
	 */
	public void setupViews() {
		// Finds the views and wires the listeners. The chat adapter is given messageHandler, the
		// store id, isSeller, storeName and this activity as its action listener.
		permissionTipLayout = findViewById(R.id.quan_xian_ti_shi_ll);

		viewSelector = (LinearLayout) findViewById(R.id.view_selector);
		selectIcon1 = (ImageView) findViewById(R.id.select1);

		selectIcon2 = (ImageView) findViewById(R.id.select2);
		selectIcon3 = (ImageView) findViewById(R.id.select3);
		selectIcon4 = (ImageView) findViewById(R.id.select4);
		selectIcon5 = (ImageView) findViewById(R.id.select5);

		expressionButton = (ImageButton) findViewById(R.id.chat_expression);
		expressionButton.setOnClickListener(this);

		expressionImages = ExpressionRes.images;
		expressionNames = ExpressionRes.names;
		inputEditText = new MyEditTextEx(context, messageHandler);

		chatListView = (ListView) findViewById(R.id.lv_chat_log);

		inputEditText = (MyEditTextEx) findViewById(R.id.et_input_content);

		inputBackground = (ImageView) findViewById(R.id.et_input_content_bg);
		attachmentPager = (ViewPager) findViewById(R.id.vp_attachment);
		attachmentPanel = (RelativeLayout) findViewById(R.id.ll_attachment_panel);

		// 最右边的两个选择按钮
		sendOrAttachButton = (ImageButton) findViewById(R.id.ibtn_send_or_attachment);
		sendModeButton = (ImageButton) findViewById(R.id.ibtn_send_mode);

		// 录音
		recordButton = (TextView) findViewById(R.id.btn_rcd);

		deleteRecordLayout = (RelativeLayout) findViewById(R.id.del_rec);

		recordingLayout = (RelativeLayout) findViewById(R.id.chat_voice_recording);
		voiceLoadingLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voiceStateLayout = (LinearLayout) findViewById(R.id.ll_voice_rcd_state);

		voiceTooShortLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		volumeImage = (ImageView) findViewById(R.id.volume);

		chooseFuncLayout = (RelativeLayout) findViewById(R.id.rl_choose_func);
		msgDelLayout = (LinearLayout) findViewById(R.id.ll_msg_del);
		calText = (TextView) findViewById(R.id.msg_cal);
		delText = (TextView) findViewById(R.id.msg_del);

		sendOrAttachButton.setOnClickListener(this);
		sendModeButton.setOnClickListener(this);

		// Touching the input fills the pager with the attachment grid behind the keyboard and
		// resets the toggles. Returning false lets the field still place the cursor and take
		// focus.
		inputEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				showAttachmentPanel();
				keyboardShown = true;
				expressionPanelShown = true;
				emojiPanelFlag = false;
				attachmentPanel.setVisibility(View.VISIBLE);

				// 初始化的面板大小
				if (firstPanelLayout) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) attachmentPanel.getLayoutParams();
					params.height = 800;
					attachmentPanel.setLayoutParams(params);
					firstPanelLayout = false;
				}

				inputBackground.setBackgroundResource(R.drawable.chat_msginput_press);
				// The send icon shows right away when text was already typed.
				if (inputEditText.getText().toString().length() > 0) {
					sendOrAttachButton.setImageDrawable(getResources().getDrawable(R.drawable.chat_send));
					hasInputText = true;
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
				messageHandler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 500);
				return false;
			}
		});

		/**
		 * Text change listener
		 */
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Empty text restores the attach icon. Otherwise the send icon shows, and text
				// that contains an expression code and grew past inputLength is rebuilt as spans
				// by clearing and appending; that fires this watcher again at the same length,
				// which stops it.
				if (s.length() == 0) {
					sendOrAttachButton.setImageResource(R.drawable.chat_add_btn);
					hasInputText = false;

				} else {
					sendOrAttachButton.setImageResource(R.drawable.chat_send);
					hasInputText = true;
					try {
						if (ExpressionUtil.containsExpression(s.toString()) && s.toString().length() > inputLength) {
							// 防止表情文本局部刷新造成bug
							inputLength = s.toString().length();
							SpannableString content = ExpressionUtil.toSpannable(context, s.toString(), true);
							inputEditText.setText("");
							inputEditText.append(content);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Text inserted at position 0 also switches to the send icon immediately.
				if (start == 0 && count > 0) {// 此时触发afterTextChanged不明显
					sendOrAttachButton.setImageResource(R.drawable.chat_send);
					hasInputText = true;
				}

			}
		});

		// Returns false so this listener consumes none of the button's events.
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 消息列表
		chatAdapter = new ChatAdapter(this, messageHandler, getStoreId());
		chatAdapter.setUseRemoteAvatar(isSeller);
		chatAdapter.setStoreName(storeName);
		chatAdapter.setListener(this);
		chatListView.setAdapter(chatAdapter);

		// Touching the list collapses the panel; returning false keeps scrolling working.
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (attachmentPanel.isShown()) {
					hidePanels();
				}
				return false;
			}
		});

		// A long press opens the copy/delete menu for that row; returning true keeps a click from
		// following.
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				showMessageMenu(position);
				return true;

			}
		});
	}

	/**
	 * 判断IM服务是否已连接
	 * 
	 * @return 如果没有连接, 就重新绑定服务并返回 false, 否则返回 true
	 */
	public boolean checkService() {
		// Callers skip sending when this returns false, and sendChatMessage then marks the message
		// failed with status 3.
		if (null == imService) {
			bindImService();// 启服务
			Toast.makeText(getApplicationContext(), R.string.wlhfdqshcsj, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Type 17 messages get no menu. "Copy" puts the text of a type 0 message, or the remote URL of
	 * any other type, on the clipboard. "Delete" switches the adapter into selection mode with
	 * this message preselected.
	 */
	private void showMessageMenu(final int position) {
		final ChatMessage message = (ChatMessage) chatAdapter.getMessages().get(position);
		if (message.getType() == 17) {
			return;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> item = new HashMap<String, String>();
		item.put("text", getString(R.string.fuzhixinxi));
		items.add(item);
		item = new HashMap<String, String>();
		item.put("text", getString(R.string.shanchuxinxi));
		items.add(item);
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.select_row, new String[] { "text" }, new int[] { R.id.tv_row });
		new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
					if (message.getType() == 0) {
						ClipData clipData = ClipData.newPlainText("data", message.getText());
						clipboard.setPrimaryClip(clipData);
					} else {
						ClipData clipData = ClipData.newPlainText("data", message.getRemoteUrl());

						clipboard.setPrimaryClip(clipData);
					}
				}
				if (which == 1) {
					chatAdapter.setSelectionMode(true);
					chatAdapter.addSelected(message.getId());
					msgDelLayout.setVisibility(View.VISIBLE);
					chooseFuncLayout.setVisibility(View.GONE);
					attachmentPanel.setVisibility(View.GONE);

					calText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDelLayout.setVisibility(View.GONE);
							chooseFuncLayout.setVisibility(View.VISIBLE);
							chatAdapter.setSelectionMode(false);
							chatAdapter.notifyDataSetChanged();
						}

					});
					delText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes each selected id from the provider's "message" path one at a
							// time, then leaves selection mode and reloads the list from storage.
							List<String> list = chatAdapter.getSelectedIds();
							System.out.println(list.toString());
							Uri uri = Uri.withAppendedPath(IMProvider.CONTENT_URI, "message");
							for (int i = 0; i < list.size(); i++) {
								context.getContentResolver().delete(uri, "_id = ?", new String[] { list.get(i) });
							}
							msgDelLayout.setVisibility(View.GONE);
							chooseFuncLayout.setVisibility(View.VISIBLE);
							chatAdapter.setSelectionMode(false);
							loadMessages();
						}
					});
				}
			}
		}).show();
	}

	/**
	 * Builds the phrase page once from the stored phrases of this store, and later calls reuse it.
	 * A null or empty phrase list shows the empty text instead of the list, and tapping a phrase
	 * sends its content as a text message.
	 */
	public void showShortMessages() {
		viewSelector.setVisibility(View.GONE);
		if (shortMsgAdapter == null) {

			phraseItems = PhraseDao.getInstance().getPhrases(getStoreId()); // 获取该商户的常用语字符串
			RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.chat_detail_shortmsg_listview, null);

			RelativeLayout addbtn = (RelativeLayout) view.findViewById(R.id.add_shortmsg);

			shortMsgListAdapter = new ShortMsgAdapter(this, messageHandler, getStoreId());
			shortMsgListAdapter.setItems(phraseItems);
			// 点击添加常用语
			addbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PhraseItem phraseItem = new PhraseItem();
					phraseItem.memberId = UserSession.getInstance().getUserId();
					shortMsgListAdapter.showAddDialog(phraseItem);
				}

			});

			shortMsgResultText = (TextView) view.findViewById(R.id.shortmsg_result);

			shortMsgListView = (ListView) view.findViewById(R.id.shortmsg_listview);

			if (phraseItems == null || phraseItems.size() == 0) {

				shortMsgResultText.setVisibility(View.VISIBLE);

				shortMsgListView.setVisibility(View.GONE);
			} else {

				shortMsgListView.setVisibility(View.VISIBLE);

				shortMsgResultText.setVisibility(View.GONE);
			}
			shortMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Reads from the list loaded when the page was built, the same list given to
					// the adapter.
					PhraseItem item = phraseItems.get(position);
					sendContent(item.phraseContent, 0);

					inputEditText.requestFocus();

					inputBackground.setBackgroundResource(R.drawable.chat_msginput_press);
				}

			});
			shortMsgListView.setAdapter(shortMsgListAdapter);

			shortMsgViews.add(view);// 短语列表视图
			shortMsgAdapter = new PagerViewAdapter(shortMsgViews);
		}
		attachmentPager.setAdapter(shortMsgAdapter);
	}

	/**
	 * Each path becomes its own type 1 message, so n photos produce n messages.
	 */
	private void sendPhotos(ArrayList<String> photoList) {
		for (String photoPath : photoList) {
			createAndSend(photoPath, 1, 0);
		}
	}

	/**
	 * The explicit package limits the action to this app's own service, which bindService requires
	 * of implicit intents from Android 5.0 on.
	 */
	protected void bindImService() {
        Intent intent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.im");
        intent.setPackage(this.getPackageName());
		bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 显示卖家及店铺信息对话框
	 * 
	 * @param store 店铺信息
	 */
	public void showSellerDialog(final StoreBean store) {

		// Fills the dialog from the locally stored seller of this jid and from the given store;
		// the nickname falls back to memberName when empty. Tapping the call row opens the dialer
		// with the store phone through ACTION_DIAL, which needs no call permission.
		String account = CommonUtil.extractAccountName(jid);

		String seller_name = "";
		String seller_image_url = "";

		SellerBean seller = SellerDao.getInstance().getSellerByName(getStoreId(), account);

		View cntView = layoutInflater.inflate(R.layout.seller_dialog, null);

		RelativeLayout seller_call = (RelativeLayout) cntView.findViewById(R.id.seller_call);
		ImageView seller_iv = (ImageView) cntView.findViewById(R.id.seller_iv);
		TextView store_name = (TextView) cntView.findViewById(R.id.store_name);
		TextView member_nick = (TextView) cntView.findViewById(R.id.member_nick);
		TextView store_tel = (TextView) cntView.findViewById(R.id.store_tel);
		TextView seller_tel = (TextView) cntView.findViewById(R.id.seller_tel);
		TextView store_cz = (TextView) cntView.findViewById(R.id.store_cz);
		TextView seller_role = (TextView) cntView.findViewById(R.id.seller_role);
		TextView store_address = (TextView) cntView.findViewById(R.id.store_address);

		seller_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + store.storeTel);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		seller_name = seller.memberNickname; // 卖家昵称
		seller_image_url = seller.memberAvatar;// 卖家头像

		ImageLoader.getInstance().displayImage(seller_image_url, seller_iv, detailMemberOptions);

		// 店铺名
		store_name.setText(store.storeName);
		if (!StringUtils2.isEmptyOrNull(seller_name)) {
			member_nick.setText(seller_name);// 卖家名
		} else {
			member_nick.setText(seller.memberName);// 卖家名
		}

		seller_tel.setText("TEL：" + seller.memberTel);// 卖家电话
		store_tel.setText(getString(R.string.mdfwdh) + store.storeTel);// 商家电话
		store_cz.setText(getString(R.string.chuanzhen) + store.storeTel);// 商家传真
		seller_role.setText(seller.sellerRole);// 卖家角色
		store_address.setText(getString(R.string.mingdiandizhi) + store.storeAddress);// 店铺地址

		ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(cntView).show();

	}

	

	/**
	 * Builds the attachment grid once. The first tile is direct payment when the channel type is
	 * not 2 and isSeller is set, and the camera otherwise; photo, phrase, location, goods, video,
	 * dial and a blank-named "more" tile follow. Clicks are dispatched by comparing the tile name
	 * with the same string resources, so the two must stay in step.
	 */
	@SuppressLint("ServiceCast")
	public void showAttachmentPanel() {
		viewSelector.setVisibility(View.GONE);

		if (attachmentAdapter == null) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			if (AccountManager2.getInstance().getChannelType() != 2 && isSeller) {
				item.put("attachmentImage", R.drawable.chat_pay);
				item.put("attachmentName", getString(R.string.zhijiefukuan));
				attachmentItems.add(item);
			} else {
				item.put("attachmentImage", R.drawable.view_camera);
				item.put("attachmentName", getString(R.string.paizhao));
				attachmentItems.add(item);
			}

			// 照片
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_pic);
			item.put("attachmentName", getString(R.string.tupian));
			attachmentItems.add(item);
			// 短语
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_msg);
			item.put("attachmentName", getString(R.string.duanyu));
			attachmentItems.add(item);
			// 位置
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_map);
			item.put("attachmentName", getString(R.string.weizhin));
			attachmentItems.add(item);
			// 商品
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_good);
			item.put("attachmentName", getString(R.string.shangpin));
			attachmentItems.add(item);
			// 视频
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_vedio);
			item.put("attachmentName", getString(R.string.shipin));
			attachmentItems.add(item);
			// 拨号
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_call);
			item.put("attachmentName", getString(R.string.bohao));
			attachmentItems.add(item);
			// 更多
			item = new HashMap<String, Object>();
			item.put("attachmentImage", R.drawable.view_add);
			item.put("attachmentName", " ");
			attachmentItems.add(item);

			LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.attachment_gridview, null);
			GridView gridView = (GridView) view.findViewById(R.id.attachment_gridview);

			SimpleAdapter adapter = new SimpleAdapter(this, attachmentItems, R.layout.gridview_item, new String[] { "attachmentImage",
					"attachmentName" }, new int[] { R.id.iv_attachment_item, R.id.tv_attachment_name });
			gridView.setAdapter(adapter);
			attachmentViews.add(view);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					permissionTipLayout.setVisibility(View.GONE);
					Map<String, Object> item = attachmentItems.get(position);
					String name = (String) item.get("attachmentName");
					if (name.equals(getString(R.string.zhijiefukuan))) {
						// 支付
						int storeId = AccountManager2.getInstance().getStoreId();

                        // The user's own store pays with the cached store info; another store's
                        // data is fetched first, and the flow continues in MSG_PAY.
                        if (getStoreId().equals(String.valueOf(storeId))) {

                            StoreBean storeBean = AccountManager2.getInstance().getStoreInfo();
							Intent intent = newStoreIntent(context, DirectPayActivity.class);
							intent.putExtra("StoreBean", storeBean);
							context.startActivity(intent);
                        } else {

                            StoreRequestHandler mKeyRequestHandler = new StoreRequestHandler(ChatDetailActivity.this, messageHandler, MSG_PAY, String.valueOf(getStoreId()));
                            mKeyRequestHandler.getStore();
                        }
					} else if (name.equals(getString(R.string.paizhao))) {
						// 相机
						if (Build.VERSION.SDK_INT >= 23) {
							// Without camera permission the request starts and the tap is dropped;
							// the user taps again after granting.
							String[] permissions = {Manifest.permission.CAMERA};
							if (ContextCompat.checkSelfPermission(ChatDetailActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								permissionTipLayout.setVisibility(View.VISIBLE);
								AndPermission.with(ChatDetailActivity.this).permission(permissions).rationale(new PermissionRationaleDialog()).onGranted(new Action() {
									@Override
									public void onAction(List<String> permissions) {

										permissionTipLayout.setVisibility(View.GONE);
									}
								}).onDenied(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										if (AndPermission.hasAlwaysDeniedPermission(ChatDetailActivity.this, permissions)) {
											new PermissionTipHelper(ChatDetailActivity.this).showPermissionDialog(permissions, new PermissionTipHelper.PermissionResultCallback() {
												@Override
												public void onResult(int arg1) {
													permissionTipLayout.setVisibility(View.GONE);
												}
											});
										} else {

											permissionTipLayout.setVisibility(View.GONE);
										}
									}
								}).start();
								return;
							}
						}
						tempFile = CommonUtil.createPictureFile("qqcg");
						if (tempFile != null) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							int currentapiVersion = android.os.Build.VERSION.SDK_INT;
							Uri uri;
							// Up to API 23 the file Uri is passed as is. Later versions get a
							// FileProvider content Uri with read and write grants, because handing
							// a file Uri to another app fails from API 24.
							if (currentapiVersion <= 23) {
								uri = Uri.fromFile(tempFile);
							} else {
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								uri = FileProvider.getUriForFile(ChatDetailActivity.this, "com.obnovia.xunxin.cnt.qqcg.fileprovider", tempFile);
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 3);
							// The path is saved right after launching the camera, so
							// onActivityResult can recover it if this instance is recreated.
							if (tempFile != null) {
								tempFilePath = tempFile.getAbsolutePath();
								SharedPreferences.Editor editor = getSharedPreferences("MEDIA", Context.MODE_PRIVATE).edit();
								editor.putString("tempfile", tempFilePath);
								editor.commit();
							}
						} else {
							Toast.makeText(context, R.string.sjccycwfpz, Toast.LENGTH_LONG).show();
						}

					} else if (name.equals(getString(R.string.tupian))) {
						// 照片
						Intent intent = newStoreIntent(context, MultiBucketChooserActivity.class);
						// Photo chooser with bucket type 1; its result comes back as request 0,
						// with the paths in EXTRA_STREAM.
						intent.putExtra("key_bucket_type", 1);
						intent.putExtra("key_activity_type", "activity_start_for_result");
						startActivityForResult(intent, 0);

					} else if (name.equals(getString(R.string.duanyu))) {
						showShortMessages();
					} else if (name.equals(getString(R.string.weizhin))) {
						// 位置
						Intent intent = newStoreIntent(context, BaiDuMapEditActivity.class);
						startActivityForResult(intent, 2);
					} else if (name.equals(getString(R.string.shangpin))) {
						// 商品
						Intent intent = newStoreIntent(context, SendGoodsActivity.class);
						startActivityForResult(intent, 4);
					} else if (name.equals(getString(R.string.shipin))) {
						// The video chooser also needs the camera permission; its result comes
						// back as request 1.
						if (Build.VERSION.SDK_INT >= 23) {
							String[] permissions = {Manifest.permission.CAMERA};
							if (ContextCompat.checkSelfPermission(ChatDetailActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								permissionTipLayout.setVisibility(View.VISIBLE);
								AndPermission.with(ChatDetailActivity.this).permission(permissions).rationale(new PermissionRationaleDialog()).onGranted(new Action() {
									@Override
									public void onAction(List<String> permissions) {

										permissionTipLayout.setVisibility(View.GONE);
									}
								}).onDenied(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										if (AndPermission.hasAlwaysDeniedPermission(ChatDetailActivity.this, permissions)) {
											new PermissionTipHelper(ChatDetailActivity.this).showPermissionDialog(permissions, new PermissionTipHelper.PermissionResultCallback() {
												@Override
												public void onResult(int arg1) {
													permissionTipLayout.setVisibility(View.GONE);
												}
											});
										} else {

											permissionTipLayout.setVisibility(View.GONE);
										}
									}
								}).start();
								return;
							}
						}

						Intent intent = newStoreIntent(context, MultiBucketChooserActivity.class);
						intent.putExtra("key_bucket_type", 2);
						intent.putExtra("key_activity_type", "activity_start_for_result");
						startActivityForResult(intent, 1);
					} else if (name.equals(getString(R.string.bohao))) {
						// 拨号
						callContact();
					} else if (name.equals(" ")) {
						// 更多
						Intent intent = newStoreIntent(context, MorePackageActivity.class);
						startActivity(intent);
					}
				}

			});
			attachmentAdapter = new PagerViewAdapter(attachmentViews);
		}
		attachmentPager.setAdapter(attachmentAdapter);
	}

	/**
	 * Goods ids are serialized by ChatMessageContent and sent as a type 4 message, for which
	 * createAndSend stores the string as external data.
	 */
	public void sendGoods(ArrayList<String> goodList) {
		ChatMessageContent content = new ChatMessageContent();
		content.setGoodsIds(goodList);
		createAndSend(content.toString(), 4, 0);
	}

	/**
	 * Only action 1, which starts the call flow, is handled; other actions are ignored.
	 */
	@Override
	public void onAction(int action, Object data) {

		if (action == 1) {

			callContact();
		}

	}

	/**
	 * Highlights the indicator dot for the selected page among five; pages beyond 4 change
	 * nothing.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageSelected) {

			switch (pageSelected) {
			case 0:
				selectIcon1.setImageDrawable(getResources().getDrawable(R.drawable.view_selected1));
				selectIcon2.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon3.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon4.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon5.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				break;
			case 1:

				selectIcon2.setImageDrawable(getResources().getDrawable(R.drawable.view_selected1));
				selectIcon1.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon3.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon4.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon5.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				break;

			case 2:

				selectIcon3.setImageDrawable(getResources().getDrawable(R.drawable.view_selected1));
				selectIcon4.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon5.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon2.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon1.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				break;
			case 3:

				selectIcon3.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon5.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon2.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon1.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon4.setImageDrawable(getResources().getDrawable(R.drawable.view_selected1));
				break;
			case 4:

				selectIcon3.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon4.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon2.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon1.setImageDrawable(getResources().getDrawable(R.drawable.view_selected0));
				selectIcon5.setImageDrawable(getResources().getDrawable(R.drawable.view_selected1));
				break;
			}
		}

	}

	/**
	 * Inserts or deletes expressions for one page; i is that page's index into expressionImages
	 * and expressionNames.
	 */
	public class ExpressionClickListener implements AdapterView.OnItemClickListener {

		int i = 0;

		public ExpressionClickListener(int i) {
			this.i = i;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A picture cell appends the name without its first and last characters, with the
			// image span over the whole trimmed text. For example, a 6-character name gives 4
			// characters spanned from 0 to 4; it is appended at the end whatever the cursor
			// position.
			if (position < 20) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[i][position % expressionImages[i].length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				String str = expressionNames[i][position].substring(1, expressionNames[i][position].length() - 1);
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, expressionNames[i][position].length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				inputEditText.append(spannableString);
			} else {
				// The delete cell works on the text before the cursor. If the part from its last
				// "f" to the cursor is exactly 4 characters and contains an expression code, that
				// whole part is removed; otherwise one character before the cursor goes. For
				// example, with the cursor at 7 and the last "f" at 3, characters 3 to 6 go when
				// they form a code. Nothing happens with the cursor at 0.
				int selection = inputEditText.getSelectionStart();
				if (selection > 0) {
					String text = inputEditText.getText().toString();
					if (!StringUtils2.isEmptyOrNull(text)) {
						String textTmp = text.substring(0, selection);
						int index = textTmp.lastIndexOf("f");
						if (index != -1) {
							CharSequence cs = textTmp.subSequence(index, selection);
							if (ExpressionUtil.containsExpression(cs.toString()) && cs.length() == 4) {
								inputEditText.getEditableText().delete(index, selection);
								return;
							}
						}
						inputEditText.getEditableText().delete(textTmp.length() - 1, selection);
					}
				}
			}
		}
	}

	/**
	 * Each path becomes its own type 3 message.
	 */
	private void sendVideos(ArrayList<String> videoList) {
		for (String videoPath : videoList) {
			createAndSend(videoPath, 3, 0);
		}
	}

	/**
	 * Asks before dialing; confirming opens a tel: Uri with ACTION_VIEW, and touches outside do
	 * not dismiss the dialog.
	 */
	private void showDialDialog(String phone) {
		AlertDialog.Builder builder;
		ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AppBaseTheme);
		builder = new AlertDialog.Builder(context);
		View dialogView = LayoutInflater.from(ChatDetailActivity.this).inflate(R.layout.dialogview, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.dialog_context);
		textView.setText(getString(R.string.boda) + phone + "?");
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 根据音量更新音量图标
	 */
	private void updateVolume(double amplitude) {
		// The integer part of the amplitude picks one of five icons, two values per step: 0–1
		// amp1, 2–3 amp2, 4–5 amp3, 6–7 amp4, 8 and above amp5. For example, 4.7 gives 4 and amp3.
		// Negative values also reach the default and show amp5.
		switch ((int) amplitude) {
		case 0:
		case 1:
			volumeImage.setImageResource(R.drawable.chat_amp1);
			break;
		case 2:
		case 3:
			volumeImage.setImageResource(R.drawable.chat_amp2);
			break;
		case 4:
		case 5:
			volumeImage.setImageResource(R.drawable.chat_amp3);
			break;
		case 6:
		case 7:
			volumeImage.setImageResource(R.drawable.chat_amp4);
			break;
		case 8:
		case 9:
			volumeImage.setImageResource(R.drawable.chat_amp5);
		default:
			volumeImage.setImageResource(R.drawable.chat_amp5);
			break;
		}
	}

	/**
	 * 录制语音
	 */
	private void startRecording(String voiceFileName) {
		// The first volume update is posted right away, and volumeRunnable repeats it from then
		// on.
		voiceRecorder.start(voiceFileName,this);
		messageHandler.post(volumeRunnable);
	}

	/**
	 * Used for typed text and phrases; with type 0, the string becomes the message text.
	 */
	public void sendContent(String message, int type) {
		XunXinApplication.getInstance().getImService();
		createAndSend(message, type, 0);
	}

	/**
	 * Type codes: 0 text, 1 image, 2 voice, 3 video, 4 goods, 5 location. For every type except 0,
	 * the text is a placeholder label and message is stored as the local path; goods also keep it
	 * as external data, and voice keeps the duration in seconds.
	 */
	private void createAndSend(String message, int type, int duration) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setType(type);
		if (type == 1) {
		    chatMessage.setText(getString(R.string.ztupianz));
		} else if (type == 5) {
		    chatMessage.setText(getString(R.string.zweizhiz));
		    Location2 containsLocation = new Location2();
		    containsLocation.setAddress(address);
		    containsLocation.setLatitude(latitude);
		    containsLocation.setLongitude(longitude);
		    chatMessage.setExternalData(containsLocation.toString());
			// The location fields are cleared so the next location message cannot reuse old
			// values.
			longitude = "";
			latitude = "";
			address = "";
		} else if (type == 3) {
            chatMessage.setText(getString(R.string.zshipinz));
		} else if (type == 2) {
            chatMessage.setText(getString(R.string.zyuyinz));
            chatMessage.setVoiceLength(duration);
		} else if (type == 4) {
            chatMessage.setText(getString(R.string.zshangpinz));
            chatMessage.setExternalData(message);
		}
        if (type != 0) {
            chatMessage.setLocalPath(message);
        } else {
            chatMessage.setText(message);
		}
        sendChatMessage(chatMessage);
	}

	/**
	 * 发送各种消息的统一方法
	 * 
	 * @param message
	 *            待发送的消息
	 */
	public void sendChatMessage(ChatMessage message) {
	    // Fills recipient, store and sender, then shows and saves the message before any network
	    // step, so it stays in the list even when sending fails. An existing id is kept, so a
	    // resent message stays the same record.
	    if (TextUtils.isEmpty(message.getId())) {
	        message.setId(CommonUtil.generateUuid());
	    }
	    message.setTo(jid);
	    message.setStoreId(getStoreId());
	    String sender = UserSession.getInstance().getNickname();
	    // A missing nickname, including the literal text "null", falls back to the account name.
	    if (StringUtils2.isEmptyOrNull(sender) || sender.equals("null")) {
	        sender = UserSession.getInstance().getAccount();
	    }
	    message.setSenderName(sender);
	    message.setSenderType(MsgExtension.SenderType.buyer);
	    if (StringUtils2.isEmptyOrNull(storeName)) {
	        storeName = AccountManager2.getInstance().getStoreName();
	    }
	    message.setStoreName(storeName);
	    // Ids ending with "conference." mark the message with flag 1.
	    if (jid.endsWith("conference.")) {
	        message.setFlags(1);
	    }
	    message.setDirection(1);
	    message.setTimestamp(System.currentTimeMillis());
	    // Every new outgoing message starts with status 100; status 3 is set below when the
	    // service is not bound.
	    message.setStatus(100);
	    chatAdapter.addMessage(message);
	    messageHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
	    MessageDao.getInstance().insertChatMessage(message);
	    // Notifies receivers of the msg.refresh action that a message was added.
	    sendBroadcast(new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.msg.refresh"));
	    try {
	        if (checkService()) {
	            // Types 0, 4, 9 and 5 go straight through the application, and the returned packet
	            // id, when not empty, is kept on the message. Every other type starts a file
	            // transfer task under the message id.
	            if (message.getType() == 0 || message.getType() == 4 || message.getType() == 9 || message.getType() == 5) {
	                if (isSeller) {
	                    message.setMemberType(1);
	                } else {
	                    message.setMemberType(0);
	                }
	                String packetId = XunXinApplication.getInstance().sendMessage(message);
	                if (!StringUtils2.isEmptyOrNull(packetId)) {
	                    message.setPacketId(packetId);
	                }
	            } else {
	                ChatFileManager.getInstance().startTask(message.getId(), new TransferListener() {

	                    // The message is sent from this callback with the task, using the same
	                    // member type rule; the other callbacks do nothing here.
	                    @Override
	                    public void onCancel(TransferTask task) {
	                        try {
	                            if (!checkService()) {
	                                return;
	                            }
	                            if (isSeller) {
	                                task.setMemberType(1);
	                            } else {
	                                task.setMemberType(0);
	                            }
	                            String packetId = XunXinApplication.getInstance().sendMessage(task);
	                            if (!StringUtils2.isEmptyOrNull(packetId)) {
	                                task.setPacketId(packetId);
	                            }
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }

	                    }

	                    @Override
	                    public void onStart(TransferTask task) {
	                    }

	                    @Override
	                    public void onProgress(TransferTask task, long byteTransfered, long byteTotal) {
	                    }

	                    @Override
	                    public void onError(TransferTask task, Throwable error, String errorMessage) {
	                    }

	                    @Override
	                    public void onComplete(TransferTask task, String resultUri) {

	                    }

	                });
	            }
	        } else {
	            // Without a bound service, the message is marked status 3 in memory and in
	            // storage.
	            message.setStatus(3);
	            MessageDao.getInstance().updateStatusById(message.getId(), 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Waits 5 seconds on its own thread. Then, if the IM service reports a non-empty sent state
	 * for the message's store, it sends the store's stored messages and then this one; nothing
	 * happens when the service is absent.
	 */
	class DelayedSendThread extends Thread {

		private ChatMessage message;

		DelayedSendThread(ChatMessage message) {
			this.message = message;
		}

		@Override
		public void run() {
			
			try {
				if (XunXinApplication.getInstance().getImService() != null) {
					Thread.sleep(5 * 1000);
					String storeId = message.getStoreId();
					if (!StringUtils2.isEmptyOrNull(XunXinApplication.getInstance().getImService().getSentState(storeId))) {
						XunXinApplication.sendStoredMessage(storeId);
						XunXinApplication.getInstance().sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.run();
		}
	}
}
