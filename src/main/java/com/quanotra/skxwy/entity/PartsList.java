/*
 * Describes one spare part used on a service order: name, brand, model and a reference price.
 */
package com.quanotra.skxwy.entity;

/**
 * 服务单使用的配件
 */
public class PartsList {
    private String partsName;    //配件名称
    private String brandName;    //品牌
    private String model;    //型号
    /** 参考价，0 表示未定价。 */
    private double referPrice;

    public String getPartsName() {
        return partsName;
    }

    public void setPartsName(String partsName) {
        this.partsName = partsName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns a double, so summing prices can pick up binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004. Format the value before display.
     */
    public double getReferPrice() {
        return referPrice;
    }

    public void setReferPrice(double referPrice) {
        this.referPrice = referPrice;
    }
}
