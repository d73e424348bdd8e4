package app.session;

import static org.junit.Assert.assertEquals;

import app.bean.StoreBean;
import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What one screen stores in the preferences, the next one (or the next start) reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorePreferencesTest {

    @Before
    public void setUp() throws Exception {
        restart();
    }

    /** Drops the in-memory singletons, as a new start of the app does; the preference files stay. */
    private static void restart() throws Exception {
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AccountManager2.instance = null;
        UserSession.init(RuntimeEnvironment.getApplication());
        AccountManager2.setContext(RuntimeEnvironment.getApplication());
    }

    private static StoreBean store(String distanceInfo) throws Exception {
        JSONObject json = new JSONObject().put("store_id", 3).put("store_name", "Fuhua Store")
                .put("store_tel", "0755-8888").put("longitude", 114.05).put("latitude", 22.54)
                .put("sendmoney", 6.5).put("member_discount", "9.5");
        if (distanceInfo != null) {
            json.put("distance_info", distanceInfo);
        }
        return new StoreBean(json);
    }

    @Test
    public void deliveryFeeFollowsTheDistanceBand() throws Exception {
        // Given out of order: the ranges are sorted by distance, then by "ismore".
        JSONArray ranges = new JSONArray()
                .put(new JSONObject().put("distance", 1000).put("money", 12).put("ismore", 1))
                .put(new JSONObject().put("distance", 500).put("money", 5))
                .put(new JSONObject().put("distance", 1000).put("money", 8))
                .put(new JSONObject().put("distance", 300).put("money", 3));
        AccountManager2 prefs = AccountManager2.getInstance();
        prefs.saveStoreInfo(store(null));
        assertEquals("flat fee without distance ranges", "6.5", prefs.calculateDeliveryFee());
        prefs.saveStoreInfo(store(ranges.toString()));
        assertEquals(300, prefs.getDistanceRanges().get(0).distance);
        assertEquals(1, prefs.getDistanceRanges().get(3).isMore);

        UserSession session = UserSession.getInstance();
        session.setLongitude(114.05);
        // Due north of the store: 0.001 degree of latitude is about 110 m.
        double[] north = {0.002, 0.004, 0.008, 0.02};
        String[] fee = {"3.0", "5.0", "8.0", "12.0"};
        for (int i = 0; i < north.length; i++) {
            session.setLatitude(22.54 + north[i]);
            assertEquals("at +" + north[i], fee[i], prefs.calculateDeliveryFee());
        }

        // Fewer than four ranges charge nothing.
        prefs.saveStoreInfo(store(new JSONArray().put(new JSONObject().put("distance", 300).put("money", 3)).toString()));
        session.setLatitude(22.54);
        assertEquals("0.0", prefs.calculateDeliveryFee());
    }

    /** A store with a fifth, nearer range still charges its beyond-1000 fee far away. */
    @Test
    public void aFarMemberPaysTheBeyond1000FeeWhenTheStoreHasAnExtraRange() throws Exception {
        JSONArray ranges = new JSONArray()
                .put(new JSONObject().put("distance", 200).put("money", 2))
                .put(new JSONObject().put("distance", 300).put("money", 3))
                .put(new JSONObject().put("distance", 500).put("money", 5))
                .put(new JSONObject().put("distance", 1000).put("money", 8))
                .put(new JSONObject().put("distance", 1000).put("money", 12).put("ismore", 1));
        AccountManager2 prefs = AccountManager2.getInstance();
        prefs.saveStoreInfo(store(ranges.toString()));
        UserSession.getInstance().setLongitude(114.05);
        UserSession.getInstance().setLatitude(22.54 + 0.02);
        assertEquals("12.0", prefs.calculateDeliveryFee());
    }
}
