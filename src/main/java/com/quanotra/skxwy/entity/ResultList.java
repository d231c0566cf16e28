package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 接口返回的通用包装：结果码、提示信息，以及单个实体 resultEntity 和列表 resultList。
 * T is erased at runtime, so callers parse with a TypeToken carrying the concrete type, e.g.
 * new TypeToken<ResultList<Xq>>(){}.getType().
 */
public class ResultList<T> {

    /**
     * 1 成功，-3 登录失效，其它为失败。A reply without the key reads as 0.
     */
    private int resultCode;
    //提示信息
    private String resultMsg;
    //附加信息
    private String otherMsg;
    /**
     * "1" when the reply carries a new tokenId to cache. Kept as text.
     */
    private String isChgCache;
    //单个实体
    private T resultEntity;
    /**
     * Null when the reply has no list, so callers check before iterating.
     */
    private List<T> resultList;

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

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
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

    public List<T> getResultList() {
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }
}
