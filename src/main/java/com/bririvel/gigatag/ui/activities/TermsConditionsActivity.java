/*
 * Shows the terms and conditions, read as HTML from an app asset, and ends with an accepted or
 * declined result. Back is blocked, so the screen closes only through the two buttons.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.utils.StringUtils;

public class TermsConditionsActivity extends Activity {

    public static final int REQUEST_CODE = 3874982;
    public static final int RESULT_ACCEPTED = 349871;
    public static final int RESULT_DECLINED = 121876;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_n_conditions);

        setTitle(R.string.tnc_title);

        final TextView textView = (TextView) findViewById(R.id.tnc_view_txt);
        // The asset text is turned into HTML by StringUtils and then rendered into styled text for
        // the view.
        final String html = StringUtils.fetchTextAsHtmlFromAsset(this, "legal/TnC.txt");
        textView.setText(Html.fromHtml(html));
    }

    /**
     * The back key is ignored in this Activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = true;
        // Returning true for back swallows it; other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // let Android handle the key
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    /**
     * These handlers take a View, which fits the android:onClick signature; each sets its result
     * code and closes the screen.
     */
    public void onTncAcceptedButtonClick(View v) {
        setResult(RESULT_ACCEPTED);
        finish();
    }

    public void onTncDeclinedButtonClick(View v) {
        setResult(RESULT_DECLINED);
        finish();
    }
}
