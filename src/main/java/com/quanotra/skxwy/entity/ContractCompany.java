/*
 * Contract unit option for an on-site problem, linking a problem category to the person in charge.
 * Set personId and personName together so the shown name matches the chosen id.
 */
package com.quanotra.skxwy.entity;

/**
 * 上门问题可选的合同单位：所属问题类别与负责人。
 */
public class ContractCompany {
    private String problemKind; // 问题类别
    private String personId; // 负责人ID
    private String personName; // 负责人姓名

    public String getProblemKind() {
        return problemKind;
    }

    public void setProblemKind(String problemKind) {
        this.problemKind = problemKind;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }
}
