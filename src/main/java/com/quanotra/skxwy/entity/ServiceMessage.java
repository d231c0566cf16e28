package com.quanotra.skxwy.entity;

/**
 * 服务单的沟通记录
 */
public class ServiceMessage {
    private String msgUserName;    //发送人
    private String msgUserIcon;    //发送人头像
    /** 发送人类型，"Staff" 为员工。 */
    private String msgUserType;
    private String msgTime;    //时间
    private String msgInfo;    //内容

    public String getMsgUserName() {
        return msgUserName;
    }

    public void setMsgUserName(String msgUserName) {
        this.msgUserName = msgUserName;
    }

    public String getMsgUserIcon() {
        return msgUserIcon;
    }

    public void setMsgUserIcon(String msgUserIcon) {
        this.msgUserIcon = msgUserIcon;
    }

    public String getMsgUserType() {
        return msgUserType;
    }

    public void setMsgUserType(String msgUserType) {
        this.msgUserType = msgUserType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
