/*
 * Stand-in backend (see Server): daily sign-ins, sales representatives' visits to businesses (AgentSign,
 * Customer), visit statistics, store error reports, and the paths outside /xxapi/index.php: the photo upload
 * (upload.php, files served back under /uploads/), the update check (update/checkversion.php) and the log
 * upload (logan.php, received.php).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReportApi {

    private final Db db;
    private final MemberApi members;
    /** Uploaded files by name. */
    private final Map<String, byte[]> files = new HashMap<>();

    ReportApi(Server s, MemberApi members) {
        db = s.db;
        this.members = members;
        s.on("sign", "add_sign", r -> {
            JSONObject m = r.member(), in = r.json("sign"), st = r.store();
            long today = Db.now() / 86400;
            java.util.Set<Long> days = new java.util.HashSet<>();
            int monthSigns = 0, monthScore = 0;
            for (JSONObject old : db.where("signs", "member_id", m.getInt("id"))) {
                long day = old.optLong("sign_time") / 86400;
                if (old.optInt("store_id") == st.getInt("store_id")) {
                    if (day == today) {
                        throw new Server.Refuse(1, "今天已签到");
                    }
                    days.add(day);
                    if (java.time.LocalDate.ofEpochDay(day).withDayOfMonth(1).equals(java.time.LocalDate.ofEpochDay(today).withDayOfMonth(1))) {
                        monthSigns++;
                        monthScore += old.optInt("sign_score");
                    }
                }
            }
            int run = 1;
            while (days.contains(today - run)) {
                run++;
            }
            // the store's sign rules (StoreBean's sign_*_day): sign_one_day credits a day, sign_two_day more on each
            // sign_three_day-th day of a run; credited at most sign_four_day times and sign_five_day credits a month
            int score = st.optInt("sign_one_day")
                    + (st.optInt("sign_three_day") > 0 && run % st.optInt("sign_three_day") == 0 ? st.optInt("sign_two_day") : 0);
            if (st.optInt("sign_four_day") > 0 && monthSigns >= st.optInt("sign_four_day")) {
                score = 0;
            }
            if (st.optInt("sign_five_day") > 0) {
                score = Math.max(0, Math.min(score, st.optInt("sign_five_day") - monthScore));
            }
            JSONObject log = members.credits(m, 3, score, "签到", st.getInt("store_id"));
            JSONObject sign = db.insert("signs", "sign_id", new JSONObject().put("store_id", st.getInt("store_id")).put("member_id", m.getInt("id"))
                    .put("member_name", m.getString("username")).put("sign_type", in.optInt("sign_type")).put("sign_score", score)
                    .put("sign_day", in.optInt("sign_day")).put("sign_time", Db.now()));
            // credits: the credit record and the member's credits after it (sum_score), which SignActivity keeps
            return new JSONObject(sign.toString()).put("credits", new JSONObject(log.toString()).put("sum_score", m.getInt("credits")));
        });
        s.on("sign", "syn_sign", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject sg : db.where("signs", "member_id", r.member().getInt("id"))) {
                if (sg.getInt("sign_id") > r.id("sign_id")) {
                    out.put(sg);
                }
            }
            return out;
        });
        // The member's sign-ins at the store as SignActivity reads them: issign 1 when signed today, day 1 when the run of
        // daily sign-ins goes on (last one today or yesterday), mday the run's days, maxtime and sign_type of the last one.
        s.on("sign", "quest_sign", r -> {
            java.util.TreeMap<Long, JSONObject> byDay = new java.util.TreeMap<>();
            for (JSONObject sg : db.where("signs", "member_id", r.member().getInt("id"))) {
                if (sg.getInt("store_id") == r.store().getInt("store_id")) {
                    byDay.merge(sg.optLong("sign_time") / 86400, sg, (a, b) -> a.optLong("sign_time") >= b.optLong("sign_time") ? a : b);
                }
            }
            long today = Db.now() / 86400;
            if (byDay.isEmpty()) {
                return new JSONObject().put("issign", 0).put("day", 0).put("mday", 0);
            }
            long last = byDay.lastKey();
            int run = 0;
            while (byDay.containsKey(last - run)) {
                run++;
            }
            JSONObject sg = byDay.get(last);
            return new JSONObject().put("issign", last == today ? 1 : 0).put("day", last >= today - 1 ? 1 : 0)
                    .put("mday", run).put("maxtime", sg.optLong("sign_time")).put("sign_type", sg.optInt("sign_type"));
        });
        s.on("sign", "del_sign", r -> {
            JSONObject sg = db.byId("signs", "sign_id", r.id("sign_id"));
            if (sg == null || sg.getInt("member_id") != r.member().getInt("id")) {
                throw new Server.Refuse(1, "签到不存在");
            }
            db.remove("signs", sg);
            return new JSONObject().put("sign_id", sg.getInt("sign_id"));
        });

        s.on("Customer", "queryCategoryList", r -> Server.arr(db.rows("customer_categories")));
        s.on("Customer", "add", r -> {
            JSONObject m = r.member();
            if (r.str("othername").trim().isEmpty()) {
                throw new Server.Refuse(1, "商家名称不能为空");
            }
            if (db.byId("customer_categories", "category_id", r.id("category_id")) == null) {
                throw new Server.Refuse(1, "请选择商家类别");
            }
            JSONObject c = new JSONObject().put("agent_id", m.getInt("id")).put("store_id", r.store().getInt("store_id"))
                    .put("latitude", 0).put("longitude", 0).put("member_avatar", "");
            for (String f : new String[]{"customer_sn", "othername", "link_name", "othertel", "address", "category_id", "remarks"}) {
                c.put(f, r.str(f));
            }
            return db.insert("customers", "member_id", c.put("member_name", r.str("customer_sn")));
        });
        s.on("AgentSign", "queryChildList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : db.where("customers", "agent_id", r.member().getInt("id"))) {
                JSONObject n = new JSONObject().put("member_id", c.getInt("member_id")).put("name", c.optString("othername"))
                        .put("member_name", c.optString("member_name")).put("member_avatar", c.optString("member_avatar"))
                        .put("address", c.optString("address")).put("latitude", c.optDouble("latitude"))
                        .put("longitude", c.optDouble("longitude")).put("last_text", "");
                if (c.optDouble("latitude") != 0 || c.optDouble("longitude") != 0) {
                    n.put("distance", (int) Db.distance(r.num("latitude"), r.num("longitude"), c.getDouble("latitude"), c.getDouble("longitude")));
                }
                for (JSONObject sg : db.where("agent_signs", "child_id", c.getInt("member_id"))) {
                    n.put("last_text", sg.optString("remark"));
                }
                out.add(n);
            }
            out.sort(Comparator.comparingInt(o -> o.optInt("distance", Integer.MAX_VALUE)));
            return new JSONObject().put("list", Server.arr(out));
        });
        s.on("AgentSign", "add", r -> {
            JSONObject m = r.member(), c = db.byId("customers", "member_id", r.id("child_id"));
            if (c == null) {
                throw new Server.Refuse(1, "商家不存在");
            }
            if (c.optDouble("latitude") == 0 && c.optDouble("longitude") == 0) {
                db.touch(c.put("latitude", r.num("latitude")).put("longitude", r.num("longitude")));
            }
            JSONArray photos = new JSONArray(r.str("photos").isEmpty() ? "[]" : r.str("photos"));
            return db.insert("agent_signs", "id", new JSONObject().put("member_id", m.getInt("id"))
                    .put("member_name", m.optString("member_nickname")).put("child_id", c.getInt("member_id"))
                    .put("child_name", c.optString("othername")).put("child_avatar", c.optString("member_avatar"))
                    .put("sign_time", r.id("sign_time") > 0 ? r.id("sign_time") : Db.now()).put("longitude", r.num("longitude"))
                    .put("latitude", r.num("latitude")).put("address", r.str("address")).put("remark", r.str("remark"))
                    .put("photos", photos));
        });
        s.on("AgentSign", "query", r -> {
            JSONObject m = r.member();
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject sg : db.rows("agent_signs")) {
                boolean match = r.p.containsKey("child_id")
                        ? sg.optString("child_id").equals(r.str("child_id"))
                        && (r.str("date").isEmpty() || r.str("date").equals(day.format(new Date(sg.optLong("sign_time") * 1000))))
                        : sg.getInt("member_id") == m.getInt("id");
                if (match) {
                    out.add(sg);
                }
            }
            out.sort((a, b) -> Long.compare(b.optLong("sign_time"), a.optLong("sign_time")));
            int limit = r.id("limit") > 0 ? r.id("limit") : out.size(), from = Math.max(0, r.id("page") - 1) * limit;
            return new JSONObject().put("count", out.size())
                    .put("list", Server.arr(out.subList(Math.min(from, out.size()), Math.min(from + limit, out.size()))));
        });
        s.on("visitrecord", "addreord", r -> {
            JSONArray items = new JSONArray(r.str("content").isEmpty() ? "[]" : r.str("content"));
            for (int i = 0; i < items.length(); i++) {
                db.insert("visit_records", "id", items.getJSONObject(i).put("received_time", Db.now()));
            }
            return "true";
        });
        // a new report answers its id; a report that names an earlier one by id adds the position to it
        s.on("storeerror", "adderror", r -> {
            JSONObject in = r.json("storeerror"), old = db.byId("store_errors", "id", in.optInt("id"));
            if (in.has("id")) {
                if (old == null) {
                    throw new Server.Refuse(1, "报错记录不存在");
                }
                for (String f : new String[]{"address", "position", "longitude", "latitude"}) {
                    old.put(f, in.opt(f));
                }
                return db.touch(old).getInt("id");
            }
            return members.record("store_errors", r, in).getInt("id");
        });

        s.raw("/upload.php", this::upload);
        s.raw("/uploads/", ex -> {
            byte[] f = files.get(ex.getRequestURI().getPath().substring("/uploads/".length()));
            if (f == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                Server.send(ex, "application/octet-stream", f);
            }
        });
        s.raw("/update/checkversion.php", ex -> {
            Map<String, String> q = query(ex);
            JSONObject out = new JSONObject().put("update", "0").put("features", "").put("url", "").put("version", q.get("version"));
            for (JSONObject rel : db.where("releases", "app", q.get("app"))) {
                String have = q.getOrDefault("version", "");
                if (older(have, rel.getString("app_version"))) {
                    out.put("update", older(have, rel.optString("min_version")) ? "3" : "2").put("features", rel.optString("features"))
                            .put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + rel.getString("file"))
                            .put("version", rel.getString("app_version"));
                }
            }
            Server.send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        });
        // the app asks whether its logs are wanted (a row in log_requests for its device), then posts them
        s.raw("/received.php", ex -> Server.send(ex, "text/plain",
                (db.where("log_requests", "device_id", query(ex).get("device_id")).isEmpty() ? "0" : "1").getBytes()));
        s.raw("/logan.php", ex -> {
            Map<String, String> q = query(ex);
            byte[] body = bytes(ex);
            db.insert("log_uploads", "id", new JSONObject().put("app", q.get("app")).put("uid", q.get("id"))
                    .put("device_id", q.get("device_id")).put("size", body.length).put("time", Db.now()));
            for (JSONObject req : db.where("log_requests", "device_id", q.get("device_id"))) {
                db.remove("log_requests", req);
            }
            Server.send(ex, "text/plain", "success".getBytes());
        });
    }

    /** Keeps the multipart part named "file" and answers its address as datas.ori_url. */
    private void upload(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(bytes(ex), StandardCharsets.ISO_8859_1);
        JSONObject out = new JSONObject().put("result", 1).put("datas", "").put("error", "没有文件");
        int b = type.indexOf("boundary=");
        for (String part : b < 0 ? new String[0] : body.split("--" + type.substring(b + 9).split(";")[0].replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                continue;
            }
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String name = (files.size() + 1) + "-" + (fn.find() ? fn.group(1).replaceAll("[^A-Za-z0-9._-]", "_") : "file");
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            out = new JSONObject().put("result", 0).put("datas", new JSONObject()
                    .put("ori_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + name));
        }
        Server.send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether version a (dotted numbers) comes before b. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    private static Map<String, String> query(HttpExchange ex) throws Exception {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] bytes(HttpExchange ex) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }
}
