/*
 * Stand-in backend (see Server): the shop server's web pages, <store domain>/index.php?[m=Service|Wap&]c=..&a=..,
 * which the app opens in its web screens (WebViewActivity, WebViewFragment, StoreDetailFragment,
 * SearchInformationActivity), shares as links or puts in QR codes. Each page is plain HTML made from the data and
 * the request's parameters. A page about the member takes him from token (his login key, as the API's key) and
 * refuses without one, or for another member's mid. No styling, no script.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WebPages {

    /** One page: writes its body from the request's parameters and returns its title. */
    interface Page {
        String fill(Map<String, String> p, StringBuilder b) throws Exception;
    }

    private final Server s;
    private final Db db;
    private final Map<String, Page> pages = new HashMap<>();

    WebPages(Server s) {
        this.s = s;
        db = s.db;
        pages.put("mallnews&index", this::newsIndex);
        pages.put("mallnews&newsdetail", this::newsDetail);
        pages.put("mallnews&search_news", this::newsSearch);
        pages.put("user&usercomment", this::reviews);
        pages.put("partner&index", this::partner);
        pages.put("coupon&couponcenter", this::couponCenter);
        pages.put("distribution&mygroup", this::team);
        pages.put("distribution&getachievement", this::commissions);
        pages.put("user&myextension", this::invited);
        pages.put("user&myachievement", this::sales);
        pages.put("exchangecode&myexchangecard", this::exchangeCodes);
        pages.put("order&bulkrefund", this::refund);
        pages.put("order&refundtype", this::refundLine);
        pages.put("order&pickupcheck", this::pickupCheck);
        pages.put("goods&goods_detail", this::goods);
        pages.put("goods&zhuanqu_list", this::classGoods);
        pages.put("verification&index", this::giftCode);
        pages.put("shareselection&index", this::cartShare);
        // no c and a: the store's page (StoreDetailFragment's ?se=..), or a store's shared QR link (?type=store&id=..)
        pages.put("&", this::storePage);
        s.raw("/index.php", this::serve);
        s.raw("/user-agreement", this::document);
    }

    /** A document of the shop at its path (the terms at /user-agreement/, the privacy policy at /user-agreement/privacy/). */
    private void document(HttpExchange ex) throws Exception {
        List<JSONObject> found = db.where("documents", "path", ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""));
        if (found.isEmpty()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String title = esc(found.get(0).getString("title"));
        Server.send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + esc(found.get(0).getString("body")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        Server.parseForm(ex.getRequestURI().getRawQuery(), p);
        Page page = pages.get((get(p, "c") + "&" + get(p, "a")).toLowerCase());
        StringBuilder b = new StringBuilder();
        String title;
        int code = 200;
        try {
            if (page == null) {
                throw new Server.Refuse(404, "页面不存在");
            }
            title = page.fill(p, b);
        } catch (Server.Refuse e) {
            code = e.code == 999 ? 403 : 404;
            title = e.getMessage();
            b.setLength(0);
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + b + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- news

    private String newsIndex(Map<String, String> p, StringBuilder b) throws Exception {
        JSONArray classes = (JSONArray) s.call("news", "Getdata", Map.of("storeid", get(p, "se")));
        for (int i = 0; i < classes.length(); i++) {
            b.append("<h2>").append(esc(classes.getJSONObject(i).getString("newsclass_name"))).append("</h2>");
            newsList(classes.getJSONObject(i).getJSONArray("news_list"), get(p, "se"), b);
        }
        return "资讯";
    }

    private String newsDetail(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject n = db.byId("news", "newsid", id(p, "newid"));
        if (n == null) {
            throw new Server.Refuse(404, "资讯不存在");
        }
        b.append("<p>").append(esc(n.optString("newsclass_name"))).append("</p><p>").append(esc(n.optString("news_desc"))).append("</p>");
        return n.optString("title");
    }

    /** The store's news (and the platform's) whose title or text holds name. */
    private String newsSearch(Map<String, String> p, StringBuilder b) throws Exception {
        String name = get(p, "name").trim().toLowerCase();
        JSONArray found = new JSONArray();
        for (JSONObject c : list((JSONArray) s.call("news", "Getdata", Map.of("storeid", get(p, "se"))))) {
            for (JSONObject news : list(c.getJSONArray("news_list"))) {
                if ((news.optString("title") + "\n" + news.optString("news_desc")).toLowerCase().contains(name)) {
                    found.put(news);
                }
            }
        }
        b.append("<p>“").append(esc(name)).append("”: ").append(found.length()).append("</p>");
        newsList(found, get(p, "se"), b);
        return "资讯搜索";
    }

    /** Links to each news: a link news (news_type 2) to its url, any other to its detail page. */
    private static void newsList(JSONArray news, String se, StringBuilder b) throws Exception {
        b.append("<ul>");
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            String href = n.optInt("news_type") == 2 && !n.optString("url").isEmpty() ? n.getString("url")
                    : "index.php?m=Service&c=MallNews&a=newsdetail&newid=" + n.getInt("newsid") + "&se=" + se;
            b.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(n.optString("title"))).append("</a></li>");
        }
        b.append("</ul>");
    }

    // ---- the member's pages

    /** The member of the request's token; refused without one. */
    private JSONObject member(Map<String, String> p) {
        JSONObject m = db.sessions.get(get(p, "token"));
        if (m == null) {
            throw new Server.Refuse(999, "未登录");
        }
        return m;
    }

    private String reviews(Map<String, String> p, StringBuilder b) throws Exception {
        List<JSONObject> mine = db.where("comments", "member_id", member(p).getInt("id"));
        b.append("<ul>");
        for (JSONObject c : mine) {
            b.append("<li><p>").append(esc(c.optString("store_name"))).append(" · ").append(c.optDouble("rate", 5)).append("分 · ")
                    .append(date(c.optLong("mtime"))).append("</p><p>").append(esc(c.optString("content"))).append("</p></li>");
        }
        b.append("</ul><p>共 ").append(mine.size()).append(" 条评价</p>");
        return "我的评价";
    }

    private String partner(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject m = member(p), st = store(p, "sid", "se");
        JSONObject rec = db.byId("members", "id", m.optInt("recommend_id"));
        b.append("<p>").append(esc(st.getString("store_name"))).append("</p><p>佣金比例 ")
                .append(Math.round(st.optDouble("commission_rate", 0) * 10000) / 100.0).append("%</p><p>已邀请会员 ")
                .append(db.where("members", "recommend_id", m.getInt("id")).size()).append(" 人</p><p>推荐人 ")
                .append(rec == null ? "无" : esc(rec.optString("member_nickname", rec.optString("username")))).append("</p>");
        return "申请合伙人";
    }

    private String couponCenter(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject st = store(p, "se"), m = db.sessions.get(get(p, "token"));
        b.append("<p>").append(esc(st.getString("store_name"))).append("</p><ul>");
        for (JSONObject c : db.where("coupons", "store_id", st.getInt("store_id"))) {
            if (c.optLong("end_time") < Db.now()) {
                continue;
            }
            int held = 0;
            for (JSONObject mc : m == null ? List.<JSONObject>of() : db.where("member_coupons", "member_id", m.getInt("id"))) {
                held += mc.optInt("coupons_id") == c.getInt("coupons_id") ? 1 : 0;
            }
            b.append("<li>").append(esc(c.optString("coupons_name"))).append(" · ¥").append(Server.money(c.optDouble("coupons_money")))
                    .append(c.optDouble("limit_money") > 0 ? " · 满 ¥" + Server.money(c.optDouble("limit_money")) + " 可用" : " · 无门槛")
                    .append(" · 至 ").append(date(c.optLong("end_time"))).append(" · 剩 ").append(c.optInt("num")).append(" 张")
                    .append(m == null ? "" : " · 已领 " + held + " 张").append("</li>");
        }
        b.append("</ul>");
        return "领券中心";
    }

    /** The members the member invited, by generation (as expand/getmember answers the app). */
    private String team(Map<String, String> p, StringBuilder b) throws Exception {
        member(p);
        JSONObject levels = (JSONObject) s.call("expand", "getmember", Map.of("key", get(p, "token")));
        for (int g = 1; g <= 3; g++) {
            JSONArray list = levels.getJSONArray("member" + g);
            b.append("<h2>").append(g).append(" 级 (").append(list.length()).append(" 人)</h2><ul>");
            for (int i = 0; i < list.length(); i++) {
                b.append("<li>").append(esc(name(list.getJSONObject(i)))).append("</li>");
            }
            b.append("</ul>");
        }
        return "我的团队";
    }

    /** The member's commissions by state (as distribution/getdata answers the app). */
    private String commissions(Map<String, String> p, StringBuilder b) throws Exception {
        member(p);
        String[] states = {"待结算", "已结算", "已取消"};
        for (int status = 0; status < 3; status++) {
            JSONObject d = (JSONObject) s.call("distribution", "getdata", Map.of("key", get(p, "token"), "status", "" + status));
            b.append("<h2>").append(states[status]).append(" ¥").append(Server.money(d.getDouble("money"))).append("</h2><ul>");
            for (JSONObject c : list(d.getJSONArray("data"))) {
                b.append("<li>").append(esc(c.optString("buyer_name"))).append(" · 订单 ¥").append(Server.money(c.optDouble("order_pv")))
                        .append(" · 佣金 ¥").append(Server.money(c.optDouble("money"))).append("</li>");
            }
            b.append("</ul>");
        }
        return "分销佣金";
    }

    private String invited(Map<String, String> p, StringBuilder b) throws Exception {
        List<JSONObject> direct = db.where("members", "recommend_id", member(p).getInt("id"));
        b.append("<p>直接邀请 ").append(direct.size()).append(" 人</p><ul>");
        for (JSONObject c : direct) {
            b.append("<li>").append(esc(name(c))).append(" · 邀请 ").append(db.where("members", "recommend_id", c.getInt("id")).size())
                    .append(" 人</li>");
        }
        b.append("</ul>");
        return "我的推广";
    }

    /** The orders of the members the member invited (not the cancelled ones): how many and their total. */
    private String sales(Map<String, String> p, StringBuilder b) throws Exception {
        member(p);
        int count = 0;
        double sum = 0;
        for (int status = 0; status < 2; status++) {
            JSONObject d = (JSONObject) s.call("distribution", "getdata", Map.of("key", get(p, "token"), "status", "" + status));
            for (JSONObject c : list(d.getJSONArray("data"))) {
                count++;
                sum += c.optDouble("order_pv");
            }
        }
        b.append("<p>订单 ").append(count).append(" 笔</p><p>金额 ¥").append(Server.money(sum)).append("</p>");
        return "我的业绩";
    }

    private String exchangeCodes(Map<String, String> p, StringBuilder b) throws Exception {
        b.append("<ul>");
        for (JSONObject e : db.where("exchanges", "member_id", member(p).getInt("id"))) {
            b.append("<li>").append(esc(e.optString("present_name"))).append(" · ").append(esc(e.optString("store_name")))
                    .append(" · ").append(esc(e.optString("exchange_code"))).append(" · ").append(giftState(e)).append("</li>");
        }
        b.append("</ul>");
        return "我的兑换码";
    }

    // ---- orders

    /** The member's order of order_id. */
    private JSONObject order(Map<String, String> p) throws Exception {
        JSONObject m = member(p), o = db.byId("orders", "order_id", id(p, "order_id"));
        if (o == null || o.getInt("buyer_id") != m.getInt("id")) {
            throw new Server.Refuse(404, "订单不存在");
        }
        return o;
    }

    /** What the member paid for the order: all when paid, else the wallet part. */
    private static double paid(JSONObject o) throws Exception {
        return o.optInt("pay_isfinish") == 1 ? o.getDouble("totalprice") : o.optDouble("platform_balance", 0);
    }

    private String refund(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject o = order(p);
        b.append("<p>").append(esc(o.optString("store_name"))).append(" · 订单 ").append(o.getInt("order_id")).append("</p><ul>");
        for (JSONObject l : list(o.getJSONArray("order_content"))) {
            b.append("<li>").append(line(l)).append("</li>");
        }
        b.append("</ul><p>合计 ¥").append(Server.money(o.getDouble("totalprice"))).append("</p><p>可退 ¥").append(Server.money(paid(o))).append("</p>");
        return "申请退款";
    }

    private String refundLine(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject o = order(p);
        // the app sends its line key (goods_id|spec|...): key the goods it names as OrderApi keys the order's lines
        String gs = get(p, "select_goods_id");
        JSONObject g = db.byId("goods", "goods_id", Long.parseLong(gs.split("\\|")[0]));
        String key = g == null ? gs : OrderApi.lineKey(g, gs);
        for (JSONObject line : list(o.getJSONArray("order_content"))) {
            if (line.optString("gs_id").equals(key)) {
                double amount = Math.min(paid(o), line.getDouble("goods_price") * line.getDouble("gou_num"));
                b.append("<p>订单 ").append(o.getInt("order_id")).append("</p><p>").append(line(line)).append("</p><p>可退 ¥")
                        .append(Server.money(amount)).append("</p>");
                return "退款";
            }
        }
        throw new Server.Refuse(404, "商品不存在");
    }

    /** A pick-up order as the store sees it from the QR code of its pick-up card (OrderApi.pickupCode): the current code only. */
    private String pickupCheck(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject o = db.byId("orders", "order_id", id(p, "order_id"));
        if (o == null || o.optString("pickup_code").isEmpty() || !o.getString("pickup_code").equals(get(p, "pickup_code"))) {
            throw new Server.Refuse(404, "自提码无效");
        }
        b.append("<p>").append(esc(o.optString("store_name"))).append(" · 订单 ").append(o.getInt("order_id")).append(" · ")
                .append(esc(o.optString("member_name"))).append("</p><p>").append(esc(o.optString("pickup_store_name"))).append("</p><ul>");
        for (JSONObject l : list(o.getJSONArray("order_content"))) {
            b.append("<li>").append(line(l)).append("</li>");
        }
        b.append("</ul><p>合计 ¥").append(Server.money(o.getDouble("totalprice"))).append("</p>");
        return "自提核销";
    }

    private static String line(JSONObject l) throws Exception {
        return esc(l.optString("goods_name") + (l.optString("spec_name").isEmpty() ? "" : " " + l.getString("spec_name")))
                + " × " + num(l.optDouble("gou_num")) + " · ¥" + Server.money(l.optDouble("goods_price"));
    }

    /** The member's checked cart lines at the store (the cart's "share my selection"), with the spec and price the cart gives each. */
    private String cartShare(Map<String, String> p, StringBuilder b) throws Exception {
        member(p);
        JSONObject st = store(p, "se");
        double sum = 0;
        b.append("<p>").append(esc(st.getString("store_name"))).append(" · ").append("1".equals(get(p, "is_pickup")) ? "自提" : "配送")
                .append("</p><ul>");
        JSONObject cart = (JSONObject) s.call("Cart", "index", Map.of("key", get(p, "token"), "action", "index"));
        for (JSONObject shop : list(cart.getJSONArray("cartList"))) {
            if (!shop.getString("shopId").equals(String.valueOf(st.getInt("store_id")))) {
                continue;
            }
            for (JSONObject c : list(shop.getJSONArray("sortedItems").getJSONObject(0).getJSONArray("cartGoods"))) {
                if (c.getInt("checked") == 1) {
                    JSONObject g = db.byId("goods", "goods_id", Integer.parseInt(c.getString("gs_id").split("\\|")[0]));
                    b.append("<li>").append(goodsLink(g, c.getString("gSpec"), c.getDouble("gPrice"))).append(" × ").append(num(c.getDouble("num"))).append("</li>");
                    sum += c.getDouble("gPrice") * c.getDouble("num");
                }
            }
        }
        b.append("</ul><p>合计 ¥").append(Server.money(sum)).append("</p>");
        return "精选分享";
    }

    // ---- stores, goods and presents

    /** The store named by the first of these parameters that names one. */
    private JSONObject store(Map<String, String> p, String... names) {
        for (String name : names) {
            JSONObject st = db.byId("stores", "store_id", id(p, name));
            if (st != null) {
                return st;
            }
        }
        throw new Server.Refuse(404, "店铺不存在");
    }

    private String storePage(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject st = "store".equals(get(p, "type")) ? store(p, "id") : store(p, "se");
        b.append("<p>").append(esc(st.optString("description"))).append("</p>").append(st.optString("store_introduction"))
                .append("<p>地址 ").append(esc(st.optString("store_address"))).append("</p><p>电话 ").append(esc(st.optString("store_tel")))
                .append("</p><p>营业时间 ").append(esc(st.optString("store_workingtime"))).append("</p><ul>");
        for (JSONObject g : db.where("goods", "store_id", st.getInt("store_id"))) {
            if (g.optInt("goods_state", 1) == 1 && g.optInt("isdelete") == 0) {
                b.append("<li>").append(goodsLink(g)).append("</li>");
            }
        }
        b.append("</ul>");
        return st.getString("store_name");
    }

    private String goods(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject g = db.byId("goods", "goods_id", id(p, "id"));
        if (g == null || g.optInt("isdelete") == 1) {
            throw new Server.Refuse(404, "商品不存在");
        }
        JSONObject st = db.byId("stores", "store_id", g.getInt("store_id"));
        b.append("<p>¥").append(Server.money(g.getDouble("goods_price"))).append(" / ").append(esc(g.optString("goods_unit")))
                .append(g.optDouble("goods_marketprice") > 0 ? " (¥" + Server.money(g.getDouble("goods_marketprice")) + ")" : "")
                .append("</p><p>库存 ").append(num(g.optDouble("goods_storage"))).append("</p><p>").append(esc(g.optString("goods_desc")))
                .append("</p><p><a href=\"index.php?se=").append(g.getInt("store_id")).append("\">")
                .append(esc(st == null ? "" : st.optString("store_name"))).append("</a></p>");
        return g.getString("goods_name");
    }

    /** The store's goods of a class (gc_id) and of its sub-classes. */
    private String classGoods(Map<String, String> p, StringBuilder b) throws Exception {
        JSONObject st = store(p, "se"), gc = db.byId("goods_class", "gc_id", id(p, "gc_id"));
        b.append("<ul>");
        for (JSONObject g : db.where("goods", "store_id", st.getInt("store_id"))) {
            boolean in = g.optString("gc_id").equals(get(p, "gc_id"));
            // or of a sub-class at any depth: a class above the goods' own is the one asked
            for (JSONObject c = db.byId("goods_class", "gc_id", g.optLong("gc_id")); !in && c != null;
                 c = db.byId("goods_class", "gc_id", c.optLong("gc_parent_id"))) {
                in = c.optString("gc_parent_id").equals(get(p, "gc_id"));
            }
            if (in && g.optInt("goods_state", 1) == 1 && g.optInt("isdelete") == 0) {
                b.append("<li>").append(goodsLink(g)).append("</li>");
            }
        }
        b.append("</ul>");
        return get(p, "title").isEmpty() && gc != null ? gc.optString("gc_name") : get(p, "title");
    }

    /** A present's code as its QR code shows it to the store: the present, its member and its state. */
    private String giftCode(Map<String, String> p, StringBuilder b) throws Exception {
        for (JSONObject e : db.where("exchanges", "exchange_code", get(p, "gift_code"))) {
            if (e.optString("store_id").equals(get(p, "se")) && !get(p, "gift_code").isEmpty()) {
                b.append("<p>").append(esc(e.optString("present_name"))).append("</p><p>").append(esc(e.optString("member_name")))
                        .append(" · ").append(date(e.optLong("exchange_time"))).append("</p><p>").append(giftState(e)).append("</p>");
                return "礼品核销";
            }
        }
        throw new Server.Refuse(404, "兑换码不存在");
    }

    /** An exchange's state as the app's present list reads exchange_type: 0 not yet collected, 1 collected, 2 expired. */
    private static String giftState(JSONObject e) {
        return new String[]{"未兑换", "已兑换", "已过期"}[Math.max(0, Math.min(2, e.optInt("exchange_type")))];
    }

    private static String goodsLink(JSONObject g) throws Exception {
        return goodsLink(g, "", g.getDouble("goods_price"));
    }

    /** The goods' link with the spec's name, and the price it sells at. */
    private static String goodsLink(JSONObject g, String spec, double price) throws Exception {
        return "<a href=\"index.php?m=Service&amp;c=Goods&amp;a=goods_detail&amp;id=" + g.getInt("goods_id") + "&amp;se="
                + g.getInt("store_id") + "\">" + esc(g.getString("goods_name") + (spec.isEmpty() ? "" : " " + spec)) + "</a> ¥" + Server.money(price);
    }

    // ---- text

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static String get(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static long id(Map<String, String> p, String name) {
        return get(p, name).matches("\\d+") ? Long.parseLong(get(p, name)) : -1;
    }

    private static String name(JSONObject m) throws Exception {
        return m.optString("member_nickname").isEmpty() ? m.optString("username", m.optString("member_name")) : m.getString("member_nickname");
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
