package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 服务单的处理过程记录
 */
public class ServiceProcessInfos {
    private String userName;    //处理人
    private String msgUserIcon;    //处理人头像
    private String msgTime;    //时间
    private String msgInfo;    //内容
    private List<String> images;    //图片地址

    public ServiceProcessInfos() {
    }

    /**
     * 只带处理人名称的一行，列表末尾的“添加派工”项即用此构造。
     */
    public ServiceProcessInfos(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMsgUserIcon() {
        return msgUserIcon;
    }

    public void setMsgUserIcon(String msgUserIcon) {
        this.msgUserIcon = msgUserIcon;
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

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
