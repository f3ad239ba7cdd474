/*
 * Caches the child views of a list row in a SparseArray stored as the row view's tag, so each id
 * is looked up only once per row; the tag must not hold anything else.
 */
package com.valvalio.zt4android.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
