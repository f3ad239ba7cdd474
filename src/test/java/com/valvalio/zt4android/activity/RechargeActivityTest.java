/*
 * Tests the 50-yuan online recharge screen through the UnionPay, WeChat and Alipay classes, which
 * expose the last request sent and accept the next result, and through contact picking. pay
 * presses a payment button and then proceeds in the confirm dialog. UnionPay without a set result
 * leads to the cancelled hint with the screen open, and with "success" the screen finishes and the
 * hint shows the payment. The WeChat prepay id must be "wx" plus the server's last order id. The
 * Alipay order string must carry the order id and a SHA1withRSA signature that verifies against
 * the server's key, and status 9000 yields the success toast.
 */
package com.valvalio.zt4android.activity;

import static com.valvalio.zt4android.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

	private RechargeActivity activity;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.rechar_jine)).setText("50");
	}

	/** 点按钮，再点确认框的“支付” */
	private void pay(int button) {
		activity.findViewById(button).performClick();
		// As in the card test, proceeding in the confirm dialog is wired to alert_dialog_cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_cancel).performClick();
	}

	private static String lastOrderId() {
		List<ObjectNode> orders = CrmServer.payOrders();
		// The method returns "" when the server has no orders yet, so the waits that compare
		// against it keep polling instead of throwing.
		return orders.isEmpty() ? "" : orders.get(orders.size() - 1).get("orderId").asText();
	}

	@Test
	public void unionPayIsCancelledUnlessPaidThenShowsTheHint() throws Exception {
		pay(R.id.rechar_next);
		// peekNextStartedActivity does not remove the intent, so getNextStartedActivity below
		// still returns it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent hint = shadowOf(activity).getNextStartedActivity();
		// The transaction number given to UnionPay must be "2" followed by the last order id.
		assertEquals("2" + lastOrderId(), UPPayAssistEx.getLastTn());
		assertEquals(lastOrderId(), hint.getStringExtra("payId"));
		assertEquals(activity.getString(R.string.rechar_user_cancle), hint.getStringExtra("msg"));
		assertFalse(activity.isFinishing());

		// The result is set before the second payment, so only that payment succeeds.
		UPPayAssistEx.setNextResult("success");
		pay(R.id.rechar_next);
		waitFor(() -> activity.isFinishing());
		// The hint screen is built from the started intent so that its displayed status and amount
		// can be checked.
		RechargeHintActivity shown = Robolectric.buildActivity(RechargeHintActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("支付成功", ((TextView) shown.findViewById(R.id.pay_status)).getText().toString());
		assertEquals("充值金额：50元", ((TextView) shown.findViewById(R.id.tv_rechar_jine)).getText().toString());
	}

	@Test
	public void weChatGetsTheStandInsPrepayOrder() throws Exception {
		pay(R.id.rechar_weixin);
		waitFor(() -> WXAPIFactory.getLastReq() != null
				&& ("wx" + lastOrderId()).equals(WXAPIFactory.getLastReq().prepayId));
		assertEquals("Sign=WXPay", WXAPIFactory.getLastReq().packageValue);
	}

	@Test
	public void alipayOrderIsSignedAndItsStatusIsRead() throws Exception {
		pay(R.id.rechar_alipay);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		String payInfo = PayTask.getLastPayInfo();
		assertTrue(payInfo.contains("&out_trade_no=\"" + lastOrderId() + "\""));
		// 用替身私钥对应的公钥验证 SHA1withRSA 签名
		int at = payInfo.indexOf("&sign=\"");
		// The signature is URL-encoded inside the order string, so it is decoded before Base64.
		String sign = URLDecoder.decode(payInfo.substring(at + 7, payInfo.indexOf('"', at + 7)), "UTF-8");
		// The public key is rebuilt from the private CRT key's modulus and public exponent, which
		// is enough to verify.
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CrmServer.alipayKey())));
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		// The signed content is everything before the &sign field.
		verify.update(payInfo.substring(0, at).getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.getDecoder().decode(sign)));

		PayTask.setNextResultStatus("9000");
		pay(R.id.rechar_alipay);
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPickedContactsNumberFillsTheNumber() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registering the provider under the ContactsContract authority makes the picker's contact
		// queries reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		activity.findViewById(R.id.link_name_search).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		AddLinkManActivity linkMan = Robolectric.buildActivity(AddLinkManActivity.class, pick.intent).setup().get();
		ListView list = (ListView) linkMan.findViewById(R.id.country_lvcountry);
		// Row 0 is the provider's only contact.
		list.performItemClick(null, 0, 0);
		assertEquals(170, shadowOf(linkMan).getResultCode());
		// The picker's result code 170 and its intent are passed back to the recharge screen as
		// received.
		shadowOf(activity).receiveResult(pick.intent, 170, shadowOf(linkMan).getResultIntent());
		// The provider returns "170 0000 0003", and the field must receive the number without
		// spaces.
		assertEquals("17000000003", ((EditText) activity.findViewById(R.id.rechar_phonenum)).getText().toString());
	}

	/** 通讯录：一个联系人 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection but each row holds two values, so
			// MatrixCursor.addRow throws unless the projection has exactly two columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张三", "170 0000 0003" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The other operations do nothing and return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
