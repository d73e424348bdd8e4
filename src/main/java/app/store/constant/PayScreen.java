package app.store.constant;

/**
 * Pay-type filter of the balance lists (screen_type); 0 means no filter.
 */
public final class PayScreen {
    public static final int CASH = 1;
    public static final int WECHAT = 2;
    public static final int BANK_CARD = 3;
    public static final int ALIPAY = 4;

    private PayScreen() {
    }
}
