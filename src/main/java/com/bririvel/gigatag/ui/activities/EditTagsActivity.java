/*
 * Edits one BleTag that arrives as the "tag" intent extra. onCreate fills the form from the tag
 * and then attaches listeners. Saving validates the name, writes the form back into the tag, and
 * either stores it locally and finishes or sends it to the cloud first. Cloud work (update,
 * delete, mark as lost) goes as Message objects through a TagHandler, which is created in onStart
 * and has its queue cleared in onStop. The handler's CloudTagUtils is given that same handler, and
 * the RESPONSE cases handle replies that arrive on it. The tag, tagDef and progress fields are
 * shared across these steps.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.NotificationUtils;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;

/**
 * Screen for editing a single tag's name, image, ringtone, range notifications, vibration and
 * volume override, with delete and lost/found actions.
 */
public class EditTagsActivity extends BaseActivity {

	/** Tag object to be edited */
	private BleTag tag;

	/** handler to communicate with the server thread */
	private Handler handler;

	/** Edit text where user can update his tag name */
	private EditText fnEditText;

	/** Button using which user can mark tag as lost */
	private Button markAsLostBtn;

	/** Progress dialog to indicate ongoing server actions */
	private ProgressDialog progress;

	/** Original GTagDefinition, kept aside while the tag is sent to the cloud */
	private GTagDefinition tagDef;

	/** Temporary variables */
	private SeekBar volumeLevel;
	/**
	 * Controls and flags shared between the setup, save and analytics steps.
	 */
	private Switch overrideSoundSwitch;
	private View volumeLayout;
	private View vibrateInfo;
	private View volumeCautionText;
	/**
	 * Set from the range switches in saveUpdates and later sent as 1 or 0 analytics values in
	 * updateTagAndFinish.
	 */
	private boolean isInRangeEnabled;
	private boolean isOutRangeEnabled;
	private ImageView tagImageView;
	/**
	 * Friendly name as it was when the screen opened; isTagFriendlyNameNotEdited compares the
	 * saved name against it to decide whether a cloud update is needed.
	 */
	private String tempTagFriendlyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setActivityLayoutwithSideDrawer(R.layout.activity_edit_tag, false);
		KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
		dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_edit_g_tag));

		/* Get the intent and get the tag object */
		Intent intent = getIntent();
		if (intent != null) {
			// The tag is read before the views are filled, because setInitialStateOfElements reads
			// every initial value from it.
			tag = intent.getParcelableExtra("tag");
			tempTagFriendlyName = tag.getFriendlyName();
		}

		/* Initialize data to layout elements */
		initializeLayoutComponents();
		// Depends on the view fields assigned by initializeLayoutComponents, so the order of these
		// two calls matters.
		setInitialStateOfElements();

		// Listeners are attached after the initial setChecked and setProgress calls, so filling
		// the form does not fire them; that is why the visibility helpers are called explicitly
		// during setup.
		setupListeners();
	}

	private void initializeLayoutComponents() {
		setTitle(R.string.title_edit_tag);
		this.fnEditText = (EditText) findViewById(R.id.edit_friendly_name);
		this.volumeLevel = (SeekBar) findViewById(R.id.volume_level_seekbar);
		this.overrideSoundSwitch = (Switch) findViewById(R.id.priority_mode_chk);
		this.volumeLayout = findViewById(R.id.volume_layout);
		this.vibrateInfo = findViewById(R.id.vibrate_limit_info);
		this.tagImageView = (ImageView) findViewById(R.id.tag_icon);
		this.volumeCautionText = findViewById(R.id.volume_caution_text);
	}

	private void setInitialStateOfElements() {
		/* Get the GTag data and fill the fields */

		if (this.tag != null) {
			// An RSSI of 0 is treated as out of range and picks the out_of_range drawable; any
			// other value picks immediate.
			if (this.tag.getRssi() == 0) {
				ImageUtil.setCustomImage(this.tagImageView, false, R.drawable.out_of_range,
						this.tag.getgTagDefinition().getBdAddr());
			} else
				ImageUtil.setCustomImage(this.tagImageView, true, R.drawable.immediate,
						this.tag.getgTagDefinition().getBdAddr());

			/* Set the friendly name of the Tag */
			this.fnEditText.setText(this.tag.getFriendlyName());

			/* Set the selected ringtone */
			String name = NotificationUtils.getCurrentRingtone(this, tag.getSelectedTone());
			// An empty ringtone name shows the default label and logs a statistics event (see
			// displaySelectedRingtone).
			displaySelectedRingtone(name);

			/* Set the saved preferences */
			int rangeSettings = tag.getRangeSettings();

			/* Set initial state of Enter in range checkbox */
			((Switch) findViewById(R.id.enter_in_range_chkbox)).setChecked(this.tag.isEnterActive());

			/* Set initial state of Exit from range checkbox */
			((Switch) findViewById(R.id.enter_offline_range_chkbox)).setChecked(this.tag.isLeaveActive());

			/* Set initial state of Vibrate checkbox */
			boolean isEnabled = NotificationUtils.isVibrateEnabled(rangeSettings);
			((CheckBox) findViewById(R.id.vibrate_chk)).setChecked(isEnabled);
			// The vibrate info text must match the restored checkbox state, because the checkbox
			// listener is not yet attached.
			setVibrateInfoTextVisibility(isEnabled);

			/* Set initial state of extra options if enabled */
			isEnabled = NotificationUtils.isOverridePriorityModeEnabled(rangeSettings);
			overrideSoundSwitch.setChecked(isEnabled);
			setVolumeLayoutVisibility(isEnabled);
			// A stored volume of -1 means none was saved, so the seek bar keeps its layout
			// default.
			if (tag.getVolumeLevel() != -1) {
				volumeLevel.setProgress(tag.getVolumeLevel());
			}

			// Reads the bar's actual progress, so the caution text is correct whether or not a
			// volume was restored.
			setVolumeCautionVisibility(volumeLevel.getProgress());

			// The name can be edited only by the tag's owner, or for a tag whose sync status is
			// UNREGISRETED.
			this.fnEditText.setEnabled(BackendUtil.isCurrentUser(prefs, this.tag.getOid())
					|| this.tag.getSynStatus().equals(BleTag.STATE.UNREGISRETED));
			this.markAsLostBtn = (Button) findViewById(R.id.mark_as_lost_btn);
			// The lost button is hidden here, but its text is still set so it is correct if
			// onMarkAsLostBtnClick is used from the layout.
			this.markAsLostBtn.setVisibility(View.GONE);
			setMarkAsLostButtonText();
		}
	}

	private void setupListeners() {
		findViewById(R.id.edit_save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUpdatedTag();
			}
		});

		findViewById(R.id.select_ringtone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tag != null) {
					NotificationUtils.selectRingtone(EditTagsActivity.this, tag.getSelectedTone());
				}
			}
		});

		tagImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts image selection for this tag's address; the picked and cropped results
				// come back through onActivityResult.
				ImageUtil.requestForCustomImage(EditTagsActivity.this, tag.getgTagDefinition().getBdAddr());
			}
		});

		((CheckBox) findViewById(R.id.vibrate_chk)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setVibrateInfoTextVisibility(isChecked);
			}
		});

		overrideSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setVolumeLayoutVisibility(isChecked);
			}
		});

		volumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// ignore
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// ignore
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setVolumeCautionVisibility(progress);
			}
		});
	}

	/*
	 * This method deletes the tag contained in the Intent extra. Shows a
	 * confirmation dialog to avoid accidental deletions
	 */
	private void deleteConfirmationDialog() {
		ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
		// The confirmation text depends on groupName: with no group it is a plain delete,
		// otherwise deletion from the group.
		if (StringUtils.isEmpty(this.groupName)) {
			infoDialog.setResourcesForDialog(getString(R.string.delete_tag_title), getString(R.string.delete_tag_msg));
		} else {
			infoDialog.setResourcesForDialog(getString(R.string.delete_tag_title),
					getString(R.string.delete_tag_from_group_msg));
		}

		class DeleteConfirmationListener implements ConfirmDialogFragment.OnUserConfirmationListener {

			@Override
			public void onUserClickYes() {
				// Unregistered tags are only deleted on the device; every other status first needs
				// a cloud request and a network connection.
				if (tag.getSynStatus() != BleTag.STATE.UNREGISRETED) {
					if (hasConnection(EditTagsActivity.this)) {
						showProgressDialog();

						Message msg = new Message();
						// 2001: remove device from cloud, 1011: decline invitation or delete circle
						msg.what = (BackendUtil.isCurrentUser(prefs, tag.getOid()) || StringUtils.isEmpty(tag
								.getCircles())) ? CloudTagUtils.REQUEST_DELETE_TAG
								: CloudTagUtils.REQUEST_DELETE_CIRCLE;
						msg.obj = tag;
						// TagHandler turns this request into a CloudTagUtils call; the answer
						// returns as RESPONSE_DELETE_TAG, which hides the progress dialog.
						handler.sendMessage(msg);

					} else {

						InfoDialogFragment noTagInfoDialog = new InfoDialogFragment();
						noTagInfoDialog.setResourcesForDialog(getString(R.string.error),
								getString(R.string.share_tag_network_error));
						noTagInfoDialog.show(getFragmentManager(), "info");

					}
				} else {
					// No cloud call here, so no progress dialog is shown.
					deleteTag(tag);
				}
			}

			@Override
			public void onUserClickNo() {
			}
		}

		infoDialog.setOnUserConfirmationListener(new DeleteConfirmationListener());
		// Not cancelable, so the dialog closes only through Yes or No.
		infoDialog.setCancelable(false);
		try {
			infoDialog.show(getFragmentManager(), "info");
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 12345: ringtone picker result
		if (tag != null && requestCode == NotificationUtils.ACTIVITY_RESULT_CODE) {
			if (data != null) {
				String selectedRingtone = NotificationUtils.updateSelectedRingtone(this, resultCode, data, tag);
				displaySelectedRingtone(selectedRingtone);
			}
		}
		// Image flow in two steps: a picked image is sent on to cropping, and the cropped result
		// is shown using the in-range flag from the tag's RSSI.
		try {
			if (resultCode == RESULT_OK) {
				if (ImageUtil.isImageReceived(requestCode)) {
					ImageUtil.requestToCropImage(this, data);
				} else if (ImageUtil.isCroppedImageReceived(requestCode)) {

					ImageUtil.setCustomImage(tagImageView, ImageUtil.getImageFromResult(data, this),
							tag.getRssi() != 0 ? true : false);
				}
			} else if (resultCode == 8946048) { // request to restore the default image
				ImageUtil.removeImage(tagImageView, tag.getgTagDefinition().getBdAddr(),
						(tag.getRssi() == 0) ? R.drawable.out_of_range : R.drawable.immediate);
			}
		} catch (Exception e) {
			Log.e("Error", "Unable to set thumbnail", e);
		}
	}

	private void saveUpdates() {

		if (this.tag != null) {

			// Runs before any path that reaches updateTagAndFinish, which saves the image by the
			// tag's address.
			ImageUtil.checkIfTagImageIsSetForView(tagImageView);

			/* Save the Selected notification options */
			if (StringUtils.isEmpty(fnEditText.getText().toString())) {
				this.tag.setFriendlyName(getString(R.string.unknown_tag));
			} else
				this.tag.setFriendlyName(fnEditText.getText().toString().trim());

			this.isInRangeEnabled = ((Switch) findViewById(R.id.enter_in_range_chkbox)).isChecked();
			this.isOutRangeEnabled = ((Switch) findViewById(R.id.enter_offline_range_chkbox)).isChecked();
			boolean vibrate = ((CheckBox) findViewById(R.id.vibrate_chk)).isChecked();
			boolean overridePriorityMode = ((Switch) findViewById(R.id.priority_mode_chk)).isChecked();

			// All four notification options are packed into one integer; setInitialStateOfElements
			// later reads vibrate and priority mode back from it through NotificationUtils.
			int rangeSettings = NotificationUtils.getIntegerForNotificationSettings(isInRangeEnabled, isOutRangeEnabled,
					vibrate, overridePriorityMode);
			this.tag.setRangeSettings(rangeSettings);
			this.tag.setVolumeLevel(volumeLevel.getProgress());

			// Only a renamed tag by a registered user goes to the cloud. Changing only the
			// ringtone, volume or switches saves locally and finishes at once.
			if (new OptionalLoginUtil(this).isNonRegisteredUser() || isTagFriendlyNameNotEdited()) {
				updateTagAndFinish(tag);
			}
			/* Backend call to update the tag information */
			else if (hasConnection(this)) {

				showProgressDialog();
				// The definition is detached before the tag is sent and kept in tagDef;
				// handleUpdateResponse puts it back before the tag is saved locally.
				this.tagDef = this.tag.getgTagDefinition();
				this.tag.setgTagDefinition(null);

				Message msg = new Message();
				msg.what = CloudTagUtils.REQUEST_UPDATE_TAG;
				msg.obj = this.tag;
				this.handler.sendMessage(msg);
			} else {
				// Offline edits are marked EDIT_UNSYNCED so the change is still stored locally and
				// flagged as not yet in the cloud.
				this.tag.setSyncStatus(BleTag.STATE.EDIT_UNSYNCED);
				updateTagAndFinish(tag);
			}
		}
	}

	private void updateTagAndFinish(BleTag tag) {

		/* Update the local database */
		if (this.dbDataSource.updateTagEntry(tag) == -1) {
			Log.e("", "Error while editing the tag name in database");
		}

		// Needs a non-null gTagDefinition for the address, which is why handleUpdateResponse
		// restores it before calling here.
		boolean imageStatus = ImageUtil.saveImageForTag(tag.getgTagDefinition().getBdAddr());
		if (imageStatus) {
			Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select",
					getString(R.string.event_tag_image_set), 0L);
		}
		// Sent on every save path, including offline and failed updates, with 1 for enabled and 0
		// for disabled.
		Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
				getString(R.string.event_in_range_notification), isInRangeEnabled == true ? (long) 1 : 0);
		Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
				getString(R.string.event_out_range_notification), isOutRangeEnabled == true ? (long) 1 : 0);

		// Ends the screen after every successful local save, whether or not the cloud update
		// succeeded.
		EditTagsActivity.this.finish();
	}

	private void displaySelectedRingtone(String name) {
		// An empty or missing name means no tone was chosen, so the default label is shown.
		if (StringUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.selected_ringtone_title)).setText(R.string.default_str);
			Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
					getString(R.string.event_no_tone_selected), (long) 1);
		} else {
			((TextView) findViewById(R.id.selected_ringtone_title)).setText(name);
		}
	}

	private void saveUpdatedTag() {

		// The trimmed name is used for both the empty check and the duplicate check.
		String newTagName = this.fnEditText.getText().toString().trim();

		if (StringUtils.isEmpty(newTagName)) {
			InfoDialogFragment infoDialog = new InfoDialogFragment();
			infoDialog.setResourcesForDialog(getString(R.string.INFO), getString(R.string.empty_tag_name), 0, null);
			infoDialog.setCancelable(false);
			infoDialog.show(getFragmentManager(), "info");
		} else if (this.tag.getFriendlyName().equals(newTagName) == false
				&& this.dbDataSource.checkIfTagWithSimilarNameIsAlreadyAdded(newTagName) == true) {
			InfoDialogFragment infoDialog = new InfoDialogFragment();
			infoDialog.setResourcesForDialog(getString(R.string.error), getString(R.string.tag_name_already_exists), 0,
					null);
			infoDialog.setCancelable(false);
			infoDialog.show(getFragmentManager(), "info");
		} else {
			saveUpdates();
		}
	}

	/**
	 * Calling the method for google analytics & instantiating the handler
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenView((GtagApplication) getApplication(), getString(R.string.name_edit_tag));
		// A new handler is made on every start, with the wrapper the base activity provides; the
		// request methods need it before they can send messages.
		this.handler = new TagHandler(this, wrapper);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops queued requests and responses so none are handled while the screen is stopped.
		this.handler.removeCallbacksAndMessages(null);
	}

	private void setVolumeCautionVisibility(int volumeLevel) {
		// Progress 10 or higher shows the caution text: 9 hides it and 10 shows it.
		volumeCautionText.setVisibility(volumeLevel >= 10 ? View.VISIBLE : View.GONE);
	}

	private void setVibrateInfoTextVisibility(boolean isChecked) {
		this.vibrateInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	private void setVolumeLayoutVisibility(boolean isChecked) {
		volumeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	/**
	 * 2 Methods to manage action items of action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when there is no group; it then hides edit and shows delete,
		// so inside a group this screen adds no items.
		if (StringUtils.isEmpty(this.groupName)) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.menu_edit, menu);
			MenuItem edit = menu.findItem(R.id.action_edit);
			edit.setVisible(false);
			MenuItem delete = menu.findItem(R.id.action_delete);
			delete.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) {
			deleteConfirmationDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showProgressDialog() {
		// A new dialog is made on each call; hideProgressDialog dismisses the current one and
		// clears the field.
		this.progress = new ProgressDialog(EditTagsActivity.this);
		this.progress.setIndeterminate(true);
		this.progress.setMessage(getString(R.string.please_wait));
		this.progress.setCancelable(false);
		try {
			this.progress.show();
		} catch (WindowManager.BadTokenException e) {
			Log.getStackTraceString(e);
		}
		// Not cancelable, so the dialog stays until a RESPONSE case in TagHandler hides it.
		this.progress.setCancelable(false);
	}

	private void hideProgressDialog() {
		// The null and isShowing checks let every response case call this even when no dialog was
		// shown.
		if (this.progress != null && this.progress.isShowing()) {
			this.progress.dismiss();
			this.progress = null;
		}
	}

	public void deleteTag(BleTag tag) {
		// Removes the tag from the device and the local store through dbDataSource.
		BleScanUtility.deleteAndDisconnectTagFromDevice(this, tag, this.dbDataSource);
		Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select",
				getString(R.string.event_delete_tag), (long) 1);

		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		// CLEAR_TOP returns to an existing home screen and closes the activities above it,
		// including this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Checks if the tag friendly name is edited or not
	 * 
	 * @return true if tag is not eddited
	 */
	private boolean isTagFriendlyNameNotEdited() {
		// Compares the name set in saveUpdates with the name captured in onCreate; true means the
		// tag can be saved without a cloud call.
		return this.tempTagFriendlyName.equals(this.tag.getFriendlyName());
	}

	/**
	 * Method called from the Activity layout on the click of Mark as lost
	 * button.
	 * 
	 * @param view
	 */
	public void onMarkAsLostBtnClick(View view) {
		// Stops early with a generic error dialog when shouldBackendCallBeMade returns false.
		if (BackendUtil.shouldBackendCallBeMade(this) == false) {
			Log.e("", ">>>>>>> Tag lost -- Error == NO NETWORK or UNREGISTERED USER");
			StringUtils.showGenericApiErrorDialog(this);
			return;
		}
		Log.e("", ">>>>>>>> lost");
		Message msg = new Message();
		msg.what = CloudTagUtils.REQUEST_MARK_AS_LOST;
		// The lost flag is flipped before the server answers; handleMarkAsLostErrorScenario flips
		// it back if the request fails.
		this.tag.setIsLost(!this.tag.isLost());
		this.tag.setLossDate(new Date(System.currentTimeMillis()));
		msg.obj = this.tag;
		this.handler.sendMessage(msg);
	}

	private void handleMarkAsLostResponse(Message msg) {
		// Only an OK status keeps the new flag; any other status undoes it.
		if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
			// mark tag as lost
			Log.e("", ">>>>>>> Tag marked as lost");
			setMarkAsLostButtonText();
		} else {
			Log.e("", ">>>>>>> Tag lost -- Error " + msg.arg1);
			handleMarkAsLostErrorScenario();
		}
	}

	private void handleMarkAsLostErrorScenario() {
		// Reverts the flag flipped in onMarkAsLostBtnClick, so the tag and button text match the
		// server state again.
		this.tag.setIsLost(!this.tag.isLost());
		StringUtils.showGenericApiErrorDialog(this);
		setMarkAsLostButtonText();
	}

	private void setMarkAsLostButtonText() {
		// Shows "found" for a lost tag and "mark as lost" otherwise.
		this.markAsLostBtn.setText(this.tag.isLost() ? R.string.tag_found : R.string.mark_as_lost);
	}

	/**
	 * Runs on the main thread. REQUEST cases start CloudTagUtils calls; RESPONSE cases hide the
	 * progress dialog and act on the status in arg1.
	 */
	private class TagHandler extends Handler {

		private CloudTagUtils cloudUtils;

		public TagHandler(Activity ctx, GAWrapper wrapper) {
			// CloudTagUtils gets this handler, which is how the RESPONSE messages reach
			// handleMessage.
			this.cloudUtils = new CloudTagUtils(ctx, this, wrapper);
		}

		@Override
		public void handleMessage(Message msg) {
			BleTag tempBleTag;
			switch (msg.what) {

			case CloudTagUtils.RESPONSE_DELETE_TAG: // delete tag response
				hideProgressDialog();
				handleDeleteTagResponse(msg);
				break;

			case CloudTagUtils.REQUEST_DELETE_TAG: // remove device from cloud
				this.cloudUtils.removeDeviceFromCloud((BleTag) msg.obj);
				break;

			case CloudTagUtils.REQUEST_DELETE_CIRCLE: // decline invitation or delete circle
				tempBleTag = (BleTag) msg.obj;
				// Only the first circle in the tag's list is passed, together with the request and
				// response codes to use.
				this.cloudUtils.declinePendingInvitationOrDeleteCircle(tempBleTag.getCircles().get(0), tempBleTag,
						CloudTagUtils.REQUEST_DELETE_CIRCLE, CloudTagUtils.RESPONSE_DELETE_TAG);
				break;

			case CloudTagUtils.RESPONSE_UPDATE_TAG: // edit tag response
				hideProgressDialog();
				handleUpdateResponse(msg);
				break;

			case CloudTagUtils.REQUEST_UPDATE_TAG: // edit tag
				this.cloudUtils.updateTagToCloud((BleTag) msg.obj);
				break;

			case CloudTagUtils.REQUEST_MARK_AS_LOST: // mark tag as lost
				// The dialog is shown here for mark-as-lost; for update and delete the caller
				// shows it before sending.
				showProgressDialog();
				this.cloudUtils.markTagAsLost((BleTag) msg.obj);
				break;
			case CloudTagUtils.RESPONSE_MARK_AS_LOST: // mark tag as lost response
				hideProgressDialog();
				handleMarkAsLostResponse(msg);
				break;

			default:
				Log.d(EditTagsActivity.this.getClass().getName(), "handler :Inside default case");
				break;
			}
		}

		private void handleUpdateResponse(Message msg) {

			BleTag gtag = (BleTag) msg.obj;
			// Restores the definition detached in saveUpdates, which updateTagAndFinish needs for
			// the tag's address.
			gtag.setgTagDefinition(tagDef);

			if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
				gtag.setSyncStatus(BleTag.STATE.SYNCED);
			} else if (msg.arg1 == ApiStatusCode.NOT_FOUND.getStatusCode()
					|| msg.arg1 == ApiStatusCode.FORBIDDEN.getStatusCode()) {
				StringUtils.showGenericApiErrorDialog(EditTagsActivity.this);
				return;
			} else {
				// Any other failure still saves the edit locally, marked EDIT_UNSYNCED.
				gtag.setSyncStatus(BleTag.STATE.EDIT_UNSYNCED);
			}
			updateTagAndFinish(gtag);
		}

		private void handleDeleteTagResponse(Message msg) {

			if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
				/* Success response from server */
				BleTag receivedTag = (BleTag) msg.obj;

				// The sync status is set to ADD_UNSYNCED before the tag is
				// deleted from the device.
				receivedTag.setSyncStatus(BleTag.STATE.ADD_UNSYNCED);
				// Also opens the home screen (see deleteTag).
				deleteTag(receivedTag);

			} else {
				// Error response
				InfoDialogFragment infoDialog = new InfoDialogFragment();
				infoDialog
						.setResourcesForDialog(getString(R.string.error), getString(R.string.delete_tag_error), 0, null);
				infoDialog.setCancelable(false);
				try {
					infoDialog.show(getFragmentManager(), "info");
				} catch (Exception e) {
					Log.getStackTraceString(e);
				}
			}
		}
	}
}
