/*
 * Stand-in backend (see Server): store membership (join a store, by scan or by owner), union stores, invoices,
 * goods sales figures and barcodes, store areas, search words, the commission wallet, commissions and invited
 * members, credits records and types, presents sync, the shake-for-a-prize game, red packets and coupon removal,
 * the common store types (industries) and face-pay orders.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ShopExtraApi {

    private final Db db;
    private final MemberApi members;
    private final Random random = new Random();

    ShopExtraApi(Server s, MemberApi members) {
        db = s.db;
        this.members = members;
        // joining a store: add_storemember and add_xxstoremember name it by storeid, the scan by the scanned
        // code, sousou by its owner; noyz=1 skips the owner's confirmation (store_yz); confirm 1 = not yet confirmed, as the app reads it
        s.on("members", "add_storemember", r -> join(r, store(r.str("storeid"))));
        s.on("members", "add_xxstoremember", r -> join(r, store(r.str("storeid"))));
        s.on("members", "scan_add_storemember", r -> join(r, store(r.str("storeid"))));
        s.on("members", "sousou_add_storemember", r -> join(r, store(r.str("owner"))));
        s.on("members", "update_smember", r -> {
            JSONObject sm = storeMember(r.id("member_id"), r.store().getInt("store_id"), true);
            sm.put("confirm_info", r.str("confirm_info")).put("confirm", 1);
            return db.touch(sm);
        });
        s.on("members", "delete_storemember", r -> {
            db.remove("store_members", storeMember(r.id("member_id"), r.store().getInt("store_id"), true));
            return new JSONObject().put("member_id", r.id("member_id"));
        });
        s.on("membergroup", "addgroup", r -> {
            JSONObject sm = storeMember(r.member().getInt("id"), r.store().getInt("store_id"), true);
            sm.put("group_id", r.id("group_id")).put("group_name", r.str("group_name"));
            return db.touch(sm);
        });
        s.on("unionstore", "synCntUnionStore", r -> unionStores(r, r.id("mainid")));

        s.on("Invoice", "getInvoiceList", r -> new JSONObject().put("list", Server.arr(db.where("invoices", "member_id", r.member().getInt("id")))));
        s.on("Invoice", "saveInvoiceInfo", r -> {
            JSONObject m = r.member();
            if (r.str("invoice_title").trim().isEmpty()) {
                throw new Server.Refuse(1, "发票抬头不能为空");
            }
            JSONObject inv = r.str("invoice_id").isEmpty() ? new JSONObject().put("member_id", m.getInt("id"))
                    .put("create_time", String.valueOf(Db.now())) : own("invoices", "invoice_id", r.id("invoice_id"), m);
            inv.put("invoice_type", r.str("invoice_type")).put("invoice_title", r.str("invoice_title"))
                    .put("invoice_code", r.str("invoice_code"));
            return inv.has("invoice_id") ? db.touch(inv) : db.insert("invoices", "invoice_id", inv);
        });
        s.on("Invoice", "delInvoice", r -> {
            db.remove("invoices", own("invoices", "invoice_id", r.id("invoice_id"), r.member()));
            return new JSONObject().put("invoice_id", r.str("invoice_id"));
        });

        // the goods' sales figures (GoodsContract.toSalesContentValues), from the goods as they are now
        for (String[] cmd : new String[][]{{"goods", "syncexp"}, {"goods_exp", "syncdata"}}) {
            s.on(cmd[0], cmd[1], r -> {
                Server.Reply reply = db.sync("goods", "store_id", r.store().getInt("store_id"), r.str("version"), "goods_id", true);
                JSONArray citems = ((JSONObject) reply.datas).getJSONArray("citems"), exp = new JSONArray();
                for (int i = 0; i < citems.length(); i++) {
                    JSONObject g = citems.getJSONObject(i);
                    exp.put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("is_hot", g.optInt("is_hot"))
                            .put("browse_vol", g.optInt("goods_pv")).put("sales_vol", g.optDouble("sales_vol")));
                }
                ((JSONObject) reply.datas).put("citems", exp);
                return reply;
            });
        }
        s.on("goods_barcode", "syncdata", r -> {
            JSONObject g = db.byId("goods", "goods_id", r.id("goods_id"));
            if (g == null || g.getInt("store_id") != r.store().getInt("store_id")) {
                throw new Server.Refuse(1, "商品不存在");
            }
            JSONArray citems = new JSONArray();
            for (String code : g.optString("goods_barcode").split(",")) {
                if (!code.trim().isEmpty()) {
                    citems.put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("barcode", code.trim()).put("specid", 0));
                }
            }
            Server.Reply reply = new Server.Reply(new JSONObject().put("citems", citems).put("ditems", new JSONArray()));
            reply.top.put("version", String.valueOf(g.getLong("version"))).put("hasmore", false);
            return reply;
        });
        s.on("area", "sync", r -> db.sync("areas", "store_id", r.store().getInt("store_id"), r.str("version"), "area_id", true));

        s.on("search_about", "hot_tags", r -> words(r.store().getInt("store_id"), false, ""));
        s.on("search_about", "default_tags", r -> words(r.store().getInt("store_id"), true, ""));
        s.on("search_about", "associative", r -> {
            String key = r.str("keywords").trim().toLowerCase();
            JSONArray out = words(r.store().getInt("store_id"), false, key);
            for (JSONObject g : db.where("goods", "store_id", r.store().getInt("store_id"))) {
                if (out.length() < 10 && !key.isEmpty() && g.optString("goods_name").toLowerCase().contains(key)) {
                    out.put(g.getString("goods_name"));
                }
            }
            return out;
        });
        s.on("search_about", "upload_keywords", r -> {
            int storeId = r.store().getInt("store_id");
            String word = r.str("keywords").trim();
            if (!word.isEmpty()) {
                JSONObject k = null;
                for (JSONObject row : db.where("search_keywords", "store_id", storeId)) {
                    k = row.optString("keyword").equalsIgnoreCase(word) ? row : k;
                }
                if (k == null) {
                    db.insert("search_keywords", "id", new JSONObject().put("store_id", storeId).put("keyword", word)
                            .put("count", 1).put("is_default", 0));
                } else {
                    db.touch(k.put("count", k.optInt("count") + 1));
                }
            }
            // StoreSearchActivity reads the answer as a word list (in the handler of its last words request): none
            return new JSONArray();
        });

        s.on("distribution", "getdata", r -> {
            List<JSONObject> rows = new ArrayList<>();
            double sum = 0;
            for (JSONObject c : commissions(r.member())) {
                if (c.getInt("status") == r.id("status")) {
                    rows.add(c);
                    sum += c.getDouble("money");
                }
            }
            return new JSONObject().put("money", Math.round(sum * 100) / 100.0).put("data", page(rows, r.id("start")));
        });
        s.on("wallet", "getdata", r -> {
            JSONObject m = r.member();
            return new JSONObject().put("money", Math.round(undrawn(m) * 100) / 100.0).put("record", page(walletRecords(m), r.id("start")));
        });
        // a withdrawal: type 3 with the amount drawn, waiting for review (wallet_state 0), as WalletAdapter reads it
        s.on("wallet", "draw", r -> {
            JSONObject m = r.member();
            double money = undrawn(m);
            if (r.num("drawmoney") <= 0 || r.num("drawmoney") > money + 1e-9) {
                throw new Server.Refuse(2, "可提现金额不足");
            }
            db.insert("wallet_log", "id", new JSONObject().put("member_id", m.getInt("id")).put("member_name", m.getString("username"))
                    .put("money", r.num("drawmoney")).put("type", 3).put("wallet_state", 0).put("change_time", Db.now()));
            return new JSONObject().put("money", Math.round((money - r.num("drawmoney")) * 100) / 100.0);
        });
        s.on("expand", "getmember", r -> {
            JSONObject m = r.member(), out = new JSONObject();
            JSONObject rec = db.byId("members", "id", m.optInt("recommend_id"));
            if (rec != null && rec.getLong("version") > r.num("version")) {
                out.put("recommend", expandRow(rec, -1));
            }
            List<JSONObject> level = new ArrayList<>();
            level.add(m);
            for (int g = 1; g <= 3; g++) {
                List<JSONObject> next = new ArrayList<>();
                JSONArray changed = new JSONArray();
                for (JSONObject parent : level) {
                    for (JSONObject c : db.where("members", "recommend_id", parent.getInt("id"))) {
                        next.add(c);
                        if (c.getLong("version") > r.num("version" + g)) {
                            changed.put(expandRow(c, g - 1));
                        }
                    }
                }
                out.put("member" + g, changed);
                level = next;
            }
            return out;
        });
        s.on("Members", "changeRecommend", r -> {
            JSONObject m = r.member(), rec = members.memberByName(r.str("recommend_name"));
            if (rec == null && r.str("recommend_name").matches("\\d+")) {
                rec = db.byId("members", "id", Long.parseLong(r.str("recommend_name")));
            }
            if (rec == null) {
                throw new Server.Refuse(1, "推荐人不存在");
            }
            for (JSONObject up = rec; up != null; up = db.byId("members", "id", up.optInt("recommend_id"))) {
                if (up == m) {
                    throw new Server.Refuse(1, "不能推荐自己或自己的下级");
                }
            }
            m.put("recommend_id", rec.getInt("id")).put("recommend_name", rec.getString("username"));
            return MemberApi.open(db.touch(m));
        });

        s.on("credits", "addcredits", r -> {
            JSONObject in = r.json("content"), m = r.member();
            JSONObject type = db.byId("credits_types", "type_id", in.optInt("tid"));
            if (type == null) {
                throw new Server.Refuse(1, "积分类型不存在");
            }
            JSONObject log = members.credits(m, type.getInt("type_id"), type.optInt("score"), in.optString("give_reason",
                    type.optString("name")), r.store().getInt("store_id"));
            return new JSONObject(log.toString()).put("sum_score", m.getInt("credits"));
        });
        s.on("credits", "delete", r -> {
            List<String> types = java.util.Arrays.asList(r.str("content").split(","));
            StringBuilder ids = new StringBuilder();
            for (JSONObject c : db.where("credits_log", "mid", r.member().getInt("id"))) {
                if (types.contains(c.optString("tid"))) {
                    db.remove("credits_log", c);
                    ids.append(ids.length() == 0 ? "" : ",").append(c.getInt("credits_id"));
                }
            }
            return new JSONObject().put("citems", ids.toString());
        });
        s.on("creditstype", "syncdata", r -> db.sync("credits_types", "type_id", null, r.str("version"), "type_id", false));
        // the common store types (industries): the top ones, and the children of one (parent_id); mixture 1 = no children
        s.on("open_account", "sync_commontype", r -> Server.arr(db.where("common_types", "store_parenttype_id", 0)));
        s.on("open_account", "sync_commonchildtype", r -> Server.arr(db.where("common_types", "store_parenttype_id", r.id("parent_id"))));
        // the member's paid face-pay orders at the store changed since the version; ditems: removed orders' ids
        s.on("facepay", "synfacepaydata", r -> {
            int storeId = r.store().getInt("store_id");
            Server.Reply reply = db.sync("facepay_orders", "buyer_id", r.member().getInt("id"), r.str("version"), "id", false);
            JSONArray citems = ((JSONObject) reply.datas).getJSONArray("citems"), here = new JSONArray();
            for (int i = 0; i < citems.length(); i++) {
                if (citems.getJSONObject(i).optInt("store_id") == storeId && citems.getJSONObject(i).optInt("pay_success") == 1) {
                    here.put(citems.getJSONObject(i));
                }
            }
            ((JSONObject) reply.datas).put("citems", here);
            return reply;
        });
        s.on("present", "syncdata", r -> db.sync("presents", "store_id", r.store().getInt("store_id"), r.str("version"), "present_id", false));
        s.on("exchange", "del_exchange", r -> {
            db.remove("exchanges", own("exchanges", "exchange_id", r.id("exchange_id"), r.member()));
            return new JSONObject().put("exchange_id", r.id("exchange_id"));
        });
        s.on("rock", "synrock", r -> new JSONObject().put("rocknum", shakesToday(r.member(), r.store()))
                .put("prize_numtimes", r.store().optInt("prize_numtimes")));
        s.on("rock", "yaoyao", this::shake);

        s.on("member_coupons", "delete", r -> {
            StringBuilder ids = new StringBuilder();
            for (String id : r.str("id").split(",")) {
                JSONObject c = id.trim().matches("\\d+") ? db.byId("member_coupons", "id", Long.parseLong(id.trim())) : null;
                if (c != null && c.optInt("member_id") == r.member().getInt("id")) {
                    db.remove("member_coupons", c);
                    ids.append(ids.length() == 0 ? "" : ",").append(c.getInt("id"));
                }
            }
            return new JSONObject().put("id", ids.toString());
        });
        s.on("member_coupons", "redPacket", r -> {
            JSONObject m = r.member();
            JSONArray given = new JSONArray();
            for (JSONObject c : db.where("coupons", "store_id", r.store().getInt("store_id"))) {
                boolean had = false;
                for (JSONObject mc : db.where("member_coupons", "member_id", m.getInt("id"))) {
                    had |= mc.optInt("coupons_id") == c.getInt("coupons_id");
                }
                if (c.optInt("red_packet") == 1 && c.optInt("num") > 0 && !had) {
                    db.touch(c.put("num", c.getInt("num") - 1));
                    given.put(members.giveCoupon(m, c));
                }
            }
            if (given.length() == 0) {
                throw new Server.Refuse(1, "红包已领完");
            }
            return given;
        });
    }

    /** The stores joined to a main store (union_mainid), nearest first: its union list, and its home page's store detail. */
    static JSONArray unionStores(Server.Req r, int mainId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : r.server.db.where("stores", "union_mainid", mainId)) {
            out.add(StoreApi.near(st, r));
        }
        out.sort(Comparator.comparingInt(o -> o.optInt("distance")));
        return Server.arr(out);
    }

    /** A member as getmember lists him (MemberInfo); recommend_type: -1 the recommender, 0 invited directly, 1 and 2 indirectly. */
    private static JSONObject expandRow(JSONObject m, int type) throws Exception {
        return MemberApi.open(m).put("member_id", m.getInt("id")).put("member_name", m.getString("username"))
                .put("version", m.getLong("version")).put("recommend_type", type);
    }

    /** A store named by its id, its owner's account, or a link that carries storeid=. */
    private JSONObject store(String code) {
        Matcher link = Pattern.compile("store_?id=(\\d+)").matcher(code);
        String id = link.find() ? link.group(1) : code.trim();
        for (JSONObject st : db.rows("stores")) {
            if (st.optString("store_id").equals(id) || st.optString("member_name").equalsIgnoreCase(id)) {
                return st;
            }
        }
        throw new Server.Refuse(1, "店铺不存在");
    }

    private JSONObject storeMember(int memberId, int storeId, boolean required) {
        for (JSONObject sm : db.where("store_members", "member_id", memberId)) {
            if (sm.optInt("store_id") == storeId) {
                return sm;
            }
        }
        if (required) {
            throw new Server.Refuse(1, "不是该店会员");
        }
        return null;
    }

    /** Makes the member a member of the store (again) and answers the membership with the store. */
    private Object join(Server.Req r, JSONObject st) throws Exception {
        JSONObject m = r.member();
        if (st.optInt("status", 1) != 1) {
            throw new Server.Refuse(1, "店铺已关闭");
        }
        JSONObject sm = storeMember(m.getInt("id"), st.getInt("store_id"), false);
        if (sm == null) {
            sm = db.insert("store_members", "id", new JSONObject().put("member_id", m.getInt("id")).put("store_id", st.getInt("store_id"))
                    .put("register_date", Db.now()).put("sum_score", m.optInt("credits")).put("balance", 0).put("level", 0)
                    .put("shield", 0).put("isdelete", 0).put("confirm", st.optInt("store_yz") == 1 ? 1 : 0).put("confirm_info", "")
                    .put("othername", "").put("othertel", "").put("remarks", "").put("group_id", 0));
        }
        JSONObject store = StoreApi.near(st, r).put("store_yz", !r.str("noyz").equals("1") && sm.optInt("confirm") == 1
                ? st.optInt("store_yz") : 0);
        return new JSONObject(sm.toString()).put("store", new JSONArray().put(store));
    }

    private JSONObject own(String table, String idField, int id, JSONObject m) {
        JSONObject row = db.byId(table, idField, id);
        if (row == null || row.optInt("member_id") != m.optInt("id")) {
            throw new Server.Refuse(1, "记录不存在");
        }
        return row;
    }

    /** The store's search words, most searched first: the default ones, or those containing key. */
    private JSONArray words(int storeId, boolean defaults, String key) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject k : db.where("search_keywords", "store_id", storeId)) {
            if ((!defaults || k.optInt("is_default") == 1) && k.optString("keyword").toLowerCase().contains(key)) {
                rows.add(k);
            }
        }
        rows.sort((a, b) -> b.optInt("count") - a.optInt("count"));
        JSONArray out = new JSONArray();
        for (JSONObject k : rows.subList(0, Math.min(10, rows.size()))) {
            out.put(k.optString("keyword"));
        }
        return out;
    }

    private static JSONArray page(List<JSONObject> rows, int start) {
        start = Math.max(0, start);
        return Server.arr(rows.subList(Math.min(start, rows.size()), Math.min(start + 20, rows.size())));
    }

    /**
     * The member's commissions, newest first: one per order of the members they invited, at the store's rate;
     * status 0 while the order is open, 1 once received, 2 when it was cancelled.
     */
    private List<JSONObject> commissions(JSONObject m) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject buyer : db.where("members", "recommend_id", m.getInt("id"))) {
            for (JSONObject o : db.where("orders", "buyer_id", buyer.getInt("id"))) {
                JSONObject st = db.byId("stores", "store_id", o.getInt("storeid"));
                double rate = st == null ? 0 : st.optDouble("commission_rate", 0);
                int state = o.getInt("order_state");
                out.add(new JSONObject().put("buyer_id", buyer.getInt("id")).put("buyer_name", buyer.optString("member_nickname"))
                        .put("member_name", m.getString("username")).put("store_id", o.getInt("storeid")).put("generation", 1)
                        .put("order_pv", o.getDouble("totalprice")).put("rate", rate).put("type", 1).put("dtype", 1)
                        .put("money", Math.round(o.getDouble("totalprice") * rate * 100) / 100.0)
                        .put("status", state == 2 ? 1 : state == 3 ? 2 : 0).put("create_time", o.optLong("create_time"))
                        .put("finish_time", o.optLong("delivery_time")).put("return_time", o.optLong("close_time")));
            }
        }
        out.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
        return out;
    }

    /** The wallet's records, newest first: settled commissions in, withdrawals out. */
    List<JSONObject> walletRecords(JSONObject m) throws Exception {
        List<JSONObject> out = new ArrayList<>(db.where("wallet_log", "member_id", m.getInt("id")));
        for (JSONObject c : commissions(m)) {
            if (c.getInt("status") == 1) {
                out.add(new JSONObject().put("member_name", c.getString("buyer_name")).put("money", c.getDouble("money"))
                        .put("type", 1).put("wallet_state", 1).put("change_time", c.getLong("finish_time")));
            }
        }
        out.sort((a, b) -> Long.compare(b.optLong("change_time"), a.optLong("change_time")));
        return out;
    }

    /** What is left to draw: the records in (types 1, 2 and 4) less the rest (withdrawals, type 3), as WalletAdapter signs them. */
    double undrawn(JSONObject m) throws Exception {
        double left = 0;
        for (JSONObject w : walletRecords(m)) {
            int type = w.optInt("type");
            left += type == 1 || type == 2 || type == 4 ? w.getDouble("money") : -w.getDouble("money");
        }
        return left;
    }

    private int shakesToday(JSONObject m, JSONObject st) {
        int n = 0;
        for (JSONObject s : db.where("rock_log", "member_id", m.optInt("id"))) {
            n += s.optInt("store_id") == st.optInt("store_id") && s.optLong("time") / 86400 == Db.now() / 86400 ? 1 : 0;
        }
        return n;
    }

    /** One shake: counted against the store's daily allowance; wins one of the store's shake presents or nothing. */
    private Object shake(Server.Req r) throws Exception {
        JSONObject m = r.member(), st = r.store();
        if (shakesToday(m, st) >= st.optInt("prize_numtimes")) {
            throw new Server.Refuse(1, "今天的次数已用完");
        }
        db.insert("rock_log", "id", new JSONObject().put("member_id", m.getInt("id")).put("store_id", st.getInt("store_id")).put("time", Db.now()));
        List<JSONObject> prizes = new ArrayList<>();
        for (JSONObject p : db.where("presents", "store_id", st.getInt("store_id"))) {
            if (p.optInt("rock") == 1 && p.optInt("num") > 0) {
                prizes.add(p);
            }
        }
        // half the shakes win nothing; the rest pick one of the presents in stock
        int rand = random.nextInt(Math.max(1, prizes.size() * 2));
        JSONObject out = new JSONObject().put("rocknum", shakesToday(m, st)).put("ce_rand", String.valueOf(rand))
                .put("store_name", st.optString("store_name")).put("member_name", st.optString("member_name"))
                .put("prize_bean", JSONObject.NULL).put("exchange_bean", JSONObject.NULL).put("coupons_bean", JSONObject.NULL);
        if (rand < prizes.size()) {
            JSONObject p = prizes.get(rand);
            db.touch(p.put("num", p.getInt("num") - 1));
            out.put("prize_bean", p).put("exchange_bean", MemberApi.exchange(db, m, p, st, random));
            JSONObject c = db.byId("coupons", "coupons_id", p.optInt("coupons_id"));
            if (c != null) {
                out.put("coupons_bean", members.giveCoupon(m, c));
            }
        }
        return out;
    }
}
