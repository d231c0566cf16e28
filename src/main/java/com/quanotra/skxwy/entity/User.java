package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 登录的用户。登录后保存到本地（LitePal），启动时取最后一行放入 APPCache.user。
 */
public class User extends DataSupport {
    /** 登录令牌，每个请求都要带上。 */
    private String tokenId;
    private String staffId;    //员工ID
    private String userName;    //姓名
    private String userIcon;    //头像地址
    private String onJobStatus;    //在岗状态
    private String xqId;    //所属小区ID
    private String xqName;    //所属小区名称
    private String wyName;    //物业公司名称
    /** LitePal 的行ID，保存后由 LitePal 填入。 */
    private int id;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getOnJobStatus() {
        return onJobStatus;
    }

    public void setOnJobStatus(String onJobStatus) {
        this.onJobStatus = onJobStatus;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getWyName() {
        return wyName;
    }

    public void setWyName(String wyName) {
        this.wyName = wyName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
