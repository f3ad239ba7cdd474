/*
 * Walks the refiling flow of FeedBackRecordActivity as an operator: number and ID check, the user
 * ID details page, three photos, submit, and the records page with its date range. setUp clears
 * FileProvider's directory cache and state held in singletons, then logs the operator in through
 * UserWS. It waits for the operator id before building the activity. checkNumber leaves the first
 * page, takePhoto drives PhotoBitmapActivity and a camera result, and photosUpToSubmit and
 * photosAndSubmit build on it. Tests also cover the back key, recreating the activity, and
 * refusals shown in dialogs.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.Fragment.FDPhotosFragment;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.domain.Operator;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.utils.History;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.webservice.UserWS;

@RunWith(RobolectricTestRunner.class)
public class FeedBackRecordActivityTest {

	/**
	 * Kept so tests can recreate the activity; after recreate the activity field must be read from
	 * it again.
	 */
	private ActivityController<FeedBackRecordActivity> controller;

	private FeedBackRecordActivity activity;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		// 每个测试的应用目录不同: 清掉 FileProvider 缓存的目录
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Agent holds the photo paths, keyed by names such as "back.jpg".
		Agent.clear();
		History.getInstance().clear();
		// Resetting the operator id makes the wait below depend on this test's login, not on an id
		// left by an earlier test.
		Operator.getInstance().setOperId(null);
		UserWS.operLogin(RuntimeEnvironment.getApplication(), "10001", "abc@123", new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Storing the login reply through ResourceWS.setOpertor is what sets the operator
				// id being waited on.
				ResourceWS.setOpertor(response);
			}
		});
		CrmTestSupport.waitFor(() -> Operator.getInstance().getOperId() != null);
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(FeedBackRecordActivity.class).setup();
		activity = controller.get();
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/** 填写号码和证件号码后下一步 */
	private void checkNumber(String phone, String certNum) {
		text(R.id.fd_phone_number).setText(phone);
		text(R.id.fd_zjhm_number).setText(certNum);
		activity.findViewById(R.id.nextBtn).performClick();
	}

	/** 拍照: PhotoBitmapActivity 打开相机(Robolectric 代替)，相机写入文件后返回 */
	private void takePhoto(int button) throws Exception {
		activity.findViewById(button).performClick();
		// Each photo button starts an activity for a result; its intent is resolved to check that
		// it targets PhotoBitmapActivity.
		Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotoBitmapActivity.class.getName(),
				activity.getPackageManager().resolveActivity(take, 0).activityInfo.name);
		// A copy of the request intent is used, so the original stays as the request handed back
		// below.
		PhotoBitmapActivity photo = Robolectric.buildActivity(PhotoBitmapActivity.class, new Intent(take)).setup().get();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera must be given an output location.
		assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
		// Returning RESULT_OK from the camera makes PhotoBitmapActivity finish with its own
		// result.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(photo.isFinishing());
		// 相机存入的照片
		Files.write(Paths.get(shadowOf(photo).getResultIntent().getStringExtra("bitmap")), 
				Files.readAllBytes(Paths.get("stubs/crm/banner/banner1.png")));
		// Hands the photo screen's code and data back to the fragment, together with the original
		// request intent.
		shadowOf(activity).receiveResult(take, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
	}

	/** 用户证件页下一步，拍三张照片上传，到提交页 */
	private void photosUpToSubmit() throws Exception {
		activity.findViewById(R.id.nextBtn).performClick();
		// Pages are swapped asynchronously; a view of the next page showing up means the step has
		// loaded.
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.id_front_button) != null);
		takePhoto(R.id.id_front_button);
		takePhoto(R.id.id_back_button);
		// id_net_text is the third photo button.
		takePhoto(R.id.id_net_text);
		activity.findViewById(R.id.nextBtn).performClick();
		// sureBtn appears only on the submit page.
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.sureBtn) != null);
	}

	/** 用户证件页下一步，拍三张照片上传后提交 */
	private void photosAndSubmit() throws Exception {
		photosUpToSubmit();
		activity.findViewById(R.id.sureBtn).performClick();
		// The success text is empty until the server reply arrives.
		CrmTestSupport.waitFor(() -> text(R.id.fd_success).getText().length() > 0);
	}

	@Test
	public void refilingGoesFromNumberCheckToSubmitAndIsListedInTheRecords() throws Exception {
		checkNumber("17000000003", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		// 返回键回到上一步，号码和证件号码仍在
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.fd_zjhm_number) != null);
		assertEquals("420102199001011234", text(R.id.fd_zjhm_number).getText().toString());
		activity.findViewById(R.id.nextBtn).performClick();
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		// 未订购来电显示: 确定订购
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		text(R.id.user_name).setText("张三");
		text(R.id.user_add).setText("湖北省武汉市江岸区解放大道1号");
		photosAndSubmit();
		assertEquals("返档预审成功，请等待审核结果", text(R.id.fd_success).getText().toString());
		assertEquals("张三", CrmServer.customer("17000000003").get("custName").asText());
		// callerId is set because the ordering question was answered with the positive button.
		assertTrue(CrmServer.customer("17000000003").get("callerId").asBoolean());

		// 记录: 今天的两笔(替身原有一笔失败)
		activity.findViewById(R.id.fd_two).performClick();
		// Waits for the records page to fill its summary after loading.
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.fd_msg) != null && text(R.id.fd_msg).getText().length() > 0);
		assertTrue(text(R.id.fd_msg).getText().toString().endsWith("成功1笔，失败1笔"));
		// Two list rows, matching the one success and one failure in the summary.
		assertEquals(2, ((ListView) activity.findViewById(R.id.agend_record_listView)).getAdapter().getCount());
	}

	/** 在刚打开的日期对话框里选定日期 */
	private static void pickDate(int year, int month, int day) {
		// Assumes the dialog just opened is a DatePickerDialog. Months are zero-based, so (2020,
		// 0, 1) is 2020年01月01日.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aRangeWithoutRecordsCountsNone() throws Exception {
		activity.findViewById(R.id.fd_two).performClick();
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.fd_msg) != null
				&& text(R.id.fd_msg).getText().toString().endsWith("成功0笔，失败1笔"));
		activity.findViewById(R.id.begin_time_lay).performClick();
		pickDate(2020, 0, 1);
		// Changing only the begin date updates the start of the summary.
		CrmTestSupport.waitFor(() -> text(R.id.fd_msg).getText().toString().startsWith("2020年01月01日至"));
		activity.findViewById(R.id.end_time_lay).performClick();
		pickDate(2020, 0, 2);
		// No record lies between 1 and 2 January 2020, so both counts are zero.
		CrmTestSupport.waitFor(() -> text(R.id.fd_msg).getText().toString()
				.equals("2020年01月01日至2020年01月02日 成功0笔，失败0笔"));
	}

	@Test
	public void verifiedCustomerWithCallerIdIsRefiledWithoutQuestionOrNameCheckThenStartsOver() throws Exception {
		checkNumber("17000000001", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		// A verified customer who already has caller ID gets no ordering question, and the name
		// comes filled in from the server.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("张三", text(R.id.user_name).getText().toString());

		photosAndSubmit();
		assertEquals("返档预审成功，请等待审核结果", text(R.id.fd_success).getText().toString());

		// 重新返档到提交页，返回键回到拍照页
		activity.findViewById(R.id.makeSureBtn).performClick();
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.fd_zjhm_number) != null);
		checkNumber("17000000001", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		photosUpToSubmit();
		// The back key on the submit page returns to the photos page.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.id_front_button) != null);
	}

	@Test
	public void refusedNameStaysInTheFields() throws Exception {
		checkNumber("17000000003", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		// Declining caller ID still moves on to the details page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		text(R.id.user_name).setText("李四");
		text(R.id.user_add).setText("湖北省武汉市江岸区解放大道1号");
		activity.findViewById(R.id.nextBtn).performClick();
		// Waits for the refusal dialog to be shown with its message view.
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText) != null);

		assertEquals("证件号码与姓名不符",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText)).getText().toString());
		// The typed name and address stay in the fields after the refusal.
		assertEquals("李四", text(R.id.user_name).getText().toString());
		assertEquals("湖北省武汉市江岸区解放大道1号", text(R.id.user_add).getText().toString());
	}

	@Test
	public void photoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
		checkNumber("17000000001", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		activity.findViewById(R.id.nextBtn).performClick();
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.id_back_button) != null);
		activity.findViewById(R.id.id_back_button).performClick();
		// 相机打开时界面重建(如旋转)，照片交回拍照页
		controller.recreate();
		activity = controller.get();
		// The photos fragment is tagged with the text of the fan_dang_take_photos string.
		Fragment photos = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fan_dang_take_photos));
		// The result goes straight to the fragment, which stores the path in Agent under
		// "back.jpg" and shows the back photo area.
		photos.onActivityResult(FDPhotosFragment.REQUEST_CODE_TAKE_PICTURE, Activity.RESULT_OK,
				new Intent().putExtra("bitmap", "/sdcard/back.jpg"));
		assertEquals("/sdcard/back.jpg", Agent.get("back.jpg"));
		assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.id_back_content).getVisibility());
	}

	/** 转屏重建后仍在用户证件页，填过的资料仍在，返回键回到返档资料页 */
	@Test
	public void rotationKeepsTheStepAndItsData() throws Exception {
		checkNumber("17000000001", "420102199001011234");
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.user_name) != null);
		controller.recreate();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		// The number page view is absent, so the activity is still on the user ID page after
		// recreation.
		assertNull(activity.findViewById(R.id.fd_zjhm_number));
		assertEquals("张三", text(R.id.user_name).getText().toString());
		// The title confirms that the restored step is the user ID page.
		assertEquals(activity.getString(R.string.fan_dang_yong_hu_zj), text(R.id.navi_title).getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CrmTestSupport.waitFor(() -> activity.findViewById(R.id.fd_zjhm_number) != null);
		assertEquals("420102199001011234", text(R.id.fd_zjhm_number).getText().toString());
	}

	@Test
	public void numberWithAnotherIdIsRefused() throws Exception {
		checkNumber("17000000001", "420102199001019999");
		// Waits until the latest dialog is an AlertDialog carrying the refusal.
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText);
		assertEquals("手机号码与证件号码不符", msg.getText().toString());
		// The refusal keeps the flow on the first page.
		assertNull(activity.findViewById(R.id.user_name));
	}
}
