package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.ServiceItem;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.ViewHolder;

import java.util.List;

/**
 * 自定义 GridView Adapter
 */
public class MyAdapter_HomeGridView extends BaseAdapter {

	Context context;

	List<ServiceItem> mylist;
	String flag = "N";

	public MyAdapter_HomeGridView(Context cxt, List<ServiceItem> listItem) {
		this.mylist = listItem;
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
		return null;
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
		// The row used is the inner linear_homegridview view, not the inflated root, so ViewHolder
		// lookups run against that subview.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_gridview_item,
					null).findViewById(R.id.linear_homegridview);
		}
		ImageView image = ViewHolder.get(convertView, R.id.imageItem);
		TextView text = ViewHolder.get(convertView, R.id.itemCon);
		ImageView warnImage = ViewHolder.get(convertView, R.id.warning);
		// The arrears flag is read again for every cell from UserManager.
		flag = UserManager.getInstance().getBalanceFlag();// 获得首页欠费的标志
		// Only the "欠费查询" item shows the warning icon: shown for "Y", hidden for "N", and left as
		// it was for null or any other value; every other item hides it.
		if (mylist.get(position).getServName().equals("欠费查询") && flag != null) {
			if ("N".equals(flag)) {
				warnImage.setVisibility(View.GONE);
			} else if ("Y".equals(flag)) {
				warnImage.setVisibility(View.VISIBLE);
			}
		} else if (!mylist.get(position).getServName().equals("欠费查询")) {
			warnImage.setVisibility(View.GONE);
		}
		// Recycled views also get the icon set again on every call, so they cannot keep a stale
		// image.
		image.setBackgroundDrawable(image.getContext().getResources()
				.getDrawable(mylist.get(position).getIconId()));
		text.setText(mylist.get(position).getServName());
		return convertView;
	}

}
