/*
 * Two private strings with no accessors; only reflection can read or set them.
 */
package com.quanotra.skxwy.entity;

public class NodeData {
    private String catalgName;
    private String parentCataligId;
}
