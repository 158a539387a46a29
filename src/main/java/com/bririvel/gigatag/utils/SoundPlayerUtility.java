package com.bririvel.gigatag.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * This utility plays tones even when device is in silent mode
 * 
 * 
 */
public class SoundPlayerUtility implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Priority stream id. The stream type defined below can be played even if
	 * the ringer volume has been set to 0.
	 */
	public static final int STREAM_TYPE_PRIORITY = AudioManager.STREAM_MUSIC;

	public static final String TAG = SoundPlayerUtility.class.getSimpleName();

	// Singleton instance
	private static SoundPlayerUtility instance;

	// Media player
	private MediaPlayer mPlayer;

	// User defined volume for playing media under priority mode
	private int userVolume = -1;

	// Half of the maximum stream volume for priority type
	private int halfStreamVolume = -1;

	// Audio manager
	private AudioManager audioManager;

	/**
	 * Plays a sound using ringtone uri.
	 * 
	 * @param context
	 *            -context
	 * @param ringtoneUri
	 *            uri of the ringtone.
	 * @param volume
	 *            volume at which the sound has to played
	 * @throws IllegalStateException
	 *             Throws when cannot play the sound.
	 */
	public synchronized void playSound(Context context, Uri ringtoneUri,
			int volume) throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {

		Log.d(TAG, "Play sound");

		try {

			// A new player is created after onCompletion releases and clears the old one.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}

			// The user's volume is captured only when nothing is playing. Overlapping sounds
			// therefore keep the volume from before the first one for the later restore.
			if (mPlayer.isPlaying()) {
				Log.d(TAG, "isplaying -- stop");

				mPlayer.stop();
			} else {

				userVolume = audioManager.getStreamVolume(STREAM_TYPE_PRIORITY);

				Log.d(TAG, "isplaying -- reset " + userVolume);
			}

			mPlayer.reset();
			mPlayer.setAudioStreamType(STREAM_TYPE_PRIORITY);
			mPlayer.setDataSource(context, ringtoneUri);
			mPlayer.setVolume(volume, volume);
			mPlayer.setLooping(false);
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.prepare();

			Log.d(TAG, "Update stream volume");

			// If stream volume is set higher than half while wired phone or
			// headset is connected, set stream volume to half volume.
			if (halfStreamVolume != -1
					&& volume > halfStreamVolume
					&& (audioManager.isWiredHeadsetOn() || audioManager
							.isBluetoothA2dpOn())) {

				Log.d(TAG, "wired headset connected OR bluetooth routing ON");

				audioManager.setStreamVolume(STREAM_TYPE_PRIORITY,
						halfStreamVolume, 0);
			} else {

				Log.e(TAG, "Set user defined volume");
				audioManager.setStreamVolume(STREAM_TYPE_PRIORITY, volume, 0);
			}

			// Set after prepare. onCompletion restores the stream volume, abandons focus and
			// releases the player.
			mPlayer.setOnCompletionListener(this);

			// Play
			if (audioManager.isMusicActive()) {

				int result = audioManager.requestAudioFocus(this,
						STREAM_TYPE_PRIORITY,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Log.d(TAG, "Request granted");
					mPlayer.start();
				} else {
					onCompletion(mPlayer);
				}

			} else {
				Log.d(TAG, "no music active, play sound");
				mPlayer.start();
			}

			Log.d(TAG, "start " + volume);

		} catch (IllegalStateException e) {
			// Restores the saved stream volume before rethrowing.
			resetStreamVolume();
			throw e;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private SoundPlayerUtility(Context context) {

		// Half the stream maximum, rounded down by integer division, so a maximum of 15 gives 7.
		// Computed once, from the first context.
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		/*
		 * Maximum is with respect to priority stream
		 */
		halfStreamVolume = audioManager
				.getStreamMaxVolume(STREAM_TYPE_PRIORITY) / 2;
	}

	/**
	 * Get instance
	 * 
	 * @param context
	 * @return SoundPlayerUtility
	 */
	public static SoundPlayerUtility getInstance(Context context) {

		// The first caller's context supplies the AudioManager for the life of the process.
		if (instance == null) {
			instance = new SoundPlayerUtility(context);
		}
		return instance;
	}

	/**
	 * Reset stream volume
	 */
	private void resetStreamVolume() {

		Log.d(TAG, "Stream Volume reset " + userVolume);
		// Reset stream volume
		if (userVolume != -1) {

			audioManager
					.setStreamVolume(STREAM_TYPE_PRIORITY, userVolume, 0);
			// Cleared so the volume is restored only once per saved value.
			userVolume = -1;
		}

	}

	/**
	 * Stop playback
	 */
	public synchronized void stopPlayback() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			Log.d(TAG, "Stop playback");
			mPlayer.stop();

			// MediaPlayer.stop does not fire the completion listener, so the cleanup is run
			// directly.
			onCompletion(mPlayer);
		}
	}

	/**
	 * Once playback completes, reset stream volume and release the player.
	 * 
	 * @param mp
	 *            - Media player instance.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d(TAG, "playback complete -- reset sound volume");

		// Reset stream volume
		resetStreamVolume();

		audioManager.abandonAudioFocus(this);

		try {

			mp.reset();
			mp.release();

		} catch (IllegalStateException ise) {
			Log.e(TAG, "Error while releasing media player " + ise);
		}

		mPlayer = null;

	}

	/**
	 * Stops playback once seeking completes.
	 * 
	 * @param mp
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Any seek ends playback and releases the player.
		stopPlayback();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_LOSS:
		// Focus loss, whether permanent or transient, stops playback. Ducking and focus gain are
		// only logged.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

			if (mPlayer != null && mPlayer.isPlaying()) {
				stopPlayback();
			}
			break;

		default:
			Log.d(TAG, "Invalide focus option");
			break;

		}

	}
}
