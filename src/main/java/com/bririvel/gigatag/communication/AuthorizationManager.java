package com.bririvel.gigatag.communication;

import android.app.NotificationManager;
import android.content.Context;

import com.bririvel.gigatag.communication.crm.data.Response;
import com.bririvel.gigatag.communication.crm.data.response.LoginResult;
import com.bririvel.gigatag.communication.exception.UnauthorizedException;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * Class that represents possible authorization with CRM and Cloud Services.
 */
public class AuthorizationManager {

    /**
     * Null until a login or logout result has arrived. It is written only from request callbacks.
     */
    private LoginState loginState;
    private Context context;
    private Preferences pref;

    /**
     * Sole purpose of this class to have authorization with CRM and Cloud Services.
     */
    public AuthorizationManager(Context context) {
        this.context = context;
        this.pref = new Preferences(context);
    }

    /**
     * A non-empty reefssid means logged in and is stored in preferences. An empty or missing one
     * still goes to onSuccess but with LOGGED_OUT, so callers must check the state they receive,
     * not only that onSuccess was called.
     */
    private void loginToCrmAndCloud(String login, String pass, final ValueProvider<LoginState> callback) {
        ApiFacade apiFacade = new ApiFacade(context);
        apiFacade.loginUserToCrm(login, pass, new ValueProvider<LoginResult>(context) {

            @Override
            public void onSuccess(LoginResult response) {
                String reefssid = response.getmReefssid();
                if (StringUtils.isEmpty(reefssid)) {
                    loginState = LoginState.LOGGED_OUT;
                    callback.onSuccess(loginState);
                } else {
                    // The id is stored before the callback runs, so the callback can already read
                    // it from preferences.
                    pref.setReefSSID(reefssid);
                    loginState = LoginState.LOGGED_IN;
                    callback.onSuccess(loginState);
                }
            }

            @Override
            public void onFail(Exception reason) {
                loginState = LoginState.LOGGED_OUT;
                callback.onFail(reason);
            }

            // This overrides the default redirect to LoginActivity, so a rejected login is
            // reported to the caller instead.
            @Override
            public void onAuthorizationFail(UnauthorizedException reason) {
                loginState = LoginState.LOGGED_OUT;
                callback.onFail(reason);
            }

            @Override
            public void resendRequest() {

            }
        });
    }

    /**
     * Performs authorization using login and password.
     *
     * @param login    User login for CRM system.
     * @param pass     User password.
     * @param callback call back
     */
    public void login(String login, String pass, ValueProvider<LoginState> callback) {
        new ApiFacade(context).clearCookies();
        loginToCrmAndCloud(login, pass, callback);
    }

    /**
     * Performs logout and does not wait for the response.
     *
     * @return true if the manager is already in logged out state when this method returns.
     */
    public boolean logout(final ValueProvider<Boolean> callback) {
        // Notifications are cancelled and the state changes only on success. On failure the state
        // stays as it was.
        new ApiFacade(context).logout(new ValueProvider<Response>(context) {

            @Override
            public void onFail(Exception reason) {
                callback.onFail(reason);
            }

            @Override
            public void onSuccess(Response response) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                loginState = LoginState.LOGGED_OUT;
                callback.onSuccess(true);
            }

            // Passed to the caller instead of the default redirect to the login screen.
            @Override
            public void onAuthorizationFail(UnauthorizedException e) {
                callback.onFail(e);
            }

            @Override
            public void resendRequest() {
                callback.resendRequest();

            }
        });
        // Read as soon as the request is issued. The success callback sets LOGGED_OUT when it
        // runs, which may be after this method returns.
        return loginState == LoginState.LOGGED_OUT;
    }

    /**
     * Null before any login or logout result.
     */
    public LoginState getLoginState() {
        return loginState;
    }

    /**
     * Possible manager states
     **/
    public enum LoginState {
        LOGGED_IN, LOGGED_OUT
    }
}
