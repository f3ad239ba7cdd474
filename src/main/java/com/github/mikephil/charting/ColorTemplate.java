/*
 * Turns arrays of color resource ids into a SparseIntArray of resolved color values keyed by
 * position, and wraps such a map for charts to read.
 */
package com.github.mikephil.charting;

import android.content.Context;
import android.util.SparseIntArray;

import com.valvalio.zt4android.activity.R;

/**
 * Class that holds predefined color resource arrays. You can of course also
 * create your own color integer arrays.
 * 
 * 
 */
public class ColorTemplate {
	public static final int[] GREEN = {R.color.green_one, R.color.green_two, R.color.green_three};
	public static final int[] YELLOW = {R.color.yellow_one, R.color.yellow_two, R.color.yellow_three};
	public static final int[] RED = {R.color.red_one, R.color.red_two, R.color.red_three};

	public static final int[] UGREEN = {R.color.gray_cc, R.color.green_one};
	public static final int[] UYELLOW = {R.color.gray_cc, R.color.yellow_one};
	public static final int[] URED = {R.color.gray_cc, R.color.red_one};

	/**
	 * Maps a position index to a resolved color value; the constructor taking a map stores the
	 * caller's instance rather than a copy.
	 */
	private SparseIntArray mColors;


	public ColorTemplate(SparseIntArray color){
		mColors = color;
	}

	public ColorTemplate(int[] resColorArrays, Context c){
		mColors = getColors(c, resColorArrays);
	}

	public SparseIntArray getColors(){
		return mColors;
	}

	public static SparseIntArray getColors(Context c, int[] resColorArrays){
		SparseIntArray color = new SparseIntArray();
		int index = 0;
		// Keys run 0, 1, 2 in array order, so GREEN resolves to keys 0 to 2 and UGREEN to keys 0
		// and 1; an empty array gives an empty map.
		for(int resColor : resColorArrays){
			color.put(index, c.getResources().getColor(resColor));
			index++;
		}
		return color;
	}

}
