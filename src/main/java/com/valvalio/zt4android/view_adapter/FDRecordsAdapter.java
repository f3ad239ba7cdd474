/*
 * Fills a list view with one row per FDRecordDetail, showing a serial number, the service number,
 * the creation time and the description, with row colors alternating. getView refills a row the
 * list hands back and inflates the item layout only when none is given; every element of the list
 * must be an FDRecordDetail, or the cast fails.
 */
package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.FDRecordDetail;

import java.util.List;

public class FDRecordsAdapter extends BaseAdapter {
	private Context mContext;
	private List<Object> msgList;

	public FDRecordsAdapter(Context context, List<Object> list) {
		this.mContext = context;
		msgList = list;
	}
	
	/**
	 * Replaces the backing list; the list view only redraws after notifyDataSetChanged is called.
	 */
	public void setMsgList(List<Object> msgList) {
		this.msgList = msgList;
	}
	public List<Object> getMsgList() {
		return msgList;
	}

	public int getCount() {
		return msgList.size();
	}

	public Object getItem(int position) {
		return msgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_agend_record_detail_item, null);
		}

		FDRecordDetail fdRecord = (FDRecordDetail) msgList.get(position);

		TextView order_no = (TextView) convertView.findViewById(R.id.order_no);// 序号
		// The serial number is position + 1, so the first row shows 1.
		order_no.setText(String.valueOf(position + 1));

		TextView phone_no = (TextView) convertView.findViewById(R.id.phone_no);// 号码
		phone_no.setText(fdRecord.getServiceNum());

		TextView record_time = (TextView) convertView.findViewById(R.id.record_time);// 时间
		record_time.setText(fdRecord.getCreateTime());

		TextView status = (TextView) convertView.findViewById(R.id.status);// 状态
		status.setText(fdRecord.getArchDesc());

		// 设置行颜色
		if (position == 0 || position % 2 == 0) {
			// Even positions, 0 included, are white and odd ones gray: position 3 gives 3 % 2 = 1,
			// so gray. Both branches set a color, so a reused row never keeps its old one.
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_white));
		} else {
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.table_bg_gray));
		}

		return convertView;
	}
}
