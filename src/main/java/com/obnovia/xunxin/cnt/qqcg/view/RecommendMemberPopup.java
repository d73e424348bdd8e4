/*
 * A full-screen dialog asks for text, sends it as a recommend change through
 * AgentSignHttpInterface, and reports the outcome through OnResultListener. The background and the
 * close icon report an empty string right away. Confirm reports nothing itself: the reply reaches
 * the handler, which passes the sent text on success or shows the server message in a toast on
 * failure.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiResult;
import app.order.http.AgentSignHttpInterface;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;

public class RecommendMemberPopup extends PopupWindow {

	private Context context;
	private View contentView;
	private PopupWindow popupWindow;
	private OnResultListener listener;
	private EditText inputView;
	/**
	 * Set only when confirm is pressed with non-empty text, and read later by the handler when the
	 * reply arrives.
	 */
	private String submittedText;
	public interface OnResultListener {
		public void onResult(String mobile);
	}

	public RecommendMemberPopup(Context context, OnResultListener listener) {
		super();
		this.listener = listener;
		this.context = context;
		// Built once here; show only clears the input and shows it again.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.recommed_member_popup, null);

		RelativeLayout untouchRl = (RelativeLayout) contentView
				.findViewById(R.id.popup_untouch_rl);
		untouchRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Background taps dismiss first and then report "", while the close icon reports
				// first and then dismisses.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onResult("");
				}
			}
		});
		TextView sureTv = (TextView) contentView.findViewById(R.id.sure_tv);
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or null input shows a toast, sends nothing and keeps the dialog open.
				if (StringUtils2.isEmptyOrNull(inputView
						.getText().toString())) {
					Toast tts = Toast.makeText(context, R.string.qsrdgyzh,
							Toast.LENGTH_SHORT);
					tts.show();
				} else {
					submittedText = inputView.getText().toString();
					// handler is already set here even though it is declared below the
					// constructor, because field initializers run before the constructor body.
					new AgentSignHttpInterface(context, handler, 0, AccountManager2.getInstance().getStoreIdString())
							.changeRecommend(inputView.getText()
									.toString());
					// The dialog closes before the reply arrives, so on failure only a toast
					// appears and the listener is not called.
					popupWindow.dismiss();
				}
			};
		});
		ImageView closeBtn = (ImageView) contentView
				.findViewById(R.id.iv_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onResult("");
				}
				popupWindow.dismiss();
			}

		});
		inputView = (EditText) contentView.findViewById(R.id.input_et);

		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// The dismiss listener is empty, so a dismissal that bypasses the three click handlers
		// reports nothing.
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
	}

	public void show() {
		// Clears text left from an earlier showing before opening again.
		inputView.setText("");
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply carries an ApiResult serialized under the "result" key of the message
			// data.
			Bundle bundle = msg.getData();
			ApiResult result = (ApiResult) bundle.getSerializable("result");
			if (result.isSuccess()) {
				if(listener!=null){
					// The text is the one captured when the request was sent.
					listener.onResult(submittedText);
				}
			} else {
				Toast tts = Toast.makeText(context, result.message,
						Toast.LENGTH_LONG);
				tts.show();
			}
		};
	};
}
