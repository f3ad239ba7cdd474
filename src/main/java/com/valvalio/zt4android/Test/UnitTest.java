/*
 * An Android test case that logs the results of decrypting two fixed encoded strings through
 * Java3DESUtil, joined by a dash, without asserting anything.
 */
package com.valvalio.zt4android.Test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.valvalio.zt4android.utils.Java3DESUtil;

public class UnitTest extends AndroidTestCase {
	
	private String userPWD = null;
	
	protected void setUp() {
		userPWD = "PLACEHOLDER_PASSWORD";
	}
	protected void tearDown() {}
	
	public void testMd5(){
		Log.i("password",Java3DESUtil.decryptThreeDESECB("BmcyLdwJKvDPlsrfsnsFUw==")+"-"+Java3DESUtil.decryptThreeDESECB("5XKRL8zBZPw="));
	}
	
}
