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

        // his VIP grade at the store; his finished orders there wait for his comment
        JSONObject vip = grade(db, store, memberId);
        double spent = vip.getDouble("vip_values");
        int finished = vip.getInt("finished");
        int comments = count("comments", "member_id", memberId, storeId);
        int coupons = 0;
        for (JSONObject c : db.where("member_coupons", "member_id", memberId)) {
            if (c.optInt("store_id") == storeId && c.optInt("state") == 0 && c.optLong("end_time") > Db.now()) {
                coupons++;
            }
        }

        JSONArray levels = store.optJSONArray("vip_levels");
        JSONObject user = new JSONObject().put("balance", Server.money(m.optDouble("platform_balance", 0)))
                .put("sum_score", m.optInt("credits")).put("coupon_num", coupons)
                .put("present_num", presents(memberId, storeId))
                .put("un_evaluation_num", Math.max(0, finished - comments))
                .put("level", String.valueOf(vip.getInt("level"))).put("vip_values", Server.money(spent)).put("current_discount", vip.getString("member_discount"))
                .put("recommend_id", m.optInt("recommend_id"));
        user.put("next_need_money", Server.money(vip.getDouble("next")));
        JSONObject recommender = db.byId("members", "id", m.optInt("recommend_id"));
        if (recommender != null) {
            user.put("recommend_member", new JSONObject().put("member_nickname", recommender.optString("member_nickname"))
                    .put("member_name", recommender.getString("username")));
        }
        // the commission wallet: what is left to draw, draws (type 3) waiting (wallet_state 0) and draws paid out
        double drawing = 0, drawn = 0;
        for (JSONObject w : extra.walletRecords(m)) {
            if (w.optInt("type") == 3) {
                if (w.optInt("wallet_state") == 0) {
                    drawing += w.getDouble("money");
                } else {
                    drawn += w.getDouble("money");
                }
            }
        }
        user.put("money_info", new JSONObject().put("un_draw", Server.money(extra.undrawn(m))).put("drawing", Server.money(drawing)).put("drawed", Server.money(drawn)));

        // the entries: each one the store has something for, those of its setting (centre_entries) that its grade allows
        JSONObject grade = db.byId("store_grades", "store_id", storeId);
        boolean threeLevels = grade != null && grade.optInt("levelThreePms") == 1;
        boolean commission = grade != null && grade.optInt("commission") == 1;
        boolean balancePay = store.optInt("balancepay") == 1;
        boolean hasCoupons = !db.where("coupons", "store_id", storeId).isEmpty();
        boolean agent = false;
        for (JSONObject c : db.where("customers", "agent_id", memberId)) {
            agent |= c.optInt("store_id") == storeId;
        }
        JSONObject style = new JSONObject().put("new_show_member_level", flag(levels != null && levels.length() > 0))
                .put("show_fast_balance", flag(balancePay)).put("show_fast_credit", flag(on(store, "show_fast_credit"))).put("show_fast_coupon", flag(hasCoupons))
                .put("show_fast_recommend_member", flag(on(store, "show_fast_recommend_member"))).put("three_ctrl", flag(threeLevels)).put("qian_bao_ctrl", flag(threeLevels))
                .put("menu_coupons", flag(hasCoupons)).put("menu_evaluation", flag(finished > 0)).put("menu_address", flag(on(store, "menu_address")))
                .put("menu_prize", flag(!db.where("presents", "store_id", storeId).isEmpty()))
                .put("menu_balance", flag(balancePay)).put("menu_collect", flag(on(store, "menu_collect"))).put("menu_agent_sign", flag(agent));
        // the commission entries and the pages (WebPages) they open: his sales, commissions, invited members, team, partner page
        String pages = r.server.address() + "/index.php?";
        String sales = pages + "m=Service&c=User&a=myAchievement", commissions = pages + "c=Distribution&a=getAchievement";
        String invited = pages + "m=Service&c=User&a=myExtension", team = pages + "c=Distribution&a=mygroup";
        String partner = pages + "c=Partner&a=index&sid=" + storeId;
        // he shows as the store's agent (diy_group_name) once he has invited a member
        boolean inviter = !db.where("members", "recommend_id", memberId).isEmpty();
        user.put("agent_desc", store.optString("diy_group_name"));
        style.put("show_member_agent", flag(commission && inviter && on(store, "show_member_agent")))
                .put("ye_ji_ctrl", flag(threeLevels && on(store, "ye_ji_ctrl"))).put("ye_ji_url_1", sales).put("ye_ji_url_2", commissions)
                .put("ye_ji_url_3", commissions).put("ye_ji_url_4", commissions)
                .put("tuan_dui_ctrl", flag(threeLevels && on(store, "tuan_dui_ctrl"))).put("tuan_dui_code_url", partner)
                .put("tuan_dui_url_1", invited).put("tuan_dui_url_2", team).put("tuan_dui_url_3", team).put("tuan_dui_url_4", team)
                .put("menu_extension", flag(commission && on(store, "menu_extension"))).put("menu_extension_url", invited)
                .put("menu_achievement", flag(commission && on(store, "menu_achievement"))).put("menu_achievement_url", sales)
                .put("menu_apply_partner", flag(commission && on(store, "menu_apply_partner"))).put("menu_apply_partner_url", partner);

        JSONObject datas = new JSONObject().put("user_data", user).put("style_data", style)
                .put("store_data", new JSONObject().put("store_type", String.valueOf(store.optInt("store_type")))
                        .put("diy_group_name", store.opt("diy_group_name")))
                .put("store_config", new JSONObject().put("diy_balance_name", store.optString("diy_balance_name")));
        if (levels != null && levels.length() > 0) {
            datas.put("vip_data", new JSONObject().put("list", levels));
        }
        return datas;
    }

    /**
     * The member's VIP grade at the store, by what his finished orders (state 2) there came to (vip_values, finished):
     * the highest of the store's levels (cheapest first) that his spending reached as level and its discount as
     * member_discount (level 0 and the store's discount below the first), and what the next one needs.
     */
    static JSONObject grade(Db db, JSONObject store, int memberId) throws Exception {
        double spent = 0;
        int finished = 0;
        for (JSONObject o : db.where("orders", "buyer_id", memberId)) {
            if (o.getInt("storeid") == store.getInt("store_id") && o.getInt("order_state") == 2) {
                spent += o.getDouble("totalprice");
                finished++;
            }
        }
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
        return new JSONObject().put("level", level).put("member_discount", discount).put("vip_values", spent)
                .put("finished", finished).put("next", next);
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

    /** His presents at the store not yet collected and within their days, as ExchangeDao.getExchangeNum counts them. */
    private int presents(int memberId, int storeId) {
        int n = 0;
        for (JSONObject e : db.where("exchanges", "member_id", memberId)) {
            n += e.optInt("store_id") == storeId && (e.optInt("type") == 0 || e.optInt("type") == 1) && e.optInt("exchange_type") == 0
                    && Db.now() <= e.optLong("exchange_time") + e.optInt("day") * 86400L ? 1 : 0;
        }
        return n;
    }

    /** Whether the store's setting turns a centre entry on. */
    private static boolean on(JSONObject store, String entry) {
        JSONArray entries = store.optJSONArray("centre_entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (entry.equals(entries.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }
}
