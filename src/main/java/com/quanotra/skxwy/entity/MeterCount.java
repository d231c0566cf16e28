/*
 * Holds one meter count row as six strings: a name and value plus usage, billed amount, fee and
 * expected fee. Getters return exactly what the setters stored, with no parsing or formatting, so
 * null or empty values pass through unchanged.
 */
package com.quanotra.skxwy.entity;

/**
 * 房表计数记录
 */
public class MeterCount {
    private String name;
    private String value;
    private String useName;//使用
    private String acount;//计费
    private String fee;//费用
    /**
     * needFee and fee are independent, and nothing here compares them or derives one from the
     * other.
     */
    private String needFee;//理论费用

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUseName() {
        return useName;
    }

    public void setUseName(String useName) {
        this.useName = useName;
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getNeedFee() {
        return needFee;
    }

    public void setNeedFee(String needFee) {
        this.needFee = needFee;
    }
}
