package com.bririvel.gigatag.communication;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvel.gigatag.communication.exception.UnauthorizedException;
import com.bririvel.gigatag.ui.activities.LoginActivity;

/**
 * Provider of some value, basically used in asynchronous execution.
 *
 * @param <T> Type of value.
 */
public abstract class ValueProvider<T> {

    /**
     * May be null. Authorization failures are then only logged.
     */
    private Context context;

    protected ValueProvider(Context context) {
        this.context = context;
    }

    /**
     * Callback method for case when value was not obtained due some error.
     *
     * @param reason Reason of error.
     */
    public abstract void onFail(Exception reason);

    /**
     * Callback method for  case when value was successfully obtained.
     *
     * @param value Obtained value.
     */
    public abstract void onSuccess(T value);

    /**
     * By default this opens LoginActivity. NEW_TASK is needed when the context is not an Activity.
     * NO_HISTORY keeps the login screen off the back stack once it is left. Subclasses override
     * this to report the failure instead.
     */
    public void onAuthorizationFail(UnauthorizedException e) {
        Log.e("", "AuthorizationFail " + e);
        if (context != null){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Callback method for case when the request of valued should be repeated.
     */
    public abstract void resendRequest();
}
