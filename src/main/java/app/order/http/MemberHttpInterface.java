/*
 * Sends member-related requests for the current store and applies each successful reply to the
 * local member tables through MemberDao. Three paged syncs cover basic members, change members and
 * store members. Each saves a version per store, asks again with that version while the server
 * reports more pages, and broadcasts so member lists refresh. Updates take two steps: the caller's
 * object is parked in a static pending field before the request. The matching onResult branch
 * writes it locally only after the server accepts it. Every reply, successful or not, is then
 * forwarded to the handler via sendResult.
 */
package app.order.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.bean.Member;
import app.bean.MemberChange;
import app.bean.StoreMember;
import app.net.ApiResult;
import app.net.HandlerTask;
import app.net.ResultCallback;
import app.session.StoreBroadcaster;
import app.session.AccountManager2;
import app.store.dao.MemberDao;
import app.store.dao.VersionDao;
import app.util.Md5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHttpInterface extends HandlerTask implements ResultCallback {
    /**
     * Static, so shared by every instance: each update call overwrites the object awaiting its
     * reply, and a success reply applies whichever object was stored last.
     */
    private static Member pendingMember = null;
    private static MemberChange pendingChangeMember = null;
    /**
     * Set by uploadCashStoreMember and read by both the cash_update_storemember and
     * update_storemember branches.
     */
    private static Member pendingStoreMember = null;

    public MemberHttpInterface(Context context, Handler handler, int what, String data) {
        super(context, handler, what, data);
    }

    /**
     * Upserts the page's citems, then deletes each id in ditems. A JSONException is caught here,
     * so onResult still saves the new version after a bad page. Both steps share one try, so a
     * missing citems array also skips the deletions.
     */
    private void saveMembers(JSONObject jsonObject) {
        try {

            ArrayList<Member> citems = new ArrayList<Member>();
            MemberDao dao = MemberDao.getInstance();
            JSONArray itemInfos = jsonObject.getJSONArray("citems");
            if (itemInfos != null) {
                for (int s = 0; s < itemInfos.length(); s++) {
                    JSONObject onemember = itemInfos.getJSONObject(s);
                    Member memberInfo = new Member(onemember);
                    citems.add(memberInfo);
                }
                dao.syncMembers(citems);
            }
            JSONArray ditems = jsonObject.getJSONArray("ditems");
            if (ditems != null) {
                for (int i = 0; i < ditems.length(); i++) {
                    // Deletion ids are read as ints, unlike the string ids used for coupons.
                    int id = ditems.getInt(i);
                    dao.deleteMember(id);
                }
            }
        } catch (JSONException e) {
            System.out.println("同步会员基本信息返回数据错误！");
            e.printStackTrace();
        }
    }

    /**
     * Same citems-then-ditems handling as saveMembers, applied to the store member table.
     */
    private void saveStoreMembers(JSONObject jsonObject) {
        try {

            ArrayList<StoreMember> citems = new ArrayList<StoreMember>();
            MemberDao dao = MemberDao.getInstance();
            JSONArray itemInfos = jsonObject.getJSONArray("citems");
            if (itemInfos != null) {
                for (int s = 0; s < itemInfos.length(); s++) {
                    JSONObject onemember = itemInfos.getJSONObject(s);
                    StoreMember Info = new StoreMember(onemember);
                    citems.add(Info);
                }
                dao.syncStoreMembers(citems);
            }
            JSONArray ditems = jsonObject.getJSONArray("ditems");
            if (ditems != null) {
                for (int i = 0; i < ditems.length(); i++) {
                    int id = ditems.getInt(i);
                    dao.deleteStoreMember(id);
                }
            }
        } catch (JSONException e) {
            System.out.println("同步商铺会员信息返回数据错误！");
            e.printStackTrace();
        }
    }

    /**
     * Writes the member parked by uploadCashStoreMember once the server accepts it.
     */
    private void applyCashStoreMember() {
        MemberDao.getInstance().updateMemberProfile(pendingStoreMember);
    }

    private void applyChangeMember() {
        MemberDao.getInstance().updateChangeMember(pendingChangeMember);
    }//修改会员关系表数据

    private void applyMemberUpdate() {
        // updatePassword clears pendingMember, so a password-only update_member reply changes
        // nothing locally.
        if (pendingMember != null) {
            MemberDao.getInstance().updateMember(pendingMember);
        }
    }

    private void applyStoreMemberUpdate() {
        MemberDao.getInstance().updateStoreMemberRemark(pendingStoreMember);
    }

    @Override
    public void onResult(String tag, Object object, ApiResult result) {
        Bundle data = new Bundle();
        try {
            if (result.isSuccess()) {
                JSONObject obj = result.getJsonObject();
                // Basic member sync broadcasts only after the last page, while the change and
                // store member branches below broadcast after every page.
                if ("act=members&op=syn_member" == tag) {
                    saveMembers(obj.getJSONObject("datas"));
                    String version = obj.getString("version");
                    boolean hasMore = obj.getBoolean("hasmore");
                    // Versions are keyed by the AccountManager2 store id plus a per-table name:
                    // memberver, cmemberver or smemberver.
                    VersionDao.getInstance().saveVersion(AccountManager2.getInstance().getStoreIdString(), "memberver", version);
                    if (hasMore) {
                        // Chains the next page right away with the version just saved; the
                        // broadcast waits for the final page.
                        syncMembers(version);
                        System.out.println("version=" + version);
                        System.out.println("member还有下一页");
                    } else {
                        StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberData", AccountManager2.getInstance().getStoreIdString());
                    }
                } else if ("act=members&op=update_member" == tag) {

                    applyMemberUpdate();

                } else if ("act=members&op=syn_changemember" == tag) {

                    // Change-member pages are saved and versioned like basic members, but the
                    // broadcast below runs even when more pages follow.
                    saveChangeMembers(obj.getJSONObject("datas"));
                    String version = obj.getString("version");
                    boolean hasMore = obj.getBoolean("hasmore");
                    VersionDao.getInstance().saveVersion(AccountManager2.getInstance().getStoreIdString(), "cmemberver", version);
                    if (hasMore) {
                        syncChangeMembers(version);
                        System.out.println("version=" + version);
                        System.out.println("changemember还有下一页");
                    }

                    StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberData", AccountManager2.getInstance().getStoreIdString());
                } else if ("act=members&op=update_changemember" == tag) {

                    applyChangeMember();//修改会员关系表数据

                } else if ("act=members&op=syn_storemember" == tag) {
                    saveStoreMembers(obj.getJSONObject("datas"));
                    String version = obj.getString("version");
                    boolean hasMore = obj.getBoolean("hasmore");
                    VersionDao.getInstance().saveVersion(AccountManager2.getInstance().getStoreIdString(), "smemberver", version);
                    if (hasMore) {
                        syncStoreMembers(version);
                        System.out.println("version=" + version);
                        System.out.println("storemember还有下一页");
                    }


                    StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberData", AccountManager2.getInstance().getStoreIdString());
                } else if ("act=members&op=update_storemember" == tag) {
                    applyStoreMemberUpdate();
                } else if ("act=members&op=cash_update_storemember" == tag) {
                    applyCashStoreMember();
                } else if ("act=members&op=add_storemember" == tag) {
                    // The reply's datas object is turned directly into a StoreMember and inserted;
                    // no pending field is involved.
                    addStoreMember(obj.getJSONObject("datas"));
                }
            } else{
                // Only a code of -1 on a basic member sync triggers the refresh broadcast; other
                // failures are only forwarded.
                if (result.code == -1) {
                    //同步会员失败时也通知刷新会员列表
                    if ("act=members&op=syn_member" == tag) {
                        StoreBroadcaster.getInstance().sendStoreBroadcast("com.obnovia.xunxin.cnt.qqcg.intent.action.DownMemberData", AccountManager2.getInstance().getStoreIdString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every reply, including failures and exceptions caught above; the bundle stays
        // empty.
        sendResult(data, result);
    }

    /**
     * 同步会员基本信息
     *
     * @param version
     */
    public void syncMembers(String version) {
        try {
            // Uses a timeout of 20000 with getData() as the store id argument; the reply comes
            // back to onResult under the same tag.
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=members&op=syn_member", this, null, getData(), 20000);
            httpRequest.addParam("version", version);
            System.out.println("synmember_version==" + version);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新基本会员信息
     */
    public void updateMember(Member memberInfo) {
        try {
            MemberHttpRequest httpRequest = null;
            // Parked before the request so the update_member success branch can write it locally.
            MemberHttpInterface.pendingMember = memberInfo;
            httpRequest = new MemberHttpRequest("act=members&op=update_member", this, null, getData(), 20000);
            JSONObject json = new JSONObject();
            // member_id is omitted when not positive, e.g. 0, so the server receives the profile
            // without an id.
            if (memberInfo.memberId > 0) {
                json.put("member_id", memberInfo.memberId);
            }
            json.put("member_truename", memberInfo.truename);
            json.put("member_nickname", memberInfo.nickname);
            json.put("member_avatar", memberInfo.avatar);
            json.put("member_birthday", memberInfo.birthday);
            json.put("member_email", memberInfo.email);
            json.put("member_sex", memberInfo.sex);
            json.put("member_tel", memberInfo.tel);
            json.put("member_address", memberInfo.address);
            json.put("member_gdtel", memberInfo.gdtel);
            // All profile fields travel as one JSON string in the member parameter.
            httpRequest.addParam("member", json.toString());
            System.out.println("updatemember:" + json.toString());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商铺会员
     */
    public void syncStoreMembers(String version) {
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=members&op=syn_storemember", this, null, getData(), 20000);
            httpRequest.addParam("version", version);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same handling as saveMembers for the change-member table; parse errors are logged and
     * swallowed.
     */
    private void saveChangeMembers(JSONObject jsonObject) {
        try {

            ArrayList<MemberChange> citems = new ArrayList<MemberChange>();
            MemberDao dao = MemberDao.getInstance();
            JSONArray itemInfos = jsonObject.getJSONArray("citems");
            if (itemInfos != null) {
                for (int s = 0; s < itemInfos.length(); s++) {
                    JSONObject onemember = itemInfos.getJSONObject(s);
                    MemberChange Info = new MemberChange(onemember);
                    citems.add(Info);
                }
                dao.syncChangeMembers(citems);
            }
            JSONArray ditems = jsonObject.getJSONArray("ditems");
            if (ditems != null) {
                for (int i = 0; i < ditems.length(); i++) {
                    int id = ditems.getInt(i);
                    dao.deleteChangeMember(id);
                }
            }
        } catch (JSONException e) {
            System.out.println("同步会员常变信息返回数据错误！");
            e.printStackTrace();
        }
    }

    /**
     * Reuses the update_member action, sending an id and a hashed password instead of a profile
     * JSON.
     */
    public void updatePassword(int mid, String passWord) {
        try {
            MemberHttpRequest httpRequest = null;
            // Cleared so the shared update_member branch does not apply an earlier profile when
            // this reply succeeds.
            MemberHttpInterface.pendingMember = null;
            httpRequest = new MemberHttpRequest("act=members&op=update_member", this, null, getData(), 20000);
            // is_md5 set to 1 marks member_passwd as already hashed by Md5Util; the plain password
            // is not sent.
            httpRequest.addParam("is_md5", "1");
            httpRequest.addParam("member_id", String.valueOf(mid));
            String md5 = Md5Util.md5(passWord);
            httpRequest.addParam("member_passwd", md5);
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步所有会员常变信息
     */
    public void syncChangeMembers(String version) {
        try {
            MemberHttpRequest httpRequest = new MemberHttpRequest("act=members&op=syn_changemember", this, null, getData(), 20000);
            httpRequest.addParam("version", version);
            System.out.println("synchangemember_version==" + version);

            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改会员关系表数据
     */
    public void updateChangeMember(MemberChange changeMember) {
        try {
            MemberHttpRequest httpRequest = null;
            // Parked for applyChangeMember, which writes it after the update_changemember reply
            // succeeds.
            MemberHttpInterface.pendingChangeMember = changeMember;
            httpRequest = new MemberHttpRequest("act=members&op=update_changemember", this, null, getData(), 20000);
            JSONObject json = new JSONObject();
            json.put("member_id", changeMember.memberId);
            json.put("position", changeMember.position);
            json.put("longitude", changeMember.longitude);
            json.put("latitude", changeMember.latitude);
            json.put("last_login_date", changeMember.lastLoginDate);
            json.put("nettype", changeMember.netType);
            httpRequest.addParam("changemember", json.toString());
            System.out.println("updatechangemember:" + json.toString());

            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addStoreMember(JSONObject jsonObject) {
        StoreMember s = new StoreMember(jsonObject);
        MemberDao.getInstance().insertStoreMember(s);
    }

    /**
     * Sends the member's alias, remark, extra name, bind phone and birthday as one storemember
     * JSON string, after parking the member for applyCashStoreMember.
     */
    public void uploadCashStoreMember(Member member) {
        try {
            MemberHttpRequest httpRequest = null;
            MemberHttpInterface.pendingStoreMember = member;
            // Uses a timeout value of 2000, a tenth of the one used by the sync and update calls.
            httpRequest = new MemberHttpRequest("act=members&op=cash_update_storemember", this, null, getData(), 2000);
            JSONObject json = new JSONObject();
            json.put("member_id", member.memberId);
            json.put("othername", member.alias);
            json.put("othertel", member.remark);
            json.put("remarks", member.extraName);
            json.put("bindtel", member.bindTel);
            json.put("member_birthday", member.birthday);
            httpRequest.addParam("storemember", json.toString());
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //获取当前会员最新数据
    public void getMemberData(int member_id) {
        MemberHttpRequest httpRequest = null;
        try {
            // No onResult branch matches this tag, so its reply reaches the handler only through
            // sendResult.
            httpRequest = new MemberHttpRequest("act=Members&op=getMemberData", this, null, getData(), 2000);
            httpRequest.addParam("member_id", String.valueOf(member_id));
            httpRequest.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
