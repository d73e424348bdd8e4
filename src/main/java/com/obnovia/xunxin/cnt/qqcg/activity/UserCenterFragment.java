/*
 * Runs the member centre screen as a fragment that inflates its layout once, finds every row and
 * order tile, and hides or shows rows from AccountManager2 flags and store settings. Header data
 * (avatar, nickname, member number, level icon) is read from UserSession and AccountManager2 in
 * refreshUserInfo. A receiver registered during initViews redraws parts of the screen when member,
 * notice or permission broadcasts arrive. Each onResume reads the unread notice count from
 * per-member shared preferences and starts six background counts whose results show or hide
 * BadgeViews. initViews must finish before refreshUserInfo, the receiver or any task result
 * touches the view fields it fills.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NetworkUtils;
import app.util.SystemUtil;
import app.bean.StoreBean;
import app.store.dao.ExchangeDao;
import app.store.dao.MemberCouponsDao;
import app.store.dao.OrderDao2;
import app.session.AccountManager2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.BadgeView;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.text.MessageFormat;

/**
 * The member centre page. It shows the profile header, the order-status badges, and feature rows
 * whose visibility follows the AccountManager2 flags. Broadcasts for member, notice and permission
 * changes refresh it while the host activity is alive.
 */
public class UserCenterFragment extends StoreFragment implements View.OnClickListener {

    /**
     * Clicking this image opens PersonalDataActivity through onClick; its picture is set by
     * refreshUserInfo and again by the refreshMember broadcast.
     */
    ImageView avatarView;
    private ImageView paymentIcon, pendingTakeIcon, pendingShipIcon, completedIcon, vipIcon;
    TextView nameView, memberView;
    private TextView messageNumText, storeTelView;
    /**
     * Set in onAttach and used for shared preferences, BadgeView construction, intents and
     * unregistering the receiver, so it must be non-null before onCreateView runs.
     */
    Activity activity;
    RelativeLayout settingLayout, serviceLayout;
    private RelativeLayout editLayout, allOrderLayout, pendingPayLayout, pendingTakeLayout, pendingShipLayout, completedLayout, cancelledLayout,
            walletLayout, purseLayout, giftLayout, reviewLayout, addressLayout, couponLayout, collectLayout, securityLayout, aboutLayout, distributionLayout,
            signLayout, orderCardLayout, exchangeLayout, achievementLayout, teamListLayout, teamLayout, partnerLayout,
    groupBuyLayout;
    private RelativeLayout firstBadgeHost, secondBadgeHost;
    /**
     * Read only in null checks here: a null value switches the avatar to the default drawable, and
     * in the refreshMember broadcast it also switches the name line to the member number.
     */
    private static StoreBean currentStore;
    /**
     * Fetched once in onCreate, which runs before onCreateView, so every avatar load below already
     * has these options.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The four order badges are built in initViews. The exchange and coupon badges are built
     * lazily by the first finished task of their kind and reused on later resumes.
     */
    private BadgeView pendingPayBadge, pendingTakeBadge, pendingShipBadge, completedBadge, exchangeBadge, couponBadge;

    /**
     * Cached view tree: onCreateView inflates, runs initViews and registers the receiver only
     * while this is null. A later onCreateView returns the same views without reading session data
     * again, so later updates come from broadcasts and onResume.
     */
    View rootView = null;
    // 创建寻鑫广播接收者
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Four actions reach here. member.left is compared ignoring case, while refreshMember
            // and the two notice actions must match exactly.
            String action = intent.getAction();
            // The member.left broadcast re-applies the visibility rules from initViews using the
            // current AccountManager2 values. It changes visibility only and attaches no click
            // listeners.
            if (action.equalsIgnoreCase("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left")) {
                // 兑换卡
                if (AccountManager2.getInstance().getPresentCardCtrl() == 1) {
                    exchangeLayout.setVisibility(View.VISIBLE);
                } else {
                    exchangeLayout.setVisibility(View.GONE);
                }
                // 拼团购买
                if (AccountManager2.getInstance().getGroupBuyCtrl() == 1){
                    groupBuyLayout.setVisibility(View.VISIBLE);
                }else{
                    groupBuyLayout.setVisibility(View.GONE);
                }
                // 我的团队
                if (AccountManager2.getInstance().getIsShowAgentsPromotion().equalsIgnoreCase("1")
                        && AccountManager2.getInstance().getPartnerManagePms() == 1
                        && AccountManager2.getInstance().getIsPartner() == 1) {
                    teamListLayout.setVisibility(View.VISIBLE);
                    achievementLayout.setVisibility(View.VISIBLE);
                } else {
                    teamListLayout.setVisibility(View.GONE);
                    achievementLayout.setVisibility(View.GONE);
                }

                // One permission controls three rows at once, matching the rule in initViews. For
                // example, a value of 0 hides team, purse and distribution together.
                if (AccountManager2.getInstance().getLevelThreePms() == 1) {
                    teamLayout.setVisibility(View.VISIBLE);
                    purseLayout.setVisibility(View.VISIBLE);
                    distributionLayout.setVisibility(View.VISIBLE);
                } else {
                    teamLayout.setVisibility(View.GONE);
                    purseLayout.setVisibility(View.GONE);
                    distributionLayout.setVisibility(View.GONE);
                }

                if (AccountManager2.getInstance().getPartnerManagePms() == 1) {
                    partnerLayout.setVisibility(View.VISIBLE);
                } else {
                    partnerLayout.setVisibility(View.GONE);
                }

            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember")) {
                // 更新用户头像
                if (currentStore != null && !"".equals(UserSession.getInstance().getAvatarUrl())) {
                    // ImageLoader fetches the URL in the background and sets the bitmap into
                    // avatarView using the options loaded in onCreate.
                    ImageLoader.getInstance().displayImage(
                            UserSession.getInstance().getAvatarUrl(),
                            avatarView, displayOptions);
                } else {
                    avatarView.setImageResource(R.drawable.personal_default_avatar);
                }

                // 更新用户名和会员号
                if (currentStore != null && !"".equals(UserSession.getInstance().getNickname())) {
                    nameView.setText(UserSession.getInstance().getNickname());
                    memberView.setText(UserSession.getInstance().getMemberNo());
                    memberView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setText(UserSession.getInstance().getMemberNo());
                    memberView.setVisibility(View.GONE);
                }
            } else if (action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive")
                    || action.equals("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read")) {
                // The file name includes the member id, so each member has a separate counter.
                // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another
                // process has written it.
                SharedPreferences setup_spf = activity
                        .getSharedPreferences("NoticeCnt" + UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS);
                if (setup_spf != null) {
                    int summsg = setup_spf.getInt("summsg", 0);
                    // Counts above 99 show "..." instead of a number, 1 to 99 show the number, and
                    // 0 or a missing key hides the counter. For example, 150 gives "...", 7 gives
                    // "7" and 0 hides both badges.
                    if (summsg > 99) {
                        messageNumText.setVisibility(View.VISIBLE);
                        // The main activity's mineBadge is mirrored only when that static instance
                        // and its badge both exist. Otherwise only this fragment's counter
                        // changes.
                        if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
                            MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
                            MainBaseStoreActivity.getInstance().mineBadge.setText("...");
                        }
                        messageNumText.setText("...");
                    } else if (summsg > 0) {
                        messageNumText.setVisibility(View.VISIBLE);
                        if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
                            MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
                            MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(summsg);
                        }
                        messageNumText.setText("" + summsg);
                    } else {
                        if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null)
                            MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
                        messageNumText.setVisibility(View.GONE);
                    }

                }
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // 连续点击提示
        if(!SystemUtil.isShortIntervalPassed()) return;

        // Only views that were given this fragment as listener reach this switch. Rows with their
        // own inline listeners (group buy, distribution, partner, collect, exchange, team list,
        // achievement, store phone) never arrive here.
        switch (view.getId()) {
            case R.id.iv_set:// 设置
                Intent intents = createStoreIntent();
                intents.setClass(getActivity(), PersonalSettingActivity.class);
                startActivity(intents);
                break;
            case R.id.iv_service: // 客服
                // Channel type 2 combined with store type 0 opens OtherChatActivity. Every other
                // combination, such as channel 2 with store type 1, opens MainChatActivity.
                if(AccountManager2.getInstance().getChannelType() == 2
                        && AccountManager2.getInstance().getStoreType() == 0){
                    Intent intent = createStoreIntentFor(getActivity(), OtherChatActivity.class);
                    startActivity(intent);
                }else{
                    startActivity(createStoreIntentFor(getActivity(), MainChatActivity.class));
                }
                break;
            case R.id.khdd_rl://客户订单
                // Stores query code "1" in AccountManager2 before opening the order list. The
                // all-orders tile and the status tiles open the same activity without setting it.
                AccountManager2.getInstance().setLastQueryCode("1");
                Intent intent2 = createStoreIntent();
                intent2.setClass(getActivity(), MemberOrderActivity.class);
                startActivity(intent2);
                // startActivity only queues the launch, so the sync started here runs while the
                // order screen opens. Without a network connection no sync is started.
                if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    XunXinApplication.runSyncAction(getStoreId(), 1);
                }
                break;
            case R.id.ywyqd_rl:// 业务员签到
                Intent intent = createStoreIntent();
                intent.setClass(activity, SignBizListActivity.class);
                startActivity(intent);
                break;
            case R.id.wdqb_rl:
                // With channel_id meta-data "8", MyWalletActivity opens whatever the permission.
                // On any other channel, WalletActivity opens only with level-three permission 1;
                // otherwise the click does nothing.
                if (SystemUtil.getMetaData(activity, "channel_id").equals("8")) {

                    Intent intent3 = createStoreIntent();
                    intent3.setClass(activity, MyWalletActivity.class);
                    startActivity(intent3);
                } else {
                    if (AccountManager2.getInstance().getLevelThreePms() == 1) {
                        Intent intent3 = createStoreIntent();
                        intent3.setClass(activity, WalletActivity.class);
                        startActivity(intent3);
                    }
                }

                break;
            case R.id.wdye_rl:
                Intent balanceIntent = createStoreIntent();
                balanceIntent.setClass(activity, BalanceStoreListActivity.class);
                startActivity(balanceIntent);
                break;
            case R.id.wddz_rl:
                Intent adressIntent = createStoreIntent();
                adressIntent.putExtra("come", 0);
                adressIntent.setClass(activity, PersonAdressActivity.class);
                startActivity(adressIntent);
                break;
            case R.id.wdyhq_rl:
                Intent yhqIntent = createStoreIntent();
                yhqIntent.setClass(activity, MemberCouponsActivity.class);
                startActivity(yhqIntent);
                break;
            case R.id.wdpj_rl:
                Intent pjintent = createStoreIntent();
                pjintent.setClass(getActivity(), WebViewActivity.class);
                pjintent.putExtra("title", "我的评价");
                // Member id is sent as both f and mid, and store id as both se and sid, followed
                // by the login key as l. For example, member 12 in store 5 yields
                // "...&f=12&se=5&mid=12&sid=5&comeapp=1&l=<key>&sfrom=android" after the domain.
                String pjUrl = AccountManager2.getInstance().getStoreDomainUrl()
                        + "/index.php?&c=User&a=userComment&f="
                        + UserSession.getInstance().getMemberId() + "&se=" + AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getMemberId()
                        + "&sid=" + AccountManager2.getInstance().getStoreId() + "&comeapp=1&"
                        + "l=" + UserSession.getInstance().getLoginKey() + "&sfrom=android";
                pjintent.putExtra("weburl", pjUrl);
                startActivity(pjintent);
                break;
            case R.id.wdjlp_rl:
                Intent gpIntent = createStoreIntent();
                gpIntent.setClass(activity, MyPresentActivity.class);
                startActivity(gpIntent);
                break;

            case R.id.edit_rl:
                Intent intents1 = createStoreIntent();
                intents1.setClass(getActivity(), PersonalDataActivity.class);
                startActivity(intents1);
                break;
            // The avatar and the edit row open the same PersonalDataActivity, so either tap
            // reaches the profile editor.
            case R.id.iv_photo:
                Intent intent4 = createStoreIntent();
                intent4.setClass(getActivity(), PersonalDataActivity.class);
                startActivity(intent4);
                break;
            case R.id.all_order_rl:
                Intent intent5 = createStoreIntent();
                intent5.setClass(getActivity(), MemberOrderActivity.class);
                startActivity(intent5);
                if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                    XunXinApplication.runSyncAction(getStoreId(), 1);
                }
                break;
            // Each status tile passes a fixed flag string to openOrderList. The order screen
            // receives it as the "flag" extra, and the network sync follows.
            case R.id.daixiadan_rl:
                openOrderList("xiadan");
                break;
            case R.id.daijiedan_rl:
                openOrderList("jiedan");
                break;
            case R.id.daifahuo_rl:
                openOrderList("goods");
                break;
            case R.id.yichengjiao_rl:
                openOrderList("receive");
                break;
            case R.id.yiguanbi_rl:
                openOrderList("afterSale");
                break;
            case R.id.wdtg_rl:
                // Uses the same channel split as the wallet row: channel "8" opens
                // MyExpandActivity. Otherwise, level-three permission 1 opens the distribution
                // group page in a web view, and without it the click does nothing.
                if (SystemUtil.getMetaData(activity, "channel_id").equals("8")) {
                    Intent intent6 = createStoreIntent();
                    intent6.setClass(activity, MyExpandActivity.class);
                    startActivity(intent6);
                } else {
                    if (AccountManager2.getInstance().getLevelThreePms() == 1) {
                        String testUrl = AccountManager2.getInstance()
                                .getStoreDomainUrl() + "/index.php?c=Distribution&a=mygroup";
                        Intent extendIntent = createStoreIntentFor(getContext(), WebViewActivity.class);
                        extendIntent.putExtra("weburl", testUrl);
                        startActivity(extendIntent);
                    }
                }

                break;
            case R.id.gyxx_rl:
                Intent gyIntent = createStoreIntent();
                gyIntent.setClass(activity, StoreAboutOurActivity.class);
                startActivity(gyIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One options object serves every avatar load made by this fragment instance.
        displayOptions = XunXinApplication.getAvatarOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied from
        // the XML. The returned tree is then attached by the fragment machinery.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.fragment_user_center, null);
            RelativeLayout content_wrap = (RelativeLayout) rootView.findViewById(R.id.title_top);
            RelativeLayout content_wrap2 = (RelativeLayout) rootView.findViewById(R.id.title_top2);
            // On API levels below 19 both title containers are hidden. From 19 up they keep the
            // visibility the layout gives them.
            if (Build.VERSION.SDK_INT < 19) {
                content_wrap.setVisibility(View.GONE);
                content_wrap2.setVisibility(View.GONE);
            }
            // The order matters: refreshUserInfo writes into avatarView, nameView, memberView and
            // vipIcon and sets listeners on rows, all of which initViews must have found first.
            initViews();
            refreshUserInfo();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only inside initViews, which runs only after rootView is
        // inflated. The check avoids unregistering a receiver that was never registered, which
        // would throw IllegalArgumentException.
        if (rootView != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Re-reads the notice counter on every resume because it may have changed while another
        // screen was in front. This uses the same thresholds as the receiver and also updates the
        // main activity's mineBadge.
        SharedPreferences setup_spf = activity
                .getSharedPreferences("NoticeCnt" + UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS);
        if (setup_spf != null) {
            int summsg = setup_spf.getInt("summsg", 0);
            if (summsg > 99) {
                messageNumText.setVisibility(View.VISIBLE);
                if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
                    MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
                    MainBaseStoreActivity.getInstance().mineBadge.setText("...");
                }
                messageNumText.setText("...");
            } else if (summsg > 0) {
                messageNumText.setVisibility(View.VISIBLE);
                if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null) {
                    MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.VISIBLE);
                    MainBaseStoreActivity.getInstance().mineBadge.setBadgeCount(summsg);
                }
                messageNumText.setText("" + summsg);
            } else {
                if (MainBaseStoreActivity.getInstance() != null && MainBaseStoreActivity.getInstance().mineBadge != null)
                    MainBaseStoreActivity.getInstance().mineBadge.setVisibility(View.GONE);
                messageNumText.setVisibility(View.GONE);
            }
        }
        /*****BadgeView的调用********/
        new CouponBadgeTask().execute("");
        new DistributionBadgeTask().execute("");
        new OrderBadgeTask().execute(6);
        new OrderBadgeTask().execute(0);
        new OrderBadgeTask().execute(1);
        new OrderBadgeTask().execute(7);
        super.onResume();
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // currentStore is static, so every instance of this fragment shares it and it outlives view
        // re-creation. The refreshMember broadcast falls back to the default avatar while it is
        // null.
        currentStore = AccountManager2.getInstance().getStoreInfo();

        // 更新用户头像
        if (currentStore != null && !"".equals(UserSession.getInstance().getAvatarUrl())) {
            ImageLoader.getInstance().displayImage(
                    UserSession.getInstance().getAvatarUrl(),
                    avatarView, displayOptions);
        } else {
            avatarView.setImageResource(R.drawable.personal_default_avatar);
        }

        // 更新用户名和会员号
        if (UserSession.getInstance().getNickname() != null && !UserSession.getInstance().getNickname().equals("")) {
            nameView.setText(UserSession.getInstance().getNickname());
            memberView.setText(UserSession.getInstance().getMemberNo());
            memberView.setVisibility(View.VISIBLE);
        } else {
            nameView.setText(UserSession.getInstance().getMemberNo());
            memberView.setVisibility(View.GONE);
        }
        //用户级别
        int level = AccountManager2.getInstance().getLevel();
        if (level == 1) {
            vipIcon.setImageResource(R.drawable.user_v1);
        } else if (level == 2) {
            vipIcon.setImageResource(R.drawable.user_v2);
        } else if (level == 3) {
            vipIcon.setImageResource(R.drawable.user_v3);
        } else if (level == 4) {
            vipIcon.setImageResource(R.drawable.user_v4);
        }

        // These four header listeners are attached here instead of in initViews, so they are set
        // once per inflated view tree, together with the first header refresh.
        settingLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
    }


    private void initViews() {
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.iv_set);
        serviceLayout = (RelativeLayout) rootView.findViewById(R.id.iv_service);
        messageNumText = (TextView) rootView.findViewById(R.id.message_num);
        storeTelView = (TextView) rootView.findViewById(R.id.store_tel_tv);
        // When the store phone is null or empty, the view keeps its layout text and gets no
        // listener. Otherwise the number is inserted into the djbdsjdhm_ string through
        // MessageFormat.
        if (!TextUtils.isEmpty(AccountManager2.getInstance().getStoreTel())) {
            storeTelView.setText(MessageFormat.format(getString(R.string.djbdsjdhm_),
                            AccountManager2.getInstance().getStoreTel()));
            storeTelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, so no call permission is needed.
                    Uri tel = Uri.parse("tel:"
                            + AccountManager2.getInstance().getStoreTel());
                    Intent call = new Intent();
                    call.setAction(Intent.ACTION_DIAL);
                    call.setData(tel);
                    startActivity(call);
                }
            });
        }
        // 消息推送数量
        SharedPreferences setup_spf = activity
                .getSharedPreferences("NoticeCnt" + UserSession.getInstance().getMemberId(), Context.MODE_MULTI_PROCESS);
        if (setup_spf != null) {
            int summsg = setup_spf.getInt("summsg", 0);
            if (summsg > 99) {
                messageNumText.setVisibility(View.VISIBLE);
                messageNumText.setText("...");
            } else if (summsg > 0) {
                messageNumText.setVisibility(View.VISIBLE);
                messageNumText.setText("" + summsg);
            } else {
                messageNumText.setVisibility(View.GONE);
            }
        }

        vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);// 名字
        memberView = (TextView) rootView.findViewById(R.id.member_tv);// 会员号
        avatarView = (ImageView) rootView.findViewById(R.id.iv_photo);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.edit_rl);// 编辑页面
        // Registered on getActivity(), the same activity stored in onAttach, which onDestroy later
        // uses to unregister.
        IntentFilter myIntentFilter2 = new IntentFilter();
        myIntentFilter2.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshMember");
        myIntentFilter2.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.arrive");
        myIntentFilter2.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.notice.read");
        myIntentFilter2.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.member.left");
        getActivity().registerReceiver(refreshReceiver, myIntentFilter2);

        paymentIcon = (ImageView) rootView.findViewById(R.id.iv_payment);
        pendingTakeIcon = (ImageView) rootView
                .findViewById(R.id.daijiedan_iv);
        pendingShipIcon = (ImageView) rootView
                .findViewById(R.id.daifahuo_iv);
        completedIcon = (ImageView) rootView.findViewById(R.id.yichengjiao_iv);
        allOrderLayout = (RelativeLayout) rootView.findViewById(R.id.all_order_rl);
        allOrderLayout.setOnClickListener(this);
        pendingPayLayout = (RelativeLayout) rootView.findViewById(R.id.daixiadan_rl);
        pendingPayLayout.setOnClickListener(this);
        pendingTakeLayout = (RelativeLayout) rootView.findViewById(R.id.daijiedan_rl);
        pendingTakeLayout.setOnClickListener(this);
        pendingShipLayout = (RelativeLayout) rootView.findViewById(R.id.daifahuo_rl);
        pendingShipLayout.setOnClickListener(this);
        completedLayout = (RelativeLayout) rootView.findViewById(R.id.yichengjiao_rl);
        completedLayout.setOnClickListener(this);
        cancelledLayout = (RelativeLayout) rootView.findViewById(R.id.yiguanbi_rl);
        cancelledLayout.setOnClickListener(this);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.wdye_rl);
        walletLayout.setOnClickListener(this);
        groupBuyLayout = (RelativeLayout) rootView.findViewById(R.id.wdtuangou_rl);
        // The group-buy listener is attached only when the flag is 1 at view creation. A later
        // member.left broadcast can change visibility but adds no listener.
        if (AccountManager2.getInstance().getGroupBuyCtrl() == 1) {
            groupBuyLayout.setVisibility(View.VISIBLE);
            groupBuyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                String testUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=GroupBuying&a=myGroupGoods";
                Intent exintent = createStoreIntentFor(getContext(), WebViewActivity.class);
                exintent.putExtra("weburl", testUrl);
                startActivity(exintent);
                }
            });
        } else {
            groupBuyLayout.setVisibility(View.GONE);
        }
        reviewLayout = (RelativeLayout) rootView.findViewById(R.id.wdpj_rl);
        reviewLayout.setOnClickListener(this);
        giftLayout = (RelativeLayout) rootView.findViewById(R.id.wdjlp_rl);
        giftLayout.setOnClickListener(this);
        couponLayout = (RelativeLayout) rootView.findViewById(R.id.wdyhq_rl);
        couponLayout.setOnClickListener(this);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.wddz_rl);
        addressLayout.setOnClickListener(this);
        purseLayout = (RelativeLayout) rootView.findViewById(R.id.wdqb_rl);
        purseLayout.setOnClickListener(this);
        distributionLayout = (RelativeLayout) rootView.findViewById(R.id.wdfxyj_rl);
        // This listener is always attached, and the level-three permission check further down
        // decides whether the row is visible.
        distributionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String testUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?c=Distribution&a=getAchievement";
                Intent exintent = createStoreIntentFor(getContext(), WebViewActivity.class);
                exintent.putExtra("weburl", testUrl);
                startActivity(exintent);
            }
        });//分销佣金
        teamLayout = (RelativeLayout) rootView.findViewById(R.id.wdtg_rl);
        teamLayout.setOnClickListener(this);
        partnerLayout = (RelativeLayout) rootView.findViewById(R.id.sqhhr_rl);
        if (AccountManager2.getInstance().getPartnerManagePms() == 1) {
            partnerLayout.setVisibility(View.VISIBLE);
            partnerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent pjintent = createStoreIntent();
                    pjintent.setClass(getActivity(), WebViewActivity.class);
                    pjintent.putExtra("title", getString(R.string.sqhhr));
                    String pjUrl = AccountManager2.getInstance().getStoreDomainUrl()
                            + "/index.php?c=Partner&a=index&f=0&se="
                            + AccountManager2.getInstance().getStoreId() + "&mid=" + UserSession.getInstance().getMemberId()
                            + "&sid=" + AccountManager2.getInstance().getStoreId() + "&comeapp=1&"
                            + "l=" + UserSession.getInstance().getLoginKey() + "&sfrom=android";
                    pjintent.putExtra("weburl", pjUrl);
                    startActivity(pjintent);
                }
            });
        } else {
            partnerLayout.setVisibility(View.GONE);
        }
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.wdsc_rl);
        collectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Channel type 2 opens MallCollectActivity and every other channel opens
                // GoodsCollectActivity. The launch goes through getContext rather than the
                // fragment's startActivity.
                Intent collectIntent = createStoreIntent();
                if(AccountManager2.getInstance().getChannelType() == 2) {
                    collectIntent.setClass(getContext(), MallCollectActivity.class);
                } else {
                    collectIntent.setClass(getContext(), GoodsCollectActivity.class);
                }
                getContext().startActivity(collectIntent);
            }
        });
        securityLayout = (RelativeLayout) rootView
                .findViewById(R.id.zhyaq_rl);
        securityLayout.setOnClickListener(this);
        securityLayout.setVisibility(View.GONE);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.gyxx_rl);
        aboutLayout.setOnClickListener(this);
        orderCardLayout = (RelativeLayout) rootView.findViewById(R.id.khdd_rl);// 客户订单
        signLayout = (RelativeLayout) rootView.findViewById(R.id.ywyqd_rl);// 业务员签单

        // The agent-sign flag is a string matched against "1" ignoring case. It shows or hides the
        // sign row and the customer order row together, and only when they are shown do they get
        // this fragment as click listener.
        if (AccountManager2.getInstance().getAgentSignCtrl().equalsIgnoreCase("1")) {
            signLayout.setVisibility(View.VISIBLE);
            signLayout.setOnClickListener(this);
            orderCardLayout.setVisibility(View.VISIBLE);
            orderCardLayout.setOnClickListener(this);
        } else {
            signLayout.setVisibility(View.GONE);
            orderCardLayout.setVisibility(View.GONE);
        }
        exchangeLayout = (RelativeLayout) rootView.findViewById(R.id.wdlpk_rl);
        // With the flag not equal to 1 this branch does nothing, so the row keeps the layout's
        // visibility and has no listener until a member.left broadcast sets it GONE.
        if (AccountManager2.getInstance().getPresentCardCtrl() == 1) {
            exchangeLayout.setVisibility(View.VISIBLE);
            exchangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                String testUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=ExchangeCode&a=myExchangeCard";
                Intent exintent = createStoreIntentFor(getContext(), WebViewActivity.class);
                exintent.putExtra("weburl", testUrl);
                startActivity(exintent);
                }
            });
        }
        teamListLayout = (RelativeLayout) rootView.findViewById(R.id.wdtgdls_rl);
        teamListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String testUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=User&a=myExtension";
                Intent exintent = createStoreIntentFor(getContext(), WebViewActivity.class);
                exintent.putExtra("weburl", testUrl);
                startActivity(exintent);
            }
        });

        achievementLayout = (RelativeLayout) rootView.findViewById(R.id.wdyj_rl);
        achievementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String testUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=User&a=myAchievement";
                Intent exintent = createStoreIntentFor(getContext(), WebViewActivity.class);
                exintent.putExtra("weburl", testUrl);
                startActivity(exintent);
            }
        });

        // The same three-part rule as the member.left branch of the receiver decides both rows at
        // once.
        if (AccountManager2.getInstance().getIsShowAgentsPromotion().equalsIgnoreCase("1") && AccountManager2.getInstance().getPartnerManagePms() == 1 && AccountManager2.getInstance().getIsPartner() == 1) {
            teamListLayout.setVisibility(View.VISIBLE);
            achievementLayout.setVisibility(View.VISIBLE);
        } else {
            teamListLayout.setVisibility(View.GONE);
            achievementLayout.setVisibility(View.GONE);
        }

        TextView tv_name9 = (TextView) rootView.findViewById(R.id.name9);
        // For example, a level-three permission of 1 shows the team, purse and distribution rows;
        // any other value hides all three.
        if (AccountManager2.getInstance().getLevelThreePms() == 1) {
            teamLayout.setVisibility(View.VISIBLE);
            purseLayout.setVisibility(View.VISIBLE);
            distributionLayout.setVisibility(View.VISIBLE);
        } else {
            teamLayout.setVisibility(View.GONE);
            purseLayout.setVisibility(View.GONE);
            distributionLayout.setVisibility(View.GONE);

        }
        // num3 hosts the coupon badge and num2 hosts the exchange badge. Both hosts are stored now
        // but receive their badges only when the first task results arrive.
        firstBadgeHost = (RelativeLayout) rootView.findViewById(R.id.num3);
        secondBadgeHost = (RelativeLayout) rootView.findViewById(R.id.num2);

        // Each order badge attaches to its tile through setTargetView and sits at the tile's top
        // right. It stays as built until an OrderBadgeTask result sets its count or hides it.
        pendingPayBadge = new BadgeView(activity);
        pendingPayBadge.setBadgeMargin(0, 0, 10, 10);
        pendingPayBadge.setTargetView(pendingPayLayout);
        pendingPayBadge.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);

        pendingTakeBadge = new BadgeView(activity);
        pendingTakeBadge.setBadgeMargin(0, 0, 10, 10);
        pendingTakeBadge.setTargetView(pendingTakeLayout);
        pendingTakeBadge.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);

        pendingShipBadge = new BadgeView(activity);
        pendingShipBadge.setBadgeMargin(0, 0, 10, 10);
        pendingShipBadge.setTargetView(pendingShipLayout);
        pendingShipBadge.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);

        completedBadge = new BadgeView(activity);
        completedBadge.setBadgeMargin(0, 0, 10, 10);
        completedBadge.setTargetView(completedLayout);
        completedBadge.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
    }

    /**
     * 业务员查询订单
     *
     * @param status 订单状态标记
     */
    public void openOrderList(String status) {
        // The status string travels as the "flag" extra. The launch and the network check use
        // getActivity rather than the stored activity field.
        Intent intent = createStoreIntent();
        intent.putExtra("flag", status);
        intent.setClass(getActivity(), MemberOrderActivity.class);
        getActivity().startActivity(intent);
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            XunXinApplication.runSyncAction(getStoreId(), 1);
        }
    }

    /**
     * type is written in doInBackground and read in onPostExecute. AsyncTask synchronises its
     * callbacks, so the main thread sees the value set on the worker thread.
     */
    public class OrderBadgeTask extends
            AsyncTask<Integer, Integer, Integer> {

        private Integer type;

        @Override
        protected Integer doInBackground(Integer... params) {
            type = params[0];
            // The count query runs on a worker thread, keeping the database or DAO work off the
            // main thread.
            return OrderDao2.getInstance().getOrdersCount(getStoreId(), type);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Types 6, 0, 1 and 7 map to the pending-pay, pending-take, pending-ship and completed
            // badges. Any other type changes no badge, and a result of 0 or less hides the chosen
            // badge.
            if(type == 6) {
                if (result > 0) {
                    pendingPayBadge.setVisibility(View.VISIBLE);
                    pendingPayBadge.setBadgeCount(result, false);
                } else {
                    pendingPayBadge.setVisibility(View.GONE);
                }
            } else if(type == 0) {
                if (result > 0) {
                    pendingTakeBadge.setVisibility(View.VISIBLE);
                    pendingTakeBadge.setBadgeCount(result, false);
                } else {
                    pendingTakeBadge.setVisibility(View.GONE);
                }
            } else if(type == 1) {
                if (result > 0) {
                    pendingShipBadge.setVisibility(View.VISIBLE);
                    pendingShipBadge.setBadgeCount(result, false);
                } else {
                    pendingShipBadge.setVisibility(View.GONE);
                }
            } else if(type == 7) {
                if (result > 0) {
                    completedBadge.setVisibility(View.VISIBLE);
                    completedBadge.setBadgeCount(result, false);
                } else {
                    completedBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    public class DistributionBadgeTask extends
            AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // The exchange count for the current store is read on a worker thread.
            return ExchangeDao.getInstance().getExchangeNum(getStoreId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Built on the first result and kept, so repeated resumes reuse one badge on num2
            // instead of stacking new ones. It is anchored top left, unlike the order badges.
            if (exchangeBadge == null) {
                exchangeBadge = new BadgeView(activity);
                exchangeBadge.setBadgeMargin(0, 0, 0, 10);
                exchangeBadge.setTargetView(secondBadgeHost);
                exchangeBadge.setBadgeGravity(Gravity.LEFT|Gravity.TOP);
            }
            // For example, 3 pending exchanges show the badge with 3, and 0 hides it.
            if (result > 0) {
                exchangeBadge.setVisibility(View.VISIBLE);
                exchangeBadge.setBadgeCount(result, false);
            } else {
                exchangeBadge.setVisibility(View.GONE);
            }
        }
    }

    public class CouponBadgeTask extends
            AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // The available-coupon count for the current store is read on a worker thread.
            return MemberCouponsDao.getInstance().getAvailableCount(getStoreId());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Built on the first result and reused afterwards, attached top left to num3.
            if (couponBadge == null) {
                couponBadge = new BadgeView(activity);
                couponBadge.setBadgeMargin(0, 0, 0, 10);
                couponBadge.setTargetView(firstBadgeHost);
                couponBadge.setBadgeGravity(Gravity.LEFT|Gravity.TOP);
            }
            // A positive count shows the badge with that number, and 0 or less hides it, matching
            // the exchange badge.
            if (result > 0) {
                couponBadge.setVisibility(View.VISIBLE);
                couponBadge.setBadgeCount(result, false);
            } else {
                couponBadge.setVisibility(View.GONE);
            }
        }
    }

}
