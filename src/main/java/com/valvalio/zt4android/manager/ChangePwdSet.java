/*
 * Keeps a separate shared, insertion-ordered activity set, so this group can be finished apart
 * from any other. dump() finishes the activities without removing them, and clear() drops both the
 * set and the singleton.
 */
package com.valvalio.zt4android.manager;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ChangePwdSet {
	
	/**
	 * Static, so clear() does not reset it.
	 */
	public static boolean IS_SHOW = false;
	
	private static ChangePwdSet instance = null;

	public static synchronized ChangePwdSet getInstance() {

		if (instance == null) {
			instance = new ChangePwdSet();
		}
		return instance;
	}

	Set<Activity> activities = new LinkedHashSet<Activity>();

	public void put(Activity activity) {

		activities.add(activity);
	}

	public void dump() {
		if (activities != null) {
			Iterator<Activity> iterator = activities.iterator();
			while (iterator.hasNext()) {
				iterator.next().finish();
			}
		}
	}

	public void clear() {

		if (activities != null) {

			activities.clear();

			activities = null;
			
			instance = null;
		}
	}
}
