/*
 * Workbench menu item persisted through LitePal, so each instance maps to a table row and the
 * library can rebuild one through the no-argument constructor. The five-argument constructor fills
 * the fixed menu definition, while visibility and the pending count are set afterwards through
 * their setters.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 工作台菜单项（分组或子菜单），存于 LitePal。
 * 分组的 parentMenuId 为空，子菜单的 parentMenuId 为所属分组的 menuId。
 */
public class Apply extends DataSupport {
    /**
     * An int, so an item built without an icon holds 0 rather than null.
     */
    private int imageRes; // 图标资源ID
    private String menuId; // 菜单ID
    private String desc; // 描述
    private String menuName; // 菜单名称
    private String parentMenuId; // 父菜单ID
    /**
     * Kept as text rather than boolean, so compare with "0".equals(isVisible) to stay safe when
     * the value is null.
     */
    private String isVisible; // "0" 为不显示，其他（含 null）为显示
    /**
     * The count is text, so parse it before any arithmetic, and expect null until it has been set.
     */
    private String undoNum; // 待办数量

    /**
     * LitePal 从表中读回记录时使用。
     */
    public Apply() {
    }

    /**
     * Leaves isVisible and undoNum null, so a freshly built item carries no visibility flag and no
     * pending count.
     */
    public Apply(int imageRes, String menuId, String desc, String menuName, String parentMenuId) {
        this.imageRes = imageRes;
        this.menuId = menuId;
        this.desc = desc;
        this.menuName = menuName;
        this.parentMenuId = parentMenuId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getUndoNum() {
        return undoNum;
    }

    public void setUndoNum(String undoNum) {
        this.undoNum = undoNum;
    }
}
