/*
 * Feeds an ExpandableListView from two parallel lists: group i shows the ith type name in
 * groupList, and its children are the State entries in the ith list of childList. Each child row
 * shows a product name and a text for its order status. Both lists can be swapped through
 * setOptionalList, after which the caller must refresh the view.
 */
package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.State;

import java.util.List;

/**
 * 可选包分组列表：组为可选包类型名称，子项为该类型下的产品及其订购状态
 */
public class MyAdapter_OptionalPackageAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> groupList;
	/**
	 * Must have the same size as groupList; if a group has no list of its own, getChildrenCount
	 * throws.
	 */
	private List<List<State>> childList;

	public MyAdapter_OptionalPackageAdapter(Context context,
			List<String> groupList, List<List<State>> childList) {
		mContext = context;
		this.groupList = groupList;
		this.childList = childList;
	}

	/**
	 * 重新加载后替换数据，之后调用notifyDataSetChanged刷新
	 */
	public void setOptionalList(List<String> groupList,
			List<List<State>> childList) {
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups and are unique only within one group, which is allowed
		// because hasStableIds is false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent and reused when convertView is supplied, so every
			// field is set again on each call.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.optional_package_list_view, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.select_package);// 可选包类型
		name.setText(groupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.optional_package_list_view_item, null);
		}
		State state = childList.get(groupPosition).get(childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.content);// 产品名称
		name.setText(state.getProductName());
		TextView orderState = (TextView) convertView.findViewById(R.id.order_state);// 订购状态
		// 产品状态 1:已订购 2:已退订，其余为未订购
		if ("1".equals(state.getProductStatus())) {
			orderState.setText("已订购");
		} else if ("2".equals(state.getProductStatus())) {
			orderState.setText("已退订");
		} else {
			// Null also falls here.
			orderState.setText("未订购");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children accept clicks, so the list can report which item was chosen.
		return true;
	}

}
