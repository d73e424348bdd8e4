/*
 * Stand-in backend (see Server): stores (info, nearby by distance, search by name, home page, grade), goods classes,
 * brands, goods with prices and stock, goods search and the barcode library, notices, news and comments.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StoreApi {

    private final Db db;

    StoreApi(Server s, MemberApi members) {
        db = s.db;
        s.on("store", "get_store", r -> new JSONArray().put(near(r.store(), r)));
        s.on("store", "get_store_introduction", r -> new JSONObject().put("store_introduction", r.store().optString("store_introduction")));
        // the store with its trade type's names (common_types), which the store error form shows beside its contact
        s.on("storeinfo", "getinfo", r -> {
            JSONObject out = near(r.store(), r), parent = db.byId("common_types", "id", out.optInt("store_parenttype_id")),
                    child = db.byId("common_types", "id", out.optInt("store_childtype_id"));
            return out.put("store_parenttype_name", parent == null ? null : parent.getString("store_type_name"))
                    .put("store_childtype_name", child == null ? null : child.getString("store_type_name"));
        });
        s.on("store", "get_mainstore", r -> {
            for (JSONObject st : db.rows("stores")) {
                if (st.optInt("main_store") == 1) {
                    return new JSONArray().put(near(st, r));
                }
            }
            throw new Server.Refuse(1, "没有总店");
        });
        // a flagship store's brand page lists the stores joined to it (union_mainid)
        s.on("store", "brandstore", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : db.where("stores", "union_mainid", r.id("storeid"))) {
                out.add(near(st, r));
            }
            return Server.arr(out);
        });
        // a chain's store list (ChainStoreListActivity): the stores of the member's channel
        s.on("store", "getAllStoreChain", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : db.where("stores", "channel_id", r.id("channel_id"))) {
                out.add(near(st, r));
            }
            return new JSONObject().put("citems", Server.arr(out));
        });
        s.on("store", "getMyStoresNew", this::myStores);
        s.on("store", "getSouSouStores", r -> {
            String key = r.str("sousou_key").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject st : db.rows("stores")) {
                if (st.optString("store_name").toLowerCase().contains(key)
                        || st.optString("store_address").toLowerCase().contains(key)
                        || tradeOrGoods(st, key, r.str("sousou_type").equals("2"))) {
                    found.add(near(st, r));
                }
            }
            found.sort(Comparator.comparingInt(o -> o.optInt("distance")));
            return Server.arr(found);
        });
        s.on("storeinfo", "addbrowse", r -> {
            JSONObject st = r.store();
            st.put("browsenum", st.optInt("browsenum") + 1);
            db.touch(st);
            return new JSONObject().put("browsenum", st.getInt("browsenum"));
        });
        s.on("storeinfo", "getdata", r -> {
            JSONObject st = r.store();
            return new JSONObject().put("dollar", st.optString("currency_symbol", "¥"))
                    .put("lookgoods", st.optString("lookgoods", "商品详情")).put("allgoods", st.optString("allgoods", "全部商品"));
        });
        s.on("theme_gird", "getStoreNavItem", r -> r.store().optJSONArray("nav_items") == null ? new JSONArray() : r.store().getJSONArray("nav_items"));
        // the mall home's theme blocks and its specials header (when the store has one)
        s.on("theme_gird", "getThemeGird", r -> new JSONObject().put("theme_gird", themeGrids(r.store()))
                .put("special_goods_config", r.store().opt("special_goods_config")));
        s.on("storeinfo", "getad", r -> Server.arr(db.where("advertise", "store_id", r.store().getInt("store_id"))));
        s.on("store", "getIndexData", r -> {
            JSONObject st = r.store();
            // a member who comes from the store list (comeType 1) is sent on to the store with its whole record
            // (switch_flag 1): the app saves it and reopens the home, as a store picked on the map or searched is saved in part
            return new JSONObject().put("store_data", near(st, r).put("switch_flag", r.str("comeType").equals("1") ? "1" : "0"))
                    .put("store_grade_data", grade(st))
                    .put("store_nav_data", st.optJSONArray("nav_items") == null ? new JSONArray() : st.getJSONArray("nav_items"))
                    .put("store_item_data", new JSONObject())
                    .put("group_data", new JSONObject().put("list", new JSONArray()).put("more_link_url", ""))
                    .put("union_store_data", ShopExtraApi.unionStores(r, st.getInt("store_id"))).put("theme_gird_data", themeGrids(st))
                    // the coupon strip, as CouponsCenter&getIndexCouponsList lists it
                    .put("coupons_data", members.indexCoupons(db.sessions.get(r.str("key")), st.getInt("store_id")))
                    // a main store's app caches "datas" as get_store's answer; rush goods carry newprice, new goods newest first
                    .put("datas", new JSONArray().put(near(st, r))).put("rush_goods_data", rushAndNewGoods(st))
                    // the store detail caches "data" for a main store as the home page caches "datas"
                    .put("data", new JSONArray().put(near(st, r)));
        });
        s.on("store", "get_storegrade", r -> grade(r.store()));
        s.on("advertise", "syncdata", r -> Server.arr(db.where("advertise", "store_id", r.store().getInt("store_id"))));
        s.on("language", "get_lang", r -> new JSONArray());

        s.on("goods_class", "getCntAll", r -> Server.arr(db.where("goods_class", "store_id", r.store().getInt("store_id"))));
        s.on("goods_class", "syncgoods", r -> {
            Server.Reply reply = db.sync("goods", "store_id", r.store().getInt("store_id"), r.str("version"), "goods_id", true);
            JSONArray citems = ((JSONObject) reply.datas).getJSONArray("citems");
            for (int i = 0; i < citems.length(); i++) {
                citems.put(i, forSync(citems.getJSONObject(i)));
            }
            return reply;
        });
        s.on("brand", "syncdata", r -> db.sync("brands", "store_id", r.store().getInt("store_id"), r.str("version"), "id", false));
        s.on("mallclass", "syncdata", r -> db.sync("goods_class", "store_id", r.store().getInt("store_id"), r.str("version"), "gc_id", false));
        s.on("mallbrand", "syncdata", r -> db.sync("mall_brands", "store_id", r.store().getInt("store_id"), r.str("version"), "id", false));
        s.on("goods", "sync_class_brand_goods", r -> {
            JSONArray citems = new JSONArray();
            for (JSONObject g : db.where("goods", "store_id", r.store().getInt("store_id"))) {
                // a goods' brand_id lists its brands' ids, e.g. ["1","3"]
                if ((r.str("brand_id").isEmpty() || g.optString("brand_id").contains("\"" + r.str("brand_id") + "\""))
                        && (r.str("mall_class_id").isEmpty() || r.str("mall_class_id").equals(g.optString(
                                r.str("level").isEmpty() ? "gc_id" : "mall_goods_class_" + r.str("level"))))) {
                    citems.put(forSync(g));
                }
            }
            return new JSONObject().put("citems", citems).put("ditems", new JSONArray());
        });
        s.on("goods", "sync_goods_with_ids", r -> {
            JSONArray citems = new JSONArray();
            for (JSONObject g : goods(r.p.containsKey("content") ? r.str("content").replaceAll("[\\[\\]\"]", "") : r.str("goods_id"))) {
                citems.put(forSync(g));
            }
            return new JSONObject().put("citems", citems).put("ditems", new JSONArray());
        });
        s.on("goods", "getGoodsInfo", r -> {
            List<JSONObject> g = goods(r.str("goods_id"));
            if (g.isEmpty()) {
                throw new Server.Refuse(1, "商品不存在");
            }
            return g.get(0);
        });
        // The goods detail asks for one goods' stock and reads datas as the count.
        s.on("goods", "chack_storage", r -> {
            List<JSONObject> g = goods(r.str("goods_id"));
            if (g.isEmpty()) {
                throw new Server.Refuse(1, "商品不存在");
            }
            return (int) g.get(0).getDouble("goods_storage");
        });
        s.on("active_case", "search_goods", r -> {
            // the store's goods on sale whose name holds the search text
            String key = r.str("search").trim().toLowerCase();
            JSONArray citems = new JSONArray();
            for (JSONObject g : db.where("goods", "store_id", r.store().getInt("store_id"))) {
                if (g.optInt("goods_state") == 1 && g.optInt("isdelete") == 0 && g.optString("goods_name").toLowerCase().contains(key)) {
                    citems.put(g);
                }
            }
            return new JSONObject().put("citems", citems);
        });
        s.on("goods_library", "get_goods", r -> {
            // the goods library: any store's goods that carry this barcode
            JSONArray found = new JSONArray();
            for (JSONObject g : db.rows("goods")) {
                if (java.util.Arrays.asList(g.optString("goods_barcode").split(",")).contains(r.str("barcode").trim())) {
                    found.put(new JSONObject().put("name", g.getString("goods_name")).put("price", g.getDouble("goods_price"))
                            .put("img", g.optString("goods_image")));
                }
            }
            if (found.length() == 0) {
                throw new Server.Refuse(1, "商品库中没有这个条码");
            }
            return found;
        });
        s.on("goods_spec", "getGoodsSpec", r -> {
            // a spec_open goods' spec list as one group of choices (id: the spec's place in goods_spec); none for other goods
            JSONObject g = oneGoods(r.str("goods_id"));
            JSONArray groups = new JSONArray();
            if (g.optInt("spec_open") == 1 && !g.optString("goods_spec").isEmpty()) {
                JSONArray specs = new JSONArray(g.getString("goods_spec"));
                JSONArray info = new JSONArray();
                for (int i = 0; i < specs.length(); i++) {
                    info.put(new JSONObject().put("id", String.valueOf(i)).put("title", specs.getJSONObject(i).optString("name")));
                }
                groups.put(new JSONObject().put("type", "Spec").put("info", info));
            }
            return groups;
        });
        s.on("goods_spec", "getGoodsSpecInfo", r -> {
            // price, stock and codes of the chosen spec (specid: its place in goods_spec), or of the goods itself
            JSONObject g = oneGoods(r.str("goods_id"));
            JSONObject spec = g.optString("goods_spec").isEmpty() || !r.str("specid").matches("\\d+") ? null
                    : new JSONArray(g.getString("goods_spec")).optJSONObject(Integer.parseInt(r.str("specid")));
            return new JSONObject().put("goods_price", spec == null ? g.getDouble("goods_price") : spec.getDouble("price"))
                    .put("stock", (int) (spec == null ? g.getDouble("goods_storage") : spec.getDouble("storage")))
                    .put("goods_promoteprice", 0).put("thumb", g.optString("goods_image")).put("goods_pv", g.optDouble("goods_pv"))
                    .put("goods_barcode", g.optString("goods_barcode")).put("goods_number", g.getInt("goods_id"));
        });

        s.on("notice", "syncdata", r -> db.sync("notices", "storeid", r.store().getInt("store_id"), r.str("version"), "notice_id", false));
        s.on("notice", "getNotice", r -> {
            JSONObject n = db.byId("notices", "notice_id", r.id("notice_id"));
            if (n == null) {
                throw new Server.Refuse(1, "公告不存在");
            }
            return n;
        });
        s.on("news", "Getdata", r -> {
            // the store's news (and the platform's, storeid 0) grouped by class, as NewInformationActivity reads them;
            // a link news whose url is a path links to that page of this server (WebPages)
            java.util.Map<String, JSONArray> classes = new java.util.LinkedHashMap<>();
            for (JSONObject n : db.rows("news")) {
                if (n.optInt("storeid") == 0 || n.optInt("storeid") == r.store().getInt("store_id")) {
                    classes.computeIfAbsent(n.optString("newsclass_name"), k -> new JSONArray()).put(!n.optString("url").startsWith("/") ? n
                            : new JSONObject(n.toString()).put("url", s.address() + n.getString("url")));
                }
            }
            JSONArray out = new JSONArray();
            for (java.util.Map.Entry<String, JSONArray> c : classes.entrySet()) {
                out.put(new JSONObject().put("newsclass_name", c.getKey()).put("news_list", c.getValue()));
            }
            return out;
        });
        s.on("comment", "getdata", r -> {
            List<JSONObject> all = db.where("comments", "store_id", r.store().getInt("store_id"));
            int start = Math.max(0, r.id("start"));
            return Server.arr(all.subList(Math.min(start, all.size()), Math.min(start + 20, all.size())));
        });
        s.on("comment", "getrate", r -> {
            List<JSONObject> all = db.where("comments", "store_id", r.store().getInt("store_id"));
            double sum = 0;
            for (JSONObject c : all) {
                sum += c.optDouble("rate", 5);
            }
            return new JSONObject().put("count", all.size()).put("rate", all.isEmpty() ? 5 : Math.round(sum / all.size() * 10) / 10.0);
        });
    }

    /** The store's grade row (its features and permissions, e.g. levelThreePms), as a list of one; none without a row. */
    private JSONArray grade(JSONObject st) throws Exception {
        return Server.arr(db.where("store_grades", "store_id", st.getInt("store_id")));
    }

    /** The goods whose ids are in a comma-separated list. */
    private List<JSONObject> goods(String ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject g = id.trim().matches("\\d+") ? db.byId("goods", "goods_id", Long.parseLong(id.trim())) : null;
            if (g != null) {
                out.add(g);
            }
        }
        return out;
    }

    /**
     * The goods as the goods syncs send it (GoodsSyncTask, GoodsCenterManager): goods_spec, kept here as a list whose
     * places are the specs' ids (getGoodsSpec, the cart's keys), as an object by spec id with spec_* fields (GoodsSyncTask) beside the
     * list's own (GoodsSpec).
     */
    private static JSONObject forSync(JSONObject g) throws Exception {
        // goods_addtime: its time on the shelf, which the home page's new goods are sorted on (newest first)
        g = new JSONObject(g.toString()).put("goods_addtime", g.optLong("onshelf_time"));
        if (g.optString("goods_spec").isEmpty()) {
            return g;
        }
        JSONArray specs = new JSONArray(g.getString("goods_spec"));
        JSONObject byId = new JSONObject();
        for (int i = 0; i < specs.length(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            byId.put(String.valueOf(i), new JSONObject(spec.toString()).put("spec_id", i).put("spec_name", spec.optString("name"))
                    .put("spec_price", spec.optDouble("price")).put("spec_sales_base", spec.optInt("sales_base"))
                    .put("spec_goods_barcode", spec.optString("barcode")).put("spec_goods_number", spec.optString("goods_number")));
        }
        return new JSONObject(g.toString()).put("goods_spec", byId.toString());
    }

    /** The goods of this id; refused when there is none. */
    private JSONObject oneGoods(String id) {
        List<JSONObject> g = goods(id);
        if (g.isEmpty()) {
            throw new Server.Refuse(1, "商品不存在");
        }
        return g.get(0);
    }

    /** citems: the store's goods on a timed price (newprice, start_time, end_time); ditems: its goods, newest first. */
    private JSONObject rushAndNewGoods(JSONObject st) throws Exception {
        List<JSONObject> goods = db.where("goods", "store_id", st.getInt("store_id"));
        JSONArray rush = new JSONArray();
        for (JSONObject g : goods) {
            if (g.has("newprice")) {
                rush.put(g);
            }
        }
        goods.sort(Comparator.comparingLong((JSONObject g) -> g.optLong("onshelf_time")).reversed());
        return new JSONObject().put("citems", rush).put("ditems", Server.arr(goods));
    }

    /** The store's home blocks, with each goods block filled from the goods as they are now (price, stock). */
    private JSONArray themeGrids(JSONObject st) throws Exception {
        JSONArray grids = new JSONArray();
        JSONArray home = st.optJSONArray("home");
        for (int i = 0; home != null && i < home.length(); i++) {
            JSONObject grid = home.getJSONObject(i);
            JSONArray modules = new JSONArray();
            JSONArray src = grid.getJSONArray("modules");
            for (int m = 0; m < src.length(); m++) {
                JSONObject mod = new JSONObject(src.getJSONObject(m).toString());
                JSONArray ids = mod.optJSONArray("goods_ids");
                if (ids != null) {
                    JSONArray dataset = new JSONArray();
                    for (int k = 0; k < ids.length(); k++) {
                        JSONObject g = db.byId("goods", "goods_id", ids.getLong(k));
                        if (g != null && g.optDouble("goods_storage") > 0) {
                            // a link as the app's handleLink reads it: type > 0, action one_goods, the goods id in weburl
                            dataset.put(new JSONObject().put("type", 1).put("action", "one_goods")
                                    .put("title", g.getString("goods_name") + " " + st.optString("currency_symbol", "¥") + g.getDouble("goods_price"))
                                    .put("imgurl", g.optString("goods_image")).put("weburl", String.valueOf(g.getInt("goods_id"))));
                        }
                    }
                    mod.remove("goods_ids");
                    mod.put("content", new JSONObject().put("dataset", dataset));
                }
                modules.put(mod);
            }
            grids.put(new JSONObject().put("gird_name", grid.optString("name")).put("gird_modules", modules.toString()));
        }
        return grids;
    }

    /** Member's stores (home store and stores ordered from) and the stores around the given point, nearest first. */
    private Object myStores(Server.Req r) throws Exception {
        JSONObject m = r.member();
        JSONArray mine = new JSONArray();
        List<Integer> ids = new ArrayList<>();
        ids.add(m.optInt("store_id"));
        JSONArray orders = new JSONArray();
        for (JSONObject o : db.where("orders", "buyer_id", m.getInt("id"))) {
            orders.put(new JSONObject().put("storeid", o.getInt("storeid")).put("order_id", o.getInt("order_id")));
            if (!ids.contains(o.getInt("storeid"))) {
                ids.add(o.getInt("storeid"));
            }
        }
        for (int id : ids) {
            JSONObject st = db.byId("stores", "store_id", id);
            if (st != null) {
                mine.put(near(st, r));
            }
        }
        List<JSONObject> around = new ArrayList<>();
        for (JSONObject st : db.rows("stores")) {
            JSONObject n = near(st, r);
            // distancetype 1..n: only stores within n km
            if (r.id("distancetype") <= 0 || n.getInt("distance") <= r.id("distancetype") * 1000) {
                around.add(n);
            }
        }
        around.sort(Comparator.comparingInt(o -> o.optInt("distance")));
        return new JSONObject().put("storecount", mine.length()).put("stores", mine).put("orders", orders)
                .put("around_stores", Server.arr(around));
    }

    /** Whether the store's trade (its parent or child type) or, in a goods search (sousou_type 2), one of its goods has the key in its name. */
    private boolean tradeOrGoods(JSONObject st, String key, boolean goods) {
        for (String type : new String[] {"store_parenttype_id", "store_childtype_id"}) {
            JSONObject t = db.byId("common_types", "id", st.optInt(type));
            if (t != null && t.optString("store_type_name").toLowerCase().contains(key)) {
                return true;
            }
        }
        return goods && db.where("goods", "store_id", st.optInt("store_id")).stream()
                .anyMatch(g -> g.optString("goods_name").toLowerCase().contains(key));
    }

    /**
     * A copy of the store with its distance in metres from the request's latitude/longitude (when given) and, for a
     * logged-in member, his credits as sum_score, which the app keeps as the store's (credit store), as login sends them.
     */
    static JSONObject near(JSONObject st, Server.Req r) throws Exception {
        JSONObject m = r.server.db.sessions.get(r.str("key"));
        JSONObject out = withDistance(st, r, r.num("latitude"), r.num("longitude"));
        return m == null ? out : withMember(out, m, r.server.db);
    }

    /**
     * The store with the member's figures the app keeps on it: his credits as its sum_score (credit store), his money,
     * which the balance screens add up: his card balance at the store (his store membership's) and the wallet, and his
     * VIP grade there (level, member_discount), which face pay takes.
     */
    static JSONObject withMember(JSONObject out, JSONObject m, Db db) throws Exception {
        double card = 0;
        for (JSONObject sm : db.where("store_members", "member_id", m.getInt("id"))) {
            card += sm.optInt("store_id") == out.getInt("store_id") ? sm.optDouble("balance", 0) : 0;
        }
        JSONObject grade = MemberCenterApi.grade(db, out, m.getInt("id"));
        return out.put("sum_score", m.optInt("credits")).put("balance", card).put("platform_balance", m.optDouble("platform_balance", 0))
                .put("level", grade.getInt("level")).put("member_discount", grade.getString("member_discount"));
    }

    static JSONObject withDistance(JSONObject st, Server.Req r, double lat, double lng) throws Exception {
        JSONObject out = new JSONObject(st.toString());
        out.remove("home");
        // the app's "Share with friends" link (AccountManager2.getDownloadShareUrl): the store's shared page, to which it adds "&f=.."
        out.put("download_share_url", r.server.address() + "/index.php?type=store&id=" + st.getInt("store_id"));
        if (lat != 0 || lng != 0) {
            out.put("distance", (int) Db.distance(lat, lng, st.getDouble("latitude"), st.getDouble("longitude")));
        }
        return out;
    }
}
