/*
 * Wraps one server reply: an int resultCode, message strings, a cache flag kept as a string, an
 * image string, and a payload of type T. Each accessor only reads or writes its field.
 */
package com.quanotra.skxwy.entity;

public class ResultEntity<T> {

    /**
     * A primitive int, so a reply without this key leaves it at 0 rather than null.
     */
    private int resultCode;
    private String resultMsg;
    private String isChgCache;
    /**
     * Because of type erasure, an instance keeps no record of T; whoever fills this field fixes
     * its real type, and a mismatch shows up only as a ClassCastException where the value is used.
     */
    private T resultEntity;
    private String otherMsg;
    private String resultImg;

    public String getResultImg() {
        return resultImg;
    }

    public void setResultImg(String resultImg) {
        this.resultImg = resultImg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }

    public T getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(T resultEntity) {
        this.resultEntity = resultEntity;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

}
