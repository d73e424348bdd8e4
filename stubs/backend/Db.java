/*
 * Stand-in backend (see Server): the in-memory data. Each table is a list of JSON rows as the app reads them;
 * every change stamps the row with a rising "version", which the sync commands answer from.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Db {

    final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** Rows removed, kept for the syncs' ditems. */
    final Map<String, List<JSONObject>> removed = new HashMap<>();
    /** Session key to member. */
    final Map<String, JSONObject> sessions = new HashMap<>();
    /** Phone number to the last SMS code sent to it. */
    final Map<String, String> smsCodes = new HashMap<>();
    private long clock = 0;

    Db(JSONObject seed) throws Exception {
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                touch(rows.getJSONObject(i));
                rows(name).add(rows.getJSONObject(i));
            }
        }
    }

    List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JSONObject touch(JSONObject row) throws Exception {
        row.put("version", ++clock);
        return row;
    }

    JSONObject byId(String table, String field, long id) {
        for (JSONObject row : rows(table)) {
            if (row.optLong(field, Long.MIN_VALUE) == id) {
                return row;
            }
        }
        return null;
    }

    List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (value == null || String.valueOf(value).equals(row.optString(field))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row with the next id in idField (ids of removed rows are not used again). */
    JSONObject insert(String table, String idField, JSONObject row) throws Exception {
        long max = 0;
        List<JSONObject> all = new ArrayList<>(rows(table));
        all.addAll(removed.getOrDefault(table, new ArrayList<>()));
        for (JSONObject r : all) {
            max = Math.max(max, r.optLong(idField));
        }
        row.put(idField, max + 1);
        rows(table).add(touch(row));
        return row;
    }

    void remove(String table, JSONObject row) throws Exception {
        rows(table).remove(row);
        List<JSONObject> gone = removed.computeIfAbsent(table, k -> new ArrayList<>());
        gone.add(touch(new JSONObject(row.toString())));
    }

    /**
     * A sync page: the rows of table matching field=value (all when value is null) changed after the given
     * version as citems, the removed ones as ditems (their idField, as objects when asObjects), with the
     * highest version seen and hasmore false.
     */
    Server.Reply sync(String table, String field, Object value, String since, String idField, boolean asObjects)
            throws Exception {
        long from = since == null || !since.matches("\\d+") ? 0 : Long.parseLong(since);
        long top = from;
        JSONArray citems = new JSONArray();
        for (JSONObject row : where(table, field, value)) {
            if (row.getLong("version") > from) {
                citems.put(row);
                top = Math.max(top, row.getLong("version"));
            }
        }
        JSONArray ditems = new JSONArray();
        for (JSONObject row : removed.getOrDefault(table, new ArrayList<>())) {
            if (row.getLong("version") > from && (value == null || String.valueOf(value).equals(row.optString(field)))) {
                ditems.put(asObjects ? new JSONObject().put(idField, row.get(idField)) : row.optString(idField));
                top = Math.max(top, row.getLong("version"));
            }
        }
        Server.Reply reply = new Server.Reply(new JSONObject().put("citems", citems).put("ditems", ditems));
        reply.top.put("version", String.valueOf(top));
        reply.top.put("hasmore", false);
        return reply;
    }

    /** Distance in metres between two points given as latitude/longitude in degrees. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
