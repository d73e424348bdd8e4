package com.obnovia.xunxin.cnt.qqcg.util;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * 接收 OPPO（HeyTap）推送的注册结果，交给 HeytapPushManager.register。
 */
public class OPPOPushImpl implements ICallBackResultService {
}
