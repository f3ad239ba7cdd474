/*
 * Shows the activity_gbexchangedetail layout; its onClick has an empty body, so clicks routed to
 * it have no effect.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.view.View;

public class GBExchangeDetailActivity extends CommActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gbexchangedetail);
	}

	@Override
	public void onClick(View v) {

	}

}
