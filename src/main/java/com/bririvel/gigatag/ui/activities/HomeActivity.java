/*
 * Shows the user's Bluetooth tags as a list beside a map: all added tags, or only one group's tags
 * when a group name is set. The local database list is shown first. For registered users, a fetch
 * from the wrapper's tag manager then merges cloud data into the database, asks for circles to
 * mark pending invitations and member counts, and redraws the list. Cloud work runs as messages
 * through MultiTagHandler, whose CloudTagUtils posts response codes back to the same handler; this
 * covers syncing unsynced tags one by one, deleting, leaving circles, and accepting or declining
 * invitations. Broadcasts from the Bluetooth service update single rows, and a repeating runnable
 * refreshes the list while the screen is visible. onStart loads data and binds the service,
 * onResume registers receivers that onPause unregisters, and onStop unbinds and drops pending
 * work.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.TagListMergeAdapter;
import com.bririvel.gigatag.broadcast.BluetoothLeConnectionService;
import com.bririvel.gigatag.communication.ApiFacade;
import com.bririvel.gigatag.communication.ValueProvider;
import com.bririvel.gigatag.communication.crm.data.response.LoginResult;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.activities.base.BaseMapLayoutActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.BluetoothLeWrapper;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.ShoppingCartUtility;
import com.bririvel.gigatag.utils.SleepModeUtil;
import com.bririvel.gigatag.utils.SoundPlayerUtility;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.GTag;

import rx.Observer;

/**
 * The adapter calls back into this activity for row icon clicks (sync, accept or decline an
 * invitation) and for data changes that replot the map.
 */
public class HomeActivity extends BaseMapLayoutActivity implements TagListMergeAdapter.OnListIconClickListener,
        TagListMergeAdapter.IListDataChangedListener {
    /**
     * Period in milliseconds between repeated list refreshes: 10 * 1000 = 10000 ms, used each time
     * refreshRunnable re-posts itself.
     */
    private static final int REFRESH_COUNTER = 10 * 1000;
    /**
     * Delay of 4 * 1000 = 4000 ms before the first refresh after data is shown or the activity
     * resumes.
     */
    private static final int REFRESH_COUNTER_DELAY = 4 * 1000;
    private ListView listView;
    /**
     * listLayout holds the tag list and addFristTagLayout is the empty-state view;
     * postDataAvailableProcessing makes one visible and hides the other.
     */
    private View listLayout, addFristTagLayout;
    /**
     * Null until the first non-empty tag list is shown, and set back to null by stopUpdates, so
     * postDataAvailableProcessing knows when to create it again.
     */
    private Runnable refreshRunnable;
    private TagListMergeAdapter adapter;
    /**
     * Cursor into addedTags during a cloud sync pass. It is reset to 0 when a pass starts or
     * aborts for lack of network, and advanced once per tag in handleCloudRequestForAddOrEditTag.
     */
    private int addTagListIndex = 0;
    /**
     * The tag list last loaded from the database or merged with cloud data; sync passes and the
     * service connection iterate over it.
     */
    private List<BleTag> addedTags;
    /**
     * Tags the cloud answered with 409 during a sync pass; they are deleted locally and listed in
     * one error dialog when the pass ends, then the list is cleared.
     */
    private List<BleTag> deletedTags;
    /**
     * Static so getAddedBleTagsCount can read it without an instance; overwritten on every menu
     * build and every list load.
     */
    private static int addedBleTagsCount;
    /**
     * Recomputed in onStart; it gates cloud fetches, pull-to-refresh and which tags connectBleTag
     * may connect.
     */
    private boolean isRegisteredUser = false;
    private ProgressDialog progress;
    /**
     * True when the last scroll gesture moved the finger downward; the touch listener reads it on
     * release to decide whether to refresh.
     */
    private boolean mIsScrolling = false;
    /**
     * Lets only one pull-to-refresh run at a time: pullToRefresh clears it, and finishing a fetch
     * or a local load sets it back to true.
     */
    private boolean isPullToRefreshDone = true;
    private ViewTreeObserver.OnGlobalLayoutListener listLayoutChangeListener = null;
    /**
     * Created in onCreate on the main thread, so its cloud messages, delayed runnables and refresh
     * loop all run there.
     */
    private Handler handler;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or unbinding;
     * connectBleTag checks it before use.
     */
    protected BluetoothLeConnectionService mBluetoothLeService;

    private final ServiceConnection mServiceConnection = new BleServiceConnection();

    /**
     * Singleton used to check already connected addresses and to drop unsynced tags after the
     * service binds.
     */
    private BluetoothLeWrapper bleWrapper;

    /**
     * The previous sleep-mode toast, cancelled before a new one shows so quick menu picks do not
     * queue up toasts.
     */
    private Toast lastSleepToast;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        Preferences pref = new Preferences(this);
        // An empty stored country means none was set yet, so it is derived now; the shop menu
        // later uses it to pick the shop.
        if("".equals(pref.getUserCountry())){
        	setUserCountry();
        	Log.d("test", "country " + pref.getUserCountry());
        }
        // The second argument is true only when no group name is set, that is, for the full tag
        // list.
        setBaseContentViewWithSideDrawer(R.layout.activity_home,
                StringUtils.isEmpty(groupName));
        initializeLayouts();
        // Must exist before any sync pass can record 409 conflicts into it.
        deletedTags = new ArrayList<BleTag>();
        bleWrapper = BluetoothLeWrapper.getInstance();

        // The handler builds its CloudTagUtils from this activity and the wrapper, and
        // CloudTagUtils posts responses back to the handler.
        handler = new MultiTagHandler(this, wrapper);

        // The adapter starts empty; onStart fills it through updateHomeScreen(true).
        adapter = new TagListMergeAdapter(this, new ArrayList<BleTag>());
        listView.setAdapter(adapter);
        initializeListViewListener();
        adapter.notifyDataSetChanged();

        // The connection service is started only after the terms are accepted; binding in onStart
        // is a separate step.
        if (isTnCAcceptedByUser(pref)) {
            Intent serviceIntent = new Intent(this, BluetoothLeConnectionService.class);
            getApplicationContext().startService(serviceIntent);
        }
    }

    private void initializeLayouts() {
        listLayout = findViewById(R.id.home_list_layout);
        listView = (ListView) findViewById(R.id.list_view);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        addFristTagLayout = findViewById(R.id.home_add_first_tag_layout);

        // The empty-state button and the list's add button share this one listener.
        View.OnClickListener addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddActivity();
            }
        };
        findViewById(R.id.add_first_tag).setOnClickListener(addClickListener);
        findViewById(R.id.add_tags).setOnClickListener(addClickListener);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_refresh_layout);
        // Both offsets are converted from dp to pixels: the spinner starts 20 dp and comes to rest
        // 80 dp from the top.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.red, R.color.blue);
        mSwipeRefreshLayout.setProgressViewOffset(false, (int) ImageUtil.convertDpToPixel(20.0F, this),
                (int) ImageUtil.convertDpToPixel(80.0F, this));

        setUpMap();
    }

    /**
     * In the full list this opens the scanner for new tags. In a group it opens a picker of tags
     * outside the group, or shows an info dialog when the query for tags without this group
     * returns nothing.
     */
    private void startAddActivity() {
        if (StringUtils.isEmpty(groupName)) {
            Intent intent = new Intent(HomeActivity.this, AddNewTagsScanActivity.class);
            startActivity(intent);
        } else {
            if (!dbDataSource.getTagsWithoutGroups(groupName).isEmpty()) {
                Intent intent = new Intent(HomeActivity.this, AddNewTagsToGroupActivity.class);
                intent.putExtra("tag_group_name", groupName);
                startActivity(intent);
            } else {
                InfoDialogFragment noTagInfoDialog = new InfoDialogFragment();
                noTagInfoDialog.setResourcesForDialog(getString(R.string.INFO),
                        getString(R.string.all_tags_added));
                noTagInfoDialog.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu call. It re-reads the tag count from the
     * database, stores it in addedBleTagsCount, and sets item visibility from the count, group
     * mode and sleep mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        List<BleTag> tagList;
        if (StringUtils.isEmpty(groupName)) {
            tagList = dbDataSource.getAllAddedTags();
        } else {
            tagList = dbDataSource.getTagsForAGroup(groupName);
        }
        addedBleTagsCount = tagList.size();
        // With no tags the shop item is shown; otherwise it keeps the visibility from the freshly
        // inflated menu resource.
        if (addedBleTagsCount == 0) {
            menu.findItem(R.id.action_shop).setVisible(true);
        }
        // In a group, edit is shown and sound is hidden. In the full list with at least one tag,
        // exactly one of sound or sound-off shows: for example, 3 tags with sleep mode active
        // hides sound and shows sound-off. With 0 tags both are hidden.
        if (!StringUtils.isEmpty(groupName)) {
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_sound).setVisible(false);
        } else {
            menu.findItem(R.id.action_edit).setVisible(false);

            boolean isSleepModeActive = SleepModeUtil.isSleepModeActive(this);

            menu.findItem(R.id.action_sound).setVisible(addedBleTagsCount != 0 && !isSleepModeActive);
            menu.findItem(R.id.action_sound_off).setVisible(addedBleTagsCount != 0 && isSleepModeActive);
        }
        // The add item is visible whenever the count is not zero.
        menu.findItem(R.id.action_add_new_tag_menu)
                .setVisible(addedBleTagsCount == 0 ? false : true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit is handled only in group mode. Every other item goes through the switch, and the
        // menu is then rebuilt so the sound and sound-off items swap.
        if (!StringUtils.isEmpty(groupName) && item.getItemId() == R.id.action_edit) {
            goToEditPageForGroups(groupName);
        } else {
            switch (item.getItemId()) {
                // Each duration case turns sleep mode on for that duration and shows the toast
                // with the sound-off icon.
                case R.id.sound_manual:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.MANUAL);
                    showSleepModeToast(R.string.sound_off_manual, true);
                    break;
                case R.id.sound_30_mins:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.MIN_30);
                    showSleepModeToast(R.string.sound_off_30_min, true);
                    break;
                case R.id.sound_1_hr:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.HOUR_1);
                    showSleepModeToast(R.string.sound_off_1_hour, true);
                    break;
                case R.id.sound_8_hr:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.HOURS_8);
                    showSleepModeToast(R.string.sound_off_8_hours, true);
                    break;
                case R.id.sound_1_day:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.DAY_1);
                    showSleepModeToast(R.string.sound_off_1_day, true);
                    break;
                case R.id.sound_1_week:
                    SleepModeUtil.getInstance().setSleepModeOn(this, SleepModeUtil.Duration.WEEK_1);
                    showSleepModeToast(R.string.sound_off_1_week, true);
                    break;
                case R.id.action_sound_off:
                    // Turning sleep mode off shows the sound-on icon (false) and sends an
                    // analytics event.
                    SleepModeUtil.getInstance().turnOffSleepMode(this);
                    showSleepModeToast(R.string.sleep_mode_enabled, false);
                    Analytics.sendEvent((GtagApplication) getApplication(), "UserAction",
                            "Select", getString(R.string.event_sleep_mode_off), 1L);
                    break;
                case R.id.action_shop:
                    // The user's country selects the shop
                    Preferences pref = new Preferences(this);
                    ShoppingCartUtility.openShoppingUri(this, pref.getUserCountry());
                    break;
                case R.id.action_add_new_tag_menu:
                    startAddActivity();
                    break;
                default:
                    Log.d("HomeActivity", "onOptionsItemSelected :Inside default case");
                    break;
            }
            invalidateOptionsMenu();
        }
        // The base class also receives every item, whether or not it was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates a custom layout into a toast centred vertically; true selects the sound-off icon
     * and false the sound-on icon.
     */
    private void showSleepModeToast(int toastMessageId, boolean isSleepModeActive) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.sleep_mode_toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView sleepModeTextView = (TextView) toastLayout.findViewById(R.id.sleep_mode_message);
        sleepModeTextView.setText(toastMessageId);

        ImageView sleepModeImageView = (ImageView) toastLayout.findViewById(R.id.sleep_mode_icon);
        sleepModeImageView
                .setImageResource(isSleepModeActive ? R.drawable.sleep_mode_sound_off : R.drawable.sleep_mode_sound_on);

        if (lastSleepToast != null) {
            lastSleepToast.cancel();
        }

        Toast sleepModeToast = new Toast(this);
        sleepModeToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        sleepModeToast.setDuration(Toast.LENGTH_SHORT);
        sleepModeToast.setView(toastLayout);

        lastSleepToast = sleepModeToast;
        sleepModeToast.show();
    }

    /**
     * A row with a pending invitation gets no menu. Item ids equal their position in the string
     * array, and onContextItemSelected treats id 0 as edit and id 1 as delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.list_view) {
            AdapterView.AdapterContextMenuInfo adapterCtxInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            BleTag tag = adapter.getItem(adapterCtxInfo.position);
            if (!tag.isInvitationForTagPending()) {
                String[] menuItems = getResources().getStringArray(R.array.list_long_click_options);
                if (StringUtils.isEmpty(groupName)
                        && tag.getSynStatus() != BleTag.STATE.ADD_UNSYNCED) {
                    // Full list and a tag other than ADD_UNSYNCED: every array entry is added,
                    // with id and order equal to its index.
                    for (int i = 0; i < menuItems.length; i++) {
                        menu.add(Menu.NONE, i, i, menuItems[i]);
                    }
                } else {
                    // group lists and unsynced tags only offer delete
                    menu.add(Menu.NONE, 1, 1, getString(R.string.ctx_delete_menu));
                }
            }
        }
    }

    /**
     * The row position comes from the long-press menu info. Id 0 opens the edit page, id 1 asks
     * for delete confirmation, and any other id is only logged. It returns true to mark the
     * selection as consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                Analytics.sendEvent((GtagApplication) getApplication(), "UserAction",
                        "Select", getString(R.string.event_edit_tag_my_gtags),
                        1L);
                goToEditPage(adapter.getItem(info.position));
                break;
            case 1:
                deleteConfirmationDialog(adapter.getItem(info.position));
                break;
            default:
                Log.d("HomeActivity", "onContextItemSelected :Inside default case");
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("", "HomeActivity --- on Resume ()");

        // The tag count or sleep mode may have changed while the screen was hidden, so the menu is
        // rebuilt.
        invalidateOptionsMenu();
        isHomeActivityVisible = true;
        ImageUtil.clearTempImage();
        clearZoomView();

        // After 2500 ms, and only if the screen is still visible, alert playback stops and this
        // app's notifications are cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHomeActivityVisible) {
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(
                                    NOTIFICATION_SERVICE);
                    SoundPlayerUtility.getInstance(HomeActivity.this).stopPlayback();
                    mNotifyMgr.cancelAll();
                }
            }
        }, 2500);
        // Restarts the refresh loop with the short initial delay; removing it first keeps two
        // copies of the loop from running. The loop exists only after a non-empty list was shown.
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, REFRESH_COUNTER_DELAY);
        }
        if (!StringUtils.isEmpty(groupName)) {
            setTitle(getString(R.string.title_list_of_tags_in_group) + " " + groupName);
        } else {
            setTitle(R.string.my_gigatags_menu);
        }

        // Every receiver registered here is unregistered in onPause; the pairs must stay balanced,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerAllConnectivityReceivers();
        registerSleepModeReceiver();

        IntentFilter disconnectAllDeviceFilter = new IntentFilter();
        disconnectAllDeviceFilter.addAction("com.bririvel.gtag.ACTION_DISCONNECT_ALL_DEVICE");
        // This receiver reloads the local list when all devices are disconnected.
        registerReceiver(disconnectAllDeviceReceiver, disconnectAllDeviceFilter);
        checkConnections();
        // The sticky message bar over the map gets white text on a dark background, and tapping it
        // opens system settings.
        stickyMessageLayout = (LinearLayout) findViewById(R.id.sticky_message_map_layout);
        stickyMessageLayout.setBackgroundResource(R.color.transparent_black);

        TextView stickyMessage = (TextView) stickyMessageLayout.findViewById(R.id.sticky_message_text);
        stickyMessage.setTextColor((Color.WHITE));

        stickyMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        // Clears any spinner left over from before the pause.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * With true, local rows are loaded and shown at once, and a registered user's cloud fetch runs
     * without a spinner. With false, the full list skips the local load and a registered user's
     * fetch shows the spinner. Group mode always reloads from the database. For example, a
     * registered user's pull-to-refresh passes false and reaches getAllTagsFromWrapper(true).
     */
    private void updateHomeScreen(boolean shouldLocalListBeDisplayedFirst) {
        Log.d("GFF-705", "updateHomeScreen " + shouldLocalListBeDisplayedFirst);
        if (StringUtils.isEmpty(groupName)) {
            // An unregistered user asking for a cloud-only update has nothing to fetch, so the
            // spinner ends here.
            if (!shouldLocalListBeDisplayedFirst && !isRegisteredUser) {
                mSwipeRefreshLayout.setRefreshing(false);
                isPullToRefreshDone = true;
            }
            if (shouldLocalListBeDisplayedFirst) {
                addedTags = dbDataSource.getAllAddedTags();
                addedBleTagsCount = addedTags.size();
                postDataAvailableProcessing(addedTags);
            }
        } else {
            addedTags = dbDataSource.getTagsForAGroup(groupName);
            addedBleTagsCount = addedTags.size();
            postDataAvailableProcessing(addedTags);
        }
        if (isRegisteredUser) {
            getAllTagsFromWrapper(shouldLocalListBeDisplayedFirst ? false : true);
        }
    }

    /**
     * refreshRunnable is set only inside the block of postDataAvailableProcessing that also
     * registers mGattUpdateReceiver, so it serves as the flag for unregistering.
     */
    private void stopUpdates() {
        if (refreshRunnable != null) {
            unregisterReceiver(mGattUpdateReceiver);
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isHomeActivityVisible = false;

        Log.e("", "HomeActivity --- on PAUSE ()");

        unregisterAllConnectivityReceivers();
        unregisterSleepModeReceiver();

        unregisterReceiver(disconnectAllDeviceReceiver);
        // Drops every pending message and runnable, including the refresh loop and the
        // notification-clear task; onResume posts the loop again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog text depends on group mode. On yes, the full list picks a local or a cloud
     * delete, while a group only removes the tag's membership row for that group. The local list
     * reloads right away, and cloud responses reload it again later.
     */
    private void deleteConfirmationDialog(final BleTag tag) {
        ConfirmDialogFragment infoDialog;
        infoDialog = new ConfirmDialogFragment();
        if (StringUtils.isEmpty(groupName)) {
            infoDialog.setResourcesForDialog(getString(R.string.delete_tag_title),
                    getString(R.string.delete_tag_msg));
        } else {
            infoDialog.setResourcesForDialog(getString(R.string.delete_tag_from_group_title),
                    getString(R.string.delete_tag_from_group_msg));
        }
        class ConfirmationDialogListener implements ConfirmDialogFragment.OnUserConfirmationListener {

            @Override
            public void onUserClickYes() {
                if (StringUtils.isEmpty(groupName)) {
                    // Tags that are unregistered or were never synced exist only locally, so they
                    // are deleted directly.
                    if (tag.getSynStatus() == BleTag.STATE.UNREGISRETED
                            || tag.getSynStatus() == BleTag.STATE.ADD_UNSYNCED) {
                        deleteTag(tag);
                    } else {
                        if (BaseActivity.hasConnection(HomeActivity.this)) {
                            // A tag the current user owns, or one without circles, is deleted from
                            // the cloud. Otherwise the handler leaves the tag's first circle, and
                            // that response comes back as RESPONSE_DELETE_TAG so the tag is then
                            // removed locally.
                            Message msg = new Message();
                            // shared tags of another owner leave the circle first
                            msg.what = BackendUtil.isCurrentUser(prefs, tag.getOid()) || (
                                    StringUtils.isEmpty(tag.getCircles())) ?
                                    CloudTagUtils.REQUEST_DELETE_TAG : CloudTagUtils.REQUEST_DELETE_CIRCLE;
                            msg.obj = tag;
                            handler.sendMessage(msg);
                        } else {
                            InfoDialogFragment noTagInfoDialog = new InfoDialogFragment();
                            noTagInfoDialog.setResourcesForDialog(getString(R.string.error),
                                    getString(R.string.share_tag_network_error));
                            noTagInfoDialog.show(getFragmentManager(), "info");
                        }
                    }
                } else {
                    if (null != tag && !StringUtils.isEmpty(tag.getgTagDefinition().getBdAddr())) {
                        dbDataSource.deleteTagFromGroup(tag.getgTagDefinition().getBdAddr(),
                                groupName);
                    }
                }
                updateHomeScreen(true);
            }

            @Override
            public void onUserClickNo() {
                // nothing to do
            }
        }

        infoDialog.setOnUserConfirmationListener(new ConfirmationDialogListener());
        infoDialog.setCancelable(true);
        // Any exception from show is caught, so a failed display does not crash the activity.
        try {
            infoDialog.show(getFragmentManager(), "info");
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Returns the count from the last menu build or list load, or 0 before either has run.
     */
    public static int getAddedBleTagsCount(){
        return addedBleTagsCount;
    }

    /**
     * Paired with unregisterSleepModeReceiver in onPause.
     */
    private void registerSleepModeReceiver() {
        IntentFilter sleepModeFilter = new IntentFilter();
        sleepModeFilter.addAction("com.bririvel.gtag.BORADCAST_SLEEP_MODE_OFF");
        registerReceiver(sleepModeReceiver, sleepModeFilter);
    }

    private void unregisterSleepModeReceiver() {
        unregisterReceiver(sleepModeReceiver);
    }

    /**
     * When sleep mode ends by broadcast, the menu is rebuilt so the sound item shows again.
     */
    private BroadcastReceiver sleepModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.bririvel.gtag.BORADCAST_SLEEP_MODE_OFF".equals(intent.getAction())) {
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * With no tags the scrubber shows the add-tag image set in postDataAvailableProcessing, so a
     * click starts adding a tag.
     */
    @Override
    public void onScrubberClick(View view) {
        super.onScrubberClick(view);
        if (addedBleTagsCount == 0) {
            startAddActivity();
        }
    }

    public void onAddTagClick(View view) {
        startAddActivity();
    }

    public void onStickyMessageClick(View view) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * The shop is chosen by the stored user country.
     */
    public void onBuyOptionClick(View view) {
        ShoppingCartUtility.openShoppingUri(this, prefs.getUserCountry());
    }

    /**
     * Builds a partial BleTag holding only the address plus signal strength, battery level or
     * disconnect state, then applies it to the adapter on the UI thread. An unknown action leaves
     * the address empty, so nothing is updated.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BleTag tag = new BleTag();
            if ("com.bririvel.gtag.ACTION_DATA_AVAILABLE".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                // The signal strength is 0 when the extra is missing; a disconnect also sets it to
                // 0.
                tag.setRssi(intent.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0));
            } else if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                tag.setRssi(0);
                // Only the first database row found for this address is used.
                List<BleTag> tags = dbDataSource.getTags(tag.getgTagDefinition().getBdAddr());
                if (!StringUtils.isEmpty(tags)) {
                    // Keep the stored state change and local disconnect time stamp
                    tag.setMostRecentStateChange(tags.get(0).getMostRecentStateChange());
                    tag.setLocalDisconnectTimestamp(tags.get(0).getLocalDisconnectTimestamp());
                }
            } else if ("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                tag.setBatteryStrength(intent.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0));
            }
            if (!StringUtils.isEmpty(tag.getgTagDefinition().getBdAddr())) {
                Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", "Update runnable");
                        if (isHomeActivityVisible) {
                            // Disconnected status of the tag before this update
                            boolean currentIsTagDisconnected = adapter.isTagDisconnected(tag);
                            if ("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH".equals(action)) {
                                adapter.updateTagBattery(tag);
                            } else {
                                adapter.updateTag(tag);
                            }

                            // The row is redrawn on a disconnect, or when the tag was disconnected
                            // before this update (a reconnect). Other updates wait for the
                            // periodic notifyDataSetChanged.
                            if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED".equals(action)
                                    || currentIsTagDisconnected) {
                                adapter.refreshSingleRow(listView, tag);
                            }
                        }
                    }
                };
                // runOnUiThread runs the runnable at once when called on the UI thread and posts
                // it otherwise.
                runOnUiThread(updateRunnable);
            }
        }
    };

    /**
     * Reloads the local list from the database whenever all devices are disconnected.
     */
    protected BroadcastReceiver disconnectAllDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bririvel.gtag.ACTION_DISCONNECT_ALL_DEVICE".equals(action)) {
                updateHomeScreen(true);
            }
        }
    };

    /**
     * Recomputes whether the user is registered. With accepted terms, allowed backend calls and no
     * cloud token, it logs in to the CRM, and a successful login reloads the list. Tags of an
     * unregistered user are marked UNREGISRETED so their deletion stays local. The local list
     * loads before binding so addedTags is ready for onServiceConnected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Preferences pref = new Preferences(this);
        isRegisteredUser = !(new OptionalLoginUtil(this).isNonRegisteredUser());
        if (isTnCAcceptedByUser(pref) && BackendUtil.shouldBackendCallBeMade(this)) {
            if (!BackendUtil.isCloudTokenAvailable(pref)) {
                syncAccountWithBackend(pref);
            }
        }

        if (new OptionalLoginUtil(this).isNonRegisteredUser()) {
            dbDataSource.updateTagSyncStatusForDefaultUser(BleTag.STATE.UNREGISRETED);
        }
        setCurrentSessionUserNameGlobally();
        isHomeActivityVisible = true;
        updateHomeScreen(true);
        bindBluetoohService();
    }

    /**
     * Logs in with the stored user name and password (each defaulting to ""). Success reloads the
     * list, failure is only logged, and resendRequest does nothing.
     */
    private void syncAccountWithBackend(Preferences preferences) {
        ApiFacade facade = new ApiFacade(this);
        facade.loginUserToCrm(preferences.getUserName(""), preferences.getPassword(""), new ValueProvider<LoginResult>(this) {

            @Override
            public void onSuccess(LoginResult response) {
                updateHomeScreen(true);
            }

            @Override
            public void onFail(Exception e) {
                Log.e(HomeActivity.class.getSimpleName(), "Failed to get cloud tokens", e);
            }

            @Override
            public void resendRequest() {

            }
        });
    }

    private void bindBluetoohService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeConnectionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; BleServiceConnection then
        // sets mBluetoothLeService.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while a service reference is held, then clears it so connectBleTag stops using
     * the service.
     */
    private void unbindBluetoohService() {
        if (mBluetoothLeService != null) {
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
    }

    /**
     * Removes the tag locally and disconnects it through BleScanUtility, then records an analytics
     * event.
     */
    public void deleteTag(BleTag tag) {
        BleScanUtility.deleteAndDisconnectTagFromDevice(HomeActivity.this, tag, dbDataSource);
        Analytics.sendEvent((GtagApplication) getApplication(), "UserAction",
                "Select", getString(R.string.event_delete_tag), 1L);
    }

    /**
     * Marks the adapter as syncing and starts a pass over addedTags; if backend calls are not
     * allowed, it shows a network error toast instead.
     */
    @Override
    public void onSyncIconClick() {
        if (BackendUtil.shouldBackendCallBeMade(this)) {
            adapter.setSyncing(true);
            addTagsToCloud();
        } else {
            Toast.makeText(this, getString(R.string.share_tag_network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The circle and tag ids travel in a bundle under the keys the handler reads back.
     */
    @Override
    public void onAcceptInvitation(long circleId, long gtagId) {
        if (!hasConnection(this)) {
            StringUtils.showFeatureUnavailableDialog(this);
        } else {
            Message msg = new Message();
            msg.what = CloudTagUtils.REQUEST_ACCEPT_INVITATION;
            Bundle bundle = new Bundle();
            bundle.putLong("msg.arg1", circleId);
            bundle.putLong("msg.arg2", gtagId);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDeclineInvitation(long circleId, long gtagId) {
        if (!hasConnection(this)) {
            StringUtils.showFeatureUnavailableDialog(this);
        } else {
            Message msg = new Message();
            msg.what = CloudTagUtils.REQUEST_DECLINE_INVITATION;
            Bundle bundle = new Bundle();
            bundle.putLong("msg.arg1", circleId);
            bundle.putLong("msg.arg2", gtagId);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * msg.arg1 holds the status and msg.obj a Long tag id. Success marks that tag SYNCED and
     * reloads; anything else, including a null message, shows the generic API error dialog.
     */
    private void handleAcceptInvitationResponse(Message msg) {
        if (msg != null && msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
            dbDataSource.updateTagStatusForPendingRequests((Long) msg.obj, BleTag.STATE.SYNCED);
            updateHomeScreen(true);
        } else {
            StringUtils.showGenericApiErrorDialog(this);
        }
    }

    /**
     * A successful decline deletes the tag's row and reloads.
     */
    private void handleDeclineInvitationResponse(Message msg) {
        if (msg != null && msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
            dbDataSource.deleteRow((Long) msg.obj);
            updateHomeScreen(true);
        } else {
            StringUtils.showGenericApiErrorDialog(this);
        }
    }

    /**
     * Connects only when the service is bound, the address is not already connected, and the tag
     * is not an unsynced tag of a registered user. For example, a registered user's SYNCED tag
     * connects, and an unregistered user's tag connects whatever its status.
     */
    private void connectBleTag(BleTag tag) {
        if (mBluetoothLeService != null) {
            boolean isConnected = bleWrapper.isTagAlreadyInConnectedList(tag.getgTagDefinition().getBdAddr());
            if (!(isRegisteredUser && tag.getSynStatus() != BleTag.STATE.SYNCED) && !isConnected) {
                mBluetoothLeService.newTagAdded(tag.getgTagDefinition().getBdAddr());
            }
        }
    }

    /**
     * Once connected, for a registered user with tags, asks the wrapper to delete every
     * ADD_UNSYNCED tag in addedTags. This uses the list loaded in onStart before binding.
     */
    private class BleServiceConnection implements ServiceConnection {
        // Code to manage Service lifecycle.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeConnectionService.MyBinder) service).getService();
            Log.e("--------- ", "---- Service Connected");
            if (addedBleTagsCount > 0 && !new OptionalLoginUtil(HomeActivity.this).isNonRegisteredUser()) {
                for (BleTag tag : addedTags) {
                    if (tag.getSynStatus() == BleTag.STATE.ADD_UNSYNCED) {
                        bleWrapper.deleteTag(tag.getgTagDefinition().getBdAddr());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Log.e("--------- ", "---- Service disConnected");
        }
    }

    /**
     * Undoes onStart: unbinds the service, stops the refresh loop and the GATT receiver, cancels
     * the cloud subscription and drops all handler work.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isHomeActivityVisible = false;
        unbindBluetoohService();
        stopUpdates();
        subscription.unsubscribe();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posted to the handler so the index reset and the first REQUEST_ADD_TAG run after the message
     * now in progress; after that, each response triggers the next request.
     */
    private void addTagsToCloud() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                addTagListIndex = 0;
                handler.sendEmptyMessage(CloudTagUtils.REQUEST_ADD_TAG);
            }
        });
    }

    /**
     * Creates a new non-cancelable indeterminate dialog on each call; a BadTokenException from a
     * window that is gone is caught.
     */
    private void showProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage(getString(R.string.please_wait));
        try {
            progress.show();
        } catch (WindowManager.BadTokenException e) {
            Log.getStackTraceString(e);
        }
        progress.setCancelable(false);
    }

    /**
     * Dismisses and forgets the dialog only while it is showing.
     */
    private void hideProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Cancels any earlier subscription so only one fetch is active, and keeps only the last list
     * emitted. onCompleted and onError both apply that list, or just stop the spinner if nothing
     * arrived. For example, an error after one emission still applies the emitted list.
     */
    private void getAllTagsFromWrapper(final boolean shouldProgressDialogShown) {
        Log.d("GFF-705", "getAllTagsFromWrapper " + shouldProgressDialogShown);
        mSwipeRefreshLayout.setRefreshing(shouldProgressDialogShown);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = wrapper.getGTagManager().getAll()
                .subscribe(new Observer<ListWrapperResponse<GTag>>() {

                    ListWrapperResponse<GTag> tagListWrapperResponse;

                    @Override
                    public void onCompleted() {
                        if (tagListWrapperResponse != null) {
                            updateTagListBasedOnWrapperResponse(tagListWrapperResponse.getEntitity());
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        isPullToRefreshDone = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (tagListWrapperResponse != null) {
                            updateTagListBasedOnWrapperResponse(tagListWrapperResponse.getEntitity());
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        isPullToRefreshDone = true;
                    }

                    @Override
                    public void onNext(ListWrapperResponse<GTag> gTagListWrapperResponse) {
                        for (GTag gtag : gTagListWrapperResponse.getEntitity()) {
                            Log.d("GFF-705", "gtag " + gtag.getFriendlyName() + ", getMostRecentState " + gtag.getMostRecentState());
                        }
                        tagListWrapperResponse = gTagListWrapperResponse;
                    }
                });
    }

    /**
     * The full list is replaced by the merged database result. A group keeps its own entries and
     * only replaces those that compare equal to a merged tag, so tags outside the group never
     * enter. It then requests circles, updates the count and redraws on the UI thread.
     */
    private void updateTagListBasedOnWrapperResponse(final List<GTag> wrapperList) {
        if (StringUtils.isEmpty(groupName)) {
            addedTags = dbDataSource.syncLocalAndWrapperData(wrapperList);
        } else {
            for (BleTag tag : dbDataSource.syncLocalAndWrapperData(wrapperList)) {
                if (addedTags.contains(tag)) {
                    addedTags.set(addedTags.indexOf(tag), tag);
                }
            }
        }
        handler.sendEmptyMessage(CloudTagUtils.REQUEST_ALL_CIRCLES);
        addedBleTagsCount = addedTags.size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postDataAvailableProcessing(addedTags);
            }
        });
    }

    /**
     * Depends on addedBleTagsCount being set by the caller, not on the size of tagList. With tags,
     * it shows the list and a 75 percent map, fills the adapter, starts the refresh loop if the
     * screen is visible and registers the GATT receiver. With none, it shows the empty state and a
     * 50 percent map, stops updates and clears the adapter. Both paths end the spinner and rebuild
     * the menu.
     */
    private void postDataAvailableProcessing(List<BleTag> tagList) {
        if (addedBleTagsCount > 0) {
            addFristTagLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            setScrubberImage(R.drawable.list_slider_handle, false);
            // The argument is true only when no refresh spinner is running.
            setMapHeightTo75Percent(!mSwipeRefreshLayout.isRefreshing());
            hideTextOnMapView();
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.addDevices(tagList);
                }
            });

            if (refreshRunnable == null) {
                // The loop redraws rows, updates the sticky message and re-posts itself every
                // REFRESH_COUNTER ms until removed.
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        showSticky();
                        handler.postDelayed(refreshRunnable, REFRESH_COUNTER);
                    }
                };
            }

            if (isHomeActivityVisible) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_COUNTER_DELAY);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bririvel.gtag.ACTION_DATA_AVAILABLE");
            filter.addAction("com.bririvel.gtag.ACTION_GATT_DISCONNECTED");
            filter.addAction("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH");
            registerReceiver(mGattUpdateReceiver, filter);

        } else {
            setMapHeightTo50Percent();
            setScrubberImage(R.drawable.add_tag_dashboard, true);
            hideNavigationLayout();
            displayTextOnMapView();
            stopUpdates();
            addFristTagLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            adapter.clear();
        }
        mSwipeRefreshLayout.setRefreshing(false);
        isPullToRefreshDone = true;
        invalidateOptionsMenu();
    }

    /**
     * A circle whose first pending entry is the current user goes into the pending map, keyed by
     * circle id, and its tag is marked PENDING_INVITATION. Other circles with a tag id mark that
     * tag SYNCED and record its member count keyed by tag id. For example, circle 7 for tag 42
     * with pending [current user] gives pendingCircleMap {7}.
     */
    private void addPendingRequests(List<Circle> circleList) {
        Map<Long, Circle> pendingCircleMap = new HashMap<Long, Circle>();
        Map<Long, Integer> circleMembersCountMap = new HashMap<Long, Integer>();
        for (Circle circle : circleList) {
            if (!StringUtils.isEmpty(circle.getPending())
                    && BackendUtil.isCurrentUser(prefs, circle.getPending().get(0))) {
                pendingCircleMap.put(circle.getCircleId(), circle);
                dbDataSource.updateTagStatusForPendingRequests(circle.getgTagId(),
                        BleTag.STATE.PENDING_INVITATION);
            } else {
                if (null != circle.getgTagId()) {
                    dbDataSource.updateTagStatusForPendingRequests(circle.getgTagId(),
                            BleTag.STATE.SYNCED);
                    int memberCount = BackendUtil.getMemberCountForACircle(circle);
                    circleMembersCountMap.put(circle.getgTagId(), memberCount);
                }
            }
        }
        adapter.setPendingAndMembersCirclesMap(pendingCircleMap, circleMembersCountMap);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds up row heights. Type 1 rows are measured once (fallback 47 dp) and type 2 rows once
     * (fallback 80 dp); other types add nothing. Dividers between rows are added last. For
     * example, one 120 px type 1 row, three 200 px type 2 rows and 2 px dividers give 120 + 600 +
     * 2*3 = 726 px, applied to both the list and the refresh layout.
     */
    public void setListViewHeightBasedOnChildren() {
        if (adapter != null) {
            int headerViewHeight = 0;
            int normalViewHeight = 0;
            // Uses the list width with UNSPECIFIED mode, so rows measure their natural height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemViewType(i) == 1) {
                    if (headerViewHeight == 0) {
                        // getChildAt uses the index among laid-out children and returns null past
                        // them, in which case the dp fallback is used.
                        headerViewHeight = getHeightForAView(listView.getChildAt(i), desiredWidth, (int) ImageUtil.convertDpToPixel(47, this));
                    }
                    totalHeight += headerViewHeight;
                } else if (adapter.getItemViewType(i) == 2) {
                    if (normalViewHeight == 0) {
                        normalViewHeight = getHeightForAView(listView.getChildAt(i), desiredWidth, (int) ImageUtil.convertDpToPixel(80, this));
                    }
                    totalHeight += normalViewHeight;
                }
            }

            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);

            ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
            listViewLayoutParams.height = totalHeight;
            listView.setLayoutParams(listViewLayoutParams);
            listView.requestLayout();

            ViewGroup.LayoutParams params = mSwipeRefreshLayout.getLayoutParams();
            params.height = totalHeight;
            mSwipeRefreshLayout.setLayoutParams(params);
            mSwipeRefreshLayout.requestLayout();
        }
    }

    /**
     * Returns the measured height of the view, or the value passed as the third argument when the
     * view is null.
     */
    private int getHeightForAView(View view, int desiredWidth, int defaultWidth) {
        if (view != null) {
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            defaultWidth = view.getMeasuredHeight();
        }
        return defaultWidth;
    }


    /**
     * After a full data change, all tags are replotted with member counts, markers are
     * re-clustered, and the list height is re-measured after the next layout.
     */
    @Override
    public void onDataChanged(List<BleTag> tags, Map<Long, Integer> memberCountForTags) {
        plotTagsOnMap(tags, memberCountForTags);
        forceCluster();
        setListViewObserver();
    }

    /**
     * After a single row changes, only that tag is replotted, then the same re-cluster and
     * re-measure follow.
     */
    @Override
    public void onDataChanged(List<BleTag> tags, int position) {
        plotSingleTagOnMap(tags, position, true);
        forceCluster();
        setListViewObserver();

    }

    /**
     * Turns the spinner on and clears the guard, then posts the work so it runs after the spinner
     * is shown; calls while a refresh runs are ignored.
     */
    private void pullToRefresh() {
        if (isPullToRefreshDone) {
            mSwipeRefreshLayout.setRefreshing(true);
            isPullToRefreshDone = false;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    onPullToRefresh();
                }
            });
        }
    }

    /**
     * An unregistered user just stops the spinner. Unsynced tags start a sync pass instead of a
     * fetch. Otherwise the argument is normally false for a registered user, so updateHomeScreen
     * fetches from the cloud with the spinner.
     */
    private void onPullToRefresh() {
        if (!isRegisteredUser) {
            mSwipeRefreshLayout.setRefreshing(false);
            isPullToRefreshDone = true;
        } else if (dbDataSource.doesUserHaveUnsyncedTags()) {
            mSwipeRefreshLayout.setRefreshing(false);
            isPullToRefreshDone = true;
            this.onSyncIconClick();
        } else {
            updateHomeScreen(new OptionalLoginUtil(HomeActivity.this).isNonRegisteredUser());
        }
    }

    private void initializeListViewListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BleTag tag = adapter.getItem(position);
                // The adapter's syncing flag is passed so a tap can be handled differently during
                // a sync pass.
                handleOnTagClick(tag, adapter.isSyncing());
            }
        });
        setPullToRefreshListener();
        setListViewObserver();
    }

    /**
     * onScroll sets mIsScrolling when the finger moved down from where it started. On release or
     * cancel, a downward gesture by a registered user with the list scrolled to the top starts a
     * refresh.
     */
    public void setPullToRefreshListener() {
        class PullToRefreshGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1.getY() < e2.getY()) {
                    mIsScrolling = true;
                } else {
                    mIsScrolling = false;
                }
                return true;
            }
        }

        final GestureDetector mGestureDetector = new GestureDetector(new PullToRefreshGestureListener());

        class PullToRefreshTouchListener implements View.OnTouchListener {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mGestureDetector.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        if (mIsScrolling) {
                            mIsScrolling = false;
                            if (isRegisteredUser && getVerticalScroll() == 0) {
                                pullToRefresh();
                            }
                        }
                    }
                }
                // Returns false so the list still gets the touch and scrolls normally.
                return false;
            }
        }
        listView.setOnTouchListener(new PullToRefreshTouchListener());
    }

    /**
     * Adds a one-shot layout listener that removes itself before resizing. Setting the height
     * triggers another layout pass, so removing it first keeps the resize from repeating; API
     * levels below 16 use the older removal method.
     */
    private void setListViewObserver() {
        // To handle resize of the listview
        final ViewTreeObserver vto = listView.getViewTreeObserver();
        if (vto.isAlive()) {
            class ListLayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    setListViewHeightBasedOnChildren();
                }
            }
            listLayoutChangeListener = new ListLayoutChangeListener();
            vto.addOnGlobalLayoutListener(listLayoutChangeListener);
        }
    }

    /**
     * CloudTagUtils receives this handler and posts its RESPONSE_ codes back here, so requests and
     * responses for tags, circles and invitations all pass through handleMessage on the main
     * thread.
     */
    private class MultiTagHandler extends Handler {

        private CloudTagUtils cloudUtils;

        public MultiTagHandler(Activity ctx, GAWrapper wrapper) {
            cloudUtils = new CloudTagUtils(ctx, this, wrapper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Records the result for the tag just sent, sends the next tag in the pass, and
                // reloads the local list.
                case CloudTagUtils.RESPONSE_ADD_TAG:
                case CloudTagUtils.RESPONSE_UPDATE_TAG:
                    // ADD or UPDATE response
                    handleCloudResponseForAddorEditTag((BleTag) msg.obj, msg.arg1);
                    handleCloudRequestForAddOrEditTag();
                    updateHomeScreen(true);
                    break;
                case CloudTagUtils.RESPONSE_DELETE_TAG:
                    // DELETE response
                    hideProgressDialog();
                    handleDeleteTagResponse(msg);
                    updateHomeScreen(true);
                    break;
                // Circles are applied only on an OK status; other statuses are ignored.
                case CloudTagUtils.RESPONSE_ALL_CIRCLES:
                    // allCircles response
                    if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
                        ListWrapperResponse<Circle> circles = (ListWrapperResponse<Circle>) msg.obj;
                        addPendingRequests(circles.getEntitity());
                    }
                    break;
                case CloudTagUtils.REQUEST_ACCEPT_INVITATION:
                    // Adding pending request to cloud
                    showProgressDialog();
                    Bundle bundle = msg.getData();
                    long circleId = bundle.getLong("msg.arg1");
                    long gtagId = bundle.getLong("msg.arg2");
                    cloudUtils.acceptPendingInvitation(circleId, gtagId);
                    break;
                case CloudTagUtils.REQUEST_DECLINE_INVITATION:
                    // deleting pending request from cloud
                    showProgressDialog();
                    cloudUtils.declinePendingInvitationOrDeleteCircle(
                            msg.getData().getLong("msg.arg1"),
                            msg.getData().getLong("msg.arg2"),
                            CloudTagUtils.REQUEST_DECLINE_INVITATION,
                            CloudTagUtils.RESPONSE_DECLINE_INVITATION);
                    break;
                case CloudTagUtils.REQUEST_DELETE_CIRCLE:
                    // leaving the circle of a shared tag, then deleting it
                    showProgressDialog();
                    BleTag tag = (BleTag) msg.obj;
                    cloudUtils.declinePendingInvitationOrDeleteCircle(tag.getCircles().get(0), msg.obj,
                            CloudTagUtils.REQUEST_DELETE_CIRCLE,
                            CloudTagUtils.RESPONSE_DELETE_TAG);
                    break;
                case CloudTagUtils.REQUEST_DELETE_TAG:
                    // DELETE request
                    showProgressDialog();
                    cloudUtils.removeDeviceFromCloud((BleTag) msg.obj);
                    break;
                case CloudTagUtils.REQUEST_ADD_TAG:
                    // All ADD or EDIT requests
                    handleCloudRequestForAddOrEditTag();
                    break;
                case CloudTagUtils.REQUEST_ALL_CIRCLES:
                    // Calling allCircles
                    cloudUtils.getAllCircles();
                    break;
                case CloudTagUtils.RESPONSE_ACCEPT_INVITATION:
                    hideProgressDialog();
                    handleAcceptInvitationResponse(msg);
                    break;
                case CloudTagUtils.RESPONSE_DECLINE_INVITATION:
                    hideProgressDialog();
                    handleDeclineInvitationResponse(msg);
                    break;
                // Only closes the progress dialog.
                case CloudTagUtils.RESPONSE_DELETE_CIRCLE:
                    hideProgressDialog();
                    break;
                default:
                    Log.d(HomeActivity.this.getClass().getName(), "handler :Inside default case");
                    break;
            }
        }

        /**
         * On OK, the tag is marked ADD_UNSYNCED and then removed locally and disconnected. Any
         * other status shows a non-cancelable error dialog.
         */
        private void handleDeleteTagResponse(Message msg) {
            if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
                BleTag tag = (BleTag) msg.obj;
                tag.setSyncStatus(BleTag.STATE.ADD_UNSYNCED);
                deleteTag(tag);
            } else {
                InfoDialogFragment infoDialog = new InfoDialogFragment();
                infoDialog.setResourcesForDialog(getString(R.string.error), getString(R.string.delete_tag_error), 0, null);
                infoDialog.setCancelable(false);
                try {
                    infoDialog.show(getFragmentManager(), "info");
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        }

        /**
         * 200 saves the tag as SYNCED and connects it. 409 collects the tag for removal at the end
         * of the pass without saving it. Any other status saves the tag with its status unchanged,
         * so it stays unsynced for a later pass.
         */
        private void handleCloudResponseForAddorEditTag(BleTag tag, int statusCode) {
            switch (statusCode) {
                case 200:
                    tag.setSyncStatus(BleTag.STATE.SYNCED);
                    dbDataSource.updateTag(tag);
                    connectBleTag(tag);
                    break;
                case 409:
                    // tag already present in the cloud
                    tag.setSyncStatus(BleTag.STATE.ADD_UNSYNCED);
                    deletedTags.add(tag);
                    break;
                default:
                    dbDataSource.updateTag(tag);
                    Log.d(HomeActivity.this.getClass().getName(), "handleCloudResponseForAddorEditTag :Inside default case");
                    break;
            }
        }

        /**
         * Takes the tag at addTagListIndex and advances the index. An unsynced tag is sent, and
         * its response calls this method again; a synced tag is skipped by calling it again at
         * once. For example, with [SYNCED, ADD_UNSYNCED, SYNCED], index 0 is skipped, index 1 is
         * added, and after the response index 2 is skipped and index 3 ends the pass.
         */
        private void handleCloudRequestForAddOrEditTag() {
            if (addedTags != null && addTagListIndex < addedTags.size()) {
                BleTag tag = addedTags.get(addTagListIndex);
                addTagListIndex++;
                if (tag.getSynStatus() == BleTag.STATE.ADD_UNSYNCED
                        || tag.getSynStatus() == BleTag.STATE.EDIT_UNSYNCED) {
                    if (BaseActivity.hasConnection(HomeActivity.this)) {
                        switch (tag.getSynStatus()) {
                            case ADD_UNSYNCED:
                                cloudUtils.addDeviceToCloud(tag);
                                break;
                            case EDIT_UNSYNCED:
                                cloudUtils.updateTagToCloud(tag);
                                break;
                            default:
                                Log.d(HomeActivity.this.getClass().getName(), "handleCloudRequestForAddOrEditTag : inside default");
                                break;
                        }
                    } else {
                        // Without network the pass stops, so the next sync starts again from index
                        // 0.
                        addTagListIndex = 0;
                        adapter.setSyncing(false);
                        InfoDialogFragment noTagInfoDialog = new InfoDialogFragment();
                        noTagInfoDialog.setResourcesForDialog(getString(R.string.error),
                                getString(R.string.share_tag_network_error));
                        noTagInfoDialog.show(getFragmentManager(), "info");
                    }
                } else {
                    handleCloudRequestForAddOrEditTag();
                }
            } else {
                // At the end of the pass, syncing is cleared, any queued add requests are dropped,
                // and 409 conflicts are reported.
                adapter.setSyncing(false);
                handler.removeMessages(CloudTagUtils.REQUEST_ADD_TAG);
                if (!StringUtils.isEmpty(deletedTags)) {
                    // The message has a bold header, one bulleted line per conflicting tag with
                    // its name and address, and a bold footer, all rendered through Html.fromHtml.
                    StringBuilder msg = new StringBuilder();
                    msg.append("<b>" + getString(R.string.add_multi_tag_conflict) + "</b>");
                    for (BleTag bleTag : deletedTags) {
                        deleteTag(bleTag);
                        msg.append("<br/>&#8226;" + bleTag.getFriendlyName() + " ["
                                + bleTag.getgTagDefinition().getBdAddr() + "] ");
                    }
                    deletedTags.clear();
                    msg.append("<br/><b>"
                            + getString(R.string.if_error_plz_contact_support) + "</b>");
                    InfoDialogFragment infoDialog = new InfoDialogFragment();
                    infoDialog.setResourcesForDialog(getString(R.string.error),
                            Html.fromHtml(msg.toString()), 0, null);
                    infoDialog.setCancelable(false);
                    try {
                        infoDialog.show(getFragmentManager(), "info");
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
            }
        }

    }
}
