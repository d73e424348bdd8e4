/*
 * Shows one notice, either as a web page in a WebView (noticeType 2) or as title, time, text,
 * image-and-text items with optional linked goods, and an optional voice clip. onCreate resolves
 * the notice from the intent or NoticeDao and requests it from the server when it has neither
 * content nor voice. noticeHandler then rebuilds the screen from the reply. refreshView binds the
 * views and replaces mediaPlayer on every call. Voice is played from a local cached file whose
 * path getLocalVoicePath derives, and downloadVoice fetches the file first when it is missing.
 * progressUpdater polls the player to move the seek bar and the countdown, and playPosition
 * carries the resume offset between stop and play.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.DownloadCallback;
import app.util.DateUtil;
import app.util.FileLogger;
import app.util.StringUtils2;
import app.util.SystemUtil;
import app.bean.GoodsBean2;
import app.bean.Notice;
import app.store.dao.GoodsDao;
import app.store.dao.NoticeDao;
import app.order.http.NoticeHttpInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LooknoticeActivity extends BaseSearchActivity
		implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "NoticeLooknoticeActivity";

	/**
	 * Message code that NoticeHttpInterface is given and that noticeHandler checks for.
	 */
	private static final int MSG_LOAD_NOTICE = 100;

	private String noticeId;
	private TextView titleTv; // 标题
	private TextView createTimeTv;
	private RelativeLayout voiceLayout; // 语音布局
	private TextView contentTv; // 内容
	private LinearLayout imgTextLayout; // 图文布局

	private WebView webView;
	private ScrollView scrollView;

	private String voiceDir = ""; // 语音文件保存路径
	private MediaPlayer mediaPlayer = null; // 音频
	/**
	 * Playback offset in milliseconds. playVoice seeks to it, progressUpdater and user seeks
	 * update it, and onCompletion resets it to 0.
	 */
	private int playPosition = 0;
	private ImageView switchIv; // 语音开关
	private SeekBar voiceSeekBar; // 进度条
	private TextView endTimeTv; // 语音时间

	/**
	 * Display density, used in refreshView to turn dp into pixels.
	 */
	private float density;
	private SecondTitleBar titleBar;

	Handler handler = new Handler();
	/**
	 * Reposts itself every 10 ms while the player is playing, and stops on its own once it is not.
	 * Remaining time = (duration − position) / 1000, e.g. 95000 and 20000 ms give 75 s, so minute
	 * 1 and second 15, shown as "01:15".
	 */
	Runnable progressUpdater = new Runnable() {
		public void run() {
			if (!mediaPlayer.isPlaying()) {
				return;
			}
			voiceSeekBar.setProgress(mediaPlayer.getCurrentPosition());
			int time = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
			int minute = time / 60;
			int second = time - minute * 60;
			String dengyu = "";
			// Pads minute and second to two digits. Minutes of 100 or more show three digits.
			if (minute < 10 && second < 10) {
				dengyu = "0" + minute + ":0" + second;
			} else if (minute < 10 && second >= 10) {
				dengyu = "0" + minute + ":" + second;
			} else if (minute >= 10 && second < 10) {
				dengyu = minute + ":0" + second;
			} else {
				dengyu = minute + ":" + second;
			}
			endTimeTv.setText(dengyu);
			playPosition = mediaPlayer.getCurrentPosition();
			handler.postDelayed(progressUpdater, 10);
		}
	};

	@Override
	public void onClick(View v) {
		// Toggles playback. Pausing uses stop and cancels the updater. Playing uses the cached
		// file when present, otherwise it starts a download, and after that download playback
		// starts only if voiceAutomatic is 1.
		if (v.getId() == R.id.switch_iv) {
			if (mediaPlayer.isPlaying()) {
				switchIv.setImageResource(R.drawable.bofang);
				// stop leaves the player unusable until reset. playVoice resets, prepares again
				// and seeks to playPosition, so play resumes from the last position the updater
				// recorded.
				stopPlayer();
				handler.removeCallbacks(progressUpdater);
			} else {
				switchIv.setImageResource(R.drawable.zanting_iv);
				File voiceFile = new File(getLocalVoicePath(noticeBean.voiceUrl));
				if (voiceFile.exists()) {
					playVoice(getLocalVoicePath(noticeBean.voiceUrl));
					handler.post(progressUpdater);
				} else
					downloadVoice(noticeBean.voiceUrl);
			}
		}
	}

	private void stopPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		handler.removeCallbacks(progressUpdater);
		stopPlayer();
		// Zeroed so the next play starts from the beginning.
		playPosition = 0;
	}

	/**
	 * Current notice, replaced by the intent extra, the NoticeDao copy or the server reply. Every
	 * view-building step reads it.
	 */
	private Notice noticeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looknotice_activity);

		density = getResources().getDisplayMetrics().density;
		voiceDir = SystemUtil.getPicturesDirectory() + File.separator + "qqcg" + File.separator + "voice"
				+ File.separator;

		Intent intent = getIntent();
		noticeBean = (Notice) intent.getSerializableExtra("noticeBean");

		// Precedence: the "noticeid" extra, then the id of the serialized "noticeBean" extra.
		if (StringUtils2.isEmptyOrNull(noticeId)) {
			noticeId = intent.getStringExtra("noticeid");
			if (StringUtils2.isEmptyOrNull(noticeId)) {
				noticeId = noticeBean.noticeId + "";
			}
		}
		String storeId = intent.getExtras().getString("store_id");
		// When both ids are present, the stored copy replaces the serialized bean.
		if (!StringUtils2.isEmptyOrNull(noticeId) && !StringUtils2.isEmptyOrNull(storeId)) {
			noticeBean = NoticeDao.getInstance().getNotice(storeId, noticeId);
		}

		titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.gonggaoxiangqing), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				LooknoticeActivity.this.finish();
			}
		});

		// A notice with neither content nor voice counts as not loaded, so it is fetched. The
		// screen is built now from what is present and rebuilt when noticeHandler gets the reply.
		if (StringUtils2.isEmptyOrNull(noticeBean.content) && StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
			new NoticeHttpInterface(this, noticeHandler, MSG_LOAD_NOTICE, getStoreId()).requestNotice(noticeId);
		}

		refreshView();

		showNoticeBody();
	}

	/** Shows the notice's web page, or its text and voice. */
	private void showNoticeBody() {
		if (noticeBean.noticeType == 2) {
			webView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			webView = (WebView) findViewById(R.id.webview);
			WebSettings websetting = webView.getSettings();
			websetting.setJavaScriptEnabled(true);
			websetting.setAllowFileAccess(true);
			websetting.setBuiltInZoomControls(true);
			websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适合手机屏幕大小
			websetting.setUseWideViewPort(true);
			websetting.setLoadWithOverviewMode(true);
			// setMixedContentMode exists only from API level 21.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			if (!StringUtils2.isEmptyOrNull(noticeBean.noticeWebUrl)) {
				webView.loadUrl(noticeBean.noticeWebUrl + "&l=" + UserSession.getInstance().getLoginKey()  + "&device=android&sfrom=android");
			}
		} else {
			webView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			setupVoiceView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player that refreshView created last.
		if (mediaPlayer.isPlaying()) {
			stopPlayer();
			handler.removeCallbacks(progressUpdater);
		}
		mediaPlayer.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String storeId = intent.getExtras().getString("store_id");
		if (!StringUtils2.isEmptyOrNull(intent.getStringExtra("noticeid"))) {
			noticeId = intent.getStringExtra("noticeid");
		}
		if (!StringUtils2.isEmptyOrNull(noticeId)) {
			noticeBean = NoticeDao.getInstance().getNotice(storeId, noticeId);
		}
		if (StringUtils2.isEmptyOrNull(noticeId)) {
			noticeId = noticeBean.noticeId + "";
		}
		refreshView();
		if (noticeBean.noticeType == 2) {
			webView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			webView = (WebView) findViewById(R.id.webview);
			WebSettings websetting = webView.getSettings();
			websetting.setJavaScriptEnabled(true);
			websetting.setAllowFileAccess(true);
			websetting.setBuiltInZoomControls(true);
			websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适合手机屏幕大小
			websetting.setUseWideViewPort(true);
			websetting.setLoadWithOverviewMode(true);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
			if (!StringUtils2.isEmptyOrNull(noticeBean.noticeWebUrl)) {
				webView.loadUrl(noticeBean.noticeWebUrl + "&l=" + UserSession.getInstance().getLoginKey()  + "&device=android&sfrom=android");
			}
		} else {
			webView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			setupVoiceView();
		}
	}

	@Override
	protected void onResume() {
		// Sent on every resume with "newjid" = "noticeId" + id, e.g. id 42 gives "noticeId42".
		Intent intent = new Intent();
		intent.putExtra("newjid", "noticeId" + noticeBean.noticeId);
		intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.look");
		sendBroadcast(intent);
		super.onResume();
	}

	private Handler noticeHandler = new Handler() {
		// On success, the "datas" object becomes the new notice and the screen is rebuilt. On a
		// JSON error or a failed result, only a toast is shown and the current notice stays.
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_NOTICE) {
				Bundle data = msg.getData();
				ApiResult result = (ApiResult) data.getSerializable("result");
				if (result.isSuccess()) {
					try {
						JSONObject json = result.getJson().getJSONObject("datas");
						noticeBean = new Notice(json);
						refreshView();
						showNoticeBody();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LooknoticeActivity.this, R.string.jiexiyouwu, Toast.LENGTH_SHORT).show();
					}
				} else {
					FileLogger.errorWithTag(TAG, result.getMessage());
					Toast.makeText(LooknoticeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * With voiceAutomatic 1, a cached file is played at once, otherwise it is downloaded and
	 * played in the download callback. With any other value, only the duration is loaded, and a
	 * missing file is downloaded ahead for manual play.
	 */
	private void setupVoiceView() {
		if (noticeBean.voiceAutomatic == 1) {
			if (!StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
				switchIv.setImageResource(R.drawable.zanting_iv);
				File voiceFile = new File(getLocalVoicePath(noticeBean.voiceUrl));
				if (voiceFile.exists()) {
					showVoiceDuration();
					playVoice(getLocalVoicePath(noticeBean.voiceUrl));
					handler.post(progressUpdater);
				} else
					downloadVoice(noticeBean.voiceUrl);
			}
		} else {
			if (!StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
				File voiceFile = new File(getLocalVoicePath(noticeBean.voiceUrl));
				if (voiceFile.exists()) {
					showVoiceDuration();
				} else {
					downloadVoice(noticeBean.voiceUrl); // 先下载到本地，手动点击后播放
				}
			}
		}
	}

	/**
	 * Safe to call more than once (onCreate, onNewIntent, the server reply): it cancels the
	 * updater and releases the previous player before making a new one, so the player never holds
	 * an old source.
	 */
	private void refreshView() {
		webView = (WebView) findViewById(R.id.webview);
		scrollView = (ScrollView) findViewById(R.id.notice_look_ly);

		if (mediaPlayer != null) {
			handler.removeCallbacks(progressUpdater);
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer(); // 音频播放器
		mediaPlayer.setOnCompletionListener(this);

		titleTv = (TextView) findViewById(R.id.notice_title_tv);
		createTimeTv = (TextView) findViewById(R.id.create_time);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_rl);
		contentTv = (TextView) findViewById(R.id.content_tv);
		voiceSeekBar = (SeekBar) findViewById(R.id.seekBar);
		switchIv = (ImageView) findViewById(R.id.switch_iv);
		endTimeTv = (TextView) findViewById(R.id.end_time);
		switchIv.setOnClickListener(this);

		voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The updater's setProgress reports fromUser false, so only drags by the user
				// seek, which avoids a feedback loop.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
					playPosition = progress;
				}
			}
		});

		if (!StringUtils2.isEmptyOrNull(noticeBean.title)) {
			titleTv.setText(noticeBean.title);
		} else {
			titleTv.setText(getString(R.string.gonggao));
		}
		// 格式化时间戳
		if (noticeBean.createTime != 0) {
			String result = DateUtil.formatEpochSeconds(noticeBean.createTime, "yyyy-MM-dd HH:mm");
			createTimeTv.setText(result);
		}
		if (!StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
			voiceLayout.setVisibility(View.VISIBLE);
		} else {
			voiceLayout.setVisibility(View.GONE);
		}
		Point point = SystemUtil.getScreenSize(this);
		int screenWidth = point.x;
		// 内容文本
		if (!StringUtils2.isEmptyOrNull(noticeBean.content) || !StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
			if (!StringUtils2.isEmptyOrNull(noticeBean.content)) {
				contentTv.setText(noticeBean.content);
			}
		}
		// Index i is shared with getGoodIds() and texts, so both must have at least as many
		// entries as the URL list.
		List<String> list = new ArrayList<String>();
		list = noticeBean.getUrls();
		LinearLayout l_layout = (LinearLayout) findViewById(R.id.imgTextLL);
		// Cleared first so a rebuild does not append duplicate items.
		l_layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			imgTextLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.imgtext_listitem, null);
			ImageView imgview = (ImageView) imgTextLayout.findViewById(R.id.img);

			final LinearLayout goodsL1 = (LinearLayout) imgTextLayout.findViewById(R.id.notice_goods_ll);
			TextView goodsOldPriceTV1 = (TextView) imgTextLayout.findViewById(R.id.notice_goodsold_tv);
			TextView goodsNowPriceTV1 = (TextView) imgTextLayout.findViewById(R.id.notice_goodsnow_tv);
			// A goods id of "0" or "" means no linked goods. Otherwise the id is parsed as an int
			// and looked up for the current store, and the row is hidden if it is not found.
			if (noticeBean.getGoodIds().get(i).equals("0") || noticeBean.getGoodIds().get(i).equals("")) {
				goodsL1.setVisibility(View.GONE);
			} else {
				GoodsDao goodsDao = GoodsDao.getInstance();
				final GoodsBean2 goodsBean = goodsDao.fetchOneGoodsByStoreAndId(getStoreId(),
						Integer.valueOf(noticeBean.getGoodIds().get(i)).intValue());
				if (goodsBean != null) {
					goodsL1.setVisibility(View.VISIBLE);
					// When state is positive, the struck-through original price and
					// priceInfo.newPrice are shown. Otherwise only price is shown, as the current
					// price.
					if (goodsBean.state > 0) {
						goodsOldPriceTV1.getPaint().setFlags(goodsOldPriceTV1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						goodsOldPriceTV1.setText(getString(R.string.yuanjiam) + goodsBean.price);
						goodsNowPriceTV1.setText(getString(R.string.xianjiam) + goodsBean.priceInfo.newPrice);
					} else {
						goodsOldPriceTV1.setVisibility(View.GONE);
						goodsNowPriceTV1.setText(getString(R.string.xianjiam) + goodsBean.price);
					}

					goodsL1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("goodsBean", goodsBean);
							Intent intent = newStoreIntent();
							intent.putExtras(bundle);
							intent.setClass(LooknoticeActivity.this, GoodsDetailActivity.class);
							startActivity(intent);
						}
					});
				} else {
					goodsL1.setVisibility(View.GONE);
				}
			}
			TextView textview = (TextView) imgTextLayout.findViewById(R.id.text);
			ViewGroup.LayoutParams layoutParams = imgview.getLayoutParams();
			layoutParams.width = screenWidth;
			imgview.setLayoutParams(layoutParams);
			String imgurl = list.get(i);
			String text = noticeBean.texts.get(i);
			// A caption of exactly one space hides the caption view.
			if (text.equalsIgnoreCase(" ")) {
				textview.setVisibility(View.GONE);
			} else {
				textview.setText(text);
			}
			if ((imgurl.indexOf("h") == 0) || (imgurl.indexOf("H") == 0)) {
				ImageLoader.getInstance().displayImage(imgurl, imgview, XunXinApplication.getNoticeOptions());
			} else {
				ImageLoader.getInstance().displayImage("file:///" + imgurl, imgview, XunXinApplication.getNoticeOptions(), null);
			}
			// Max width is the screen width minus 30 dp, rounded, e.g. density 2.0 gives 60 px, so
			// 1080 becomes 1020. Max height is 3840 dp.
			imgview.setMaxWidth(screenWidth - ((int) (30 * density + 0.5)));
			imgview.setMaxHeight((int) (3840 * density + 0.5));
			l_layout.addView(imgTextLayout);
		}
	}

	/**
	 * Downloads into "qqcg/voice" through FileTransferManager. On success it loads the duration,
	 * and it auto-plays only when voiceAutomatic is 1. Failure is only passed to super.
	 */
	private void downloadVoice(String voiceUrl) {
		Toast.makeText(this, R.string.yyjzz, Toast.LENGTH_SHORT).show();
		FileTransferManager fileTransferManager = new FileTransferManager();
		fileTransferManager.initialize(this, IMConstants.uploadUrl, "qqcg" + File.separator + "voice");

		final String url = voiceUrl;
		fileTransferManager.downloadFile(voiceUrl, null, new DownloadCallback<File>() {
			@Override
			public void onFailure(Throwable e, String errorMsg) {
				super.onFailure(e, errorMsg);
			}

			@Override
			public void onSuccess(File f) {
				Log.e("", "");
				super.onSuccess(f);
				// The callback can arrive after the activity is gone, so it skips the player and
				// the views then.
				if (isDestroyed()) return;
				showVoiceDuration();
				if (noticeBean.voiceAutomatic == 1) {
					playVoice(getLocalVoicePath(url));
					handler.post(progressUpdater);
				}
			}
		});
	}

	/**
	 * Takes the last "/" segment and adds ".temp" under voiceDir, e.g. "a/b/c.amr" gives voiceDir
	 * + "c.amr.temp", the same path the download and playback use.
	 */
	private String getLocalVoicePath(String voiceUrl) {
		String[] arr_str = voiceUrl.split("/");
		String file_name = arr_str[arr_str.length - 1];
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(voiceDir).append(file_name).append(".temp");
		return fileNameBuilder.toString();
	}

	public void showVoiceDuration() {
		// Creates voiceDir if it is absent, then prepares the cached file only to read its
		// duration for the seek bar maximum and the label, e.g. 125000 ms gives 125 s, shown as
		// "02:05". An empty voiceUrl shows "00:00", and an IOException is only printed.
		File dir = new File(voiceDir);
		if (!dir.exists() && !dir.isDirectory())
			dir.mkdir();
		if (!StringUtils2.isEmptyOrNull(noticeBean.voiceUrl)) {
			try {
				// 加载本地语音文件
				mediaPlayer.setDataSource(getLocalVoicePath(noticeBean.voiceUrl));
				mediaPlayer.prepare();
				voiceSeekBar.setMax(mediaPlayer.getDuration());
				if (mediaPlayer != null) {
					// 获得歌曲的总时间
					int old_time = mediaPlayer.getDuration() / 1000;
					int au_time = old_time / 60;
					int s_time = old_time - (old_time / 60) * 60;
					String dengyu = "";
					if (au_time < 10 && s_time < 10) {
						dengyu = "0" + au_time + ":0" + s_time;
					} else if (au_time < 10 && s_time >= 10) {
						dengyu = "0" + au_time + ":" + s_time;
					} else if (au_time >= 10 && s_time < 10) {
						dengyu = au_time + ":0" + s_time;
					} else {
						dengyu = au_time + ":" + s_time;
					}
					endTimeTv.setText(dengyu);
				} else {
					Toast.makeText(this, R.string.jzsysb, Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			endTimeTv.setText("00:00");
		}

	}

	private void playVoice(String fileUrl) {
		// Reset first so a new source is accepted whatever state stop or showVoiceDuration left
		// the player in. It then seeks to playPosition to resume. On an IOException, the player is
		// reset, the play icon is restored and a toast is shown.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(fileUrl);
			mediaPlayer.prepare();
			mediaPlayer.seekTo(playPosition);
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.reset();
			switchIv.setImageResource(R.drawable.bofang);
			Toast.makeText(this, R.string.jzsysb, Toast.LENGTH_SHORT).show();
		}
	}

}
