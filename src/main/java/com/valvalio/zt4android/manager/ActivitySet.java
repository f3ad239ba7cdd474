/*
 * Keeps one shared, insertion-ordered set of activities so they can be finished together: put()
 * registers an activity, dump() finishes each one, and clear() discards both the set and the
 * singleton.
 */
package com.valvalio.zt4android.manager;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ActivitySet {

	private static ActivitySet instance = null;

	public static synchronized ActivitySet getInstance() {

		if (instance == null) {
			instance = new ActivitySet();
		}
		return instance;
	}

	Set<Activity> activities = new LinkedHashSet<Activity>();

	public void put(Activity activity) {

		activities.add(activity);
	}

	/**
	 * Finishes the activities in the order they were added but leaves them in the set; only
	 * clear() drops them.
	 */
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
