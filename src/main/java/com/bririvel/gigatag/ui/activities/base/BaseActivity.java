/*
 * Base activity that the app's screens extend. It handles the shared lifecycle work: it registers
 * for a process-wide kill broadcast, fixes portrait orientation, routes the user through the
 * terms-and-conditions screen, and sends a go-to-login local broadcast back to the startup screen.
 * setActivityLayoutwithSideDrawer wraps a subclass layout in the drawer shell and maps drawer rows
 * to navigation targets. checkConnections and the four connectivity receivers keep a static bit
 * set of disabled services, and showSticky turns that set into a banner or greys out the home-zone
 * controls. onStart runs the what's-new and rate-the-app checks, which depend on version codes,
 * stored counters and a static count of started activities.
 */
package com.bririvel.gigatag.ui.activities.base;

import android.app.Activity;
import android.app.ActivityOptions;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.SideMenuListAdapter;
import com.bririvel.gigatag.broadcast.BluetoothLeConnectionService;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.AuthorizationManager;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.response.UserInfo;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.AboutActivity;
import com.bririvel.gigatag.ui.activities.ActivateHomeZoneActivity;
import com.bririvel.gigatag.ui.activities.DetailViewActivity;
import com.bririvel.gigatag.ui.activities.EditTagGroupActivity;
import com.bririvel.gigatag.ui.activities.EditTagsActivity;
import com.bririvel.gigatag.ui.activities.FeedbackActivity;
import com.bririvel.gigatag.ui.activities.GroupListActivity;
import com.bririvel.gigatag.ui.activities.HomeActivity;
import com.bririvel.gigatag.ui.activities.LastKnownLocationActivity;
import com.bririvel.gigatag.ui.activities.LocateTagActivity;
import com.bririvel.gigatag.ui.activities.LoginActivity;
import com.bririvel.gigatag.ui.activities.StartupActivity;
import com.bririvel.gigatag.ui.activities.TermsConditionsActivity;
import com.bririvel.gigatag.ui.activities.UserProfileActivity;
import com.bririvel.gigatag.ui.activities.WhatsNewActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.AirplaneModeUtility;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.BluetoothLeWrapper;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.ShoppingCartUtility;
import com.bririvel.gigatag.utils.StringUtils;
import com.bririvel.gigatag.utils.WhatsNewUtillity;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import ralnelin.de.bririvel.wrapper.GAWrapper;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Subclasses pick the drawer shell with setActivityLayoutwithSideDrawer and call
 * registerAllConnectivityReceivers and unregisterAllConnectivityReceivers in matching pairs,
 * because a second register or an unmatched unregister fails in the framework.
 */
public class BaseActivity extends Activity {

    /**
     * Each of these four constants is a single power-of-two bit in disconnectedServicesBitmap, so
     * any sum of distinct flags equals their bitwise OR. For example, location plus internet is 8
     * + 4 = 12.
     */
    private static final int    LOCATION_SERVICE_OFF            = 8;
    private static final int    INTERNET_SERVICE_OFF            = 4;
    private static final int    BLUETOOTH_SERVICE_OFF           = 2;
    private static final int    AIRPLANE_MODE_ON                = 1;
    /**
     * Static, so every screen shares it. goToHomePage treats a non-empty value as "a group view is
     * active", and onLogoutSuccess resets it to null.
     */
    protected static String     groupName                       = null;
    /**
     * goToHomePage reads this flag and skips relaunching HomeActivity when it is true and no group
     * is selected.
     */
    protected static boolean    isHomeActivityVisible           = false;
    /**
     * Static, so an activity created later starts from the last known service state instead of an
     * all-clear banner. setBit, resetBit and the airplane receiver write it, and showSticky reads
     * it.
     */
    private static byte         disconnectedServicesBitmap      = 0;
    /**
     * Counts the started activities that passed the login and terms check in onStart.
     * performFeedbackCheck counts an app launch only when this value is zero.
     */
    private static AtomicInteger activityCounter                = new AtomicInteger(0);
    /**
     * Action for the global kill broadcast. Every live BaseActivity registers for it in onCreate
     * and finishes when it arrives.
     */
    public static final String  BROADCAST_EV_KILLME             = "com.bririvel.elements.services.event.KILLME";
    /**
     * startActivityForResult uses this request code. onActivityResult acts only on the two result
     * codes that follow, so TermsConditionsActivity has to return exactly those values.
     */
    private static final int    CALLING_TNC_ACTIVITY_FOR_RESULT = 3874982;
    private static final int    CLOSING_TNC_ACTIVITY            = 349871;
    private static final int    CLOSING_TNC_REJECTED            = 121876;
    static final String         TAG                             = "BaseFragmentActivity";
    private DrawerLayout        mDrawerLayout;
    protected GAWrapper         wrapper;
    private ActionBarDrawerToggle mDrawerToggle;

    private LocationManager     locationManager                 = null;
    private ListView            mDrawerList;
    protected BleTagsDatabaseWraper dbDataSource;
    protected Preferences       prefs;

    // This factor is used to scale the icons
    private double              scaleIcon                       = 0.75;

    /**
     * Subclasses may set this. When it is null, showSticky looks up the sticky image and text in
     * the activity's own views and never changes the banner's visibility.
     */
    protected LinearLayout                   stickyMessageLayout = null;
    /**
     * onResume looks this up on every resume. It is non-null only on layouts that contain the
     * home-zone banner, and then showSticky updates the home-zone controls instead of the general
     * banner texts.
     */
    private LinearLayout                   homeZoneStickyMessageLayout = null;
    /**
     * onResume creates a new instance on each resume and onPause unregisters it, so only the
     * resumed screen reacts to the go-to-login broadcast.
     */
    private BroadcastReceiver   goToLoginReceiver;
    protected Subscription subscription = Subscriptions.empty();

    /// Broadcast receiver to kill stackbuilder
    //exist only once
    private KillReceiver mKillReceiver = new KillReceiver();
    /**
     * Records whether this instance incremented activityCounter, so that onStop decrements only
     * for a start that was counted.
     */
    private boolean countedInActivityCounter = false;


    /**
     * Sends a broadcast event to kill the current apps stack. For instant
     * login/logout.
     *
     * @param context
     *            to emit the broadcast
     */
    public static void killAll(Context context) {

        Log.d(TAG, "selfdestruct!");
        // The sender is also a BaseActivity registered for this action, so it finishes along with
        // every other screen once the broadcast arrives.
        Intent intent = new Intent(BROADCAST_EV_KILLME);
        context.sendBroadcast(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registration lasts until onDestroy, so a screen that is stopped but not destroyed
        // still finishes on a kill broadcast.
        registerReceiver(mKillReceiver, new IntentFilter(BROADCAST_EV_KILLME));
        // Stop screen rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shared database wrapper. dbDataSource and prefs have to exist before any lifecycle
        // callback below uses them, including onStart and the drawer click handler.
        dbDataSource = BleTagsDatabaseWraper.getInstance(this);
        prefs = new Preferences(this);
        // The base isTnCAcceptedByUser always returns true, so displayTnC runs only in a subclass
        // that overrides it and reports the terms as not accepted for a logged-in user.
        if (BackendUtil.isUserLoggedIn(prefs) && !isTnCAcceptedByUser(prefs))
            displayTnC();

        wrapper = GtagApplication.getWrapperFrom(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume because subclasses may swap layouts. The value is null on
        // screens without the home-zone banner.
        homeZoneStickyMessageLayout=(LinearLayout) findViewById(R.id.homezone_sticky_message_layout);
        // put initialisation of receiver and intent filter here
        if(BackendUtil.isUserLoggedIn(prefs) && ("").equals(prefs.getUserCountry())){
            // When a logged-in user has an empty stored country, the country is fetched
            // asynchronously. The drawer's buy-online entry uses that country.
            Log.d("test","base");
            setUserCountry();
        }
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addCategory("com.bririvel.g_tag.authorization.CATEGORY_AUTHORIZATION");
        intentFilter.addAction("com.bririvel.g_tag.authorization.ACTION_GO_TO_LOGIN");

        // On receipt, this screen and every other BaseActivity are closed through the kill
        // broadcast, and the startup screen is launched with CLEAR_TOP.
        goToLoginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Intent intentStartupActivity = new Intent(BaseActivity.this, StartupActivity.class);
                intentStartupActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The kill broadcast is delivered asynchronously, so startActivity below still
                // runs before this activity finishes.
                killAll(context);
                startActivity(intentStartupActivity);
            }
        };

        // A local broadcast, so only senders inside this process can reach the receiver. The
        // filter matches the go-to-login action.
        LocalBroadcastManager.getInstance(this).registerReceiver(goToLoginReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // This unregisters the instance created in the matching onResume. Moving the call would
        // leave a stale receiver or unregister one that was never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(goToLoginReceiver);
        super.onPause();

    }

    protected void applyFontToTitle() {
        try {

            // Looks up the platform's internal action-bar title view id by name. If the lookup
            // fails, title is null and the exception below is caught, so the default title font
            // stays.
            int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

            TextView title = (TextView) getWindow().findViewById(actionBarTitle);

            Typeface museoTypeFace = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "font/MuseoSans_300.otf");
            // Loads the font from assets on every call. The marquee setting lets a long title
            // scroll instead of being cut off.
            title.setTypeface(museoTypeFace);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } catch (Exception e) {
            // failed to plug the new font to action bar
            Log.e(TAG, "Failed to obtain action bar title reference", e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Enabling the home button makes the action bar report android.R.id.home, which
        // onOptionsItemSelected turns into a drawer toggle or a back press.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The drawer is toggled only when both the layout and the toggle exist. Screens that
            // called setActivityLayoutwithSideDrawer with setToggle false therefore treat the home
            // button as back.
            if (mDrawerLayout != null && mDrawerToggle != null) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }else{
                onBackPressed();
            }
        }

        // Returns the superclass result even after the home item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receiving a broadcast when a self destruct intent is fired
     */
    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, ".onReceive:KillMe:");
            // finish() is posted through runOnUiThread so that it always runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ".onReceive:KillMe.finish()");
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. It runs after super.onDestroy, so the receiver
        // can still fire while the superclass tears down.
        unregisterReceiver(mKillReceiver);
    }

    /**
     * Asks the user to confirm. A yes clears the local session whether or not the server logout
     * succeeds; a no or a cancel leaves everything unchanged.
     */
    private void logout() {

        ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.title_activity_logout), getString(R.string.logout_prompt));
        infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {
            @Override
            public void onUserClickYes() {
                // The server logout is requested only when a network is connected or connecting.
                // LogoutCallback only logs the outcome, so nothing here waits for it.
                if (hasConnection(BaseActivity.this)) {
                    AuthorizationManager mAuthManager = new AuthorizationManager(BaseActivity.this);
                    mAuthManager.logout(new LogoutCallback(BaseActivity.this));
                }
                // Local cleanup runs right away, offline too, without waiting for the server
                // reply.
                onLogoutSuccess();
            }

            @Override
            public void onUserClickNo() {

            }
        });
        infoDialog.setCancelable(true);
        infoDialog.show(getFragmentManager(), "info");


    }

    /**
     * The second feedback dialog. Yes opens this app's store page, and no opens the in-app
     * FeedbackActivity instead.
     */
    private void requestFeedback() {
        ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.feedback_menu), getString(R.string.title_activity_feedback));
        infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {
            @Override
            public void onUserClickYes() {
                String appPackageName = getPackageName(); // package name of the app
                try {
                    // The store link is built from this package name, so it always points at the
                    // installed app's own listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Log.e(TAG, "Unable to find related application",anfe);
                    // This fallback runs when no app handles the store scheme and opens the same
                    // listing in a browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

            @Override
            public void onUserClickNo() {
                // A no still gives the user a way to send feedback, through the in-app feedback
                // form.
                goToFeedbackPage();

            }
        });
        infoDialog.setCancelable(true);
        infoDialog.show(getFragmentManager(), "info");



    }

    /**
     * The first prompt shown by performFeedbackCheck. Only a yes leads to the second dialog in
     * requestFeedback.
     */
    private void showPopupForFeedback() {
        ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
        infoDialog.setResourcesForDialog(getString(R.string.feedback_menu), getString(R.string.title_activity_rate_app));
        infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {
            @Override
            public void onUserClickYes() {
                requestFeedback();
            }

            @Override
            public void onUserClickNo() {

            }
        });
        infoDialog.setCancelable(true);
        infoDialog.show(getFragmentManager(), "info");

    }

    /**
     * Builds a mailto intent whose subject carries the version name and the device language and
     * whose body is the given message, then shows a chooser. If no mail app exists, a toast
     * appears instead.
     */
    protected void sendFeedbackMail(String feedbackMessage) {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, version stays empty and the subject simply omits it.
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "FAILED to obtain package info in sendFeedbackMail()",e);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        // Example: a version name of 2.3 on a device with a French locale gives a subject that
        // ends in "2.3 | FR" after the feedback label.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_gtag) + version + " | "
                + Locale.getDefault().getLanguage().toUpperCase());
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackMessage);
        try {
            // Using a chooser avoids binding to one mail app. The catch covers the case where no
            // activity handles the intent.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_menu)));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Unable to find the required application",ex);
            Toast.makeText(this, getString(R.string.message_no_email_client), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Clears stored session data, the shared group selection and cookies, records a logout event,
     * then closes every screen and returns to the startup screen.
     */
    public void onLogoutSuccess() {

        prefs.cleanOnLogout();
        // Resetting the static selection stops a stale group from affecting goToHomePage after the
        // next login.
        groupName = null;

        new ApiFacade(this).clearCookies();
        Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select", getString(R.string.event_logout),
                1L);
        Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The kill broadcast finishes other screens asynchronously. The explicit finish() closes
        // this one immediately after the startup screen is launched.
        killAll(this);
        startActivity(intent);
        finish();

    }

    /**
     * Opens the login screen as a new task with CLEAR_TOP, so an existing login instance is reused
     * and the screens above it are closed.
     */
    private void goToLogin() {

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void goToEditPage(BleTag tag) {
        // Clears any leftover temporary image before editing, so the edit screen does not show the
        // previous edit's picture.
        ImageUtil.clearTempImage();
        Intent intent = new Intent(BaseActivity.this, EditTagsActivity.class);

        Bundle bnl = new Bundle();
        // The tag travels as a Parcelable under the key "tag". The same key is used by the locate,
        // last-known-location and detail navigations.
        bnl.putParcelable("tag", tag);
        intent.putExtras(bnl);
        startActivity(intent);

    }

    protected void goToEditPageForGroups(String groupName) {

        Intent intent = new Intent(BaseActivity.this, EditTagGroupActivity.class);
        intent.putExtra("tag_group_name", groupName);
        startActivity(intent);

    }

    protected void goToLocatePage(BleTag tag, boolean isTagConnectedToOtherDevice) {

        Intent intent = new Intent(BaseActivity.this, LocateTagActivity.class);
        Bundle bnl = new Bundle();
        bnl.putParcelable("tag", tag);
        // The flag travels under the key conx_user_name. handleOnTagClick passes true when the
        // cloud reports the tag connected but it is out of BLE range.
        bnl.putBoolean("conx_user_name", isTagConnectedToOtherDevice);

        intent.putExtras(bnl);
        startActivity(intent);

    }

    protected void goToFeedbackPage() {

        Intent intent = new Intent(BaseActivity.this, FeedbackActivity.class);

        startActivity(intent);

    }

    protected void goToHomeZoneActivitySetup(){
        Intent intent= new Intent(BaseActivity.this,ActivateHomeZoneActivity.class);

        startActivity(intent);
    }

    protected void goToWhatsNewPage() {
        ActivityOptions opts = ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, android.R.anim.fade_out);

        Intent intent = new Intent(BaseActivity.this, WhatsNewActivity.class);

        startActivity(intent, opts.toBundle());
    }

    /**
     * When a group is selected, the selection is cleared and HomeActivity restarts in a fresh
     * task. With no group, HomeActivity is brought forward only when it is not already visible;
     * otherwise nothing happens.
     */
    protected void goToHomePage() {

        // NEW_TASK together with CLEAR_TASK removes the whole back stack, so no group screen
        // remains underneath the restarted home screen.
        if (!StringUtils.isEmpty(groupName)) {
            groupName = null;
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (!isHomeActivityVisible) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Launches HomeActivity with no flags and leaves groupName as it is, so the new home screen
     * sits on top of the current stack.
     */
    protected void goToHomePageForGroup() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);

    }

    protected void goToLastKnownLocationPage(BleTag tag) {

        Intent intent = new Intent(BaseActivity.this, LastKnownLocationActivity.class);
        Bundle bnl = new Bundle();
        bnl.putParcelable("tag", tag);
        intent.putExtras(bnl);
        startActivity(intent);

    }

    protected void goToDetailPage(BleTag tag) {

        Intent intent = new Intent(BaseActivity.this, DetailViewActivity.class);
        // Stored with putExtra rather than a Bundle, but under the same "tag" key, so the detail
        // screen reads it the same way.
        intent.putExtra("tag", tag);
        startActivity(intent);
    }


    /**
     * Returns true while the active network is connected or still connecting. It returns false
     * when there is no active network at all.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    protected void setCurrentSessionUserNameGlobally() {

        // goToLogin only starts the login screen. This method keeps running, and the database
        // receives whatever user name is stored.
        if (StringUtils.isEmpty(prefs.getUserName(""))) {
            goToLogin();
        }
        // The name is read again from preferences at this point and stored in the shared database
        // wrapper.
        dbDataSource.setUserName(prefs.getUserName(""));

    }

    /**
     * Call this instead of setContentView. It has to run before onPostCreate and before any drawer
     * interaction, because it creates mDrawerLayout, mDrawerToggle and mDrawerList.
     */
    protected void setActivityLayoutwithSideDrawer(int resourceId, boolean setToggle) {

        // The activity_main shell holds the drawer, and the ViewStub in it is replaced with the
        // subclass's own layout.
        setContentView(R.layout.activity_main);

        ViewStub viewStub = (ViewStub) findViewById(R.id.content_holder);
        // The layout resource must be set before the stub becomes visible, because the stub
        // inflates on that first visibility change.
        viewStub.setLayoutResource(resourceId);
        viewStub.setVisibility(View.VISIBLE);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Without a toggle the home button acts as back, as onOptionsItemSelected shows, although
        // the drawer list below is still filled.
        if (setToggle) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {

                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {

                    // Moving focus to the drawer and hiding the keyboard stops an open text field
                    // from keeping the soft keyboard over the menu.
                    mDrawerLayout.requestFocus();
                    KeyboardUtility keyUtility = new KeyboardUtility(BaseActivity.this);
                    keyUtility.hideSoftKeyboard();
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);

        }

        // The row order in drawer_menu_items and drawer_menu_items_icons has to match the case
        // numbers in the switch below. Reordering the arrays alone would send each row to the
        // wrong screen.
        String[] menuListArray = getResources().getStringArray(R.array.drawer_menu_items);

        TypedArray icons = BaseActivity.this.getResources().obtainTypedArray(R.array.drawer_menu_items_icons);

        mDrawerList = (ListView) findViewById(R.id.left_drawer_list);

        mDrawerList.setAdapter(new SideMenuListAdapter(BaseActivity.this, menuListArray, icons));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The drawer closes first, so it does not stay open behind the screen that the
                // selection opens.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                switch (pos) {
                    case 0: // tags
                        goToHomePage();
                        break;
                    case 1: // groups

                        // The group list opens only when the database reports at least one tag
                        // available for grouping. Otherwise a non-cancelable info dialog explains
                        // why.
                        if (dbDataSource.getCountForTagsAvailableForGroup() > 0) {
                            gotoGroupListPage();
                        } else {
                            InfoDialogFragment infoDialog = new InfoDialogFragment();
                            infoDialog.setResourcesForDialog(getString(R.string.INFO), getString(R.string.cannot_create_group), 0, null);
                            infoDialog.setCancelable(false);
                            infoDialog.show(getFragmentManager(), "info");


                        }
                        break;
                    case 2: // home zone
                        goToHomeZoneActivitySetup();
                        break;
                    case 3: // my account

                        // The account screen needs a network connection. When offline, a
                        // feature-unavailable dialog is shown instead.
                        if (hasConnection(BaseActivity.this)) {
                            Intent userIntent = new Intent(BaseActivity.this, UserProfileActivity.class);
                            userIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(userIntent);
                        } else {
                            StringUtils.showFeatureUnavailableDialog(BaseActivity.this);
                        }

                        break;
                    case 4: // buy online

                        // Uses the country stored in preferences. onResume fetches that country
                        // when it is empty for a logged-in user.
                        ShoppingCartUtility.openShoppingUri(BaseActivity.this, prefs.getUserCountry());

                        break;
                    case 5: // feedback

                            requestFeedback();

                        break;
                    case 6: // about

                        // Resets the static flag on AboutActivity before opening it, so the screen
                        // does not behave as if it came from the login page.
                        AboutActivity.setCalledFromLoginPage(false);
                        Intent referenceIntent = new Intent(BaseActivity.this, AboutActivity.class);
                        startActivity(referenceIntent);

                        break;

                    case 7: // logout

                        logout();
                        break;

                    case 8: // login
                        // Opens login without flags on top of the current stack, unlike goToLogin,
                        // which starts a new task.
                        Intent nextIntent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(nextIntent);
                        break;
                    // A position beyond the nine known rows is only logged.
                    default:
                        Log.d(TAG, "Inside default case : onItemClick");
                        break;
                }

            }
        });

    }

    /**
     * CLEAR_TOP brings an existing group list forward and closes the screens above it.
     */
    protected void gotoGroupListPage() {

        Intent intent = new Intent(getApplicationContext(), GroupListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState aligns the drawer indicator with the open or closed state restored after
        // onCreate. Screens without a toggle skip it.
        if (null != mDrawerToggle) {
            mDrawerToggle.syncState();
        }
    }

    // register all the receivers needed to check
    // all the conditions required for proper functioning of map and auto connect
    protected void registerAllConnectivityReceivers() {

        // The Bluetooth and airplane actions are app-defined, while connectivity and location mode
        // changes are system broadcasts. Every receiver updates the shared bitmap and redraws
        // through showSticky.
        IntentFilter btServiceFilter = new IntentFilter();
        btServiceFilter.addAction("com.bririvel.gtag.ACTION_BLUETOOTH_DISABLED");
        btServiceFilter.addAction("com.bririvel.gtag.ACTION_BLUETOOTH_ENABLED");
        this.registerReceiver(bluetoothStatusReceiver, btServiceFilter);

        // for airplane mode
        IntentFilter airplaneModeStatusFilter = new IntentFilter();
        airplaneModeStatusFilter.addAction("com.bririvel.gtag.ACTION_AIRPLANE_MODE_ENABLED");
        airplaneModeStatusFilter.addAction("com.bririvel.gtag.ACTION_AIRPLANE_MODE_DISABLED");
        this.registerReceiver(airplaneModeStatusReceiver, airplaneModeStatusFilter);

        // for internet service
        IntentFilter internetServiceFilter = new IntentFilter();
        internetServiceFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(internetConnectionReceiver, internetServiceFilter);
        // for location
        IntentFilter locationServiceFilter = new IntentFilter();
        locationServiceFilter.addAction("android.location.MODE_CHANGED");
        this.registerReceiver(locationServiceReceiver, locationServiceFilter);

    }

    // unregister the receivers
    protected void unregisterAllConnectivityReceivers() {
        // Callers must pair this with registerAllConnectivityReceivers, because unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(airplaneModeStatusReceiver);
        unregisterReceiver(bluetoothStatusReceiver);
        unregisterReceiver(internetConnectionReceiver);
        unregisterReceiver(locationServiceReceiver);
    }



    /**
     * Renders the static bitmap. Zero hides the general banner and re-enables the home-zone
     * controls. Otherwise the icons and texts are chosen from the bit combination, and the
     * home-zone banner takes priority when this layout has one.
     */
    protected void showSticky() {
        // All services are available, so the home-zone controls are restored as well.
        // enableHomeZoneScreen does nothing on layouts without them.
        if (disconnectedServicesBitmap == 0) {
            if (stickyMessageLayout != null) {

                stickyMessageLayout.setVisibility(View.GONE);
            }
            enableHomeZoneScreen();
        } else {
            // The lookup scoped to stickyMessageLayout replaces the activity-wide result whenever
            // a subclass has set that layout.
            ImageView imgSticky = (ImageView) findViewById(R.id.sticky_msg_img_view);
            if (stickyMessageLayout != null) {
                imgSticky = (ImageView) stickyMessageLayout.findViewById(R.id.sticky_msg_img_view);
            }
            ImageView homeZoneImgSticky=(ImageView) findViewById(R.id.homezone_sticky_msg_img_view);
            // Each icon is scaled by scaleIcon. For example, a 64 by 64 bitmap becomes 48 by 48,
            // since 0.75 times 64 is 48.
            Bitmap iconForBluetooth = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth);

            iconForBluetooth = Bitmap
                    .createScaledBitmap(iconForBluetooth, (int) (scaleIcon * iconForBluetooth.getWidth()), (int) (scaleIcon * iconForBluetooth.getHeight()),
                            false);

            Bitmap iconForWifi = BitmapFactory.decodeResource(getResources(), R.drawable.wifi);

            iconForWifi = Bitmap.createScaledBitmap(iconForWifi, (int) (scaleIcon * iconForWifi.getWidth()),
                    (int) (scaleIcon * iconForWifi.getHeight()), false);
            Bitmap iconForLocation = BitmapFactory.decodeResource(getResources(), R.drawable.location);
            iconForLocation = Bitmap.createScaledBitmap(iconForLocation, (int) (scaleIcon * iconForLocation.getWidth()),
                    (int) (scaleIcon * iconForLocation.getHeight()), false);

            Bitmap iconForAirplane = BitmapFactory.decodeResource(getResources(), R.drawable.airplane);
            iconForAirplane = Bitmap.createScaledBitmap(iconForAirplane, (int) (scaleIcon * iconForAirplane.getWidth()),
                    (int) (scaleIcon * iconForAirplane.getHeight()), false);

            TextView textStickyMessage = (TextView) findViewById(R.id.sticky_message_text);
            if (stickyMessageLayout != null) {
                textStickyMessage = (TextView) stickyMessageLayout.findViewById(R.id.sticky_message_text);
            }
            TextView homeZoneTextStickyMessage=(TextView) findViewById(R.id.homezone_sticky_message_text);
            // The cases list only sums of the Bluetooth, internet and location bits. Any value
            // that includes the airplane bit 1, such as 1, 3 or 13, is odd and matches no case, so
            // it falls to default.
            switch (disconnectedServicesBitmap) {
                case BLUETOOTH_SERVICE_OFF:
                    // On the home-zone screen, Bluetooth being off alone does not block the
                    // controls, so they stay enabled and no Bluetooth banner appears there.
                    if (homeZoneStickyMessageLayout != null) {
                        enableHomeZoneScreen();
                    } else {
                    textStickyMessage.setText(Html.fromHtml(getString(R.string.label_bluetooth_off)));
                    imgSticky.setImageBitmap(iconForBluetooth);
                    }
                    break;
                case INTERNET_SERVICE_OFF:
                    // Home-zone layouts show a dedicated network message and disable the controls.
                    // Other layouts show the general network-off text and the wifi icon.
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(iconForWifi);
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_network));
                        disableHomezoneScreen();
                    } else {
                        textStickyMessage.setText(Html.fromHtml(getString(R.string.label_network_off)));
                    imgSticky.setImageBitmap(iconForWifi);
                    }
                    break;
                case LOCATION_SERVICE_OFF:
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(iconForLocation);
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_location));
                        disableHomezoneScreen();
                    } else {
                        textStickyMessage.setText(Html.fromHtml(getString(R.string.label_location_off)));
                    imgSticky.setImageBitmap(iconForLocation);
                    }
                    break;
                // A value of 6 means Bluetooth and internet are both off. The home-zone banner
                // mentions only the network, while the general banner combines both icons side by
                // side.
                case (BLUETOOTH_SERVICE_OFF + INTERNET_SERVICE_OFF):
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(iconForWifi);
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_network));
                        disableHomezoneScreen();
                    } else {
                        imgSticky.setImageBitmap(getIcons(iconForBluetooth, iconForWifi));
                        textStickyMessage.setText(Html.fromHtml(getString(R.string.label_bluetooth_and_network_off)));}
                    break;
                // A value of 10 means Bluetooth and location are off. The home-zone banner shows
                // only the location message and icon.
                case (BLUETOOTH_SERVICE_OFF + LOCATION_SERVICE_OFF):
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(iconForLocation);
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_location));
                        disableHomezoneScreen();
                    } else {
                    imgSticky.setImageBitmap(getIcons(iconForBluetooth, iconForLocation));

                    textStickyMessage.setText(Html.fromHtml(getString(R.string.label_bluetooth_and_location_off)));}
                    break;
                // A value of 12 means location and internet are off. Both banner kinds show the
                // combined location and wifi icons.
                case (LOCATION_SERVICE_OFF + INTERNET_SERVICE_OFF):
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(getIcons(iconForLocation,iconForWifi));
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_network_location));
                        disableHomezoneScreen();
                    } else {
                    imgSticky.setImageBitmap(getIcons(iconForLocation, iconForWifi));

                    textStickyMessage.setText(Html.fromHtml(getString(R.string.label_location_and_network_off)));}
                    break;
                // A value of 14 means all three are off. The home-zone banner shows only location
                // and network, while the general banner joins three icons.
                case (BLUETOOTH_SERVICE_OFF + LOCATION_SERVICE_OFF + INTERNET_SERVICE_OFF):
                    if (homeZoneStickyMessageLayout != null) {
                        homeZoneImgSticky.setImageBitmap(getIcons(iconForLocation,iconForWifi));
                        homeZoneTextStickyMessage.setText(getString(R.string.homezone_sticky_message_network_location));
                        disableHomezoneScreen();
                    } else {
                        imgSticky.setImageBitmap(getIcons(iconForBluetooth, iconForLocation, iconForWifi));
                    textStickyMessage.setText(Html.fromHtml(getString(R.string.label_bluetooth_location_and_network_off)));}
                    break;
                // This branch covers every airplane-mode value. It writes only into
                // stickyMessageLayout's views and does nothing when that layout is null.
                default:
                    if (stickyMessageLayout != null) {
                        // airplane mode is on
                        textStickyMessage.setText(Html.fromHtml(getString(R.string.label_airplanemode_on)));
                        imgSticky.setImageBitmap(iconForAirplane);
                    }
                    break;
            }
            // The general banner becomes visible for any non-zero bitmap, including cases that the
            // home-zone branch handled.
            if (stickyMessageLayout != null) {

                stickyMessageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing when the home-zone banner is absent. Otherwise it hides the banner, restores
     * full opacity and re-enables the switches and the address field.
     */
    private void enableHomeZoneScreen() {

        if (homeZoneStickyMessageLayout != null) {
            homeZoneStickyMessageLayout.setVisibility(View.GONE);
            findViewById(R.id.layout_activate_homezone).setAlpha(1f);
            findViewById(R.id.homezone_activation_switch).setEnabled(true);
            findViewById(R.id.homezone_notification_switch).setEnabled(true);
            findViewById(R.id.homezone_address).setClickable(true);
            ImageView homeZoneRadiusIcon=(ImageView) findViewById(R.id.homezone_radius_icon);
            GtagAppUser gtagAppUser=dbDataSource.getUserSpecificDataFromDatabase(prefs.getUserName(""));

            // The radius icon tint is removed and the text turned black only for a user whose home
            // zone is active. An inactive zone keeps its current look.
            if(gtagAppUser.isHomeZoneActive()) {
                homeZoneRadiusIcon.setColorFilter(null);
                ((TextView) findViewById(R.id.current_homezone)).setTextColor(Color.BLACK);
            }



        }
    }

    /**
     * showSticky calls this only when homeZoneStickyMessageLayout is non-null, so every view
     * looked up here is expected to exist on the same layout.
     */
    private void disableHomezoneScreen() {
        ((LinearLayout) findViewById(R.id.layout_activate_homezone)).setAlpha(1f);
        ((Switch) findViewById(R.id.homezone_activation_switch)).setEnabled(false);
        ((Switch) findViewById(R.id.homezone_notification_switch)).setEnabled(false);
        ((TextView) findViewById(R.id.current_homezone)).setTextColor(getResources().getColor(R.color.dark_grey));
        findViewById(R.id.homezone_address).setClickable(false);
        homeZoneStickyMessageLayout.setVisibility(View.VISIBLE);
        ImageView homeZoneRadiusIcon=(ImageView) findViewById(R.id.homezone_radius_icon);
        homeZoneRadiusIcon.setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Draws three icons in a row on one bitmap. The canvas is the sum of the three widths plus two
     * 22-pixel gaps wide and as tall as the first icon.
     */
    private Bitmap getIcons(Bitmap b1, Bitmap b2, Bitmap b3) {

        Bitmap bmOverlay = null;
        int distance = 22;
        try {
            bmOverlay = Bitmap.createBitmap(b1.getWidth() + ((b2.getWidth() + b3.getWidth()) + 2 * distance), b1.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(b1, 0, 0, null);

            // Offsets use scaleIcon times the previous widths. For three 48-pixel icons on a
            // 188-pixel canvas, b2 starts at 36 + 22 = 58 and b3 at 58 + 36 + 22 = 116.
            canvas.drawBitmap(b2, (int) (scaleIcon * b1.getWidth()) + distance, 0, null);
            canvas.drawBitmap(b3, (int) (scaleIcon * b1.getWidth()) + distance + (int) (scaleIcon * b2.getWidth()) + distance, 0, null);

        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        // Returns null if creation or drawing throws, and the caller then sets a null image.
        return bmOverlay;
    }

    /**
     * The two-icon version of the method above, with the same offset rule and a single gap used
     * for placement.
     */
    private Bitmap getIcons(Bitmap b1, Bitmap b2) {

        Bitmap bmOverlay = null;
        int distance = 22;
        try {
            // For two 48-pixel icons the canvas is 48 + 48 + 44 = 140 pixels wide, and b2 is drawn
            // at 36 + 22 = 58.
            bmOverlay = Bitmap.createBitmap(b1.getWidth() + b2.getWidth() + 2 * distance, b1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(b1, 0, 0, null);
            canvas.drawBitmap(b2, (int) (scaleIcon * b1.getWidth()) + distance, 0, null);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        return bmOverlay;
    }

    /**
     * Polls the current state of all four services, rewrites their bits and then redraws. The
     * airplane receiver uses this method to rebuild the bitmap after airplane mode ends.
     */
    protected void checkConnections() {

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts, so location modes that offer only network location still
        // set the location-off bit.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {
            // location service on so reset bit to zero
            resetBit(LOCATION_SERVICE_OFF);

        } else {
            // location service is off, set bit to 1
            setBit(LOCATION_SERVICE_OFF);
        }

        // Reads the adapter's enabled state directly, so the result does not depend on any
        // Bluetooth broadcast having arrived.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // bluetooth service is on, reset bit to 0
            resetBit(BLUETOOTH_SERVICE_OFF);
        } else {
            // bluetooth service is off, set bit to 1
            setBit(BLUETOOTH_SERVICE_OFF);

        }
        // Airplane mode check

        if (AirplaneModeUtility.isAirplaneModeEnabled(getBaseContext())) {

            // airplane mode is enabled, set bit to 1
            setBit(AIRPLANE_MODE_ON);
        } else {
            // airplane mode is disabled, reset bit to 0
            resetBit(AIRPLANE_MODE_ON);

        }

        // Uses the same connected-or-connecting rule as internetConnectionReceiver.
        boolean internetState = hasConnection(this);

        if (!internetState) {
            setBit(INTERNET_SERVICE_OFF);
        } else {
            resetBit(INTERNET_SERVICE_OFF);
        }

        // Redraws once after all four bits have been updated, so no partial state is ever shown.
        showSticky();

    }

    // sets a particular bit to 1 for a particular position.
    private void setBit(int position) {
        // Converts a power-of-two flag to its bit index. setBit(8) computes log2 8 = 3 and ORs in
        // 1 << 3 = 8, and setBit(1) gives index 0.
        int result = ((int) (Math.log(position) / Math.log(2)));

        disconnectedServicesBitmap = (byte) (disconnectedServicesBitmap | (1 << result));

    }

    // resets a particular bit to 0 at a particular position
    private void resetBit(int position) {
        int result = (int) (Math.log(position) / Math.log(2));
        // Clears the flag's bit with an inverted mask. resetBit(4) with bitmap 14 leaves 14 & ~4 =
        // 10.
        disconnectedServicesBitmap = (byte) (disconnectedServicesBitmap & ~(1 << result));
    }

    /**
     * Decides when to offer the rate-the-app prompt. A newer version code with at least one added
     * tag starts a 48-hour wait and a zero launch count; after that, counted launches raise the
     * count until both limits are met.
     */
    private void performFeedbackCheck() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;

            // The deadline is now plus 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. With no added
            // tags the version is not saved, so the reset is tried again on a later start.
            if (versionNumber > prefs.getAppVersion(0) && !dbDataSource.getAllAddedTags().isEmpty()) {
                // 48hours after app update
                long timer2Days = System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000L;
                // Reset 10times count feedback timer
                setFeedbackCounters(prefs, timer2Days, 0);
                // Save the new version for next time check (this method will be
                // called after any app update)
                prefs.setAppVersion(versionNumber);
            } else {
                // A value of -1 means no timer is set, which is the case after a fresh install or
                // after the prompt has already been shown.
                long timer2Days = prefs.getFeedbackTwoDaysCounter(-1L);
                int timer10Times = prefs.getAppLaunchedCount(-1);
                // No feedback timer set, method must have been called after a
                // new installation
                if (timer2Days != -1 && timer10Times != -1) {

                    // Count only if no other activity was launched
                    if (activityCounter.get() == 0) {
                        // Example: a count of 9 is stored as 10 on a counted start. On a later
                        // counted start, once the deadline has passed, the prompt appears.
                        if (timer10Times >= 10 && System.currentTimeMillis() >= timer2Days) {
                            // Both counters go back to -1 before the prompt, so it appears only
                            // once until the next version update resets them.
                            setFeedbackCounters(prefs, -1, -1);
                            showPopupForFeedback();

                        } else {
                            // The count only grows while the deadline has not been reached or
                            // fewer than ten launches have been counted.
                            prefs.setAppLaunchedCount(++timer10Times);
                        }
                    }

                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "FAILED to obtain package info in performFeedbackCheck()",e);
        }
    }

    /**
     * Method called to set Feedback popup counters
     *
     * @param prefs
     * @param twoDaysCounter
     * @param tenTimesCounter
     */
    public void setFeedbackCounters(Preferences prefs, long twoDaysCounter, int tenTimesCounter) {
        // Writes the launch count and then the deadline. Passing -1 for both turns the feedback
        // prompt off until the next version reset.
        prefs.setAppLaunchedCount(tenTimesCounter);
        prefs.setFeedbackTwoDaysCounter(twoDaysCounter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // hide the soft keyboard whenever an activity comes to the foreground
        KeyboardUtility keyUtility = new KeyboardUtility(this);
        keyUtility.hideSoftKeyboard();
        // The nested if covers all four statements below. Logged-out users and users who have not
        // accepted the terms skip both checks and are not counted.
        if (BackendUtil.isUserLoggedInWithCrm(prefs)||(new OptionalLoginUtil(this).isNonEmptyNonRegisterUser()))
            if (isTnCAcceptedByUser(prefs)) {
                performWhatsNewcheck();
                performFeedbackCheck();
                // The counter is raised only after performFeedbackCheck has run, so that check
                // sees the count of other started screens, not including this one.
                activityCounter.incrementAndGet();
                countedInActivityCounter = true;
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop whose matching start was counted decrements.
        if (countedInActivityCounter) {
            countedInActivityCounter = false;
            activityCounter.decrementAndGet();
        }

    }

    protected void setUserCountry(){
        // The request is asynchronous. On success the country is stored for the buy-online entry;
        // a failure or a resend request only logs.
        new ApiFacade(this).getUserInfo(new ValueProvider<UserInfo>(this){

            @Override
            public void onSuccess(UserInfo response) {
                Log.d("test",response.getCountry());
                prefs.setUserCountry(response.getCountry());

            }

            @Override
            public void onFail(Exception e) {
                Log.d("test",e.getMessage());

            }

            @Override
            public void resendRequest() {
                Log.d(TAG, "Resend request call from setUserCountry()");

            }
        });

    }

    protected void refreshSliderScreen() {
        // Makes the drawer rows rebind from their adapter. It does nothing on screens without a
        // drawer or before the adapter has been set.
        if (mDrawerList != null) {
            SideMenuListAdapter menuListAdapter = (SideMenuListAdapter) mDrawerList.getAdapter();
            if (menuListAdapter != null)
                menuListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the what's-new screen at most once per version code. The code is stored before the
     * page list is checked, so an empty list also marks that version as seen.
     */
    private void performWhatsNewcheck() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            if (versionNumber > prefs.getWhatsNewAppVersion(0)) {

                prefs.setWhatsNewAppVersion(versionNumber);

                // The page opens only when WhatsNewUtillity returns at least one page.
                if (!new WhatsNewUtillity().getPageList().isEmpty())
                    goToWhatsNewPage();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "FAILED to obtain package info in onLoginSucess()",e);
        }

    }

    /**
     * Handles the server logout reply. Success does nothing because onLogoutSuccess has already
     * cleaned up locally, and failures or resend requests are only logged.
     */
    private class LogoutCallback extends ValueProvider<Boolean> {

        protected LogoutCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Boolean response) {

        }

        @Override
        public void onFail(Exception e) {
            Log.w(TAG, "Can't logout. ", e);
        }

        @Override
        public void resendRequest() {
            Log.w(TAG, "Resend request ");

        }
    }

    /**
     * Let subclasses decide whether the dialog has to be shown at startup.
     * Bypass the popup in other cases.
     *
     * @param prefs
     * @return true if the user has accepted the terms and conditions.
     */
    protected boolean isTnCAcceptedByUser(Preferences prefs) {
        // Subclasses override this to enable the terms flow. As long as it returns true, onCreate
        // never calls displayTnC.
        return true;
    }

    /**
     * @param userName
     * @return true if the user has accepted the terms and conditions.
     */
    protected boolean isTnCAcceptedByUser(String userName) {
        // Always true here. Nothing in this class calls this overload.
        return true;
    }

    private void displayTnC() {
        // if the service is already started, stop it, as we have to display the
        // dialog with "Agree" and "Decline" button
        Intent serviceIntent = new Intent(this, BluetoothLeConnectionService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The BLE connection service is stopped before the terms screen appears. onActivityResult
        // restarts it once the terms are accepted.
        getApplicationContext().stopService(serviceIntent);
        // The result arrives in onActivityResult, which checks only the result code and ignores
        // this request code.
        startActivityForResult(new Intent(this, TermsConditionsActivity.class), CALLING_TNC_ACTIVITY_FOR_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepted terms are recorded for the stored user, followed by the what's-new check and a
        // restart of the BLE service. A subclass that overrides this method must call super to
        // keep this handling.
        if (resultCode == CLOSING_TNC_ACTIVITY) {
            dbDataSource.updateTncStatusForUser(prefs.getUserName(""), true);

            performWhatsNewcheck();
            // Start BLE auto connect service that might be killed by
            // displayTnC method before
            Intent serviceIntent = new Intent(this, BluetoothLeConnectionService.class);
            getApplicationContext().startService(serviceIntent);

        } else if (resultCode == CLOSING_TNC_REJECTED) {

            // After a decline, a non-cancelable dialog appears whose OK reopens the terms screen,
            // so the user loops until accepting. Any other result code, such as a plain back
            // press, does nothing.
            InfoDialogFragment tncDeclinedPopup = new InfoDialogFragment();
            tncDeclinedPopup.setCancelable(false);
            tncDeclinedPopup.setResourcesForDialog(getString(R.string.INFO), getString(R.string.tnc_declined_error));
            tncDeclinedPopup.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {

                @Override
                public void onUserClickOK(String type) {
                    displayTnC();
                }
            });
            tncDeclinedPopup.show(getFragmentManager(), "info");

        }
    }

    protected void handleOnTagClick(BleTag tag, boolean tagStatusSyncedWithCloud) {

        // The click is ignored when the tag has no Bluetooth address, is added but unsynced, has a
        // pending invitation, or when tagStatusSyncedWithCloud is true and the tag is
        // edit-unsynced, which is what the last negated clause reduces to.
        if ((tag.getgTagDefinition().getBdAddr() == null || tag.getSynStatus() == BleTag.STATE.ADD_UNSYNCED) || (tag.isInvitationForTagPending())
                || !(!tagStatusSyncedWithCloud || (tagStatusSyncedWithCloud && tag.getSynStatus() != BleTag.STATE.EDIT_UNSYNCED))) {
            // Do nothing

        } else {
            // A tag that is in the BLE connected list or has more recent wrapper data, and that
            // the cloud reports as connected, opens the locate page. The flag tells that page
            // whether the tag is outside BLE range.
            if ((BluetoothLeWrapper.getInstance().isTagAlreadyInConnectedList(tag.getgTagDefinition().getBdAddr())
                    || tag.isWrapperDataMoreRecent())
                    && BackendUtil.isTagCloudStateConnected(tag)) {

                // tag is connected through the cloud; flag whether it is out of BLE range
                goToLocatePage(tag, BleScanUtility.getTagRange(tag) == BleScanUtility.TAG_RANGE.OUT_OF_RANGE);
            } else if (!BluetoothLeWrapper.getInstance().isTagAlreadyInConnectedList(tag.getgTagDefinition().getBdAddr()) && !tag.isWrapperDataMoreRecent()) {

                // tag is not in BLE range
                if (BleScanUtility.getTagRange(tag) == BleScanUtility.TAG_RANGE.OUT_OF_RANGE)
                    goToLastKnownLocationPage(tag);
                else
                    goToLocatePage(tag, false);
            } else {

                // This branch means the tag is connected or has fresh wrapper data while the cloud
                // does not report it as connected, so the last known location is shown.
                goToLastKnownLocationPage(tag);
            }

        }
    }

    /**
     * The enabled action clears the Bluetooth bit and any other matched action sets it.
     */
    protected BroadcastReceiver bluetoothStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the two actions from registerAllConnectivityReceivers reach this receiver, so
            // the else branch means Bluetooth was disabled.
            if ("com.bririvel.gtag.ACTION_BLUETOOTH_ENABLED".equals(action)) {
                // don't show the bar
                resetBit(BLUETOOTH_SERVICE_OFF);

            } else {
                // show the bar
                setBit(BLUETOOTH_SERVICE_OFF);

            }
            // refresh the sticky message only when there are no tags or no groups
            if (HomeActivity.getAddedBleTagsCount() == 0 || GroupListActivity.getAddedGroupsCount() == 0)
                showSticky();
        }
    };

    protected BroadcastReceiver internetConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update the sticky message for Internet connectivity.

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same rule as hasConnection: connected or connecting clears the internet bit, and
            // anything else, including no active network, sets it.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                resetBit(INTERNET_SERVICE_OFF);

            } else {
                setBit(INTERNET_SERVICE_OFF);

            }
            showSticky();
        }
    };

    /**
     * While airplane mode is on, the whole bitmap is overwritten with the airplane flag alone, so
     * showSticky reaches its default branch.
     */
    protected BroadcastReceiver airplaneModeStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // When airplane mode ends, checkConnections rebuilds every bit from the live service
            // states and redraws. The showSticky call below then redraws the same state again.
            if ("com.bririvel.gtag.ACTION_AIRPLANE_MODE_DISABLED".equals(action)) {
                // hide the sticky bar

                checkConnections();
            } else {
                // show the sticky bar

                disconnectedServicesBitmap = AIRPLANE_MODE_ON;
            }
            // Runs after either branch, so the banner reflects the new bitmap straight away.
            showSticky();
        }
    };

    protected BroadcastReceiver locationServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The lookup is stored in the shared locationManager field, which checkConnections
            // also reuses and overwrites.
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnabled) {
                // hide the bar
                resetBit(LOCATION_SERVICE_OFF);
            } else {
                // show the bar
                setBit(LOCATION_SERVICE_OFF);

            }
            showSticky();
        }
    };



}
