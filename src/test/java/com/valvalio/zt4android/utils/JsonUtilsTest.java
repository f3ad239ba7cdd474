/*
 * Checks the JSON helpers. 3DES encryption decrypts back to the same text, and ResourceWS fills a
 * bean list or a single bean from a reply by field name and keeps the total page count.
 * JsonUtils.toJSON writes a bean back out by property name.
 */
package com.valvalio.zt4android.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.zt4android.domain.ConversionRule;
import com.valvalio.zt4android.domain.Version;
import com.valvalio.zt4android.domain.VoiceDetail;
import com.valvalio.zt4android.webservice.ResourceWS;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void threeDesRoundTrip() {
		String cipher = Java3DESUtil.encryptThreeDESECB("13800000001");
		assertEquals("13800000001", Java3DESUtil.decryptThreeDESECB(cipher));
	}

	@Test
	public void fillsBeansFromReplies() throws Exception {
		// org.json accepts unquoted keys and single-quoted values, so the reply can be written in
		// this shorter form.
		JSONObject reply = new JSONObject("{status:'1',result:{count:2,totalPage:3,rows:["
				+ "{fee:'0.20',otherPhoneNum:'13900000000',beginTime:'2026-12-01 10:00:00',voiceTime:'60',callType:'主叫'},"
				+ "{fee:'0.00',otherPhoneNum:'10086',beginTime:'2026-12-02 11:00:00',voiceTime:'30',callType:'被叫'}]}}");
		// getTotalPage is read right after getDetailList and must give this reply's totalPage, 3.
		List<Object> rows = ResourceWS.getDetailList(VoiceDetail.class, reply);
		assertEquals(2, rows.size());
		assertEquals(3, ResourceWS.getTotalPage());
		VoiceDetail second = (VoiceDetail) rows.get(1);
		assertEquals("10086", second.getOtherPhoneNum());
		assertEquals("被叫", second.getCallType());

		// For getDetail the fields sit at the top level of the reply, with no result wrapper, and
		// map straight onto Version.
		Version version = (Version) ResourceWS.getDetail(Version.class,
				new JSONObject("{status:'1',version_code:'2',update_tag:'0',apk_url:'http://a/b.apk'}"));
		assertEquals("2", version.getVersion_code());
		assertEquals("http://a/b.apk", version.getApk_url());
	}

	@Test
	public void writesBeanBackByPropertyName() throws Exception {
		// Ints stay ints and strings stay strings: outUnitAmount 10 is read with getInt, while
		// inResType "10" is read as a string.
		JSONObject json = JsonUtils.toJSON(new ConversionRule("r1", "50", 10, "10", 5));
		assertEquals("r1", json.getString("ruleId"));
		assertEquals(10, json.getInt("outUnitAmount"));
		assertEquals("10", json.getString("inResType"));
		assertEquals(5, json.getInt("inUnitAmount"));
	}
}
