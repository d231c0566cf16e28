package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 小区。选择结果经 Intent 回传，故可序列化。
 */
public class Xq implements Serializable {
    private String xqId;    //小区ID
    private String xqName;    //小区名称
    /** 小区名称的拼音首字母串，用于排序和索引，不能为空。 */
    private String xqFLetter;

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

    public String getXqFLetter() {
        return xqFLetter;
    }

    public void setXqFLetter(String xqFLetter) {
        this.xqFLetter = xqFLetter;
    }
}
