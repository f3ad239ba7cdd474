/*
 * Fills a list view with one row per SmsDetail, showing the send type, send time, the other
 * party's number and the fee, and shades the rows white and gray in turn. Rows handed back by the
 * list are reused instead of inflated again; every element of the list must be an SmsDetail for
 * the cast to hold.
 */
package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.SmsDetail;

import java.util.List;

public class SmsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Object> msgList;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it show once
	 * the list view refreshes.
	 */
	public SmsAdapter(Context context, List<Object> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_sms_detail_item, null);
		}

		SmsDetail smsDetail = (SmsDetail) msgList.get(position);

		TextView transport = (TextView) convertView.findViewById(R.id.transport_type);
		transport.setText(smsDetail.getSmsType());// value：发送类别

		TextView time = (TextView) convertView.findViewById(R.id.begin_time);
		time.setText(smsDetail.getSendTime());// value:发送时间
		
		TextView phone = (TextView) convertView.findViewById(R.id.somebody_phone_number);
		phone.setText(smsDetail.getOtherPhoneNum());// value:对方号码

		TextView cost = (TextView) convertView.findViewById(R.id.cost);
		cost.setText(smsDetail.getFee());// value:费用

		// 设置行颜色
		if (position == 0) {// 首行为白色
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_white));
		} else {
			// After the first row, even positions are white and odd ones gray, so position 2 is
			// white and position 7 gray.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_white));
			} else {
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_gray));
			}
		}

		return convertView;
	}

}
