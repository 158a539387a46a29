/*
 * Drives the sign-in screen: two text fields enable the login button only when both hold text, and
 * a press either checks the entries against credentials saved in Preferences when there is no
 * network, or sends them to AuthorizationManager and reacts to the returned LoginState. Every
 * successful path, including the skip link offered to non-registered users, runs onLoginSuccess,
 * which moves stored tags to the new account when the saved user name changes, saves the
 * credentials and hands navigation to LoginUtil. The isActivityVisible flag, kept by onResume and
 * onPause, gates dialogs and the handling of callbacks that arrive after the screen is paused.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.communication.AuthorizationManager;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.misc.ChangeWatcher;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ForgotPasswordDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.LoginUtil;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * Login activity.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Stored with setReefSSID on the offline-login and skip-login paths; the online path does not
     * set it in this class.
     */
    private final String offlineLoginSSID = "57806f5f62903652dd2cf6f5860d6179";
    /**
     * Created in onCreate; its startActivityCallback launches loginUtil.getNextIntent() and then
     * finishes this activity, so the login screen leaves the back stack once navigation happens.
     */
    private LoginUtil loginUtil;

    private Button mLoginBtn;
    /**
     * Whether each field currently holds at least one character; setLoginBtnState combines the
     * two.
     */
    private boolean mEmailEditState = false;
    private boolean mPassEditState = false;
    /**
     * Replaced with a new non-cancelable dialog on every login press, and dismissed on every
     * branch of the offline check and of the server callbacks.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True between onResume and onPause; dialogs and callback results are acted on only while it
     * is true.
     */
    private boolean isActivityVisible;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginUtil = new LoginUtil(this)  {
            @Override
            protected void startActivityCallback(Intent intent) {
                startActivity (loginUtil.getNextIntent());
                finish();
            }
        };
        // Must run before setContentView, since Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);

        final KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
        dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_login));

        final EditText email = (EditText) findViewById(R.id.edLoginEmail);
        final EditText passwd = (EditText) findViewById(R.id.edLoginPass);
        final Preferences pref = new Preferences(this);

        email.addTextChangedListener(new ChangeWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the field itself on every edit, so clearing the text disables
                // the button again.
                mEmailEditState = email.getText().length() > 0;
                setLoginBtnState();
            }
        });

        passwd.addTextChangedListener(new ChangeWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPassEditState = passwd.getText().length() > 0;
                setLoginBtnState();
            }
        });

        final TextView textViewForgot = (TextView) findViewById(R.id.txtForgetPass);
        // OR-ing the flag adds the underline while keeping the paint flags already set on the
        // view.
        textViewForgot.setPaintFlags(textViewForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                processForgotPasswordRequest();
            }
        });

        final OptionalLoginUtil nonRegisteredUserUtil = new OptionalLoginUtil(this);
        // The skip link stays hidden unless OptionalLoginUtil reports a non-registered user.
        if (nonRegisteredUserUtil.isNonRegisteredUser()) {
            final TextView textSkip = (TextView) findViewById(R.id.txtSkip);
            textSkip.setVisibility(View.VISIBLE);
            textSkip.setPaintFlags(textSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w(TAG, "Skip login successful");
                    // Skipping uses the same offline SSID and passes the fixed skip-login account
                    // name as both user and password, so onLoginSuccess handles it like any other
                    // login.
                    pref.setReefSSID(offlineLoginSSID);
                    onLoginSuccess(pref, "nouser@company.example", "nouser@company.example");
                }
            });
        }

        final TextView textViewRegister = (TextView) findViewById(R.id.txtRegister);
        textViewRegister.setPaintFlags(textViewRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Registration needs the network; offline, a feature-unavailable dialog is shown
                // instead, and only while the screen is visible.
                if (hasConnection(LoginActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), UserRegistrationActivity.class);
                    startActivityForResult(intent, 4660);
                    return;
                } else if (isActivityVisible) {
                    StringUtils.showFeatureUnavailableDialog(LoginActivity.this);
                }

            }
        });

        mLoginBtn = (Button) findViewById(R.id.btnLoginCRM);
        // Seeds both flags from text already in the fields, because the watchers report only later
        // edits.
        mEmailEditState = email.getText().length() > 0;
        mPassEditState = passwd.getText().length() > 0;
        setLoginBtnState();

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mProgressDialog = new ProgressDialog(LoginActivity.this);
                mProgressDialog.setCancelable(false);

                final String user = email.getText().toString();
                final String pass = passwd.getText().toString();

                // Guards against empty input even though the button is normally disabled then; the
                // message dialog is shown and the method returns before any progress dialog
                // appears.
                if (StringUtils.isEmpty(user) || StringUtils.isEmpty(pass)) {
                    InfoDialogFragment infoDialog = new InfoDialogFragment();
                    infoDialog.setResourcesForDialog(null, getString(R.string.login_email_and_password_empty), 0, null);
                    infoDialog.setCancelable(false);
                    displayDialog(infoDialog);
                    return;
                }

                // Nothing is attempted while the activity is not visible.
                if (isActivityVisible) {
                    mProgressDialog.show();
                    Analytics.sendEvent(((GtagApplication) getApplication()), "UserAction", "Select", getString(R.string.event_user_login), 1L);
                    // Without a connection the entered pair must match the user name and password
                    // saved in Preferences by an earlier successful login; saved user ann with
                    // password x admits only exactly ann and x, compared case-sensitively.
                    if (!hasConnection(LoginActivity.this)) {
                        Log.w(TAG, "NO network. Trying for offline login");
                        mProgressDialog.dismiss();
                        if (user.equals(pref.getUserName("")) && pass.equals(pref.getPassword(""))) {
                            Log.w(TAG, "Offline login successful");
                            pref.setReefSSID(offlineLoginSSID);
                            onLoginSuccess(pref, user, pass);
                        } else {
                            Log.w(TAG, "Offline login failed");
                            showLoginErrorDialog();
                        }
                    } else {
                        final AuthorizationManager loginManager = new AuthorizationManager(
                                getApplicationContext());
                        // These callbacks may arrive after the user has left the screen, so each
                        // one dismisses the progress dialog but only shows dialogs or navigates
                        // while isActivityVisible is true.
                        loginManager.login(user, pass, new ValueProvider<AuthorizationManager.LoginState>(getApplicationContext()) {
                            @Override
                            public void onSuccess(final AuthorizationManager.LoginState response) {
                                Log.e(TAG, "success response");
                                if (isActivityVisible) {

                                    // LOGGED_IN proceeds to onLoginSuccess, LOGGED_OUT is reported
                                    // with the login error dialog, and any other state only closes
                                    // the progress dialog without feedback.
                                    switch (response) {
                                        case LOGGED_IN:
                                            Log.e(TAG, "Logged IN");
                                            onLoginSuccess(pref, user, pass);
                                            mProgressDialog.dismiss();
                                            break;
                                        case LOGGED_OUT:
                                            Log.e(TAG, "Logged OUT");
                                            mProgressDialog.dismiss();
                                            showLoginErrorDialog();
                                            break;
                                        default:
                                            mProgressDialog.dismiss();
                                            Log.d(TAG, "Login success default case.");
                                            break;
                                    }

                                } else {
                                    mProgressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFail(final Exception e) {
                                Log.w(TAG, "Login problem. ", e);

                                if (isActivityVisible) {
                                    mProgressDialog.dismiss();
                                    showLoginErrorDialog();
                                } else {
                                    mProgressDialog.dismiss();
                                }
                            }

                            @Override
                            public void resendRequest() {
                                // A resend request only closes the progress dialog; the user has
                                // to press login again.
                                mProgressDialog.dismiss();

                            }

                        });
                    }
                }
            }
        });


        final View icon = findViewById(R.id.icon);
        icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Sets the static flag on AboutActivity before starting it; returning true
                // consumes the long press so no ordinary click follows it.
                AboutActivity.setCalledFromLoginPage(true);
                final Intent referenceIntent = new Intent(LoginActivity.this, AboutActivity.class);
                startActivity(referenceIntent);
                return true;
            }
        });
    }

    /**
     * Shared error dialog for a rejected or failed login, routed through displayDialog so it is
     * skipped while paused.
     */
    private void showLoginErrorDialog() {
        InfoDialogFragment infoDialog = new InfoDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.login_error_message_title), getString(R.string.login_error_message), 0, null);
        infoDialog.setCancelable(false);
        displayDialog(infoDialog);
    }

    /**
     * Runs on every successful login. Tag migration and the user-table update happen only when
     * newUser differs from the saved user name: a non-registered device moves data from the fixed
     * skip-login account, otherwise from the old user dbDataSource reports, and nothing moves when
     * that is null or already newUser. The password is saved in every case before LoginUtil goes
     * to the home page.
     */
    private void onLoginSuccess(Preferences pref, String newUser, String pass) {
        if (!pref.getUserName("").equals(newUser)) {
            final OptionalLoginUtil nonRegisteredUserUtil = new OptionalLoginUtil(this);
            if (nonRegisteredUserUtil.isNonRegisteredUser()) {
                portTags("nouser@company.example", newUser);
            } else {
                String oldUser = dbDataSource.getOldUser(newUser);
                if (oldUser != null && !newUser.equals(oldUser)) portTags(oldUser, newUser);
            }
            pref.setUserName(newUser);

            ((GtagApplication) getApplication()).addUserSpecificDataToUserTable(pref);
        }
        pref.setPassword(pass);

        KeyboardUtility keyboard = new KeyboardUtility(LoginActivity.this);
        keyboard.hideSoftKeyboard();

        loginUtil.goToHomePage();
    }

    /**
     * Rewrites the owner email from oldUser to newUser in the tag, tag-group and user-map data, in
     * that order.
     */
    private void portTags (String oldUser, String newUser) {
        dbDataSource.updateUserEmailForTags(oldUser, newUser);
        dbDataSource.updateUserEmailForTagGroups(oldUser, newUser);
        dbDataSource.updateUserMap(oldUser, newUser);
    }

    /**
     * Enabled only when both flags are true: text in the email field with an empty password leaves
     * the button disabled.
     */
    void setLoginBtnState() {
        mLoginBtn.setEnabled(mEmailEditState && mPassEditState);
    }

    /**
     * This is the Forgot Password screen.
     * user can enter the email address and generate the new
     * password
     */
    private void processForgotPasswordRequest() {
        if (hasConnection(this)) {
            ForgotPasswordDialogFragment newFragment = new ForgotPasswordDialogFragment();
            newFragment.setCancelable(false);
            displayDialog(newFragment);
        } else {
            InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
            infoDialogFragment.setResourcesForDialog(getString(R.string.INFO), getString(R.string.forgot_password_no_network), 0, null);
            infoDialogFragment.setCancelable(false);
            displayDialog(infoDialogFragment);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes the menu key so no default handling follows; every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void displayDialog(DialogFragment fr) {
        // A dialog requested while paused is dropped, not queued.
        if (isActivityVisible) {
            fr.show(getFragmentManager(), "info");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

}
