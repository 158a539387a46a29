/*
 * Helps the user find a BLE tag by signal strength. While the screen is resumed, readRssiRunnable
 * asks for an RSSI reading every 1500 ms and mGattUpdateReceiver gets each result or disconnect.
 * setTagScannedState averages the last three readings and getPercentage turns the average into a
 * 1–100 score between stored limits. getTagRange sorts that score into a range that picks the
 * icon, the text and the gap between sonar tones. The media player lives from onStart to onStop
 * and polling from onResume to onPause; onPause also saves the learned RSSI limits. When the tag
 * is connected to another device, only a static notice is shown, and neither polling nor the tone
 * is set up.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.BleScanUtility.TAG_RANGE;
import com.bririvel.gigatag.utils.BluetoothLeWrapper;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.List;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.entities.Circle;

/**
 * Class to manage the locate functionality.
 */
public class LocateTagActivity extends BaseActivity implements
OnAudioFocusChangeListener, OnClickListener {

	/**
	 * Intent extra holding a boolean; when true, onResume, onPause, onStart and onStop skip all
	 * RSSI and tone handling.
	 */
	public static final String BUNDLE_IS_TAG_CONNECTED_TO_OTHER_USER = "conx_user_name";

	private static final String TAG = "LocateTagActivity";

	private Handler handler;
	/**
	 * Delay in ms between RSSI read requests; readRssiRunnable reposts itself with it.
	 */
	private final static int REFRESH_COUNTER = 1500;

	// interface components
	private ImageView locateIcon;
	private TextView descriptionText;
	private TextView signalStrengthText;
	private TextView descriptionSubText;
	private TextView txtNoOfMembers;
	private ProgressBar progressBar;
	private ProgressBar memberCountProgressBar;
	private ToggleButton playPauseBtn;
	private RelativeLayout memberCountLayout;

	// helper tasks & variables
	private MediaPlayer mPlayer;

	private BleTag tag;
	/**
	 * The two readings before the current one, used for the three-sample average; they only move
	 * forward while the tag is in range.
	 */
	private int previousRssiValue;
	private int previousAverageRssiValue2;
	/**
	 * Weakest RSSI seen, seeded to -100 by setRssiRange; getPercentage only ever lowers it.
	 */
	private int disconnectRssiValue;
	private boolean isTagDisconnected;

	/**
	 * Static, so it outlives one activity instance; holds whether the tone was on before a pause
	 * or an out-of-range spell, so it can be restored.
	 */
	private static boolean rememberBtnState = false;
	/**
	 * Set by a transient audio focus loss; onResume then restores the toggle from rememberBtnState
	 * and clears it.
	 */
	private static boolean focusChanged = false;
	private TAG_RANGE previousTagRange;

	/**
	 * RSSI values are negative, so this keeps the minimum (weakest) reading, seeded from the tag's
	 * stored max in setRssiRange.
	 */
	private int highestTagRssiValue = 0;
	/**
	 * Keeps the maximum (strongest) reading, starting at -35; it is the zero point of the
	 * percentage scale.
	 */
	private int lowestTagRssiValue = -35;

	private AudioManager audioManager;

	/**
	 * Music stream volume saved before the toggle raises it, and put back when the toggle is
	 * turned off.
	 */
	private int userPreferredVolume;
	/**
	 * -1 means no tone, 0 means a continuous loop, and a positive value is the gap in ms between
	 * tones.
	 */
	private int loopingRate = -1;
	/**
	 * True while a delayed restart is queued, so playSound doesn't start a tone in the middle of a
	 * gap.
	 */
	private boolean toneGapPending;
	
	private boolean isTagConnectedToOtherDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_locate_tag, false);

		Intent agentIntent = getIntent();
		if (agentIntent != null) {
			tag = agentIntent.getParcelableExtra("tag");
			isTagConnectedToOtherDevice = agentIntent.getBooleanExtra(BUNDLE_IS_TAG_CONNECTED_TO_OTHER_USER, false);
		}

		// Stays disabled until handleGetCircleResponse has a circle to show.
		findViewById(R.id.member_count_rlayout).setEnabled(false); // disabling the layout

		// The same handler also runs the RSSI polling and the tone gaps, so
		// removeCallbacksAndMessages in onStop clears all of them.
		handler = new CloudCallbackHandler(this, wrapper);
			initializeLayoutComponents();
	}

	private void initializeLayoutComponents() {

		setTitle(R.string.title_locate);
		descriptionText = (TextView) findViewById(R.id.locate_description);
		locateIcon = (ImageView) findViewById(R.id.locate_icon);
		descriptionSubText = (TextView) findViewById(R.id.locate_sub_desc);
		progressBar = (ProgressBar) findViewById(R.id.locate_progres_bar);
		playPauseBtn = (ToggleButton) findViewById(R.id.play_pause_tone);
		txtNoOfMembers = (TextView) findViewById(R.id.txt_no_of_members);
		memberCountProgressBar = (ProgressBar) findViewById(R.id.member_count_progres_bar);
		memberCountLayout = (RelativeLayout) findViewById(R.id.member_count_rlayout);
		signalStrengthText = (TextView) findViewById(R.id.signal_strength_title);
		
		if (isTagConnectedToOtherDevice) { //TAG IS CONNECTED TO SOME OTHER DEVICE
			updateUIForConnectedToOtherDevice();
		} else {
			playPauseBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (audioManager == null)
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					if (isChecked) {

							int maxVolumePercentage = 80;

							// starts setting max volume for playing sound. 				
							int systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

							userPreferredVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

							// Sets the stream to 80% of its maximum, e.g. max 15 gives 80*15/100 =
							// 12.
							int newVolume = (int) ((maxVolumePercentage * systemMaxVolume) / 100);

							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, newVolume, 0);

							// The tone only starts once setTagScannedState has worked out a range.
							if (loopingRate != -1)
								playSound(loopingRate);
					} else {
						if (mPlayer != null) {
							// The saved volume is only put back when a player exists.
							mPlayer.pause();  // setting back the user preferred volume after playing sound.

							audioManager
							.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									userPreferredVolume, 0);
						}
					}
				}
			});
		}
	}
	
	private void updateUIForConnectedToOtherDevice(){
		
		locateIcon.setVisibility(View.VISIBLE);
		locateIcon.setImageResource(R.drawable.locate_immediate);
		descriptionText.setText(R.string.tag_connected_to_other_device);
		progressBar.setVisibility(View.INVISIBLE);
		playPauseBtn.setVisibility(View.INVISIBLE);
		// Falls back to a generic label when no friendly name of the other connection is stored.
		signalStrengthText.setText(new StringBuilder(getString(R.string.connected_to)).append(" ").append(StringUtils.isEmpty(tag.getMostRecentConnectionWithFriendlyName()) ? getString(R.string.other_device) : tag.getMostRecentConnectionWithFriendlyName()).toString());
		findViewById(R.id.locate_heading).setVisibility(View.INVISIBLE);
	}

	/**
	 * initialize media player
	 */
	private void initializeMediaPlayer() {

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Created on each onStart and released on onStop.
		mPlayer = MediaPlayer.create(this, R.raw.sonarsound);
		toneGapPending = false;

		setToneVolume();

		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(final MediaPlayer mp) {

				// The gap between tones is loopingRate ms, made by posting a delayed restart
				// from this callback. Nothing happens once the toggle is unchecked or the rate is 0
				// or -1.
				if (loopingRate > 0 && playPauseBtn.isChecked()) {
					if (mp.isPlaying())
						mp.pause();

					toneGapPending = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toneGapPending = false;
							// Restarts only if this is still the current player and the toggle is
							// still on.
							if (mp == mPlayer && playPauseBtn.isChecked()) {
								mp.start();
							}
						}
					}, loopingRate);
				}
			}
		});

	}

	/**
	 * Max audio stream volume set from here.
	 */
	private void setToneVolume() {

		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int systemMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mPlayer.setVolume(systemMaxVolume, systemMaxVolume);
		// Focus changes arrive in onAudioFocusChange; onPause gives the focus back.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);

	}

	@Override
	protected void onResume() {
		super.onResume();

        memberCountProgressBar.setVisibility(View.GONE);
		// Starts the member-count fetch through the handler only when the tag has circles.
		if (!StringUtils.isEmpty(tag.getCircles())) {
			handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID);
		} else {
			txtNoOfMembers.setText(getString(R.string.share_tag_network_error));
		}

		// Reloads the tag from the database by address, keeping circles and lost flag from the
		// intent copy. Both history slots are seeded with the stored RSSI so that the first
		// average isn't pulled toward zero.
		List<BleTag> tags = dbDataSource.getTags(tag.getgTagDefinition()
				.getBdAddr());

		if (!tags.isEmpty()) {
			BleTag temp = tags.get(0);
			temp.setCircles(tag.getCircles());
			temp.setIsLost(tag.isLost());
			tag = temp;
			previousRssiValue = tag.getRssi();
			previousAverageRssiValue2 = tag.getRssi();
		}
		
		if (!isTagConnectedToOtherDevice) { // NOT CONNECTED TO OTHER DEVICE
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.bririvel.gtag.ACTION_DATA_AVAILABLE");
			intentFilter.addAction("com.bririvel.gtag.ACTION_GATT_DISCONNECTED");

			// Registered and polling started (first read after 500 ms) under the same condition
			// that onPause uses to undo them.
			registerReceiver(mGattUpdateReceiver, intentFilter);
			// Initiate first READ RSSI command.
			handler.postDelayed(readRssiRunnable, 500);

			// setting correct tag scanned state.
			if (dbDataSource.getTagConnectionState(tag.getgTagDefinition()
					.getBdAddr()) != 111) {
				// Any connection state other than 111 is treated as disconnected and shown right
				// away as out of range.
				tag.setRssi(0);// RSSI Value zero means tag is disconnected.
				isTagDisconnected = true;
				setTagScannedState();
			} else {
				isTagDisconnected = false;
				// Connected but no reading yet: spinner shown and toggle blocked until the first
				// setTagScannedState.
				progressBar.setVisibility(View.VISIBLE);
				locateIcon.setVisibility(View.INVISIBLE);
				playPauseBtn.setClickable(false);
			}

			// Must run after the tag reload so the stored limits land on the current instance; it
			// also resets disconnectRssiValue.
			setRssiRange();
			String heading = String.format(
					getString(R.string.locate_my_gigatag),
					tag.getFriendlyName());
			((TextView) findViewById(R.id.locate_heading)).setText(heading);

			if (focusChanged) {
				playPauseBtn.setChecked(rememberBtnState);
				focusChanged = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!isTagConnectedToOtherDevice) { // NOT CONNECTED TO OTHER DEVICE
				handler.removeCallbacks(readRssiRunnable, null);
				unregisterReceiver(mGattUpdateReceiver);

				if (mPlayer != null) {
					mPlayer.pause();
				}

				// A pause caused by a transient focus loss doesn't overwrite the remembered state.
				if (!focusChanged && playPauseBtn.isChecked()) {
					rememberBtnState = playPauseBtn.isChecked();
				}

				if (playPauseBtn.isChecked()) {
					// Unchecking fires the toggle listener, which pauses the player and restores
					// the user's volume.
					playPauseBtn.setChecked(false);
				}

				if (audioManager != null) {
					audioManager.abandonAudioFocus(this);
				}

				// Saves the strongest reading, the weaker of stored and session max (stored -80,
				// session -90 saves -90), and the disconnect estimate.
				dbDataSource.updateTagRssiLimits(tag.getgTagDefinition()
						.getBdAddr(), lowestTagRssiValue,
						// Setting old maxRssi if current max value is smaller
						// from new max value.
						tag.getMaxRssi() > highestTagRssiValue ? highestTagRssiValue
								: tag.getMaxRssi(), tag.getActualMaxRssi());		
		}
	}

	/**
	 * Called after every broadcast and once from onResume; derives the range from tag.getRssi()
	 * and drives icon, text and tone.
	 */
	private synchronized void setTagScannedState() {

		// The first result replaces the waiting spinner and enables the toggle.
		if (!locateIcon.isShown()) {
			locateIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			playPauseBtn.setClickable(true);
		}

		TAG_RANGE currentTagRange = TAG_RANGE.OUT_OF_RANGE;
		int currentRssiPercentage = 0;

		// Zero RSSI means disconnected, so the range stays OUT_OF_RANGE with a score of 0.
		if (tag.getRssi() != 0) {// non-zero RSSI, Connected

			highestTagRssiValue = highestTagRssiValue > tag.getRssi() ? tag
					.getRssi() : highestTagRssiValue;
					lowestTagRssiValue = lowestTagRssiValue < tag.getRssi() ? tag
							.getRssi() : lowestTagRssiValue;

							// set current rssiPercentage value

							int averagedRssiValue = (tag.getRssi() + previousRssiValue + previousAverageRssiValue2) / 3;

							// The average feeding this uses integer division, e.g. readings -60,
							// -62 and -64 give -62.
							currentRssiPercentage = getPercentage(averagedRssiValue);

							currentTagRange = getTagRange(currentRssiPercentage);
		}

		// disabling playPauseBtn if tag out of range.
		if (currentTagRange == TAG_RANGE.OUT_OF_RANGE) {
			playPauseBtn.setClickable(false);
		} else if (previousTagRange == TAG_RANGE.OUT_OF_RANGE) {
			// Coming back into range restores the remembered toggle state once.
			playPauseBtn.setClickable(true);
			playPauseBtn.setChecked(rememberBtnState);
			rememberBtnState = false;
		}

		previousTagRange = currentTagRange;

		// Zero readings never enter the history, so previousRssiValue keeps the last in-range
		// value for setDisconnectRssiValue.
		if (currentTagRange != TAG_RANGE.OUT_OF_RANGE) {
			previousAverageRssiValue2 = previousRssiValue;
			previousRssiValue = tag.getRssi();
		}

		switch (currentTagRange) {

		case OUT_OF_RANGE:
			// A zero reading from a data broadcast leaves isTagDisconnected false, so nothing here
			// changes for it.
			if (isTagDisconnected) {
				setOutRangeUI(currentRssiPercentage);
				setDisconnectRssiValue();// updates relative disconnect value
				// into tag.ActualMax property

				if (mPlayer != null) {
					mPlayer.pause();
				}

				loopingRate = -1;
				if (playPauseBtn.isChecked()) {
					// Remembers that the tone was on so that it resumes when the tag is back in
					// range.
					rememberBtnState = true;
				}
				playPauseBtn.setChecked(false);// tag is out of range.
			}
			break;

		case RSSI_STEP_1:

			setInRangeUI(R.drawable.locate_immediate, R.color.green,
					R.string.tag_immediate_desc, currentRssiPercentage);
			// Continuous loop; the completion listener ignores a rate of 0.
			loopingRate = 0;
			if (mPlayer != null) {
				mPlayer.setLooping(true);
			}
			break;

		case RSSI_STEP_2:

			setInRangeUI(R.drawable.locate_near, R.color.green,
					R.string.tag_near_desc, currentRssiPercentage);
			// Farther steps give longer gaps: 400, 800, 1200 and 1600 ms.
			loopingRate = 400;
			break;

		case RSSI_STEP_3:

			setInRangeUI(R.drawable.locate_far, R.color.green,
					R.string.tag_near_desc, currentRssiPercentage);
			loopingRate = 800;
			break;

		case RSSI_STEP_4:

			setInRangeUI(R.drawable.locate_more_far, R.color.green,
					R.string.tag_far_desc, currentRssiPercentage);
			loopingRate = 1200;
			break;

		case RSSI_STEP_5:

			setInRangeUI(R.drawable.locate_nearly_outofrange,
					R.color.red, R.string.tag_far_desc,
					currentRssiPercentage);

			loopingRate = 1600;
			break;

		default:
			break;
		}

		if (playPauseBtn.isChecked()) {
			// Leaving step 1 turns looping off so that completion fires and the gap applies.
			if (loopingRate > 0 && mPlayer.isLooping()) {
				mPlayer.setLooping(false);
			}
			playSound(loopingRate);
		}
	}// setTagScannedState()

	private void playSound(int loopingRateValue) {

		loopingRate = loopingRateValue;
		// While a gap is pending, the queued restart will start the tone instead.
		if (!toneGapPending)
			mPlayer.start();

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			// Lost focus for an unbounded amount of time: stop playback
			playPauseBtn.setChecked(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Lost focus for a short time; playback state is restored on resume
			focusChanged = true;
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!isTagConnectedToOtherDevice) { // NOT CONNECTED TO OTHER DEVICE
				// Under the same condition that onStop uses to release the player.
				initializeMediaPlayer();		
		}

		Analytics.sendScreenView(((GtagApplication) getApplication()),
				getString(R.string.name_locate_screen));
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!isTagConnectedToOtherDevice) { // NOT CONNECTED TO OTHER DEVICE
				releaseMediaPlayer();
		}

		// clean up the handler
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Function to release media player
	 */
	private void releaseMediaPlayer() {
		if (mPlayer != null) {
			// Nulled so the null checks elsewhere skip the released player.
			mPlayer.release();
			mPlayer = null;
		}
	}

	// BroadcastReceiver for receiving from BluetoothLeService
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			// Broadcasts for other tag addresses are ignored.
			if (tag
					.getgTagDefinition()
					.getBdAddr()
					.equals(intent
							.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"))) {

				if ("com.bririvel.gtag.ACTION_DATA_AVAILABLE".equals(action)) {
					// A missing extra gives 0, which setTagScannedState reads as a disconnect.
					int rssi = intent
							.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0);

					tag.setRssi(rssi);
					isTagDisconnected = false;
				} else if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED"
						.equals(action)) {

					tag.setRssi(0);
					isTagDisconnected = true;
				}

				setTagScannedState();
			}
		}
	};

	private Runnable readRssiRunnable = new Runnable() {
		@Override
		public void run() {
			// The result arrives later as an ACTION_DATA_AVAILABLE broadcast; the runnable keeps
			// rescheduling itself until onPause or onStop removes it.
			BluetoothLeWrapper.getInstance().readRSSI(
					tag.getgTagDefinition().getBdAddr());

			handler.postDelayed(this, REFRESH_COUNTER);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The edit item is only shown when groupName is empty.
		if (StringUtils.isEmpty(groupName)) {
			getMenuInflater().inflate(R.menu.menu_edit, menu);
			menu.findItem(R.id.action_edit).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void setInRangeUI(int resIdForIcon, int resIdForTextColor,
			int resIdTextValue, int signalStrength) {
		locateIcon.setImageResource(resIdForIcon);
		descriptionText.setText(resIdTextValue);
		descriptionSubText.setTextColor(getResources()
				.getColor(resIdForTextColor));
		descriptionSubText.setText("" + signalStrength);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (tag != null && item.getItemId() == R.id.action_edit) {
			Analytics.sendEvent((GtagApplication) getApplication(),
					"UserAction",
					"Select",
					getString(R.string.event_edit_tag_locate), (long) 1);
			goToEditPage(tag);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The bounds overlap, so in effect scores above 65 give step 1, 38–65 step 2, 21–37 step 3,
	 * 6–20 step 4, and 5 or less step 5. Scores are always 1–100, so OUT_OF_RANGE never comes from
	 * here.
	 */
	private TAG_RANGE getTagRange(int rssiPercentage) {
		TAG_RANGE tagRange = TAG_RANGE.OUT_OF_RANGE;

		if (rssiPercentage > 65) {
			tagRange = TAG_RANGE.RSSI_STEP_1;

		} else if (rssiPercentage < 67 && rssiPercentage > 37) {
			tagRange = TAG_RANGE.RSSI_STEP_2;

		} else if (rssiPercentage < 39 && rssiPercentage > 20) {
			tagRange = TAG_RANGE.RSSI_STEP_3;

		} else if (rssiPercentage < 22 && rssiPercentage > 5) {
			tagRange = TAG_RANGE.RSSI_STEP_4;

		} else {
			tagRange = TAG_RANGE.RSSI_STEP_5;
		}

		return tagRange;
	}

	/**
	 * Scales a reading between the strongest reading (100%) and an estimated disconnect point
	 * (0%). For example, strongest -40, disconnect point -90 and reading -65 give (1 - 25/50)*100
	 * = 50.
	 */
	private int getPercentage(int rssiValue) {

		disconnectRssiValue = disconnectRssiValue < rssiValue ? disconnectRssiValue
				: rssiValue;

		float highestPossibleRssiValue = 0;

		// This TAG value is being set while disconnecting the bluetooth
		// recently.
		if (tag.getActualMaxRssi() != 0) {

			// With a stored disconnect estimate, the endpoint is the integer average of its
			// magnitude and the weakest reading's whenever the weaker of weakest and
			// disconnectRssiValue is below it; e.g. -90 and -80 give 85.
			int tempHighestRssiValue = highestTagRssiValue < disconnectRssiValue ? highestTagRssiValue
					: disconnectRssiValue;

			if (tempHighestRssiValue < tag.getActualMaxRssi()) { // average

				highestPossibleRssiValue = (Math.abs(highestTagRssiValue) + Math
						.abs(tag.getActualMaxRssi())) / 2;

			} else {
				highestPossibleRssiValue = tag.getActualMaxRssi();
			}

			Log.e(TAG, "Using average " + highestPossibleRssiValue);

		} else {
			// Without a stored estimate, the weakest value seen, at most -100, is the endpoint.
			highestPossibleRssiValue = disconnectRssiValue;
			Log.e(TAG, "Using 100 " + highestPossibleRssiValue);
		}

		float absoluteRssiValue = Math
				.abs(rssiValue) - Math.abs(lowestTagRssiValue);
		float absoluteRelativeDisconnectValue = Math
				.abs(highestPossibleRssiValue)
				- Math.abs(lowestTagRssiValue);

		int rssiValuePercentage = (int) ((1 - (absoluteRssiValue / absoluteRelativeDisconnectValue)) * 100);

		// Clamped to 1..100; e.g. a reading stronger than lowestTagRssiValue would give above 100.
		if (rssiValuePercentage < 1) {
			rssiValuePercentage = 1;
		}

		if (rssiValuePercentage > 100) {
			rssiValuePercentage = 100;
		}

		return rssiValuePercentage;
	}

	private void setOutRangeUI(int signalStrength) {
		locateIcon.setImageResource(R.drawable.locate_outofrange);
		descriptionText.setText(R.string.tag_out_of_range_desc);
		descriptionSubText.setTextColor(getResources().getColor(
				R.color.dark_grey));
		descriptionSubText.setText("" + signalStrength);
	}

	private void setRssiRange() {

		dbDataSource.getRssiLimits(tag); // Setting Value on tag instance

		highestTagRssiValue = tag.getMaxRssi();

		// Seeds the weakest value; getPercentage only lowers it from here.
		disconnectRssiValue = -100;// setting disconnectRssiValue to be that
		// large

	}

	/**
	 * Records the last in-range reading as where the tag dropped out, averaged with the stored
	 * value (e.g. -88 and -92 give -90). A disconnect while Bluetooth is off leaves it unchanged.
	 */
	private void setDisconnectRssiValue() {

		if (!BleScanUtility.isBluetoothEnabled(LocateTagActivity.this)) {
			Log.d(TAG, "Bluetooth turned off. Disconnect value NOT updated");

		} else if (tag.getActualMaxRssi() != 0 && previousRssiValue != 0) {

			Log.e(TAG, "Disconnect Average" + previousRssiValue);

			tag.setActualMaxRssi((tag.getActualMaxRssi() + previousRssiValue) / 2);
		} else {
			Log.e(TAG, "Disconnect 1st value" + previousRssiValue);
			tag.setActualMaxRssi(previousRssiValue);
		}
	}

	/**
	 * REQUEST_GET_CIRCLE_FOR_ID starts the cloud fetch and RESPONSE_GET_CIRCLE_FOR_ID shows the
	 * result; cloudUtils is built with this handler.
	 */
	private class CloudCallbackHandler extends Handler {
		private CloudTagUtils cloudUtils;

		public CloudCallbackHandler(Activity ctx, GAWrapper serviceWrapper) {
			cloudUtils = new CloudTagUtils(ctx, this, serviceWrapper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID:
				memberCountProgressBar.setVisibility(View.VISIBLE);
				cloudUtils.getMembersFromCloud(tag);
				break;

			case CloudTagUtils.RESPONSE_GET_CIRCLE_FOR_ID:
				handleGetCircleResponse(msg);
				break;

			default:
				Log.d(LocateTagActivity.this.getClass().getName(),
						"CloudCallbackHandler : inside default case");
				break;
			}

		}

		private void handleGetCircleResponse(Message msg) {

			memberCountProgressBar.setVisibility(View.GONE);

			// arg1 carries the API status code and obj the Circle.
			if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
				Circle circle = (Circle) msg.obj;
				if (circle != null) {
					findViewById(R.id.member_count_rlayout).setEnabled(true); // enabling the layout
					memberCountLayout.setVisibility(View.VISIBLE);
					memberCountLayout.setOnClickListener(LocateTagActivity.this);
					txtNoOfMembers.setText(StringUtils.getShareMemberCountString(
							LocateTagActivity.this,
							BackendUtil.getMemberCountForACircle(circle)));
				}
			} else {
				// On a failed status the member row is hidden; on OK with a null circle, nothing
				// changes.
				memberCountLayout.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onClick(View v) {

		// Opens the shared member list, passing the tag under the same "tag" key this activity
		// reads.
		if (v.getId() == R.id.member_count_rlayout) {

			Intent intent = new Intent(LocateTagActivity.this, SharedTagListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("tag", tag);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}
}
