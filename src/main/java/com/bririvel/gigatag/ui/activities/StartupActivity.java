/*
 * Runs the launch screen and routes the user on to the next screen. A link URI in the launch
 * intent is sent to a confirmation handler; otherwise the app either plays a one-time splash
 * animation (first launch) or moves on at once. Both paths ask loginUtil to pick home or login,
 * and its callback lands in startNextActivity. That method starts the chosen intent only once
 * animationEnded is true, so the splash always plays to its end and the URI path never waits. The
 * confirmation paths call the CRM service through ApiFacade and show dialogs whose OK buttons lead
 * to login.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.NewForgotPasswordDialogFragment;
import com.bririvel.gigatag.utils.LoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

import java.net.URLDecoder;

public class StartupActivity extends Activity {

	private static final String TAG = StartupActivity.class.getSimpleName();
	/**
	 * Length in milliseconds of every splash piece's rotation and path, and so of the whole
	 * splash.
	 */
	private static final int SPLASH_DURATION = 5300;

	private static final String CONFIRM_NEWSLETTER = "newsletter/subscriber/confirm";
	private static final String CONFIRM_REGISTRATION = "confirmRegistration";
	private static final String CONFIRM_EMAIL_CHANGE = "confirmEmailChange";
	private static final String CONFIRM_FORGOT_PASSWROD = "confirmForgotPassword";
	private static final String WEB_FRONTEND_PREFIX = "gigasetelements://";
	private static final String WEB_FRONTEND_MESSAGE_NEWSLETTER_SUBSCRIBED = "newsletter/subscribed";
	private static final String WEB_FRONTEND_MESSAGE_EMAIL_ACTIVATED = "email/activated";
	private static final String WEB_FRONTEND_MESSAGE_EMAIL_CHANGED = "email/changed";

	/**
	 * Result codes read from the registration response; any code other than OK or TIMEOUT gets the
	 * generic error text.
	 */
	private static final int REGISTER_CODE_OK = 0;

	private static final int REGISTER_CODE_ERROR = 110;

	private static final int REGISTER_CODE_TIMEOUT = 120;
	private LoginUtil loginUtil;
	private Preferences pref;

	/**
	 * Gate for startNextActivity: stays false only while the first-launch splash is running.
	 */
	private boolean animationEnded = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LoginUtil's startActivityCallback hook is overridden so that any intent it chooses is
		// started through the animation gate instead of directly.
		loginUtil = new LoginUtil(this) {
			@Override
			protected void startActivityCallback(final Intent intent) {
				startNextActivity();
			}
		};

		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Preferences
		pref = new Preferences(this);

		final Uri mData = getIntent().getData();
		String uri = null;

		if (mData != null)
		{
			uri = mData.toString();
		}

		// A link launch shows the layout with only the spinner, fading in at once, and opens the
		// gate before any dialog can send the user on.
		if ((uri != null) && !uri.isEmpty())
		{
			Log.d(TAG, "mData: " + mData.toString());
			setContentView(R.layout.activity_startup);
			createSpinnerAnimation(0);
			animationEnded = true;
			handleUriConfirmationRequests(uri);
		}
		else
		{
			Log.d(TAG, "mData == null or URI == null");
			// Layout of first startup
			if(pref.getAppFirstLaunch()){
				setContentView(R.layout.activity_startup);
				createAnimation();
				pref.setAppFirstLaunch(false);
			}
			else {
				// start without animation
				animationEnded = true;
				// This runs before startup(), so it starts a screen only if loginUtil already
				// holds a next intent; otherwise the callback from startup() starts it.
				startNextActivity();
			}
			startup();
		}
	}

	/**
	 * A stored SSID (null by default) sends the user to the home page; without one the user goes
	 * to login.
	 */
	private void startup() {
		final String rssId = pref.getReefSSID(null);
		if (rssId != null)
		{
			loginUtil.goToHomePage();
		}
		else
		{
			loginUtil.goToLogin();
		}
	}

	private void startNextActivity()
	{
		// Once the next screen is started this activity is finishing, so the later callers (the
		// other splash pieces' end listeners, a dialog's OK after goToLogin) start nothing more.
		if (loginUtil.getNextIntent() != null && animationEnded && !isFinishing())
		{
			startActivity(loginUtil.getNextIntent());
			finish();
		}
	}

	/**
	 * Creating the Start Animation
	 */
	private void createAnimation() {
		this.findViewById(R.id.splash_one).setVisibility(View.VISIBLE);
		this.findViewById(R.id.splash_two).setVisibility(View.VISIBLE);
		this.findViewById(R.id.splash_three).setVisibility(View.VISIBLE);
		this.findViewById(R.id.splash_four).setVisibility(View.VISIBLE);
		this.findViewById(R.id.splash_five).setVisibility(View.VISIBLE);
		this.findViewById(R.id.splash_six).setVisibility(View.VISIBLE);

		// Per piece: view id, x, start-y offset and start angle, end-y and end angle, all in a
		// 320x568 reference layout.
		int[][] cfg = {
						{ R.id.splash_one, 160, 0, 45, 150, -45 },
						{ R.id.splash_two, 40, 0, 0, 190, 135 },
						{ R.id.splash_three, 120, 120, 30, 400, 40 },
						{ R.id.splash_four, 100, 500, -90, 350, -360 },
						{ R.id.splash_five, 170, 375, 0, 450, 0 },
						{ R.id.splash_six, 250, 250, 0, 275, 135 }
		};

		final float SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		final float SCREEN_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		final float REF_WIDTH = 320;
		final float REF_HEIGHT = 568;

		// Reference coordinates scale to the real screen; on a 640x1136 display both factors are
		// 2.
		float centerScaleX = SCREEN_WIDTH / REF_WIDTH;
		float centerScaleY = SCREEN_HEIGHT / REF_HEIGHT;
		int resId;
		ImageView imageView;
		Drawable img;
		float imageW;
		float imageH;
		float centerX;
		float centerY;
		float pathX1;
		float pathX2;
		float pathY1;
		float pathY2;
		float fromAngle;
		float toAngle;
		Animation rotation;
		Animation translation;

		for (int[] c : cfg)
		{
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setDuration(SPLASH_DURATION);
			animationSet.setFillEnabled(true);
			animationSet.setFillAfter(true);
			animationSet.setFillBefore(true);

			resId = c[0];
			imageView = (ImageView) findViewById(resId);

			img = imageView.getDrawable();
			imageW = img.getIntrinsicWidth();
			imageH = img.getIntrinsicHeight();

			centerX = imageW * 0.5f;
			centerY = imageH * 0.5f;

			// translation
			pathX1 = (c[1] * centerScaleX) - centerX;
			pathX2 = (c[1] * centerScaleX) - centerX;
			pathY1 = ((REF_HEIGHT * 2 - c[2]) * centerScaleY) - centerY;
			pathY2 = ((0 - c[4]) * centerScaleY) - centerY;

			fromAngle = c[3];
			toAngle = c[5];

			// rotation
			rotation = new RotateAnimation(fromAngle, toAngle, centerX, centerY);
			rotation.setDuration(SPLASH_DURATION);
			animationSet.addAnimation(rotation);

			// path
			translation = new TranslateAnimation(pathX1, pathX2, pathY1, pathY2);
			translation.setDuration(SPLASH_DURATION);
			animationSet.addAnimation(translation);

			// All translations share SPLASH_DURATION, so their end callbacks fire together. The
			// first of them releases startNextActivity.
			translation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationEnded = true;
					startNextActivity();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			imageView.startAnimation(animationSet);
		}
		// The spinner fades in from 4300 ms and is fully visible at 4300 + 1000 = 5300 ms, the
		// moment the splash pieces finish.
		createSpinnerAnimation(4300L);
	}

	/**
	 * create animation of spinner
	 * @param duration start offset of the fade-in
	 */
	private void createSpinnerAnimation(long duration) {
		ImageView imageView = (ImageView) findViewById(R.id.spinner);

		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);
		animationSet.setFillBefore(true);

		// Spins endlessly about its own centre, one turn every 1.5 s, slow at each end of a turn.
		Animation rotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setDuration(1500);
		animationSet.addAnimation(rotation);

		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		// The offset delays only the fade-in; with 0 the spinner appears within the first second.
		fadeIn.setStartOffset(duration);
		animationSet.addAnimation(fadeIn);

		imageView.startAnimation(animationSet);
	}

	/**
	 * The menu should not be shown in this Activity.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean keyHandled = true;
		if (keyCode != KeyEvent.KEYCODE_MENU)
		{
			// let Android handle the key
			keyHandled = super.onKeyDown(keyCode, event);
		}
		return keyHandled;
	}

	/**
	 * Shows dialog with message
	 * 
	 * @param title
	 *            Dialog title
	 * @param message
	 *            Dialog message
	 */
	private void showInfoDialog(String title, String message) {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
		infoDialog.setResourcesForDialog(title, message, 0, null);
		// The dialog can't be cancelled, so the OK button is the only way on; it selects login and
		// then passes the gate.
		infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

			@Override
			public void onUserClickOK(String type) {
				loginUtil.goToLogin();
				startNextActivity();

			}
		});
		infoDialog.setCancelable(false);
		infoDialog.show(this.getFragmentManager(), "info");
	}

	/**
	 * Show forgot password dialog
	 */
	public void showForgotPasswordDialog(String uri) {

		String decodedUri;
		try {
			// One decoding pass; a malformed percent sequence makes decode throw, and the user
			// then takes the normal home/login route.
			decodedUri = URLDecoder.decode(uri);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "malformed forgot password uri");
			startup();
			return;
		}
		String[] uriTable = decodedUri.split("/");//split only by slash
		if (uriTable.length < 2) {
			Log.d(TAG, "incomplete forgot password uri");
			startup();
			return;
		}
		uriTable[uriTable.length - 2] = uriTable[uriTable.length - 2].replace("%40", "@");
		Bundle bundle = new Bundle();
		NewForgotPasswordDialogFragment newFragment =  new NewForgotPasswordDialogFragment();
		bundle.putString("oldpasswd", uriTable[uriTable.length - 1]);
		bundle.putString("email", uriTable[uriTable.length - 2]);
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Confirm user registration after click on link in e-mail
	 * 
	 * @param activCode
	 *            Activation code
	 */
	public void confirmUserRegistration(final String activCode) {
		ApiFacade crmServiceAgent = new ApiFacade(this);

		// On success the response code chooses the message; on failure a fixed error dialog is
		// shown, and both paths end at login.
		crmServiceAgent.confirmUserRegistration(activCode, new ValueProvider<Response>(this) {
			@Override
			public void onSuccess(Response response) {
				showUserRegistrationInfo(response.getmCode());
			}

			@Override
			public void onFail(Exception e) {
				String title = getString(R.string.error);
				String message = getString(R.string.user_registration_error);
				InfoDialogFragment infoDialog = new InfoDialogFragment();
				infoDialog.setResourcesForDialog(title, message, 0, null);
				infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

					@Override
					public void onUserClickOK(String type) {
						loginUtil.goToLogin();
						// start main Activty, so we get hinted to login
						startNextActivity();
					}
				});
				infoDialog.setCancelable(false);
				infoDialog.show(getFragmentManager(), "info");
			}

			@Override
			public void resendRequest() {
			}
		});
	}

	/**
	 * Show the user registration info after confirmUserRegistration call
	 * 
	 * @param registerCode
	 *            Code that should be shown to the user
	 */
	public void showUserRegistrationInfo(final int registerCode) {
		AlertDialog.Builder accountNeededBuilder = new AlertDialog.Builder(this);
		accountNeededBuilder.setTitle(R.string.INFO);

		// Code 0 gives the success text, 120 the timeout text, and every other code, 110 included,
		// the error text.
		switch (registerCode)
		{
			case REGISTER_CODE_OK:
				accountNeededBuilder.setMessage(R.string.user_registration_success);
				break;
			case REGISTER_CODE_TIMEOUT:
				accountNeededBuilder.setMessage(R.string.user_registration_timeout);
				break;
			default:
				accountNeededBuilder.setMessage(R.string.user_registration_error);
				break;
		}

		accountNeededBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.d(TAG, "token-crm failed against token-ls refresh, spawn 'LoginActivity'");
				loginUtil.goToLogin();
				// start main Activty, so we get hinted to login
				startNextActivity();
			}
		});
		// Cancelling the dialog, for example with back, takes the same route to login as the close
		// button.
		accountNeededBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Log.d(TAG, "token-crm failed against token-ls refresh, spawn 'LoginActivity'");
				loginUtil.goToLogin();
				// start main Activty, so we get hinted to login
				startNextActivity();
			}
		});

		AlertDialog mDialog = accountNeededBuilder.create();
		mDialog.show();
	}

	/**
	 * Display information from URL callback. It should be information from web frontend, for example. after user subscribe for newsletter.
	 * 
	 * @param message Message send from web frontend.
	 */
	public void displayInfoFromWebFrontend(String message) {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
		// Checks are substring matches in this order, so the first marker found in the message
		// decides which text is shown.
		if (message.contains(WEB_FRONTEND_MESSAGE_NEWSLETTER_SUBSCRIBED)) {
			infoDialog.setResourcesForDialog(
								getString(R.string.INFO),
								getString(R.string.newsletter_confirm_success),
								0,
								null);
		} else if (message.contains(WEB_FRONTEND_MESSAGE_EMAIL_ACTIVATED)) {
				infoDialog.setResourcesForDialog(
									null,
									getString(R.string.user_registration_success),
									0,
									null);
		} else if (message.contains(WEB_FRONTEND_MESSAGE_EMAIL_CHANGED)) {
				infoDialog.setResourcesForDialog(
									getString(R.string.INFO),
									getString(R.string.user_email_change_sucess),
									0,
									null);
		} else {
			startup();
		}
		// Confirming the dialog runs the normal home/login routing.
		infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

			@Override
			public void onUserClickOK(String type) {
				startup();
			}
		});
		infoDialog.setCancelable(false);
		infoDialog.show(this.getFragmentManager(), "info");
	}

	/**
	 * Check if we have connection and show service-string dialog if we have no internet connection. If we have connection it handles request for subscribe to newsletter,
	 * confirm registration and change email.
	 * 
	 * @param uri URI taken from activation link.
	 */
	private void handleUriConfirmationRequests(String uri) {
		// Without a connection an unavailable-feature dialog is shown and routing goes on as for a
		// normal start.
		if (!BaseActivity.hasConnection(StartupActivity.this)) {
			StringUtils.showFeatureUnavailableDialog(StartupActivity.this);
			startup();
		} else {
			// The code is whatever follows the last slash: ".../confirmRegistration/abc123" gives
			// "abc123", and a URI ending in "/" gives an empty code.
			String activCode = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
			// Markers are tested in a fixed order, so a URI containing several of them is handled
			// by the first match.
			if (uri.contains(CONFIRM_EMAIL_CHANGE)) {
				ApiFacade crmServiceAgent = new ApiFacade(this);
				crmServiceAgent.confirmEmail(activCode, new ValueProvider<Response>(this) {

					@Override
					public void onSuccess(Response response) {
						// Only HTTP 200 counts as success; any other status goes to the failure
						// dialog through onFail with a null exception, which onFail never reads.
						if (response.getHttp() == 200) {
							String title = getString(R.string.INFO);
							String message = getString(R.string.user_email_change_sucess);
							showInfoDialog(title, message);
						} else {
							onFail(null);
						}
					}

					@Override
					public void onFail(Exception e) {
						String title = getString(R.string.error);
						String message = getString(R.string.change_email_confirm_fail);
						showInfoDialog(title, message);
					}

					@Override
					public void resendRequest() {
					}
				});
			} else if (uri.contains(CONFIRM_NEWSLETTER)) {
				ApiFacade crmServiceAgent = new ApiFacade(StartupActivity.this);
				crmServiceAgent.confirmNewsletter(activCode, new ValueProvider<Response>(this) {

					@Override
					public void onSuccess(Response response) {
						if (response.getHttp() == 200) {
							String title = getString(R.string.INFO);
							String message = getString(R.string.newsletter_confirm_success);
							showInfoDialog(title, message);
						} else {
							onFail(null);
						}
					}

					@Override
					public void onFail(Exception e) {
						String title = getString(R.string.error);
						String message = getString(R.string.newsletter_confirm_fail);
						showInfoDialog(title, message);
					}

					@Override
					public void resendRequest() {
					}
				});
			} else if (uri.contains(CONFIRM_FORGOT_PASSWROD)) {
				showForgotPasswordDialog(uri);
			} else if (uri.contains(CONFIRM_REGISTRATION)) {
				this.confirmUserRegistration(activCode);
			} else if (uri.contains(WEB_FRONTEND_PREFIX)) {
				this.displayInfoFromWebFrontend(uri);
			} else {
				startup();
			}
		}

	}
}
