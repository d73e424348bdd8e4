package backend;

import org.json.JSONObject;

import java.util.List;

/** Lets tests read and add rows of the backend stand-in's tables. */
public final class BackendData {

    private BackendData() {
    }

    /** Starts the backend stand-in on a free port of this machine and points the app's API setting at it. */
    public static Server startForApp() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            System.setProperty("xunxin.api.port", String.valueOf(s.getLocalPort()));
        }
        return Server.start(Integer.getInteger("xunxin.api.port"));
    }

    public static List<JSONObject> rows(Server server, String table) {
        return server.db.rows(table);
    }

    /** Marks a row a test changed in place as changed, so the app's next sync of its table takes it. */
    public static JSONObject changed(Server server, JSONObject row) throws Exception {
        return server.db.touch(row);
    }

    public static void add(Server server, String table, JSONObject row) throws Exception {
        server.db.insert(table, "id", row);
    }
}
