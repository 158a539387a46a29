package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * This class is used for showing references to used third parties.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Value is true if come from login page,otherwise false.
     */
    private static boolean isCalledFromLoginPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so every instance shares it. It keeps its last value until
        // setCalledFromLoginPage changes it, and it starts as true. Callers must set it before
        // this activity is created.
        if (isCalledFromLoginPage) {
            setContentView(R.layout.activity_about);
        } else {
            setActivityLayoutwithSideDrawer(R.layout.activity_about, true);
        }
        setTitle(R.string.references_menu);

        // Views and asset files are paired by index, so both arrays must stay in the same order.
        // An assetFileNames array shorter than webViewIds throws ArrayIndexOutOfBoundsException.
        int[] webViewIds = {R.id.webview_android, R.id.webview_gson,
                R.id.webview_okhttp, R.id.webview_retrofit,
                R.id.webview_google_api, R.id.webview_apache2};
        String[] assetFileNames = {"android.txt", "gson.txt", "okhttp.txt",
                "retrofit.txt", "googleapi.txt", "apache2.txt"};
        for (int i = 0; i < webViewIds.length; i++) {
            WebView webView = (WebView) findViewById(webViewIds[i]);
            String html = StringUtils.fetchTextAsHtmlFromAsset(this,
                    "legal/" + assetFileNames[i]);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always reported as handled. From the login page the default back handling runs;
        // otherwise the user is sent to the home page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCalledFromLoginPage) {
                super.onKeyDown(keyCode, event);
            } else {
                goToHomePage();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * This method is used for set boolean value when coming from Login Page or other page.
     *
     * @param isCalledFromLoginPage true,Coming from Login Page , otherwise false .
     */
    public static void setCalledFromLoginPage(boolean isCalledFromLoginPage) {
        AboutActivity.isCalledFromLoginPage = isCalledFromLoginPage;
    }

}
