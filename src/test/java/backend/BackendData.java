package backend;

import org.json.JSONObject;

import java.util.List;

/** Lets tests read and add rows of the backend stand-in's tables. */
public final class BackendData {

    private BackendData() {
    }

    public static List<JSONObject> rows(Server server, String table) {
        return server.db.rows(table);
    }

    public static void add(Server server, String table, JSONObject row) throws Exception {
        server.db.insert(table, "id", row);
    }
}
