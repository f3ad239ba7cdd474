package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.VoiceDetail;
import com.valvalio.zt4android.utils.ViewHolder;

import java.util.List;

/**
 * 语音详单 Adapter
 */
public class MyAdapter_VoiceDetail extends BaseAdapter {

	/**
	 * Five weighted columns; the weights are 100, 88, 100, 80 and 92 out of 460, so the second
	 * column gets about 19% of the width.
	 */
	Context context;
	List<Object> mylist;
	
	public MyAdapter_VoiceDetail(Context cxt, List<Object> mylist) {
		this.mylist = mylist;
		this.context = cxt;
	}
	
	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	public int getCount() {
		return mylist.size();
	}

	public Object getItem(int position) {
		// This returns the list size, not the element at position.
		return mylist.size();
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.voice_detail_item,
					null);
		}
		TextView tv_col_callType = ViewHolder.get(convertView, R.id.tv_col_one);
		TextView tv_col_beginTime = ViewHolder.get(convertView, R.id.tv_col_two);
		TextView tv_col_voiceTime = ViewHolder.get(convertView, R.id.tv_col_three);
		TextView tv_col_otherPhoneNum = ViewHolder.get(convertView, R.id.tv_col_four);
		TextView tv_col_fees = ViewHolder.get(convertView, R.id.tv_col_five);
		
		// These params are created on every bind, so a recycled view always keeps the same column
		// widths.
		tv_col_callType.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		tv_col_beginTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 88.0f));
		tv_col_voiceTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		tv_col_otherPhoneNum.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 80.0f));
		tv_col_fees.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 92.0f));
		
		Resources resources = convertView.getResources();
		int[] rows = { R.color.table_bg_white, R.color.table_bg_gray };		
		// position % 2 picks white for even rows and gray for odd rows.
		convertView.setBackgroundColor(resources.getColor(rows[position % 2]));
		
		// Every element must be a VoiceDetail.
		tv_col_callType.setText(((VoiceDetail)mylist.get(position)).getCallType());	
		tv_col_beginTime.setText(((VoiceDetail)mylist.get(position)).getBeginTime());	
		tv_col_voiceTime.setText(((VoiceDetail)mylist.get(position)).getVoiceTime());	
		tv_col_otherPhoneNum.setText(((VoiceDetail)mylist.get(position)).getOtherPhoneNum());	
		tv_col_fees.setText(((VoiceDetail)mylist.get(position)).getFee());	
		
		return convertView;
	}

}
