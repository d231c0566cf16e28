/*
 * Holds one patrol record: its patrolId and the list of checked items, each item repeating the
 * patrolId it belongs to and carrying its result as a string code. The list is filled from a JSON
 * array in order and stays null if the key is missing; accessors do no checks.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class RenovaCheckItem {

    /**
     * patrolId : A000003461
     * patrolItemList : [{"itemDefId":"MEMI0000000000000001","itemDefName":"窗帘安装前有封套","ifQualified":"2","patrolId":"A00000001474"}]
     */

    private String patrolId;
    private List<PatrolItem> patrolItemList;

    public String getPatrolId() {
        return patrolId;
    }

    public void setPatrolId(String patrolId) {
        this.patrolId = patrolId;
    }

    public List<PatrolItem> getPatrolItemList() {
        return patrolItemList;
    }

    public void setPatrolItemList(List<PatrolItem> patrolItemList) {
        this.patrolItemList = patrolItemList;
    }

    /**
     * A non-static inner class, so creating one with new requires an enclosing RenovaCheckItem
     * instance; it could reach the outer fields but none of its methods does.
     */
    public class PatrolItem{
        private String itemDefId;
        private String itemDefName;
        /**
         * Kept as a string code (the sample holds a digit); no method here turns it into a
         * boolean.
         */
        private String ifQualified;
        private String patrolId;

        public String getPatrolId() {
            return patrolId;
        }

        public void setPatrolId(String patrolId) {
            this.patrolId = patrolId;
        }

        public String getItemDefId() {
            return itemDefId;
        }

        public void setItemDefId(String itemDefId) {
            this.itemDefId = itemDefId;
        }

        public String getItemDefName() {
            return itemDefName;
        }

        public void setItemDefName(String itemDefName) {
            this.itemDefName = itemDefName;
        }

        public String getIfQualified() {
            return ifQualified;
        }

        public void setIfQualified(String ifQualified) {
            this.ifQualified = ifQualified;
        }
    }

}
