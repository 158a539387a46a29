/*
 * Shows and edits the signed-in user's CRM profile: first and last name, email, gender, newsletter
 * flag and, when the server supplies a supported-country list, the country. On each resume,
 * refresh() fetches UserInfo into mUserData, fills the widgets and attaches watchers that compare
 * each widget against that snapshot. Each watcher sets or clears one bit in mChangedFlag, and the
 * Save button is enabled only while any bit is set. Saving builds a UserInfo of only the differing
 * fields. A changed email first goes through a password dialog. executeUserUpdate then sends
 * field, newsletter and email requests separately, and each success re-runs refresh().
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.SupportedCountriesListAdapter;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.JsonGender;
import com.bririvel.gigatag.communication.crm.data.JsonSalutation;
import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.communication.crm.data.response.SupportedCountries;
import com.bririvel.gigatag.communication.crm.data.response.UserInfo;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ChangePasswordDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.EnterOldPasswordDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.CountryHolder;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.LanguageProperty;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.entities.User;

public class UserProfileActivity extends BaseActivity {

  /** Tag used for debugging purposes. */
  private static final String TAG = "UserProfileActivity";

  /**
   * Bit values for mChangedFlag, one per editable field. Example: changed first name and gender
   * give 1 | 16 = 17; reverting the name clears bit 1 and leaves 16, so Save stays enabled.
   */
  private static final int EDIT_MASK_FIRTS_NAME = 1;
  private static final int EDIT_MASK_LAST_NAME = 2;
  private static final int EDIT_MASK_EMAIL = 4;
  private static final int EDIT_MASK_NEWSLETTER_FLAG = 8;
  private static final int EDIT_MASK_GENDER = 16;
  private static final int EDIT_MASK_COUNTRY = 32;

  private EditText mFirstName;
  private EditText mLastName;
  private EditText mEmail;
  private CheckBox mMaleChBox;
  private CheckBox mFemaleChBox;
  private CheckBox mNewsLetterFlag;
  private Button mSaveButton;
  private boolean mIsMale;
  /**
   * Set of EDIT_MASK_* bits for fields that currently differ from mUserData; zero means nothing to
   * save.
   */
  private int mChangedFlag = 0;
  /**
   * Last profile snapshot from the server; every change check compares against it, so it must be
   * replaced before widgets are refilled.
   */
  private UserInfo mUserData = new UserInfo();
  private List<CountryHolder> supportedCountriesList = new ArrayList<>();
  private SupportedCountriesListAdapter adapter;
  private CountryHolder selectedCountry;
  private Spinner mCountrySpinner;
  /**
   * Becomes true only after the supported-country list loads; until then the country is neither
   * compared nor sent on save.
   */
  private boolean isCountryFeature = false;
  private ProgressDialog progressDialog;
  /**
   * Static and toggled in onResume/onPause; every asynchronous callback checks it before touching
   * views or dialogs of a paused screen.
   */
  private static boolean isActivityVisible = false;
  private Activity mContext;
  private LanguageProperty mLanguageProperty;
  private EditWathers mFirstNameWatcher;
  private EditWathers mLastNameWatcher;
  private EditWathers mEmailWatcher;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActivityLayoutwithSideDrawer(R.layout.activity_user_profile, true);
    KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
    dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_user_profile));
    mContext = this;
    setTitle(R.string.edit_account_menu);
    mFirstName = (EditText) findViewById(R.id.edit_profile_name);
    mLastName = (EditText) findViewById(R.id.edit_profile_surname);
    mEmail = (EditText) findViewById(R.id.edit_email);
    mNewsLetterFlag = (CheckBox) findViewById(R.id.get_newsLetter);
    mCountrySpinner = (Spinner) findViewById(R.id.user_profile_country_spinner);

    adapter =
      new SupportedCountriesListAdapter(this, R.layout.supported_countries_list_item,
        supportedCountriesList, true);
    mCountrySpinner.setAdapter(adapter);
    mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(final AdapterView<?> adapterView, final View view,
        final int position, final long id) {
        // Fires both for user picks and for setSelection() in setSpinnerSelection, so the country
        // bit is recomputed against mUserData after each load too.
        selectedCountry = (CountryHolder) adapterView.getItemAtPosition(position);
        selectedCountry.setSelected(true);
        setOneCountrySelected(position, null);
        adapter.notifyDataSetChanged();
        if (!selectedCountry.getLocale().getCountry().equals(mUserData.getCountry()))
          mChangedFlag |= EDIT_MASK_COUNTRY;
        else
          mChangedFlag &= ~EDIT_MASK_COUNTRY;

        setButtonEnableState();
      }

      @Override
      public void onNothingSelected(final AdapterView<?> adapterView) {
      }
    });
    mMaleChBox = (CheckBox) findViewById(R.id.profile_checkbox_man);
    // The two gender boxes act as a radio pair. Checking male calls female.setChecked(false); the
    // female listener then sets mIsMale true and male.setChecked(true), which is already true, so
    // no further callback fires.
    mMaleChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        mIsMale = isChecked;
        mFemaleChBox.setChecked(!isChecked);
        checkGenderUpdate();
      }
    });
    mFemaleChBox = (CheckBox) findViewById(R.id.profile_checkbox_woman);
    mFemaleChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        mIsMale = !isChecked;
        mMaleChBox.setChecked(!isChecked);
        checkGenderUpdate();
      }
    });

    Button buttonChangePassword = (Button) findViewById(R.id.button_change_password);
    buttonChangePassword.setOnClickListener(new ChangePassListener());

    mSaveButton = (Button) findViewById(R.id.button_save_changes);
    mSaveButton.setOnClickListener(new SaveProfileListener());
  }

  @Override
  protected void onResume() {
    super.onResume();
    isActivityVisible = true;
    refresh();
  }

  @Override
  protected void onPause() {
    // Cleared before the dialog is dismissed so pending callbacks stop updating the UI; refresh()
    // on the next resume creates a fresh dialog.
    isActivityVisible = false;
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    super.onPause();
  }

  /**
   * refresh Container screen, show progress dialog and get data.
   */
  private void refresh() {
    if ((progressDialog == null) || (!progressDialog.isShowing())) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setCancelable(false);
    }
    if (isActivityVisible) {
      progressDialog.show();
      new ApiFacade(this).getUserInfo(new ValueProvider<UserInfo>(mContext) {
        @Override
        public void onSuccess(final UserInfo response) {
          if (isActivityVisible) {
            mUserData = response;

            // Keeps the cloud user's nickname equal to the CRM first name. The update is sent only
            // when they differ and an owner id is stored.
            if (!prefs.getUserNickname("").equals(response.getFirstname())) {
              if (!StringUtils.isEmpty(prefs.getOwnerId(""))) {
                User nickNameUpdateTag = new User();
                nickNameUpdateTag.setOid(prefs.getOwnerId(""));
                nickNameUpdateTag.setNickname(response.getFirstname());
                new ApiFacade(UserProfileActivity.this).updateUserInCloud(prefs,
                  nickNameUpdateTag);
              }
            }

            // Watchers are detached and the text bits cleared before setText, so loading server
            // values does not count as a user edit. New watchers are attached afterwards with the
            // fresh values as their comparison baseline.
            mFirstName.removeTextChangedListener(mFirstNameWatcher);
            mLastName.removeTextChangedListener(mLastNameWatcher);
            mEmail.removeTextChangedListener(mEmailWatcher);
            mChangedFlag &= ~(EDIT_MASK_FIRTS_NAME | EDIT_MASK_LAST_NAME | EDIT_MASK_EMAIL);
            mFirstName.setText(response.getFirstname());
            mLastName.setText(response.getLastname());
            mEmail.setText(response.getEmail());
            mNewsLetterFlag.setChecked(response.isNewsletterFlag());
            try {
              // valueOf throws for a null or unknown gender string; the catch logs it and leaves
              // both checkboxes unchanged. Checking a box runs checkGenderUpdate against the new
              // mUserData, so the gender bit ends up cleared.
              JsonGender gender = JsonGender.valueOf(response.getGender());
              if (gender == JsonGender.male) {
                mIsMale = true;
                mMaleChBox.setChecked(true);
              } else {
                mIsMale = false;
                mFemaleChBox.setChecked(true);
              }
            } catch (Exception e) {
              Log.w(TAG, "", e);
            }

            mFirstNameWatcher = new EditWathers(EDIT_MASK_FIRTS_NAME, response.getFirstname());
            mFirstName.addTextChangedListener(mFirstNameWatcher);
            mLastNameWatcher = new EditWathers(EDIT_MASK_LAST_NAME, response.getLastname());
            mLastName.addTextChangedListener(mLastNameWatcher);
            mEmailWatcher = new EditWathers(EDIT_MASK_EMAIL, response.getEmail());
            mEmail.addTextChangedListener(mEmailWatcher);
            mNewsLetterFlag.setOnCheckedChangeListener(new CheckBoxWather());
            // Disabled explicitly, since the widgets now match the snapshot just loaded.
            mSaveButton.setEnabled(false);
            // Countries are requested only after the profile is in mUserData, because the country
            // preselection reads mUserData.getCountry().
            setSupportedCountries();
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
          }
        }

        @Override
        public void onFail(final Exception ex) {
          if (isActivityVisible) {
            mSaveButton.setEnabled(false);
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            showInfoDialogFragment(getResources().getString(R.string.user_profile_response_error));
          }
        }

        @Override
        public void resendRequest() {
          // Retries the same request with this same provider instance, so the success and failure
          // handling above still applies.
          new ApiFacade(UserProfileActivity.this).getUserInfo(this);
        }
      });
    }
  }

  /**
   * Gets the list of supported countries.
   */
  private void setSupportedCountries() {

    // On success, replaces the list contents, marks the user's country as selected and moves the
    // spinner to it. On failure, the spinner is hidden and isCountryFeature stays false, so save
    // ignores the country.
    new ApiFacade(this).getSupportedCountries(new ValueProvider<SupportedCountries>(mContext) {
      @Override
      public void onSuccess(final SupportedCountries response) {
        if (isActivityVisible) {
          isCountryFeature = true;

          supportedCountriesList.clear();
          String[] countryCodes = response.getCountries();
          mLanguageProperty = new LanguageProperty(mContext, countryCodes);
          for (CountryHolder countryHolder : mLanguageProperty.getSupportedCountryList()) {
            supportedCountriesList.add(countryHolder);
          }
          // A user with no stored country gets no item marked by this call.
          String country = mUserData.getCountry();
          if (country != null) {
            setOneCountrySelected(0, country);
          }
          setSelectedCountry();
          setSpinnerSelection();
        }

      }

      @Override
      public void onFail(final Exception ex) {
        if (isActivityVisible) {
          // supported countries could not be loaded, hide the country selection
          mCountrySpinner.setVisibility(View.GONE);
          mLanguageProperty = new LanguageProperty(mContext);
        }

      }

      @Override
      public void resendRequest() {
        new ApiFacade(mContext).getSupportedCountries(this);
      }
    });

  }

  /**
   * Public entry point for saving. A null password means the email is unchanged and only field and
   * newsletter updates are sent. Only non-null fields go into the map, and an empty map sends no
   * field request. The newsletter flag is compared with mUserData so an unchanged flag causes no
   * call. Up to three independent requests can result, each refreshing the screen on success.
   */
  public void executeUserUpdate(final UserInfo input, final String password) {
    mSaveButton.setEnabled(false);
    String firstName = input.getFirstname();
    String lastName = input.getLastname();
    String gender = input.getGender();
    String country = input.getCountry();
    boolean isNewsletter = input.isNewsletterFlag();
    final Map<String, String> userUpdateFieldMap = new HashMap<String, String>();
    if (firstName != null) {
      userUpdateFieldMap.put("firstname", firstName);
    }
    if (lastName != null) {
      userUpdateFieldMap.put("lastname", lastName);
    }
    if (gender != null) {
      userUpdateFieldMap.put("gender", gender);
    }
    if (country != null) {
      userUpdateFieldMap.put("country", country);
    }
    if (!userUpdateFieldMap.isEmpty()) {
      updateUserInfo(userUpdateFieldMap);
    }
    if (mUserData.isNewsletterFlag() != isNewsletter) {
      updateNewsletterSubscription(isNewsletter);
    }
    if (password != null) {
      changeUserEmail(input.getEmail(), password);
    }
  }

  /**
   * This method updates the user information.
   */
  private void updateUserInfo(final Map<String, String> userUpdateFieldMap) {
    // The map is captured by the callback, so resendRequest resends exactly the same fields.
    new ApiFacade(this).updateUserInfo(userUpdateFieldMap, new ValueProvider<Response>(mContext) {
      @Override
      public void onSuccess(final Response response) {
        Preferences pref = new Preferences(UserProfileActivity.this);
        // Map.get returns null when no country was sent, and that null is what gets stored.
        pref.setUserCountry(userUpdateFieldMap.get("country"));
        // Called whether or not the screen is visible; only the dialog and reload depend on
        // visibility.
        refreshSliderScreen();
        if (isActivityVisible) {
          showInfoDialogFragment(getString(R.string.update_user_profile_success));
          refresh();
        }

      }

      @Override
      public void onFail(final Exception ex) {
        if (isActivityVisible) {
          showInfoDialogFragment(getString(R.string.update_user_profile_fail));
        }
      }

      @Override
      public void resendRequest() {
        new ApiFacade(UserProfileActivity.this).updateUserInfo(userUpdateFieldMap, this);
      }
    });
  }

  private void updateNewsletterSubscription(final boolean isNewsletter) {
    // True subscribes and false unsubscribes. Each path shows its own success or failure message
    // and reloads on success.
    if (isNewsletter) {
      new ApiFacade(this).subscribeNewsletter(new ValueProvider<Response>(mContext) {
        @Override
        public void onSuccess(final Response response) {
          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.subscribe_news_success));
            refresh();
          }

        }

        @Override
        public void onFail(final Exception ex) {
          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.subscribe_news_fail));
          }

        }

        @Override
        public void resendRequest() {
          new ApiFacade(UserProfileActivity.this).subscribeNewsletter(this);
        }
      });
    } else {
      new ApiFacade(this).unsubscribeNewsletter(new ValueProvider<Response>(mContext) {
        @Override
        public void onSuccess(final Response response) {
          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.unsubscribe_news_success));
            refresh();
          }

        }

        @Override
        public void onFail(final Exception exception) {
          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.unsubscribe_news_fail));
          }
        }

        @Override
        public void resendRequest() {
          new ApiFacade(UserProfileActivity.this).unsubscribeNewsletter(this);
        }
      });
    }
  }

  private void changeUserEmail(final String newEmail, final String password) {
    new ApiFacade(this).changeUserEmail(newEmail, password,
      new ValueProvider<Response>(mContext) {
        @Override
        public void onSuccess(final Response response) {
          // Runs before the visibility check so the local user record follows the email change
          // even if the screen has been paused.
          updateUserMap(newEmail);

          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.change_email_success));
            refresh();
          }

        }

        @Override
        public void onFail(final Exception ex) {
          if (isActivityVisible) {
            showInfoDialogFragment(getString(R.string.change_email_fail));
          }
        }

        @Override
        public void resendRequest() {
          new ApiFacade(mContext).changeUserEmail(newEmail, password, this);
        }
      });
  }

  private void updateUserMap(final String newEmail) {
    Preferences pref = new Preferences(this);
    // The new email is the default, so a missing stored name compares equal and nothing is
    // changed. Otherwise the local entry for the old name is remapped to the new email.
    String oldUser = pref.getUserName(newEmail);
    if (oldUser.equals(newEmail)) {
      return;
    }

    dbDataSource.updateAlternateEmailIdToUsersMap(oldUser, newEmail);
  }

  private void setButtonEnableState() {
    if (mChangedFlag != 0) {
      mSaveButton.setEnabled(true);
    } else {
      mSaveButton.setEnabled(false);
    }
  }

  protected void checkGenderUpdate() {
    JsonGender gender;
    if (mIsMale) {
      gender = JsonGender.male;
    } else {
      gender = JsonGender.female;
    }
    if (gender.toString().equals(mUserData.getGender())) {
      mChangedFlag &= ~EDIT_MASK_GENDER;
    } else {
      mChangedFlag = mChangedFlag | EDIT_MASK_GENDER;
    }
    setButtonEnableState();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled;
    // Back is consumed and leads to the home page rather than to the previous activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      goToHomePage();

      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }

  private class SaveProfileListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
      // Starts from an empty UserInfo and sets only the fields that differ from mUserData, so
      // unchanged fields stay null and are left out of the update map.
      UserInfo input = new UserInfo();
      if ((mFirstName.getText() != null)
        && !mFirstName.getText().toString().equals(mUserData.getFirstname())) {
        input.setFirstname(mFirstName.getText().toString());
      }
      if ((mLastName.getText() != null)
        && !mLastName.getText().toString().equals(mUserData.getLastname())) {
        input.setLastname(mLastName.getText().toString());
      }
      // isCountryFeature is checked first, so selectedCountry is not read before the country list
      // has loaded.
      if (isCountryFeature
        && !selectedCountry.getLocale().getCountry().equals(mUserData.getCountry())) {
        input.setCountry(selectedCountry.getLocale().getCountry());
      }
      // Always set; executeUserUpdate decides whether it changed.
      input.setNewsletterFlag(mNewsLetterFlag.isChecked());
      JsonGender gender;
      if (mIsMale) {
        gender = JsonGender.male;
      } else {
        gender = JsonGender.female;
      }
      if (!gender.toString().equals(mUserData.getGender())) {
        input.setGender(gender.toString());
      }

      // A salutation is filled in from the gender only when the server profile has none: male
      // gives Mr, otherwise Ms.
      if (mUserData.getSalutation() == null) {
        input.setSalutation(mIsMale ? JsonSalutation.Mr.toString() : JsonSalutation.Ms.toString());
      }

      // A different email must be confirmed with the current password. The dialog gets this
      // activity and the prepared input; otherwise the update runs at once with no password.
      if (mEmail.getText() != null) {
        if (!mEmail.getText().toString().equals(mUserData.getEmail())) {
          input.setEmail(mEmail.getText().toString());
          showOldPasswdDialog(input);
        } else {
          executeUserUpdate(input, null);
        }
      } else {
        executeUserUpdate(input, null);
      }
    }

  }

  private void showInfoDialogFragment(final String message) {
    InfoDialogFragment dialog = new InfoDialogFragment();
    // Shows only a message. The OK callback is empty, so nothing follows the dialog's dismissal.
    dialog.setResourcesForDialog(null, message, 0, null);
    dialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
      @Override
      public void onUserClickOK(final String text) {
        // can define generic callback for callback on OK click
      }
    });
    dialog.setCancelable(false);
    dialog.show(getFragmentManager(), "info");
  }

  private void showChangePasswordDialog() {
    if (isActivityVisible) {
      FragmentManager fragmentManager = getFragmentManager();
      ChangePasswordDialogFragment newFragment = new ChangePasswordDialogFragment();
      newFragment.show(fragmentManager, "dialog");
    }
  }

  private void showOldPasswdDialog(final UserInfo input) {
    if (isActivityVisible) {
      FragmentManager fragmentManager = getFragmentManager();
      EnterOldPasswordDialogFragment newFragment = new EnterOldPasswordDialogFragment();
      newFragment.setParrent(this);
      newFragment.setInput(input);
      newFragment.show(fragmentManager, "enterDialog");
    }
  }

  /**
   * Works in two modes. With a country code, every item is marked by code match and position is
   * ignored. With null, the item at position is marked, the rest are cleared, and selectedCountry
   * is updated; that mode needs a position within the list.
   */
  private void setOneCountrySelected(final int position, final String country) {
    if (country != null) {
      for (CountryHolder ch : supportedCountriesList) {
        ch.setSelected(country.equals(ch.getLocale().getCountry()));
      }
    } else {
      for (int i = 0; i < supportedCountriesList.size(); i++) {
        supportedCountriesList.get(i).setSelected(i == position);
      }
      selectedCountry = supportedCountriesList.get(position);
    }
  }

  /**
   * If several items were selected, the last one in list order wins.
   */
  private void setSelectedCountry() {
    for (CountryHolder selector : supportedCountriesList) {
      if (selector.isSelected()) {
        selectedCountry = selector;
      }
    }
  }

  private void setSpinnerSelection() {
    // The adapter is notified first so the spinner sees the refilled list before moving to the
    // index of the first selected item.
    adapter.notifyDataSetChanged();
    int i = 0;
    for (CountryHolder selector : supportedCountriesList) {
      if (selector.isSelected()) {
        break;
      }
      i++;
    }
    mCountrySpinner.setSelection(i);
  }

  private class ChangePassListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
      showChangePasswordDialog();
    }

  }

  /**
   * Compares each edit with the value the field held when refresh() attached this watcher, and
   * sets or clears this watcher's single bit.
   */
  private class EditWathers implements TextWatcher {

    public EditWathers(final int flag, final String compare) {
      mFlag = flag;
      mCompare = compare;
    }

    private final int mFlag;
    private final String mCompare;

    private void setButtonState(final Editable s) {
      // Example: loaded "Anna", typed "Annie" sets the bit; typing back to "Anna" clears it.
      if (!s.toString().equals(mCompare)) {
        mChangedFlag = mChangedFlag | mFlag;
      } else {
        mChangedFlag &= ~mFlag;
      }

      setButtonEnableState();
    }

    @Override
    public void afterTextChanged(final Editable s) {
      setButtonState(s);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
      final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
      final int count) {
    }
  }

  /**
   * Tracks the newsletter box against mUserData. It is attached on every load; because it reads
   * mUserData at call time, it stays correct after later refreshes.
   */
  private class CheckBoxWather implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      if (isChecked != mUserData.isNewsletterFlag()) {
        mChangedFlag = mChangedFlag | EDIT_MASK_NEWSLETTER_FLAG;
      } else {
        mChangedFlag &= ~EDIT_MASK_NEWSLETTER_FLAG;
      }
      setButtonEnableState();
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reports a screen view on each start, which includes returning from the background.
    Analytics.sendScreenView((GtagApplication) getApplication(),
      getString(R.string.name_edit_account));
  }
}
