/*
 * Bundles everything about one service into a single object: a ServiceBaseInfo record, a
 * ServiceFeeInfo object, an AddressInfo object, lists of PartsList and ServiceProcessInfos
 * entries, and request image strings. Accessors pass these references straight through with no
 * copying, so a list obtained from a getter is the stored list. Any part that was never set is
 * null rather than an empty list.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class ServiceDetails {


    private ServiceBaseInfo baseInfo;

    private ServiceFeeInfo feeInfos;

    private AddressInfo addressInfo;

    private List<PartsList> partsList;

    private List<ServiceProcessInfos> processInfos;

    private List<String> reqImages;

    public List<String> getReqImages() {
        return reqImages;
    }

    public void setReqImages(List<String> reqImages) {
        this.reqImages = reqImages;
    }

    public List<ServiceProcessInfos> getProcessInfos() {
        return processInfos;
    }

    public void setProcessInfos(List<ServiceProcessInfos> processInfos) {
        this.processInfos = processInfos;
    }

    public ServiceBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(ServiceBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ServiceFeeInfo getFeeInfos() {
        return feeInfos;
    }

    public void setFeeInfos(ServiceFeeInfo feeInfos) {
        this.feeInfos = feeInfos;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public List<PartsList> getPartsList() {
        return partsList;
    }

    public void setPartsList(List<PartsList> partsList) {
        this.partsList = partsList;
    }
}
