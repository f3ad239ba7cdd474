package com.valvalio.zt4android.view_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.domain.City;

import java.util.ArrayList;
import java.util.List;

/**
 * City list with a check mark on the row at currentSelectPosition.
 */
public class MyAdapter_City extends BaseAdapter{
	private Context mContext;
	/**
	 * Every created row is appended here; a row the list hands back as convertView is dropped
	 * from it, since a new row takes its place.
	 */
	List<View>viewList = new ArrayList<View>();
	
	public List<View> getViewList() {
		return viewList;
	}
	
	private List<City> cities;
	/**
	 * Sized to the city list in the constructor; a later change to the list size can overflow this
	 * array.
	 */
	ImageView[] images;
	
	private int currentSelectPosition = 0;
	public void setCurrentSelectPosition(int currentSelectPosition) {
		this.currentSelectPosition = currentSelectPosition;
	}

	public MyAdapter_City(Context context,List<City> city){
		this.mContext = context;
		this.cities = city;
		images = new ImageView[city.size()];
	}
	
	public int getCount() {
		return cities.size();
	}

	public Object getItem(int arg0) {
		return cities.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused.
		View view = View.inflate(mContext, R.layout.feedback_select_city_adapter, null);
		TextView cityText = (TextView)view.findViewById(R.id.location);
		ImageView selectImg = (ImageView)view.findViewById(R.id.select);
		view.setTag(selectImg);//保存状态
		viewList.remove(convertView);
		viewList.add(view);
		
		images[position]=selectImg;//保存每一个不同城市所对应的图片 存储起来 
		// The mark is only ever made visible here, never hidden, so it depends on the layout's
		// default visibility.
		if(currentSelectPosition == position){
			images[position].setVisibility(View.VISIBLE); //根据上一次进入时选中那个position 来，显示相应的position的城市出现对勾
		}
		cityText.setText(cities.get(position).getCityName());
		return view;
	}

}
