package com.obnovia.xunxin.cnt.qqcg.activity;

import static com.obnovia.xunxin.cnt.qqcg.activity.Member.shownRow;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.tap;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.inDialog;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.logIn;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.nextStarted;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.storeIntent;
import static com.obnovia.xunxin.cnt.qqcg.activity.Member.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import app.bean.AddressBean;
import backend.BackendData;
import com.obnovia.xunxin.cnt.qqcg.util.AddressPreference;

/** The member's delivery addresses (add, edit, choose, delete) from the address list. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Rule
    public final TestRule backend = Member.backendPerTest();

    private static JSONObject address(String street) {
        return BackendData.rows(Member.server, "addresses").stream()
                .filter(a -> street.equals(a.optString("address"))).findFirst().orElse(null);
    }

    /** Taps the place in the area selector's list on show, waiting for the list to offer it. */
    private static void pick(Activity screen, String place) throws InterruptedException {
        View[] row = new View[1];
        waitFor(() -> (row[0] = Member.withText(screen.findViewById(R.id.pager), place)) != null && row[0].isShown());
        assertNotNull(place + " was not offered", row[0]);
        View item = row[0];
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        tap(item);
    }

    /** The row the address list shows for this street, scrolled into view, or null. */
    private static View row(ListView rows, String street) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (street.equals(((AddressBean) rows.getAdapter().getItem(i)).address)) {
                return shownRow(rows, i);
            }
        }
        return null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addressIsAddedEditedChosenAndDeleted() throws Exception {
        logIn("13800000001");
        Intent listIntent = storeIntent(PersonAdressActivity.class).putExtra("come", 0);
        PersonAdressActivity list = Robolectric.buildActivity(PersonAdressActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.address_listview);
        int before = rows.getAdapter().getCount();

        tap(list.findViewById(R.id.add_shouaddress_rl));
        Intent addIntent = nextStarted();
        PersonUpdateAddressActivity add = Robolectric.buildActivity(PersonUpdateAddressActivity.class, addIntent).setup().get();
        assertFalse("the area selector shows before it is asked for", add.findViewById(R.id.area_select_popup).isShown());
        type(add, R.id.member_name_et, "");
        tap(add.findViewById(R.id.save));
        assertEquals(add.getString(R.string.shrbnwk), ShadowToast.getTextOfLatestToast());

        tap(add.findViewById(R.id.area_sellect_rl));
        // China, the only country, is taken at once.
        pick(add, "Guangdong");
        pick(add, "Shenzhen");
        pick(add, "Nanshan");
        type(add, R.id.member_name_et, "Wang Fang");
        type(add, R.id.member_tel_et, "13912340000");
        type(add, R.id.member_address_et, "1 Keyuan Road");
        waitFor(() -> add.<TextView>findViewById(R.id.area_address_tv).getText().toString().contains("Nanshan"));
        tap(add.findViewById(R.id.save));
        tap(inDialog(add.getString(R.string.gxntjdzcgg)));
        JSONObject added = address("1 Keyuan Road");
        assertNotNull("the backend has no new address", added);
        assertEquals("Nanshan", added.getString("area"));
        waitFor(() -> rows.getAdapter().getCount() == before + 1);
        assertEquals(before + 1, rows.getAdapter().getCount());

        // Edit it from its row, choose it, then delete it.
        tap(row(rows, "1 Keyuan Road").findViewById(R.id.address_editor_ll));
        PersonUpdateAddressActivity edit = Robolectric.buildActivity(PersonUpdateAddressActivity.class, nextStarted()).setup().get();
        assertEquals("Wang Fang", ((EditText) edit.findViewById(R.id.member_name_et)).getText().toString());
        type(edit, R.id.member_address_et, "2 Keyuan Road");
        // The screen takes a second save only 500 ms after the first (SystemUtil.isShortIntervalPassed), as a person would.
        Thread.sleep(600);
        tap(edit.findViewById(R.id.save));
        tap(inDialog(edit.getString(R.string.gxnxgdzcgg)));
        assertEquals(added.getInt("address_id"), address("2 Keyuan Road").getInt("address_id"));
        waitFor(() -> row(rows, "2 Keyuan Road") != null);

        tap(row(rows, "2 Keyuan Road").findViewById(R.id.list_item_ll));
        assertEquals(added.getInt("address_id"), AddressPreference.getInstance(UserSession.getInstance().getAccount()).getAddressPos());

        tap(row(rows, "2 Keyuan Road").findViewById(R.id.address_delete_ll));
        tap(inDialog(list.getString(R.string.shanchu)));
        waitFor(() -> rows.getAdapter().getCount() == before);
        assertNull(address("2 Keyuan Road"));
        assertEquals(before, rows.getAdapter().getCount());
    }
}
