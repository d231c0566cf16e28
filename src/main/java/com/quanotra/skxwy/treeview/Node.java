package com.quanotra.skxwy.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点: one row of the tree, built from a bean by TreeListViewAdapter. A node with no parent
 * in the tree is a root (level 0). Collapsing a node also collapses everything below it.
 */
public class Node {

	private String id;
	/** The parent's id; a root's parent id is the id of a node outside the tree, or null. */
	private String pId;
	private String name;
	/** Drawable shown beside the name, -1 for none (leaves). */
	private int icon = -1;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(String id, String pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** 0 for a root, one more for each parent above. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	/** A node is shown when it is a root or when every node above it is expanded. */
	public boolean isVisible() {
		return parent == null || (parent.isExpand() && parent.isVisible());
	}
}
