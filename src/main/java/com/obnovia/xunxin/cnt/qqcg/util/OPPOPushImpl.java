package com.obnovia.xunxin.cnt.qqcg.util;

import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import app.config.AppConfig;

/**
 * 接收 OPPO（HeyTap）推送的注册结果，交给 HeytapPushManager.register。
 */
public class OPPOPushImpl implements ICallBackResultService {
    @Override
    public void onRegister(int responseCode, String registerID) {
        if (responseCode == 0 && !TextUtils.isEmpty(registerID)) {
            TIMOfflinePushToken param = new TIMOfflinePushToken(AppConfig.imServiceNotifyId, registerID);
            TIMManager.getInstance().setOfflinePushToken(param, null);
        }
    }
}
