/*
 * Collects three photos (front, back and a "net" shot), shows each one in its slot, then uploads
 * the three file paths and moves on to the submit page. Agent is the shared store for this flow.
 * It holds the user data shown at the top, a path-to-view map used to redraw previews, and the
 * photo paths under the keys "front.jpg", "back.jpg" and "net.jpg" that the next button checks. A
 * tap on a slot sets currentImage and starts the capture screen with request code 12.
 * onActivityResult then records the returned path against that slot and updates its preview. An
 * upload is only attempted once all three keys hold a path.
 */
package com.valvalio.zt4android.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FDPhotosFragment extends BaseFragment{

	private FeedBackRecordActivity mMainActivity;
	private TextView phone_num,card_type,card_num,user_name,user_add;
	private Button preBtn;
	private TextView takeAgain;
	private ImageView idFrontButton,idFrontContent,idBackButton,idBackContent,idNetButton,idNetContent;
	private Button nextBtn;
	private TextView frontText,idBackText,idNetDescribe,idNetPhoto,idBackTakePhoto;
	/**
	 * Preview that the next camera result belongs to. It is set just before the camera starts and
	 * read in onActivityResult, so only one capture can be pending at a time; its id is kept in the
	 * saved state, so a fragment recreated while the camera is open still knows it.
	 */
	private ImageView currentImage;
	/**
	 * Request code given to the capture screen; onActivityResult acts only on results carrying
	 * this code.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View photosLayout = inflater.inflate(R.layout.fan_dang_take_photos,container,false);
		mMainActivity = (FeedBackRecordActivity) getActivity();
		InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(photosLayout.getWindowToken(),0);
		return photosLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Restores the pending slot from the id stored by onSaveInstanceState. The lookup works on
		// the freshly inflated layout because it uses the same view ids.
		if (savedInstanceState != null && savedInstanceState.containsKey("currentImage")) {
			currentImage = (ImageView) view.findViewById(savedInstanceState.getInt("currentImage"));
		}
		// Only redraw previews when Agent already holds captured photos, for example after the
		// view was recreated or the user came back to this page.
		if(Agent.getEntitys().size()>0){
			setUI();
		}
	}

	private void initView(View view){
		CommNavigation.setLeftBtnVisiable(mMainActivity).setVisibility(View.GONE);
		phone_num = (TextView) view.findViewById(R.id.text_02);
		// Each summary field is filled only when Agent has its key; otherwise the layout's own
		// text stays.
		if(Agent.contains("phone")){
			phone_num.setText(Agent.get("phone"));
		}
		card_type = (TextView) view.findViewById(R.id.text_04);
		card_num = (TextView) view.findViewById(R.id.text_06);
		if(Agent.contains("number")){
			card_num.setText(Agent.get("number"));
		}
		user_name = (TextView) view.findViewById(R.id.text_08);
		if(Agent.contains("name")){
			user_name.setText(Agent.get("name"));
		}
		user_add = (TextView) view.findViewById(R.id.text_10);
		if(Agent.contains("address")){
			user_add.setText(Agent.get("address"));
		}
		preBtn = (Button) view.findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back is routed through the activity's key handling, as if the hardware
				// back key were pressed.
				mMainActivity.actionKey(KeyEvent.KEYCODE_BACK);
			}
		});
		nextBtn = (Button) view.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The checks run in slot order and stop at the first empty slot. With only the
				// front photo taken, the back-photo prompt shows and nothing is uploaded.
				if(Agent.get("front.jpg")==null){
					CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_photos_header), "", true, null);
				}else{
					if(Agent.get("back.jpg")==null){
						CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_photos_back), "", true, null);
					}else{
						if(Agent.get("net.jpg")==null){
							CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_photos_net), "", true, null);
						}else{
							// All three paths are present here, so they are sent with the stored
							// phone number.
							uploadPhotos(Agent.get("phone"), Agent.get("front.jpg"), Agent.get("back.jpg"), Agent.get("net.jpg"));
						}
					}
				}
			}
		});
		frontText = (TextView)view.findViewById(R.id.id_front_text);
		idFrontButton = (ImageView)view.findViewById(R.id.id_front_button);
		idFrontContent = (ImageView)view.findViewById(R.id.id_front_content);
		idFrontButton.setOnClickListener(clickListener);

		idBackButton = (ImageView)view.findViewById(R.id.id_back_button);
		idBackButton.setOnClickListener(clickListener);
		idBackContent = (ImageView)view.findViewById(R.id.id_back_content);
		idBackText=(TextView)view.findViewById(R.id.id_back_text);
		idBackTakePhoto=(TextView)view.findViewById(R.id.id_back_take_photo);

		idNetButton = (ImageView)view.findViewById(R.id.id_net_text);
		idNetButton.setOnClickListener(clickListener);

		idNetDescribe=(TextView)view.findViewById(R.id.id_net_describe);
		idNetContent = (ImageView)view.findViewById(R.id.id_net_content);
		idNetPhoto=(TextView)view.findViewById(R.id.id_net_photo);
		takeAgain = (TextView)view.findViewById(R.id.id_front_take_photo);
	}

	/**
	 * One listener serves all three capture buttons. The clicked view's id picks both the preview
	 * slot and the file name passed to the capture screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.id_front_button:
					// currentImage must be set before the screen starts, because the result
					// handler writes into whatever slot it names.
					currentImage = idFrontContent;
					startActivity("front.jpg");
					break;
				case R.id.id_back_button:
					currentImage = idBackContent;
					startActivity("back.jpg");
					break;
				case R.id.id_net_text:
					currentImage = idNetContent;
					startActivity("net.jpg");
					break;
			}
		}
	};

	private void uploadPhotos(String telPhone, String frontPhoto, String backPhoto, String networkProtocolPhoto) {
		ResourceWS.uploadPhotos(getActivity(),telPhone,frontPhoto,backPhoto,networkProtocolPhoto,new BaseResponseHandler(getActivity(),R.string.fan_dang_uploading,false){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					// On success the server-side paths are stored under "ifront", "iback" and
					// "inet", and the page switches to the submit tab by its title.
					if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
						Agent.put("ifront", response.getString("frontPhotoPath"));
						Agent.put("iback",  response.getString("backPhotoPath"));
						Agent.put("inet",  response.getString("networkProtocolPhotoPath"));
						mMainActivity.setTabSelection(getString(R.string.fan_dang_submint),true);
					}else if(response.getString("status").equals("2")) {
						CommAlertDialog.showInfoDialog(getActivity(), response.getString("msg"), null, true, null);
					}
				} catch (JSONException e) {
					CommToast.showInfo(getActivity(),getString(R.string.request_faile));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommToast.showInfo(getActivity(),getString(R.string.request_faile));
			}
		});
	}

	/**
	 * Starts the capture screen by its action string, from the activity rather than the fragment,
	 * passing this slot's file name as "filename".
	 */
	private void startActivity(String value) {

		Intent intent = new Intent("com.valvalio.zt4android.activity.PhotoBitmapActivity");
		intent.putExtra("filename",value);
		mMainActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("","requestCode = " + requestCode + " resultCode =  " + resultCode);
		// Only a successful capture with code 12 is handled; a cancelled capture leaves the slot
		// as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
				String path =  data.getExtras().getString("bitmap");
				// The path is recorded twice. Agent.add ties it to the view so setUI can redraw it
				// later, and putKey2Agent stores it under the slot key that the next button
				// checks.
				Agent.add(path,currentImage);
				putKey2Agent(path,currentImage);
				setPhotoGoneOrVisible(path,currentImage);
			}
		}
	}

	/**
	 * Maps a preview view's id to its slot key; a view that is not one of the three previews
	 * stores nothing.
	 */
	private void putKey2Agent(String path, ImageView image) {

		switch (image.getId()){
			case R.id.id_front_content:
				Agent.put("front.jpg", path);
				break;
			case R.id.id_back_content:
				Agent.put("back.jpg", path);
				break;
			case R.id.id_net_content:
				Agent.put("net.jpg", path);
				break;
		}
	}

	/**
	 * Redraws every stored photo. The views in the map may belong to an earlier layout, but
	 * setPhotoGoneOrVisible only reads their ids and draws into this layout's fields, so previews
	 * survive a recreated view.
	 */
	private void setUI() {

		Map<String,ImageView> map = Agent.getEntitys();
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			ImageView image = map.get(key);
			setPhotoGoneOrVisible(key,image);
		}
	}

	private void setPhotoGoneOrVisible(String photoPath, ImageView image) {

		// BitmapFactory.decodeFile returns null for a file it cannot decode. The preview then
		// shows nothing, but the slot still switches to its taken state below.
		Bitmap bm = BitmapFactory.decodeFile(photoPath);
		// Size is derived from screen width: on a 1080 px wide screen the preview is 720 px wide
		// and 540 px high.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(getScreenWidth() * 2/3, getScreenWidth() /2);
		switch (image.getId()){
			case R.id.id_front_content:
				idFrontContent.setImageBitmap(bm);
				idFrontContent.setLayoutParams(params);
				// Hides the slot's placeholder text, then shows the photo and its retake label.
				frontText.setVisibility(View.GONE);
				idFrontContent.setVisibility(View.VISIBLE);
				takeAgain.setVisibility(View.VISIBLE);
				break;
			case R.id.id_back_content:
				idBackContent.setImageBitmap(bm);
				idBackContent.setLayoutParams(params);
				idBackText.setVisibility(View.GONE);
				idBackContent.setVisibility(View.VISIBLE);
				idBackTakePhoto.setVisibility(View.VISIBLE);
				break;
			case R.id.id_net_content:
				idNetContent.setImageBitmap(bm);
				idNetContent.setLayoutParams(params);
				idNetDescribe.setVisibility(View.GONE);
				idNetContent.setVisibility(View.VISIBLE);
				idNetPhoto.setVisibility(View.VISIBLE);
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this page's title in the activity's static tag while it is in front.
		FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_take_photos);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a capture has been started; otherwise nothing is restored.
		if (currentImage != null) {
			outState.putInt("currentImage", currentImage.getId());
		}
	}

	private int getScreenWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Width of the default display in pixels, as reported by its metrics.
		return metric.widthPixels;  // 宽度（PX）
	}
}
