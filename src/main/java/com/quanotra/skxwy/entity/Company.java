/*
 * Unit that can be chosen during inspection. As a LitePal entity held in a device's companyList,
 * it can be saved as an associated row of that device for offline use.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 巡检可选的单位；离线巡检时随设备存于 LitePal。
 */
public class Company extends DataSupport {
    private String companyId; // 单位ID
    private String companyName; // 单位名称

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
