/*
 * Carries one pushed message as plain string fields with getters and setters and no logic. Every
 * value, including the arrival time and the priority, stays text, so any parsing, sorting or
 * comparison is left to the caller.
 */
package com.quanotra.skxwy.entity;

/**
 * 历史消息的一条推送记录。
 */
public class Message {
    /**
     * Kept next to sceneTypeName but set separately: the type value drives behaviour, the name is
     * only text, and nothing keeps the two in step.
     */
    private String sceneType; // 场景类型，决定点击后打开的界面
    private String sceneTypeName; // 场景名称
    /**
     * Held as a String, not a date type, so ordering messages by it depends on the text format it
     * arrives in.
     */
    private String arriveDate; // 到达时间
    private String msgPriorName; // 优先级名称，如 紧急
    private String pushContent; // 推送内容
    private String instName; // 业务标题
    /**
     * msgBusiId and msgUrl are independent fields; this class requires neither to be set.
     */
    private String msgBusiId; // 业务ID
    private String msgUrl; // 业务网页地址

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSceneTypeName() {
        return sceneTypeName;
    }

    public void setSceneTypeName(String sceneTypeName) {
        this.sceneTypeName = sceneTypeName;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(String arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getMsgPriorName() {
        return msgPriorName;
    }

    public void setMsgPriorName(String msgPriorName) {
        this.msgPriorName = msgPriorName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getMsgBusiId() {
        return msgBusiId;
    }

    public void setMsgBusiId(String msgBusiId) {
        this.msgBusiId = msgBusiId;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }
}
