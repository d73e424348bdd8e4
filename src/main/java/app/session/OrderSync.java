/*
 * Holds the current order list in memory as a lazily created singleton and requests an order
 * download by sending an app broadcast. setContext must be called before sendDownOrderBroadcast,
 * because the broadcast uses the stored context. The list holds only what callers pass to
 * setOrders.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import app.bean.Order;
import app.store.dao.OrderDao2;

import java.util.List;

/**
 * 订单列表的单例持有者
 */
public class OrderSync {
    private List<Order> orders;
    private static OrderSync instance;
    private OrderDao2 orderRepo = null;
    private Context context = null;

    public OrderSync() {
        orderRepo = new OrderDao2();
    }

    public static OrderSync getInstance() {
        if (instance == null) {
            instance = new OrderSync();
        }
        return instance;
    }

    public void setContext(Context context) {
    	this.context = context;    	
    }

    public void sendDownOrderBroadcast() {
    	Intent intent = new Intent();
    	intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownOrderData");
    	// The intent has only the action set and no extras; with no context set, this line throws.
    	context.sendBroadcast(intent);
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public List<Order> loadOrders(String session){
    	// The constructor already creates orderRepo, so this runs only if the field was cleared;
    	// the result is null in every case.
    	if(orderRepo == null){
    		orderRepo = OrderDao2.getInstance();
    	}
    	return null;
    }

}
