package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.inDialog;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.passwordWorks;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.smsCode;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.Md5Util;
import backend.BackendData;

/** Issue 8: the member's password, security phone and bound phone, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest {

    @Before
    public void start() throws Exception {
        Member.startBackend();
    }

    @After
    public void stop() {
        Member.server.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull("no screen was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginPassForgetActivity forget = Robolectric.buildActivity(LoginPassForgetActivity.class).setup().get();
        type(forget, R.id.passforget_tel, "13800000002");
        forget.findViewById(R.id.yanzhenma).performClick();
        type(forget, R.id.register_code, smsCode("13800000002"));
        forget.findViewById(R.id.next).performClick();

        LoginNewPassWordActivity newPassword = open(LoginNewPassWordActivity.class, nextStarted());
        type(newPassword, R.id.new_password, "new789");
        type(newPassword, R.id.comfirm_new_password, "new789");
        newPassword.findViewById(R.id.save).performClick();
        assertNotNull(inDialog(newPassword.getString(R.string.gxnxgmmcgg)));
        assertTrue(passwordWorks("13800000002", "new789"));
        assertFalse(passwordWorks("13800000002", "123456"));
    }

    private static SettingActivity settings() throws Exception {
        logIn("13800000001");
        return Robolectric.buildActivity(SettingActivity.class, storeIntent(SettingActivity.class)).setup().get();
    }

    private static JSONObject member(int id) {
        return BackendData.rows(Member.server, "members").stream().filter(m -> m.optInt("id") == id).findFirst().get();
    }

    @Test
    public void passwordIsChangedAfterTheOldOneIsChecked() throws Exception {
        settings().findViewById(R.id.residemenu_intro_passwordll).performClick();
        PersonEditorpassActivity change = open(PersonEditorpassActivity.class, nextStarted());
        type(change, R.id.old_password_et, "654321");
        type(change, R.id.store_newpassword_et, "abc789");
        type(change, R.id.store_comfirmpassword_et, "abc789");
        change.findViewById(R.id.store_confirm).performClick();
        assertEquals(change.getString(R.string.mimacuowu), ShadowToast.getTextOfLatestToast());

        type(change, R.id.old_password_et, "123456");
        change.findViewById(R.id.store_confirm).performClick();
        assertNotNull(inDialog(change.getString(R.string.gxnxgcgg)));
        assertEquals(Md5Util.md5("abc789"), UserSession.getInstance().getPassword());
        assertTrue(passwordWorks("13800000001", "abc789"));
    }

    @Test
    public void securityPhoneIsSetAfterThePasswordIsConfirmed() throws Exception {
        settings().findViewById(R.id.residemenu_intro_mibaoll).performClick();
        PersonComfirmMibaoActivity confirm = open(PersonComfirmMibaoActivity.class, nextStarted());
        type(confirm, R.id.passforget_tel, "000000");
        confirm.findViewById(R.id.next).performClick();
        assertEquals(confirm.getString(R.string.mimacuowu) + "!", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.passforget_tel, "123456");
        confirm.findViewById(R.id.next).performClick();

        PersonNewMibaoActivity newPhone = open(PersonNewMibaoActivity.class, nextStarted());
        type(newPhone, R.id.passforget_tel, "1391234567");
        newPhone.findViewById(R.id.next).performClick();
        assertEquals(newPhone.getString(R.string.sjgsbd), ShadowToast.getTextOfLatestToast());
        type(newPhone, R.id.passforget_tel, "13912345678");
        newPhone.findViewById(R.id.next).performClick();
        waitFor(newPhone::isFinishing);
        assertEquals(newPhone.getString(R.string.gxnxgmbcg), ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", member(1).getString("member_tel"));
    }

    @Test
    public void phoneNumberIsBoundWithItsSmsCode() throws Exception {
        settings().findViewById(R.id.residemenu_intro_bindtelll).performClick();
        BindTelDetailActivity detail = open(BindTelDetailActivity.class, nextStarted());
        detail.findViewById(R.id.changetel_btn).performClick();
        BindTelActivity bind = open(BindTelActivity.class, nextStarted());
        type(bind, R.id.bindtel, "13911112222");
        bind.findViewById(R.id.yanzhenma).performClick();
        String code = smsCode("13911112222");
        type(bind, R.id.register_code, "000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.next).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("13800000001", member(1).getString("bindtel"));

        type(bind, R.id.register_code, code);
        bind.findViewById(R.id.next).performClick();
        assertNotNull(inDialog(bind.getString(R.string.bdsjhmcg)));
        assertEquals("13911112222", member(1).getString("bindtel"));
        assertEquals("13911112222", UserSession.getInstance().getTel());
    }
}
