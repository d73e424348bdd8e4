package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A goods order placed over HTTP lowers the stock and shows in the member's order list. */
public class BackendOrderTest {

    private Server server;
    private int port;

    @Before
    public void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = Server.start(port);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(String command, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xxapi/index.php?" + command
                + "&t=" + System.currentTimeMillis()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(sc.next());
        }
    }

    private double stock(String key, int goodsId) throws Exception {
        JSONArray goods = post("act=goods_class&op=syncgoods", "version", "0", "key", key, "store_id", "1")
                .getJSONObject("datas").getJSONArray("citems");
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getInt("goods_id") == goodsId) {
                return goods.getJSONObject(i).getDouble("goods_storage");
            }
        }
        throw new AssertionError("goods " + goodsId + " not listed");
    }

    @Test
    public void orderLowersStockAndShowsInOrderList() throws Exception {
        assertEquals(998, post("act=cntlogin", "username", "13800000001", "password", "wrong").getInt("result"));
        JSONObject login = post("act=cntlogin", "username", "13800000001", "password", "123456");
        assertEquals(0, login.getInt("result"));
        String key = login.getJSONObject("datas").getString("key");
        assertEquals(1, login.getJSONObject("datas").getJSONArray("store").getJSONObject(0).getInt("store_id"));
        double before = stock(key, 1);

        JSONObject cart = post("act=Cart&op=index", "action", "addCart", "gs_id", "1", "num", "3", "key", key, "store_id", "1");
        assertEquals("38.40", cart.getJSONObject("datas").getString("totalPrice"));

        JSONObject content = new JSONObject().put("pay_type", 0).put("mergeorder_content",
                new JSONArray().put(new JSONObject().put("storeid", 1).put("address", "8 Fuhua Road")));
        JSONObject placed = post("act=neworder&op=addorder", "content", content.toString(), "key", key, "store_id", "1");
        assertEquals(placed.toString(), 0, placed.getInt("result"));
        JSONObject order = placed.getJSONObject("datas").getJSONArray("mergeorder_content").getJSONObject(0);
        assertEquals(38.4, order.getDouble("totalprice"), 1e-9);

        assertEquals(before - 3, stock(key, 1), 1e-9);
        assertEquals(0, post("act=Cart&op=index", "action", "index", "key", key, "store_id", "1")
                .getJSONObject("datas").getInt("totalNum"));

        JSONArray orders = post("act=order&op=syncdata", "version", "0", "key", key, "store_id", "1")
                .getJSONObject("datas").getJSONArray("citems");
        boolean listed = false;
        for (int i = 0; i < orders.length(); i++) {
            listed |= orders.getJSONObject(i).getInt("order_id") == order.getInt("order_id");
        }
        assertTrue("order in the member's order list", listed);

        assertEquals(999, post("act=order&op=syncdata", "version", "0", "key", "bogus").getInt("result"));
    }
}
