/*
 * Stand-in backend (see Server): members: login, SMS codes, register, passwords and the security phone,
 * profile, addresses, wallet balance, credits and the credit store, coupons, favourites, feedback.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class MemberApi {

    /** Member fields never sent to the app. */
    private static final String[] PRIVATE = {"password", "version"};
    private final Db db;
    private final Random random = new Random();
    /** User names that proved their phone by SMS and may set a new password without a session. */
    private final Set<String> resetAllowed = new HashSet<>();

    MemberApi(Server s) {
        db = s.db;
        s.on("cntlogin", "", this::login);
        s.on("cntlogin", "phoneLogin", r -> {
            checkSms(r.str("tel"), r.str("sms_code"));
            return loginDatas(memberByName(r.str("tel")), r);
        });
        s.on("sms_verification", "get_sms", r -> sendSms(r.str("tel")));
        s.on("sms_verification", "change_mm", r -> {
            if (memberByName(r.str("username")) == null) {
                throw new Server.Refuse(1, "用户不存在");
            }
            return sendSms(r.str("tel"));
        });
        s.on("sms_verification", "appover_sms", r -> sendSms(r.str("tel")));
        s.on("SmsVerification", "appover_sms", r -> codeSent(r.str("tel")));
        s.on("cntlogin", "telregisternew", r -> {
            // the password is checked before the code is spent, so a retyped password can use the same code
            JSONObject m = memberByName(r.str("username"));
            if (m != null && !m.getString("password").equals(r.str("password"))) {
                throw new Server.Refuse(998, "密码错误");
            }
            checkSms(r.str("username"), r.str("code"));
            if (m == null) {
                m = register(r.str("username"), r.str("password"), r.str("recommend_name"));
            }
            String key = openSession(m);
            return new JSONObject().put("success", "true").put("username", m.getString("username"))
                    .put("password", m.getString("password")).put("token", key).put("member_id", m.getInt("id"))
                    .put("isone", m.optInt("login_times") == 0 ? "1" : "0");
        });
        s.on("cntlogin", "register", r -> {
            if (memberByName(r.str("username")) != null) {
                throw new Server.Refuse(1, "用户名已存在");
            }
            JSONObject m = register(r.str("username"), hashed(r), r.str("recommend_name"));
            return new JSONObject().put("member_id", m.getInt("id")).put("key", openSession(m))
                    .put("channel_id", r.str("channel_id"));
        });
        s.on("cntlogin", "tel_forgetps", r -> {
            JSONObject m = memberByName(r.str("username"));
            if (m == null || !r.str("tel").equals(m.optString("member_tel"))) {
                throw new Server.Refuse(1, "手机号与账号不符");
            }
            checkSms(r.str("tel"), r.str("code"));
            resetAllowed.add(m.getString("username"));
            return "true";
        });
        s.on("checkmember", "update_member", r -> {
            JSONObject m = memberByName(r.str("username"));
            JSONObject me = db.sessions.get(r.str("key"));
            if (m == null || (me != m && !resetAllowed.remove(m.getString("username")))) {
                throw new Server.Refuse(999, "未登录");
            }
            String old = m.getString("password");
            m.put("password", hashed(r));
            db.touch(m);
            ChatApi.password(m, old);
            return "true";
        });
        s.on("cntlogin", "setmibao", r -> setSecurityPhone(memberByName(r.str("username")), r.str("member_tel")));
        s.on("members", "update_membermb", r -> setSecurityPhone(r.member(), r.str("tel")));
        s.on("members", "bindtel", r -> {
            checkSms(r.str("bindtel"), r.str("code"));
            setSecurityPhone(r.member(), r.str("bindtel"));
            return new JSONObject().put("bindtel", r.str("bindtel"));
        });
        s.on("Members", "getMemberData", r -> open(r.member()));
        s.on("members", "update_member", r -> {
            JSONObject m = r.member(), in = r.json("member");
            for (String f : new String[]{"member_nickname", "member_truename", "member_avatar", "member_sex",
                    "member_birthday", "member_gdtel"}) {
                if (in.has(f)) {
                    m.put(f, in.get(f));
                }
            }
            db.touch(m);
            return open(m);
        });
        s.on("Members", "unregister", r -> {
            JSONObject m = r.member();
            db.remove("members", m);
            db.sessions.values().removeIf(x -> x == m);
            return "true";
        });

        // Address regions: countries (pid 0; area_level = how many levels an address needs), then each level's children by pid
        for (String op : new String[]{"getCountryList", "getProvinceList", "getCityList", "getAreaList"}) {
            s.on("Area", op, r -> new JSONArray(db.where("regions", "pid", op.equals("getCountryList") ? "0" : r.str("pid"))));
        }
        s.on("cntaddress", "syncdata", r -> db.sync("addresses", "member_id", r.member().getInt("id"),
                r.str("version"), "address_id", false));
        s.on("cntaddress", "addaddress", r -> db.insert("addresses", "address_id",
                address(new JSONObject(), r.json("content"), r.member())));
        s.on("cntaddress", "update", r -> {
            JSONObject in = r.json("content");
            return address(own("addresses", "address_id", in.optInt("address_id"), r.member()), in, r.member());
        });
        s.on("cntaddress", "delete", r -> {
            db.remove("addresses", own("addresses", "address_id", r.id("address_id"), r.member()));
            return "true";
        });

        s.on("balance", "syncdata", r -> db.sync("balance_log", "mid", r.member().getInt("id"), r.str("version"), "id", false));
        // The stores holding the member's money: the wallet is kept at the home store (BalanceStoreListActivity reads StoreBeans,
        // with his grade there for face pay)
        s.on("balance", "balanceStore", r -> {
            JSONObject m = r.member();
            JSONObject home = StoreApi.withMember(StoreApi.withDistance(db.byId("stores", "store_id", m.optInt("store_id")), r, 0, 0), m, db);
            return new JSONArray().put(home.put("balance", m.getDouble("platform_balance")));
        });
        s.on("balance", "operationBalance", r -> {
            JSONObject m = db.byId("members", "id", r.id("memberid"));
            if (m == null) {
                throw new Server.Refuse(1, "会员不存在");
            }
            // tid 1 adds money, anything else takes it off
            double money = r.num("money") * (r.id("tid") == 1 ? 1 : -1);
            return balance(m, money, r.str("ps"), r.id("storeid"));
        });

        s.on("credits", "syncdata", r -> db.sync("credits_log", "mid", r.member().getInt("id"), r.str("version"), "credits_id", false));
        // a store's sync (the app keeps its version apart, VersionDao) takes the member's exchanges at the store the request names
        s.on("exchange", "syn_exchange", r -> {
            Server.Reply reply = db.sync("exchanges", "member_id", r.member().getInt("id"), r.str("version"), "exchange_id", false);
            JSONArray citems = ((JSONObject) reply.datas).getJSONArray("citems");
            for (int i = citems.length() - 1; i >= 0; i--) {
                if (citems.getJSONObject(i).optInt("store_id") != r.id("store_id")) {
                    citems.remove(i);
                }
            }
            return reply;
        });
        s.on("present", "getpresent", r -> {
            JSONObject present = db.byId("presents", "present_id", r.id("present_id"));
            if (present == null) {
                throw new Server.Refuse(1, "礼品不存在");
            }
            return present;
        });
        s.on("exchange", "add_exchange", r -> exchange(r, r.json("exchange"), null));
        s.on("exchange", "add_coupons", r -> exchange(r, r.json("exchange"), r.json("coupons")));

        s.on("member_coupons", "syncdata", r -> db.sync("member_coupons", "member_id", r.member().getInt("id"), r.str("version"), "id", false));
        s.on("member_coupons", "queryMemberCoupons", r -> Server.arr(myCoupons(r.member(), r.id("store_id"))));
        s.on("CouponsCenter", "getIndexCouponsList", r -> indexCoupons(r.member(), r.id("store_id")));
        s.on("CouponsCenter", "takeCenterCoupon", r -> takeCoupon(r.member(), db.byId("coupons", "coupons_id", r.id("id"))));

        s.on("goods_collect", "getall", r -> Server.arr(db.where("collects", "member_id", r.member().getInt("id"))));
        // GoodsDetailActivity takes an empty array as "not collected"
        s.on("goods_collect", "isCollected", r -> {
            JSONObject c = collect(r.member(), r.id("goods_id"));
            return c == null ? new JSONArray() : new JSONArray().put(c);
        });
        s.on("goods_collect", "update", r -> {
            JSONObject m = r.member();
            JSONArray items = new JSONArray(r.str("collect_updata").isEmpty() ? "[]" : r.str("collect_updata"));
            for (int i = 0; i < items.length(); i++) {
                int goodsId = items.getJSONObject(i).getInt("goods_id");
                JSONObject old = collect(m, goodsId);
                if (items.getJSONObject(i).optInt("islove") == 1 && old == null) {
                    db.insert("collects", "id", new JSONObject().put("member_id", m.getInt("id")).put("goods_id", goodsId)
                            .put("store_id", r.id("store_id")).put("create_time", Db.now()));
                } else if (items.getJSONObject(i).optInt("islove") != 1 && old != null) {
                    db.remove("collects", old);
                }
            }
            return Server.arr(db.where("collects", "member_id", m.getInt("id")));
        });

        s.on("yijian", "addyijian", r -> record("feedback", r, r.json("content")));
    }

    private Object login(Server.Req r) throws Exception {
        if (r.str("login_type").equals("2")) {
            throw new Server.Refuse(998, "微信登录不可用");
        }
        JSONObject m = memberByName(r.str("username"));
        if (m == null || !m.getString("password").equals(hashed(r))) {
            throw new Server.Refuse(998, "用户名或密码错误");
        }
        return loginDatas(m, r);
    }

    /** Passwords are kept as md5; a request with is_md5=1 sends the md5 already. */
    private static String hashed(Server.Req r) {
        return r.str("is_md5").equals("1") ? r.str("password") : Db.md5(r.str("password"));
    }

    private JSONObject loginDatas(JSONObject m, Server.Req r) throws Exception {
        if (m == null) {
            throw new Server.Refuse(998, "用户不存在");
        }
        ChatApi.account(m);
        JSONObject d = open(m);
        d.put("key", openSession(m));
        d.put("isone", m.optInt("login_times") <= 1 ? "1" : "0");
        if (r.num("latitude") != 0 || r.num("longitude") != 0) {
            // where the member is, as his login reports it (the ads around him)
            m.put("latitude", r.num("latitude")).put("longitude", r.num("longitude"));
        }
        JSONArray stores = new JSONArray();
        JSONObject home = db.byId("stores", "store_id", m.optInt("store_id"));
        if (home != null) {
            stores.put(StoreApi.withMember(StoreApi.withDistance(home, r, r.num("latitude"), r.num("longitude")), m, db));
        }
        d.put("store", stores);
        d.put("is_select_store", "0");
        d.put("ctrl_info", new JSONObject().put("diy_pickup_name", home == null ? "" : home.optString("diy_pickup_name")));
        return d;
    }

    private String openSession(JSONObject m) throws Exception {
        String key = UUID.randomUUID().toString().replace("-", "");
        db.sessions.put(key, m);
        m.put("login_times", m.optInt("login_times") + 1);
        return key;
    }

    static JSONObject open(JSONObject m) throws Exception {
        JSONObject d = new JSONObject(m.toString());
        for (String f : PRIVATE) {
            d.remove(f);
        }
        return d;
    }

    JSONObject memberByName(String name) {
        List<JSONObject> found = db.where("members", "username", name);
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject register(String username, String md5Password, String recommend) throws Exception {
        JSONObject ref = memberByName(recommend);
        JSONObject m = new JSONObject().put("username", username).put("password", md5Password)
                .put("member_nickname", username).put("member_tel", username.matches("\\d{11}") ? username : "")
                .put("member_sex", "0").put("platform_balance", 0).put("credits", 0).put("store_id", 0)
                .put("recommend_id", ref == null ? 0 : ref.getInt("id")).put("recommend_name", ref == null ? "" : recommend);
        return ChatApi.account(db.insert("members", "id", m));
    }

    /** The SMS gateway is not rebuilt: the code is kept here and written to the server's log. */
    private Object sendSms(String tel) {
        if (!tel.matches("\\d{6,15}")) {
            throw new Server.Refuse(1, "手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        db.smsCodes.put(tel, code);
        System.out.println("backend: SMS code for " + tel + ": " + code);
        return "true";
    }

    private Object codeSent(String tel) {
        if (!db.smsCodes.containsKey(tel)) {
            throw new Server.Refuse(1, "验证码无效");
        }
        return "true";
    }

    private void checkSms(String tel, String code) {
        if (code.isEmpty() || !code.equals(db.smsCodes.get(tel))) {
            throw new Server.Refuse(1, "验证码错误");
        }
        db.smsCodes.remove(tel);
    }

    private Object setSecurityPhone(JSONObject m, String tel) throws Exception {
        if (m == null) {
            throw new Server.Refuse(1, "用户不存在");
        }
        m.put("member_tel", tel).put("bindtel", tel);
        db.touch(m);
        return "true";
    }

    /**
     * The member's exchange of a present (with its code), redeemed at the store within the present's days (15 when it names
     * none, as the app's PresentBean reads it): its address, phone and owner's account.
     */
    static JSONObject exchange(Db db, JSONObject m, JSONObject present, JSONObject store, Random random) throws Exception {
        return db.insert("exchanges", "exchange_id", new JSONObject().put("member_id", m.getInt("id"))
                .put("member_name", m.getString("username")).put("present_id", present.getInt("present_id"))
                .put("present_name", present.getString("name")).put("present_url", present.optString("purl"))
                .put("store_id", store == null ? present.getInt("store_id") : store.getInt("store_id"))
                .put("store_name", store == null ? "" : store.optString("store_name"))
                .put("store_address", store == null ? "" : store.optString("store_address"))
                .put("store_tel", store == null ? "" : store.optString("store_tel"))
                .put("store_owner", store == null ? "" : store.optString("member_name"))
                .put("type", present.optInt("type")).put("day", present.optInt("day", 15)).put("exchange_time", Db.now())
                .put("exchange_code", String.format("%08d", random.nextInt(100000000))));
    }

    /** A row of table owned by the member, or a refusal. */
    private JSONObject own(String table, String idField, int id, JSONObject m) {
        JSONObject row = db.byId(table, idField, id);
        if (row == null || row.optInt("member_id") != m.optInt("id")) {
            throw new Server.Refuse(1, "记录不存在");
        }
        return row;
    }

    private JSONObject address(JSONObject a, JSONObject in, JSONObject m) throws Exception {
        for (String f : new String[]{"address", "area", "area_id", "city", "city_id", "country", "country_id",
                "province", "province_id", "member_name", "member_tel"}) {
            if (in.has(f)) {
                a.put(f, in.get(f));
            }
        }
        a.put("member_id", m.getInt("id")).put("create_time", a.optLong("create_time", Db.now()));
        return db.touch(a);
    }

    /** Changes the wallet balance by money (negative pays), refusing when it would go below zero; logs it. */
    JSONObject balance(JSONObject m, double money, String note, int storeId) throws Exception {
        double now = m.optDouble("platform_balance", 0);
        if (now + money < -1e-9) {
            throw new Server.Refuse(2, "余额不足");
        }
        m.put("platform_balance", Math.round((now + money) * 100) / 100.0);
        db.touch(m);
        db.insert("balance_log", "id", new JSONObject().put("mid", m.getInt("id")).put("member_name", m.getString("username"))
                .put("money", money).put("balance", m.getDouble("platform_balance")).put("ps", note).put("sid", storeId)
                .put("create_time", Db.now()).put("type_name", money >= 0 ? "充值" : "消费"));
        return new JSONObject().put("platform_balance", m.getDouble("platform_balance"));
    }

    /** Changes the credits by score (negative spends), refusing when short; logs it under credits type tid. */
    JSONObject credits(JSONObject m, int tid, int score, String reason, int storeId) throws Exception {
        if (m.optInt("credits") + score < 0) {
            throw new Server.Refuse(2, "积分不足");
        }
        m.put("credits", m.optInt("credits") + score);
        db.touch(m);
        JSONObject type = db.byId("credits_types", "type_id", tid);
        return db.insert("credits_log", "credits_id", new JSONObject().put("mid", m.getInt("id")).put("member_name", m.getString("username"))
                .put("tid", tid).put("credits_name", type == null ? "" : type.optString("name")).put("score", score)
                .put("give_reason", reason).put("storeid", storeId).put("create_time", Db.now()));
    }

    /** Exchanges credits for a present of the credit store (and its coupon, when it is one). */
    private Object exchange(Server.Req r, JSONObject in, JSONObject coupon) throws Exception {
        JSONObject m = r.member();
        JSONObject present = db.byId("presents", "present_id", in.optInt("present_id", coupon == null ? 0 : coupon.optInt("present_id")));
        if (present == null) {
            throw new Server.Refuse(1, "礼品不存在");
        }
        if (present.optInt("num") <= 0) {
            throw new Server.Refuse(1, "礼品已兑完");
        }
        JSONObject log = credits(m, 2, -present.getInt("score"), "兑换 " + present.getString("name"), present.getInt("store_id"));
        present.put("num", present.getInt("num") - 1);
        db.touch(present);
        JSONObject store = db.byId("stores", "store_id", present.getInt("store_id"));
        JSONObject ex = exchange(db, m, present, store, random);
        // add_coupons: the reply also holds the member coupon given, which CreditstoreActivity keeps as a CouponInfo
        JSONObject out = new JSONObject();
        JSONObject c = db.byId("coupons", "coupons_id", present.optInt("coupons_id"));
        if (c != null) {
            out = new JSONObject(giveCoupon(m, c).toString());
        }
        for (java.util.Iterator<String> k = ex.keys(); k.hasNext(); ) {
            String name = k.next();
            out.put(name, ex.get(name));
        }
        // num: the present's stock left, which ExchangeRequest writes back to its local copy
        return out.put("num", present.getInt("num"))
                .put("credits", new JSONObject(log.toString()).put("sum_score", m.getInt("credits")));
    }

    /** A coupon the member takes (coupon centre, the cart's popup): refused when none is left or he holds it already. */
    JSONObject takeCoupon(JSONObject m, JSONObject c) throws Exception {
        if (c == null || c.optInt("num") <= 0) {
            throw new Server.Refuse(1, "优惠券已领完");
        }
        if (holds(m, c)) {
            throw new Server.Refuse(1, "已领取过该优惠券");
        }
        db.touch(c.put("num", c.getInt("num") - 1));
        return giveCoupon(m, c);
    }

    /** The store's coupon strip: take_type 3 shows a coupon as taken, one takeCoupon would refuse. */
    JSONArray indexCoupons(JSONObject m, int storeId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : db.where("coupons", "store_id", storeId)) {
            out.put(new JSONObject(c.toString()).put("take_type", canTake(m, c) ? 0 : 3)
                    .put("coupons_value", new JSONObject().put("limit", c.optString("coupons_name")).toString())); // the strip's limit line
        }
        return out;
    }

    /** What takeCoupon allows: one is left and the member (if any) doesn't hold it yet. */
    boolean canTake(JSONObject m, JSONObject c) {
        return c.optInt("num") > 0 && (m == null || !holds(m, c));
    }

    private boolean holds(JSONObject m, JSONObject coupon) {
        for (JSONObject mc : db.where("member_coupons", "member_id", m.optInt("id"))) {
            if (mc.optInt("coupons_id") == coupon.optInt("coupons_id")) {
                return true;
            }
        }
        return false;
    }

    JSONObject giveCoupon(JSONObject m, JSONObject c) throws Exception {
        JSONObject mc = new JSONObject(c.toString());
        mc.remove("num");
        mc.put("member_id", m.getInt("id")).put("state", 0).put("create_time", Db.now())
                .put("store_name", db.byId("stores", "store_id", c.getLong("store_id")).getString("store_name"));
        return db.insert("member_coupons", "id", mc);
    }

    private List<JSONObject> myCoupons(JSONObject m, int storeId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : db.where("member_coupons", "member_id", m.optInt("id"))) {
            if (storeId == 0 || c.optInt("store_id") == storeId) {
                out.add(c);
            }
        }
        return out;
    }

    private JSONObject collect(JSONObject m, int goodsId) {
        for (JSONObject c : db.where("collects", "member_id", m.optInt("id"))) {
            if (c.optInt("goods_id") == goodsId) {
                return c;
            }
        }
        return null;
    }

    /** Keeps a report sent by a member (feedback) with the fields of its JSON. */
    JSONObject record(String table, Server.Req r, JSONObject row) throws Exception {
        row.put("member_id", r.member().getInt("id")).put("create_time", Db.now());
        return db.insert(table, "id", row);
    }
}
