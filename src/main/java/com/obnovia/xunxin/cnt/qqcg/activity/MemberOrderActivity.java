/*
 * Shows a member's orders in six tabs, each backed by a fragment in a ViewPager, and turns order
 * broadcasts into chat messages for the store's sellers. onCreate builds the tabs and pages
 * through initViews, registers the broadcast receiver, then opens the page chosen by the "flag"
 * intent extra. Tab taps move the pager, and page changes mark the matching tab as selected and
 * scroll the tab strip to it using selectedTabOffset. A broadcast that carries an order id calls
 * sendOrderMessage, which builds one chat message and sends it to each active seller whose
 * allowOrder is 1. The static instance is set in onCreate and cleared in onDestroy.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bean.Order;
import app.bean.SellerBean;
import app.session.AccountManager2;
import app.store.dao.OrderDao2;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;
import com.obnovia.xunxin.cnt.qqcg.view.TitlePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemberOrderActivity extends BaseActivity2 {

  /**
   * Tab rows in index order 0 to 5: all, confirm, accept, send, receive, history. These indices
   * must match the page order built in initViews.
   */
  private RelativeLayout allOrderRl, confirmOrderRl, acceptOrderRl,sendOrderRl, receiveOrderRl,historyRl;
  private HorizontalScrollView tabScrollView;
  private TitlePopupWindow loadingDialog;
  public LinearLayout contentLayout;
  private ViewPager viewPager;
  private List<Fragment> pages;
  private FragmentPagerList pagerAdapter;
  /**
   * Horizontal offset of the currently selected tab. It is recomputed just before each scroll so
   * that it follows the latest selection.
   */
  private float selectedTabOffset;
  private int userId = 0;
  private SecondTitleBar titleBar = null;
  private static MemberOrderActivity instance;
  /**
   * Returns the activity that onCreate registered. onDestroy sets it back to null.
   */
  public static MemberOrderActivity getInstance() {
    if (instance == null) {
      instance = new MemberOrderActivity();
    }
    return instance;
  }
  /**
   * Checks the tabs in index order and returns the dimension of the first selected one, or 0 when
   * none is selected. For example, with the accept tab selected it returns rdo3.
   */
  private float selectedTabOffset() {
    float selectedTabOffset = 0.0f;
    if (allOrderRl.isSelected()) {
      selectedTabOffset = getResources().getDimension(R.dimen.rdo1);
    }else if (confirmOrderRl.isSelected()){
      selectedTabOffset = getResources().getDimension(R.dimen.rdo2);
    } else if (acceptOrderRl.isSelected()){
      selectedTabOffset = getResources().getDimension(R.dimen.rdo3);
    }else if (sendOrderRl.isSelected()){
      selectedTabOffset = getResources().getDimension(R.dimen.rdo4);
    }else if (receiveOrderRl.isSelected()){
      selectedTabOffset = getResources().getDimension(R.dimen.rdo5);
    }else if(historyRl.isSelected()){
      selectedTabOffset = getResources().getDimension(R.dimen.rdo6);
    }
    return selectedTabOffset;
  }

  private void initViews() {
    // The waiting view is kept so onResume can hide it once a push sync has started.
    contentLayout = getWaitingView();

    // Page order is the contract for every index used in this class. Pages 0 to 5 must line up
    // with the TabClickListener positions, the flag indices in onCreate and the branches in
    // onPageSelected.
    pages = new ArrayList<>();
    pages.add(new OrderAllFragment(getStoreId()));
    pages.add(new OrderConfirmFragment(getStoreId()));
    pages.add(new OrderReceiveFragment(getStoreId()));
    pages.add(new SendOrderFragment(getStoreId()));
    pages.add(new ReceiveOrderFragment(getStoreId()));
    pages.add(new OrderHistoryFragment(getStoreId()));


    allOrderRl = findViewById(R.id.allorder_rl);
    confirmOrderRl = findViewById(R.id.confirmorder_rl);
    acceptOrderRl = findViewById(R.id.jiedan_rl);
    sendOrderRl = findViewById(R.id.sendorder_rl);
    receiveOrderRl = findViewById(R.id.receive_rl);
    historyRl = findViewById(R.id.history_rl);
    tabScrollView = findViewById(R.id.horizontalScrollView);

    resetTabSelection();
    allOrderRl.setSelected(true);
    selectedTabOffset = selectedTabOffset();

    // Each TabClickListener constructor also resets the selection and selects its own tab. The
    // listeners are built from 5 down to 0, so the all-orders tab ends up selected, the same as
    // the line above.
    historyRl.setOnClickListener(new TabClickListener(5));
    receiveOrderRl.setOnClickListener(new TabClickListener(4));
    sendOrderRl.setOnClickListener(new TabClickListener(3));
    acceptOrderRl.setOnClickListener(new TabClickListener(2));
    confirmOrderRl.setOnClickListener(new TabClickListener(1));
    allOrderRl.setOnClickListener(new TabClickListener(0));
    viewPager = findViewById(R.id.viewpager);
    pagerAdapter = new FragmentPagerList(getSupportFragmentManager(), pages);
    viewPager.setAdapter(pagerAdapter);
    // Page swipes go through PageChangeListener, which keeps the tab highlight and the strip
    // scroll in step with the pager.
    viewPager.setOnPageChangeListener(new PageChangeListener());
  }

  private String logTag = "MemberOrderActivity";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.memberorder_activity);
    userId = UserSession.getInstance().getUserId();
    instance = this;

    titleBar = getHelper();
    titleBar.setTitle(getString(R.string.dingdan), Color.rgb(255, 255, 255));
    titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }

    });

    initViews();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action.takeOrders");
    intentFilter.addAction("action.returnOrders");
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. The receiver stays
    // registered until onDestroy.
    ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


    // Maps the flag to a page. "xiadan" and "payment" both open 1, "jiedan" opens 2, "goods" opens
    // 3, "receive" opens 4 and "afterSale" opens 5. A null flag opens 0. An unknown flag also
    // opens 0 and keeps the selection that initViews set.
    String flag = getIntent().getStringExtra("flag");
    int index = 0;
    if(flag == null){
      resetTabSelection();
      allOrderRl.setSelected(true);
    }else {
      if(flag.equals("xiadan")){
        resetTabSelection();
        confirmOrderRl.setSelected(true);
        index = 1;
      }else if(flag.equals("jiedan")){
        resetTabSelection();
        acceptOrderRl.setSelected(true);
        index = 2;
      }else if(flag.equals("goods")){
        resetTabSelection();
        sendOrderRl.setSelected(true);
        index = 3;
      }else if(flag.equals("afterSale")){
        resetTabSelection();
        historyRl.setSelected(true);
        index = 5;
      }else if(flag.equals("payment")){
        resetTabSelection();
        confirmOrderRl.setSelected(true);
        index = 1;
      }else if(flag.equals("receive")){
        resetTabSelection();
        receiveOrderRl.setSelected(true);
        index = 4;
      }
    }

    viewPager.setCurrentItem(index);

    // Scroll the tab strip to the selected tab once the layout has settled
    Timer timer = new Timer();
    // The task fires once after 300 ms on the Timer's own background thread and posts the scroll
    // to the main thread.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        tabScrollView.post(new Runnable() {
          @Override
          public void run() {
            selectedTabOffset = selectedTabOffset();
            // Subtracting rdo2 leaves some of the strip visible before the selected tab. With the
            // confirm tab selected, the target is rdo2 minus rdo2, which is 0, so the strip stays
            // at its start.
            tabScrollView.smoothScrollTo((int) selectedTabOffset - (int) (getResources().getDimension(R.dimen.rdo2)), 0);
          }
        });
      }
    }, 300);
  }

  /**
   * Looks up the order by the current store and orderId, and lists that order's store's active
   * sellers. It then builds a single ChatMessage and sends it once per seller with allowOrder
   * equal to 1. order_status 1 means the order was taken. Any other value means it was returned,
   * and then refund_msg may be appended.
   */
  private void sendOrderMessage(int orderId,int order_status,String refund_msg){

    OrderDao2 orderDao = OrderDao2.getInstance();
    Order order = orderDao.getOrder(getStoreId(),orderId);


    SellerDao sellerDao = SellerDao.getInstance();

    List<SellerBean> sellerList = sellerDao.listActiveSellers(String.valueOf(order.storeId));

    ChatMessage chatMessage = new ChatMessage();
    String message = "";
    // The text starts with the current time at minute precision. A taken order produces time, then
    // the take-order string, then the id.
    String time = DateUtil.formatCurrentDate("yyyy-MM-dd HH:mm");
    if(order_status == 1){
      message = time + getString(R.string.mjytjxddddqkqddlck) + orderId;
    }else{
      // A refund reason is added in parentheses only when it is non-empty and not the literal text
      // "null".
      if((!StringUtils2.isEmptyOrNull(refund_msg)) && (!refund_msg.equals("null"))){
        message = time + getString(R.string.mjyqtyyytddddhm) + orderId + " (" + refund_msg + ")";
      }else{
        message = time + getString(R.string.mjyqtyyytddddhm) + orderId;
      }
    }

    // The order summary is serialized with toString into the message's external data. The chat
    // text itself is only a fixed order label.
    com.obnovia.srv.cntim.extension.Order msg_order = new com.obnovia.srv.cntim.extension.Order();
    msg_order.setOrderDesc(message);
    msg_order.setOrderId(orderId);
    msg_order.setOrderReason(order.closeReason);
    msg_order.setOrderState(order.orderState);
    msg_order.setOrderDesc(message);
    String contentMsg = msg_order.toString();
    chatMessage.setExternalData(contentMsg);

    chatMessage.setText(getString(R.string.zdingdanz));
    chatMessage.setType(6);
    chatMessage.setDirection(1);
    chatMessage.setTimestamp(System.currentTimeMillis());
    chatMessage.setStatus(1);
    chatMessage.setStoreId(String.valueOf(order.storeId));
    String userName = UserSession.getInstance().getDisplayName();
    // Falls back to the account user name when the display name is empty, null or the text "null".
    if(StringUtils2.isEmptyOrNull(userName) || userName.equals("null")){
      userName = UserSession.getInstance().getUserName();
    }
    chatMessage.setSenderName(userName);
    chatMessage.setSenderType(MsgExtension.SenderType.buyer);
    chatMessage.setStoreName(order.storeName);

    try {
      // Nothing is sent when the IM service is absent. The same message object is reused for each
      // recipient, so the recipient and packet id are overwritten on every pass.
      if(XunXinApplication.getInstance().getImService() != null){
        for (int i = 0;i<sellerList.size();i++){
          SellerBean sb = sellerList.get(i);
          if(sb.allowOrder == 1){
            chatMessage.setTo("" + sb.memberId);
            // A fresh UUID gives each copy its own packet id, which keeps the per-seller sends
            // distinct.
            chatMessage.setPacketId(CommonUtil.generateUuid());
            XunXinApplication.getInstance().sendMessage(chatMessage);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Holds a pager index for one tab. Constructing it has a side effect: it clears all tabs and
   * selects the tab for its position.
   */
  private class TabClickListener implements View.OnClickListener{

    private int position = 0;
    public TabClickListener(int position){
      this.position = position;
      if(position == 0){
        resetTabSelection();
        allOrderRl.setSelected(true);
      }else if(position == 1){
        resetTabSelection();
        confirmOrderRl.setSelected(true);
      }else if(position == 2){
        resetTabSelection();
        acceptOrderRl.setSelected(true);
      }else if(position == 3){
        resetTabSelection();
        sendOrderRl.setSelected(true);
      }else if(position == 4){
        resetTabSelection();
        receiveOrderRl.setSelected(true);
      }else if(position == 5){
        resetTabSelection();
        historyRl.setSelected(true);
      }
    }
    @Override
    public void onClick(View v) {
      // Passing false switches pages without the slide animation.
      viewPager.setCurrentItem(position, false);
    }
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int arg0) { }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { }

    @Override
    public void onPageSelected(int position) {
      // Replacing the listener on the matching tab is what moves the highlight, because the new
      // listener's constructor selects that tab. Any position above 4 is treated as the history
      // tab.
      if(position == 0){
        allOrderRl.setOnClickListener(new TabClickListener(0));
      }else if(position == 1){
        confirmOrderRl.setOnClickListener(new TabClickListener(1));
      }else if(position == 2){
        acceptOrderRl.setOnClickListener(new TabClickListener(2));
      }else if(position == 3){
        sendOrderRl.setOnClickListener(new TabClickListener(3));
      }else if(position == 4){
        receiveOrderRl.setOnClickListener(new TabClickListener(4));
      }else{
        historyRl.setOnClickListener(new TabClickListener(5));
      }
      // Recomputes the offset after the new selection, then scrolls the strip the same way as the
      // delayed scroll in onCreate.
      selectedTabOffset = selectedTabOffset();
      tabScrollView.smoothScrollTo((int) selectedTabOffset - (int) (getResources().getDimension(R.dimen.rdo2)), 0);
    }
  }

  @Override
  public void onDestroy(){
    // Clears the stored last query code when the screen closes.
    AccountManager2.getInstance().setLastQueryCode("");
    if(orderReceiver != null){
      this.unregisterReceiver(orderReceiver);
      // Nulling the receiver after unregistering means it is never unregistered twice.
      orderReceiver = null;
    }
    super.onDestroy();
    // Cleared after super.onDestroy so getInstance no longer returns this finished activity.
    instance = null;
  }
  private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts without an OrderId default to -1 and are ignored by both branches.
      int orderId = intent.getIntExtra("OrderId", -1);
      if(action.equals("action.takeOrders")){
        if(orderId>-1){
          sendOrderMessage(orderId,1,"");
        }
      }else if(action.equals("action.returnOrders")){
        if(orderId>-1){
          String refund_msg = intent.getStringExtra("refund_msg");
          sendOrderMessage(orderId,2,refund_msg);
        }
      }
    }
  };
  @Override
  protected void onResume() {
    super.onResume();
    // Consumes the pushReady flag once: it starts a sync for the current store and then hides the
    // waiting view. Later resumes do nothing until the flag is set again.
    if(XunXinApplication.pushReady){
      XunXinApplication.pushReady = false;
      XunXinApplication.runSyncAction(String.valueOf(AccountManager2.getInstance().getStoreId()), 1);
      contentLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Clears all six tabs. Callers must select exactly one tab afterwards for the offset lookup to
   * find it.
   */
  public void resetTabSelection(){
    allOrderRl.setSelected(false);
    confirmOrderRl.setSelected(false);
    sendOrderRl.setSelected(false);
    historyRl.setSelected(false);
    receiveOrderRl.setSelected(false);
    acceptOrderRl.setSelected(false);
  }

}
