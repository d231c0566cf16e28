package com.quanotra.skxwy.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quanotra.skxwy.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器: turns a flat list of beans into a tree and shows its visible nodes in a
 * ListView, each indented by its level. The beans give each node's id, parent id and name
 * through their fields: the id field is named "_id" or "id", the parent id field "parentId",
 * "pId" or "pid", and the name field "name" or "label". Nodes whose parent is not in the list are
 * roots; the order of the beans is kept among siblings. Tapping a row with children expands or
 * collapses it; tapping a leaf hands it to the OnTreeNodeClickListener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	private static final String[] ID_FIELDS = {"_id", "id"};
	private static final String[] PID_FIELDS = {"parentId", "pId", "pid"};
	private static final String[] NAME_FIELDS = {"name", "label"};
	private static final int INDENT_DP = 30;

	protected Context mContext;
	/** The nodes shown, in tree order. */
	protected List<Node> mNodes;
	/** Every node, in tree order. */
	protected List<Node> mAllNodes;
	protected LayoutInflater mInflater;
	protected OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	/**
	 * @param defaultExpandLevel nodes above this level start expanded (0: only the roots show)
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = buildTree(datas, defaultExpandLevel);
		mNodes = filterVisible(mAllNodes);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mNodes.get(position);
				if (node.isLeaf()) {
					if (onTreeNodeClickListener != null) {
						onTreeNodeClickListener.onClick(node, position);
					}
				} else {
					expandOrCollapse(position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/** Expands a collapsed node or collapses an expanded one; a leaf is left as it is. */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (node == null || node.isLeaf()) {
			return;
		}
		node.setExpand(!node.isExpand());
		setIcons(mAllNodes);
		mNodes = filterVisible(mAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		int indent = (int) (INDENT_DP * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(node.getLevel() * indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/** Builds the nodes from the beans, links parents and children, and returns them in tree order. */
	private List<Node> buildTree(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		Map<String, Node> byId = new LinkedHashMap<String, Node>();
		List<Node> nodes = new ArrayList<Node>();
		if (datas != null) {
			for (T bean : datas) {
				Node node = new Node(readField(bean, ID_FIELDS), readField(bean, PID_FIELDS),
						readField(bean, NAME_FIELDS));
				nodes.add(node);
				byId.put(node.getId(), node);
			}
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			Node parent = node.getpId() == null ? null : byId.get(node.getpId());
			if (parent == null || parent == node) {
				roots.add(node);
			} else {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		List<Node> sorted = new ArrayList<Node>();
		for (Node root : roots) {
			addInOrder(sorted, root, defaultExpandLevel);
		}
		setIcons(sorted);
		return sorted;
	}

	private void addInOrder(List<Node> out, Node node, int defaultExpandLevel) {
		out.add(node);
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addInOrder(out, child, defaultExpandLevel);
		}
	}

	private static void setIcons(List<Node> nodes) {
		for (Node node : nodes) {
			if (node.isLeaf()) {
				node.setIcon(-1);
			} else {
				node.setIcon(node.isExpand() ? R.drawable.tree_node_expanded : R.drawable.tree_node_collapsed);
			}
		}
	}

	private static List<Node> filterVisible(List<Node> all) {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : all) {
			if (node.isVisible()) {
				visible.add(node);
			}
		}
		return visible;
	}

	/** The value of the first of the named fields that the bean's class (or a superclass) has. */
	private static String readField(Object bean, String[] names) throws IllegalAccessException {
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (String name : names) {
				Field field;
				try {
					field = c.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(bean);
				return value == null ? null : String.valueOf(value);
			}
		}
		throw new IllegalArgumentException(bean.getClass().getName() + " has no field named "
				+ java.util.Arrays.toString(names));
	}
}
