/*
 * Builds a JUnit 3 suite named "Suite Test." that runs every test method of UnitTest.
 */
package com.valvalio.zt4android.Test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SuiteTest extends TestSuite{
	public static Test suite(){
		//TestSuite可以启动指定类中的所有测试用例
		TestSuite suite = new TestSuite("Suite Test.");
		//添加UnitTest中的所有测试用例
		suite.addTestSuite(UnitTest.class);
		return suite;
	}
}
