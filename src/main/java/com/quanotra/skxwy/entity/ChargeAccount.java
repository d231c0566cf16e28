/*
 * Holds one paid-charge record as plain fields: payment and reversal identifiers, customer and
 * room, amount and time, billed item names, review and invoice state, pay method, paper-invoice
 * flag and a remark. It also carries two view flags, for selection and visibility. Setters assign
 * values as given and getters return them unchanged, with no validation or conversion, so every
 * code and time stays in the text form it was set with. toString joins all sixteen fields into one
 * line for logging.
 */
package com.quanotra.skxwy.entity;

/**
 * Description: 已缴费用账户实体
 */
public class ChargeAccount {
    private String recId; //对账流水号，撤销流水号
    private String recChannel; //拆分后对应的账户，如：银行个数
    private String custName; //客户名称
    /**
     * A double, so it defaults to 0.0 when never set and carries binary rounding: for example, 0.1
     * plus 0.2 gives 0.30000000000000004, so totals for display need rounding.
     */
    private double payAmount; //缴费金额
    private String payTime;//收费时间
    private String arItemNames; //应收项目名称，已缴费时可能包含多个
    private String roomId;  //房屋编号
    private String assetName;  //房屋名称
    private String checkStatus; //审核状态
    private String invoiceStatus;  //发票到账状态,未缴费时无此字段
    private String invoiceType; //发票类型,未缴费时无此字段
    private String recItemPayType; //收费方式
    private String isPaperKpFlg; //是否可开纸质发票标志
    private String remark;//备注
    /**
     * A boxed Boolean with no initial value, so it is null until setSelect is called; a caller
     * that unboxes isSelect() into a boolean must check for null first or it throws
     * NullPointerException.
     */
    private Boolean isSelect;//发票申请选择

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRecChannel() {
        return recChannel;
    }

    public void setRecChannel(String recChannel) {
        this.recChannel = recChannel;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getArItemNames() {
        return arItemNames;
    }

    public void setArItemNames(String arItemNames) {
        this.arItemNames = arItemNames;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getRecItemPayType() {
        return recItemPayType;
    }

    public void setRecItemPayType(String recItemPayType) {
        this.recItemPayType = recItemPayType;
    }

    public String getIsPaperKpFlg() {
        return isPaperKpFlg;
    }

    public void setIsPaperKpFlg(String isPaperKpFlg) {
        this.isPaperKpFlg = isPaperKpFlg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean isSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    /**
     * A primitive, unlike isSelect, so it starts false and can never be null; it is declared apart
     * from the other fields but belongs to the same object state and appears in toString.
     */
    private boolean isVisible;

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Builds the line by concatenation: String fields are wrapped in single quotes, numbers and
     * flags are printed bare, and a null field prints as the text null. For example, payAmount
     * 12.5 with remark unset yields payAmount=12.5 and remark='null'.
     */
    @Override
    public String toString() {
        return "ChargeAccount{" +
                "recId='" + recId + '\'' +
                ", recChannel='" + recChannel + '\'' +
                ", custName='" + custName + '\'' +
                ", payAmount=" + payAmount +
                ", payTime='" + payTime + '\'' +
                ", arItemNames='" + arItemNames + '\'' +
                ", roomId='" + roomId + '\'' +
                ", assetName='" + assetName + '\'' +
                ", checkStatus='" + checkStatus + '\'' +
                ", invoiceStatus='" + invoiceStatus + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", recItemPayType='" + recItemPayType + '\'' +
                ", isPaperKpFlg='" + isPaperKpFlg + '\'' +
                ", remark='" + remark + '\'' +
                ", isSelect=" + isSelect +
                ", isVisible=" + isVisible +
                '}';
    }
}
