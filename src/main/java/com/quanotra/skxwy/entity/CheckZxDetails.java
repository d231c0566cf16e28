/*
 * Carries one inspection result as plain fields: its status, the inspector and date, an error flag
 * and description, the image list, and the checked items, which reuse the nested PatrolItem type
 * of RenovaCheckItem. Accessors only store and return values.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class CheckZxDetails {
    private String status;
    private String patrolUser;
    private String patrolDate;
    private String ifError;
    private String patrolDesc;
    /**
     * Setters store the caller's list reference, not a copy, so later changes to that list show
     * through getImgList and getPatrolItemList; either list is null until set.
     */
    private List<String> imgList;
    private List<RenovaCheckItem.PatrolItem> patrolItemList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatrolUser() {
        return patrolUser;
    }

    public void setPatrolUser(String patrolUser) {
        this.patrolUser = patrolUser;
    }

    public String getPatrolDate() {
        return patrolDate;
    }

    public void setPatrolDate(String patrolDate) {
        this.patrolDate = patrolDate;
    }

    public String getIfError() {
        return ifError;
    }

    public void setIfError(String ifError) {
        this.ifError = ifError;
    }

    public String getPatrolDesc() {
        return patrolDesc;
    }

    public void setPatrolDesc(String patrolDesc) {
        this.patrolDesc = patrolDesc;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<RenovaCheckItem.PatrolItem> getPatrolItemList() {
        return patrolItemList;
    }

    public void setPatrolItemList(List<RenovaCheckItem.PatrolItem> patrolItemList) {
        this.patrolItemList = patrolItemList;
    }
}
