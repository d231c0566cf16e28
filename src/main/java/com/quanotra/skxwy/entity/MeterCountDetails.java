/*
 * Groups four MeterCountItem records, one slot per meter kind named in the field comments, behind
 * plain getters and setters.
 */
package com.quanotra.skxwy.entity;

public class MeterCountDetails {
/**
 * Slots start null and this class never fills them, so callers must check each slot before reading
 * its amounts. References are stored as given, so the same item can sit in more than one slot.
 */
private MeterCountItem meterGas;//煤气
private MeterCountItem meterSummary;//总表
private MeterCountItem meterWater;//水表
private MeterCountItem meterElectricity;//电表

    public MeterCountItem getMeterGas() {
        return meterGas;
    }

    public void setMeterGas(MeterCountItem meterGas) {
        this.meterGas = meterGas;
    }

    public MeterCountItem getMeterSummary() {
        return meterSummary;
    }

    public void setMeterSummary(MeterCountItem meterSummary) {
        this.meterSummary = meterSummary;
    }

    public MeterCountItem getMeterWater() {
        return meterWater;
    }

    public void setMeterWater(MeterCountItem meterWater) {
        this.meterWater = meterWater;
    }

    public MeterCountItem getMeterElectricity() {
        return meterElectricity;
    }

    public void setMeterElectricity(MeterCountItem meterElectricity) {
        this.meterElectricity = meterElectricity;
    }
}
