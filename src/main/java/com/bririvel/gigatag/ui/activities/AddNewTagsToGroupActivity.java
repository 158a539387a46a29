/*
 * Lists the tags the local data source returns for a group name, lets the user tick them, and adds
 * them to that group when the done button is pressed. Each resume registers a receiver for BLE
 * broadcasts carrying address, signal strength or battery level, and patches the matching rows on
 * the UI thread. Each resume also starts a repeating task that redraws the list every 10 seconds.
 * Each resume then fetches all tags from the wrapper API; when that stream ends, the synced tags
 * replace equal local entries and the handler is asked to fetch circles. The circle response marks
 * tags as pending invitations or synced, with member counts. onPause undoes the receiver,
 * subscription and handler work that onResume set up.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.CheckedTagListMergeAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.StringUtils;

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
 * This class is for showing list of all the added tags for a user and atleast
 * one tag from the list has to be selected for a Group (will be displayed in
 * the Home Activity) to be created.
 */
public class AddNewTagsToGroupActivity extends BaseActivity {


    /**
     * Key of the boolean extra stored in isCalledFromHomeActivity; when true, a successful done
     * also opens the group list, increments the stored group counter and sends an analytics event.
     */
    public static final String IS_CALLED_FROM_GROUP_ACTIVITY = "group_activity";

    /**
     * The {@link android.widget.ListView} for displaying a list of tags that
     * will be included in the Group.
     */
    private ListView listView;

    /**
     * The {@link List} which is used to populate the list view.
     */
    private List<BleTag> tags;

    /**
     * Adapter for the list view.
     */
    private CheckedTagListMergeAdapter adapter;

    private boolean isCalledFromHomeActivity;

    private String groupName;

    /**
     * Delay in milliseconds between periodic list redraws: 10000 ms is 10 seconds.
     */
    private static final int REFRESH_COUNTER = 10000;

    /**
     * Carries both the periodic redraw posts and the circle request and response messages, so
     * clearing it in onPause stops both.
     */
    private Handler handler;

    /**
     * Set to null in onPause so the next onResume builds and schedules a fresh instance.
     */
    private Runnable refreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; groupName decides which tags are offered and
        // which group receives them.
        groupName = getIntent().getExtras().getString("tag_group_name");
        isCalledFromHomeActivity = getIntent().getExtras().getBoolean(IS_CALLED_FROM_GROUP_ACTIVITY);
        setActivityLayoutwithSideDrawer(R.layout.activity_add_tags_to_group, false);
        initializeLayoutComponents();
        // Created after the layout is set up and before the first onResume, which posts to it; the
        // inherited wrapper is handed on to CloudTagUtils for the circle call.
        handler = new MultiTagHandler(this, wrapper);

    }

    /**
     * Initializes the layout components.
     */
    private void initializeLayoutComponents() {
        setTitle(R.string.title_select_tags);
        // fetch all the tags from local dbDataSource
        tags = dbDataSource.getTagsWithoutGroups(groupName);
        if (!isCalledFromHomeActivity) {
            TextView heading = (TextView) findViewById(R.id.heading);
            // Outside the home flow the first four characters of the layout's heading are dropped,
            // so "abcdTitle" would show as "Title".
            heading.setText(new StringBuilder(heading.getText()).substring(4));
        }

        listView = (ListView) findViewById(R.id.tags_list);
        adapter = new CheckedTagListMergeAdapter(this, tags);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks if user has selected atleast one tag from the list view, if yes
     * then returns back to the Home activity else shows an error message in the
     * form of Dialog Fragment.
     *
     * @param view
     */
    public void onGroupDoneButtonClick(View view) {
        adapter.notifyDataSetChanged();
        // With zero ticked tags a cancellable info dialog is shown and the activity stays open.
        if (adapter.getSelectedTagsCount() < 1) {
            InfoDialogFragment infoDialog = new InfoDialogFragment();
            infoDialog.setResourcesForDialog(getString(R.string.INFO), getString(R.string.no_tag_selected), 0, null);
            infoDialog.setCancelable(true);
            infoDialog.show(getFragmentManager(), "info");
        } else {
            // The whole list, ticked and unticked, is passed; which entries join the group is
            // decided by addTagsToGroup.
            dbDataSource.addTagsToGroup(groupName, tags);
            if (isCalledFromHomeActivity) {
                gotoGroupListPage();
                Preferences prefs = new Preferences(this);
                // Reads the stored counter with a default of 0 and stores it plus one, so 3
                // becomes 4.
                int currentCount = prefs.getGroupNameCountValue(0);
                currentCount++;
                prefs.setGroupNameCountValue(currentCount);

                // The event value is the group count read after the new group was written.
                Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select",
                        getString(R.string.event_new_group_created), dbDataSource.getTagGroupList().size());
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make API call
        getAllTagsFromWrapper();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bririvel.gtag.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.bririvel.gtag.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH");
        registerReceiver(mGattUpdateReceiver, intentFilter);
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    // Reposts itself, so redraws repeat every 10 seconds until onPause removes the
                    // handler's callbacks.
                    handler.postDelayed(refreshRunnable, REFRESH_COUNTER);
                }
            };
        }
        // Removing any queued post of this runnable before scheduling keeps a single redraw chain
        // running.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, REFRESH_COUNTER);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A fresh tag carries only what this broadcast supplies: address and RSSI, address and
            // battery, or, on disconnect, address, RSSI 0 and the state timestamps of the first
            // stored tag with that address.
            final BleTag tag = new BleTag();
            if ("com.bririvel.gtag.ACTION_DATA_AVAILABLE".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                tag.setRssi(intent.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0));
            } else if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                tag.setRssi(0);
                List<BleTag> tagList = dbDataSource.getTags(tag.getgTagDefinition().getBdAddr());

                if (!StringUtils.isEmpty(tagList)) {
                    tag.setMostRecentStateChange(tagList.get(0).getMostRecentStateChange());
                    tag.setLocalDisconnectTimestamp(tagList.get(0).getLocalDisconnectTimestamp());
                }
            } else if ("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH".equals(action)) {
                tag.getgTagDefinition().setBdAddr(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"));
                tag.setBatteryStrength(intent.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0));
            }
            // Broadcasts that produced an empty address are ignored.
            if (!StringUtils.isEmpty(tag.getgTagDefinition().getBdAddr())) {
                final Runnable updateRunnable = new Runnable() {

                    @Override
                    public void run() {
                        boolean currentDisconnectionFlag;
                        Log.e("", "Update runnable");
                        // The old disconnection state is read before the update, so a row that was
                        // disconnected and now receives data is also redrawn on its own.
                        currentDisconnectionFlag = adapter.isTagDisconnected(tag);
                        if ("com.bririvel.gtag.ACTION_READ_BATTERY_STRENGTH".equals(action)) {
                            adapter.updateTagBattery(tag);
                        } else {
                            adapter.updateTag(tag);
                        }
                        if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED".equals(action) || currentDisconnectionFlag) {
                            adapter.refreshSingleRow(listView, tag);
                        }
                    }
                };
                // onReceive may build the tag off the UI thread path, so adapter changes are
                // posted to the UI thread.
                AddNewTagsToGroupActivity.this.runOnUiThread(updateRunnable);
            }
        }
    };

    @Override
    protected void onPause() {
        unregisterReceiver(mGattUpdateReceiver);
        // subscription is the one created by getAllTagsFromWrapper in the matching onResume.
        subscription.unsubscribe();
        if (null != handler) {
            // A null token removes every queued runnable and message, including pending circle
            // requests.
            handler.removeCallbacksAndMessages(null);
        }
        refreshRunnable = null;
        super.onPause();
    }


    private void getAllTagsFromWrapper() {
        // Make API call
        subscription = wrapper.getGTagManager().getAll().subscribe(new Observer<ListWrapperResponse<GTag>>() {
            // Holds the latest onNext value; it is applied only when the stream completes or
            // fails.
            ListWrapperResponse<GTag> tagListWrapperResponse;

            @Override
            public void onCompleted() {
                if (null != tagListWrapperResponse) {
                    updateTagListBasedOnWrapperResponse(tagListWrapperResponse.getEntitity());
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the last response received before the error, if any, is still
                // applied.
                if (null != tagListWrapperResponse) {
                    updateTagListBasedOnWrapperResponse(tagListWrapperResponse.getEntitity());
                }
            }

            @Override
            public void onNext(ListWrapperResponse<GTag> gTagListWrapperResponse) {
                tagListWrapperResponse = gTagListWrapperResponse;
            }
        });
    }

    private void updateTagListBasedOnWrapperResponse(List<GTag> wrapperList) {

        List<BleTag> processedTags = dbDataSource.syncLocalAndWrapperData(wrapperList);
        for (BleTag tag : processedTags) {
            // Matching uses BleTag equality via contains and indexOf; synced tags with no equal
            // entry are dropped, so the list never grows here.
            if (tags.contains(tag)) {
                // The synced copy keeps the user's tick on the tag it replaces.
                tag.setSelected(tags.get(tags.indexOf(tag)).isSelected());
                tags.set(tags.indexOf(tag), tag);
            }
        }
        // Circles are requested only after the tag list has been merged.
        handler.sendEmptyMessage(CloudTagUtils.REQUEST_ALL_CIRCLES);
    }

    private void addPendingRequests(List<Circle> circleList) {
        Map<Long, Circle> pendingCircleMap = new HashMap<>();
        Map<Long, Integer> circleMembersCountMap = new HashMap<>();
        for (Circle circle : circleList) {
            // A circle whose first pending member is the current user marks its tag as a pending
            // invitation. Otherwise a circle with a tag id marks that tag synced and records its
            // member count. Circles matching neither branch are skipped.
            if (!StringUtils.isEmpty(circle.getPending()) &&
                    BackendUtil.isCurrentUser(prefs, circle.getPending().get(0))) {
                pendingCircleMap.put(circle.getCircleId(), circle);
                dbDataSource.updateTagStatusForPendingRequests(circle.getgTagId(), BleTag.STATE.PENDING_INVITATION);
            } else if (null != circle.getgTagId()) {
                dbDataSource.updateTagStatusForPendingRequests(circle.getgTagId(), BleTag.STATE.SYNCED);
                int memberCount = BackendUtil.getMemberCountForACircle(circle);
                // Member counts are keyed by tag id, while pending circles are keyed by circle id.
                circleMembersCountMap.put(circle.getgTagId(), memberCount);
            }
        }
        adapter.setPendingAndMembersCirclesMap(pendingCircleMap, circleMembersCountMap);
        adapter.notifyDataSetChanged();
    }

    private class MultiTagHandler extends Handler {
        private CloudTagUtils cloudUtils;

        public MultiTagHandler(Activity ctx, GAWrapper wrapper) {
            cloudUtils = new CloudTagUtils(ctx, this, wrapper);
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // all tags synced, now fetch the circles
                case CloudTagUtils.REQUEST_ALL_CIRCLES:
                    cloudUtils.getAllCircles();
                    break;
                // circles response
                case CloudTagUtils.RESPONSE_ALL_CIRCLES:
                    // A status other than OK leaves the adapter's pending and member maps
                    // unchanged.
                    if (msg.arg1 == ApiStatusCode.OK.getStatusCode()) {
                        addPendingRequests(((ListWrapperResponse<Circle>) msg.obj).getEntitity());
                    }
                    break;

                default:
                    Log.d(AddNewTagsToGroupActivity.this.getClass().getName(), "handler :Inside default case");
                    break;

            }

        }
    }
}
