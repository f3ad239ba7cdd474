/*
 * Grid whose measured height covers every row instead of a scrolling window.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页及服务页的网格，放在 ScrollView 中时展开全部行
 */
public class HomeGridView extends GridView {

	public HomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST the
		// grid sizes itself to fit all rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
