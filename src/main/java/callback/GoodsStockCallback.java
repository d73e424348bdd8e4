package callback;

/**
 * Answer of a cart or stock request of ShopCartManager: a message ("success", "fail", "error", a
 * count) and a status code.
 */
public interface GoodsStockCallback {

    void onResult(String result, int code);

    /** ShopCartManager answers through onBack; it is the same answer. */
    default void onBack(String result, int code) {
        onResult(result, code);
    }
}
