/*
 * Inflates the slidemenu layout and does nothing else, apart from printing a marker line to
 * standard output in each of its four lifecycle callbacks. That makes the order of onCreate,
 * onCreateView, onViewCreated and onActivityCreated visible in the log.
 */
package com.valvalio.zt4android.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.zt4android.activity.R;

public class SlideMenuFragment extends Fragment {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("======SlideMenuFragment================onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("=======SlideMenuFragment===============onCreateView");
		
		// Inflated without a parent; the fragment manager attaches the returned view.
		View v = inflater.inflate(R.layout.slidemenu, null);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		System.out.println("=====SlideMenuFragment=================onViewCreated");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("=======SlideMenuFragment===============onActivityCreated");
	}
	
	

}
