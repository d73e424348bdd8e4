/*
 * Stand-in backend (see Server): the store data the app's start-up sync pulls besides goods and notices: the store's
 * sellers (staff who take orders and chats), its price group's prices, its business accounts, its timed sales and the
 * suppliers whose goods it sells as their agent.
 */
package backend;

import org.json.JSONObject;

class SyncApi {

    SyncApi(Server s) {
        Db db = s.db;
        s.on("seller", "syn_seller", r -> Server.arr(ChatApi.sellers(db, db.where("sellers", "store_id", r.store().getInt("store_id")))));
        // the prices of the store's price group (none for a store without one); ditems: removed rows' ids
        s.on("Sync", "syncStoreGroupPriceData", r -> {
            JSONObject st = r.store();
            return db.sync("group_prices", "store_group_price_id", st.optString("store_group_price_id", "0"), r.str("version"), "id", false);
        });
        s.on("business_exp", "sync", r -> db.sync("businesses", "store_id", r.store().getInt("store_id"), r.str("version"), "id", true));
        s.on("sales", "syncdata", r -> db.sync("sales", "storeid", r.store().getInt("store_id"), r.str("version"), "sales_id", false));
        s.on("supplier_agent", "getSupplier", r -> Server.arr(db.where("supplier_agents", "agent_sid", r.store().getInt("store_id"))));
    }
}
