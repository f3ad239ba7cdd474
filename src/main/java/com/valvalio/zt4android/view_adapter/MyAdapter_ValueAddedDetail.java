package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.ValueAddSerDetail;
import com.valvalio.zt4android.utils.ViewHolder;

import java.util.List;

/**
 * 增值业务明细 Adapter
 */
public class MyAdapter_ValueAddedDetail extends BaseAdapter {

	/**
	 * Four equal-weight columns per row; the weights are reset on every bind, so a recycled view
	 * always keeps the same layout.
	 */
	Context context;

	List<Object> mylist;
	
	public MyAdapter_ValueAddedDetail(Context cxt, List<Object> mylist) {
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
			convertView = View.inflate(context, R.layout.valueadded_service_item,
					null);
		}
		TextView tv_col_productName = ViewHolder.get(convertView, R.id.tv_col_one);
		TextView tv_col_providerName = ViewHolder.get(convertView, R.id.tv_col_two);
		TextView tv_col_orderTime = ViewHolder.get(convertView, R.id.tv_col_three);
		TextView tv_col_fees = ViewHolder.get(convertView, R.id.tv_col_four);
		
		// Width and height are MATCH_PARENT (-1) with weight 100, so all four columns split the
		// row equally.
		tv_col_productName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		tv_col_providerName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		tv_col_orderTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		tv_col_fees.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0f));
		
		Resources resources = convertView.getResources();
		int[] rows = { R.color.table_bg_white, R.color.table_bg_gray };		
		// position % 2 picks white for even rows and gray for odd rows.
		convertView.setBackgroundColor(resources.getColor(rows[position % 2]));

		ValueAddSerDetail addOrder = (ValueAddSerDetail) mylist.get(position);
		// Field one holds the product name and field two the provider name.
		tv_col_providerName.setText(addOrder.getProviderName());	
		tv_col_orderTime.setText(addOrder.getOrderTime());
		tv_col_productName.setText(addOrder.getProductName());	
		tv_col_fees.setText(addOrder.getFee());	
		
		return convertView;
	}

}
