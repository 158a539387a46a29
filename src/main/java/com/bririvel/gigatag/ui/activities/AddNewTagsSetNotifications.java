/*
 * Collects notification preferences for a tag passed in through the launching intent, writes them
 * into that tag and saves it, either after a cloud add request or locally. On Done, the switch,
 * checkbox and seekbar states go into the tag. If a backend call should be made, a progress dialog
 * shows and a handler message starts the cloud add. The same handler receives a response message
 * whose status code decides the sync state and the dialog. Without a backend call, the tag is
 * saved as unsynced or unregistered. Saving stores the last known location, may bind the BLE
 * service to announce the tag, and sends analytics events.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.broadcast.BluetoothLeConnectionService;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmShareDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.NotificationUtils;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

import ralnelin.de.bririvel.wrapper.GAWrapper;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Android Activity to set the notifications for a newly added tag. User can
 * select ringtone, vibrate, range and priority mode settings for notifications
 */
public class AddNewTagsSetNotifications extends BaseActivity {
	/**
	 * Set only in onServiceConnected; cleared on disconnect and in onDestroy.
	 */
	private BluetoothLeConnectionService mBluetoothLeService;
	/**
	 * Read from the intent extra "tag" and replaced by the tag carried in a cloud response
	 * message. onCreate needs the extra present, because setInitialStateOfElements reads its
	 * selected tone at once.
	 */
	private BleTag tagToAdd;
	private SeekBar volumeLevelSeek; 
	private View vibrateInfo;
	/**
	 * Runs the cloud add request and receives its response on the main thread; onStop clears
	 * anything still queued on it.
	 */
	private Handler mHandler;
	private ProgressDialog progress;
	/**
	 * Becomes true only when bindService returns true, so onDestroy unbinds exactly the binding
	 * that was made.
	 */
	private boolean mServiceBound;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_set_tag_notification, false);
		Intent intent = getIntent();
		if (null != intent) {
			tagToAdd = intent.getParcelableExtra("tag");
		}
		setInitialStateOfElements();
		mHandler = new SingleTagHandler(this, wrapper);
	}
	
	private void setInitialStateOfElements() {
		setTitle(R.string.title_tag_range_settings);
		volumeLevelSeek = (SeekBar) findViewById(R.id.volume_level_seekbar);
		vibrateInfo = (View) findViewById(R.id.vibrate_limit_info);
		// The label shows the default string when the returned name is empty.
		String name = NotificationUtils.getCurrentRingtone(this, tagToAdd.getSelectedTone());
		displaySelectedRingtone(name);
		((CheckBox) findViewById(R.id.vibrate_chk)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The vibrate hint is visible exactly while the vibrate box is checked.
				vibrateInfo.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		//show volume seekbar only when priority mode is overridden
		Switch overrideSoundSwitch = (Switch) findViewById(R.id.priority_mode_chk);
		final View volumeLayout = findViewById(R.id.volume_layout);
		overrideSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				volumeLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);				
			}
		});
		
		//display warning if noise level high
		final View volumeCautionText = findViewById(R.id.volume_caution_text);
		volumeLevelSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The caution shows from progress 10 upward: at 9 it is hidden, at 10 it is
				// visible. The check runs on every progress change, including programmatic ones.
				volumeCautionText.setVisibility(progress>=10?View.VISIBLE:View.GONE);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Only results from the ringtone picker that carry data are handled. NotificationUtils
		// stores the choice in the tag and returns the name to display.
		if(requestCode == NotificationUtils.ACTIVITY_RESULT_CODE && data != null){
			String name =NotificationUtils.updateSelectedRingtone(this, resultCode, data, tagToAdd);
			displaySelectedRingtone(name);
		}
    }
	
	private void displaySelectedRingtone(String name){
		if(StringUtils.isEmpty(name)){
			((TextView)findViewById(R.id.selected_ringtone_title)).setText(R.string.default_str);
			
		} else {
			((TextView)findViewById(R.id.selected_ringtone_title)).setText(name);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if bindService succeeded. mServiceBound stays false when
		// bindBleService was never called or the bind failed.
		if(mServiceBound){
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
		mBluetoothLeService = null;
	}
	
	/**
	 * The settings are copied into the tag first, so every branch below saves the user's current
	 * choices.
	 */
	public void onDoneButtonClick(View view) {
		updateUserSettingsToTagObject();
		if (BackendUtil.shouldBackendCallBeMade(this)) {
			showProgressDialog();
			// The request is posted rather than run inline, so it executes on a later pass of the
			// main loop after the progress dialog has been shown.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(CloudTagUtils.REQUEST_ADD_TAG);
				}
			});
		} else {
			// A registered user with no backend call gets a network error toast and the tag saved
			// as ADD_UNSYNCED. An unregistered user gets the tag saved as UNREGISRETED and then
			// the share dialog.
			if (!new OptionalLoginUtil(this).isNonRegisteredUser()) {				
				Toast.makeText(AddNewTagsSetNotifications.this, 
						getString(R.string.share_tag_network_error),
						Toast.LENGTH_LONG).show();
				addTag(BleTag.STATE.ADD_UNSYNCED);
				startHomeActivity();
			}  else {
				//User not registered. Let him add the tag & proceed then
				addTag(BleTag.STATE.UNREGISRETED);
				displayShareMessage();		
			}				
		} 
	}
	
	/**
	 * Persists the tag with the given sync state, then resolves the last known location
	 * asynchronously. Location storage, BLE binding and analytics all happen in the subscriber,
	 * after that lookup finishes or fails.
	 */
	private void addTag(final BleTag.STATE syncStateFlag) {
		// save this tag only if the user has gone to end of this flow
		tagToAdd.setSyncStatus(syncStateFlag);
		dbDataSource.updateTag(tagToAdd);
		ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getApplicationContext());
		locationProvider.getLastKnownLocation().onErrorReturn(new Func1<Throwable, Location>() {

					@Override
					public Location call(Throwable throwable) {
						// A failed location request is handled like a missing location.
						return null;
					}
				}).subscribe(new Action1<Location>() { 

					@Override
					public void call(Location lastknownLocation) {
						// With a null location, because none was known or the request failed, the
						// tag keeps no position details.
						if (null != lastknownLocation) {
							dbDataSource.updateTagDetails(tagToAdd
									.getgTagDefinition().getBdAddr(),
									lastknownLocation.getLatitude(),
									lastknownLocation.getLongitude(),
									lastknownLocation.getAccuracy());
						}
						// A registered user's tag saved as ADD_UNSYNCED is not announced to the
						// BLE service. Only unregistered users or SYNCED tags trigger the bind.
						if (new OptionalLoginUtil(AddNewTagsSetNotifications.this)
								.isNonRegisteredUser() || (syncStateFlag == BleTag.STATE.SYNCED)) {
							// bind this to BLE service.
							bindBleService();
						}
						// The image event is sent only when saving the tag's image reports
						// success.
						if(ImageUtil.saveImageForTag(tagToAdd.getgTagDefinition().getBdAddr())){
							Analytics.sendEvent((GtagApplication) getApplication(),
									"UserAction",
									"Select",
									getString(R.string.event_tag_image_set), 0L);
						}
						
						// The event value is the current count of tags available for grouping. The
						// two events below send 1 or 0 for whether entering or leaving range is
						// active.
						Analytics.sendEvent((GtagApplication) getApplication(),
								"Technical",
								"Statistics",
								getString(R.string.event_new_tag_added), dbDataSource.getCountForTagsAvailableForGroup());
						Analytics.sendEvent((GtagApplication) getApplication(),
								"Technical",
								"Statistics",
								getString(R.string.event_in_range_notification), tagToAdd.isEnterActive() ? 1L : 0L);
						Analytics.sendEvent((GtagApplication) getApplication(),
								"Technical",
								"Statistics",
								getString(R.string.event_out_range_notification), tagToAdd.isLeaveActive() ? 1L : 0L);	

					}
				});
	}

	private void updateUserSettingsToTagObject() {
		boolean isInRangeEnabled = ((Switch) findViewById(R.id.enter_in_range_chkbox)).isChecked();
		boolean isOutRangeEnabled = ((Switch) findViewById(R.id.enter_offline_range_chkbox)).isChecked();
		boolean vibrate = ((CheckBox) findViewById(R.id.vibrate_chk)).isChecked();
		boolean overridePriorityMode = ((Switch) findViewById(R.id.priority_mode_chk)).isChecked();
		// The four flags are combined by NotificationUtils into the single integer stored on the
		// tag.
		int rangeSettings = NotificationUtils.getIntegerForNotificationSettings(isInRangeEnabled, isOutRangeEnabled, vibrate, overridePriorityMode);
		tagToAdd.setRangeSettings(rangeSettings);
		// The volume is stored from the seekbar even when the override switch is off and the
		// volume layout is hidden.
		tagToAdd.setVolumeLevel(volumeLevelSeek.getProgress());
	
	}
	public void onRingtoneLayoutClick(View view){
		if(null != tagToAdd){
			NotificationUtils.selectRingtone(this, tagToAdd.getSelectedTone());	
		}		
	}

	private void startHomeActivity() {
		Intent intent = new Intent(AddNewTagsSetNotifications.this,
				HomeActivity.class);
		// CLEAR_TOP drops activities above an existing HomeActivity, so back does not return into
		// this flow.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void goToShareForUnregisteredActivity(){
		Intent intent = new Intent(AddNewTagsSetNotifications.this, ShareForUnregisteredUserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void startInviteActivity() {
		Intent intent = new Intent(AddNewTagsSetNotifications.this,
				SharedTagListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The receiving list gets a marker that it was opened from adding a tag, plus the tag
		// itself as a parcel.
		intent.putExtra("from_add_tag", true);
		Bundle args = new Bundle();
		args.putParcelable("tag", tagToAdd);
		intent.putExtras(args);
		startActivity(intent);
	}
		
	// manage Service lifecycle
	private void bindBleService(){
		Intent gattServiceIntent = new Intent(this, BluetoothLeConnectionService.class);
		if (bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE)) {
			mServiceBound = true;
		}
	}
	
	// Code to manage Service lifecycle.
	final private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is assumed to be the service's MyBinder. Once connected, the service is
			// told the new tag's device address.
			mBluetoothLeService = ((BluetoothLeConnectionService.MyBinder) service).getService();
			Log.e("--------- ", "---- Service Connected");
			mBluetoothLeService.newTagAdded(tagToAdd.getgTagDefinition().getBdAddr());
				
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.e("--------- ", "---- Service disConnected");
		}
	};

	/**
	 * The message is rendered as HTML and the dialog cannot be cancelled, so the user must press
	 * OK, which goes to the home screen.
	 */
	private  void displayMessage(String title, String msg) {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
		infoDialog.setResourcesForDialog(title, Html.fromHtml(msg),
				0, null);
		infoDialog.setCancelable(false);
		infoDialog.setOnUserClickOKListener(new InfoDialogListener());
		infoDialog.show(getFragmentManager(), "info");

	}

	/**
	 * Non-cancelable dialog. Yes leads to sharing, chosen by registration state at that moment; No
	 * returns home.
	 */
	private  void displayShareMessage() {
		ConfirmShareDialogFragment infoDialog = new ConfirmShareDialogFragment();
		infoDialog.setResourcesForDialog(
				getString(R.string.tag_added),
				getString(R.string.tag_added_msg));
		infoDialog.setOnUserConfirmationListener(new ShareInfoDialogListener());
		infoDialog.setCancelable(false);
		infoDialog.show(this.getFragmentManager(), "info");
	}
	

	class InfoDialogListener implements InfoDialogFragment.OnUserClicksOKListener {

		@Override
		public void onUserClickOK(String type) {
			startHomeActivity();
		}

	}
	
	class ShareInfoDialogListener implements ConfirmShareDialogFragment.OnUserConfirmationListener {

		@Override
		public void onUserClickYes() {
			if (new OptionalLoginUtil(AddNewTagsSetNotifications.this)
					.isNonRegisteredUser()) {
				goToShareForUnregisteredActivity();
			} else {
				startInviteActivity();
			}
		}

		@Override
		public void onUserClickNo() {
			startHomeActivity();
		}
	}
	
	/**
	 * A BadTokenException from show is caught so the flow continues without a visible dialog. The
	 * dialog is made non-cancelable after the show attempt.
	 */
	private void showProgressDialog(){
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setMessage(getString(R.string.please_wait));
		try {
			progress.show();
		} catch (WindowManager.BadTokenException e) {
			Log.getStackTraceString(e);
		}
		progress.setCancelable(false);		
	}
	
	/**
	 * The reference is cleared only when the dialog was showing; a dialog that never showed keeps
	 * its reference.
	 */
	private void hideProgressDialog(){
		if(progress != null && progress.isShowing()){
			progress.dismiss();
			progress = null;
		}
	}
	
	/**
	 * CloudTagUtils is given this handler, and responses for this handler are expected as
	 * RESPONSE_ADD_TAG messages.
	 */
	private class SingleTagHandler extends Handler {
		
		private CloudTagUtils cloudTagUtils;
		public SingleTagHandler(Activity ctx, GAWrapper wrapper){
			cloudTagUtils = new CloudTagUtils(ctx, this, wrapper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CloudTagUtils.REQUEST_ADD_TAG:
				cloudTagUtils.addDeviceToCloud(tagToAdd);
				break;

			case CloudTagUtils.RESPONSE_ADD_TAG:
				// The tag from the response replaces the local one before handling, so later saves
				// use the object the response carried. arg1 holds the HTTP status code.
				tagToAdd = (BleTag) msg.obj;
				hideProgressDialog();				
				handleCloudResponseForAddTag(msg.arg1);						
				break;

			default:
				Log.d(AddNewTagsSetNotifications.this.getClass().getName(), "mHandler: Inside default case");
			}

		}
		
		/**
		 * Example: 200 sets the owner id, saves as SYNCED and offers sharing. 409 only shows a
		 * conflict error naming the tag and does not save it. Any other code, such as 500, saves
		 * as ADD_UNSYNCED and shows a general error.
		 */
		private void handleCloudResponseForAddTag(int statusCode) {
			String msg;
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				// The owner id comes from preferences, so a SYNCED tag records the current owner
				// before it is saved.
				tagToAdd.setOid(prefs.getOwnerId(""));
				addTag(BleTag.STATE.SYNCED);
				displayShareMessage();
				break;

			case HttpURLConnection.HTTP_CONFLICT:
				// The text is HTML because displayMessage renders it with Html.fromHtml. &#8226;
				// is a bullet before the tag name and address.
				msg = getString(R.string.add_single_tag_conflict)
						+ "<br/>&#8226;" + tagToAdd.getFriendlyName() + " ["
						+ tagToAdd.getgTagDefinition().getBdAddr()
						+ "] <br/>" + getString(R.string.if_error_plz_contact_support);
				displayMessage(getString(R.string.error), msg);
				break;

			default:
				Log.d(AddNewTagsSetNotifications.this.getClass().getName(),
					"handleCloudResponseForAddTag: Inside default case");
				addTag(BleTag.STATE.ADD_UNSYNCED);
				msg = getString(R.string.add_single_tag_error)
							+ "<br/>"
							+ getString(R.string.if_error_plz_contact_support);
				displayMessage(getString(R.string.error), msg);				
			}

		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mHandler != null){
			// Passing null removes every pending runnable and message. A queued add request that
			// has not run yet is therefore dropped when the activity stops.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

}
