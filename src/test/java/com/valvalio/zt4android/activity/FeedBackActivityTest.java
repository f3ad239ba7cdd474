/*
 * Tests the feedback form for a logged-in account. It fills the text fields, picks a type radio
 * button and a city from a popup list, then submits. The full test checks every field the server
 * received and the closing toast. The other test checks that empty fields are reported one at a
 * time and that nothing reaches the server.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	private FeedBackActivity activity;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
	}

	/**
	 * Types text into an EditText of the form by id.
	 */
	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void sendsTheAdviceWithTheChosenCityAndType() throws Exception {
		// The phone field is prefilled from the logged-in account.
		assertEquals("17000000001", ((TextView) activity.findViewById(R.id.telPhone)).getText().toString());
		type(R.id.user_name, "张三");
		type(R.id.link_name, "zs@example.com");
		type(R.id.feedback_content, "信号不好");
		activity.findViewById(R.id.radiobutton3).performClick();
		assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton3)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.radiobutton1)).isChecked());
		activity.findViewById(R.id.city_select).performClick();
		// The city list appears in a popup window, so the test waits until one has been shown.
		CrmTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = (ListView) popup.getContentView().findViewById(R.id.listView);
		// Selects the second row (position 1) by building its view and passing it to
		// performItemClick; this city is expected to send cityCode "0714".
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertEquals("黄石", ((TextView) activity.findViewById(R.id.city)).getText().toString());

		// BtnClick is called directly with a null view, so the submit handler must not rely on its
		// argument.
		activity.BtnClick(null);
		// Waits until exactly one feedback has been stored by the server.
		CrmTestSupport.waitFor(() -> CrmServer.feedbacks().size() == 1);
		ObjectNode f = CrmServer.feedbacks().get(0);
		assertEquals("17000000001", f.get("telPhone").asText());
		assertEquals("张三", f.get("name").asText());
		assertEquals("zs@example.com", f.get("contactWay").asText());
		assertEquals("0714", f.get("cityCode").asText());
		// "30" is the advice type this test expects for the third radio button.
		assertEquals("30", f.get("adviceType").asText());
		assertEquals("信号不好", f.get("adviceDetail").asText());
		// The screen closes only after the server has accepted the feedback.
		CrmTestSupport.waitFor(() -> activity.isFinishing());
		assertEquals("提交成功，感谢您的宝贵意见", CrmTestSupport.toastText());
	}

	@Test
	public void asksForTheEmptyFieldsOneByOne() throws Exception {
		// Validation order is name, then contact, then content; each field filled moves on to the
		// next message.
		activity.BtnClick(null);
		assertEquals(activity.getString(R.string.user_name_isnull), CrmTestSupport.toastText());
		type(R.id.user_name, "张三");
		activity.BtnClick(null);
		assertEquals(activity.getString(R.string.link_name_isnull), CrmTestSupport.toastText());
		type(R.id.link_name, "zs@example.com");
		activity.BtnClick(null);
		assertEquals(activity.getString(R.string.feedback_isnull), CrmTestSupport.toastText());
		// Runs any posted work, so a submit that slipped past validation would show up on the
		// server.
		ShadowLooper.idleMainLooper();
		assertTrue(CrmServer.feedbacks().isEmpty());
	}
}
