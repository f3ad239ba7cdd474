/*
 * Checks RefreshListView paging with 40 rows in a list laid out at 320 by 480. An idle scroll
 * state asks for a page only when the last row is on screen, and a second idle event while that
 * request is open asks for nothing more.
 */
package com.valvalio.zt4android.common;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	/**
	 * Counts onRefresh calls, that is, page requests.
	 */
	private int asked;

	/** 停在底部才请求下一页，请求未结束时不重复请求；页码等于总页数时仍请求（取最后一页） */
	@Test
	public void asksForNextPageOnlyAtEndAndNotWhileLoading() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshListView list = new RefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
		list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				asked++;
			}
		});
		// Sets the current page and the total pages both to 3, a state in which a request at the
		// bottom is still expected.
		list.onRefreshComplete(3, 3);
		// After layout only the first rows are visible, so this idle event must not ask for
		// anything.
		layout(list);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, asked);

		// Selecting the last row and laying out again brings the end of the list on screen.
		list.setSelection(list.getCount() - 1);
		layout(list);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The first request has not been completed, so this second idle event must not count
		// again.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, asked);
	}

	static void layout(View view) {
		// Measures and lays out at a fixed 320 by 480, so the list gets a real height and a fixed
		// set of visible rows without being attached to a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 480);
	}
}
