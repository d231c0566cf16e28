/*
 * Knowledge-base entry. Viewed entries are saved as LitePal rows to form the reading history;
 * knowId identifies the article and id is the local row key. The collection state is text, so
 * compare it with "1".equals(isCollec). A saved row keeps the flag it had when it was stored until
 * that row is updated.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 知识库条目；浏览过的条目存于 LitePal（阅读记录），isCollec "1" 为已收藏。
 */
public class Know extends DataSupport {
    private String knowId; // 知识ID
    private String knowTitle; // 标题
    /**
     * The page address is opened as given, so a null or empty value leaves nothing to load.
     */
    private String knowUrl; // 内容网页地址
    private String catalogName; // 所属目录
    private String isCollec; // "1" 已收藏，"0" 未收藏
    /**
     * 0 until the entry has been saved or read back from its table.
     */
    private int id; // LitePal 行ID

    public String getKnowId() {
        return knowId;
    }

    public void setKnowId(String knowId) {
        this.knowId = knowId;
    }

    public String getKnowTitle() {
        return knowTitle;
    }

    public void setKnowTitle(String knowTitle) {
        this.knowTitle = knowTitle;
    }

    public String getKnowUrl() {
        return knowUrl;
    }

    public void setKnowUrl(String knowUrl) {
        this.knowUrl = knowUrl;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getIsCollec() {
        return isCollec;
    }

    public void setIsCollec(String isCollec) {
        this.isCollec = isCollec;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
