/*
 * Settings screen whose options are read from and written to the UserSession singleton. onCreate
 * binds the views, attaches click handlers, then sets the toggle icons and the sound row from the
 * current session flags. Each handler reads UserSession when it is clicked, so changes made
 * through the sound-choice dialog take effect at once. Account rows open other screens, and which
 * screen opens depends on session data. The exit button runs a fixed logout sequence that ends on
 * LoginRegisterActivity.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.store.db.DbManager;
import app.session.AccountManager2;
import app.util.Md5Util;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.data.DatabaseHelper;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

public class SettingActivity extends BaseSearchActivity {
    
    /**
     * Both icons act as toggles: the image is xunxin_open or xunxin_close, matching the vibrate or
     * sound flag in UserSession.
     */
    private ImageView vibrateIcon, soundIcon;
    private TextView soundTag;
    /**
     * soundRow shows the chosen sound type and opens the choice dialog; it is visible only while
     * sound is on.
     */
    private RelativeLayout soundRow;
    private LinearLayout passwordRow, securityRow;
    private  View twoRow, threeRow, fourRow; 
    private Button exitButton;
    private LinearLayout bindTelRow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        SecondTitleBar titleBar = getTitleBar();
        // The title is drawn in white (RGB 255,255,255) on the title bar.
        titleBar.setTitle(getString(R.string.shezhi), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vibrateIcon = (ImageView) findViewById(R.id.vibrate);
        soundIcon = (ImageView) findViewById(R.id.sound);
        soundRow = (RelativeLayout) findViewById(R.id.rl);        
        soundTag = (TextView) findViewById(R.id.soundtag);
        passwordRow = (LinearLayout) findViewById(R.id.residemenu_intro_passwordll);
        securityRow = (LinearLayout) findViewById(R.id.residemenu_intro_mibaoll);
        threeRow = (View) findViewById(R.id.residemenu_intro_threeview);
        fourRow = (View) findViewById(R.id.residemenu_intro_fourview);
        twoRow = (View) findViewById(R.id.residemenu_intro_twoview);
        bindTelRow = (LinearLayout) findViewById(R.id.residemenu_intro_bindtelll);
        exitButton = (Button) findViewById(R.id.exit);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout order: first close every activity except RetainedActivity, then wipe
                // credentials and session data, stop the IM service and close the databases. Only
                // after that does LoginRegisterActivity open and this screen finish.
                XunXinApplication.getInstance().finishActivitiesExcept(RetainedActivity.class);
                // Clears the static AddressPreference instance reference as part of logout.
                AddressPreference.instance = null;
                // The blank password is saved before clearLoginInfo runs, so the stored password
                // is empty even if the login info keeps other fields.
                UserSession.getInstance().setPassword("");
                UserSession.getInstance().save();
                UserSession.getInstance().clearLoginInfo();

                // 清掉session
                AccountManager2.getInstance().getPrefs().edit().clear().commit();
                // The IM disconnect is wrapped so that an exception there is only printed and the
                // databases still close and the login screen still opens.
                try {
                    if (XunXinApplication.getInstance().getImService() != null) {
                        XunXinApplication.getInstance().getImService().disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both databases are closed after the IM disconnect, once nothing in this sequence
                // still needs them.
                DatabaseHelper.closeInstance();
                DbManager.getInstance().closeAll();
                
                Intent intent = newStoreIntent();
                intent.setClass(SettingActivity.this, LoginRegisterActivity.class);
                startActivity(intent);
                // finish() follows startActivity so the login screen replaces this one rather than
                // sitting on top of it.
                finish();
            }
        });
        
        passwordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = newStoreIntent();
                intent.setClass(SettingActivity.this, PersonEditorpassActivity.class);
                startActivity(intent);
            }
        });
        
        securityRow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // true when the stored password hash equals the hash of the login account or phone
                boolean bRet = false;
                // Login type 1 compares the hash against the account and type 2 against the phone.
                // Any other type leaves bRet false. Example: type 1, account "abc", and a stored
                // hash equal to md5("abc") give true.
                if (UserSession.getInstance().getLoginType() == 1) {
                    if (UserSession.getInstance().getPasswordMd5().equals(Md5Util.md5(UserSession.getInstance().getAccount()))) {
                        bRet = true;
                    }
                } else if (UserSession.getInstance().getLoginType() == 2) {
                    if (UserSession.getInstance().getPasswordMd5().equals(Md5Util.md5(UserSession.getInstance().getPhone()))) {
                        bRet = true;
                    }
                }
                // A false result opens PersonComfirmMibaoActivity. A true result, where the
                // password hash equals the hash of the account or phone, opens
                // PersonNewMibaoActivity.
                if (!bRet) {
                    Intent intent = newStoreIntent();
                    intent.setClass(SettingActivity.this, PersonComfirmMibaoActivity.class);
                    SettingActivity.this.startActivity(intent);
                }
                else {
                    Intent intent = newStoreIntent();
                    intent.setClass(SettingActivity.this, PersonNewMibaoActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        bindTelRow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A bound phone that is empty, null or the literal text "null" counts as unbound
                // and opens BindTelActivity. Any other value opens BindTelDetailActivity.
                if (StringUtils2.isEmptyOrNull(UserSession.getInstance().getBindTel()) ||UserSession.getInstance().getBindTel().equals("null")) {
                    Intent intent2 = newStoreIntent();
                    intent2.setClass(SettingActivity.this, BindTelActivity.class);
                    startActivity(intent2);
                } else {
                    Intent intent3 = newStoreIntent();
                    intent3.setClass(SettingActivity.this, BindTelDetailActivity.class);
                    startActivity(intent3);
                    
                }
            }
        });
        // Initial icon states come from the saved flags, so the screen reflects settings from
        // earlier sessions.
        if(UserSession.getInstance().isVibrateOn()){
            vibrateIcon.setImageResource(R.drawable.xunxin_open);
        }else{
            vibrateIcon.setImageResource(R.drawable.xunxin_close);
        }
        if(UserSession.getInstance().isSoundOn()){
            soundIcon.setImageResource(R.drawable.xunxin_open);
            soundRow.setVisibility(View.VISIBLE);
            // twoRow is shown only on this start-up path. The sound toggle below changes soundRow
            // but leaves twoRow as it is.
            twoRow.setVisibility(View.VISIBLE);
            // The tag text is xitongmoren when the system sound is selected and xxtsy otherwise.
            // The dialog rows use the same two strings.
            if(UserSession.getInstance().isSystemSound()){
                soundTag.setText(getString(R.string.xitongmoren));
            }else{
                soundTag.setText(getString(R.string.xxtsy));
            }
        }else{
            soundIcon.setImageResource(R.drawable.xunxin_close);
            soundRow.setVisibility(View.GONE);
        }
        soundRow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the two-choice dialog that sets the system-sound flag and updates
                // soundTag.
                showSexDialog();
            }
        });
        vibrateIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap flips the vibrate flag and swaps the icon. Nothing else on the screen
                // depends on this flag.
                if(UserSession.getInstance().isVibrateOn()){
                    UserSession.getInstance().setVibrateOn(false);
                    vibrateIcon.setImageResource(R.drawable.xunxin_close);
                }else{
                    UserSession.getInstance().setVibrateOn(true);
                    vibrateIcon.setImageResource(R.drawable.xunxin_open);
                }
            }
        });
        soundIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Turning sound off hides soundRow. Turning it on shows the row again and rewrites
                // soundTag, because the choice could have changed in the dialog.
                if(UserSession.getInstance().isSoundOn()){
                    UserSession.getInstance().setSoundOn(false);
                    soundIcon.setImageResource(R.drawable.xunxin_close);
                    soundRow.setVisibility(View.GONE);
                }else{
                    UserSession.getInstance().setSoundOn(true);
                    soundIcon.setImageResource(R.drawable.xunxin_open);
                    soundRow.setVisibility(View.VISIBLE);
                    if(UserSession.getInstance().isSystemSound()){
                        soundTag.setText(getString(R.string.xitongmoren));
                    }else{
                        soundTag.setText(getString(R.string.xxtsy));
                    }
                }
                
            }
        });
    }
    
    /**
     * Inflates the sex_item layout and reuses its two rows as the system-sound and xxtsy choices.
     * The selected1 or selected2 mark shows the current flag. The dialog is built with an
     * AppBaseTheme wrapper context. Either row writes the flag, updates soundTag on this screen
     * and dismisses the dialog.
     */
    private void showSexDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View myView = factory.inflate(R.layout.sex_item, null);
        RelativeLayout rlMan = (RelativeLayout) myView.findViewById(R.id.sex_man_rl);
        RelativeLayout rlWomen = (RelativeLayout) myView.findViewById(R.id.sex_woman_rl);
        TextView tvRow1 = (TextView)myView.findViewById(R.id.tv_row1);
        TextView tvRow2 = (TextView)myView.findViewById(R.id.tv_row2);
        ImageView selected1 = (ImageView)myView.findViewById(R.id.selected1);
        ImageView selected2 = (ImageView)myView.findViewById(R.id.selected2);
        tvRow1.setText(getString(R.string.xitongmoren));
        tvRow2.setText(getString(R.string.xxtsy));
        if(UserSession.getInstance().isSystemSound()){
            selected1.setVisibility(View.VISIBLE);
            selected2.setVisibility(View.GONE);
        }else{
            selected1.setVisibility(View.GONE);
            selected2.setVisibility(View.VISIBLE);
        }
        Context ctw = new ContextThemeWrapper(this, R.style.AppBaseTheme);
        // show() returns the dialog. It is stored as final so both row handlers can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(ctw).setView(myView).show();
        rlMan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rlMan row picks the system default sound. rlWomen below picks the other
                // option.
                soundTag.setText(getString(R.string.xitongmoren));
                UserSession.getInstance().setSystemSound(true);
                dialog.dismiss();
            }
        });
        rlWomen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundTag.setText(getString(R.string.xxtsy));
                UserSession.getInstance().setSystemSound(false);
                dialog.dismiss();
            }
        });
    }
    
}
