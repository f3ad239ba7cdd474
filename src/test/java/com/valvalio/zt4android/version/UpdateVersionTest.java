/*
 * Checks UpdateVersion.checkVersionCode against a saved server version. The same code as the
 * installed app gives no update, and one higher gives an update with its tag kept. An empty code
 * gives no update.
 */
package com.valvalio.zt4android.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvalio.zt4android.domain.Version;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

	/**
	 * The APK address is fixed and is not checked by any test here.
	 */
	private static Version version(String code, String tag) {
		Version v = new Version();
		v.setVersion_code(code);
		v.setUpdate_tag(tag);
		v.setApk_url("http://127.0.0.1/app.apk");
		return v;
	}

	@Test
	public void updatesOnlyToANewerVersionAndTellsForced() {
		UpdateVersion update = UpdateVersion.instance(RuntimeEnvironment.getApplication());
		// The installed version code is the base, so the test holds whatever the build's version
		// is.
		int app = update.getAppVersionCode();

		update.saveCurrentVersion(version(String.valueOf(app), "0"));
		assertFalse(update.checkVersionCode());

		update.saveCurrentVersion(version(String.valueOf(app + 1), "0"));
		assertTrue(update.checkVersionCode());
		assertEquals("0", update.getUpdateTag());

		// An empty version code with tag "1" yields no update rather than an exception.
		update.saveCurrentVersion(version("", "1"));
		assertFalse(update.checkVersionCode());
	}
}
