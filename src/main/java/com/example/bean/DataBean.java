/*
 * A plain mutable record of one tracked event, holding thirteen String fields that are filled by a
 * constructor or by setters and read back through matching getters. No method checks, converts or
 * copies a value, so each field holds exactly what was last passed in, including null. The field
 * list in the comment below covers eleven of the fields; id and channel_num are handled the same
 * way as the rest.
 */
package com.example.bean;

/**
 * 描述： 数据bean
 */
public class DataBean {

    /**
     * type : 事件类型
     * terminal_type : 终端类型
     * terminal_flag : 客户端标志
     * uniqueness_flag : 用户唯一标识
     * network_ip : 客户端ip
     * userid : 用户id
     * storeid : 门店id
     * ad_flag : 广告标志
     * page_flag : 页面标志
     * time : 时间
     * expansion : 扩展字段
     */

    private String id;
    private String type;
    private String terminal_type;
    private String terminal_flag;
    private String uniqueness_flag;
    private String network_ip;
    private String userid;
    private String storeid;
    private String ad_flag;
    private String page_flag;
    private String time;
    /**
     * Declared between time and expansion, and both constructors take it in this same position.
     */
    private String channel_num;
    private String expansion;

    /**
     * Leaves every field null; values then come only from the setters.
     */
    public DataBean() {
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order, with no
     * validation. Because all thirteen parameters are String, swapping two arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public DataBean(String id, String type, String terminal_type, String terminal_flag, String uniqueness_flag, String network_ip, String userid, String storeid, String ad_flag, String page_flag, String time, String channel_num, String expansion) {
        this.id = id;
        this.type = type;
        this.terminal_type = terminal_type;
        this.terminal_flag = terminal_flag;
        this.uniqueness_flag = uniqueness_flag;
        this.network_ip = network_ip;
        this.userid = userid;
        this.storeid = storeid;
        this.ad_flag = ad_flag;
        this.page_flag = page_flag;
        this.time = time;
        this.channel_num = channel_num;
        this.expansion = expansion;
    }

    /**
     * Takes eleven arguments and skips id and expansion, which stay null until setId or
     * setExpansion is called. The arguments follow the order of the full constructor with its
     * first and last parameters dropped.
     */
    public DataBean(String type, String terminal_type, String terminal_flag, String uniqueness_flag, String network_ip, String userid, String storeid, String ad_flag, String page_flag, String time, String channel_num) {
        this.type = type;
        this.terminal_type = terminal_type;
        this.terminal_flag = terminal_flag;
        this.uniqueness_flag = uniqueness_flag;
        this.network_ip = network_ip;
        this.userid = userid;
        this.storeid = storeid;
        this.ad_flag = ad_flag;
        this.page_flag = page_flag;
        this.time = time;
        this.channel_num = channel_num;
    }

    /**
     * Returns null for an object built with the eleven-argument or no-argument constructor until
     * setId is called.
     */
    public String getId() {
        return id;
    }

    /**
     * Replaces the value with no check, so passing null clears it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTerminal_type() {
        return terminal_type;
    }

    public void setTerminal_type(String terminal_type) {
        this.terminal_type = terminal_type;
    }

    public String getTerminal_flag() {
        return terminal_flag;
    }

    public void setTerminal_flag(String terminal_flag) {
        this.terminal_flag = terminal_flag;
    }

    public String getUniqueness_flag() {
        return uniqueness_flag;
    }

    public void setUniqueness_flag(String uniqueness_flag) {
        this.uniqueness_flag = uniqueness_flag;
    }

    public String getNetwork_ip() {
        return network_ip;
    }

    public void setNetwork_ip(String network_ip) {
        this.network_ip = network_ip;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getAd_flag() {
        return ad_flag;
    }

    public void setAd_flag(String ad_flag) {
        this.ad_flag = ad_flag;
    }

    public String getPage_flag() {
        return page_flag;
    }

    public void setPage_flag(String page_flag) {
        this.page_flag = page_flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }

    /**
     * Null unless the thirteen-argument constructor or setExpansion supplied a value.
     */
    public String getExpansion() {
        return expansion;
    }

    public void setExpansion(String expansion) {
        this.expansion = expansion;
    }
}
