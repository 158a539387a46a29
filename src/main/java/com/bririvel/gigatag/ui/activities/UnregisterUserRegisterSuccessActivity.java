/*
 * Confirms that registration worked and offers either going to login with an existing account or
 * carrying on to the home page. Back and "later" both go home.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;

public class UnregisterUserRegisterSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregistered_register_success_layout);
        setTitle(R.string.title_register_user);
        final TextView txt = (TextView) findViewById(R.id.will_do_it_later_text);
        // The flag is OR'd into the existing paint flags, so the link-style underline adds to the
        // current text styling.
        txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void onHaveAccountClick(View v) {
        Preferences pref = new Preferences(this);
        // Stored session data is cleared first, so the login screen starts without the previous
        // state.
        pref.cleanOnLogout();
        Intent intent = new Intent(this, LoginActivity.class);
        // These flags start login in a fresh task and clear the existing back stack, so back can't
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    public void onLaterBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back leads to the home page through BaseActivity's goToHomePage instead of the default
        // handling.
        goToHomePage();
    }

}
