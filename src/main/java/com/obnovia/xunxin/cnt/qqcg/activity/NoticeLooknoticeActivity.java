/*
 * Displays one notice passed in the "noticebean" intent extra. The title and content go into both
 * read-only text views and edit fields, and the creation time is shown whole and split into month,
 * day, hour and minute views. Leaving by the title-bar back button or the back key finishes
 * straight away, unless editMode is 1 and the trimmed title or content differs from the notice, in
 * which case a confirmation dialog asks first. resultHandler takes an update result: on success it
 * broadcasts a refresh action and shows a dialog that closes the screen; on failure it shows a
 * toast. initViews must run before bindNoticeData, which writes into those views.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.Notice;
import app.net.ApiResult;
import app.util.DateUtil;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.NoticeCenterService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.Date;

public class NoticeLooknoticeActivity extends BaseSearchActivity {

    private TextView infoText;
    private TextView createTimeText;
    private TextView contentText;
    private TextView monthText;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private Notice noticeBean;
    /**
     * Passed to every ConfirmDialog this activity creates.
     */
    private String dialogTag = "NoticeLooknoticeActivity";
    private EditText titleEdit;
    private EditText connectEdit;
    private LinearLayout wait;

    /**
     * Only the value 1 makes the back handlers compare the edits against the notice; it starts at
     * 0.
     */
    private int editMode = 0;
    private NoticeCenterService noticeService = null;


    /**
     * Reads the ApiResult stored under "result". The waiting view is hidden on both outcomes, and
     * success broadcasts the refresh-notice action through a store intent.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApiResult result = (ApiResult) msg.getData().getSerializable("result");
            if (result.isSuccess()) {
                Intent intent2 = newStoreIntent();
                intent2.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshNotice");
                NoticeLooknoticeActivity.this.sendBroadcast(intent2);
                wait.setVisibility(View.GONE);
                showUpdateSuccessDialog();
            } else {
                wait.setVisibility(View.GONE);
                Toast.makeText(NoticeLooknoticeActivity.this, R.string.ggggsb, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * 数据加载UI 初始化
     */
    private void bindNoticeData() {
        noticeBean = new Notice();
        // The notice comes from the launching intent; its title and content must be non-null,
        // since toString and later trim are called on them.
        noticeBean = (Notice) this.getIntent().getSerializableExtra("noticebean");
        infoText.setText(noticeBean.title.toString());
        contentText.setText(noticeBean.content.toString());

        titleEdit.setText(noticeBean.title.toString());
        connectEdit.setText(noticeBean.content.toString());

        // createTime is in epoch seconds and is shown to the minute here.
        String createTime = DateUtil.formatEpochSeconds(noticeBean.createTime, "yyyy-MM-dd HH:mm");
        createTimeText.setText(createTime);
        String sendTime = DateUtil.formatEpochSeconds(noticeBean.createTime, "yyyy-MM-dd HH:mm:ss");
        // Turning colons and the space into hyphens splits the timestamp into seven parts: year,
        // month, day, hour, minute and second. Indices 1 to 4 therefore give month, day, hour and
        // minute.
        String timeType = sendTime.replaceAll(":", "-").replaceAll(" ", "-");
        String[] mm = timeType.split("-");
        monthText.setText(mm[1]);
        dayText.setText(mm[2]);
        hourText.setText(mm[3]);
        minuteText.setText(mm[4]);
        noticeService = new NoticeCenterService(this, null);
        logCurrentTime();
    }

    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.newnotice_title_et);
        connectEdit = (EditText) findViewById(R.id.newnotice_conntect_et);
        infoText = (TextView) findViewById(R.id.notice_lookinfo_tv);
        createTimeText = (TextView) findViewById(R.id.notice_lookcreatetime_tv);
        contentText = (TextView) findViewById(R.id.notice_lookcontent_tv);
        // Lets long notice content scroll inside its text view.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        monthText = (TextView) findViewById(R.id.notice_time_mouth);
        dayText = (TextView) findViewById(R.id.notice_time_day);
        hourText = (TextView) findViewById(R.id.notice_time_hour);
        minuteText = (TextView) findViewById(R.id.notice_time_minute);
        // The waiting overlay comes from the base activity and is hidden again in resultHandler.
        wait = getXunxinWaiting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_looknotice_activity);
        SecondTitleBar secondTitleBar = getTitleBar();
        secondTitleBar.setTitle(getString(R.string.gonggao), Color.rgb(255, 255, 255));
        secondTitleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The edits count as unchanged only if both the trimmed title and the trimmed
                // content equal the notice's.
                if (editMode == 1) {
                    if (noticeBean.title.trim().equals(titleEdit.getText().toString().trim()) && noticeBean.content.trim().equals(connectEdit.getText().toString().trim())) {
                        finish();
                    } else {
                        showExitConfirmDialog();
                    }
                } else {
                    finish();
                }

            }
        });
        initViews();
        bindNoticeData();
        initListeners();
        logCurrentTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside edit mode nothing extra happens here. super.onKeyDown still runs afterwards for
        // every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {        //返回键
            if (editMode == 1) {
                if (noticeBean.title.trim().equals(titleEdit.getText().toString().trim()) && noticeBean.content.trim().equals(connectEdit.getText().toString().trim())) {
                    finish();
                } else {
                    showExitConfirmDialog();
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /*退出编辑确认框*/
    private void showExitConfirmDialog() {
        // The confirm button closes the activity and drops the edits; the cancel button only
        // dismisses the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(NoticeLooknoticeActivity.this, dialogTag, 1);

        dialog.setMessage(getString(R.string.qdfqxgggw));
        dialog.setTitle("");
        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                 /*点击确定按钮放弃编辑，返回公告列表*/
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
     * Has only a confirm button, and confirming closes the activity after a successful update.
     */
    private void showUpdateSuccessDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(NoticeLooknoticeActivity.this, dialogTag, 1);

        dialog.setMessage(getString(R.string.gxnxgggcgg));
        dialog.setTitle("");
        dialog.setPositiveButton(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                finish();
            }
        }, R.string.queding);

        dialog.show();
    }

    public void logCurrentTime() {
        String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        date = date.replaceAll(":", "-").replaceAll(" ", "-");
        String[] mm = date.split("-");
    }

    private void initListeners() {

    }
}
