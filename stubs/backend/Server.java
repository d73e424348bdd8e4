/*
 * Stand-in for the shop's backend API server (/xxapi/index.php?act=<module>&op=<op>), which can't be had.
 * An HTTP server on 127.0.0.1 that keeps its data in memory (loaded from the seed file named by the system
 * property xunxin.backend.seed, default stubs/backend/seed.json) and answers the app's commands in the
 * form its parsers read: {"result": 0, "datas": ...} or a refusal {"result": code, "datas": "" (or what the app
 * reads on that refusal), "error": text}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {

    /** One command: reads the request, works on the data, returns the datas (or a Reply for extra top-level fields). */
    interface Cmd {
        Object run(Req r) throws Exception;
    }

    /** A refusal: result code, error text and the datas sent with it (none, or what the app reads on a refusal). */
    static class Refuse extends RuntimeException {
        final int code;
        final Object datas;

        Refuse(int code, String error) {
            this(code, error, "");
        }

        Refuse(int code, String error, Object datas) {
            super(error);
            this.code = code;
            this.datas = datas;
        }
    }

    /** Datas with extra top-level fields (the sync commands' version and hasmore). */
    static class Reply {
        final Object datas;
        final JSONObject top = new JSONObject();

        Reply(Object datas) {
            this.datas = datas;
        }
    }

    private final HttpServer http;
    final Db db;
    private final Map<String, Cmd> cmds = new HashMap<>();

    private Server(int port, Db db) throws Exception {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MemberApi members = new MemberApi(this);
        new StoreApi(this, members);
        new OrderApi(this, members);
        new MemberCenterApi(this, new ShopExtraApi(this, members));
        new ReportApi(this, members);
        new SyncApi(this);
        new ChatApi(this);
        new MallApi(this);
        new WebPages(this);
        http.createContext("/xxapi/index.php", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on 127.0.0.1:port with the data of the seed file. */
    public static Server start(int port) {
        try {
            String seed = System.getProperty("xunxin.backend.seed", "stubs/backend/seed.json");
            return new Server(port, new Db(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a command under "act&op" (case does not matter; op may be empty). */
    void on(String act, String op, Cmd cmd) {
        cmds.put((act + "&" + op).toLowerCase(), cmd);
    }

    /** Runs a command as the app sends it and gives its datas (the web pages show what the API answers). */
    Object call(String act, String op, Map<String, String> params) throws Exception {
        Object datas = cmds.get((act + "&" + op).toLowerCase()).run(new Req(this, params));
        return datas instanceof Reply ? ((Reply) datas).datas : datas;
    }

    /** This server's address, e.g. http://127.0.0.1:8765: the seed names its web pages (WebPages) by path. */
    String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A handler of a path outside the command table. */
    interface Raw {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Serves a path outside the command table (uploads, update check, log upload). */
    void raw(String path, Raw handler) {
        http.createContext(path, ex -> {
            try {
                synchronized (db) {
                    handler.handle(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    static void send(HttpExchange ex, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void handle(HttpExchange ex) {
        JSONObject out = new JSONObject();
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = read(ex.getRequestBody());
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.putIfAbsent(k, json.get(k).toString());
                }
            } else {
                parseForm(body, params);
            }
            Req r = new Req(this, params);
            Cmd cmd = cmds.get((r.str("act") + "&" + r.str("op")).toLowerCase());
            try {
                if (cmd == null) {
                    throw new Refuse(404, "unknown command act=" + r.str("act") + "&op=" + r.str("op"));
                }
                Object datas;
                synchronized (db) {
                    datas = cmd.run(r);
                }
                if (datas instanceof Reply) {
                    Reply reply = (Reply) datas;
                    out = reply.top;
                    datas = reply.datas;
                }
                out.put("result", 0);
                out.put("datas", datas == null ? "" : datas);
            } catch (Refuse e) {
                out.put("result", e.code);
                out.put("datas", e.datas);
                out.put("error", e.getMessage());
            }
        } catch (Exception e) {
            out = new JSONObject();
            try {
                out.put("result", 500);
                out.put("datas", "");
                out.put("error", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        try {
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The last value of a name wins, as the shop's PHP server takes it. */
    static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toString("UTF-8");
    }

    /** The start command: java backend.Server [port] (default xunxin.api.port or 8765). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("xunxin.api.port", 8765);
        start(port);
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    /** One request's parameters and the member its key belongs to. */
    static class Req {
        final Server server;
        final Map<String, String> p;

        Req(Server server, Map<String, String> p) {
            this.server = server;
            this.p = p;
        }

        String str(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        double num(String name) {
            String v = str(name).trim();
            return v.isEmpty() || v.equals("null") ? 0 : Double.parseDouble(v);
        }

        int id(String name) {
            return (int) num(name);
        }

        JSONObject json(String name) throws Exception {
            String v = str(name).trim();
            return v.isEmpty() ? new JSONObject() : new JSONObject(v);
        }

        /** The member whose session key came with the request; refused with 999 (not logged in) otherwise. */
        JSONObject member() {
            JSONObject m = server.db.sessions.get(str("key"));
            if (m == null) {
                throw new Refuse(999, "未登录");
            }
            return m;
        }

        /** The store the request is about: storeid / storeId when given, else store_id. */
        JSONObject store() {
            for (String name : new String[]{"storeid", "storeId", "store_id"}) {
                JSONObject s = server.db.byId("stores", "store_id", id(name));
                if (s != null) {
                    return s;
                }
            }
            throw new Refuse(1, "店铺不存在");
        }
    }

    /** An amount as the app shows it: two decimals. */
    static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    static JSONArray arr(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }
}
