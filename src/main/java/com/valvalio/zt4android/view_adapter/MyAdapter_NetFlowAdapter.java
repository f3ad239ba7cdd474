/*
 * Binds NetFlowDetail records to list rows, one row each, showing the business type, flow, start
 * time and fee on alternating white and gray backgrounds. A row the list hands back is refilled,
 * otherwise the item layout is inflated; every list element must be a NetFlowDetail, or the cast
 * fails.
 */
package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.NetFlowDetail;

import java.util.List;

public class MyAdapter_NetFlowAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Object> msgList;
	public MyAdapter_NetFlowAdapter(Context context, List<Object> list){
		mContext=context;
		msgList=list;
	}
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it says nothing about which record the row holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_net_detail_item, null);
		}

		NetFlowDetail netDetail = (NetFlowDetail) msgList.get(position);

		TextView netType = (TextView) convertView.findViewById(R.id.net_type);// 业务类别
		netType.setText(netDetail.getNetType());

		TextView sumFlow = (TextView) convertView.findViewById(R.id.net_sum_flow);// 流量
		sumFlow.setText(netDetail.getSumFlow());
		
		TextView beginTime = (TextView) convertView.findViewById(R.id.net_begin_time);// 开始时间
		beginTime.setText(netDetail.getBeginTime());

		TextView fee = (TextView) convertView.findViewById(R.id.net_fee);// 费用
		fee.setText(netDetail.getFee());

		// 设置行颜色
		if (position == 0) {
			// Position 0 and every other even position are white, odd ones gray: position 4 is
			// white, position 5 gray. Each branch sets a color, so a reused row drops its previous
			// one.
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_white));
		} else {
			if (position % 2 == 0) {
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_white));
			} else {
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_gray));
			}
		}

		return convertView;
	}

}
