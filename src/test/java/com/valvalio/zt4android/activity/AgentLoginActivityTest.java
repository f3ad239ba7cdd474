/*
 * Walks the agent account flows across their screens. Registration goes by phone, SMS code and
 * password, then a password reset follows, and each is checked by logging in afterwards; a wrong
 * SMS code must be refused. Each screen is built from the intent the previous one started. Codes
 * are read back from the CRM server, and results are read from the latest alert dialog after
 * CrmTestSupport.waitFor.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class AgentLoginActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		AgentLoginActivity login = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();
		// Calls the button handler directly with a null view, which opens the registration screen.
		login.BtnClick(null);
		// start builds the activity named by the intent and passes the intent along, so extras
		// such as the phone carry over.
		Activity register = start(shadowOf(login).getNextStartedActivity());
		type(register, R.id.login_phone_no, "17000000055");
		register.findViewById(R.id.loginBtns).performClick();
		Activity code = start(shadowOf(register).getNextStartedActivity());
		Activity password = start(passCode(code, "17000000055", true));
		type(password, R.id.login_phone_new, "abc@456");
		password.findViewById(R.id.loginBtn).performClick();
		CrmTestSupport.waitFor(() -> "账号注册成功".equals(dialogText()));
		// Confirming the success dialog returns to the agent login screen.
		assertEquals(AgentLoginActivity.class.getName(), clickOk(password).getComponent().getClassName());

		// This dialog text is what a successful login shows, so the new password works.
		assertEquals("请选择蓝牙实名认证设备", logIn("17000000055", "abc@456"));
	}

	@Test
	public void resetThenOnlyTheNewPasswordLogsIn() throws Exception {
		AgentLoginActivity login = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();
		login.findViewById(R.id.showtv).performClick();
		Activity phone = start(shadowOf(login).getNextStartedActivity());
		type(phone, R.id.login_phone_nos, "17000000009");
		phone.findViewById(R.id.loginBtn).performClick();
		Activity code = start(shadowOf(phone).getNextStartedActivity());
		Activity update = start(passCode(code, "17000000009", true));
		type(update, R.id.login_phone_news, "xyz@789");
		update.findViewById(R.id.loginBtns).performClick();
		CrmTestSupport.waitFor(() -> "密码修改成功".equals(dialogText()));
		assertEquals(AgentLoginActivity.class.getName(), clickOk(update).getComponent().getClassName());

		// After the reset the old password is refused and only the new one logs in.
		assertEquals("账号或密码输入错误，请重新输入！", logIn("17000000009", "abc@123"));
		assertEquals("请选择蓝牙实名认证设备", logIn("17000000009", "xyz@789"));
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class);
		// RegisterTwoActivity is started directly with a phone extra; a wrong code starts nothing,
		// so the helper returns null.
		assertNull(passCode(start(intent.putExtra("phone", "17000000055")), "17000000055", false));
		assertEquals("验证码错误或已失效", dialogText());
	}

	/** 取验证码并填入（right 为 false 时填错），点下一步，返回启动的下一界面 */
	private static Intent passCode(Activity a, String phone, boolean right) throws Exception {
		a.findViewById(R.id.get_dynamic_password).performClick();
		// The server records each code it sends, so its presence shows the request arrived.
		CrmTestSupport.waitFor(() -> CrmServer.lastSmsCode(phone) != null);
		// Appending a digit always gives a different code; for example, 123456 becomes 1234569.
		type(a, R.id.login_password, right ? CrmServer.lastSmsCode(phone) : CrmServer.lastSmsCode(phone) + "9");
		a.findViewById(R.id.loginBtn).performClick();
		if (!right) {
			// A wrong code shows a dialog whose text starts with the code message instead of
			// starting a screen.
			CrmTestSupport.waitFor(() -> dialogText() != null && dialogText().startsWith("验证码"));
		} else {
			CrmTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		}
		// Consumes the started intent; when nothing was started this is null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** 代理商登录，返回应答后显示的对话框文字 */
	private static String logIn(String phone, String password) throws Exception {
		AgentLoginActivity a = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();
		// Clears earlier dialogs so the wait below sees only this login's answer.
		ShadowAlertDialog.reset();
		type(a, R.id.login_phone_no, phone);
		type(a, R.id.login_phone_news, password);
		a.findViewById(R.id.loginBtn).performClick();
		CrmTestSupport.waitFor(() -> dialogText() != null);
		return dialogText();
	}

	static Activity start(Intent intent) throws Exception {
		// Loads the class named in the intent's component, so the intent must be explicit.
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 最近一个对话框的文字：提示框的内容，否则为标题 */
	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) {
			return null;
		}
		TextView info = (TextView) d.findViewById(R.id.dialogInfoText);
		// Custom dialogs carry their message in dialogInfoText; others fall back to the title,
		// which gives "null" when there is none.
		return info != null ? info.getText().toString() : String.valueOf(shadowOf(d).getTitle());
	}

	/** 点对话框的确定，返回随后启动的界面 */
	static Intent clickOk(Activity a) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button posted so the started screen can be read.
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}
}
