/*
 * Stand-in backend (see Server): the member centre's figures (act=Store&op=getUserIndexData, read by
 * UserCenterFragment2): the member's wallet, credits, coupons, presents and orders at the store, his VIP level by
 * what his finished orders there came to, his recommender, his commission wallet, and the centre's entries the
 * store offers (style_data) by what it has.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class MemberCenterApi {

    private final Db db;
    private final ShopExtraApi extra;

    MemberCenterApi(Server s, ShopExtraApi extra) {
        db = s.db;
        this.extra = extra;
        s.on("Store", "getUserIndexData", this::index);
    }

    private Object index(Server.Req r) throws Exception {
        JSONObject m = r.member(), store = r.store();
        int storeId = store.getInt("store_id"), memberId = m.getInt("id");

        // his orders at the store: the finished ones (state 2) count towards his VIP level and wait for his comment
        double spent = 0;
        int finished = 0;
        for (JSONObject o : db.where("orders", "buyer_id", memberId)) {
            if (o.getInt("storeid") == storeId && o.getInt("order_state") == 2) {
                spent += o.getDouble("totalprice");
                finished++;
            }
        }
        int comments = count("comments", "member_id", memberId, storeId);
        int coupons = 0;
        for (JSONObject c : db.where("member_coupons", "member_id", memberId)) {
            if (c.optInt("store_id") == storeId && c.optInt("state") == 0 && c.optLong("end_time") > Db.now()) {
                coupons++;
            }
        }

        // the highest of the store's levels (cheapest first) that his spending reached, and what the next one needs
        JSONArray levels = store.optJSONArray("vip_levels");
        int level = 0;
        String discount = store.optString("discount", "10");
        double next = 0;
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject v = levels.getJSONObject(i);
            if (spent >= v.getDouble("vip_price")) {
                level = v.getInt("vip_level");
                discount = v.getString("discount");
            } else if (next == 0) {
                next = v.getDouble("vip_price") - spent;
            }
        }

        JSONObject user = new JSONObject().put("balance", Server.money(m.optDouble("platform_balance", 0)))
                .put("sum_score", m.optInt("credits")).put("coupon_num", coupons)
                .put("present_num", count("exchanges", "member_id", memberId, storeId))
                .put("un_evaluation_num", Math.max(0, finished - comments))
                .put("level", String.valueOf(level)).put("vip_values", Server.money(spent)).put("current_discount", discount)
                .put("recommend_id", m.optInt("recommend_id"));
        if (next > 0) {
            user.put("next_need_money", Server.money(next));
        }
        JSONObject recommender = db.byId("members", "id", m.optInt("recommend_id"));
        if (recommender != null) {
            user.put("recommend_member", new JSONObject().put("member_nickname", recommender.optString("member_nickname"))
                    .put("member_name", recommender.getString("username")));
        }
        // the commission wallet: what is left to draw, draws waiting (wallet_state 0) and draws paid out
        double left = 0, drawing = 0, drawn = 0;
        for (JSONObject w : extra.walletRecords(m)) {
            left += w.getDouble("money");
            if (w.optInt("type") == 2) {
                if (w.optInt("wallet_state") == 0) {
                    drawing -= w.getDouble("money");
                } else {
                    drawn -= w.getDouble("money");
                }
            }
        }
        user.put("money_info", new JSONObject().put("un_draw", Server.money(left)).put("drawing", Server.money(drawing)).put("drawed", Server.money(drawn)));

        // the entries: each one the store has something for
        JSONObject grade = db.byId("store_grades", "store_id", storeId);
        boolean threeLevels = grade != null && grade.optInt("levelThreePms") == 1;
        boolean balancePay = store.optInt("balancepay") == 1;
        boolean hasCoupons = !db.where("coupons", "store_id", storeId).isEmpty();
        boolean agent = false;
        for (JSONObject c : db.where("customers", "agent_id", memberId)) {
            agent |= c.optInt("store_id") == storeId;
        }
        JSONObject style = new JSONObject().put("new_show_member_level", flag(levels != null && levels.length() > 0))
                .put("show_fast_balance", flag(balancePay)).put("show_fast_credit", "1").put("show_fast_coupon", flag(hasCoupons))
                .put("show_fast_recommend_member", "1").put("three_ctrl", flag(threeLevels)).put("qian_bao_ctrl", flag(threeLevels))
                .put("menu_coupons", flag(hasCoupons)).put("menu_evaluation", flag(finished > 0)).put("menu_address", "1")
                .put("menu_prize", flag(!db.where("presents", "store_id", storeId).isEmpty()))
                .put("menu_balance", flag(balancePay)).put("menu_collect", "1").put("menu_agent_sign", flag(agent));

        JSONObject datas = new JSONObject().put("user_data", user).put("style_data", style)
                .put("store_data", new JSONObject().put("store_type", String.valueOf(store.optInt("store_type"))))
                .put("store_config", new JSONObject().put("diy_balance_name", store.optString("diy_balance_name")));
        if (levels != null && levels.length() > 0) {
            datas.put("vip_data", new JSONObject().put("list", levels));
        }
        return datas;
    }

    /** The member's rows of a table at one store. */
    private int count(String table, String memberField, int memberId, int storeId) {
        int n = 0;
        for (JSONObject row : db.where(table, memberField, memberId)) {
            if (row.optInt("store_id") == storeId) {
                n++;
            }
        }
        return n;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
