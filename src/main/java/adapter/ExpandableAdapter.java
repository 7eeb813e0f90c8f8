/*
 * Backs an expandable list in which each group is one string and each child is an answer object.
 * groups and childs are parallel lists, so childs.get(i) must hold the answers for groups.get(i).
 * Group and child rows are single TextViews, each inflated from its own layout and reused whenever
 * the list passes back a convertView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.sx_traffic_police.R;

import entity.QuestChilds;

import java.util.List;

/**
 * 常见问题列表，组为问题标题，子项为答案
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to get a LayoutInflater for new rows.
	 */
	private Context mContext;
	private List<String> groups;
	/**
	 * The outer index matches the group index; if a group has no entry here, asking that group for
	 * its children throws IndexOutOfBoundsException.
	 */
	private List<List<QuestChilds>> childs;

	public ExpandableAdapter(Context ctx, List<String> groups, List<List<QuestChilds>> childs) {
		mContext = ctx;
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions within a group, so the first child of every group gets id 0; hasStableIds
	 * returns false to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.question_group, parent, false);
		}
		((TextView) convertView).setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.question_child, parent, false);
		}
		((TextView) convertView).setText(childs.get(groupPosition).get(childPosition).getAnswer());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answers cannot be selected, so tapping a child does nothing beyond the default.
		return false;
	}
}
