/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one key constant per
 * stored value. Every public accessor goes through a synchronized private helper that fetches the
 * store from mContext, so the constructor's call to setDefaultValues must succeed before any read
 * or write takes effect. User name, password, user token and reef SSID go through mObfu.encrypt on
 * write and mObfu.decrypt on read; other values are stored as given. Home-zone and user-table keys
 * get the stored user name appended, so setUserName must run first, and
 * updateHomeZoneKeysToBeUserSpecific moves older unsuffixed home-zone entries onto those keys.
 */
package com.bririvel.gigatag.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * Stores and retrieves user specific data from the SharedPreferences.
 * Note : The data specific to current user is stored with key appended with
 * the user name of the current user.
 */
public class Preferences {

    /**
     * The user name of application user, obfuscated
     */
    private final static String XKEY_USERNAME = "keyUserNameX";
    /**
     * Holds the version number of the current installation
     */
    private final static String KEY_APP_VERSION = "appVersion";

    /**
     * Holds the reefs sid, obfuscated
     */
    private final static String XKEY_REEF_SSID = "keyReefsSIDX";
    /**
     * The device id
     */
    private final static String KEY_DEVICE_ID = "keyDeviceId";
    /**
     * The user token, obfuscated
     */
    private final static String XKEY_USER_TOKEN = "keyUserTokenX";
    /**
     * The password of the application user, obfuscated
     */
    private final static String XKEY_PASSWROD = "keyPasswordX";
    /**
     * Holds the two days counter for showing the feedback dialog.
     */
    private static final String FEEDBACK_TWO_DAYS_COUNTER = "keyTwoDaysCounter";
    /**
     * Holds App launch event counter for showing the feedback dialog.
     */
    private static final String FEEDBACK_APP_LAUNCHED_COUNTER = "numberOfTimeAppLaunched";
    /**
     * Keeps track of Group Name Count
     */
    private static final String KEY_GROUP_NAME_COUNT = "keyGroupNameCount";

    /**
     * Indicates the selected user country name.
     */
    private static final String KEY_USER_COUNTRY = "user_country";
    /**
     * Indicates the first launch of app.
     */
    private static final String APP_FIRST_LAUNCH = "app_first_launch";
    /**
     * Stores the sleep mode duration.
     */
    private static final String KEY_SLEEP_MODE_DURATION = "keySleepModeTimestamp";
    /**
     * Indicates the Version code of the App, for which Whats New message is
     * shown.
     */
    private static final String KEY_WHATS_NEW_APP_VERSION = "whats_new_appVersion";

    /**
     * Key prefixes: each home-zone accessor appends the current user name. The bare strings are
     * used as keys only by updateHomeZoneKeysToBeUserSpecific and removeUserSpecificData.
     */
    private static final String HOMEZONE_ACTIVE_STATE = "homezone_active_state";
    private static final String HOMEZONE_ADDRESS = "homezone_address";
    private static final String HOMEZONE_ADDRESS_LATITUDE = "homezone_address_latitude";
    private static final String HOMEZONE_ADDRESS_LONGITUDE = "homezone_address_longitude";
    private static final String HOMEZONE_CREATION_TIME = "homezone_creation_time";
    private static final String HOMEZONE_DEVICE_IN_RANGE = "homezone_device_in_range";
    private static final String HOMEZONE_NOTIFICATION_ACTIVE_STATE = "homezone_notification_active_state";
    private static final String HOMEZONE_RADIUS = "homezone_radius";

    /**
     * Prefix for a per-user flag, suffixed with the stored user name in the same way as the
     * home-zone keys.
     */
    private static final String IS_USER_TABLE_UPDATED = "is_user_table_updated";

    private static final String TAG = "Preferences";
    /**
     * Backend user token
     */
    private static final String KEY_BACKEND_USER_TOKEN = "b_token";
    /**
     * Backend open id
     */
    private static final String KEY_BACKEND_OID = "b_openid";
    /**
     * Backend owner id
     */
    private static final String KEY_BACKEND_OWNER_ID = "b_oid";
    /**
     * User nickname
     */
    private static final String KEY_USER_NICKNAME = "b_user_nickname";
    /**
     * Every X-prefixed key is written through this instance's encrypt and read through its
     * decrypt, so values under those keys should only be set through the matching accessors here.
     */
    private final ObfuString mObfu = new ObfuString("");

    /**
     * Assigned only in setDefaultValues and null until then; every helper catches
     * NullPointerException, which covers calls made while it is still null.
     */
    private Context mContext;

    /**
     * Delegates to setDefaultValues, which both loads the XML defaults and stores the context that
     * every other method needs.
     */
    public Preferences(Context context) {
        setDefaultValues(context);
    }

    /**
     * Clears the reef SSID and user token by writing null through encrypt, and stores the country
     * as a plain null. User name, password, device id, backend ids and home-zone entries are left
     * in place.
     */
    public void cleanOnLogout() {
        setReefSSID(null);
        setUserToken(null);
        setUserCountry(null);
    }

    /**
     * Returns defValue when the key is missing; a null defValue then yields null. If a
     * NullPointerException is caught, it returns the initial toReturn value instead of defValue.
     */
    private synchronized String getString(String key, String defValue) {
        String toReturn = "";
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            toReturn = sharedPreferences.getString(key, defValue);
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: getString", e);
        }
        return toReturn;
    }

    /**
     * commit() writes synchronously, so the caller blocks until the store is written. A caught
     * NullPointerException is logged and the value is not stored.
     */
    private synchronized void setString(String key, String value) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: Set string", e);
        }
    }

    /**
     * Same contract as getString: defValue for a missing key, but 0 whenever the store cannot be
     * reached.
     */
    private synchronized int getInt(String key, int defValue) {
        int toReturn = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            toReturn = sharedPreferences.getInt(key, defValue);
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: getString", e);
        }
        return toReturn;
    }

    private synchronized void setInt(String key, int value) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: Set string", e);
        }
    }

    /**
     * Falls back to 0, not defValue, on a caught exception.
     */
    private synchronized long getLong(String key, long defValue) {
        long toReturn = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            toReturn = sharedPreferences.getLong(key, defValue);
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: getLong", e);
        }
        return toReturn;
    }

    private synchronized void setLong(String key, long value) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: Set Long", e);
        }
    }

    /**
     * Returns false on a caught exception even when defValue is true.
     */
    private synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean toReturn = false;
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            toReturn = sharedPreferences.getBoolean(key, defValue);
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: getBoolean", e);
        }
        return toReturn;
    }

    private synchronized void setBoolean(String key, boolean value) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: Set Boolean", e);
        }
    }

    /**
     * Falls back to 0 on a caught exception, not to defValue such as the -999 used for
     * coordinates.
     */
    private synchronized float getFloat(String key, float defValue) {
        float toReturn = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            toReturn = sharedPreferences.getFloat(key, defValue);
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: getLong", e);
        }
        return toReturn;
    }

    private synchronized void setFloat(String key, float value) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: Set Long", e);
        }
    }

    /**
     * Both the stored value and defaultValue pass through mObfu.decrypt. A missing key therefore
     * returns the decrypted form of defaultValue rather than defaultValue itself; the other
     * decrypted getters behave the same way.
     */
    public String getUserToken(String defaultValue) {
        return mObfu.decrypt(getString(XKEY_USER_TOKEN, defaultValue));
    }

    public void setUserToken(String value) {
        setString(XKEY_USER_TOKEN, mObfu.encrypt(value));
    }

    public String getReefSSID(String defaultValue) {
        return mObfu.decrypt(getString(XKEY_REEF_SSID, defaultValue));
    }

    public void setReefSSID(String value) {
        setString(XKEY_REEF_SSID, mObfu.encrypt(value));
    }

    /**
     * Plain long, not passed through mObfu, unlike the credential accessors around it.
     */
    public long getDeviceId(long defaultValue) {
        return getLong(KEY_DEVICE_ID, defaultValue);
    }

    public void setDeviceId(long value) {
        setLong(KEY_DEVICE_ID, value);
    }

    /**
     * Its result is also the key suffix for every home-zone and user-table entry and the key of
     * the TnC flag. Changing the stored name switches which of those entries are read and written.
     */
    public String getUserName(String defaultValue) {
        return mObfu.decrypt(getString(XKEY_USERNAME, defaultValue));
    }

    public void setUserName(String value) {
        setString(XKEY_USERNAME, mObfu.encrypt(value));
    }

    public String getPassword(String defaultValue) {
        return mObfu.decrypt(getString(XKEY_PASSWROD, defaultValue));
    }

    public void setPassword(String value) {
        setString(XKEY_PASSWROD, mObfu.encrypt(value));
    }

    /**
     * With readAgain=false, PreferenceManager applies the XML defaults only if they have never
     * been applied before, and it does not overwrite values that already exist. mContext is
     * assigned after that call, so if the call throws, mContext keeps its previous value, which is
     * null when called from the constructor.
     */
    synchronized void setDefaultValues(Context ctx) {
        try {
            PreferenceManager.setDefaultValues(ctx, R.xml.preferences_app, false);
            mContext = ctx;
        } catch (NullPointerException e) {
            Log.e(TAG, "Null pointer exception: default constructor", e);
        }
    }

    public int getAppVersion(int defaultValue) {
        return getInt(KEY_APP_VERSION, defaultValue);
    }


    public void setAppVersion(int value) {
        setInt(KEY_APP_VERSION, value);
    }

    public void setGroupNameCountValue(int value) {

        setInt(KEY_GROUP_NAME_COUNT, value);
    }

    public int getGroupNameCountValue(int defaultValue) {
        return getInt(KEY_GROUP_NAME_COUNT, defaultValue);
    }

    public void setAppLaunchedCount(int appLaunchedCount) {
        setInt(FEEDBACK_APP_LAUNCHED_COUNTER, appLaunchedCount);
    }

    public int getAppLaunchedCount(int defaultValue) {
        return getInt(FEEDBACK_APP_LAUNCHED_COUNTER, defaultValue);
    }

    public void setFeedbackTwoDaysCounter(long feedbackTwoDaysCounter) {
        setLong(FEEDBACK_TWO_DAYS_COUNTER, feedbackTwoDaysCounter);
    }

    /**
     * twoDaysTime is only the value returned when no entry exists.
     */
    public long getFeedbackTwoDaysCounter(long twoDaysTime) {
        return getLong(FEEDBACK_TWO_DAYS_COUNTER, twoDaysTime);
    }

    /**
     * Not user-suffixed and not passed through mObfu. Returns "" when unset.
     */
    public String getUserCountry() {
        return getString(KEY_USER_COUNTRY, "");
    }

    public void setUserCountry(String country) {
        setString(KEY_USER_COUNTRY, country);
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until false is stored.
     */
    public boolean getAppFirstLaunch() {
        return getBoolean(APP_FIRST_LAUNCH, true);
    }

    public void setAppFirstLaunch(boolean isFirstLaunch) {
        setBoolean(APP_FIRST_LAUNCH, isFirstLaunch);
    }

    public void setSleepModeDuration(long sleepModeDuration) {
        setLong(KEY_SLEEP_MODE_DURATION, sleepModeDuration);
    }

    public long getSleepModeDuration(long duration) {
        return getLong(KEY_SLEEP_MODE_DURATION, duration);
    }

    public int getWhatsNewAppVersion(int defaultValue) {
        return getInt(KEY_WHATS_NEW_APP_VERSION, defaultValue);
    }

    public void setWhatsNewAppVersion(int whatsNewAppVersion) {
        setInt(KEY_WHATS_NEW_APP_VERSION, whatsNewAppVersion);
    }

    /**
     * Reads the TnC flag for the user name currently stored.
     */
    private boolean getTnCStatus(boolean defaultValue) {
        String currentUser = getUserName("");
        return getTnCStatus(currentUser, defaultValue);
    }

    /**
     * The flag is stored under the bare user name as its key. When StringUtils.isEmpty(name)
     * holds, it returns false without reading, whatever defaultValue is. Otherwise a missing entry
     * gives defaultValue.
     */
    private boolean getTnCStatus(String name, boolean defaultValue) {
        boolean toReturn = false;
        if (!StringUtils.isEmpty(name)) {
            Log.e(TAG, "Get TnC for user name " + name);
            toReturn = getBoolean(name, defaultValue);
        }
        return toReturn;

    }

    /**
     * Each home-zone accessor rebuilds its key on every call from the prefix plus getUserName("").
     * For example, a stored name u1 gives homezone_active_stateu1.
     */
    private boolean getHomezoneActiveState() {
        return getBoolean(HOMEZONE_ACTIVE_STATE + getUserName(""), false);
    }

    private void setHomezoneActiveState(boolean homezoneActivateState) {
        setBoolean(HOMEZONE_ACTIVE_STATE + getUserName(""), homezoneActivateState);
    }

    private boolean getHomezoneNotificationActiveState() {
        return getBoolean(HOMEZONE_NOTIFICATION_ACTIVE_STATE + getUserName(""), false);
    }

    private void setHomezoneNotificationActiveState(boolean homezoneNotificationActivateState) {
        setBoolean(HOMEZONE_NOTIFICATION_ACTIVE_STATE + getUserName(""), homezoneNotificationActivateState);
    }

    /**
     * The double is narrowed to float before storage. Near 50 degrees the gap between adjacent
     * floats is about 0.0000038, so reads return only that precision.
     */
    private void setHomeZoneAddressLatitude(double homezoneAddressLatitude) {
        setFloat(HOMEZONE_ADDRESS_LATITUDE + getUserName(""), (float)homezoneAddressLatitude);
    }

    /**
     * Returns -999 when no entry exists for the current user; getUserSpecificInformation passes
     * that value on unchanged.
     */
    private float getHomeZoneAddressLatitude() {
        return getFloat(HOMEZONE_ADDRESS_LATITUDE + getUserName(""), -999);
    }

    private void setHomeZoneAddressLongitude(double homezoneAddressLongitude) {
        setFloat(HOMEZONE_ADDRESS_LONGITUDE + getUserName(""), (float)homezoneAddressLongitude);
    }

    private float getHomeZoneAddressLongitude() {
        return getFloat(HOMEZONE_ADDRESS_LONGITUDE + getUserName(""), -999);
    }

    private boolean getHomezoneDeviceInRange() {
        return getBoolean(HOMEZONE_DEVICE_IN_RANGE + getUserName(""), false);
    }

    private void setHomezoneDeviceInRange(boolean homezoneDeviceInRange) {
        setBoolean(HOMEZONE_DEVICE_IN_RANGE + getUserName(""), homezoneDeviceInRange);
    }

    private void setHomeZoneAddress(String homezoneAddress) {
        setString(HOMEZONE_ADDRESS + getUserName(""), homezoneAddress);
    }

    private String getHomeZoneAddress() {
        return getString(HOMEZONE_ADDRESS + getUserName(""), "");
    }

    /**
     * The radius fallback is supplied by the caller; getUserSpecificInformation uses 50.0f.
     */
    private float getHomeZoneRadius(float defaultValue) {
        return getFloat(HOMEZONE_RADIUS + getUserName(""), defaultValue);
    }

    private void setHomeZoneRadius(float homezoneRadius) {
        setFloat(HOMEZONE_RADIUS + getUserName(""), homezoneRadius);
    }

    private void setHomeZoneCreationTime(long homezoneCreationTime) {
        setLong(HOMEZONE_CREATION_TIME + getUserName(""), homezoneCreationTime);
    }

    /**
     * 0 when no creation time has been stored for this user.
     */
    private long getHomeZoneCreationTime() {
        return getLong(HOMEZONE_CREATION_TIME + getUserName(""), 0);
    }

    /**
     * Suffixed with the user name, so each stored name has its own flag.
     */
    public void setIsUserTableUpdated(boolean userTableUpdated) {
        setBoolean(IS_USER_TABLE_UPDATED+getUserName(""), userTableUpdated);
    }

    public boolean isUserTableUpdated(boolean defaultValue) {
        return getBoolean(IS_USER_TABLE_UPDATED+getUserName(""), defaultValue);
    }

    /**
     * Moves each unsuffixed home-zone entry onto its user-suffixed key. It must run after the user
     * name is stored, because every setter appends getUserName(""). Values copied earlier land
     * under whatever name was stored at that moment.
     */
    public void updateHomeZoneKeysToBeUserSpecific() {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // contains() gates each copy, so absent keys are neither written nor removed. Once the
        // removals are committed, a second run does nothing.
        if(sharedPreferences.contains(HOMEZONE_ACTIVE_STATE)) {
            // Each setter commits through its own editor immediately; this editor only collects
            // the removals.
            setHomezoneActiveState(sharedPreferences.getBoolean(HOMEZONE_ACTIVE_STATE,false));
            editor.remove(HOMEZONE_ACTIVE_STATE);
        }

        if(sharedPreferences.contains(HOMEZONE_ADDRESS)) {
            setHomeZoneAddress(sharedPreferences.getString(HOMEZONE_ADDRESS,""));
            editor.remove(HOMEZONE_ADDRESS);
        }

        if(sharedPreferences.contains(HOMEZONE_ADDRESS_LATITUDE)) {
            setHomeZoneAddressLatitude(sharedPreferences.getFloat(HOMEZONE_ADDRESS_LATITUDE,-999));
            editor.remove(HOMEZONE_ADDRESS_LATITUDE);
        }

        if(sharedPreferences.contains(HOMEZONE_ADDRESS_LONGITUDE)) {
            setHomeZoneAddressLongitude(sharedPreferences.getFloat(HOMEZONE_ADDRESS_LONGITUDE,-999));
            editor.remove(HOMEZONE_ADDRESS_LONGITUDE);
        }

        if(sharedPreferences.contains(HOMEZONE_CREATION_TIME)) {
            setHomeZoneCreationTime(sharedPreferences.getLong(HOMEZONE_CREATION_TIME,0));
            editor.remove(HOMEZONE_CREATION_TIME);
        }

        if(sharedPreferences.contains(HOMEZONE_DEVICE_IN_RANGE)) {
            setHomezoneDeviceInRange(sharedPreferences.getBoolean(HOMEZONE_DEVICE_IN_RANGE,false));
            editor.remove(HOMEZONE_DEVICE_IN_RANGE);
        }

        if(sharedPreferences.contains(HOMEZONE_NOTIFICATION_ACTIVE_STATE)) {
            setHomezoneNotificationActiveState(sharedPreferences.getBoolean(HOMEZONE_NOTIFICATION_ACTIVE_STATE,false));
            editor.remove(HOMEZONE_NOTIFICATION_ACTIVE_STATE);
        }

        if(sharedPreferences.contains(HOMEZONE_RADIUS)) {
            setHomeZoneRadius(sharedPreferences.getFloat(HOMEZONE_RADIUS,50.0f));
            editor.remove(HOMEZONE_RADIUS);
        }

        // Commits only the queued removals, so the suffixed values written above remain. If this
        // line is never reached, both the old and new keys stay, and the next run copies again.
        editor.commit();
    }

    /**
     * Removes, in one commit, the country, the TnC entry keyed by the current user name, and the
     * bare home-zone keys.
     */
    public void removeUserSpecificData() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sharedPreferences.
                edit().
                remove(KEY_USER_COUNTRY).
                remove(getUserName("")).
                remove(HOMEZONE_ACTIVE_STATE).
                remove(HOMEZONE_ADDRESS).
                remove(HOMEZONE_ADDRESS_LATITUDE).
                remove(HOMEZONE_ADDRESS_LONGITUDE).
                remove(HOMEZONE_CREATION_TIME).
                remove(HOMEZONE_DEVICE_IN_RANGE).
                remove(HOMEZONE_NOTIFICATION_ACTIVE_STATE).
                remove(HOMEZONE_RADIUS).
                commit();
    }

    /**
     * Builds a GtagAppUser from the stored values for the current user. Fallbacks are false for
     * flags, "" for the address, -999 for coordinates, 0 for the creation time and 50.0f for the
     * radius. The TnC flag is also false when no user name is stored.
     */
    public GtagAppUser getUserSpecificInformation() {
        GtagAppUser currentUser = new GtagAppUser();

        currentUser.setCurrentUserId(getUserName(""));
        currentUser.setCountry(getUserCountry());
        currentUser.setIsTncAcceptedByUser(getTnCStatus(false));
        currentUser.setIsHomeZoneActive(getHomezoneActiveState());
        currentUser.setHomeZoneAddress(getHomeZoneAddress());
        currentUser.setHomeZoneLatitude(getHomeZoneAddressLatitude());
        currentUser.setHomeZoneLongitude(getHomeZoneAddressLongitude());
        currentUser.setHomeZoneCreationTime(getHomeZoneCreationTime());
        currentUser.setIsHomeZoneDeviceInRange(getHomezoneDeviceInRange());
        currentUser.setIsHomeZoneNotificationActive(getHomezoneNotificationActiveState());
        currentUser.setHomeZoneRadius(getHomeZoneRadius(50.0f));

        return currentUser;

    }

    /**
     * Backend ids, token and nickname are stored as given under unsuffixed keys, so they are not
     * kept per user.
     */
    public void setOpenId(String openId){
        setString(KEY_BACKEND_OID,openId);
    }

    public String getOpenId(String def){
        return getString(KEY_BACKEND_OID,def);
    }

    public void setToken(String token){
        setString(KEY_BACKEND_USER_TOKEN,token);
    }

    public String getToken(String def){
        return getString(KEY_BACKEND_USER_TOKEN,def);
    }

    public void setOwnerId(String ownerId){
        setString(KEY_BACKEND_OWNER_ID,ownerId);
    }

    public String getOwnerId(String def){
        return getString(KEY_BACKEND_OWNER_ID,def);
    }

    public void setUserNickname(String nickname){
        setString(KEY_USER_NICKNAME,nickname);
    }

    public String getUserNickname(String defaultValue){
        return getString(KEY_USER_NICKNAME,defaultValue);
    }


}
