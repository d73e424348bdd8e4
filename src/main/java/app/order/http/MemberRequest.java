/*
 * Sends the member account commands to the server: logins, registration, SMS codes, phone binding,
 * profile updates and a few lookups. Each method builds one StoreApiRequest keyed by getData()
 * with this object as the callback, adds its parameters and starts it. Any exception thrown while
 * doing so is only printed. onResult passes every reply unchanged to sendResult, first holding
 * back some login replies. lastRequestTime is the one shared state: the login methods stamp it
 * just before start, and onResult measures from it.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.bean.SellerBean;
import common.kit.core.data.entity.MemberEntity;
import app.util.CommonUtil;
import app.util.FileLogger;
import app.util.Md5Util;
import app.util.StringUtils2;
import app.util.SystemUtil;

import org.json.JSONObject;

public class MemberRequest extends HandlerTask implements ResultCallback {

    /**
     * 0 until a login starts; the password, phone, WeChat, QQ and device logins set it. Because it
     * is a single field, a second login started before the first reply arrives makes that reply's
     * wait count from the second request.
     */
    private long lastRequestTime = 0;

    public MemberRequest(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    @Override
    public void onResult(String action, Object data, ApiResult result) {
        // Never filled; the outcome travels only in result, which this method does not change.
        Bundle bundle = new Bundle();
        try {
            // Login responses are delivered no sooner than 251 ms after the request was sent
            if (result.isSuccess() && "act=cntlogin&op=getstore" != action) {
                // Example: a reply 100 ms after the request sleeps 151 ms, while one after 300 ms
                // goes straight on. While lastRequestTime is still 0, the gap is the whole clock
                // value and nothing waits. The sleep blocks whichever thread delivers the
                // callback.
                long j;
                // Only these two action strings are held back. phoneLogin and other cntlogin ops,
                // getstore, and failed replies pass straight through.
                if ("act=cntslogin&op=index" == action) {
                    j = System.currentTimeMillis() - this.lastRequestTime;
                    if (j < 251) {
                        Thread.sleep(251 - j);
                    }
                } else if ("act=cntlogin" == action) {
                    j = System.currentTimeMillis() - this.lastRequestTime;
                    if (j < 251) {
                        Thread.sleep(251 - j);
                    }
                }
            }
        } catch (Exception e) {
            // An interrupted sleep lands here; the result is still sent below, just sooner.
            e.printStackTrace();
        }
        sendResult(bundle, result);
    }

    /**
     * pwd is sent unchanged next to is_md5=1. By contrast, updateMemberInfo, registerByTel and
     * registerByUsername hash their password with Md5Util.md5 before sending the same flag.
     */
    public void loginWithPassword(String memberName, String pwd, String lng, String lat) {
        try {
            // Only the password and phone logins pass the extra 5000 argument to StoreApiRequest.
            StoreApiRequest request = new StoreApiRequest("act=cntlogin", this, null, getData(), 5000);
            // The network type from CommonUtil is sent as its decimal string.
            request.addParam("nettype", String.valueOf(CommonUtil.getNetworkType(this.context)));
            request.addParam("is_md5", "1");
            request.addParam("username", memberName);
            request.addParam("password", pwd);
            request.addParam("longitude", lng);
            request.addParam("latitude", lat);
            // channel_id goes out as read from app metadata, even when empty. updateMemberInfo,
            // registerByTel, updateMemberTel and registerByUsername send "0" in that case instead.
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            // Stamped right before start, so the wait in onResult counts from when the request
            // left, not from when its parameters were built.
            this.lastRequestTime = System.currentTimeMillis();
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its action carries op=phoneLogin, so onResult does not hold its reply back even though
     * lastRequestTime is stamped.
     */
    public void loginWithPhone(String memberTel, String code, String lng, String lat) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=phoneLogin", this, null, getData(), 5000);
            request.addParam("nettype", String.valueOf(CommonUtil.getNetworkType(this.context)));
            request.addParam("tel", memberTel);
            request.addParam("sms_code", code);
            request.addParam("longitude", lng);
            request.addParam("latitude", lat);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            this.lastRequestTime = System.currentTimeMillis();
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the username, tel and metadata channel under op change_mm; the reply is not delayed.
     */
    public void requestMobileChangeSms(String userName, String mobile) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=sms_verification&op=change_mm", this, null, getData());
            request.addParam("username", userName);
            request.addParam("tel", mobile);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * channelId comes from the caller here, not from app metadata, and vsmId is sent as
     * recommend_name. approveSmsCode takes its channel the same way.
     */
    public void requestSmsCode(String phoneNumber, String channelId, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=sms_verification&op=get_sms", this, null, getData());
            request.addParam("tel", phoneNumber);
            request.addParam("channel_id", channelId);
            request.addParam("recommend_name", vsmId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * phone is sent under member_tel; no password or code goes with it.
     */
    public void setSecurityPhone(String username, String phone) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=setmibao", this, null, getData());
            request.addParam("username", username);
            request.addParam("member_tel", phone);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pwd is hashed here with Md5Util.md5 before sending, so a caller that had already hashed it
     * would send a double hash.
     */
    public void updateMemberInfo(String userName, String pwd) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=checkmember&op=update_member", this, null, getData());
            request.addParam("is_md5", "1");
            request.addParam("username", userName);
            request.addParam("password", Md5Util.md5(pwd));
            // Metadata is read once for the check and again for the value, so an empty or null
            // channel becomes "0".
            if (StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(this.context, "channel_id"))) {
                request.addParam("channel_id", "0");
            } else {
                request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            }
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds no parameters of its own; the reply goes straight to sendResult.
     */
    public void unregister() {
        try {
            new StoreApiRequest("act=Members&op=unregister", this, null, getData()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameterless; syncCommonChildTypes sends the matching command with a parent_id.
     */
    public void syncCommonTypes() {
        try {
            new StoreApiRequest("act=open_account&op=sync_commontype", this, null, getData()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SMS code as "code" and vsmId as recommend_name; pwd is hashed here, as in
     * updateMemberInfo.
     */
    public void registerByTel(String userName, String pwd, String smsCode, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=telregisternew", this, null, getData());
            request.addParam("is_md5", "1");
            request.addParam("username", userName);
            request.addParam("password", Md5Util.md5(pwd));
            request.addParam("code", smsCode);
            request.addParam("recommend_name", vsmId);
            if (StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(this.context, "channel_id"))) {
                request.addParam("channel_id", "0");
            } else {
                request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            }
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in requestSmsCode, the channel comes from the caller; no code value is sent with this op.
     */
    public void approveSmsCode(String phoneNumber, String channelId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=sms_verification&op=appover_sms", this, null, getData());
            request.addParam("tel", phoneNumber);
            request.addParam("channel_id", channelId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userId and tel are trimmed, but userName is not. A null userId or tel throws
     * NullPointerException, which is only printed, so the request is never started.
     */
    public void updateMemberTel(String userId, String tel, String userName) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=members&op=update_membermb", this, null, getData());
            request.addParam("userid", userId.toString().trim());
            request.addParam("tel", tel.toString().trim());
            request.addParam("username", userName);
            if (StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(this.context, "channel_id"))) {
                request.addParam("channel_id", "0");
            } else {
                request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            }
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameterless; nothing in the reply is read here.
     */
    public void fetchGuangGuang() {
        try {
            new StoreApiRequest("act=cntlogin&op=getGuangGuang", this, null, getData()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * login_type 2 marks this cntlogin as WeChat, 3 as QQ and 4 as device, while the password
     * login sends none. All four use the plain "act=cntlogin" action, so onResult holds back each
     * of their replies.
     */
    public void loginWithWechat(String wxOpenId, String wxUnionId, String nickname, String headImg, String city, String gender, String lng, String lat, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin", this, null, getData());
            request.addParam("wx_openid", wxOpenId);
            request.addParam("unionid", wxUnionId);
            request.addParam("nickname", nickname);
            request.addParam("headimgurl", headImg);
            request.addParam("city", city);
            request.addParam("sex", gender);
            request.addParam("login_type", "2");
            request.addParam("longitude", lng);
            request.addParam("latitude", lat);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.addParam("recommend_name", vsmId);
            this.lastRequestTime = System.currentTimeMillis();
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only openid and unionid, with no login_type or channel_id, and does not stamp
     * lastRequestTime.
     */
    public void checkOpenIdRegistered(String openid, String unionid) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=registerjudge", this, null, getData());
            request.addParam("openid", openid);
            request.addParam("unionid", unionid);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no credentials, only login_type 4, the location and the channel.
     */
    public void loginWithDevice(String lng, String lat) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin", this, null, getData());
            request.addParam("login_type", "4");
            request.addParam("longitude", lng);
            request.addParam("latitude", lat);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            this.lastRequestTime = System.currentTimeMillis();
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as registerByTel without the SMS code: pwd is hashed and the channel falls back
     * to "0".
     */
    public void registerByUsername(String userName, String pwd, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=register", this, null, getData());
            request.addParam("is_md5", "1");
            request.addParam("username", userName);
            request.addParam("password", Md5Util.md5(pwd));
            request.addParam("recommend_name", vsmId);
            if (StringUtils2.isEmptyOrNull(SystemUtil.getMetaData(this.context, "channel_id"))) {
                request.addParam("channel_id", "0");
            } else {
                request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            }
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pwd is sent as given under the key "really", with channel_id from metadata.
     * bindTelephoneWithCode sends its password as member_passwd and sends no channel.
     */
    public void bindTelephone(String userName, String phoneNumber, String smsCode, String pwd) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=rsbindtel", this, null, getData());
            request.addParam("username", userName);
            request.addParam("member_tel", phoneNumber);
            request.addParam("code", smsCode);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.addParam("really", pwd);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the phone plus fixed s=android_app and from_app=1 values; no password or code.
     */
    public void registerByTelWeb(String phoneNumber, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=telregisterWeb", this, null, getData());
            request.addParam("tel", phoneNumber);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.addParam("s", "android_app");
            request.addParam("from_app", "1");
            request.addParam("recommend_name", vsmId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three values are trimmed, so a null in any of them throws and the request is never
     * started.
     */
    public void checkMemberAvailable(String userName, String email, String tel) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=members&op=check_membermb", this, null, getData());
            request.addParam("username", userName.toString().trim());
            request.addParam("email", email.toString().trim());
            request.addParam("tel", tel.toString().trim());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginWithQq(String qqOpenId, String nickname, String headImg, String city, String gender, String lng, String lat, String vsmId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin", this, null, getData());
            request.addParam("qq_openid", qqOpenId);
            request.addParam("nickname", nickname);
            request.addParam("headimgurl", headImg);
            request.addParam("city", city);
            request.addParam("sex", gender);
            request.addParam("login_type", "3");
            request.addParam("longitude", lng);
            request.addParam("latitude", lat);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.addParam("recommend_name", vsmId);
            this.lastRequestTime = System.currentTimeMillis();
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action is built by appending i, so 3 gives "act=goods&op=getTest3". i is also sent as
     * "conten", and the action is logged through FileLogger.error before sending.
     */
    public void requestTestGoods(int i) {
        try {
            String str = "act=goods&op=getTest" + i;
            StoreApiRequest request = new StoreApiRequest(str, this, null, getData());
            request.addParam("conten", "" + i);
            FileLogger.error(str);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its action is the getstore op that onResult excludes before any delay check.
     */
    public void requestStore(String userId) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=getstore", this, null, getData());
            // store_id is the same getData() value that was passed to the StoreApiRequest constructor.
            request.addParam("store_id", getData());
            request.addParam("member_id", userId);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ten profile fields as one "member" JSON string plus channel_id, with memberSex
     * stringified; the MemberEntity overload sends five fields and no channel_id. JSONObject.put
     * drops a key whose value is null, so null fields are absent rather than sent as null.
     */
    public void updateSellerMember(SellerBean sellerBean) {
        try {
            StoreApiRequest request = new StoreApiRequest(ApiConstants.MEMBERS_UPDATE_MEMBER_LEGACY, this, null, getData());
            JSONObject memberJson = new JSONObject();
            memberJson.put("member_avatar", sellerBean.memberAvatar);
            memberJson.put("member_sex", String.valueOf(sellerBean.memberSex));
            memberJson.put("member_nickname", sellerBean.memberNickname);
            memberJson.put("member_truename", sellerBean.memberTruename);
            memberJson.put("member_id", sellerBean.memberId);
            memberJson.put("member_tel", sellerBean.memberTel);
            memberJson.put("member_gdtel", sellerBean.memberGdtel);
            memberJson.put("member_birthday", sellerBean.memberBirthday);
            memberJson.put("recommend_name", sellerBean.recommendName);
            memberJson.put("recommend_id", sellerBean.recommendId);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.addParam("member", memberJson.toString());
            System.out.println("update-sellermember:" + memberJson.toString());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The profile screen's save: the same update_member command with the fields MemberEntity carries. */
    public void updateSellerMember(MemberEntity member) {
        // gender is stringified like memberSex; the true name, phone and recommend fields are not
        // sent at all here.
        try {
            StoreApiRequest request = new StoreApiRequest(ApiConstants.MEMBERS_UPDATE_MEMBER_LEGACY, this, null, getData());
            JSONObject memberJson = new JSONObject();
            memberJson.put("member_avatar", member.avatar);
            memberJson.put("member_sex", String.valueOf(member.gender));
            memberJson.put("member_nickname", member.nickname);
            memberJson.put("member_id", member.memberId);
            memberJson.put("member_birthday", member.birthday);
            request.addParam("member", memberJson.toString());
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The username and phone are trimmed, so a null in either throws and nothing is sent; no new
     * password travels with this op.
     */
    public void resetPasswordByTel(String userName, String phoneNumber, String smsCode) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=cntlogin&op=tel_forgetps", this, null, getData());
            request.addParam("username", userName.toString().trim());
            request.addParam("tel", phoneNumber.toString().trim());
            request.addParam("code", smsCode);
            request.addParam("channel_id", SystemUtil.getMetaData(this.context, "channel_id"));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * i is sent as its decimal string, so 7 becomes parent_id "7".
     */
    public void syncCommonChildTypes(int i) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=open_account&op=sync_commonchildtype", this, null, getData());
            request.addParam("parent_id", String.valueOf(i));
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same kinds of values as bindTelephone but sends them as member_name, bindtel, code
     * and member_passwd, without channel_id.
     */
    public void bindTelephoneWithCode(String userName, String phoneNumber, String smsCode, String pwd) {
        try {
            StoreApiRequest request = new StoreApiRequest("act=members&op=bindtel", this, null, getData());
            request.addParam("member_name", userName);
            request.addParam("bindtel", phoneNumber);
            request.addParam("code", smsCode);
            request.addParam("member_passwd", pwd);
            request.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
