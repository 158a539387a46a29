package com.bririvel.gigatag.communication;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.functions.Action1;

/**
 * Reacts to the wrapper's authentication failures: a registered user who is logged in is logged
 * out locally and sent to the login through the broadcast that BaseActivity listens for. Once the
 * session is cleared, further events of the same failure are ignored.
 */
public class AuthErrorEventAction implements Action1<AuthErrorEvent> {

    public static final String ACTION_GO_TO_LOGIN = "com.bririvel.g_tag.authorization.ACTION_GO_TO_LOGIN";
    public static final String CATEGORY_AUTHORIZATION = "com.bririvel.g_tag.authorization.CATEGORY_AUTHORIZATION";

    private final Context context;

    public AuthErrorEventAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(AuthErrorEvent authErrorEvent) {
        Preferences prefs = new Preferences(context);
        if (new OptionalLoginUtil(context).isNonRegisteredUser() || StringUtils.isEmpty(prefs.getReefSSID(""))) {
            return;
        }
        prefs.cleanOnLogout();
        new ApiFacade(context).clearCookies();
        Intent intent = new Intent(ACTION_GO_TO_LOGIN);
        intent.addCategory(CATEGORY_AUTHORIZATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
