/*
 * Shows the signed-in member's stored profile in an editable form and sends the edited values to
 * the server as a seller member update. initViews copies the profile from imManager into
 * memberInfo, which then serves as the baseline for hasChanges when the user backs out. On submit
 * the form values overwrite memberInfo. If an avatar was picked it is uploaded first, and the
 * update request is sent from the upload callback. resultHandler receives the reply, writes the
 * accepted values back into imManager, broadcasts a refresh and closes the screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.SellerBean;
import app.order.http.MemberRequest;
import app.net.ApiResult;
import app.net.FileTransferManager;
import app.net.http.DownloadCallback;
import app.util.ImageUtils;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect.MultiBucketChooserActivity;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Relies on the base class for imManager, getTitleBar, getStoreId and newStoreIntent. initViews
 * must run before any click handler, because every handler reads the views and memberInfo that it
 * sets up.
 */
public class UpdateMemberActivity extends BaseSearchActivity {
    private LinearLayout loadingLayout;
    private Context context;
    private EditText nickEdit;
    private EditText nameEdit;
    private TextView birthdayText;
    private EditText landlineEdit;
    private EditText telEdit;
    private EditText recommendEdit;
    private RelativeLayout avatarLayout;
    private TextView sexText;
    private RelativeLayout sexLayout;
    /**
     * Holds the profile as it stood when the screen opened, with stored "null" strings turned into
     * "". The submit handler overwrites it with form values, so it only stays a valid baseline
     * until a submit is made.
     */
    private SellerBean memberInfo;
    /**
     * Passed to MemberRequest as the message code and checked again in resultHandler, so both
     * sides must use this same value.
     */
    private final int updateRequestCode = 30;
    private DisplayImageOptions imageOptions;
    private ImageView avatarView;
    /**
     * Empty until the chooser returns an image. A non-empty value means a new avatar is pending
     * upload, which makes hasChanges report a change and makes submit upload the file first.
     */
    private String avatarPath = "";

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 is the one pickAvatar starts the chooser with. Other results are
            // ignored.
            if (requestCode == 0x00) {
                // avatar picked from the image chooser
                ArrayList<String> list = data
                        .getStringArrayListExtra(Intent.EXTRA_STREAM);
                // The chooser is started with MaxPic 1, so only the first returned path is used.
                if (list != null && list.size() > 0) {
                    avatarPath = list.get(0);
                    // The local path is turned into a file URI so the same ImageLoader that shows
                    // remote avatars can preview the picked image.
                    ImageLoader.getInstance().displayImage("file:///" + avatarPath, avatarView,
                            imageOptions);
                }
            }
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_sellermember_activity);
        imageOptions = XunXinApplication.getMemberIconOptions();
        context = this;
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes whatever file avatarPath names when the screen is destroyed, whether or not it
        // was uploaded.
        ImageUtils.deleteFile(avatarPath);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes the back key, so the default finish only happens through the
        // explicit finish call or the discard dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges()) {
                showDiscardDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The positive button closes the screen and drops all edits. The negative button only
     * dismisses the dialog and leaves the form as it is.
     */
    private void showDiscardDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this,
                "UpdateMemberActivity", 1);
        dialog.setMessage(getString(R.string.qdyfqxggrzlmw));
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

    private void initTitleBar() {
        final SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.xggrzl), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (hasChanges()) {
                    showDiscardDialog();
                } else {
                    finish();
                }
            }
        });
        // Submit copies every form field into memberInfo before any network call, so memberInfo no
        // longer holds the stored values from here on.
        titleBar.setRightButton(getString(R.string.tijiao),
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The member id is taken from imManager, not from the form.
                        memberInfo.memberId = imManager.getMemberId();
                        memberInfo.memberNickname = nickEdit.getText()
                                .toString().trim();
                        // A nickname that is literally "null" is refused with a toast, and no
                        // request is sent. This matches how initViews treats a stored "null" as a
                        // blank value.
                        if(memberInfo.memberNickname.equals("null")){
                            Toast.makeText(context, R.string.ncbnekdqcxszg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        memberInfo.memberTruename = nameEdit.getText()
                                .toString().trim();
                        memberInfo.memberBirthday = birthdayText.getText()
                                .toString().trim();
                        memberInfo.memberGdtel = landlineEdit.getText()
                                .toString().trim();
                        memberInfo.memberTel = telEdit.getText().toString()
                                .trim();
                        memberInfo.extraInfo = recommendEdit.getText()
                                .toString().trim();
                        // Sex is derived from the label text: the R.string.nan label gives 0 and
                        // any other text gives 1, mirroring the mapping in initViews.
                        if (sexText.getText().toString().trim()
                                .equals(getString(R.string.nan))) {
                            memberInfo.memberSex = 0;
                        } else {
                            memberInfo.memberSex = 1;
                        }

                        // The loading overlay stays visible until resultHandler gets a reply or
                        // the avatar upload fails. Both of those paths hide it.
                        loadingLayout.setVisibility(View.VISIBLE);

                        // 是否需要上传图片
                        if (!StringUtils2.isEmptyOrNull(avatarPath)) {
                            FileTransferManager.getInstance()
                                    .uploadImageFile(avatarPath,
                                            new DownloadCallback() {

                                                @Override
                                                public void onSuccess(
                                                        final Object o) {
                                                    onAvatarUploaded((String) o);
                                                }

                                                public void onAvatarUploaded(
                                                        final String result) {
                                                    // The update is sent only after the upload succeeds,
                                                    // carrying the URL parsed from the upload response
                                                    // as the new avatar.
                                                    memberInfo.memberAvatar = DownloadCallback
                                                            .parseUrl(result);
                                                    // updateRequestCode is the msg.what value that
                                                    // resultHandler handles; a reply with another
                                                    // code only hides the overlay.
                                                    MemberRequest httpRequest = new MemberRequest(
                                                            context,
                                                            resultHandler, updateRequestCode,
                                                            getStoreId());
                                                    httpRequest
                                                            .updateSellerMember(memberInfo);
                                                }

                                                // When the upload fails no update is sent at all.
                                                // The form keeps its edits, so the user can submit
                                                // again.
                                                @Override
                                                public void onFailure(
                                                        final Throwable t,
                                                        final String msg) {
                                                    Toast.makeText(
                                                            UpdateMemberActivity.this,
                                                            R.string.sctxsb,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    loadingLayout
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                        } else {
                            MemberRequest httpRequest = new MemberRequest(
                                    context, resultHandler, updateRequestCode, getStoreId());
                            httpRequest.updateSellerMember(memberInfo);
                        }

                    }
                });
    }

    /**
     * Fills memberInfo and the form from imManager. Stored strings equal to "null" become "", so
     * the baseline and the field text start out equal and hasChanges reports nothing until the
     * user edits.
     */
    private void initViews() {
        memberInfo = new SellerBean();
        avatarView = (ImageView) findViewById(R.id.seller_iv);
        memberInfo.memberAvatar = imManager.getAvatar();
        memberInfo.memberNickname = imManager.getNickname().equals("null") ? "" : imManager.getNickname();
        memberInfo.memberTruename = imManager.getTruename().equals("null") ? "" : imManager.getTruename();
        memberInfo.memberBirthday = imManager.getBirthday().equals("null") ? "" : imManager.getBirthday();
        memberInfo.memberGdtel = imManager.getGdtel().equals("null") ? "" : imManager.getGdtel();
        memberInfo.memberSex = imManager.getSex();
        memberInfo.memberTel = imManager.getTel().equals("null") ? "" : imManager.getTel();
        // extraInfo and extraCount are copied as returned, without the "null" mapping. The form
        // never changes extraCount.
        memberInfo.extraInfo = imManager.getRecommend();
        memberInfo.extraCount = imManager.getExtraCount();
        recommendEdit = (EditText) findViewById(R.id.recommendname_tv);
        ImageLoader.getInstance().displayImage(imManager.getAvatar(), avatarView,
                imageOptions);
        nickEdit = (EditText) findViewById(R.id.seller_nick);
        if(imManager.getNickname().equals("null")){
            nickEdit.setText("");
        }else{
            nickEdit.setText(imManager.getNickname());
        }
        nameEdit = (EditText) findViewById(R.id.seller_name);
        if(imManager.getTruename().equals("null")){
            nameEdit.setText("");
        }else{
            nameEdit.setText(imManager.getTruename());
        }
        birthdayText = (TextView) findViewById(R.id.seller_birthday);
        if(imManager.getBirthday().equals("null")){
            birthdayText.setText("");
        }else{
            birthdayText.setText(imManager.getBirthday());
        }
        birthdayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
        landlineEdit = (EditText) findViewById(R.id.seller_gdtel);
        if(imManager.getGdtel().equals("null")){
            landlineEdit.setText("");
        }else{
            landlineEdit.setText(imManager.getGdtel());
        }
        telEdit = (EditText) findViewById(R.id.seller_tel);
        if(imManager.getTel().equals("null")){
            telEdit.setText("");
        }else{
            telEdit.setText(imManager.getTel());
        }
        sexText = (TextView) findViewById(R.id.seller_sex);
        if (imManager.getSex() == 0) {
            sexText.setText(getString(R.string.nan));
        } else {
            sexText.setText(getString(R.string.nv));
        }
        sexLayout = (RelativeLayout) findViewById(R.id.seller_rl4);
        avatarLayout = (RelativeLayout) findViewById(R.id.seller_rl1);
        loadingLayout = (LinearLayout) findViewById(R.id.myloading_ly);

        avatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickAvatar();
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        // A stored recommend value is shown but disabled, so it cannot be edited here once set. A
        // blank or "null" value leaves the field empty and editable.
        if(imManager.getRecommend().equals("null") || StringUtils2.isEmptyOrNull(imManager.getRecommend())){
            recommendEdit.setText("");
        }else{
            recommendEdit.setText(imManager.getRecommend());
            recommendEdit.setEnabled(false);
        }
    }

    /**
     * Compares trimmed field text against the baseline in memberInfo, then the sex label mapped to
     * 0 or 1, then whether an avatar was picked. For example, a baseline nickname "Tom" and field
     * text "Tom " trim to the same string, so they are not a change.
     */
    private boolean hasChanges() {
        if (!memberInfo.memberNickname.equals(nickEdit.getText().toString()
                .trim())) {
            return true;
        }
        if (!memberInfo.memberTruename.equals(nameEdit.getText().toString()
                .trim())) {
            return true;
        }
        if (!memberInfo.memberBirthday.equals(birthdayText.getText().toString()
                .trim())) {
            return true;
        }
        if (!memberInfo.memberGdtel.equals(landlineEdit.getText().toString()
                .trim())) {
            return true;
        }
        if (!memberInfo.memberTel.equals(telEdit.getText().toString().trim())) {
            return true;
        }

        int sex;
        if (sexText.getText().toString().equals(getString(R.string.nan))) {
            sex = 0;
        } else {
            sex = 1;
        }
        if (memberInfo.memberSex != sex) {
            return true;
        }

        if (!StringUtils2.isEmptyOrNull(avatarPath)) {
            return true;
        }

        return false;
    }

    /**
     * Opens the image chooser with request code 0, which onActivityResult matches, and limits the
     * pick to one photo.
     */
    private void pickAvatar() {
        Intent intent = new Intent(context, MultiBucketChooserActivity.class);
        intent.putExtra("key_bucket_type", 1);
        intent.putExtra("key_activity_type", "activity_start_for_result");
        intent.putExtra("title", getString(R.string.wodetouxiang));
        intent.putExtra("MaxPic", 1);
        intent.putExtra("PhotoZoom", true);
        startActivityForResult(intent, 0);
    }

    /**
     * The picker opens on today's date, not on the current birthday. DatePicker months are
     * zero-based, so one is added and no zero padding is applied: 5 March 1990 arrives as
     * monthOfYear 2 and is shown as "1990-3-5".
     */
    private void showBirthdayPicker() {
        Calendar c = Calendar.getInstance();

        ContextThemeWrapper ctw = new ContextThemeWrapper(this,
                R.style.AppBaseTheme);

        new DatePickerDialog(ctw, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                birthdayText.setText(year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Marks the current label's option and updates only the label when an option is tapped.
     * memberInfo is not touched until submit.
     */
    protected void showSexDialog() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.sex_item, null);
        RelativeLayout manLayout = (RelativeLayout) view
                .findViewById(R.id.sex_man_rl);
        RelativeLayout womanLayout = (RelativeLayout) view
                .findViewById(R.id.sex_woman_rl);
        ImageView manSelectIV = (ImageView) view
                .findViewById(R.id.selected1);
        ImageView womanSelectIV = (ImageView) view
                .findViewById(R.id.selected2);
        if (sexText.getText().toString().equals(getString(R.string.nan))) {
            manSelectIV.setVisibility(View.VISIBLE);
            womanSelectIV.setVisibility(View.GONE);
        } else {
            manSelectIV.setVisibility(View.GONE);
            womanSelectIV.setVisibility(View.VISIBLE);
        }
        // This themed wrapper shadows the context field within this method only.
        ContextThemeWrapper context = new ContextThemeWrapper(this,
                R.style.AppBaseTheme);
        final AlertDialog sexDialog = new AlertDialog.Builder(context).setView(
                view).show();
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText(getString(R.string.nan));
                sexDialog.dismiss();
            }
        });
        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText(getString(R.string.nv));
                sexDialog.dismiss();
            }
        });

    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it handles
     * messages on the looper of the thread that constructed the activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Bundle bundle = msg.getData();
            ApiResult result = (ApiResult) bundle
                    .getSerializable("result");
            // The overlay is hidden for every reply, including ones whose code is not
            // updateRequestCode.
            loadingLayout.setVisibility(View.GONE);
            if (msg.what == updateRequestCode) {
                // Assumes the request always puts an ApiResult under the "result" key.
                if (result.isSuccess()) {

                    // 通知修改

                    imManager.setAvatar(memberInfo.memberAvatar);
                    // Only after the server accepts the update are the submitted values copied
                    // into imManager and persisted with save(). A rejected update leaves the
                    // stored profile unchanged.
                    imManager.setBirthday(memberInfo.memberBirthday);
                    imManager.setGdtel(memberInfo.memberGdtel);
                    imManager.setNickname(memberInfo.memberNickname);
                    imManager.setTruename(memberInfo.memberTruename);
                    imManager.setTel(memberInfo.memberTel);
                    imManager.setGdtel(memberInfo.memberGdtel);
                    imManager.setSex(memberInfo.memberSex);
                    imManager.setRecommend(memberInfo.extraInfo);
                    imManager.save();

                    // Other components listening for this refreshMember action can reload the
                    // member profile. The intent is built by newStoreIntent before the action is
                    // set.
                    Intent action = newStoreIntent();
                    action.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
                    sendBroadcast(action);

                    Toast.makeText(context, R.string.xiugaichenggong,
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // On failure the server's message is shown, and the screen stays open with the
                    // edits still in the form.
                    Toast.makeText(context, result.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
