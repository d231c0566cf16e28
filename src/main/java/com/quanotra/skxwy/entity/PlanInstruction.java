/*
 * Pairs a plan id with its instruction text and is persisted through LitePal as a DataSupport
 * subclass. The only constructor takes both values, so each instance starts with them set, and the
 * setters can change either later.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

public class PlanInstruction extends DataSupport {
    private String planId;
    private String planInstruction;

    public PlanInstruction(String planId, String planInstruction) {
        this.planId = planId;
        this.planInstruction = planInstruction;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanInstruction() {
        return planInstruction;
    }

    public void setPlanInstruction(String planInstruction) {
        this.planInstruction = planInstruction;
    }
}
