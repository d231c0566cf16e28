/*
 * Plain holder for the contact name, phone and service address of a service order. Every field
 * starts null, and each setter stores its argument unchanged with no checks.
 */
package com.quanotra.skxwy.entity;

/**
 * 服务单的联系人与服务地址（ServiceDetails.addressInfo）。
 */
public class AddressInfo {
    private String name; // 联系人
    private String mobile; // 联系电话
    private String address; // 服务地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
