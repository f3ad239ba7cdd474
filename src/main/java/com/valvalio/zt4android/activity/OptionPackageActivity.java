/*
 * Loads the optional packages from the products/listSubProducts service and shows them in an
 * expandable list, with groups and their child State entries; tapping a child opens
 * OptionPackageDetailActivity with that State. loadPackages runs on create and again on each
 * restart, after ResourceWS.clearOldProductId, and later loads feed the existing adapter. Group
 * expand and collapse events keep expandedGroups in step with the open groups, and expandGroup
 * reopens those groups.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.State;
import com.valvalio.zt4android.view_adapter.MyAdapter_OptionalPackageAdapter;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可选包例表
 * 
 */
public class OptionPackageActivity extends CommActivity {
	private ExpandableListView expandableListView;
	/**
	 * Child rows per group, indexed like the group list; replaced on every successful load and
	 * handed to the adapter.
	 */
	private List<List<State>> childList;
	private MyAdapter_OptionalPackageAdapter adapter;

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Returns true, so the click counts as handled, only when the tapped group has no
			// children; otherwise the State under the tap is sent to the detail page and false is
			// returned.
			boolean consumed = true;
			if (childList.get(groupPosition).size() > 0) {
				State state = (State) adapter.getChild(groupPosition,
						childPosition);
				Intent i = new Intent(getBaseContext(),
						OptionPackageDetailActivity.class);
				i.putExtra("STATE_INFO", state);
				startActivity(i);
				consumed = false;
			}
			return consumed;
		}
	};

	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			expandedGroups.add(groupPosition);
		}
	};
	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.remove(groupPosition);
		}
	};
	/**
	 * Positions of the groups now open, added by the expand listener and removed by the collapse
	 * listener; cleared in onDestroy.
	 */
	Set<Integer> expandedGroups = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optional_package_view);
		initView();
		loadPackages();
	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expend_listview);
		expandableListView.setOnChildClickListener(onChildClickListener);
		expandableListView.setOnGroupExpandListener(onGroupExpandListener);
		expandableListView.setOnGroupCollapseListener(onGroupCollapseListener);
	}

	private void loadPackages() {
		ResourceWS.getOptional(getContext(), "products/listSubProducts", new BaseResponseHandler(this, null,true) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
						List<String> groupList = ResourceWS
								.getOptionalGroup(response);
						childList = ResourceWS.getOptionalChild(State.class,
								response);
						// The first load creates the adapter and opens group 0; later loads, such
						// as the one from onRestart, reuse it and only swap its lists.
						if (adapter == null) {
							adapter = new MyAdapter_OptionalPackageAdapter(
									OptionPackageActivity.this.getContext(), groupList, childList);
							expandableListView.setAdapter(adapter);
							expandableListView.expandGroup(0);
						} else {
							adapter.setOptionalList(groupList, childList);
							adapter.notifyDataSetChanged();
						}
					} else if (response.getString("status").equals("2")) {
						// A status of "2" shows the server's msg text; any other non-success
						// status gives no feedback.
						CommToast.showInfo(OptionPackageActivity.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status or msg field lands here and shows the generic request
					// failure text.
					CommToast.showInfo(OptionPackageActivity.this.getContext(),
							getString(R.string.request_faile));
				}

			}

			@Override
			public void onFailure(Throwable e, String error) {
				CommToast.showInfo(OptionPackageActivity.this.getContext(),
						getString(R.string.request_faile));

			}
		});
	}

	/**
	 * Reopens every recorded group in the set's iteration order, or group 0 when none are
	 * recorded.
	 */
	private void expandGroup() {
		Iterator<Integer> it2 = expandedGroups.iterator();
		if (expandedGroups.size() > 0) {
			while (it2.hasNext()) {
				expandableListView.expandGroup(it2.next());
			}
		} else {
			expandableListView.expandGroup(0);
		}
	}

	@Override
	protected void onRestart() {
		//重新进页面时进行清空操作
		ResourceWS.clearOldProductId();
		// The list is fetched again each time the page comes back, so changes made on the detail
		// page show up once it finishes.
		loadPackages();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		expandedGroups.clear();
		super.onDestroy();
	}
	
}
