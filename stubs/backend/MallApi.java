/*
 * Stand-in backend (see Server): a mall channel's store types and stores (and those a member visited), its marketing
 * activities and their goods, the ads stores run around their position (shown by other stores' apps) and the
 * transition ad the splash shows.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class MallApi {

    private final Db db;

    MallApi(Server s) {
        db = s.db;
        // the channel's store types (all of them each time) and its stores changed since the version
        s.on("store", "getStoreTypeMall", r -> db.sync("store_types", "channel_id", r.id("channel_id"), null, "store_type_id", false));
        s.on("store", "getAllStoreMall", r -> db.sync("stores", "channel_id", r.id("channel_id"), r.str("version"), "store_id", false));
        // the member's footprints: the stores of this store's channel he joined or ordered from
        s.on("store", "oftenchannelstore", r -> {
            JSONObject m = r.member();
            java.util.Set<Integer> ids = new java.util.LinkedHashSet<>();
            for (JSONObject sm : db.where("store_members", "member_id", m.getInt("id"))) {
                ids.add(sm.getInt("store_id"));
            }
            for (JSONObject o : db.where("orders", "buyer_id", m.getInt("id"))) {
                ids.add(o.getInt("storeid"));
            }
            JSONArray out = new JSONArray();
            for (int id : ids) {
                JSONObject st = db.byId("stores", "store_id", id);
                if (st != null && st.optInt("channel_id") == r.store().optInt("channel_id")) {
                    out.put(StoreApi.near(st, r));
                }
            }
            return out;
        });
        // the channel's activities (which goods, of which kind, in which order); ditems: removed activities
        s.on("active_case", "sync_active", r -> db.sync("actives", "channel_id", r.id("channel_id"), r.str("version"), "active_id", true));
        // the activities' goods as they are now, with their store's name and the timed sale they are on in it
        s.on("active_case", "sync_goods", r -> {
            JSONArray ids = new JSONArray(r.str("content").isEmpty() ? "[]" : r.str("content"));
            JSONArray citems = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject g = ids.getString(i).matches("\\d+") ? db.byId("goods", "goods_id", Long.parseLong(ids.getString(i))) : null;
                if (g == null) {
                    continue;
                }
                JSONObject item = new JSONObject(g.toString());
                JSONObject st = db.byId("stores", "store_id", g.getInt("store_id"));
                item.put("store_name", st == null ? "" : st.optString("store_name"));
                for (JSONObject sale : db.where("sales", "gid", g.getInt("goods_id"))) {
                    if (sale.optInt("storeid") == g.getInt("store_id")) {
                        for (String k : new String[]{"sales_id", "newprice", "start_time", "end_time", "islongtime", "num", "sales_num"}) {
                            item.put(k, sale.opt(k));
                        }
                    }
                }
                citems.put(item);
            }
            return new JSONObject().put("citems", citems);
        });
        // the running ads (state 1, money left) of other stores whose circle takes in this store, and this store's
        // banner and zone slots for them ("|" = none)
        s.on("ad_case", "getnearad", r -> {
            JSONObject st = r.store();
            JSONArray ads = new JSONArray();
            for (JSONObject ad : running()) {
                if (ad.getInt("store_id") != st.getInt("store_id") && Db.distance(ad.getDouble("latitude"), ad.getDouble("longitude"),
                        st.getDouble("latitude"), st.getDouble("longitude")) <= ad.getInt("radius")) {
                    ads.put(ad);
                }
            }
            return new JSONObject().put("citems", new JSONObject().put("hengfu_place", st.optString("hengfu_place", "|"))
                    .put("zhuanqu_place", st.optString("zhuanqu_place", "|"))).put("ditems", ads);
        });
        // citems: the store the list was opened from, which the ad clicks are counted for; ditems: the stores running ads
        // whose circle takes in the member: the request's latitude/longitude, else where his login put him, else that store
        s.on("ad_case", "getaroundad", r -> {
            JSONObject from = db.byId("stores", "store_id", r.id("store_id"));
            for (JSONObject st : db.rows("stores")) {
                if (from == null && st.optInt("main_store") == 1) {
                    from = st;
                }
            }
            JSONObject m = db.sessions.get(r.str("key"));
            JSONObject at = r.num("latitude") != 0 || r.num("longitude") != 0
                    ? new JSONObject().put("latitude", r.num("latitude")).put("longitude", r.num("longitude"))
                    : m != null && m.has("latitude") ? m : from;
            double lat = at.getDouble("latitude"), lng = at.getDouble("longitude");
            JSONArray stores = new JSONArray();
            for (JSONObject ad : running()) {
                if (Db.distance(ad.getDouble("latitude"), ad.getDouble("longitude"), lat, lng) <= ad.getInt("radius")) {
                    stores.put(StoreApi.withDistance(db.byId("stores", "store_id", ad.getInt("store_id")), r, 0, 0).put("ad_id", String.valueOf(ad.getInt("ad_id"))));
                }
            }
            return new JSONObject().put("citems", new JSONObject().put("store_id", from.getInt("store_id")).put("store_name", from.getString("store_name")))
                    .put("ditems", stores);
        });
        // a member came to a store through its ad: the visit is recorded and paid from the ad's money (it stops when
        // none is left); type: how the store takes the member in, 1 = its owner confirms (store_yz), 2 = at once
        s.on("ad_flow", "create", r -> {
            JSONObject flow = r.json("flowbean");
            JSONObject ad = db.byId("ad_cases", "ad_id", flow.optInt("ad_id"));
            JSONObject st = ad == null ? null : db.byId("stores", "store_id", ad.getInt("store_id"));
            if (st == null || ad.optInt("state") != 1 || ad.optDouble("balance") <= 0) {
                throw new Server.Refuse(1, "广告已结束");
            }
            ad.put("balance", Math.max(0, Math.round((ad.getDouble("balance") - ad.optDouble("commission")) * 100) / 100.0));
            db.touch(ad);
            db.insert("ad_flows", "flow_id", flow.put("create_time", Db.now()));
            return new JSONObject().put("type", st.optInt("store_yz") == 1 ? 1 : 2).put("store_id", st.getInt("store_id"));
        });
        // the store's (or the platform's, store 0) transition ad running now; a time of "0" when none runs
        s.on("transition_ad", "get_info", r -> {
            long now = Db.now();
            for (JSONObject ad : db.rows("transition_ads")) {
                if ((ad.optInt("store_id") == 0 || ad.optInt("store_id") == r.id("store_id")) && ad.getLong("start_time") <= now && now < ad.getLong("end_time")) {
                    return new JSONObject().put("transition_ad_time", String.valueOf(ad.getInt("seconds")))
                            .put("transition_ad_img", ad.getString("img")).put("transition_ad_url", ad.optString("url"));
                }
            }
            return new JSONObject().put("transition_ad_time", "0").put("transition_ad_url", "");
        });
    }

    /** The ads running now (state 1 with money left), each with its store's name. */
    private java.util.List<JSONObject> running() throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject ad : db.rows("ad_cases")) {
            JSONObject st = db.byId("stores", "store_id", ad.getInt("store_id"));
            if (ad.optInt("state") == 1 && ad.optDouble("balance") > 0 && st != null) {
                out.add(new JSONObject(ad.toString()).put("store_name", st.getString("store_name")));
            }
        }
        return out;
    }
}
