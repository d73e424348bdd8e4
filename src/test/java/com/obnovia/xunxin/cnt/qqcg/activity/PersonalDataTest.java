package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendData;

/** The member edits the profile (nickname and sex) and saves it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    @Test
    public void profileIsEditedAndSaved() throws Exception {
        logIn("13800000001");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class, storeIntent(PersonalDataActivity.class)).setup().get();
        ListView rows = data.findViewById(R.id.lv_datas);
        // Li Ming is shown as the man he is (the app's sex 0)
        assertEquals(data.getString(R.string.nan), ((TextView) rows.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_content)).setText("Xiao Li");
        tap(rows.getChildAt(2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman_rl));
        // the phone row is named as the bind-phone screen it opens
        assertEquals(data.getString(R.string.sjhmbd), ((TextView) rows.getChildAt(5).findViewById(R.id.tv_set_item)).getText().toString());
        tap(rows.getChildAt(5));
        assertEquals(BindTelDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(data.findViewById(R.id.title_right));

        waitFor(data::isFinishing);
        assertEquals(data.getString(R.string.xiugaichenggong), ShadowToast.getTextOfLatestToast());
        JSONObject member = BackendData.rows(Member.server, "members").get(0);
        assertEquals("Xiao Li", member.getString("member_nickname"));
        assertEquals("1", member.getString("member_sex"));
        assertEquals("Xiao Li", UserSession.getInstance().getNickname());
        assertEquals(1, UserSession.getInstance().getGender());
    }

    /** A letter of the nickname taken out and typed back leaves the nickname whole: that is what is saved. */
    @Test
    public void nicknameTypedBackIsSavedWhole() throws Exception {
        logIn("13800000001");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class, storeIntent(PersonalDataActivity.class)).setup().get();
        EditText nickname = ((ListView) data.findViewById(R.id.lv_datas)).getChildAt(1).findViewById(R.id.et_content);
        String name = nickname.getText().toString();
        nickname.setText(name.substring(0, name.length() - 1));
        nickname.setText(name);
        tap(data.findViewById(R.id.title_right));

        waitFor(data::isFinishing);
        assertEquals(name, BackendData.rows(Member.server, "members").get(0).getString("member_nickname"));
    }
}
