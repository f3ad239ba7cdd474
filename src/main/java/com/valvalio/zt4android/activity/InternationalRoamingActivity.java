/*
 * Shows optional roaming packages in an expandable list grouped by category, fetched from the
 * "products/listSubProducts" service. onCreate binds the list and its listeners, then loadPackages
 * requests the data. Its success handler builds the adapter on the first response and refreshes
 * that adapter on later ones, such as the reload done in onRestart. The childList field, filled by
 * that handler, is shared with the child-click listener, which opens a detail screen for the
 * tapped State. Expand and collapse events keep expandedGroups in step with which group indexes
 * are open.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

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

public class InternationalRoamingActivity extends CommActivity {
	private ExpandableListView expandableListView;
	private MyAdapter_OptionalPackageAdapter adapter;
	/**
	 * Per-group child States from the latest successful response; onChildClickListener reads it to
	 * check that the clicked group has entries.
	 */
	private List<List<State>> childList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_international_roaming);
		initView();
		// initView must run first so the response handler has a list view to attach the adapter to
		// and expand.
		loadPackages();

	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.el1);
		expandableListView.setOnChildClickListener(onChildClickListener);
		expandableListView.setOnGroupExpandListener(onGroupExpandListener);
		expandableListView.setOnGroupCollapseListener(onGroupCollapseListener);
	}

	private void loadPackages() {
		ResourceWS.getOptional(getContext(), "products/listSubProducts",

		new BaseResponseHandler(this, null, true) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

					try {
						// Only the success status fills the list; status "2" shows the server's
						// "msg" text, and any other status is ignored without feedback.
						if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {

							List<String> groupList = ResourceWS
									.getOptionalGroup(response);
							childList = ResourceWS.getOptionalChild(
									State.class, response);

							// The adapter is created once; later loads reuse it, so the list view
							// keeps its adapter and only redraws with the new groups and children.
							if (adapter == null) {

								adapter = new MyAdapter_OptionalPackageAdapter(
										getContext(), groupList, childList);
								expandableListView.setAdapter(adapter);
								// 第一次加载把第一组展开
								expandableListView.expandGroup(0);
							} else {
								adapter.setOptionalList(groupList, childList);
								adapter.notifyDataSetChanged();
							}
						} else if (response.getString("status").equals("2")) {
							CommToast.showInfo(InternationalRoamingActivity.this,
									response.getString("msg"));
						}
					} catch (JSONException e) {
						CommToast.showInfo(getContext(),
								getString(R.string.request_faile));

					}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommToast.showInfo(getContext(),
						getString(R.string.request_faile));
			}
		});
	}

	OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			boolean consumed = true;
			// A child is opened only when its group holds at least one State; after launching,
			// false leaves the click unconsumed, while an empty group returns true.
			if (childList.get(groupPosition).size() > 0) {

				State state = (State) adapter.getChild(groupPosition,
						childPosition);
				Intent intent = new Intent(getBaseContext(),
						OptionPackageDetailActivity.class);

				// The detail activity receives the State under the "STATE_INFO" key.
				intent.putExtra("STATE_INFO", state);
				startActivity(intent);
				consumed = false;
			}
			return consumed;
		}
	};

	OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			expandedGroups.add(groupPosition);
		}
	};
	/**
	 * Group positions currently expanded; the HashSet keeps each index once however many expand
	 * events arrive.
	 */
	Set<Integer> expandedGroups = new HashSet<Integer>();

	OnGroupCollapseListener onGroupCollapseListener = new OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.remove(groupPosition);
		}
	};

	/**
	 * 展开保存的group，没有则展开第一组
	 */
	private void expandGroup() {
		Iterator<Integer> iter = expandedGroups.iterator();
		if (expandedGroups.size() > 0) {
			while (iter.hasNext()) {
				expandableListView.expandGroup(iter.next());
			}
		} else {
			expandableListView.expandGroup(0);
		}
	}

	/**
	 * 界面重启时调用
	 */
	@Override
	protected void onRestart() {
		// Calls clearOldProductId before reloading, so each return to this screen starts a fresh
		// request for the package list.
		ResourceWS.clearOldProductId();
		loadPackages();
		super.onRestart();
	}

	/**
	 * 界面销毁前调用
	 */
	@Override
	protected void onDestroy() {
		// Drops the recorded expanded groups together with the activity.
		expandedGroups.clear();
		super.onDestroy();
	}
}
