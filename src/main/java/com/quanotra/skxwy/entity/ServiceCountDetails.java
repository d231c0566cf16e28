/*
 * Groups the figures of a service statistics view into named slots, each holding one
 * ServiceCountItem. The slots cover satisfaction and acceptance rates, praise, proposals,
 * enquiries, housekeeping, personal and other services, complaints split by severity, and repairs
 * finished inside or outside the allowed time. The class only stores these references and computes
 * nothing, so a rate slot is never derived from the count slots beside it. Slots left unset stay
 * null, and each getter returns the stored object itself.
 */
package com.quanotra.skxwy.entity;

/**
 * 服务管理统计
 */

public class ServiceCountDetails {

    /**
     * Counts and rates share the one ServiceCountItem type, so which of its fields a slot fills is
     * decided by the code that builds the object, not here.
     */
    private ServiceCountItem SrLifeRate;//服务满意率
    private ServiceCountItem praise;
    private ServiceCountItem proposal;
    private ServiceCountItem enquiry;
    private ServiceCountItem Housekeeping;//家政
    private ServiceCountItem Personal;//个人
    private ServiceCountItem LifeOther;//其他


    /**
     * Several fields, this one included, start with a capital letter. Their accessors still use
     * the usual capitalised suffix, so bean-style lookup reports srEnquiry, housekeeping and so
     * on, while anything mapping by field name sees the capital spelling.
     */
    private ServiceCountItem SrEnquiry;//一般投诉
    private ServiceCountItem SrEnquiryRate;//受理率
    private ServiceCountItem srComplaintRate;//受理率
    private ServiceCountItem srPraiseRate;//受理率
    private ServiceCountItem srRepairRate;//受理率
    private ServiceCountItem srComplaintH;//投诉（严重）
    private ServiceCountItem srComplaintM;//投诉（中等）
    private ServiceCountItem srComplaintS;//投诉(一般)
    private ServiceCountItem srPraise;//表扬
    /**
     * Repair outcomes sit in two separate slots, in time and overdue; nothing here sums them or
     * checks them against srRepairRate.
     */
    private ServiceCountItem srRepairIn;//故障在报修时间内完成处理
    private ServiceCountItem srRepairOut; //故障超时未完成处理


    public ServiceCountItem getSrEnquiry() {
        return SrEnquiry;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, and Java names
     * are case-sensitive, so the bare assignment targets the field without needing this.
     */
    public void setSrEnquiry(ServiceCountItem srEnquiry) {
        SrEnquiry = srEnquiry;
    }

    public ServiceCountItem getSrLifeRate() {
        return SrLifeRate;
    }

    public void setSrLifeRate(ServiceCountItem srLifeRate) {
        SrLifeRate = srLifeRate;
    }

    public ServiceCountItem getHousekeeping() {
        return Housekeeping;
    }

    public void setHousekeeping(ServiceCountItem housekeeping) {
        Housekeeping = housekeeping;
    }

    public ServiceCountItem getEnquiry() {
        return enquiry;
    }

    public void setEnquiry(ServiceCountItem enquiry) {
        this.enquiry = enquiry;
    }

    public ServiceCountItem getProposal() {
        return proposal;
    }

    public void setProposal(ServiceCountItem proposal) {
        this.proposal = proposal;
    }

    public ServiceCountItem getPraise() {
        return praise;
    }

    public void setPraise(ServiceCountItem praise) {
        this.praise = praise;
    }

    public ServiceCountItem getPersonal() {
        return Personal;
    }

    public void setPersonal(ServiceCountItem personal) {
        Personal = personal;
    }

    public ServiceCountItem getLifeOther() {
        return LifeOther;
    }

    public void setLifeOther(ServiceCountItem lifeOther) {
        LifeOther = lifeOther;
    }

    public ServiceCountItem getSrComplaintRate() {
        return srComplaintRate;
    }

    public void setSrComplaintRate(ServiceCountItem srComplaintRate) {
        this.srComplaintRate = srComplaintRate;
    }

    public ServiceCountItem getSrEnquiryRate() {
        return SrEnquiryRate;
    }

    public void setSrEnquiryRate(ServiceCountItem srEnquiryRate) {
        SrEnquiryRate = srEnquiryRate;
    }

    public ServiceCountItem getSrPraiseRate() {
        return srPraiseRate;
    }

    public void setSrPraiseRate(ServiceCountItem srPraiseRate) {
        this.srPraiseRate = srPraiseRate;
    }

    public ServiceCountItem getSrRepairRate() {
        return srRepairRate;
    }

    public void setSrRepairRate(ServiceCountItem srRepairRate) {
        this.srRepairRate = srRepairRate;
    }

    public ServiceCountItem getSrComplaintH() {
        return srComplaintH;
    }

    public void setSrComplaintH(ServiceCountItem srComplaintH) {
        this.srComplaintH = srComplaintH;
    }

    public ServiceCountItem getSrComplaintM() {
        return srComplaintM;
    }

    public void setSrComplaintM(ServiceCountItem srComplaintM) {
        this.srComplaintM = srComplaintM;
    }

    public ServiceCountItem getSrComplaintS() {
        return srComplaintS;
    }

    public void setSrComplaintS(ServiceCountItem srComplaintS) {
        this.srComplaintS = srComplaintS;
    }

    public ServiceCountItem getSrPraise() {
        return srPraise;
    }

    public void setSrPraise(ServiceCountItem srPraise) {
        this.srPraise = srPraise;
    }

    public ServiceCountItem getSrRepairIn() {
        return srRepairIn;
    }

    public void setSrRepairIn(ServiceCountItem srRepairIn) {
        this.srRepairIn = srRepairIn;
    }

    public ServiceCountItem getSrRepairOut() {
        return srRepairOut;
    }

    public void setSrRepairOut(ServiceCountItem srRepairOut) {
        this.srRepairOut = srRepairOut;
    }
}
