/*
 * Stand-in backend (see Server): the member's cart (with the store's pick-up points and coupons to take),
 * orders (placing takes the lines, totals them at the server's prices, a running sale's for goods on sale, whose
 * sales_num it raises, and lowers the stock, a spec's own for goods with specs; cancelling restores it), receipt,
 * comments and payment.
 * The payment gateways (Alipay, WeChat pay, UnionPay) are not rebuilt: their requests leave the order unpaid.
 * Order states as the app reads them: 0 new, 1 accepted, 2 done, 3 closed, 6 awaiting payment, 7 on its way.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OrderApi {

    private final Db db;
    private final MemberApi members;
    private final String wxKey = System.getProperty("xunxin.wxpay.key", java.util.UUID.randomUUID().toString().replace("-", ""));

    OrderApi(Server s, MemberApi members) {
        db = s.db;
        this.members = members;
        s.on("Cart", "index", this::cart);
        // The store's pick-up points (PickupListActivity), nearest first, and the one the member chose for it.
        s.on("Store", "getPickupAndAddress", r -> {
            int storeId = r.store().getInt("store_id");
            double lat = r.num("lat"), lng = r.num("lng");
            List<JSONObject> points = new ArrayList<>();
            for (JSONObject p : db.where("pickups", "store_id", storeId)) {
                JSONObject out = new JSONObject(p.toString());
                if (lat != 0 || lng != 0) {
                    out.put("distance", (int) Db.distance(lat, lng, p.getDouble("latitude"), p.getDouble("longitude")));
                }
                points.add(out);
            }
            points.sort(java.util.Comparator.comparingInt(p -> p.optInt("distance")));
            // the app shows a point's distance as the server's text (PickupListActivity, PickupSelectAdapter)
            for (JSONObject p : points) {
                if (p.has("distance")) p.put("distance", p.getInt("distance") + "m");
            }
            JSONObject chosen = pickupOf(r.member(), storeId);
            JSONObject out = new JSONObject().put("pickup_list", Server.arr(points))
                    .put("default_pickup", chosen == null ? JSONObject.NULL : chosen.getString("pick_id"));
            return points.isEmpty() ? out.put("empty_msg", "该门店暂无自提点") : out;
        });
        s.on("Store", "changePickup", r -> {
            int storeId = r.store().getInt("store_id");
            JSONObject p = db.byId("pickups", "pick_id", r.id("pick_id")), chosen = pickupOf(r.member(), storeId);
            if (p == null || p.getInt("store_id") != storeId) {
                throw new Server.Refuse(1, "自提点不存在");
            }
            if (chosen == null) {
                db.insert("member_pickups", "id", new JSONObject().put("member_id", r.member().getInt("id"))
                        .put("store_id", storeId).put("pick_id", p.getInt("pick_id")));
            } else {
                db.touch(chosen.put("pick_id", p.getInt("pick_id")));
            }
            return p;
        });
        s.on("neworder", "addorder", r -> place(r, r.json("content").optJSONArray("mergeorder_content"), r.json("content")));
        // One store's order (OrderService.submitOrderWithGoods): isok 1 with the order under mylist, else
        // isok 0 with the goods short of stock and what is left of each. An order to deliver (no pick-up time in
        // get_to_store) is refused without an address.
        s.on("order", "addorder", r -> {
            JSONObject one = r.json("content");
            if (one.optLong("get_to_store") <= 0 && one.optString("address").trim().isEmpty()) {
                throw new Server.Refuse(1, "请选择收货地址");
            }
            one.put("storeid", one.optInt("storeid", r.store().getInt("store_id")));
            JSONArray lines = one.optJSONArray("order_content"), shortGoods = new JSONArray();
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject g = db.byId("goods", "goods_id", lines.getJSONObject(i).optInt("goods_id"));
                String gs = g == null ? "" : lineKey(g, lines.getJSONObject(i));
                if (g != null && lines.getJSONObject(i).optDouble("gou_num", 0) > storage(g, gs)) {
                    shortGoods.put(new JSONObject().put("name", g.getString("goods_name")).put("kucun", (int) storage(g, gs)));
                }
            }
            if (shortGoods.length() > 0) {
                return new JSONObject().put("isok", 0).put("mylist", shortGoods);
            }
            JSONObject placed = (JSONObject) place(r, new JSONArray().put(one), one);
            return new JSONObject().put("isok", 1).put("mylist", placed.getJSONArray("mergeorder_content").getJSONObject(0));
        });
        s.on("order", "syncdata", r -> db.sync("orders", "buyer_id", r.member().getInt("id"), r.str("version"), "order_id", false));
        s.on("CommonOrder", "getPickupCode", this::pickupCode);
        s.on("order", "close", r -> {
            JSONObject o = own(r, "orderId");
            if (o.getInt("order_state") != 0 && o.getInt("order_state") != 6) {
                throw new Server.Refuse(1, "订单不能取消");
            }
            giveBack(r, o);
            o.put("order_state", 3).put("close_reason", r.str("close_reason")).put("close_time", Db.now());
            db.touch(o);
            // pay_isfinish here is the refund's state as the app reads it: 0 refunded (the wallet's part given back), -1 none due
            return new JSONObject().put("order_id", o.getInt("order_id")).put("close_reason", o.getString("close_reason"))
                    .put("ordertime", Db.now()).put("pay_isfinish", o.optDouble("platform_balance") > 0 ? 0 : -1).put("pay_type", o.optInt("pay_type"));
        });
        // The member cancels an order awaiting payment (OrderDetailActivity): as close, but it stays state 6 marked
        // cancel_nopay, which the app shows as closed; the app reads only success.
        s.on("order", "CancelNoPay", r -> {
            JSONObject o = own(r, "orderId");
            if (o.getInt("order_state") != 6 || o.optInt("cancel_nopay") == 1) {
                throw new Server.Refuse(1, "订单不能取消");
            }
            giveBack(r, o);
            db.touch(o.put("cancel_nopay", 1).put("close_reason", "取消订单").put("close_time", Db.now()));
            return new JSONObject().put("order_id", o.getInt("order_id"));
        });
        s.on("order", "receive", r -> {
            JSONObject o = own(r, "orderId");
            int state = o.getInt("order_state");
            if (state != 0 && state != 1 && state != 7) {
                throw new Server.Refuse(1, "订单不能确认收货");
            }
            JSONObject m = r.member();
            int score = (int) o.getDouble("totalprice");
            members.credits(m, 1, score, "订单 " + o.getInt("order_id"), o.getInt("storeid"));
            o.put("order_state", 2).put("pay_isfinish", 1).put("delivery_time", Db.now());
            db.touch(o);
            return new JSONObject().put("order_id", o.getInt("order_id")).put("ordertime", Db.now())
                    .put("credits_data", new JSONObject().put("score", score).put("credits", m.getInt("credits")));
        });
        s.on("order", "delete", r -> {
            JSONArray done = new JSONArray();
            for (String id : r.str("orderId").split(",")) {
                JSONObject o = db.byId("orders", "order_id", id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : -1);
                if (o != null && o.getInt("buyer_id") == r.member().getInt("id")
                        && (o.getInt("order_state") == 2 || o.getInt("order_state") == 3 || o.optInt("cancel_nopay") == 1)) {
                    db.remove("orders", o);
                    done.put(o.getInt("order_id"));
                }
            }
            // the app deletes its own copies of the ids in citems, a comma string
            return new JSONObject().put("citems", done.join(","));
        });
        s.on("order", "checkOrderPayState", r -> {
            JSONObject o = own(r, "orderId");
            return new JSONObject().put("order_id", o.getInt("order_id")).put("pay_isfinish", o.getInt("pay_isfinish"))
                    .put("order_state", o.getInt("order_state")).put("paysuccess", o.getInt("pay_isfinish") == 1 ? 1 : 0)
                    .put("pay_id", o.optString("pay_id"));
        });
        // An unpaid order's pay type: 0 pays on delivery (a new order for the store), 3 pays the rest from the wallet
        s.on("order", "exchangeOrderPayTypeState", r -> {
            JSONObject o = own(r, "order_id"), m = r.member();
            int type = r.id("pay_type");
            if (o.getInt("order_state") != 6 || (type != 0 && type != 3)) {
                throw new Server.Refuse(1, "订单不能更改支付方式");
            }
            if (type == 3) {
                members.balance(m, -o.getDouble("totalprice"), "订单 " + o.getInt("order_id"), o.getInt("storeid"));
                o.put("platform_balance", o.optDouble("platform_balance") + o.getDouble("totalprice")).put("pay_isfinish", 1);
            }
            String name = type == 0 ? "货到付款" : "余额支付";
            db.touch(o.put("pay_type", type).put("pay_name", name).put("order_state", 0));
            return new JSONObject().put("order_id", o.getInt("order_id")).put("pay_type", type).put("pay_name", name)
                    .put("balance", m.getDouble("platform_balance"));
        });
        // Face pay to a store (DirectPayActivity): pay_type 3 is the member card, whose wallet pays paymoney (refused
        // when short) and spends the coupon; Alipay/WeChat face pays stay unpaid until their gateway reports payment.
        s.on("facepay", "addfacepay", r -> {
            JSONObject m = r.member(), store = r.store();
            JSONObject coupon = r.str("usecoupons").equals("1")
                    ? db.byId("member_coupons", "id", r.json("coupons_info").optInt("id")) : null;
            if (coupon != null && (coupon.getInt("member_id") != m.getInt("id") || coupon.getInt("state") != 0)) {
                throw new Server.Refuse(1, "优惠券不可用");
            }
            boolean card = r.id("pay_type") == 3;
            if (card && r.num("paymoney") > 0) {
                members.balance(m, -r.num("paymoney"), "面对面付款 " + store.getString("store_name"), store.getInt("store_id"));
            }
            if (card && coupon != null) {
                db.touch(coupon.put("state", 1));
            }
            // one row of facepay_orders (the records sync's table) in the fields FacePayOrder reads; the app reads face_id
            JSONObject face = db.insert("facepay_orders", "id", new JSONObject().put("store_id", store.getInt("store_id"))
                    .put("buyer_id", m.getInt("id")).put("member_name", m.getString("username")).put("paymoney", r.num("paymoney"))
                    .put("allmoney", r.num("allmoney")).put("discount", r.str("usediscount").equals("1")
                            ? Double.parseDouble(MemberCenterApi.grade(db, store, m.getInt("id")).getString("member_discount")) / 10 : 1)
                    .put("pay_type", r.id("pay_type")).put("pay_name", java.util.Map.of(1, "微信支付", 3, "会员卡", 4, "支付宝支付")
                            .getOrDefault(r.id("pay_type"), "")).put("usecoupons", r.id("usecoupons"))
                    .put("coupons_info", r.str("coupons_info")).put("ps", r.str("ps")).put("pay_success", card ? 1 : 0)
                    .put("create_time", Db.now()));
            return new JSONObject(face.toString()).put("face_id", face.getInt("id"));
        });
        s.on("comment", "addcomment", r -> {
            JSONObject in = r.json("comment"), m = r.member();
            boolean bought = false;
            for (JSONObject o : db.where("orders", "buyer_id", m.getInt("id"))) {
                bought |= o.getInt("storeid") == in.optInt("store_id") && o.getInt("order_state") == 2;
            }
            if (!bought) {
                throw new Server.Refuse(1, "没有已完成的订单，不能评价");
            }
            return db.insert("comments", "id", new JSONObject().put("store_id", in.optInt("store_id"))
                    .put("store_name", in.optString("store_name")).put("member_id", m.getInt("id"))
                    .put("member_name", m.getString("username")).put("member_nickname", m.optString("member_nickname"))
                    .put("content", in.optString("content")).put("rate", in.optDouble("rate", 5))
                    .put("img", in.optJSONArray("img") == null ? new JSONArray() : in.getJSONArray("img")).put("mtime", Db.now()));
        });
        for (String[] gateway : new String[][]{{"alipay", "index"}, {"wxpay", "index"}, {"wxpay", "questpay"},
                {"unionpay", "index"}, {"facepay", "checkstatus"}}) {
            s.on(gateway[0], gateway[1], r -> {
                if (gateway[1].equals("questpay") || gateway[1].equals("checkstatus")) {
                    // the app takes a successful pay query as paid; no gateway here ever reports a payment
                    throw new Server.Refuse(1, "未支付");
                }
                JSONObject out = new JSONObject().put("out_trade_no", r.str("out_trade_no"))
                        .put("total_fee", r.str("total_fee")).put("pay_isfinish", 0).put("trade_state", "NOTPAY");
                if (gateway[0].equals("wxpay")) {
                    return wxPayReq(r, out);
                }
                // Alipay: the order string the app hands to the pay SDK (pay_info_type 1 would be an H5 link)
                return gateway[0].equals("alipay") ? out.put("pay_info_type", "0")
                        .put("payInfo", "out_trade_no=" + r.str("out_trade_no") + "&total_fee=" + r.str("total_fee")) : out;
            });
        }
        // The UnionPay page UnionpayActivity opens (AppConfig.getUnionpayUrl): the member's order (order_type 1: a face
        // pay) and what is left to pay. The gateway is not rebuilt: the page takes no payment and the order stays unpaid.
        s.raw("/xxapi/api/payment/unionpay/pay.php", ex -> {
            java.util.Map<String, String> p = new java.util.HashMap<>();
            Server.parseForm(ex.getRequestURI().getRawQuery(), p);
            long id = p.getOrDefault("order_id", "").matches("\\d+") ? Long.parseLong(p.get("order_id")) : -1;
            boolean face = "1".equals(p.get("order_type"));
            JSONObject o = face ? db.byId("facepay_orders", "id", id) : db.byId("orders", "order_id", id);
            JSONObject m = o == null ? null : db.byId("members", "id", o.optInt("buyer_id"));
            String body = "<p>订单不存在</p>";
            if (m != null && m.getString("username").equals(p.get("user_name"))) {
                double due = face ? o.getDouble("paymoney") : o.getDouble("totalprice") - o.optDouble("platform_balance");
                body = "<p>" + db.byId("stores", "store_id", o.getInt(face ? "store_id" : "storeid")).getString("store_name") + "</p><p>订单号 " + id
                        + "</p><p>应付 " + String.format("%.2f", due) + "</p><p>"
                        + (o.getInt(face ? "pay_success" : "pay_isfinish") == 1 ? "已支付" : "银联支付不可用，订单未支付") + "</p>";
            }
            Server.send(ex, "text/html; charset=utf-8", ("<html><head><title>银联支付</title></head><body>" + body
                    + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /**
     * WeChat pay's PayReq fields as the app reads them: the store's app id and merchant id (its data), a prepay
     * recorded unpaid, signed as WeChat's app pay is (sorted fields, &key=, MD5) with the key of the setting
     * xunxin.wxpay.key, else one made at start.
     */
    private JSONObject wxPayReq(Server.Req r, JSONObject out) throws Exception {
        JSONObject st = r.store();
        JSONObject prepay = db.insert("wxpays", "id", new JSONObject().put("store_id", st.getInt("store_id"))
                .put("out_trade_no", r.str("out_trade_no")).put("total_fee", r.num("total_fee")).put("type", r.id("type"))
                .put("trade_state", "NOTPAY").put("create_time", Db.now()));
        java.util.TreeMap<String, String> f = new java.util.TreeMap<>();
        f.put("appid", st.optString("wx_appid"));
        f.put("partnerid", st.optString("wx_mchid"));
        f.put("prepayid", "wx" + prepay.getLong("create_time") + prepay.getInt("id"));
        f.put("noncestr", java.util.UUID.randomUUID().toString().replace("-", ""));
        f.put("timestamp", String.valueOf(prepay.getLong("create_time")));
        f.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : f.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            out.put(e.getKey(), e.getValue());
        }
        return out.put("sign", Db.md5(text + "key=" + wxKey).toUpperCase());
    }

    /**
     * The pick-up card's QR code (OrderDetailActivity) for the member's own pick-up order: jump_url, the page the
     * store opens from it (WebPages.pickupCheck) with the order's pick-up code. The code is made once and kept on
     * the order (pickup_code, which the order sync brings); refresh 1 makes a new one, and the old one stops working.
     */
    private Object pickupCode(Server.Req r) throws Exception {
        JSONObject o = own(r, "order_id");
        if (o.optInt("pickup_id") == 0) {
            throw new Server.Refuse(1, "不是自提订单");
        }
        if (o.getInt("order_state") == 2 || o.getInt("order_state") == 3) {
            throw new Server.Refuse(1, "订单已结束");
        }
        if (o.optString("pickup_code").isEmpty() || r.str("refresh").equals("1")) {
            db.touch(o.put("pickup_code", String.format("%08d", new java.security.SecureRandom().nextInt(100_000_000))));
        }
        return new JSONObject().put("order_id", o.getInt("order_id")).put("pickup_code", o.getString("pickup_code"))
                .put("jump_url", r.server.address() + "/index.php?m=Wap&c=Order&a=pickupCheck&order_id=" + o.getInt("order_id")
                        + "&pickup_code=" + o.getString("pickup_code"));
    }

    /** A cancelled order's stock and wallet payment given back. */
    private void giveBack(Server.Req r, JSONObject o) throws Exception {
        for (int i = 0; i < o.getJSONArray("order_content").length(); i++) {
            JSONObject line = o.getJSONArray("order_content").getJSONObject(i);
            JSONObject g = db.byId("goods", "goods_id", line.getInt("goods_id"));
            if (g != null) {
                stock(g, line.optString("gs_id", String.valueOf(g.getInt("goods_id"))), line.getDouble("gou_num"));
            }
        }
        if (o.optDouble("platform_balance") > 0) {
            members.balance(r.member(), o.getDouble("platform_balance"), "取消订单 " + o.getInt("order_id"), o.getInt("storeid"));
        }
    }

    private JSONObject own(Server.Req r, String param) {
        JSONObject o = db.byId("orders", "order_id", r.id(param));
        if (o == null || o.optInt("buyer_id") != r.member().optInt("id")) {
            throw new Server.Refuse(1, "订单不存在");
        }
        return o;
    }

    /** Changes the stock of a line's goods: its spec's own (kept in goods_spec) for goods with specs. */
    private void stock(JSONObject g, String key, double change) throws Exception {
        int at = specAt(g, key);
        if (at < 0) {
            g.put("goods_storage", g.getDouble("goods_storage") + change);
        } else {
            JSONArray specs = new JSONArray(g.getString("goods_spec"));
            specs.getJSONObject(at).put("storage", specs.getJSONObject(at).getDouble("storage") + change);
            g.put("goods_spec", specs.toString());
        }
        g.put("sales_vol", g.optDouble("sales_vol") - change);
        db.touch(g);
    }

    /**
     * Places one order per store entry. Each entry's lines are its order_content, or when that is empty the
     * member's checked cart lines for the store. Totals use the server's prices; stock is checked for all lines
     * before any is lowered; platform_balance of the request is paid from the wallet (refused when short).
     */
    private Object place(Server.Req r, JSONArray entries, JSONObject head) throws Exception {
        JSONObject m = r.member();
        if (entries == null || entries.length() == 0) {
            throw new Server.Refuse(1, "订单为空");
        }
        List<JSONObject> orders = new ArrayList<>();
        double sum = 0;
        java.util.Map<String, Double> need = new java.util.HashMap<>();
        java.util.Map<JSONObject, Double> sold = new java.util.HashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            JSONObject store = db.byId("stores", "store_id", e.optInt("storeid"));
            if (store == null) {
                throw new Server.Refuse(1, "店铺不存在");
            }
            JSONArray in = e.optJSONArray("order_content");
            if (in == null || in.length() == 0) {
                in = new JSONArray();
                for (JSONObject c : cartOf(m, store.getInt("store_id"))) {
                    if (c.optInt("checked", 1) == 1) {
                        in.put(new JSONObject().put("goods_id", c.getInt("goods_id")).put("gs_id", key(c)).put("gou_num", c.getDouble("num")));
                    }
                }
            }
            JSONArray lines = new JSONArray();
            double total = 0;
            for (int k = 0; k < in.length(); k++) {
                JSONObject g = db.byId("goods", "goods_id", in.getJSONObject(k).optInt("goods_id"));
                double n = in.getJSONObject(k).optDouble("gou_num", 0);
                if (g == null || g.getInt("store_id") != store.getInt("store_id") || g.optInt("goods_state", 1) != 1) {
                    throw new Server.Refuse(1, "商品已下架");
                }
                if (n <= 0) {
                    throw new Server.Refuse(1, "数量有误");
                }
                String gs = lineKey(g, in.getJSONObject(k));
                need.merge(gs, n, Double::sum);
                if (need.get(gs) > storage(g, gs)) {
                    throw new Server.Refuse(3, g.getString("goods_name") + " 库存不足");
                }
                JSONObject spec = specOf(g, gs);
                JSONObject sale = saleOf(g, spec);
                double price = price(g, spec, sale);
                if (sale != null) {
                    sold.merge(sale, n, Double::sum);
                }
                lines.put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("goods_name", g.getString("goods_name"))
                        .put("goods_price", price).put("gou_num", n).put("gs_id", gs).put("spec_name", spec == null ? "" : spec.getString("name"))
                        .put("goods_figure", g.optString("goods_image")).put("gc_id", g.optString("gc_id")));
                total += price * n;
            }
            if (lines.length() == 0) {
                throw new Server.Refuse(1, "购物车为空");
            }
            total = Math.round(total * 100) / 100.0;
            sum += total;
            JSONObject o = new JSONObject().put("storeid", store.getInt("store_id")).put("store_name", store.getString("store_name"))
                    .put("buyer_id", m.getInt("id")).put("member_name", m.getString("username"))
                    .put("buyer_nick_name", m.optString("member_nickname")).put("order_content", lines)
                    .put("goods_amount", total).put("order_amount", total).put("totalprice", total)
                    .put("address", e.optString("address", head.optString("address"))).put("order_msg", e.optString("order_msg"))
                    .put("order_membername", e.optString("order_membername")).put("order_membertel", e.optString("order_membertel"))
                    .put("pay_type", head.optInt("pay_type", e.optInt("pay_type"))).put("create_time", Db.now())
                    .put("close_reason", "").put("cancel_nopay", 0).put("platform_balance", 0.0).put("balance", 0.0);
            // a pick-up order: the point the entry names (CommonOrder's pickup_id), else at a pick-up store (channel_type 5)
            // the one the member chose for it in the cart
            JSONObject chosen = pickupOf(m, store.getInt("store_id"));
            JSONObject pick = e.optLong("pickup_id") > 0 ? db.byId("pickups", "pick_id", e.optLong("pickup_id"))
                    : store.optInt("channel_type") == 5 && chosen != null ? db.byId("pickups", "pick_id", chosen.getLong("pick_id")) : null;
            if (pick != null && pick.getInt("store_id") == store.getInt("store_id")) {
                o.put("pickup_id", pick.getInt("pick_id")).put("pickup_store_name", pick.getString("pick_name"))
                        .put("pickup_address", pick.getString("pick_address")).put("pickup_tel", pick.optString("link_tel"))
                        .put("pickup_name", o.optString("order_membername"));
            }
            orders.add(o);
        }
        double wallet = Math.min(head.optDouble("platform_balance", 0), sum);
        if (wallet > 0 && m.optDouble("platform_balance", 0) < wallet - 1e-9) {
            throw new Server.Refuse(2, "余额不足");
        }
        for (java.util.Map.Entry<String, Double> e : need.entrySet()) {
            stock(db.byId("goods", "goods_id", Integer.parseInt(e.getKey().split("\\|")[0])), e.getKey(), -e.getValue());
        }
        for (java.util.Map.Entry<JSONObject, Double> e : sold.entrySet()) {
            db.touch(e.getKey().put("sales_num", e.getKey().optDouble("sales_num", 0) + e.getValue()));
        }
        String morder = "M" + System.currentTimeMillis();
        JSONArray out = new JSONArray();
        double left = wallet;
        for (JSONObject o : orders) {
            double part = Math.min(left, o.getDouble("totalprice"));
            left -= part;
            boolean paid = part >= o.getDouble("totalprice") - 1e-9;
            // pay_type 0 is paid on delivery; any other unpaid rest waits for an online payment
            o.put("platform_balance", part).put("pay_isfinish", paid ? 1 : 0)
                    .put("order_state", paid || o.getInt("pay_type") == 0 ? 0 : 6).put("morder_id", morder);
            db.insert("orders", "order_id", o);
            if (part > 0) {
                members.balance(m, -part, "订单 " + o.getInt("order_id"), o.getInt("storeid"));
            }
            for (int k = 0; k < o.getJSONArray("order_content").length(); k++) {
                JSONObject c = cartLine(m, o.getInt("storeid"), o.getJSONArray("order_content").getJSONObject(k).getString("gs_id"));
                if (c != null) {
                    db.remove("carts", c);
                }
            }
            out.put(o);
        }
        return new JSONObject().put("isok", 1).put("mergeorder_id", morder).put("morder_id", morder)
                .put("balancedata", "0").put("pay_type", String.valueOf(head.optInt("pay_type")))
                .put("mergeorder_content", out)
                .put("platform_balancedata", new JSONObject().put("platform_balance", String.valueOf(wallet)));
    }

    /** A store's coupons as the cart's coupon popup reads them: the ones the member can still take, and the member's unused ones. */
    private JSONObject shopCoupons(JSONObject m, int storeId) throws Exception {
        JSONArray canTake = new JSONArray(), hasTake = new JSONArray();
        for (JSONObject c : db.where("coupons", "store_id", storeId)) {
            if (members.canTake(m, c)) {
                canTake.put(couponItem(c));
            }
        }
        for (JSONObject mc : db.where("member_coupons", "member_id", m.getInt("id"))) {
            if (mc.optInt("store_id") == storeId && mc.optInt("state") == 0) {
                hasTake.put(couponItem(mc));
            }
        }
        return new JSONObject().put("can_take", new JSONObject().put("list", canTake))
                .put("has_take", new JSONObject().put("list", hasTake));
    }

    /** A coupon as app.bean.Coupon reads it: Id, its name inside coupons_value, the store as its range, its last day. */
    private JSONObject couponItem(JSONObject c) throws Exception {
        JSONObject store = db.byId("stores", "store_id", c.optInt("store_id"));
        return new JSONObject().put("Id", c.getInt("coupons_id"))
                .put("coupons_value", new JSONObject().put("name", c.optString("coupons_name")).toString())
                .put("coupons_type", c.optInt("coupons_type")).put("coupons_money", c.optString("coupons_money"))
                .put("coupons_discount", c.optDouble("coupons_discount", 0))
                .put("use_range", store == null ? "" : store.optString("store_name"))
                .put("limit_time_range", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(c.optLong("end_time") * 1000)));
    }

    /** The member's choice of pick-up point for the store (member_id, store_id, pick_id), or null. */
    private JSONObject pickupOf(JSONObject m, int storeId) throws Exception {
        for (JSONObject c : db.where("member_pickups", "member_id", m.getInt("id"))) {
            if (c.getInt("store_id") == storeId) {
                return c;
            }
        }
        return null;
    }

    private List<JSONObject> cartOf(JSONObject m, int storeId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.where("carts", "member_id", m.optInt("id"))) {
            if (storeId == 0 || c.optInt("store_id") == storeId) {
                out.add(c);
            }
        }
        return out;
    }

    /** The member's lines at the store that these cart keys name (keys of lines no longer there are skipped). */
    private List<JSONObject> cartLines(JSONObject m, int storeId, String[] keys) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        for (String one : keys) {
            JSONObject g = one.isEmpty() ? null : db.byId("goods", "goods_id", Integer.parseInt(one.split("\\|")[0]));
            JSONObject c = g == null ? null : cartLine(m, g.getInt("store_id"), lineKey(g, one));
            if (c != null) {
                lines.add(c);
            }
        }
        return lines;
    }

    private JSONObject cartLine(JSONObject m, int storeId, String key) {
        for (JSONObject c : cartOf(m, storeId)) {
            if (key(c).equals(key)) {
                return c;
            }
        }
        return null;
    }

    /** A cart line's key: its goods_id, and for goods with specs "|" and the spec's place in goods_spec (the app's cart key). */
    private static String key(JSONObject c) {
        return c.optString("gs_id", String.valueOf(c.optInt("goods_id")));
    }

    /** The key of the app's cart key gs (goods_id|spec|...) for this goods. */
    static String lineKey(JSONObject g, String gs) throws Exception {
        String[] parts = gs.split("\\|");
        return g.optString("goods_spec").isEmpty() ? String.valueOf(g.getInt("goods_id"))
                : g.getInt("goods_id") + "|" + (parts.length > 1 && parts[1].matches("\\d+") ? parts[1] : "0");
    }

    /** The key of an order line: the app's line names its spec by spec_group (from the cart) or specid (its place in goods_spec). */
    private static String lineKey(JSONObject g, JSONObject line) throws Exception {
        return lineKey(g, line.optString("gs_id", g.getInt("goods_id") + "|" + line.optString("spec_group", line.optString("specid"))));
    }

    /** The place in goods_spec of the spec a key names (past the end, the last one, as the app reads it), or -1. */
    private static int specAt(JSONObject g, String key) throws Exception {
        String[] parts = key.split("\\|");
        return parts.length < 2 ? -1 : Math.min(Integer.parseInt(parts[1]), new JSONArray(g.getString("goods_spec")).length() - 1);
    }

    /** The spec a key names, or null. */
    private static JSONObject specOf(JSONObject g, String key) throws Exception {
        int at = specAt(g, key);
        return at < 0 ? null : new JSONArray(g.getString("goods_spec")).getJSONObject(at);
    }

    /** The stock of a line: its spec's own for goods with specs, else the goods'. */
    private static double storage(JSONObject g, String key) throws Exception {
        JSONObject spec = specOf(g, key);
        return spec == null ? g.getDouble("goods_storage") : spec.getDouble("storage");
    }

    /**
     * The running sale of goods without a spec at its own store, or null: as the app's goods lists read the sales
     * rows (GoodsDao), started, not ended unless long-running (islongtime 1), and not sold out (num 0 is no limit).
     */
    private JSONObject saleOf(JSONObject g, JSONObject spec) throws Exception {
        long now = Db.now();
        for (JSONObject s : spec != null ? List.<JSONObject>of() : db.where("sales", "gid", g.getInt("goods_id"))) {
            if (s.optInt("storeid") == g.getInt("store_id") && s.optLong("start_time") <= now
                    && (s.optInt("islongtime") == 1 || s.optLong("end_time") > now)
                    && (s.optDouble("num", 0) == 0 || s.optDouble("sales_num", 0) < s.optDouble("num"))) {
                return s;
            }
        }
        return null;
    }

    /** A line's price: its spec's, else its running sale's newprice, else goods_price. */
    private static double price(JSONObject g, JSONObject spec, JSONObject sale) throws Exception {
        return spec != null ? spec.getDouble("price") : sale != null ? sale.getDouble("newprice") : g.getDouble("goods_price");
    }

    /** Cart&op=index: action index / addCart (sets the count) / changeCartGoodsNum / submitCart / delCartGoods / checkCartGoods / checkAll / checkMulti / getShopCouponCenterList / takeCoupon / buyAgain. */
    private Object cart(Server.Req r) throws Exception {
        JSONObject m = r.member();
        int storeId = r.id("store_id");
        String action = r.str("action");
        // the cart's coupon popup: the store's coupons, and taking one into the member's account
        if (action.equals("getShopCouponCenterList")) {
            return shopCoupons(m, r.id("select_store_id"));
        } else if (action.equals("takeCoupon")) {
            return members.takeCoupon(m, db.byId("coupons", "coupons_id", r.id("id")));
        }
        int goodsId = r.str("gs_id").isEmpty() ? 0 : Integer.parseInt(r.str("gs_id").split("\\|")[0]);
        JSONObject g = db.byId("goods", "goods_id", goodsId);
        String gs = g == null ? "" : lineKey(g, r.str("gs_id"));
        JSONObject line = cartLine(m, g == null ? storeId : g.getInt("store_id"), gs);
        StringBuilder notice = new StringBuilder();
        if (action.equals("addCart") || action.equals("changeCartGoodsNum")) {
            if (g == null || g.getInt("store_id") != storeId) {
                throw new Server.Refuse(1, "商品不存在");
            }
            double n = r.num("num");
            if (n > storage(g, gs)) {
                // refused with the cart as the server holds it, which ShopCartManager takes in place of its own
                throw new Server.Refuse(3, g.getString("goods_name") + " 库存不足", cartDatas(m));
            }
            if (n <= 0 && line != null) {
                db.remove("carts", line);
            } else if (n > 0 && line == null) {
                db.insert("carts", "id", new JSONObject().put("member_id", m.getInt("id")).put("store_id", storeId)
                        .put("goods_id", goodsId).put("gs_id", gs).put("num", n).put("checked", 1));
            } else if (n > 0) {
                db.touch(line.put("num", n));
            }
        } else if (action.equals("delCartGoods")) {
            for (JSONObject c : cartLines(m, storeId, r.str("gs_id").split(","))) {
                db.remove("carts", c);
            }
        } else if (action.equals("submitCart")) {
            // The app's counts for the lines that differ from the server's: each sets its line's count (0 removes it).
            JSONArray lines = new JSONArray(r.str("cart_data"));
            for (int i = 0; i < lines.length(); i++) {
                int id = Integer.parseInt(lines.getJSONObject(i).getString("gs_id").split("\\|")[0]);
                double n = Double.parseDouble(lines.getJSONObject(i).getString("num"));
                JSONObject lg = db.byId("goods", "goods_id", id);
                if (lg == null) {
                    throw new Server.Refuse(3, " 库存不足");
                }
                String key = lineKey(lg, lines.getJSONObject(i).getString("gs_id"));
                if (n > storage(lg, key)) {
                    // the line takes what is left; the answer's "error" says so (ShopCartManager shows it and takes this cart)
                    n = storage(lg, key);
                    notice.append(notice.length() == 0 ? "" : "\n").append(lg.getString("goods_name")).append(" 库存不足");
                }
                JSONObject c = cartLine(m, lg.getInt("store_id"), key);
                if (n <= 0 && c != null) {
                    db.remove("carts", c);
                } else if (n > 0 && c == null) {
                    db.insert("carts", "id", new JSONObject().put("member_id", m.getInt("id")).put("store_id", lg.getInt("store_id"))
                            .put("goods_id", id).put("gs_id", key).put("num", n).put("checked", 1));
                } else if (n > 0) {
                    db.touch(c.put("num", n));
                }
            }
        } else if (action.equals("buyAgain")) {
            // "order again": the order's lines go back into its store's cart, each up to the stock left; datas names
            // the goods that are short (ShopCartManager shows it), and nothing to put back is a refusal
            JSONObject o = own(r, "order_id");
            boolean added = false;
            for (int i = 0; i < o.getJSONArray("order_content").length(); i++) {
                JSONObject ol = o.getJSONArray("order_content").getJSONObject(i);
                JSONObject lg = db.byId("goods", "goods_id", ol.getInt("goods_id"));
                String key = ol.getString("gs_id");
                JSONObject c = cartLine(m, o.getInt("storeid"), key);
                double want = (c == null ? 0 : c.getDouble("num")) + ol.getDouble("gou_num");
                double n = lg == null || lg.optInt("goods_state", 1) != 1 ? 0 : Math.min(want, storage(lg, key));
                if (n < want) {
                    notice.append(notice.length() == 0 ? "" : "\n").append(ol.getString("goods_name")).append(" 库存不足");
                }
                if (n > 0 && c == null) {
                    db.insert("carts", "id", new JSONObject().put("member_id", m.getInt("id")).put("store_id", o.getInt("storeid"))
                            .put("goods_id", lg.getInt("goods_id")).put("gs_id", key).put("num", n).put("checked", 1));
                } else if (n > 0) {
                    db.touch(c.put("num", n));
                }
                added |= n > 0;
            }
            if (!added) {
                throw new Server.Refuse(3, notice.toString());
            }
            m.put("cart_version", m.optLong("cart_version") + 1);
            return notice.toString();
        } else if (action.equals("checkCartGoods") && line != null) {
            db.touch(line.put("checked", r.id("select_state")));
        } else if (action.equals("checkAll")) {
            for (JSONObject c : cartOf(m, 0)) {
                db.touch(c.put("checked", r.id("select_state")));
            }
        } else if (action.equals("checkMulti")) {
            // a store's tick: its lines' cart keys joined with "@" (GoodsListAdapter4), each line ticked
            for (JSONObject c : cartLines(m, storeId, r.str("gs_id").split("@"))) {
                db.touch(c.put("checked", r.id("select_state")));
            }
        } else if (!action.equals("index")) {
            throw new Server.Refuse(1, "不支持的购物车操作 " + action);
        }
        Server.Reply reply = new Server.Reply(cartDatas(m));
        reply.top.put("error", notice.toString());
        return reply;
    }

    /**
     * The cart as ShopCartManager.parseCart reads it: totals of the checked lines and one block per store, and its
     * version, which moves only when the server itself puts lines in (buyAgain): on a version it hasn't seen the app
     * takes the server's lines, else it sends its own changes (a line removed on the phone goes as 0).
     */
    private JSONObject cartDatas(JSONObject m) throws Exception {
        JSONArray shops = new JSONArray();
        double total = 0, checkNum = 0;
        int count = 0, allChecked = 1;
        long version = m.optLong("cart_version");
        for (JSONObject store : db.rows("stores")) {
            List<JSONObject> lines = cartOf(m, store.getInt("store_id"));
            if (lines.isEmpty()) {
                continue;
            }
            JSONArray goods = new JSONArray();
            int shopChecked = 1;
            for (JSONObject c : lines) {
                JSONObject g = db.byId("goods", "goods_id", c.getInt("goods_id"));
                JSONObject spec = specOf(g, key(c));
                JSONObject sale = saleOf(g, spec);
                double price = price(g, spec, sale);
                boolean checked = c.optInt("checked", 1) == 1;
                shopChecked &= checked ? 1 : 0;
                count += c.getDouble("num");
                if (checked) {
                    total += price * c.getDouble("num");
                    checkNum += c.getDouble("num");
                }
                goods.put(new JSONObject().put("gs_id", key(c)).put("gName", g.getString("goods_name"))
                        .put("gc_id", g.optString("gc_id")).put("goods_storage", (int) (spec == null ? g.getDouble("goods_storage") : spec.getDouble("storage")))
                        .put("goods_unit", g.optString("goods_unit")).put("gPrice", price)
                        .put("gSale", sale != null).put("gSnap", false).put("gAbroad", false).put("gHot", g.optInt("is_hot") == 1)
                        .put("gSpec", spec == null ? "" : spec.getString("name")).put("img", g.optString("goods_image")).put("num", c.getDouble("num"))
                        .put("shopBol", checked).put("checked", checked ? 1 : 0).put("selectMj", new JSONArray()));
            }
            allChecked &= shopChecked;
            JSONObject noPromotion = new JSONObject().put("promoteFlag", "").put("promoteTitle", "").put("actLineTitle", "").put("actLinkUrl", "");
            JSONObject group = new JSONObject().put("mjId", 0).put("mjItem", noPromotion).put("cartGoods", goods);
            // the store's pick-up points, the member's chosen one checked and under check_pick
            JSONObject chosen = pickupOf(m, store.getInt("store_id"));
            JSONArray points = new JSONArray();
            for (JSONObject p : db.where("pickups", "store_id", store.getInt("store_id"))) {
                points.put(new JSONObject(p.toString()).put("checked", chosen != null && chosen.getInt("pick_id") == p.getInt("pick_id") ? 1 : 0));
            }
            shops.put(new JSONObject().put("checkAll", shopChecked).put("shopId", String.valueOf(store.getInt("store_id")))
                    .put("shopName", store.getString("store_name")).put("shopLink", "")
                    .put("hasCoupons", db.where("coupons", "store_id", store.getInt("store_id")).isEmpty() ? 0 : 1)
                    .put("check_pick", chosen == null ? new JSONObject() : db.byId("pickups", "pick_id", chosen.getInt("pick_id")))
                    .put("pickup_list", points).put("no_support_list", new JSONArray())
                    .put("sortedItems", new JSONArray().put(group)));
        }
        String price = String.format("%.2f", total);
        return new JSONObject().put("totalNum", count).put("totalPrice", price).put("factTotalPrice", price)
                .put("reduceTotalPrice", "0.00").put("checkNum", checkNum).put("checkAll", shops.length() == 0 ? 0 : allChecked)
                .put("canSettle", checkNum > 0 ? "1" : "0").put("settleMsg", checkNum > 0 ? "" : "请选择要结算的商品").put("cartList", shops)
                .put("freight_list", new JSONArray()).put("version", String.valueOf(version));
    }
}
