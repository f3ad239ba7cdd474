/*
 * Tests opening an account from an ID card read over Bluetooth, using Robolectric shadows for the
 * adapter, telephony and activity results, and CrmServer to inspect what the app sent. setUp
 * enables the shadow adapter and writes a JSON card to a temp file whose path goes in the
 * BlueReaderHelper.CARD_FILE_KEY property; the tests expect the read screens to show that card's
 * number and name. The full test chains the screens by hand: readCard picks the paired reader and
 * reads, pickPhoto returns two photos, UserCheckActivity checks the number and PUK, and
 * OpenArchiveActivity submits. Further tests cover the second reader handing card data to
 * UserCheckActivity, a wrong PUK, and having no paired reader. start, type, dialogText and clickOk
 * come from AgentLoginActivityTest.
 */
package com.valvalio.zt4android.activity;

import static com.valvalio.zt4android.activity.AgentLoginActivityTest.clickOk;
import static com.valvalio.zt4android.activity.AgentLoginActivityTest.dialogText;
import static com.valvalio.zt4android.activity.AgentLoginActivityTest.start;
import static com.valvalio.zt4android.activity.AgentLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.db.BlueReaderHelper;

@RunWith(RobolectricTestRunner.class)
public class OpenIdCardActivityTest {

	/**
	 * This address is used both for the bonded shadow device and as the deviceMarkAddr that the
	 * server must record.
	 */
	private static final String READER = "00:11:22:AA:BB:CC";

	private BluetoothAdapter adapter;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Each test starts with an enabled adapter; only the tests that call setBondedDevices have
		// a paired reader.
		shadowOf(adapter).setEnabled(true);
		File card = File.createTempFile("idcard", ".json");
		card.deleteOnExit();
		// 1x1 的 PNG 作为证件照
		Files.write(card.toPath(), ("{\"name\":\"王五\",\"cardNo\":\"420102199503033333\",\"address\":\"武汉市江岸区\","
				+ "\"avatar\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"}")
				.getBytes("UTF-8"));
		// The path is handed over through a system property, so it must be set before any screen
		// reads the card.
		System.setProperty(BlueReaderHelper.CARD_FILE_KEY, card.getPath());
	}

	@Test
	public void readTheCardCheckTheNumberAndOpenTheAccount() throws Exception {
		BluetoothDevice reader = adapter.getRemoteDevice(READER);
		// The reader must be bonded before readCard runs, so that the device list has a row to
		// click.
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
		OpenIdCardActivity read = readCard();
		assertEquals("420102199503033333", ((EditText) read.findViewById(R.id.open_idcard_no)).getText().toString());
		// Each photo step starts a picker for a result, and pickPhoto completes the picker that
		// was just started, so steps and picks must alternate in this order.
		read.idCardBack(null);
		pickPhoto(read, "back.jpg");
		read.sim_back_back(null);
		pickPhoto(read, "hand.jpg");
		read.submitCard(null);

		// start turns the intent that submitCard started into the running check screen.
		Activity check = start(shadowOf(read).getNextStartedActivity());
		type(check, R.id.serivce_num, "17000000003");
		type(check, R.id.pukNum, "87654321");
		((UserCheckActivity) check).checkPhoneNum(null);
		// The check is asynchronous, so the test waits for the caller-id offer text rather than
		// asserting at once.
		CrmTestSupport.waitFor(() -> "是否订购来显？".equals(dialogText()));
		// Accepting the offer is what later makes isSubsLdxs "1" and the customer's callerId true.
		Activity open = start(clickOk(check));

		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.TELEPHONY_SERVICE);
		// The SIM serial and subscriber id set here are set just before submit and must reappear
		// as simSerial and imei in the recorded device info.
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		shadowOf(tm).setSubscriberId("460010123456789");
		shadowOf(tm).setCellLocation(new GsmCellLocation());
		((CheckBox) open.findViewById(R.id.open_rule)).setChecked(true);
		((OpenArchiveActivity) open).submitCard(null);
		// The test waits for both the success text and exactly one device info record before
		// reading the server's lists.
		CrmTestSupport.waitFor(() -> "用户资料返档成功!".equals(dialogText()) && CrmServer.deviceInfos().size() == 1);

		ObjectNode opening = CrmServer.openings().get(0);
		assertEquals("王五", opening.get("custName").asText());
		assertEquals("420102199503033333", opening.get("certNum").asText());
		// backPhoto ends with back.jpg, the first of the two picked files.
		assertTrue(opening.get("backPhoto").asText().endsWith("back.jpg"));
		assertEquals("1", opening.get("isSubsLdxs").asText());
		assertTrue(CrmServer.customer("17000000003").get("callerId").asBoolean());
		ObjectNode device = CrmServer.deviceInfos().get(0);
		assertEquals(READER, device.get("deviceMarkAddr").asText());
		assertEquals("89860012345678901234", device.get("simSerial").asText());
		assertEquals("460010123456789", device.get("imei").asText());
		// In this flow the reader's name is never set, and netType is expected to be ST710-B.
		assertEquals("ST710-B", device.get("netType").asText());
		// loginMobile must equal the phone extra given to the first reader screen.
		assertEquals("17000000009", device.get("loginMobile").asText());
	}

	@Test
	public void theSecondReaderHandsTheCardToTheCheck() throws Exception {
		BluetoothDevice reader = adapter.getRemoteDevice(READER);
		// The device name set here must come back as netType on the check intent.
		shadowOf(reader).setName("YS-BT");
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdCardReadActivity.class);
		Activity read = start(intent.putExtra("phone", "17000000009"));
		read.findViewById(R.id.Readingtext).performClick();
		// Instead of running the device list, the test returns RESULT_OK with the reader address
		// under DeviceListActivity's extra key, as the list would.
		ShadowActivity.IntentForResult pick = shadowOf(read).getNextStartedActivityForResult();
		shadowOf(read).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, READER));
		// Reading finishes asynchronously, so the test polls the button's text.
		CrmTestSupport.waitFor(() -> "读取成功!".equals(((TextView) read.findViewById(R.id.Readingtext)).getText()
				.toString()));
		read.findViewById(R.id.next_btns).performClick();
		Intent check = shadowOf(read).getNextStartedActivity();
		assertEquals(UserCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("420102199503033333", check.getStringExtra("certNum"));
		assertEquals("王五", check.getStringExtra("custName"));
		assertEquals("YS-BT", check.getStringExtra("netType"));
		assertEquals("17000000009", check.getStringExtra("phone"));
	}

	@Test
	public void aWrongPukIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCheckActivity.class);
		Activity check = start(intent.putExtra("phone", "17000000009"));
		type(check, R.id.serivce_num, "17000000003");
		type(check, R.id.pukNum, "11111111");
		((UserCheckActivity) check).checkPhoneNum(null);
		CrmTestSupport.waitFor(() -> "PUK码错误".equals(dialogText()));
		// A refused PUK must start no further screen.
		assertEquals(null, shadowOf(check).getNextStartedActivity());
	}

	@Test
	public void noPairedReaderNoRead() throws Exception {
		OpenIdCardActivity read = startReader();
		read.receive_blue(null);
		// With no bonded devices, the list screen started by receive_blue must show the
		// none_paired title.
		Activity list = start(shadowOf(read).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.none_paired),
				((TextView) list.findViewById(R.id.title_paired_devices)).getText().toString());
		// A front-photo read with no reader chosen must leave the check button enabled and the
		// card number empty.
		read.cardFrontPic(null);
		assertTrue(read.findViewById(R.id.blue_check).isEnabled());
		assertEquals("", ((EditText) read.findViewById(R.id.open_idcard_no)).getText().toString());
	}

	/** 由代理商登录后的选择进入，选读卡器，读卡 */
	private OpenIdCardActivity readCard() throws Exception {
		OpenIdCardActivity read = startReader();
		read.receive_blue(null);
		// receive_blue starts the device list for a result, which is then built as a real screen
		// so that its row click sets the result.
		ShadowActivity.IntentForResult pick = shadowOf(read).getNextStartedActivityForResult();
		Activity list = start(pick.intent);
		ListView devices = (ListView) list.findViewById(R.id.paired_devices);
		// Idling the main looper lets the list lay out its rows, so getChildAt(0) is not null when
		// it is clicked.
		ShadowLooper.idleMainLooper();
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		// The list's result code and intent are delivered to the reader screen by hand, because
		// the two screens were built separately.
		shadowOf(read).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// cardFrontPic starts the read from the chosen reader, and the test polls tv_info until it
		// reports success.
		read.cardFrontPic(null);
		CrmTestSupport.waitFor(() -> "读取成功!".equals(((TextView) read.findViewById(R.id.tv_info)).getText().toString()));
		return read;
	}

	private static OpenIdCardActivity startReader() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenIdCardActivity.class);
		return Robolectric.buildActivity(OpenIdCardActivity.class, intent.putExtra("phone", "17000000009")).setup().get();
	}

	/** 在选择图片界面从相册选一个文件，把结果交回读卡界面 */
	private static void pickPhoto(Activity read, String name) throws Exception {
		ShadowActivity.IntentForResult forPic = shadowOf(read).getNextStartedActivityForResult();
		Activity select = start(forPic.intent);
		select.findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
		// Only a file URI in the temp directory is returned; the file is not created here.
		File photo = new File(System.getProperty("java.io.tmpdir"), name);
		shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picker screen must finish on the gallery result, and its own result is then
		// forwarded to the reader screen.
		assertTrue(select.isFinishing());
		shadowOf(read).receiveResult(forPic.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}
}
