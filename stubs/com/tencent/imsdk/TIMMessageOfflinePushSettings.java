// Stand-in for the Tencent IM SDK (TIM), which no registry serves: offline push settings of one
// message; with no IM server no push is ever sent, so the settings are dropped.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    public void setEnabled(boolean enabled) {
    }

    public void setDescr(String descr) {
    }

    public void setAndroidSettings(AndroidSettings settings) {
    }

    public enum NotifyMode {
        Normal, Custom
    }

    public static class AndroidSettings {
        public void setTitle(String title) {
        }

        public void setNotifyMode(NotifyMode mode) {
        }
    }

    public static class IOSSettings {
        public void setBadgeEnabled(boolean enabled) {
        }
    }
}
