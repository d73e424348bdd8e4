package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.bean.WorkSpaceBean;
import app.util.Md5Util;
import backend.BackendData;

/** The member's password, security phone and bound phone, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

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
        tap(forget.findViewById(R.id.yanzhenma));
        type(forget, R.id.register_code, smsCode("13800000002"));
        tap(forget.findViewById(R.id.next));

        LoginNewPassWordActivity newPassword = open(LoginNewPassWordActivity.class, nextStarted());
        type(newPassword, R.id.new_password, "new789");
        type(newPassword, R.id.comfirm_new_password, "new789");
        tap(newPassword.findViewById(R.id.save));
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
        tap(settings().findViewById(R.id.residemenu_intro_passwordll));
        PersonEditorpassActivity change = open(PersonEditorpassActivity.class, nextStarted());
        type(change, R.id.old_password_et, "654321");
        type(change, R.id.store_newpassword_et, "abc789");
        type(change, R.id.store_comfirmpassword_et, "abc789");
        tap(change.findViewById(R.id.store_confirm));
        assertEquals(change.getString(R.string.mimacuowu), ShadowToast.getTextOfLatestToast());

        type(change, R.id.old_password_et, "123456");
        tap(change.findViewById(R.id.store_confirm));
        assertNotNull(inDialog(change.getString(R.string.gxnxgcgg)));
        assertEquals(Md5Util.md5("abc789"), UserSession.getInstance().getPassword());
        assertTrue(passwordWorks("13800000001", "abc789"));
    }

    @Test
    public void securityPhoneIsSetAfterThePasswordIsConfirmed() throws Exception {
        tap(settings().findViewById(R.id.residemenu_intro_mibaoll));
        PersonComfirmMibaoActivity confirm = open(PersonComfirmMibaoActivity.class, nextStarted());
        type(confirm, R.id.passforget_tel, "000000");
        tap(confirm.findViewById(R.id.next));
        assertEquals(confirm.getString(R.string.mimacuowu) + "!", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.passforget_tel, "123456");
        tap(confirm.findViewById(R.id.next));

        PersonNewMibaoActivity newPhone = open(PersonNewMibaoActivity.class, nextStarted());
        type(newPhone, R.id.passforget_tel, "1391234567");
        tap(newPhone.findViewById(R.id.next));
        assertEquals(newPhone.getString(R.string.sjgsbd), ShadowToast.getTextOfLatestToast());
        type(newPhone, R.id.passforget_tel, "13912345678");
        tap(newPhone.findViewById(R.id.next));
        waitFor(newPhone::isFinishing);
        assertEquals(newPhone.getString(R.string.gxnxgmbcg), ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", member(1).getString("member_tel"));
    }

    @Test
    public void phoneNumberIsBoundWithItsSmsCode() throws Exception {
        tap(settings().findViewById(R.id.residemenu_intro_bindtelll));
        BindTelDetailActivity detail = open(BindTelDetailActivity.class, nextStarted());
        tap(detail.findViewById(R.id.changetel_btn));
        BindTelActivity bind = open(BindTelActivity.class, nextStarted());
        type(bind, R.id.bindtel, "13911112222");
        tap(bind.findViewById(R.id.yanzhenma));
        String code = smsCode("13911112222");
        type(bind, R.id.register_code, "000000".equals(code) ? "111111" : "000000");
        tap(bind.findViewById(R.id.next));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("13800000001", member(1).getString("bindtel"));

        type(bind, R.id.register_code, code);
        tap(bind.findViewById(R.id.next));
        assertNotNull(inDialog(bind.getString(R.string.bdsjhmcg)));
        assertEquals("13911112222", member(1).getString("bindtel"));
        assertEquals("13911112222", UserSession.getInstance().getTel());
    }

    /** A command of the logged-in member sent to the backend as the app's requests send it; refused answers fail the test. */
    private static void command(String actOp, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("xunxin.api.port")
                + "/xxapi/index.php?" + actOp).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("key=" + URLEncoder.encode(UserSession.getInstance().getKey(), "UTF-8") + "&" + form)
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(answer.toString(), 0, answer.getInt("result"));
        }
    }

    private static String text(Fragment centre, int id) {
        return ((TextView) centre.getView().findViewById(id)).getText().toString();
    }

    /** The main screen's "mine" tab is the member centre, with the member's figures at his store. */
    @Test
    public void mineTabShowsTheMembersFiguresAndOpensHisCoupons() throws Exception {
        // a member of store 1 whose id is not his store's, recommended by seed member 2
        BackendData.add(Member.server, "members", new JSONObject().put("username", "13800000003")
                .put("password", Md5Util.md5("123456")).put("member_nickname", "Zhao Lei").put("member_tel", "13800000003")
                .put("store_id", 1).put("platform_balance", 37.5).put("credits", 320)
                .put("recommend_id", 2).put("recommend_name", "13800000002"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("13800000003")).setup().get();
        // he takes store 1's two coupons and receives an order of 5 x 12.80 (64 credits; 64.00 of the 50.00 for VIP1)
        command("act=CouponsCenter&op=takeCenterCoupon", "id=1");
        command("act=CouponsCenter&op=takeCenterCoupon", "id=3");
        // he exchanges 200 credits for the tote bag; a prize of a year ago has run out
        command("act=exchange&op=add_exchange", "exchange=" + URLEncoder.encode("{\"present_id\":1}", "UTF-8"));
        BackendData.add(Member.server, "exchanges", new JSONObject().put("member_id", UserSession.getInstance().getMemberId())
                .put("member_name", "13800000003").put("present_id", 1).put("present_name", "Tote bag").put("store_id", 1)
                .put("type", 1).put("day", 30).put("exchange_type", 0).put("exchange_time", System.currentTimeMillis() / 1000 - 365 * 86400L)
                .put("exchange_code", "20250101"));
        CartOrderTest.placeOrderOnServer(1, 5, 0);
        int id = UserSession.getInstance().getMemberId();
        assertTrue(id != 1);
        int order = BackendData.rows(Member.server, "orders").stream().filter(o -> o.optInt("buyer_id") == id).findFirst().get().getInt("order_id");
        command("act=order&op=receive", "orderId=" + order);

        tap(main.mainTabHost.getTabWidget().getChildAt(main.findTabIndex(main.getString(R.string.wode))));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserCenterFragment2);
        Fragment centre = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(centre), centre instanceof UserCenterFragment2);
        waitFor(() -> "184".equals(text(centre, R.id.sum_score_tv)));
        assertEquals("¥37.50", text(centre, R.id.balance_tv));
        assertEquals("184", text(centre, R.id.sum_score_tv));
        assertEquals("2", text(centre, R.id.coupon_num_tv));
        assertEquals("Wang Fang", text(centre, R.id.recommend_member_member_nickname_tv));
        assertEquals(main.getString(R.string.xiang_zhe).replace("{0}", "9.5"), text(centre, R.id.current_discount_tv));
        assertEquals(main.getString(R.string.sjhxxf_y).replace("{0}", "136.00"), text(centre, R.id.next_need_money_tv));

        // the first entry of the grid is his coupons, with their count; it opens his coupons
        GridView grid = centre.getView().findViewById(R.id.grid_view);
        WorkSpaceBean coupons = (WorkSpaceBean) grid.getAdapter().getItem(0);
        assertEquals(main.getString(R.string.wdyhq), coupons.workName);
        assertEquals(2, coupons.workSort);
        // the prize tile counts the prize he can still collect
        String prizes = main.getString(R.string.wdjlp);
        assertEquals(1, java.util.stream.IntStream.range(0, grid.getCount()).mapToObj(i -> (WorkSpaceBean) grid.getAdapter().getItem(i))
                .filter(tile -> prizes.equals(tile.workName)).findFirst().get().workSort);
        // the partner tile takes the store's group name
        String partner = java.text.MessageFormat.format(main.getString(R.string.shenqing_), "Partner");
        assertTrue(partner, java.util.stream.IntStream.range(0, grid.getCount())
                .anyMatch(i -> partner.equals(((WorkSpaceBean) grid.getAdapter().getItem(i)).workName)));
        // The centre takes a tap only 500 ms after the last one (SystemUtil.isShortIntervalPassed), as a person would.
        Thread.sleep(600);
        tap(grid.getChildAt(0));
        Intent opened = nextStarted();
        assertNotNull(opened);
        assertEquals(MemberCouponsActivity.class.getName(), opened.getComponent().getClassName());
        // each of his coupons shows its amount on its card, the currency before the figure, and the store it is of
        MemberCouponsActivity mine = Robolectric.buildActivity(MemberCouponsActivity.class, opened).setup().get();
        ListView valid = mine.findViewById(R.id.valid_list);
        waitFor(() -> valid.getAdapter().getCount() == 2);
        java.util.Set<String> amounts = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = Member.shownRow(valid, i), card = row.findViewById(R.id.coupons_rl);
            assertEquals("XunXin Market Futian", ((TextView) row.findViewById(R.id.store_name)).getText().toString());
            assertTrue(card.isShown() && card.getHeight() > 0);
            assertNotNull(Member.withText(card, "¥"));
            amounts.add(((TextView) card.findViewById(R.id.money_tv)).getText().toString());
        }
        assertEquals(java.util.Set.of("5", "2"), amounts);
    }
}
