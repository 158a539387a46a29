/*
 * Shows the user's tag groups as a list, or a prompt to create a first group when none exist, and
 * keeps each group's online status current while the screen is in the foreground. onResume
 * registers the GATT and connectivity receivers and calls updateScreen, which reloads groups from
 * the database, derives each group's status from its tags' RSSI and starts a repeating refresh on
 * a main-thread handler. onPause unregisters the receivers and drops every pending callback.
 * Incoming data broadcasts only write RSSI values to the database, and the next refresh tick reads
 * them back. Long-pressing a row offers edit and delete through a context menu.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.GroupListAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.TagGroup;
import com.bririvel.gigatag.misc.TagGroupComparator;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class GroupListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * The first refresh runs this many milliseconds after updateScreen posts it.
	 */
	private static final int DELAY_INTERVAL = 5000;
	/**
	 * After its first run the refresh re-posts itself at this interval, so with 5000 and 10000
	 * statuses are re-read at 5 s, 15 s, 25 s and so on.
	 */
	private static final int REFERSH_COUNTER = 10000;
	private View addFristTagLayout, listLayout;
	private ImageView addTagsImage;
	private GroupListAdapter adapter;
	private Handler handler;
	private Runnable refreshRunnable;
	/**
	 * Loaded once, then refilled in place by processTagGroupsForGroupStatus, so the field keeps
	 * pointing at the same list instance that was handed to GroupListAdapter.
	 */
	private List<TagGroup> tagGroup;
	/**
	 * Static so getAddedGroupsCount can report it without an instance; it holds the size from the
	 * most recent updateScreen call and keeps that value after this activity is gone.
	 */
	private static int addedGroupsCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_home, true);
		initializeLayoutComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each register here is paired with an unregister in onPause; Android throws when
		// unregistering a receiver that is not registered, so the two must stay symmetric.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bririvel.gtag.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.bririvel.gtag.ACTION_GATT_DISCONNECTED");
		registerReceiver(this.mGattUpdateReceiver, intentFilter);
		registerAllConnectivityReceivers();
		registerForContextMenu(listView);
		// Reloading on every resume picks up groups added or edited in other activities.
		updateScreen();
		checkConnections();
	}

	private void updateScreen() {
		processTagGroupsForGroupStatus();
		addedGroupsCount = tagGroup.size();

		// With no groups, the pending refresh is cancelled and nulled so the else branch builds a
		// fresh runnable once groups exist again, and the inherited groupName is cleared so no
		// group stays selected.
		if (addedGroupsCount < 1) {
			if (refreshRunnable != null) {
				handler.removeCallbacks(refreshRunnable);
				refreshRunnable = null;
			}

			addFristTagLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			TextView addFirstTagTextView = (TextView) findViewById(R.id.add_first_tag_text);
			addFirstTagTextView.setText(R.string.create_your_first_group_to_get_started);
			groupName = null;
			addTagsImage.setVisibility(View.GONE);
		} else {
			addTagsImage.setVisibility(View.VISIBLE);
			addFristTagLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			// A new adapter is built on each call; the context menu reads rows from this field by
			// position.
			adapter = new GroupListAdapter(this, tagGroup);
			listView.setAdapter(adapter);
			// Removing any pending run before posting keeps a single refresh chain alive even when
			// updateScreen is called repeatedly, such as after a delete.
			handler.removeCallbacks(refreshRunnable);
			if (null == refreshRunnable)
				refreshRunnable = new Runnable() {

					public void run() {
						processTagGroupsForGroupStatus();
						showSticky();
						// Re-posting itself makes the runnable periodic until onPause or the
						// empty-list branch removes it.
						handler.postDelayed(refreshRunnable, REFERSH_COUNTER);
					}
				};
			handler.postDelayed(refreshRunnable, DELAY_INTERVAL);

		}
		invalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
		unregisterAllConnectivityReceivers();
		// A null token removes every pending callback and message on this handler, which stops the
		// refresh chain started by updateScreen.
		handler.removeCallbacksAndMessages(null);
	}

	private void initializeLayoutComponents() {
		handler = new Handler();
		setTitle(R.string.my_groups_menu);

		addFristTagLayout = findViewById(R.id.home_add_first_tag_group_layout);
		listLayout = findViewById(R.id.home_list_layout);
		listView = (ListView) findViewById(R.id.list_view);
		addTagsImage = (ImageView) findViewById(R.id.add_tags);
		ImageView bakckGroundImage = (ImageView) findViewById(R.id.add_new_background_image);
		bakckGroundImage.setImageResource(R.drawable.add_first_tag_icon);

		// linking list item click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				try {
					// The tapped group's name is stored in the inherited groupName field before
					// navigating; an out-of-range position is logged and ignored.
					groupName = tagGroup.get(position).getGroupName();
					goToHomePageForGroup();
				} catch (ArrayIndexOutOfBoundsException ex) {
					Log.e("", "Error while traversing group list", ex);
				}
			}
		});

		// add first tag button and add add tag buttons listeners
		View.OnClickListener addGroupListener = new View.OnClickListener() {

			public void onClick(View view) {
				startAddGroupActivty();
			}

		};

		findViewById(R.id.add_first_tag).setOnClickListener(addGroupListener);
		addTagsImage.setOnClickListener(addGroupListener);
		// Tapping the sticky message opens the system settings screen.
		findViewById(R.id.sticky_message_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		});
		stickyMessageLayout = (LinearLayout) findViewById(R.id.sticky_message_layout);
		findViewById(R.id.list_refresh_layout).setEnabled(false);

	}

	private void startAddGroupActivty() {
		Intent intent = new Intent(this, AddNewGroupActivity.class);

		startActivity(intent);
	}

	// Delete and edit
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the group list gets this menu; each option's item id and order equal its index in
		// list_long_click_options, which onContextItemSelected switches on.
		if (v.getId() == R.id.list_view) {
			final String[] menuItems = getResources().getStringArray(R.array.list_long_click_options);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(0, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Id 0 edits and id 1 deletes the group at the long-pressed position, read from the
		// current adapter; any other id does nothing and the selection is still reported as
		// handled.
		switch (item.getItemId()) {

			case 0:
				goToEditPageForGroups(adapter.getItem(info.position).getGroupName());
				break;
			case 1:
				deleteConfirmationDialog(adapter.getItem(info.position).getGroupName());
			default:
				break;
		}
		return true;
	}

	/**
	 * Synchronized because both updateScreen and the refresh runnable call it and it mutates the
	 * shared list.
	 */
	private synchronized void processTagGroupsForGroupStatus() {
		if (tagGroup == null)
			tagGroup = dbDataSource.getTagGroupList();
		else {
			tagGroup.clear();
			tagGroup.addAll(dbDataSource.getTagGroupList());
		}

		for (TagGroup group : tagGroup) {
			boolean isAlteastOneTagOnline = false;
			boolean isAlteastOneTagOffline = false;
			List<BleTag> tags = group.getTags();
			// An RSSI of 0 counts as offline and any other value as online; for example tags at
			// -60 and 0 give BOTH, while two tags at -70 give ALL_ONLINE.
			for (BleTag tag : tags) {
				if (tag.getRssi() != 0)
					isAlteastOneTagOnline = true;

				if (tag.getRssi() == 0)
					isAlteastOneTagOffline = true;
			}
			// A group with no tags sets neither flag, so its status is left as loaded.
			if (isAlteastOneTagOnline && !isAlteastOneTagOffline) {
				group.setGroupStatus(TagGroup.GROUP_STATUS.ALL_ONLINE);
			} else if (!isAlteastOneTagOnline && isAlteastOneTagOffline) {
				group.setGroupStatus(TagGroup.GROUP_STATUS.ALL_OFFLINE);
			} else if (isAlteastOneTagOnline && isAlteastOneTagOffline) {
				group.setGroupStatus(TagGroup.GROUP_STATUS.BOTH);
			}
		}

		if (adapter != null) {
			// Sorting and the adapter refresh are posted to the UI thread because the adapter is
			// bound to the ListView.
			runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();

				}
			});

		}

	}

	private void notifyDataSetChanged() {
		TagGroupComparator comparator = new TagGroupComparator();
		// The list is sorted before the adapter is notified so rows are redrawn in comparator
		// order.
		Collections.sort(tagGroup, comparator);
		adapter.notifyDataSetChanged();
	}

	private void deleteConfirmationDialog(final String groupName) {
		ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();
		infoDialog.setResourcesForDialog(getString(R.string.delete_tag_title), getString(R.string.delete_group_msg));
		infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

			@Override
			public void onUserClickYes() {
				// Empty names are skipped; after a deletion updateScreen reloads, switching to the
				// create-first-group prompt if that was the last group.
				if (!StringUtils.isEmpty(groupName)) {
					dbDataSource.deleteTagGroup(groupName);
					updateScreen();
					Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select", getString(R.string.event_delete_group),
										1L);
				}

			}

			@Override
			public void onUserClickNo() {
				// Nothing to do
			}

		});
		infoDialog.setCancelable(true);
		infoDialog.show(getFragmentManager(), "info");
	}

	public static int getAddedGroupsCount() {
		return addedGroupsCount;
	}

	@Override
	public void onBackPressed() {
		// Clears the selected group before leaving the screen.
		groupName = null;
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed here and goes to the home page instead of reaching the
		// superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToHomePage();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only the tag's RSSI, keyed by its MAC address, is written to the database; the list
			// shows it at the next refresh tick. A missing extra yields 0, which the status logic
			// treats as offline.
			if ("com.bririvel.gtag.ACTION_DATA_AVAILABLE".equals(action)) {
				dbDataSource.updateTagRssiValue(intent.getStringExtra("com.bririvel.gtag.TAG_MAC_ADDRESS"),
												intent.getIntExtra("com.bririvel.gtag.EXTRA_DATA", 0),
												true);
			} else if ("com.bririvel.gtag.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Nothing is to do
			}
		}
	};

	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports a screen view each time the activity becomes visible.
		Analytics.sendScreenView(((GtagApplication)getApplication()), getString(R.string.name_tag_group));
	}
}
