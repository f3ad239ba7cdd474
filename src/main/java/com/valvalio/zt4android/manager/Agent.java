/*
 * Holds process-wide static state: string values stored under the key constants below, and image
 * views stored by name. Both maps are created lazily and set back to null by clear(), so their
 * contents last until clear() runs or the process ends.
 */
package com.valvalio.zt4android.manager;

import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Agent {

	public static final String CHNLID = "chnlid";

	public static final String OPERID = "operId";

	public static final String CHECK_LDXS = "isSubsLdxs";

	public static final String CARD_TYPE = "type";

	public static final String CARD_NUM = "number";

	public static final String USER_NAME = "name";

	public static final String USER_ADD = "address";

	public static final String USER_PHONE = "phone";

	public static final String SUCCESS = "success";

	public static final String VERIFY_FLAG = "vflag";

	public static final String FRONT_URL = "front.jpg";

	public static final String FRONTCARD_URL = "frontcard.jpg";

	public static final String BACK_URL = "back.jpg";

	public static final String NET_URL = "net.jpg";

	public static final String FRONT_PATH = "ifront";

	public static final String BACK_PATH = "iback";

	public static final String NET_PATH = "inet";

	/**
	 * Created by the first put() or get(); instance() returns null before that and after clear().
	 */
	static Map<String, String> agent;

	/**
	 * Created only by getEntitys(), which keeps insertion order; add() writes into it directly.
	 */
	static Map<String, ImageView> map;

	public static void put(String key, String value) {

		if (agent == null) {

			agent = new HashMap<String, String>();
		}

		agent.put(key, value);
	}

	public static String get(String key) {

		if (agent == null) {

			agent = new HashMap<String, String>();
		}

		return agent.get(key);
	}

	public static Map<String, String> instance() {

		return agent;
	}
	
	/**
	 * False if put() or get() has not run since start or since clear(), because agent is still
	 * null then.
	 */
	public static boolean contains(String key) {
		
		return agent != null && agent.containsKey(key);
	}

	public static void add(String key, ImageView value) {
		map.put(key, value);
	}

	public static Map<String, ImageView> getEntitys() {
		if (map == null) {
			map = new LinkedHashMap<String, ImageView>();
		}
		return map;
	}

	/**
	 * Nulls both maps, so the next put(), get() or getEntitys() starts from a fresh, empty map.
	 */
	public static void clear() {

		if (agent != null) {
			agent.clear();
			agent = null;
		}
		if (map != null) {
			map.clear();
			map = null;
		}
	}
}
