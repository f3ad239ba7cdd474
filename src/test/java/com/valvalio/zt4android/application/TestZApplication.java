package com.valvalio.zt4android.application;

import java.lang.reflect.Field;

import com.valvalio.zt4android.manager.DBOpenManager;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.version.UpdateVersion;

/**
 * Robolectric uses this in place of ZApplication: each test is a fresh start of the app, so the
 * singletons a real process would lose are dropped before ZApplication starts up again.
 */
public class TestZApplication extends ZApplication {

	@Override
	public void onCreate() {
		for (Class<?> clz : new Class<?>[] { DBOpenManager.class, SharedPreferencesManager.class, UpdateVersion.class }) {
			try {
				// Each listed class must keep its singleton in a static field named "instance".
				// Renaming that field makes every test fail here with IllegalStateException.
				Field field = clz.getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Clear the singletons first so ZApplication's startup builds fresh ones.
		super.onCreate();
	}
}
