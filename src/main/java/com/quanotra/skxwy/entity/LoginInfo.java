/*
 * Stores one phone number as a LitePal row; DataSupport supplies the save and query methods, and
 * id holds the row key that LitePal assigns.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 最近一次登录所用的手机号，存于 LitePal。
 */
public class LoginInfo extends DataSupport {
    private String phone; // 手机号
    private int id; // LitePal 行ID

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
