/*
 * Holds one chat message and converts it between three forms: a Parcel for Binder calls, a
 * snake_case JSON string for sending, and a legacy JSON string that the JSON constructor reads
 * back. The Parcel path covers every field. CREATOR reads a Parcel into a new object through the
 * setters, while readFromParcel overwrites an existing object. Each JSON form carries only a
 * subset of the fields, so converting to JSON and back resets the rest to their defaults. Setters
 * assign their argument as given, with no checks.
 */
package com.obnovia.srv.cntim;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obnovia.srv.cntim.extension.MsgExtension.SenderType;
import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtil;

/**
 * Parcelable chat message. The field order used by writeToParcel, CREATOR and readFromParcel must
 * stay identical in all three, because a Parcel is read back strictly in the order it was written.
 * Unset strings default to "", direction to 1 and senderType to buyer.
 */
public class ChatMessage implements Parcelable {
    private String id = "";
    private String to = "";
    private int type = 0;
    private String text = "";
    private String chatId = "";
    private int direction = 1;
    private long timestamp = 0L;
    private int status = 0;
    private int flags = 0;
    private String packetId = "";
    private String localPath = "";
    private String localVoicePath = "";
    private String thumbUrl = "";
    private String remoteUrl = "";
    private String remoteVoiceUrl = "";
    private long fileSize = 0L;
    private String mediaName = "";
    private long voiceLength = 0L;
    private String extra = "";
    private String token =  "";
    private String externalData= "";
    private String storeId = "";
    private String storeName = "";
    private String senderName = "";
    /**
     * Goes into a Parcel as its toString text and comes back through SenderType.parse, so that
     * text and parse must agree for the value to survive the round trip.
     */
    private SenderType senderType =  SenderType.buyer;
    private int memberType = 0;

    public ChatMessage() {}

    /**
     * Reads exactly the nine keys that toLegacyJson writes, so that output can be read back here;
     * every other field keeps its default. isNull is true both for a missing key and for a JSON
     * null, and either case leaves the field untouched. On a JSONException, such as "type" holding
     * "abc", the stack trace is printed and construction ends early. Keys read before the bad one
     * keep their values, and later ones stay at defaults. msgJson itself must not be null, because
     * that NullPointerException is not caught.
     */
    public ChatMessage(JSONObject msgJson) {
        try {
            if (!msgJson.isNull("message")){
                this.text = msgJson.getString("message");
            }
            if (!msgJson.isNull("type")){
                this.setType(msgJson.getInt("type"));
            }
            if (!msgJson.isNull("external_data")){
                this.setExternalData(msgJson.getString("external_data"));
            }
            if (!msgJson.isNull("localPath")){
                this.setLocalPath(msgJson.getString("localPath"));
            }
            if (!msgJson.isNull("remoteUrl")){
                this.setRemoteUrl(msgJson.getString("remoteUrl"));
            }
            if (!msgJson.isNull("localVoicePath")){
                this.setLocalVoicePath(msgJson.getString("localVoicePath"));
            }
            if (!msgJson.isNull("voiceLength")){
                this.setVoiceLength(msgJson.getLong("voiceLength"));
            }
            if (!msgJson.isNull("remoteVoiceUrl")){
                this.setRemoteVoiceUrl(msgJson.getString("remoteVoiceUrl"));
            }
            if (!msgJson.isNull("thumbUrl")){
                this.setThumbUrl(msgJson.getString("thumbUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the new object in place through readFromParcel, giving the same result as
     * CREATOR.createFromParcel on the same data.
     */
    public ChatMessage(Parcel source) {
        this.readFromParcel(source);
    }

    /**
     * Writes all 26 fields in declaration order, each with the write call matching its type. The
     * int flags argument is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(to);
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeString(chatId);
        dest.writeInt(direction);
        dest.writeLong(timestamp);
        dest.writeInt(status);
        // this.flags writes the message's own field. The bare name here would mean the method's
        // Parcel flags argument, which shadows the field.
        dest.writeInt(this.flags);
        dest.writeString(packetId);
        dest.writeString(localPath);
        dest.writeString(localVoicePath);
        dest.writeString(thumbUrl);
        dest.writeString(remoteUrl);
        dest.writeString(remoteVoiceUrl);
        dest.writeLong(fileSize);
        dest.writeString(mediaName);
        dest.writeLong(voiceLength);
        dest.writeString(extra);
        dest.writeString(token);
        dest.writeString(externalData);
        dest.writeString(storeId);
        dest.writeString(storeName);
        dest.writeString(senderName);
        // setSenderType accepts null, but a null senderType makes this toString call throw
        // NullPointerException.
        dest.writeString(senderType.toString());
        dest.writeInt(memberType);
    }

    /**
     * Zero means the Parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a fresh message by passing each value it reads to the matching setter.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            ChatMessage msg = new ChatMessage();
            // A string written as null reads back as null, so the field ends up null rather than
            // the "" default.
            msg.setId(source.readString());
            msg.setTo(source.readString());
            msg.setType(source.readInt());
            msg.setText(source.readString());
            msg.setChatId(source.readString());
            msg.setDirection(source.readInt());
            msg.setTimestamp(source.readLong());
            msg.setStatus(source.readInt());
            msg.setFlags(source.readInt());
            msg.setPacketId(source.readString());
            msg.setLocalPath(source.readString());
            msg.setLocalVoicePath(source.readString());
            msg.setThumbUrl(source.readString());
            msg.setRemoteUrl(source.readString());
            msg.setRemoteVoiceUrl(source.readString());
            msg.setFileSize(source.readLong());
            msg.setMediaName(source.readString());
            msg.setVoiceLength(source.readLong());
            msg.setExtra(source.readString());
            msg.setToken(source.readString());
            msg.setExternalData(source.readString());
            msg.setStoreId(source.readString());
            msg.setStoreName(source.readString());
            msg.setSenderName(source.readString());
            msg.setSenderType(SenderType.parse(source.readString()));
            msg.setMemberType(source.readInt());
            return msg;
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // Used when Parcel reads typed arrays; the returned array holds only nulls until it is
            // filled.
            return new ChatMessage[size];
        }
    };

    /**
     * Overwrites every field of this object, so reusing an object keeps nothing from its earlier
     * state, unlike CREATOR, which returns a new instance.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.to = source.readString();
        this.type = source.readInt();
        this.text = source.readString();
        this.chatId = source.readString();
        this.direction = source.readInt();
        this.timestamp = source.readLong();
        this.status = source.readInt();
        this.flags = source.readInt();
        this.packetId = source.readString();
        this.localPath = source.readString();
        this.localVoicePath = source.readString();
        this.thumbUrl = source.readString();
        this.remoteUrl = source.readString();
        this.remoteVoiceUrl = source.readString();
        this.fileSize= source.readLong();
        this.mediaName = source.readString();
        this.voiceLength = source.readLong();
        this.extra = source.readString();
        this.token = source.readString();
        this.externalData = source.readString();
        this.storeId = source.readString();
        this.storeName = source.readString();
        this.senderName = source.readString();
        this.senderType = SenderType.parse(source.readString());
        this.memberType = source.readInt();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getChatId() {
        return chatId;
    }

    public void setLocalVoicePath(String localVoicePath) {
        this.localVoicePath = localVoicePath;
    }

    public String getId() {
        return id;
    }

    public String getTo() {
        return to;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLocalVoicePath() {
        return localVoicePath;
    }

    public String getText() {
        return text;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getRemoteVoiceUrl() {
        return remoteVoiceUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public SenderType getSenderType() {
        return senderType;
    }

    public int getStatus() {
        return status;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Falls back to remoteUrl when thumbUrl is null or empty. For example, thumbUrl "" with
     * remoteUrl "a.jpg" gives "a.jpg", while any non-empty thumbUrl wins. When both are empty, the
     * empty remoteUrl is returned.
     */
    public String getThumbnailUrl() {
        return TextUtils.isEmpty(thumbUrl) ? remoteUrl: thumbUrl;
    }

    /**
     * 返回消息的类型
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 获取语音的时长
     */
    public long getVoiceLength() {
        return voiceLength;
    }

    /**
     * 将消息转换为json字符串
     * @return 消息的json字符串
     */
    public String toJson() {
        // Uses snake_case keys that differ from toLegacyJson, and leaves out the local paths,
        // chatId, direction, timestamp, flags, token and extra.
        JSONObject json = new JSONObject();
        try {
            // id is not sent either, so packetId is the only identifier in this form.
            json.put("packetId", packetId);
            json.put("type", type);
            json.put("text", text);
            json.put("remote_url",remoteUrl);
            json.put("thumb_url",thumbUrl);
            json.put("voice_url",remoteVoiceUrl);
            json.put("voice_len",voiceLength);
            json.put("file_size", fileSize);
            json.put("external_data", externalData);
            json.put("store_id",storeId);
            json.put("store_name",storeName);
            json.put("sender_name",senderName);
            // The enum object itself is stored, and JSONObject writes it as its toString text when
            // serialized.
            json.put("sender_type",senderType);
            // "from" always comes from the current UserSession account, never from this message.
            json.put("from", UserSession.getInstance().getAccount());
            // The stored to value is not sent raw but after CommonUtil.extractAccountName; the
            // field on this object is left unchanged.
            json.put("to", CommonUtil.extractAccountName(to));
            json.put("member_type",memberType);
        } catch (JSONException e) {
            // If a put fails, the keys added before it are still returned as a partial JSON
            // string.
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getDirection() {
        return direction;
    }

    public int getFlags() {
        return flags;
    }

    public String getExternalData() {
        return externalData;
    }

    public String getMediaName() {
        return mediaName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Writes the same camelCase keys plus external_data that the JSON constructor reads back. Ids,
     * sender, store, size and timing fields are left out.
     */
    public String toLegacyJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            // text travels under "message", which is the key the JSON constructor reads into text.
            json.put("message", text);
            json.put("localPath", localPath);
            json.put("remoteUrl", remoteUrl);
            json.put("external_data", externalData);
            json.put("localVoicePath", localVoicePath);
            json.put("voiceLength", voiceLength);
            json.put("remoteVoiceUrl", remoteVoiceUrl);
            json.put("thumbUrl", thumbUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 设置消息id
     */
    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRemoteVoiceUrl(String remoteVoiceUrl) {
        this.remoteVoiceUrl = remoteVoiceUrl;
    }

    /** 发送者的姓名 */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * 设置文件大小
     *
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 设置文件名
     *
     */
    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    /**
     * 设置语音的时长
     *
     */
    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    /**
     * 设置额外信息
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExternalData(String externalData) {
        this.externalData = externalData;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // 设置发送者身份，取值参见{@link SenderType}
    public void setSenderType(SenderType senderType) {
        this.senderType = senderType;
    }

}
