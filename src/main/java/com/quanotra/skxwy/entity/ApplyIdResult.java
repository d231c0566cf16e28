/*
 * Response body of a menu-permission request, holding a status code, a message and the menuIds the
 * user may open. resultList stays null unless the response fills it, so check it before iterating.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * getMenuList 的返回：当前用户有权限的菜单 menuId 列表。
 */
public class ApplyIdResult {
    /**
     * An int that defaults to 0 when absent, a value that matches neither listed code.
     */
    private int resultCode; // 1 成功，-3 需重新登录
    private String resultMsg;
    private List<String> resultList; // 有权限的 menuId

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

    public List<String> getResultList() {
        return resultList;
    }

    public void setResultList(List<String> resultList) {
        this.resultList = resultList;
    }
}
