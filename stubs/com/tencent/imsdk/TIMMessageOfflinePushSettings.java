// Stand-in for the Tencent IM SDK (TIM; the served com.tencent.imsdk:imsdk:5.1.62 has another API, without
// TIMSdkConfig.setAccoutType, and a native library built for Android only): offline push settings of one
// message; with no IM server no push is ever sent, so the settings are dropped.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    public void setEnabled(boolean enabled) {
    }

    public void setDescr(String descr) {
    }

    public void setAndroidSettings(AndroidSettings settings) {
    }

    public void setIosSettings(IOSSettings settings) {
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
