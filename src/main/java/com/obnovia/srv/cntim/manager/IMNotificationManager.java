package com.obnovia.srv.cntim.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import app.AppResources;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.WIMService;
import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.extension.Notice;
import com.obnovia.srv.cntim.extension.Order;
import com.obnovia.srv.cntim.preference.UserSession;

import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtil;

/**
 * Posts notice and chat notifications, one system notification per key (a notice key or an account
 * name), each with its own unread count. It registers ReminderService so read or looked broadcasts
 * can clear them.
 */
public class IMNotificationManager extends ContextWrapper {

    private NotificationManager mNotificationMGR;
    private Map<String, Integer> notificationCount;
    private Notification mNotification;
    private Map<String, Integer> notificationId;
    private int lastNotificationId;
    private ReminderService mReminderService;
    protected UserSession mConfig;
    private Intent mNotificationIntent;
    protected static int SERVICE_NOTIFICATION = 1;

    protected PowerManager.WakeLock mWakeLock;
    //TYPE 1 新信息  2有新订单到来
    private int VoiceType = 1;
    private Uri new_message;
    private Uri order_received;
    private Notification.Builder builder =null;


    public IMNotificationManager(WIMService paramService) {
        super(paramService);

        // Both maps share the same keys. clearNotification drops the count but keeps the id, so
        // later messages for that key reuse the same notification slot.
        notificationCount = new HashMap<String, Integer>(2);
        notificationId = new HashMap<String, Integer>(2);
        // Ids are incremented before use, so the first one assigned is 2 and never equals
        // SERVICE_NOTIFICATION (1).
        lastNotificationId = 1;
        new_message = Uri.parse("android.resource://"+getPackageName()+"/" + AppResources.SoundResources.new_message);
        order_received = Uri.parse("android.resource://"+getPackageName()+"/" + AppResources.SoundResources.order_received);

        addNotificationMGR();

        // builder is one shared instance. Anything set in one notifyClient call and not
        // overwritten, such as the message category, carries into the next call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new Notification.Builder(this);
        }

        mConfig = UserSession.getInstance();
        this.mReminderService = new ReminderService();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(IMConstants.ACTION_NOTICE_READ);
        localIntentFilter.addAction(IMConstants.ACTION_NOTICE_LOOK);
        // Registered for the lifetime of this object. The unregisterReceiver override removes it
        // again.
        registerReceiver(this.mReminderService, localIntentFilter);

    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock()
    {
        if (mWakeLock == null) {
            PowerManager localPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // Acquired only while mWakeLock is null, so a held lock is not re-acquired until
            // releaseWakeLock clears the field.
            mWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (mWakeLock != null) {
                // Timed acquire: 600000 ms = 10 minutes, after which the lock lapses on its own.
                mWakeLock.acquire(600000L);
            }
        }
    }

    private void addNotificationMGR()
    {
        mNotificationMGR = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void releaseWakeLock()
    {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public void clearNotification(String key) {
        // Keys with no assigned id are ignored. Removing the count makes the next message for this
        // key start again at 1.
        if (notificationId.containsKey(key) == true) {
            notificationCount.remove(key);
            int notificationId_int = notificationId.get(key);
            mNotificationMGR.cancel(notificationId_int);
        }
    }

    public void notifyClient(Notice paramNotice) {

        mNotificationIntent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.notice");
        String noticeId = String.valueOf(paramNotice.getNoticeId());
        // The "noticeId" prefix keeps notice keys apart from account-name keys in the shared maps.
        String key = "noticeId" + noticeId;
        String content = paramNotice.getContent();
        String title = paramNotice.getStoreName() + "公告:" + paramNotice.getTitle();
        int i = 1;

        // Per-key counter. The third notice with the same id gives i = 3.
        if (notificationCount.containsKey(key)) {
            i = i + notificationCount.get(key);
        }
        notificationCount.put(key, i);
        mNotification = new Notification(AppResources.DrawableResources.logo, title, System.currentTimeMillis());
        setMNotification(1);

        int id_int = 0;
        if (this.notificationId.containsKey(key)) {
            id_int = this.notificationId.get(key);
        } else {
            this.lastNotificationId = (1 + this.lastNotificationId);
            id_int = this.lastNotificationId;
            this.notificationId.put(key, id_int);
        }
        String storeId = String.valueOf(paramNotice.getStoreId());
        mNotificationIntent.putExtra("noticeid", noticeId);
        mNotificationIntent.putExtra("store_id", storeId);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id doubles as the request code, so each key gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes that intent's extras in place.
        PendingIntent localPendingIntent = PendingIntent.getActivity(this, id_int, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (i > 1) {
            this.mNotification.number = i;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Once a channel exists, the platform keeps its sound and importance. Changing
                // them here has no effect on devices that already created "xx_message02" unless
                // the channel id changes.
                NotificationChannel mChannel = new NotificationChannel("xx_message02", "公告消息", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setBypassDnd(true);
                mChannel.setSound(new_message,audioAttributes);
                mChannel.setBypassDnd(true);
                mChannel.enableLights(true);

                //noinspection ConstantConditions
                mNotificationMGR.createNotificationChannel(mChannel);
                builder.setChannelId("xx_message02");
            }else{
                builder.setSound(new_message);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            builder.setContentIntent(localPendingIntent);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setSmallIcon(AppResources.DrawableResources.logo);
            builder.setAutoCancel(true);
            Notification notification = builder.build();

            mNotificationMGR.notify(id_int, notification);

        } else {
            // mNotification and the settings from setMNotification are posted only on this pre-21
            // path.
            this.mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            this.mNotificationMGR.notify(id_int, this.mNotification);
        }

    }


    /**
     * Every call also unregisters mReminderService, whatever receiver is passed in.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver paramBroadcastReceiver)
    {
        super.unregisterReceiver(paramBroadcastReceiver);
        super.unregisterReceiver(this.mReminderService);
    }

    public class ReminderService extends BroadcastReceiver {
        public ReminderService() {
        }

        /**
         * Handles the notice read and look broadcasts. It clears the notification keyed by the
         * "newjid" extra; intents with no extras are ignored.
         */
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                if (paramIntent == null || paramIntent.getExtras() == null) {
                    return;
                }
                Bundle extra = paramIntent.getExtras();
                String jid = extra.getString("newjid");
                if (!TextUtils.isEmpty(jid)) {
                    clearNotification(jid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyClient(String account, ChatMessage message, boolean isOrder, boolean playNotification, boolean scrollTop, boolean notifyAndshake) {

        mNotificationIntent = new Intent("com.obnovia.xunxin.cnt.qqcg.intent.action.chat");
        // Reset on every call, so only the current message decides the sound. It must be set
        // before setMNotification reads it.
        VoiceType = 1;
        // An order message (type 6) in state 1 selects the order sound.
        if(message.getType() ==6){
            Order order = new Order(message.getExternalData());
            if(order.getOrderState() == 1){
                VoiceType = 2;
            }
        }

        // Keyed by the recipient account, so all messages to one account share one notification
        // and one counter.
        String name = CommonUtil.extractAccountName(message.getTo());
        String contents = message.getText();
        int i = 1;

        if (notificationCount.containsKey(name)) {
            i = i + notificationCount.get(name);
        }

        notificationCount.put(name, i);

        String mNickname = message.getSenderName();
        // A literal "null" sender name counts as missing, and the account name is used instead.
        if (TextUtils.isEmpty(mNickname)||mNickname.equals("null")) {
            mNickname = name;
        }

        mNickname = message.getStoreName() + mNickname;
        if (message.getType() == 0) {
            try {
                // If decoding fails, the raw text is shown.
                contents = FaceCodes.decodeFaces(contents);
            } catch (Exception localException1) {
                localException1.printStackTrace();
            }
        }

        // With i = 3, the title ends with "(3条新消息)".
        String title = getString(AppResources.StringResources.notification_message,mNickname)+ "("+ i +"条新消息)";

        mNotification = new Notification(AppResources.DrawableResources.logo, title, System.currentTimeMillis());

        setMNotification(0);

        int id_int = 0;
        if (this.notificationId.containsKey(name)) {
            id_int = this.notificationId.get(name);
        } else {
            this.lastNotificationId = (1 + this.lastNotificationId);
            id_int = this.lastNotificationId;
            this.notificationId.put(name, id_int);
        }

        mNotificationIntent.putExtra("store_id", message.getStoreId());
        mNotificationIntent.putExtra("jid", message.getTo());
        mNotificationIntent.putExtra("title", mNickname);
        mNotificationIntent.putExtra("type", message.getType());
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is per key and FLAG_UPDATE_CURRENT is used, as in the notice path.
        PendingIntent localPendingIntent = PendingIntent.getActivity(this, id_int, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (i > 1) {
            this.mNotification.number = i;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // As with the notice channel, sound and importance are fixed once "xx_message01"
                // exists on a device.
                NotificationChannel mChannel = new NotificationChannel("xx_message01", "即时消息", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setBypassDnd(true);
                mChannel.setSound(new_message,audioAttributes);
                mChannel.setBypassDnd(true);
                mChannel.enableLights(true);

                //noinspection ConstantConditions
                mNotificationMGR.createNotificationChannel(mChannel);
                builder.setChannelId("xx_message01");
            }else{
                builder.setSound(new_message);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            builder.setContentIntent(localPendingIntent);
            builder.setContentTitle(title);
            builder.setContentText(contents);
            builder.setSmallIcon(AppResources.DrawableResources.logo);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setAutoCancel(true);
            Notification notification = builder.build();

            mNotificationMGR.notify(id_int, notification);

        } else {
            this.mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            this.mNotificationMGR.notify(id_int, this.mNotification);
        }


    }

    /**
     * isNotice is 0 for chat and nonzero for notices. A nonzero value always gets the system
     * default sound. Chat gets the custom sound for VoiceType unless useDefaultSound() is set.
     */
    public void setMNotification(int isNotice) {
        // Plain assignment clears any earlier defaults before vibrate and sound are OR-ed in.
        mNotification.defaults = Notification.DEFAULT_LIGHTS;
        //是否震动
        if (mConfig.isVibrateEnabled()) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        //是否播放新消息声音
        if (mConfig.isSoundEnabled()) {

            //使用系统默认提示音或为公告时播放默认声音，否则按消息类型播放自定义提示音
            if (mConfig.useDefaultSound() || isNotice!=0) {
                mNotification.defaults |= Notification.DEFAULT_SOUND;
            }else{
                if (VoiceType == 1) {
                    mNotification.sound = new_message;
                } else if (VoiceType == 2) {
                    mNotification.sound = order_received;
                }
            }
        }
    }

    public void setNotification(String paramString1, String paramString2, ChatMessage paramChatMessage, boolean paramBoolean) {}


}
