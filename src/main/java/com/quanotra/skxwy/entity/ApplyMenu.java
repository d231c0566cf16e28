/*
 * Wraps the pending-count response as a map from menuId to count text. The getter returns the
 * stored map itself, so edits made through it change this object.
 */
package com.quanotra.skxwy.entity;

import java.util.Map;

/**
 * getUndoWorkNum 的返回实体：menuId 到待办数量的映射。
 */
public class ApplyMenu {
    private Map<String, String> undoNumMap; // key 为 menuId，value 为待办数量

    public Map<String, String> getUndoNumMap() {
        return undoNumMap;
    }

    public void setUndoNumMap(Map<String, String> undoNumMap) {
        this.undoNumMap = undoNumMap;
    }
}
