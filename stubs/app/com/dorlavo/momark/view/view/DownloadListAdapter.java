package com.dorlavo.momark.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the momark SDK's list of downloads: groups named by their "group" entry,
 * children by their "child" entry (the file or url).
 */
class DownloadListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List groups;
	private final List children;

	DownloadListAdapter(DownloadManagerView view, Context context, List groups, List children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return ((List) children.get(group)).size();
	}

	@Override
	public Object getGroup(int group) {
		return groups.get(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return ((List) children.get(group)).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		return label(convertView, ((Map) getGroup(group)).get("group"));
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		return label(convertView, ((Map) getChild(group, child)).get("child"));
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return false;
	}

	private View label(View convertView, Object text) {
		TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		label.setText(String.valueOf(text));
		return label;
	}
}
