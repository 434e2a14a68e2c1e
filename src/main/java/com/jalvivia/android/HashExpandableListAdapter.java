/*
 * Keeps groups in a list in first-added order and each group's children in a map keyed by that
 * group's list index, and answers the BaseExpandableListAdapter queries from them; subclasses only
 * build the group and child views. Groups are matched by equals through indexOf, so adding an
 * equal group twice keeps one entry. Groups are only ever appended and never removed, so an index
 * once handed out keeps naming the same group and its map key stays valid.
 */
package com.jalvivia.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class HashExpandableListAdapter<T, Q> extends
		BaseExpandableListAdapter {

	private ArrayList<T> groups = new ArrayList<>();
	/**
	 * Keyed by group position rather than by group object; a group added through addGroup alone
	 * has no entry here, which is why getChildrenCount checks for null.
	 */
	private HashMap<Integer, ArrayList<Q>> children = new HashMap<>();

	public void addChild(T group, Q child) {

		if (groups.indexOf(group) == -1)
			groups.add(group);

		int groupPos = groups.indexOf(group);

		ArrayList<Q> children = this.children.get(groupPos);
		if (children == null) {
			children = new ArrayList<>();
			this.children.put(groupPos, children);
		}
		children.add(child);
	}

	public void addGroup(T group) {
		if (groups.indexOf(group) == -1)
			groups.add(group);
	}

	@Override
	public Q getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition) == null ? 0 : children
				.get(groupPosition).size();
	}

	@Override
	public T getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
