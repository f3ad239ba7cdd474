/*
 * Keeps one process-wide instance holding a stack of fragments; putHistory pushes each given
 * fragment onto it, and its first call also creates the static history map.
 */
package com.valvalio.zt4android.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class DaiLiShangUtils {
	private static  Map<String, Stack<Fragment>> history;
	private Stack<Fragment> fragmentStack ;
	private Context mContext;
	private static DaiLiShangUtils instance = null;
	/**
	 * 得到单实例
	 */
	public static synchronized DaiLiShangUtils getInstance(Context ctx) {
		if (instance == null) {
			// The context from the first call is kept; contexts passed on later calls are ignored.
			instance = new DaiLiShangUtils(ctx);
		}
		return instance;
	}
	private DaiLiShangUtils(Context ctx) {
		mContext = ctx;
		fragmentStack = new Stack<Fragment>();
	}
	
	 
	public void putHistory(String tag ,Fragment fragment){
		if(history == null){
			history = new LinkedHashMap<String, Stack<Fragment>>();
			fragmentStack.push(fragment);
		}else{
			fragmentStack.push(fragment);
		}
	}
	
}
