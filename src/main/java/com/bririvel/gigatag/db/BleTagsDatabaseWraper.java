/*
 * Keeps a per-device SQLite store of Bluetooth tags, tag groups and per-user settings, and exposes
 * it through one shared object. The data methods open the database through a reference counter,
 * run a query, update, insert or delete, and close again. When one method calls another, as the
 * sync routine does with the list, insert and delete helpers, the connection stays open for the
 * inner call. Most tag and group rows are scoped to the stored user name, while RSSI, battery,
 * location and connection state are written by hardware address for all users. Rows become objects
 * through two positional cursor mappers, and sync state is stored as a tag state enum ordinal.
 */
package com.bririvel.gigatag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.dao.TagGroup;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.misc.TagGroupComparator;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.LocationUtils;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;
import ralnelin.de.bririvel.wrapper.entities.events.Event;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.observables.BlockingObservable;

/**
 * Holds one shared instance. The constructor is private and getInstance creates it lazily under
 * the class lock, so all callers share one helper, one open counter and one user name.
 */
public final class BleTagsDatabaseWraper {
	/**
	 * Stored as the integer for false in boolean columns. closeDatabase also compares the counter
	 * against it, where 0 means the last user has gone.
	 */
	public static final int FALSE_VALUE_INT = 0;
	/**
	 * Stored as the integer for true in boolean columns. openDatabase also compares the counter
	 * against it, where 1 means this caller is the first opener.
	 */
	public static final int TRUE_VALUE_INT = 1;
	private static final String TAG = "BleTagsDatabase";
	private static final String DB_ERROR = "Error while opening DB";
	/**
	 * Connection obtained on the first open. It is refreshed only when the counter rises from 0 to
	 * 1, so methods use this field rather than asking the helper themselves.
	 */
	private SQLiteDatabase database;
	private SqliteDatabaseHelper dbHelper;
	/**
	 * Account name that scopes most tag and group rows. It is read once from preferences at
	 * construction and replaced through setUserName.
	 */
	private String userName;
	private Context context;
	/**
	 * Number of callers currently inside an open/close pair. Nested calls, such as those from
	 * syncLocalAndWrapperData, raise it above 1 so inner closes do not shut the connection.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();
	private static BleTagsDatabaseWraper instance;

	private BleTagsDatabaseWraper(final Context context) {
		dbHelper = new SqliteDatabaseHelper(context);
		// Trimmed so it compares equal to the trimmed values written into user_name columns. The
		// empty default gives an empty name until setUserName is called.
		userName = new Preferences(context).getUserName("").trim();
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; later calls return the same object whatever
	 * context they pass.
	 */
	public static synchronized BleTagsDatabaseWraper getInstance(Context context) {
		if (instance == null) {
			instance = new BleTagsDatabaseWraper(context);

		}
		return instance;
	}


	/**
	 * Stores the value as given, without the trim the constructor applies. Every later query and
	 * write that filters on user_name uses it.
	 */
	public void setUserName(String userName) {

		this.userName = userName;
	}

	/**
	 * Synchronized with closeDatabase so the increment and the open happen together. Only the
	 * caller that moves the counter from 0 to 1 asks the helper for a writable database; for
	 * example, 0→1 opens and 1→2 reuses.
	 */
	private synchronized void openDatabase() throws SQLException {
		if (mOpenCounter.incrementAndGet() == TRUE_VALUE_INT) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Only the caller that brings the counter back to 0 closes the helper. An inner close during a
	 * nested call (2→1) leaves the outer caller's connection usable.
	 */
	private synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == FALSE_VALUE_INT) {
			dbHelper.close();
		}
	}


	/**
	 * Inserts one row for the current user. Callers reach it through updateTag or the sync
	 * routine, which first decide that no row exists. Name and address are trimmed so later
	 * lookups by trimmed address match.
	 */
	private void addTag(final BleTag values) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("user_name", userName);
			cv.put("name", values.getFriendlyName().trim());
			cv.put("hw_address", values.getgTagDefinition().getBdAddr().trim());
			cv.put("range_setting", values.getRangeSettings());
			cv.put("tone", values.getSelectedTone());
			cv.put("volume_level", values.getVolumeLevel());
			cv.put("sync_flag", values.getSynStatus().ordinal());
			cv.put("tag_cloud_id", values.getGTagId());

			// An empty owner id is not written, which leaves the column unset rather than holding
			// an empty string.
			if (!StringUtils.isEmpty(values.getOid())) {
				cv.put("owner_oid", values.getOid());
			}
			database.insert("tags", null, cv);
			closeDatabase();
		}
	}


	/**
	 * Returns the current user's rows for one address, ordered by name. The list is empty when the
	 * database cannot be opened or nothing matches.
	 */
	public List<BleTag> getTags(String macId) {
		final List<BleTag> list = new ArrayList<BleTag>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, macId.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);


			if (cursor != null) {

				// On an empty result, moveToFirst leaves the cursor past the end, so the loop
				// below runs zero times and the list stays empty.
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Not filtered by user name, so tags of every account stored on this device are returned.
	 */
	public List<BleTag> getTagsCurrentlyNotConnectedToThisDevice() {
		final List<BleTag> list = new ArrayList<BleTag>();
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {

			// The IS NULL branch is needed because an SQL comparison with NULL is not true.
			// Without it, rows that never had a connection state would drop out.
			final String query = "sync_flag!=? AND sync_flag!=? AND (conn_state!=? OR conn_state IS NULL)";
			// 111 is the stored "connected" connection state
			final String[] params = new String[]{String.valueOf(BleTag.STATE.PENDING_INVITATION.ordinal()),
					String.valueOf(BleTag.STATE.ADD_UNSYNCED.ordinal()), String.valueOf(111)};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}

		return list;
	}


	/**
	 * Returns if tag is added to current user
	 */
	public boolean isTagAddedToCurrentUser(String macId) {
		boolean status = false;
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return status;
		}

		if (database != null) {

			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, macId.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			// Only the row count matters: any row for this user and trimmed address makes the
			// result true.
			if (cursor != null && cursor.getCount() > 0) {
				status = true;
			}


			cursor.close();
			closeDatabase();
		}

		return status;
	}


	public boolean doesUserHaveUnsyncedTags() {
		boolean status = false;
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return status;
		}

		if (database != null) {

			// Matches both added-but-not-uploaded and edited-but-not-uploaded tags of the current
			// user; a single such row makes the method return true.
			final String query = "user_name=? AND (sync_flag=? OR sync_flag=?)";
			final String[] params = new String[]{userName, String.valueOf(BleTag.STATE.ADD_UNSYNCED.ordinal()), String.valueOf(BleTag.STATE
					.EDIT_UNSYNCED.ordinal())};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				status = true;
			}


			cursor.close();
			closeDatabase();
		}

		return status;
	}


	/**
	 * Fetch tags with specific macId for all users
	 */
	public List<BleTag> getTagForAllUsers(String macId) {
		final List<BleTag> list = new ArrayList<BleTag>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			// Filters by address alone, so the list has one entry per user account that holds this
			// tag.
			final String query = "hw_address=?";
			final String[] params = new String[]{macId.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Fetch tags with specific macId for all users
	 */
	public List<BleTag> getTagsForAllUsers(String macId) {
		final List<BleTag> list = new ArrayList<BleTag>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			// Matches the trimmed address under every user name; with no match the list is empty.
			final String query = "hw_address=?";
			final String[] params = new String[]{macId.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Returns all rows of the current user regardless of sync state, ordered by name.
	 * syncLocalAndWrapperData uses this as its starting local list.
	 */
	public List<BleTag> getAllAddedTags() {
		final List<BleTag> list = new ArrayList<BleTag>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			final String query = "user_name=?";
			final String[] params = new String[]{userName};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Fetch the tags of all users, excluding unsynced additions and pending invitations
	 */
	public List<BleTag> getAllAddedTagsForAllUsers() {
		final List<BleTag> list = new ArrayList<BleTag>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {

			final String orderby = "name ASC";

			// No user filter here. Every user's rows are included except those still waiting to be
			// added to the server or awaiting an invitation answer.
			final Cursor cursor = database.query("tags", null, "sync_flag!=? AND sync_flag!=?",
					new String[]{String.valueOf(BleTag.STATE.ADD_UNSYNCED.ordinal()), String.valueOf(BleTag.STATE
					.PENDING_INVITATION.ordinal())}, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Fetch count of tags which are already added
	 */
	public int getCountForTagsAvailableForGroup() {
		// -1 signals that the database or cursor was unavailable, as distinct from a real count of
		// 0.
		int count = -1;
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return count;
		}
		if (database != null) {

			// Pending invitations are left out of the count, matching getTagsWithoutGroups, which
			// also excludes them from grouping.
			final String query = "user_name=? AND sync_flag!=?";
			final String[] params = new String[]{userName, String.valueOf(BleTag.STATE.PENDING_INVITATION.ordinal())};

			final Cursor cursor = database.query("tags", null, query, params, null, null, null);

			if (cursor != null) {

				count = cursor.getCount();

				cursor.close();
				Log.e(TAG, "Count : " + count);
				closeDatabase();
			}
		}
		return count;
	}


	/**
	 * Update TAG details
	 */
	public int updateTagEntry(BleTag tag) {
		int update = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return update;
		}

		if (database != null) {

			// Only the editable settings and the sync state change; address, owner and cloud id
			// keep their stored values. The name is written untrimmed here, unlike in addTag.
			final ContentValues cv = new ContentValues();
			cv.put("name", tag.getFriendlyName());
			cv.put("tone", tag.getSelectedTone());
			cv.put("range_setting", tag.getRangeSettings());
			cv.put("volume_level", tag.getVolumeLevel());
			cv.put("sync_flag", tag.getSynStatus().ordinal());

			// Returns the number of rows affected, so 0 means the current user has no row for this
			// address.
			update = database.update("tags", cv, "hw_address=? AND user_name=?", new
					String[]{tag.getgTagDefinition().getBdAddr().trim(), userName});
			closeDatabase();
		}

		return update;
	}


	/**
	 * Removes the current user's tag row and its group memberships in one transaction, so an
	 * exception leaves neither delete committed. The address is used as given, without trimming.
	 * Returns the number of tag rows deleted, or -1 if the database could not be opened.
	 */
	public int deleteRow(String mac_id) {
		int result = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return result;
		}

		if (database != null) {

			database.beginTransaction();

			try {

				result = database.delete("tags", "hw_address=? AND user_name=?", new
						String[]{mac_id, userName});

				// Membership rows refer to tags by hardware address in tag_id, which is why the
				// same value drives both deletes.
				database.delete("tag_group", "tag_id=? AND user_name=?", new String[]{mac_id,
						userName});
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Exception while completing action. Abort.", e);

			} finally {
				database.endTransaction();
			}
			closeDatabase();

		}
		return result;
	}


	/**
	 * Removes a tag by cloud id. tag_group rows are keyed by address, so the address is looked up
	 * first and that row's memberships are removed before the tag row itself.
	 */
	public int deleteRow(long tagId) {
		int result = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return result;
		}

		if (database != null) {

			database.beginTransaction();

			try {

				String[] selectionArgs = new String[]{String.valueOf(tagId), userName};
				Cursor cursorMacAddress = database.query("tags", new String[]{"hw_address"},
						"tag_cloud_id=? AND user_name=?", selectionArgs, null, null, null);

				// If no row carries this cloud id, no membership is removed and the following
				// delete returns 0.
				if (cursorMacAddress.moveToNext()) {
					String tagMacId = cursorMacAddress.getString(0);

					database.delete("tag_group", "tag_id=? AND user_name=?", new String[]{
							tagMacId,
							userName});
				}

				cursorMacAddress.close();

				result = database.delete("tags", "tag_cloud_id=? AND user_name=?",
						selectionArgs);

				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, "Exception while completing action. Abort.", e);

			} finally {
				database.endTransaction();
			}
			closeDatabase();

		}
		return result;
	}


	/**
	 * Writes the location to every user's row for the address. cursorToTags later loads these
	 * columns as the connection-lost location.
	 */
	public void updateTagDetails(String macAddress, double latitude, double longitude, float accuracy) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("latitude", latitude);
			cv.put("longitude", longitude);
			cv.put("accuracy", accuracy);

			database.update("tags", cv, "hw_address=?", new String[]{macAddress.trim()});
			closeDatabase();
		}
	}


	public void updateOutOfRangeTimestamp(String tagBDaddress) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {

			Log.e(TAG, "updateOutOfRangeTimestamp");

			final ContentValues cv = new ContentValues();
			// Stores wall-clock milliseconds. cursorToTags reads this column into both the last
			// update time and the local disconnect timestamp, and the sync routine compares that
			// timestamp with server state changes.
			cv.put("last_update_time", Calendar.getInstance().getTimeInMillis());

			database.update("tags", cv, "hw_address=?", new String[]{tagBDaddress.trim()});
			closeDatabase();
		}
	}


	/**
	 * A Location with an empty provider name and zero coordinates comes back when nothing matches
	 * or the database cannot be opened.
	 */
	public Location getTagsLocation(String macAddress) {
		final Location location = new Location("");
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return location;
		}

		if (database != null) {

			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, macAddress.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					try {
						// Columns 6 and 7 are read by position, the same positions cursorToTags
						// treats as latitude and longitude, so reordering the table's columns
						// changes what this returns.
						location.setLatitude(cursor.getDouble(6));
						location.setLongitude(cursor.getDouble(7));
					} catch (Exception x) {
						Log.e(TAG, "Error while reading tags location from cursor", x);
					}
				}

				cursor.close();
				closeDatabase();
			}
		}
		return location;
	}


	public void updateTagBatteryStrength(String macAddress, final int status) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();
			// Written to every user's row for the address, like the other device-level readings.
			cv.put("battery_strength", status);

			database.update("tags", cv, "hw_address=?", new String[]{macAddress.trim()});
			closeDatabase();
		}
	}

	public int getTagsBatteryStrength(String macAddress) {
		// -1 means no row for this user and address, or the value could not be read.
		int value = -1;
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return value;
		}

		if (database != null) {

			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, macAddress.trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);

			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				try {
					// Position 14 is the column cursorToTags loads as battery strength.
					value = cursor.getInt(14);
				} catch (Exception x) {
					Log.e(TAG, "Error while reading tags battery Strength from cursor", x);
				}
			}

			cursor.close();
			closeDatabase();
		}
		return value;
	}


	/**
	 * Batch form: each tag in the list gets its own update by trimmed address across all users. An
	 * empty or null list writes nothing but still closes the database.
	 */
	public void updateTagRssiValue(final List<BleTag> bleTag) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			if (bleTag != null && !bleTag.isEmpty()) {
				for (int i = 0; i < bleTag.size(); i++) {
					final ContentValues cv = new ContentValues();
					cv.put("rssi", bleTag.get(i).getRssi());
					database.update("tags", cv, "hw_address=?", new String[]{bleTag.get(i).getgTagDefinition()
							.getBdAddr().trim()});
				}
			}
			closeDatabase();
		}
	}


	/**
	 * Updates the RSSI value of the Tag in the local database
	 */
	public void updateTagRssiValue(final String tagBdAddr, final int rssi, boolean updateConnectionState) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			// An empty address skips the write. The address is matched as given, untrimmed.
			if (!StringUtils.isEmpty(tagBdAddr)) {
				final ContentValues cv = new ContentValues();
				cv.put("rssi", rssi);

				// With the flag set, an rssi of -70 stores 111 and an rssi of 0 stores 333, so a
				// zero reading is recorded as a lost connection.
				if (updateConnectionState) {
					// 333 is stored as "disconnected", 111 as "connected"
					cv.put("conn_state", rssi == 0 ? 333 : 111);
				}

				database.update("tags", cv, "hw_address=?", new String[]{tagBdAddr});
			}
			closeDatabase();
		}
	}


	/**
	 * Unlike the device-level writes, range is per user, so only the current user's row changes.
	 */
	public void updateTagRangeSettings(String tagMacAddress, int range) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("range_setting", range);

			database.update("tags", cv, "hw_address=? AND user_name=?", new String[]{
					tagMacAddress.trim(), userName});

			closeDatabase();
		}
	}


	public int getTagConnectionState(String macAddress) {
		int connectionStatus = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return connectionStatus;
		}

		// A null address returns -1 without a query.
		if (database != null && macAddress != null) {

			final String[] params = new String[]{macAddress.trim()};

			// The first row for this address, whichever user owns it, decides the result.
			final Cursor cursor = database.query("tags", new String[]{"conn_state"}, "hw_address=?", params, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					try {
						connectionStatus = cursor.isNull(0) ? -1 : cursor.getInt(0);
					} catch (Exception x) {
						Log.e(TAG, "Error while reading tags connection status from cursor", x);
					}
				}

				cursor.close();
				closeDatabase();

				// A stored 0 is folded into -1. Callers therefore see -1 for no row, NULL, 0 or a
				// read error, and otherwise the stored code, such as 111 or 333.
				if (connectionStatus == 0) {
					connectionStatus = -1;
				}
			}
		}
		return connectionStatus;
	}


	/**
	 * Updates the connection status associated with the tag and keeps it updated in local database
	 */
	public void setTagConnectionState(String tagMacAddress, int connectionStatus) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("conn_state", connectionStatus);

			// Every user's row for the address is updated, since connection state belongs to the
			// device.
			database.update("tags", cv, "hw_address=? ", new String[]{tagMacAddress.trim()});

			closeDatabase();
		}
	}


	/**
	 * Put all tag in disconnected mode
	 */
	public void putAllTagsInDisconnectedMode() {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("conn_state", 333);
			cv.put("rssi", 0);

			// A null where clause updates every row of the table, for all users. It sets the same
			// values updateTagRssiValue writes for a zero reading.
			database.update("tags", cv, null, null);

			closeDatabase();
		}
	}


	public boolean checkIfTagWithSimilarNameIsAlreadyAdded(String tagName) {
		boolean status = false;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return status;
		}

		if (database != null) {

			// The name is trimmed but otherwise compared exactly, and only the current user's rows
			// count. SQLite's default comparison is case-sensitive.
			final String query = "user_name=? AND name=?";
			final String[] params = new String[]{userName, tagName.trim()};

			final Cursor cursor = database.query("tags", null, query, params, null, null, null);

			if (cursor != null) {

				int count = cursor.getCount();

				cursor.close();
				closeDatabase();

				status = count > 0 ? true : false;
			}
		}
		return status;
	}


	/**
	 * Returns the primary key of the tag available in tags table.
	 */
	public int getTagPrimaryKey(String macAddress) {
		int id = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return id;
		}

		// An empty or null address returns -1 without a query. Otherwise the result is the _id of
		// the first row with this address, whichever user owns it.
		if (database != null && !StringUtils.isEmpty(macAddress)) {

			final String[] params = new String[]{macAddress.trim()};

			final Cursor cursor = database.query("tags", new String[]{"_id"}, "hw_address=?",
					params, null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					try {
						id = cursor.getInt(0);
					} catch (Exception x) {
						Log.e(TAG, "Error occurred while fetching the tag primary key. ", x);
					}
				}

				cursor.close();
				closeDatabase();
			}
		}
		return id;
	}


	/**
	 * Loads the stored limits into the given tag in place. Returns true once a cursor is obtained,
	 * even when no row matched and the tag is left unchanged. Returns false when opening or
	 * reading fails.
	 */
	public boolean getRssiLimits(BleTag bleTag) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return false;
		}

		if (database != null) {

			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, bleTag.getgTagDefinition().getBdAddr().trim()};
			final String orderby = "name ASC";

			final Cursor cursor = database.query("tags", new String[]{"max_rssi", "actual_rssi"},
					query, params, null, null, orderby);

			if (cursor != null) {

				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					try {
						bleTag.setMaxRssi(cursor.getInt(0));
						bleTag.setActualMaxRssi(cursor.getInt(1));
						Log.e(TAG, "Received values : min  max " + bleTag.getMaxRssi() + " actual " + bleTag.getActualMaxRssi());
					} catch (Exception x) {
						Log.e(TAG, "Error while RSSI values from cursor", x);
						return false;
					}
				}

				cursor.close();
				closeDatabase();
				return true;
			}
		}
		return false;
	}


	/**
	 * Updates the RSSI limits associated with the tag in local database
	 */
	public void updateTagRssiLimits(final String tagBdAddr, int lowRssi, int highRssi, int actualMaxRssi) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			if (!StringUtils.isEmpty(tagBdAddr)) {

				Log.e(TAG, "Values to update : min " + lowRssi + " max " + highRssi + " actual " + actualMaxRssi);
				final ContentValues cv = new ContentValues();
				// getRssiLimits reads max_rssi and actual_rssi back in this order into the tag's
				// max and actual max values.
				cv.put("max_rssi", highRssi);
				cv.put("actual_rssi", actualMaxRssi);

				database.update("tags", cv, "hw_address=?", new String[]{tagBdAddr});
			}
			closeDatabase();
		}
	}


	public void updateTagSyncStatusForDefaultUser(BleTag.STATE state) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("sync_flag", state.ordinal());

			// Applies the state to all rows stored under the fixed default-user name, the same
			// name updateUserEmailForTags checks when moving tags to a real account.
			database.update("tags", cv, "user_name=?", new String[]{"nouser@company.example"});
			closeDatabase();
		}
	}


	/**
	 * Returns list of tags not associated with the currently selected group.
	 */
	public List<BleTag> getTagsWithoutGroups(String groupName) {
		List<BleTag> list = new ArrayList<>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {

			// Parameter order follows the placeholders: group name and user for the subquery, then
			// user and the excluded state for the outer filter.
			final String[] params = new String[]{groupName, userName, userName, String.valueOf(BleTag.STATE.PENDING_INVITATION.ordinal())};

			// Selects the current user's tags, other than pending invitations, whose address is
			// not a member of the named group. The group name is used untrimmed here, unlike in
			// getTagsForAGroup.
			final Cursor cursor = database.rawQuery("Select * from tags where hw_address NOT IN " +
					"( Select tag_id from tag_group where tag_group_id=? " +
					"AND user_name=?) AND user_name=? AND sync_flag!=?", params);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Inserts one membership row per selected tag, keyed by trimmed address, and skips unselected
	 * tags. deleteTagsFromGroup is the counterpart that removes the unselected ones.
	 */
	public void addTagsToGroup(String groupName, final List<BleTag> bleTagArrayList) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {

			// One ContentValues is reused: user and group stay fixed while tag_id is overwritten
			// on each pass before its insert.
			final ContentValues cv = new ContentValues();
			cv.put("user_name", userName);
			cv.put("tag_group_id", groupName.trim());

			for (BleTag bleTag : bleTagArrayList) {
				if (bleTag.isSelected()) {
					cv.put("tag_id", bleTag.getgTagDefinition().getBdAddr().trim());
					database.insert("tag_group", null, cv);
				}

			}

			closeDatabase();
		}
	}


	public List<BleTag> getTagsForAGroup(String groupName) {
		List<BleTag> list = new ArrayList<>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			final String[] params = new String[]{groupName.trim(), userName, userName};
			// The subquery reads only the user's own membership rows, and the outer filter keeps
			// only the user's tag rows, so another account's row with the same address never
			// appears.
			final Cursor cursor = database.rawQuery("Select * from tags where hw_address IN " +
					"( Select tag_id from tag_group where tag_group_id=? " +
					"AND user_name=?) AND user_name=?", params);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	public List<TagGroup> getTagGroupList() {
		List<TagGroup> groupList = new ArrayList<>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return groupList;
		}

		if (database != null) {

			final String[] selectionArgs = new String[]{userName};
			// Distinct query: a group exists only as its membership rows, so each name appears
			// once however many tags it holds. A group whose last membership is removed no longer
			// appears.
			final Cursor cursor = database.query(true, "tag_group", new String[]{"tag_group_id"}, "user_name=? ",
					selectionArgs, null, null, null, null);

			if (cursor != null) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					try {
						TagGroup group = new TagGroup();
						group.setGroupName(cursor.getString(0));
						groupList.add(group);
					} catch (Exception x) {
						Log.e(TAG, "Error while reading group value from cursor", x);
					}

					cursor.moveToNext();
				}

				cursor.close();

				for (TagGroup group : groupList) {
					(new String[1])[0] = group.getGroupName().trim();

					// getTagsForAGroup opens and closes on its own. Because this method has not
					// closed yet, the counter only moves between 2 and 1, and the connection stays
					// open across the loop.
					List<BleTag> list = getTagsForAGroup(group.getGroupName().trim());
					group.setTags(list);
				}

				closeDatabase();

				TagGroupComparator comparator = new TagGroupComparator();
				// The query returns groups unsorted; the final order is whatever
				// TagGroupComparator defines.
				Collections.sort(groupList, comparator);
			}
		}

		return groupList;
	}


	public void deleteTagFromGroup(String tagId, String groupId) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			// Removes one tag from one group for the current user. The tag address is trimmed, but
			// the group id is used as given.
			database.delete("tag_group", "tag_group_id=? AND tag_id=? AND user_name=?",
					new String[]{groupId, tagId.trim(), userName});

			closeDatabase();
		}
	}


	public void updateGroupName(final String groupId, final String newGroupName) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();
			cv.put("tag_group_id", newGroupName.trim());
			// Renames a group by rewriting tag_group_id on every membership row of the current
			// user, because groups exist only in those rows.
			database.update("tag_group", cv, "tag_group_id=? AND user_name=?", new
					String[]{groupId.trim(), userName});
			closeDatabase();
		}

	}


	public void deleteTagGroup(String groupId) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			database.delete("tag_group", "tag_group_id=? AND user_name=?", new String[]{
					groupId, userName});
			closeDatabase();
		}

	}


	/**
	 * Checks if a group with the same name exists; returns true if the DB cannot be opened
	 */
	public boolean checkIfGroupNameExists(String groupName) {
		// res starts true, so a failed open or a missing cursor reports the name as already taken.
		boolean res = true;
		boolean status = false;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return res;
		}

		if (database != null) {

			final String[] selectionArgs = new String[]{userName, groupName.trim()};
			final Cursor cursor = database.query(true, "tag_group", new String[]{"tag_group_id"},
					"user_name=? AND tag_group_id=?", selectionArgs, null, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					status = true;
				}

				cursor.close();
				closeDatabase();
				res = status;
			}
		}
		return res;
	}


	/**
	 * Removes the unselected tags of the given list from the group
	 */
	public void deleteTagsFromGroup(List<BleTag> bleTagArrayList, String groupId) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		// A null list skips the deletes.
		if (database != null && bleTagArrayList != null) {
			for (BleTag bleTag : bleTagArrayList) {
				if (!bleTag.isSelected()) {
					database.delete("tag_group", "tag_group_id=? AND tag_id=? AND user_name=?",
							new String[]{groupId, bleTag.getgTagDefinition().getBdAddr().trim(), userName});
				}
			}

			closeDatabase();
		}

	}


	/**
	 * Maps one tag row mostly by fixed column positions: 2, 3, 6 to 10, 12 to 14, 17 and 18, which
	 * must stay in step with the tags table. Three columns are looked up by name. If any read
	 * throws, the error is logged and the partly filled tag is still returned.
	 */
	private BleTag cursorToTags(final Cursor cursor) {
		final BleTag comment = new BleTag();

		try {

			comment.setFriendlyName(cursor.getString(2));
			comment.getgTagDefinition().setBdAddr(cursor.getString(3));

			// Consider the tag location as connection lost location
			comment.getMostRecentConnectionLostAt().setLatitude(cursor.getDouble(6));
			comment.getMostRecentConnectionLostAt().setLongitude(cursor.getDouble(7));

			comment.setLastUpdateTimeInMilliSeconds(cursor.getLong(8));
			// Both timestamps come from the same column, the one updateOutOfRangeTimestamp and the
			// sync routine write.
			comment.setLocalDisconnectTimestamp(cursor.getLong(8));

			comment.setRssi(cursor.getInt(9));
			comment.setRangeSettings(cursor.getInt(10));
			comment.setSelectedTone(cursor.getString(12));
			comment.getMostRecentConnectionLostAt().setAccuracy(cursor.getFloat(13));
			comment.setBatteryStrength(cursor.getInt(14));
			comment.setVolumeLevel(cursor.getInt(17));
			comment.setDisconnectedInHomeZone(cursor.getInt(18) == TRUE_VALUE_INT);

			// Stays the result when the stored number matches none of the four checked states.
			// ADD_UNSYNCED rows and any unexpected value therefore both map to ADD_UNSYNCED.
			BleTag.STATE bleStatus = BleTag.STATE.ADD_UNSYNCED;

			final int status = cursor.getInt(cursor.getColumnIndex("sync_flag"));

			// Comparing ordinals ties stored numbers to STATE's declaration order, so adding or
			// reordering constants would change the meaning of existing rows.
			if (status == BleTag.STATE.SYNCED.ordinal())
				bleStatus = BleTag.STATE.SYNCED;
			else if (status == BleTag.STATE.UNREGISRETED.ordinal())
				bleStatus = BleTag.STATE.UNREGISRETED;
			else if (status == BleTag.STATE.PENDING_INVITATION.ordinal())
				bleStatus = BleTag.STATE.PENDING_INVITATION;
			else if (status == BleTag.STATE.EDIT_UNSYNCED.ordinal())
				bleStatus = BleTag.STATE.EDIT_UNSYNCED;

			comment.setSyncStatus(bleStatus);
			comment.setgTagId(cursor.getInt(cursor.getColumnIndex("tag_cloud_id")));
			comment.setOid(cursor.getString(cursor.getColumnIndex("owner_oid")));
		} catch (Exception x) {
			Log.e(TAG, "Error while reading tag object from cursor", x);
		}
		return comment;
	}


	/*
	 * Stores whether the given tag was lost in user's home zone
	 * @param macAddress	BD address of the tag
	 * @param status	True if tag was lost in user's home zone else false
	 */
	public void setTagDisconnectedInHomeZone(String macAddress, boolean status) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, "Error while setting tags disconnected in home-zone from cursor", e);
		}
		if (database != null) {
			final ContentValues cv = new ContentValues();
			// Stored as 1 or 0, which cursorToTags and getTagsDisconnectedInHomezone compare
			// against TRUE_VALUE_INT.
			cv.put("disconnected_in_homezone", status ? TRUE_VALUE_INT : FALSE_VALUE_INT);
			// Written to every user's row for the address.
			database.update("tags", cv, "hw_address=?", new String[]{macAddress.trim()});
			closeDatabase();
		}
	}

	/*
	 * Tells if the given tag was lost in user's home zone
	 * @param macAddress	BD address of the tag
	 * @return	True if tag was lost in user's home zone else false
	 */
	public boolean hasTagDisconnectedInHomeZone(String macAddress) {
		boolean status = false;
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, "Error while reading tags disconnected in home-zone from cursor", e);
		}
		if (database != null) {
			final String query = "user_name=? AND hw_address=?";
			final String[] params = new String[]{userName, macAddress.trim()};
			final String orderby = "name ASC";
			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				try {
					// Position 18 is the home-zone flag column that setTagDisconnectedInHomeZone
					// writes.
					status = cursor.getInt(18) == TRUE_VALUE_INT ? true : false;
				} catch (Exception e) {
					Log.e(TAG, "Error while reading tags disconnected in home-zone from cursor", e);
				}
			}
			cursor.close();
			closeDatabase();
		}
		return status;
	}

	/*
	 * Fetches all the tags which were lost in user's home zone
	 * @return	List of tags which were lost in user's home zone
	 */
	public List<BleTag> getTagsDisconnectedInHomezone() {
		final List<BleTag> list = new ArrayList<BleTag>();
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}
		if (database != null) {
			// Matches the 1 that setTagDisconnectedInHomeZone stores for true.
			final String query = "user_name=? AND disconnected_in_homezone=?";
			final String[] params = new String[]{userName, String.valueOf(TRUE_VALUE_INT)};
			final String orderby = "name ASC";
			final Cursor cursor = database.query("tags", null, query, params, null, null, orderby);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final BleTag comment = cursorToTags(cursor);
					list.add(comment);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			}
		}
		return list;
	}


	/**
	 * Moves the tags of the user with the old email id to the new email id
	 */
	public int updateUserEmailForTags(String oldemail, String newEmail) {
		int update = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return update;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("user_name", newEmail.trim());

			// Tags kept under the default user were never tied to an account. When they move to a
			// real one they are marked ADD_UNSYNCED, so doesUserHaveUnsyncedTags reports them.
			// This comparison uses the untrimmed old id, while the where clause trims it.
			if (oldemail.equals("nouser@company.example")) {
				cv.put("sync_flag", BleTag.STATE.ADD_UNSYNCED.ordinal());
			}

			// Returns the number of moved rows, which is 0 when the old name had none.
			update = database.update("tags", cv, "user_name=?", new String[]{oldemail.trim()});
			closeDatabase();
		}
		return update;
	}


	/**
	 * Stores the updated email id for the current email id in the user map table
	 */
	public long updateAlternateEmailIdToUsersMap(String oldemail, String newEmail) {
		long id = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return id;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("updated_id", newEmail.trim());

			// In table_user, new_id holds a user's current id and updated_id a replacement waiting
			// to be applied. This records newEmail as that replacement on the row whose current id
			// is oldemail. Returns the affected row count, not a row id.
			id = database.update("table_user", cv, "new_id=?", new String[]{oldemail.trim()});
			closeDatabase();
		}
		return id;
	}


	/**
	 * Get the current user Email id corresponding to the updated email address
	 */
	public String getOldUser(String newEmail) {
		String key = null;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return key;
		}

		if (database != null) {

			// Reverse lookup: finds the row whose pending replacement equals newEmail and returns
			// its current id, or null when there is none.
			final Cursor cursor = database.query("table_user", null, "updated_id=?", new String[]{newEmail}, null,
					null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				key = cursor.getString(cursor.getColumnIndex("new_id"));
			}

			cursor.close();
			closeDatabase();
		}

		return key;
	}


	/**
	 * Replaces the current user Email id in the User Map table and clears the updated email id
	 */
	public void updateUserMap(String oldEmail, String currentEmail) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			// Completes what updateAlternateEmailIdToUsersMap recorded: the row found by its old
			// id takes currentEmail as its id, and its pending value is cleared.
			cv.put("new_id", currentEmail);
			cv.putNull("updated_id");

			database.update("table_user", cv, "new_id=?", new String[]{oldEmail});
			closeDatabase();
		}
	}


	/**
	 * Moves the tag groups of the user with the old email id to the new email id
	 */
	public int updateUserEmailForTagGroups(String oldemail, String newEmail) {
		int update = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return update;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("user_name", newEmail.trim());
			// Companion to updateUserEmailForTags for group memberships. Without it, the groups
			// would stay under the old name and drop out of the user's group list.
			update = database.update("tag_group", cv, "user_name=?", new String[]{oldemail.trim()});
			closeDatabase();
		}
		return update;
	}


	/**
	 * Fetch users data from table_user table
	 */
	public GtagAppUser getUserSpecificDataFromDatabase(String currentUserName) {

		// A blank user object comes back when the database, cursor or row is missing, so every
		// path returns a non-null object.
		GtagAppUser gtagAppUser = new GtagAppUser();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return gtagAppUser;
		}

		if (database == null)
			return gtagAppUser;

		final Cursor cursor = database.query("table_user", null, "new_id=?", new String[]{currentUserName}, null,
				null, null);
		if (cursor == null)
			return gtagAppUser;

		cursor.moveToFirst();
		if (!cursor.isAfterLast())
			gtagAppUser = cursorToUser(cursor);

		cursor.close();
		closeDatabase();
		return gtagAppUser;
	}


	/**
	 * Insert user data into table_user table
	 */
	public long insertUserSpecificDataToDatabase(GtagAppUser gtagAppUser) {
		long id = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return id;
		}

		if (database == null)
			return id;

		final ContentValues cv = new ContentValues();

		cv.put("new_id", gtagAppUser.getCurrentUserId());
		cv.put("updated_id", gtagAppUser.getOldUserId());
		cv.put("country", gtagAppUser.getCountry());
		cv.put("tnc_accepted", gtagAppUser.isTncAcceptedByUser());
		cv.put("hz_active_state", gtagAppUser.isHomeZoneActive());
		cv.put("hz_address", gtagAppUser.getHomeZoneAddress());
		cv.put("hz_address_latitude", gtagAppUser.getHomeZoneLatitude());
		cv.put("hz_address_longitude", gtagAppUser.getHomeZoneLongitude());
		cv.put("hz_creation_time", gtagAppUser.getHomeZoneCreationTime());
		cv.put("hz_device_in_range", gtagAppUser.isHomeZoneDeviceInRange());
		cv.put("hz_notification_active_state", gtagAppUser.isHomeZoneNotificationActive());
		cv.put("hz_radius", gtagAppUser.getHomeZoneRadius());

		// Before inserting, the method checks for an existing row with this current id.
		long count = 0;

		final Cursor cursor = database.query("table_user", null, "new_id=?", new String[]{gtagAppUser.getCurrentUserId()},
				null, null, null);

		if (cursor != null) {
			count = cursor.getCount();

		}

		cursor.close();
		// An existing row is left unchanged and -1 is returned. Changing stored data goes through
		// updateUserSpecificDataToDatabase instead.
		if (count > 0) {
			Log.e(TAG, "User entry already created");
			closeDatabase();
		} else {
			// Returns the new row id, or -1 if the insert fails.
			id = database.insert("table_user", null, cv);
			closeDatabase();
		}
		return id;
	}


	/**
	 * Update user data based on current user name
	 */
	public long updateUserSpecificDataToDatabase(GtagAppUser gtagAppUser, boolean isUpdateRequiredFromLocalSource) {
		long id = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return id;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();

			cv.put("new_id", gtagAppUser.getCurrentUserId());
			cv.put("updated_id", gtagAppUser.getOldUserId());
			cv.put("country", gtagAppUser.getCountry());
			cv.put("tnc_accepted", gtagAppUser.isTncAcceptedByUser());
			cv.put("hz_active_state", gtagAppUser.isHomeZoneActive());
			cv.put("hz_address", gtagAppUser.getHomeZoneAddress());
			cv.put("hz_address_latitude", gtagAppUser.getHomeZoneLatitude());
			cv.put("hz_address_longitude", gtagAppUser.getHomeZoneLongitude());
			cv.put("hz_creation_time", gtagAppUser.getHomeZoneCreationTime());
			// Device-in-range is written only for locally sourced updates, so any other update
			// keeps the locally tracked value.
			if (isUpdateRequiredFromLocalSource)
				cv.put("hz_device_in_range", gtagAppUser.isHomeZoneDeviceInRange());

			cv.put("hz_notification_active_state", gtagAppUser.isHomeZoneNotificationActive());
			cv.put("hz_radius", gtagAppUser.getHomeZoneRadius());

			// Returns the number of updated rows, 0 when the user has no row, rather than a row
			// id.
			id = database.update("table_user", cv, "new_id=?", new String[]{gtagAppUser.getCurrentUserId().trim()});
			closeDatabase();
		}

		return id;
	}


	/**
	 * Disable home zone feature by resetting its active and device-in-range flags
	 */
	public void disableHomezone(String currentUserName) {

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}

		if (database != null) {
			final ContentValues cv = new ContentValues();

			// Only these two flags are cleared; the home-zone address, coordinates and radius stay
			// stored.
			cv.put("hz_active_state", FALSE_VALUE_INT);
			cv.put("hz_device_in_range", FALSE_VALUE_INT);

			database.update("table_user", cv, "new_id=?", new String[]{currentUserName.trim()});

			closeDatabase();
		}
	}


	/**
	 * Update home zone device in range value of the user
	 */
	public long updateHomeZoneDeviceInRange(String currentUserName, boolean isDeviceInHomezone) {
		long id = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return id;
		}

		if (database == null)
			return id;

		final ContentValues cv = new ContentValues();

		// Stored as a boolean, which cursorToUser reads back as true only when the value is 1.
		cv.put("hz_device_in_range", isDeviceInHomezone);

		id = database.update("table_user", cv, "new_id=?", new String[]{currentUserName});
		closeDatabase();

		return id;
	}


	/**
	 * Update isTncAccepted field of the user based on the user id.
	 */
	public void updateTncStatusForUser(String userId, boolean status) {
		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return;
		}
		if (database != null) {
			final ContentValues cv = new ContentValues();
			// FALSE_VALUE_INT + 1 evaluates to 1, the value cursorToUser reads as accepted; false
			// stores 0.
			cv.put("tnc_accepted", status ? FALSE_VALUE_INT + 1 : FALSE_VALUE_INT);

			database.update("table_user", cv, "new_id=?", new String[]{userId.trim()});
			closeDatabase();
		}
	}


	/**
	 * Synchronise local database with the wrapper data
	 */
	public List<BleTag> syncLocalAndWrapperData(List<GTag> GTagResult) {
		List<BleTag> list = new ArrayList<>();

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return list;
		}

		if (database != null) {
			// Snapshot of the current user's local tags. Each match is removed while the server
			// list is walked, so the entries left afterwards exist only locally.
			final List<BleTag> existingList = getAllAddedTags();
			BleTag tempTag;
			/** Compare to see if present data from wrapper is already added */

			for (final GTag gTag : GTagResult) {
				tempTag = new BleTag(gTag);

				TriggerLocation wrapperTagTriggerLocation = tempTag.getMostRecentConnectionLostAt();

				// contains and indexOf rely on BleTag's equality to pair a server tag with its
				// local row.
				if (existingList.contains(tempTag)) {

					BleTag existingTag = existingList.get(existingList.indexOf(tempTag));
					TriggerLocation localTagTriggerLocation = existingTag.getMostRecentConnectionLostAt();

					final BleTag.STATE currentTag = existingTag.getSynStatus();

					/** Tags edited locally while unsynced keep their local values */
					if (currentTag != BleTag.STATE.EDIT_UNSYNCED) {
						// Only the name, cloud id and owner come from the server; range, tone and
						// volume keep their local values.
						final ContentValues cv = new ContentValues();
						cv.put("name", tempTag.getFriendlyName());
						cv.put("tag_cloud_id", tempTag.getGTagId());
						cv.put("owner_oid", tempTag.getOid());

						// When the server has no usable location, the local one is copied onto the
						// server object. updateObjectState below then does not replace a known
						// position with an invalid one.
						if (wrapperTagTriggerLocation == null || LocationUtils.isInvalidLocation(wrapperTagTriggerLocation.getLongitude(),
								wrapperTagTriggerLocation.getLatitude()))
							gTag.setMostRecentConnectionLostAt(localTagTriggerLocation);
						else {
							cv.put("latitude", wrapperTagTriggerLocation.getLatitude());
							cv.put("longitude", wrapperTagTriggerLocation.getLongitude());
							cv.put("accuracy", wrapperTagTriggerLocation.getAccuracy());
						}

						// A newer server-side connection loss overrides the local disconnect time.
						// For example, a local time of 1000 ms and a server CONX_LOST at 1500 ms
						// writes 1500, while a server time of 900 ms leaves the column alone.
						if (Event.EventType.CONX_LOST.getText().equals(tempTag.getMostRecentState()) && tempTag.getMostRecentStateChange().getTime() > existingTag.getLocalDisconnectTimestamp())
							cv.put("last_update_time", tempTag.getMostRecentStateChange().getTime());

						database.update("tags", cv, "hw_address=? AND user_name=?", new
								String[]{existingTag.getgTagDefinition().getBdAddr().trim(), userName});

						// Merges the server data into the in-memory tag that is returned, after
						// its row has been written.
						existingTag.updateObjectState(gTag);
					}

					// Removal marks the tag as present on the server. The list then receives the
					// local object rather than the wrapper copy.
					existingList.remove(tempTag);
					tempTag = existingTag;
				} else {
					// A server tag unknown locally is stored as already synced. The device's last
					// known location fills in a missing or invalid position before the insert.
					tempTag.setSyncStatus(BleTag.STATE.SYNCED);
					TriggerLocation triggerLocation = getDefaultTriggerLocation(context);

					if (triggerLocation != null && (tempTag.getMostRecentConnectionLostAt() == null || LocationUtils.isInvalidLocation(tempTag
							.getMostRecentConnectionLostAt().getLongitude(), tempTag.getMostRecentConnectionLostAt().getLatitude())))
						tempTag.setMostRecentConnectionLostAt(triggerLocation);

					// addTag opens and closes inside this method's own open, which only moves the
					// counter between 2 and 1.
					addTag(tempTag);
				}
				list.add(tempTag);
			}

			// present only in local db
			for (final BleTag bleTag : existingList) {
				// Leftover tags the server no longer has are deleted with their group memberships
				// and disconnected from the device, unless they were added locally and never
				// uploaded.
				if (bleTag.getSynStatus() != BleTag.STATE.ADD_UNSYNCED) {
					Log.e("", "DELETE TAG after syncing" + bleTag.getFriendlyName());
					deleteRow(bleTag.getgTagDefinition().getBdAddr());
					BleScanUtility.deleteAndDisconnectTagFromDevice(context, bleTag, this);

				} else {
					// Locally added tags are kept and returned; any fallback location is set only
					// on the returned object, not in the row. Example: server A, B; local A
					// synced, C synced, D add-unsynced. A is updated, B inserted, C deleted and D
					// kept, giving A, B, D.
					Log.e("", "Add un-synced TAG" + bleTag.getFriendlyName());
					TriggerLocation triggerLocation = getDefaultTriggerLocation(context);

					if (triggerLocation != null && (bleTag.getMostRecentConnectionLostAt() == null || LocationUtils.isInvalidLocation(bleTag
							.getMostRecentConnectionLostAt().getLongitude(), bleTag.getMostRecentConnectionLostAt().getLatitude())))
						bleTag.setMostRecentConnectionLostAt(triggerLocation);
					list.add(bleTag);
				}
			}
			closeDatabase();
		}
		return list;
	}


	/**
	 * Blocks the calling thread until the location provider emits its last known location. Returns
	 * null when that location is null, and callers then keep the tag's own location.
	 */
	private TriggerLocation getDefaultTriggerLocation(Context context) {

		ReactiveLocationProvider provider = new ReactiveLocationProvider(context);
		BlockingObservable<Location> blocking = provider.getLastKnownLocation().toBlocking();
		Location location = blocking.first();
		TriggerLocation triggerLocation = null;

		if (location != null) {
			triggerLocation = new TriggerLocation();
			triggerLocation.setLatitude(location.getLatitude());
			triggerLocation.setLongitude(location.getLongitude());
			triggerLocation.setAccuracy(location.getAccuracy());
		}

		return triggerLocation;
	}


	/**
	 * Maps a user row by position: index 1 is updated_id, loaded as the old id, and index 2 is
	 * new_id, loaded as the current id, matching how the insert writes them.
	 */
	private GtagAppUser cursorToUser(final Cursor cursor) {
		final GtagAppUser gtagAppUser = new GtagAppUser();
		try {
			gtagAppUser.setCurrentUserId(cursor.getString(2));
			gtagAppUser.setOldUserId(cursor.getString(1));
			gtagAppUser.setCountry(cursor.getString(3));
			gtagAppUser.setIsTncAcceptedByUser(cursor.getInt(4) == 1 /* 1 is true, else false */);
			gtagAppUser.setIsHomeZoneActive(cursor.getInt(5) == 1 /* 1 is true, else false */);
			gtagAppUser.setHomeZoneAddress(cursor.getString(6));
			gtagAppUser.setHomeZoneLatitude(cursor.getDouble(7));
			gtagAppUser.setHomeZoneLongitude(cursor.getDouble(8));
			gtagAppUser.setHomeZoneCreationTime(cursor.getLong(9));
			gtagAppUser.setIsHomeZoneDeviceInRange(cursor.getInt(10) == 1 /* 1 is true, else false */);
			gtagAppUser.setIsHomeZoneNotificationActive(cursor.getInt(11) == 1 /* 1 is true, else false */);
			gtagAppUser.setHomeZoneRadius(cursor.getFloat(12));
		} catch (Exception x) {
			Log.e(TAG, "Error while reading tag object from cursor", x);
		}
		return gtagAppUser;
	}


	/**
	 * Update-or-insert keyed by address and current user. Only the sync state changes, plus cloud
	 * id and owner when set. If no row changed, addTag inserts the whole tag, and the returned 0
	 * tells the caller an insert was attempted.
	 */
	public int updateTag(BleTag bleTag) {

		int update = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return update;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("sync_flag", bleTag.getSynStatus().ordinal());

			// A cloud id of 0 counts as unknown and leaves the stored id untouched.
			if (bleTag.getGTagId() != 0)
				cv.put("tag_cloud_id", bleTag.getGTagId());

			if (!StringUtils.isEmpty(bleTag.getOid()))
				cv.put("owner_oid", bleTag.getOid());

			update = database.update("tags", cv, "hw_address=? AND user_name=?", new
					String[]{bleTag.getgTagDefinition().getBdAddr().trim(), userName});

			if (update <= 0)
				addTag(bleTag);


			closeDatabase();
		}


		return update;
	}


	public int updateTagStatusForPendingRequests(final long gtagCloudId, BleTag.STATE tagState) {

		int update = -1;

		try {
			openDatabase();
		} catch (SQLException e) {
			Log.e(TAG, DB_ERROR, e);
			return update;
		}

		if (database != null) {

			final ContentValues cv = new ContentValues();
			cv.put("sync_flag", tagState.ordinal());

			// Rows in EDIT_UNSYNCED are skipped, so a pending-request answer does not overwrite a
			// local edit that has not been uploaded. Returns how many rows changed.
			update = database.update("tags", cv, "tag_cloud_id=? AND user_name=? AND sync_flag!=?",
					new String[]{String.valueOf(gtagCloudId), userName, String.valueOf(BleTag.STATE.EDIT_UNSYNCED
					.ordinal())});

			closeDatabase();
		}


		return update;
	}

}
