/*
 * Holds the usage, fee, shared loss and profit, and last-period figures for one meter, plus the
 * xqId and xqName it belongs to, all as strings. Twelve getters pass the stored text through
 * DecimalFormat("0.00"): the fee, profit, due and received amounts, except hsFeeAmount and
 * gasProfitAmount. They turn null or empty into "0.00" and any number into exactly two decimals.
 * The usage, loss, reading, id and remark getters return the text as stored. Setters store raw
 * text with no checks, so a bad value only shows up later, when a formatting getter parses it.
 */
package com.quanotra.skxwy.entity;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class MeterCountItem {
    private String meterKind;
    /**
     * lossAmount and the per-kind loss fields come back as stored. Unlike profitAmount, they get
     * no two-decimal formatting.
     */
    private String lossAmount;// 分摊损耗  kwh 吨  m3
    private String profitAmount;// 分摊收益  kwh 吨
    private String waterProfitAmount;// 水表分摊收益
    private String electProfitAmount;// 电表分摊收益
    private String waterLossAmount;// 水表分摊损耗
    private String electLossAmount;// 电表分摊损耗
    private String gasLossAmount;// 煤气表分摊损耗
    private String gasProfitAmount;// 煤气表分摊收益
    private String szUseAmount;// 市政供水用量
    private String ggUseAmount;// 自营供水用量
    private String wyUseAmount;// 物业供水用量
    private String dsfUseAmount;// 第三方供水用量
    private String roomUseAmount;// 室内用量（表点抄表）
    private String hsUseAmount;// 回收用量（表点抄表）

    /**
     * shUseNumber and jmUseNumber are readings rather than money, and their getters return the raw
     * text.
     */
    private String shUseNumber;//上月抄表数
    private String jmUseNumber;//上月减免
    private String jmDueAmount;//应交金额
    private String shRecAmount;//上月实收
    private String szFeeAmount;// 市政供水费用
    private String ggFeeAmount;// 自营供水费用
    private String wyFeeAmount;// 物业供水费用
    private String dsfFeeAmount;// 第三方供水费用
    private String roomFeeAmount;// 室内费用（表点抄表）
    private String hsFeeAmount;// 回收费用（表点抄表）
    private String remark;// 使用明细
    private String xqId;//小区id
    private String xqName;//小区名称

    public String getWaterLossAmount() {
        return waterLossAmount;
    }

    public void setWaterLossAmount(String waterLossAmount) {
        this.waterLossAmount = waterLossAmount;
    }

    public String getElectLossAmount() {
        return electLossAmount;
    }

    public void setElectLossAmount(String electLossAmount) {
        this.electLossAmount = electLossAmount;
    }

    public String getGasLossAmount() {
        return gasLossAmount;
    }

    public void setGasLossAmount(String gasLossAmount) {
        this.gasLossAmount = gasLossAmount;
    }

    /**
     * Returned as stored, unlike the water and electricity profit getters, which format to two
     * decimals.
     */
    public String getGasProfitAmount() {
        return gasProfitAmount;
    }

    public void setGasProfitAmount(String gasProfitAmount) {
        this.gasProfitAmount = gasProfitAmount;
    }

    /**
     * Returned as stored, without the two-decimal formatting that roomFeeAmount and the
     * supply-source fees get, so callers see whatever the setter received, including null.
     */
    public String getHsFeeAmount() {
        return hsFeeAmount;
    }

    public void setHsFeeAmount(String hsFeeAmount) {
        this.hsFeeAmount = hsFeeAmount;
    }

    public String getHsUseAmount() {
        return hsUseAmount;
    }

    public void setHsUseAmount(String hsUseAmount) {
        this.hsUseAmount = hsUseAmount;
    }

    /**
     * Returns "0.00" when the field is null or has length zero, per TextUtils.isEmpty. Otherwise
     * it parses the field with Double.parseDouble and formats it with "0.00", which pads or rounds
     * to two decimals with no grouping: "12.5" gives "12.50" and "1234.567" gives "1234.57".
     * Non-numeric text, including text of only blanks, makes parseDouble throw
     * NumberFormatException out of this getter. The decimal separator follows the default locale,
     * so some locales print a comma.
     */
    public String getShDueAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(shDueAmount)?"0.00":df.format(Double.parseDouble(shDueAmount));
    }

    public void setShDueAmount(String shDueAmount) {
        this.shDueAmount = shDueAmount;
    }

    /**
     * Declared below its accessors; field order has no effect. It holds the raw text that
     * getShDueAmount formats.
     */
    private String shDueAmount;//上月应交

    public String getShUseNumber() {
        return shUseNumber;
    }

    public void setShUseNumber(String shUseNumber) {
        this.shUseNumber = shUseNumber;
    }

    public String getJmUseNumber() {
        return jmUseNumber;
    }

    public void setJmUseNumber(String jmUseNumber) {
        this.jmUseNumber = jmUseNumber;
    }

    /**
     * Applies the same null-or-empty-to-"0.00" and two-decimal rule as getShDueAmount, to
     * jmRecAmount.
     */
    public String getJmRecAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(jmRecAmount)?"0.00":df.format(Double.parseDouble(jmRecAmount));
    }

    public void setJmRecAmount(String jmRecAmount) {
        this.jmRecAmount = jmRecAmount;
    }

    /**
     * Raw stored text; only getJmRecAmount formats it.
     */
    private String jmRecAmount;//上月减免实收金额

    /**
     * Empty input returns "0.00", so a caller cannot tell a missing value from a real zero: "" and
     * "0" both come back as "0.00".
     */
    public String getWaterProfitAmount() {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        return TextUtils.isEmpty(waterProfitAmount)?"0.00":df.format(Double.parseDouble(waterProfitAmount));
    }

    public void setWaterProfitAmount(String waterProfitAmount) {
        this.waterProfitAmount = waterProfitAmount;
    }

    /**
     * Formats the same way as getWaterProfitAmount. The pattern keeps the sign, so "-3.1" comes
     * back as "-3.10".
     */
    public String getElectProfitAmount() {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        return TextUtils.isEmpty(electProfitAmount)?"0.00":df.format(Double.parseDouble(electProfitAmount));
    }

    public void setElectProfitAmount(String electProfitAmount) {
        this.electProfitAmount = electProfitAmount;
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

    public String getMeterKind() {
        return meterKind;
    }

    public void setMeterKind(String meterKind) {
        this.meterKind = meterKind;
    }

    /**
     * Usage amounts by supply source are returned as stored, unlike the matching fee getters.
     */
    public String getSzUseAmount() {
        return szUseAmount;
    }

    public void setSzUseAmount(String szUseAmount) {
        this.szUseAmount = szUseAmount;
    }

    public String getGgUseAmount() {
        return ggUseAmount;
    }

    public void setGgUseAmount(String ggUseAmount) {
        this.ggUseAmount = ggUseAmount;
    }

    public String getWyUseAmount() {
        return wyUseAmount;
    }

    public void setWyUseAmount(String wyUseAmount) {
        this.wyUseAmount = wyUseAmount;
    }

    public String getDsfUseAmount() {
        return dsfUseAmount;
    }

    public void setDsfUseAmount(String dsfUseAmount) {
        this.dsfUseAmount = dsfUseAmount;
    }

    /**
     * The four supply-source fee getters (sz, gg, wy, dsf) share one rule: empty gives "0.00", and
     * anything else is parsed and rounded to two decimals, so "7" becomes "7.00".
     */
    public String getSzFeeAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(szFeeAmount)?"0.00":df.format(Double.parseDouble(szFeeAmount));
    }

    public void setSzFeeAmount(String szFeeAmount) {
        this.szFeeAmount = szFeeAmount;
    }

    public String getGgFeeAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(ggFeeAmount)?"0.00":df.format(Double.parseDouble(ggFeeAmount));
    }

    public void setGgFeeAmount(String ggFeeAmount) {
        this.ggFeeAmount = ggFeeAmount;
    }

    public String getWyFeeAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(wyFeeAmount)?"0.00":df.format(Double.parseDouble(wyFeeAmount));
    }

    public void setWyFeeAmount(String wyFeeAmount) {
        this.wyFeeAmount = wyFeeAmount;
    }

    public String getDsfFeeAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(dsfFeeAmount)?"0.00":df.format(Double.parseDouble(dsfFeeAmount));
    }

    public void setDsfFeeAmount(String dsfFeeAmount) {
        this.dsfFeeAmount = dsfFeeAmount;
    }

    public String getRoomUseAmount() {
        return roomUseAmount;
    }

    public void setRoomUseAmount(String roomUseAmount) {
        this.roomUseAmount = roomUseAmount;
    }

    /**
     * Formats like the supply-source fees, while its usage partner roomUseAmount stays raw.
     */
    public String getRoomFeeAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(roomFeeAmount)?"0.00":df.format(Double.parseDouble(roomFeeAmount));
    }

    public void setRoomFeeAmount(String roomFeeAmount) {
        this.roomFeeAmount = roomFeeAmount;
    }

    public String getLossAmount() {
        return lossAmount;
    }

    public void setLossAmount(String lossAmount) {
        this.lossAmount = lossAmount;
    }

    /**
     * DecimalFormat rounds with its default mode, HALF_EVEN, so a value lying exactly halfway
     * between two cents goes to the even cent.
     */
    public String getProfitAmount() {
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        return TextUtils.isEmpty(profitAmount)?"0.00":df.format(Double.parseDouble(profitAmount));
    }

    public void setProfitAmount(String profitAmount) {
        this.profitAmount = profitAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * jmDueAmount and shRecAmount follow the same null-or-empty-to-"0.00" rule as the other
     * formatted getters.
     */
    public String getJmDueAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(jmDueAmount)?"0.00":df.format(Double.parseDouble(jmDueAmount));
    }

    public void setJmDueAmount(String jmDueAmount) {
        this.jmDueAmount = jmDueAmount;
    }

    public String getShRecAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return TextUtils.isEmpty(shRecAmount)?"0.00":df.format(Double.parseDouble(shRecAmount));
    }

    public void setShRecAmount(String shRecAmount) {
        this.shRecAmount = shRecAmount;
    }
}
