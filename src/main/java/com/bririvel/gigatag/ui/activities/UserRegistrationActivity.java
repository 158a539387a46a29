/*
 * Runs a user sign-up screen: it loads a captcha image and a list of supported countries from the
 * server, tracks whether each required text field is non-empty, and enables the register button
 * only once all are filled and a captcha challenge is attached. Pressing register checks the email
 * format and that both passwords match. It then either submits straight away or first opens the
 * terms screen, whose accepted result re-enters the same submit path. Submission builds a
 * RegisterUser from the form and sends it through ApiFacade. The returned code is mapped through
 * CrmRegistrationResponseMap to a message string, and that string decides which dialog is shown
 * and whether the activity finishes.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.SupportedCountriesListAdapter;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.CrmRegistrationResponseMap;
import com.bririvel.gigatag.communication.crm.data.JsonGender;
import com.bririvel.gigatag.communication.crm.data.JsonSalutation;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.communication.crm.data.request.RegisterUser;
import com.bririvel.gigatag.communication.crm.data.response.Captcha;
import com.bririvel.gigatag.communication.crm.data.response.SupportedCountries;
import com.bririvel.gigatag.communication.exception.CrmException;
import com.bririvel.gigatag.misc.ChangeWatcher;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.LinkInfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.CountryHolder;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.LanguageProperty;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form state lives in the m-prefixed flags and views below; every text watcher updates its flag
 * and then re-runs validateRegisterForm, so the button state always reflects the latest edit.
 */
public class UserRegistrationActivity extends BaseActivity {

	/**
	 * Passed to setResult in notifyUser when the success message is shown, so the caller can
	 * detect a completed registration.
	 */
	public static final int RESULT_REGISTER_SUCCESS = 984250;
	/**
	 * Boolean intent extra; when true, a successful sign-up finishes the activity instead of
	 * showing the success text.
	 */
	public static final String EXTRA_IS_CALLED_FOR_UNREGISTERED_USER = "default_user";

	private static final String TAG = "UserRegistration";
	/**
	 * Minimum length that earns one strength point in checkPassStrenght.
	 */
	private static final int PASS_LENGTH = 8;
	/**
	 * Highest possible strength score, one point per rule in checkPassStrenght; used to scale the
	 * score to 0–100 for the progress bar.
	 */
	private static final int MAX_SCORE = 5;
	/**
	 * Server response code compared against mCode in the register success callback.
	 */
	private static final int RESULT_BAD_CAPTCHA = 131;

	private EditText mNameEdit, mSurnameEdit;
	private CheckBox mMaleChBox, mFemaleChBox;
	private EditText mEmailEdit, mPasswordEdit;
	private ProgressBar mPaswdProgress;
	private EditText mRetypedPasswordEdit;
	private CheckBox mNewsletterChBox;
	private ImageView mCaptchaImg;
	private ImageView mCaptchaReloadImg;
	private EditText mCaptchaCodeEdit;
	private Button mRegisterBtn;
	private String mCaptchaChallenge;
	private Bitmap mCaptchaImage;
	private ProgressDialog mProgressDialog;

	/**
	 * Last password strength as a percentage, in steps of 20 because it is score * 100 /
	 * MAX_SCORE.
	 */
	private int mProgressStatus = 0;
	private boolean mIsNameTyped = false;
	private boolean mIsSurnameTyped = false;
	private boolean mIsEmailTyped = false;
	private boolean mIsPasswordTyped = false;
	private boolean mIsPasswordRetyped = false;
	private boolean mIsCodeTyped = false;
	/**
	 * Starts true, matching a layout where the male box begins checked; the gender checkbox
	 * listeners keep it in step and it picks both gender and salutation on submit.
	 */
	private boolean mIsMale = true;
	/**
	 * Makes the focus-triggered requirements dialog appear at most once per activity instance; the
	 * help icon shows it regardless.
	 */
	private boolean isRequimentsShown = false;

	private LanguageProperty mLanguageProperty;
	/**
	 * Built afresh before each lookup; translates a server response code into a string resource
	 * id.
	 */
	private CrmRegistrationResponseMap mCRMResponseMap;

	// country spinner
	private List<CountryHolder> supportedCountriesList = new ArrayList<CountryHolder>();
	private Spinner mCountrySpinner;
	private SupportedCountriesListAdapter adapter;
	/**
	 * Country sent on submit; kept in step with the spinner and with the selected flag of each
	 * CountryHolder.
	 */
	private CountryHolder selectedCountry;
	private Context mContext;
	/**
	 * Set only when the supported-countries request succeeds; submit adds a country to the request
	 * only while it is true.
	 */
	private boolean isCountryFeature = false;

	/** On create method for the User Registration menu. Initialize page. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_registration);

		setTitle(R.string.title_register_user);

		KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
		// Taps on the root registration layout dismiss the soft keyboard.
		dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_registration));

		// Wires all views and listeners and starts the captcha and country requests; must run
		// after setContentView because it looks views up by id.
		initRegForm();
	}

	/** Set values to components on UI. */
	private void initRegForm() {

		// Get components
		mNameEdit = (EditText) findViewById(R.id.register_edit_name);
		mSurnameEdit = (EditText) findViewById(R.id.register_edit_surname);
		mMaleChBox = (CheckBox) findViewById(R.id.register_checkbox_man);
		mFemaleChBox = (CheckBox) findViewById(R.id.register_checkbox_woman);
		mEmailEdit = (EditText) findViewById(R.id.register_edit_email);
		mPasswordEdit = (EditText) findViewById(R.id.register_edit_password);
		mPaswdProgress = (ProgressBar) findViewById(R.id.register_progres_bar_passwd);
		mRetypedPasswordEdit = (EditText) findViewById(R.id.register_retype_password);
		mNewsletterChBox = (CheckBox) findViewById(R.id.register_checkbox_newsLetter);
		mCaptchaImg = (ImageView) findViewById(R.id.register_image_captcha);
		mCaptchaReloadImg = (ImageView) findViewById(R.id.register_image_captcha_reload);
		mCaptchaCodeEdit = (EditText) findViewById(R.id.register_edit_captcha_code);
		mRegisterBtn = (Button) findViewById(R.id.register_button);
		ImageView mHelpIcon = (ImageView) findViewById(R.id.registration_pass_info_button);
		mCountrySpinner = (Spinner) findViewById(R.id.country_spinner);
		// The adapter wraps supportedCountriesList itself, so the list is filled in place later
		// and refreshed with notifyDataSetChanged.
		adapter = new SupportedCountriesListAdapter(this, R.layout.supported_countries_list_item, supportedCountriesList, true);
		mCountrySpinner.setAdapter(adapter);
		mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {

				// setOneCountrySelected clears the flag on every other entry, leaving exactly one
				// selected holder, and the adapter is then redrawn to show it.
				selectedCountry = (CountryHolder) adapterView.getItemAtPosition(position);
				selectedCountry.setSelected(true);
				setOneCountrySelected(position);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Set listener for reload captcha button
		mCaptchaImg.setVisibility(View.INVISIBLE);
		// Each click fetches a new captcha when a connection exists; the first captcha is loaded
		// by calling performClick on this button right after wiring it.
		mCaptchaReloadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (hasConnection(UserRegistrationActivity.this)) {
					getCaptchaWithIon(getBaseContext());
				} else {
					StringUtils.showFeatureUnavailableDialog(UserRegistrationActivity.this);
				}
				
			}
		});
		// On first load, load captcha
		mCaptchaReloadImg.performClick();

		// Connect text change listeners for all edit boxes on registration form
		mNameEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The flag records only non-empty text; real validation of email and password
				// happens when the register button is pressed.
				mIsNameTyped = (s.length() > 0);
				validateRegisterForm();
			}
		});
		mSurnameEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mIsSurnameTyped = (s.length() > 0);
				validateRegisterForm();
			}
		});
		mEmailEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mIsEmailTyped = (s.length() > 0);
				validateRegisterForm();
			}
		});
		mPasswordEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mIsPasswordTyped = (s.length() > 0);
				validateRegisterForm();

				// Calculate password strength and update strength progress bar
				Resources mRes = getResources();
				// Example: "abcDEF12" scores length, lowercase, uppercase and number (if those
				// resource patterns match), so 4 * 100 / 5 = 80, which is above 67 and shows
				// green. Scores 0–1 give 0–20 (red), 2–3 give 40–60 (yellow), 4–5 give 80–100
				// (green).
				mProgressStatus = (checkPassStrenght(s.toString()) * 100) / MAX_SCORE;
				if (mProgressStatus < 35) {
					mPaswdProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_red));
				} else if (mProgressStatus > 67) {
					mPaswdProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_green));
				} else {
					mPaswdProgress.setProgressDrawable(mRes.getDrawable(R.drawable.pwd_yellow));
				}
				mPaswdProgress.setProgress(mProgressStatus);
			}
		});

		// Bring up password requirements on focus
		mPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shown only on the first focus gain, guarded by isRequimentsShown.
				if (hasFocus && !isRequimentsShown) {
					InfoDialogFragment passRequiments = new InfoDialogFragment();
					passRequiments.setResourcesForDialog(getString(R.string.password_requirements_title),
							getString(R.string.password_requirements), 0, null);
					passRequiments.setCancelable(false);
					passRequiments.show(getFragmentManager(), "info");

					isRequimentsShown = true;
				}

			}
		});
		mRetypedPasswordEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mIsPasswordRetyped = (s.length() > 0);
				validateRegisterForm();
			}
		});
		mCaptchaCodeEdit.addTextChangedListener(new ChangeWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mIsCodeTyped = (s.length() > 0);
				validateRegisterForm();
			}
		});

		// Matches the Male/Female checkboxes
		mMaleChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Male and female boxes mirror each other: checking one unchecks the other and
				// unchecking one checks the other. The nested callback stops after one round
				// because setChecked fires a listener only when the state actually changes.
				mIsMale = isChecked;
				mFemaleChBox.setChecked(!isChecked);
			}
		});
		mFemaleChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Inverse of the male listener, so mIsMale is true exactly when the female box is
				// unchecked.
				mIsMale = !isChecked;
				mMaleChBox.setChecked(!isChecked);
			}
		});

		// Display password requirements on info_icon click
		mHelpIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialogFragment passRequiments = new InfoDialogFragment();
				passRequiments.setResourcesForDialog(getString(R.string.password_requirements_title),
						getString(R.string.password_requirements), 0, null);
				passRequiments.setCancelable(false);
				passRequiments.show(getFragmentManager(), "info");
			}
		});

		// Attempt to register user on button click
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Check if password & email are valid etc.
				String email = mEmailEdit.getText().toString();
				String password = mPasswordEdit.getText().toString();
				// Checks run in order: email format first, then the password match, then terms
				// acceptance; only the first failing step is reported.
				if (!isValidEmail(email)) {
					notifyUser(getString(R.string.val_email));
				} else if (!password.equals(mRetypedPasswordEdit.getText().toString())) {
					InfoDialogFragment passRequiments = new InfoDialogFragment();
					passRequiments.setResourcesForDialog(getString(R.string.val_password1),
							getString(R.string.val_password2), 0, null);
					passRequiments.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
						@Override
						public void onUserClickOK(String exit) {
							// On a password mismatch, the dialog's "OK" exit finishes the whole
							// activity, so the typed form is discarded.
							if ("OK".equals(exit)) {
								finish();
							}
						}
					});
					passRequiments.setCancelable(false);
					passRequiments.show(getFragmentManager(), "info");
				}
				// TnC dialog pop-up before final registration
				else if (isTnCAcceptedByUser(email)) {
					// Terms already accepted for this email, so submit directly.
					onUserPressRegisterButton();
				} else {
					Intent intent = new Intent(UserRegistrationActivity.this, TermsConditionsActivity.class);
					// The terms screen's answer arrives in onActivityResult, which keys on the
					// result code, not this request code.
					startActivityForResult(intent, 3874982);
				}
			}
		});

		// Countries load asynchronously. On success the spinner is filled and moved to the
		// pre-selected entry. On failure the spinner is hidden and a LanguageProperty is built
		// without a country list. Either way mLanguageProperty is set, and submit reads it for the
		// registration language.
		new ApiFacade(mContext).getSupportedCountries(new ValueProvider<SupportedCountries>(mContext) {

			@Override
			public void onSuccess(SupportedCountries responseObj) {
				isCountryFeature = true;
				String countryArray[] = responseObj.getCountries();
				// A null or empty array leaves the list empty and the spinner untouched, although
				// isCountryFeature has already been set.
				if (countryArray != null && countryArray.length > 0) {
					mLanguageProperty = new LanguageProperty(mContext, countryArray);
					supportedCountriesList.clear();
					for (CountryHolder s : mLanguageProperty.getSupportedCountryList()) {
						supportedCountriesList.add(s);
					}
					setSelectedCountry();
					adapter.notifyDataSetChanged();
					// position ends as the index of the first holder flagged selected, found by
					// counting entries until the match.
					int position = 0;
					for (CountryHolder selector : supportedCountriesList) {

						if (selector.isSelected() == true) {
							selectedCountry = selector;
							break;
						} else {
							position = position + 1;
						}
					}

					mCountrySpinner.setSelection(position);
				}
			}

			@Override
			public void onFail(Exception e) {
				mCountrySpinner.setVisibility(View.GONE);
				mLanguageProperty = new LanguageProperty(mContext);
			}

			@Override
			public void resendRequest() {
				// Reissues the same request with this provider so the same success and failure
				// handling applies.
				new ApiFacade(mContext).getSupportedCountries(this);
			}
		});

	}

	/**
	 * This method enables registration button when all data is valid. Disables
	 * button otherwise.
	 * 
	 * @return Boolean. TRUE - Register button is enabled FALSE - Register button
	 *         is disabled
	 */
	private boolean validateRegisterForm() {
		// The captcha tag is non-null only after a captcha response has arrived, so the button
		// stays disabled until the first captcha request succeeds.
		if (mIsNameTyped && mIsSurnameTyped && mIsEmailTyped && mIsPasswordTyped && mIsPasswordRetyped && mIsCodeTyped
				&& (mCaptchaImg.getTag() != null)) {
			mRegisterBtn.setEnabled(true);
			return true;
		} else {
			mRegisterBtn.setEnabled(false);
			return false;
		}
	}

	/**
	 * Display notification to user according to state of user creation.
	 * 
	 * @param stringExtra
	 *            - Message to show in dialog.
	 */
	private void notifyUser(final String stringExtra) {
		InfoDialogFragment passRequiments = new InfoDialogFragment();

		// The outcome is chosen by comparing the message text with known string resources, so
		// callers pass resolved strings rather than ids.
		if (stringExtra.equals(getString(R.string.sign_up_user_created))) {
			setResult(RESULT_REGISTER_SUCCESS);
			// When the extra is true, the activity finishes here instead of showing the success
			// title and message.
			if (!getIntent().getBooleanExtra(EXTRA_IS_CALLED_FOR_UNREGISTERED_USER, false)) {
				passRequiments.setResourcesForDialog(getString(R.string.sign_up_succes_title),
						getString(R.string.sign_up_succes_message), 0, "OK");
			} else {
				finish();
			}
			Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
					getString(R.string.event_registration_successful), 0L);

		} else if (stringExtra.equals(getString(R.string.sign_up_invalid_request))) {
			// An invalid request gets the link-capable dialog variant with its own header; any
			// other message is shown without a title.
			passRequiments = new LinkInfoDialogFragment();
			passRequiments.setResourcesForDialog(UserRegistrationActivity.this.getString(R.string.sign_up_invalid_request_dialog_header),
					stringExtra, 0, null);

		} else {
			passRequiments.setResourcesForDialog(null, stringExtra, 0, null);
		}
		// Any dialog exit labelled "OK" closes the activity.
		passRequiments.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
			@Override
			public void onUserClickOK(String exit) {
				try {
					if ("OK".equals(exit)) {
						finish();
					}
				} catch (NullPointerException npex) {
					Log.d(TAG, "Null pointer on OK Click", npex);
				}
			}
		});
		passRequiments.setCancelable(false);
		passRequiments.show(getFragmentManager(), "info");
	}

	/**
	 * Unlike notifyUser, the OK handler does nothing, so the user stays on the form and can retry
	 * with a new captcha.
	 */
	void showErrorDialog(int code) {
		InfoDialogFragment passRequiments = new InfoDialogFragment();

		if (code == R.string.sign_up_invalid_request) {
			passRequiments = new LinkInfoDialogFragment();
			passRequiments.setResourcesForDialog(UserRegistrationActivity.this.getString(R.string.sign_up_invalid_request_dialog_header),
					getString(code), 0, null);
		}
		passRequiments.setResourcesForDialog(UserRegistrationActivity.this.getString(R.string.sign_up_invalid_request_dialog_header), getString(code),
				0, null);
		passRequiments.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

			@Override
			public void onUserClickOK(String exit) {
			}
		});
		passRequiments.setCancelable(false);
		passRequiments.show(getFragmentManager(), "info");
	}

	/**
	 * Validate provide e-mail address.
	 * 
	 * @param target
	 *            - Provided e-mail address as string.
	 * @return True - if valid false otherwise.
	 */
	public static boolean isValidEmail(CharSequence target) {
		// Null input gives false; otherwise the match uses the platform's built-in email pattern
		// and must cover the whole string.
		return (target != null) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Calculate Password strength.
	 * 
	 * @param password
	 *            - Provided password to validate.
	 * @return - Password strength level as int.
	 */
	int checkPassStrenght(String password) {
		// One point per rule met: minimum length, then four resource-defined regexes.
		// String.matches must match the entire password, so each pattern has to be written to
		// cover the full string.
		int mStrenght = 0;
		if (password.length() >= PASS_LENGTH) {
			mStrenght++;
		}

		if (password.matches(getString(R.string.password_strenght_lowercase))) {
			mStrenght++;
		}

		if (password.matches(getString(R.string.password_strenght_uppercase))) {
			mStrenght++;
		}

		if (password.matches(getString(R.string.password_strenght_number))) {
			mStrenght++;
		}

		if (password.matches(getString(R.string.password_strenght_special))) {
			mStrenght++;
		}
		return mStrenght;
	}

	/**
	 * Get a captcha from the server. On Success - Show Image for image
	 * texture challenge
	 * 
	 * @param context
	 *            - Context used for the request
	 */
	void getCaptchaWithIon(final Context context) {
		// The response carries a challenge id and image bytes. The id is stored as the image
		// view's tag, and that tag is what validateRegisterForm tests and what submit sends as the
		// challenge.
		new ApiFacade(context).getCaptcha(new ValueProvider<Captcha>(this) {
			@Override
			public void onSuccess(Captcha responseObj) {
				Log.d(TAG, "onCompleted");
				mCaptchaChallenge = responseObj.getCaptchaId();
				mCaptchaImage = getImage(responseObj.getImage());

				// An undecodable image still sets a non-null empty tag and clears the picture.
				if (null == mCaptchaImage) {
					mCaptchaImg.setTag("");
					mCaptchaImg.setImageBitmap(null);
				} else {
					mCaptchaImg.setImageBitmap(mCaptchaImage);
					// The tag is set together with the bitmap, and the view is made visible only
					// when an image decoded.
					mCaptchaImg.setTag(mCaptchaChallenge);
					mCaptchaImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(Exception exception) {
				Log.w(TAG, "Can't verify captcha. ", exception);
			}

			@Override
			public void resendRequest() {
				// Reissues the request with this same provider.
				new ApiFacade(context).getCaptcha(this);
			}
		});
	}

	/**
	 * Decode a Bitmap from image bytes.
	 * 
	 * @param inputArray
	 *            - encoded image bytes.
	 * @return decoded Bitmap, or null if input is null or decoding fails.
	 */
	public Bitmap getImage(byte[] inputArray) {
		Bitmap bitmap = null;

		// Null input returns null without decoding; decodeByteArray also returns null for bytes it
		// cannot read, and the catch logs any exception thrown while decoding.
		if (inputArray != null) {
			try {
				bitmap = BitmapFactory.decodeByteArray(inputArray, 0, inputArray.length);
			} catch (Exception ex) {
				Log.d(TAG, "Bitmap from BASE64 failed: ", ex);
			}
		}

		return bitmap;
	}

	/**
	 * Set country selection.
	 * 
	 * @param position
	 *            - Country position in country list.
	 */
	private void setOneCountrySelected(int position) {
		// Makes the holder at position the only one flagged, then records it as selectedCountry.
		for (int i = 0; i < supportedCountriesList.size(); i++) {
			supportedCountriesList.get(i).setSelected(i == position);
		}
		selectedCountry = supportedCountriesList.get(position);
	}

	/**
	 * Check which country is selected.
	 */
	private void setSelectedCountry() {
		// If several entries are flagged, the last one wins; if none are, selectedCountry keeps
		// its previous value.
		for (CountryHolder selector : supportedCountriesList) {

			if (selector.isSelected() == true) {
				selectedCountry = selector;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reports a screen view each time the activity becomes visible.
		Analytics.sendScreenView((GtagApplication) getApplication(), getString(R.string.name_registration_screen));
	}

	/**
	 * Leads to Sign Up process.
	 */
	private void onUserPressRegisterButton() {

		// A non-cancelable progress dialog blocks the form until one of the network callbacks
		// dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		RegisterUser registerUser = new RegisterUser();

		String email = mEmailEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();

		registerUser.setmName(mNameEdit.getText().toString());
		registerUser.setmSurname(mSurnameEdit.getText().toString());
		// Both gender and salutation come from the single mIsMale flag.
		registerUser.setmGender(mIsMale ? JsonGender.male.toString() : JsonGender.female.toString());
		registerUser.setmSalutation(mIsMale ? JsonSalutation.Mr.toString() : JsonSalutation.Ms.toString());
		registerUser.setmEmail(email);
		registerUser.setmPassword(password);
		// Relies on mLanguageProperty having been set by the countries request, through either its
		// success or its failure branch.
		registerUser.setmLanguage(mLanguageProperty.getRegistrationLang());
		if (isCountryFeature) {
			registerUser.setmCountry(selectedCountry.getLocale().getCountry());
		}
		registerUser.setmNewsletterFlag(mNewsletterChBox.isChecked());
		// The challenge sent is the id stored on the captcha image view.
		registerUser.setmCaptchaChallenge(mCaptchaImg.getTag().toString());
		registerUser.setmCaptchaResponse(mCaptchaCodeEdit.getText().toString());

		// Success responses are judged by HTTP status and by the response code. Exceptions go to
		// onFail, where only CrmException produces a message, and other failures just dismiss the
		// progress dialog.
		new ApiFacade(getBaseContext()).registerUser(new ValueProvider<Response>(getApplicationContext()) {
			@Override
			public void onSuccess(Response responseObj) {
				Log.d(TAG, "register user success.");
				try {
					mProgressDialog.dismiss();
					// Codes are handled when HTTP is 200 or the body code is 400. The code is
					// mapped to a message through CrmRegistrationResponseMap, and an HTTP 400 also
					// reloads the captcha and clears the typed code. Anything else gets the
					// generic failure text.
					if (responseObj.getHttp() == 200 || responseObj.getmCode() == 400) {
						if (responseObj.getmCode() == RESULT_BAD_CAPTCHA) {

							notifyUser(getResources().getString(R.string.user_registration_failed));
							Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
									getString(R.string.event_captcha_failed), 1L);
						}

						mCRMResponseMap = new CrmRegistrationResponseMap();

						// The mapped message drives notifyUser, so the code the server returns
						// decides whether this counts as success.
						notifyUser(UserRegistrationActivity.this.getString(mCRMResponseMap.get(responseObj.getmCode())));
						if (responseObj.getHttp() == 400) {
							mCaptchaReloadImg.performClick();
							mCaptchaCodeEdit.setText("");
						}

						Log.d(TAG, responseObj.getmCode() + " " + responseObj.getmMessage());
					} else {
						notifyUser(getResources().getString(R.string.user_registration_failed));
					}
				} catch (NullPointerException npex) {
					// A NullPointerException while reading the response is reported to the user as
					// a missing connection.
					notifyUser(getResources().getString(R.string.frag_status_no_connection));
					Log.d(TAG, "CRM Connection problem", npex);
				}
			}

			@Override
			public void onFail(Exception exception) {
				mProgressDialog.dismiss();

				if (exception instanceof CrmException) {
					mCRMResponseMap = new CrmRegistrationResponseMap();

					CrmException crmException = ((CrmException) exception);
					// Codes absent from the map fall back to the generic registration-failed
					// string.
					Integer message = mCRMResponseMap.get(crmException.getResponse().getmCode());
					showErrorDialog(message != null ? message : R.string.user_registration_failed);
					mCaptchaCodeEdit.setText("");
					// Reload captcha
					getCaptchaWithIon(UserRegistrationActivity.this);
					// Analytics records the server's error code as the event value, and the
					// captcha is refreshed because each failed submit needs a fresh challenge.
					Analytics.sendEvent((GtagApplication) getApplication(), "Technical", "Statistics",
							getString(R.string.event_registration_failed), crmException.getResponse().getmCode());
				}
			}

			@Override
			public void resendRequest() {
				// Registration is never retried automatically; this only logs.
				Log.e(TAG, "no operation");
			}
		}, registerUser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Terms and conditions were accepted
		if (resultCode == 349871) {
			// Result code 349871 marks terms accepted, which is stored for the typed email before
			// submitting; any other result leaves the form as it was.
			dbDataSource.updateTncStatusForUser(mEmailEdit.getText().toString(), true);
			onUserPressRegisterButton();
		}
	}
}
