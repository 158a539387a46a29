package com.bririvel.gigatag.utils;

import android.content.Context;

import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;

import java.util.Map;

import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.events.Event;

/** 
 *
 * @description This class contains methods which is common to all backend call
 */
public class BackendUtil {
	
	/**
	 * Smallest radius used for the last-location overlay.
	 */
	private static final float LAST_LOCATION_OVERLAY_MINIMUM_ACCURACY_IN_METER = 30;
	
	private BackendUtil(){}
	
	/**
	 * Checks if the cloud backend tokens are available
	 * 
	 * @param pref used to fetch the token
	 * @return true if available false otherwise
	 */
	public static boolean isCloudTokenAvailable(Preferences pref) {

		// An empty default means a missing value counts as unavailable. Both values are required.
		String token = pref.getToken("");
		String openId = pref.getOpenId("");
		if (!token.isEmpty() && !openId.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true, if when a network connection and valid credentials available.
	 * 
	 * @param context to use for application access and network call.
	 * @return is CrmBackend-call is allowed and should be made.
	 */
	public static boolean shouldBackendCallBeMade(Context context){
		// Short-circuits, so the registration check runs only when a connection exists.
		return BaseActivity.hasConnection(context) && !(new OptionalLoginUtil(context).isNonRegisteredUser());
	}
	
	/**
	 * Calculates the total member count from within a circle.
	 * 
	 * @param circle
	 * @return total member count
	 */
	public static int getMemberCountForACircle(Circle circle){
		// Counts members from getMembers, falling back to friendly names only when that list is
		// null. Pending works the same way: mails first, then pending. Example: 3 members and 2
		// pending mails give 5. An empty but non-null list blocks the fallback.
		int memberCount=0;
		if(circle!=null){
			//get the total members in a circle
			if(circle.getMembers()!=null){
				memberCount+=circle.getMembers().size();
			}else if(circle.getMembersFriendlyName()!=null){
				memberCount+=circle.getMembersFriendlyName().size();
			}
			// Add pending to member count
			if (circle.getPendingMail() != null) {
				memberCount += circle.getPendingMail().size();
			}else if(circle.getPending()!=null){
				memberCount += circle.getPending().size();
			}
		}
		return memberCount;
	}
	
	/**
	 * Returns whether there is a user currently logged in.
	 * For this both reefSSID and Token need to be present.
	 * 
	 * @param prefs
	 * @return if user is logged in or not
	 */
	public static boolean isUserLoggedIn(Preferences prefs){
		// Return true only if reefSSID and token are both not empty.
		return !"".equals(prefs.getReefSSID("")) && !"".equals(prefs.getToken(""));
	}
	
	/**
	 * Returns whether a user is registered with crm.
	 * For this reefSSID is needed.
	 * 
	 * @param prefs
	 * @return if a user is registered with crm or not
	 */
	public static boolean isUserLoggedInWithCrm(Preferences prefs){
		// Return true only if reefSSID is not empty.
		return !"".equals(prefs.getReefSSID(""));
	}
	
	/**
	 * Check if an OID is the owner OID.
	 * 
	 * @param prefs
	 * @param newOid 
	 * @return true, if it is your own OID.
	 */
	public static boolean isCurrentUser(Preferences prefs, String newOid){
		// The owner id defaults to "", so a null newOid always gives false.
		return (prefs.getOwnerId("")).equals(newOid);
	}
	
	/**
	 * Get the overlay accuracy for the last location
	 * @param tag
	 * @return returns a float value which is a representation of the accuracy
	 */
	public static float getLastLocationOverlayAccuracy(BleTag tag){
		// Accuracy is raised to the 30 m floor. Example: 12 gives 30, 45.5 gives 45.5.
		// getMostRecentConnectionLostAt must not be null.
		return (tag.getMostRecentConnectionLostAt().getAccuracy() < LAST_LOCATION_OVERLAY_MINIMUM_ACCURACY_IN_METER) 
				? LAST_LOCATION_OVERLAY_MINIMUM_ACCURACY_IN_METER 
				: (float)tag.getMostRecentConnectionLostAt().getAccuracy();
	}
	
	/**
	 * Returns whether this specific tag is a shared tag.
	 * If current user is not the owner, or the owner's tag has at least one member, it is a shared tag.
	 * 
	 * @param ctx
	 * @param memberCountForTags
	 * @param tag
	 * @return true, if the tag is shared.
	 */
	public static boolean isTagShared(Context ctx, Map<Long, Integer> memberCountForTags, BleTag tag) {
		// A tag you do not own is always shared. For an owned tag, a missing entry or a count of 0
		// means not shared.
		return !isCurrentUserOwnerOfTag(ctx, tag) || 
				(null != memberCountForTags && memberCountForTags.containsKey(tag.getGTagId()) && (memberCountForTags.get(tag.getGTagId()) > 0));
	}
	
	
	/**
	 * Returns whether a given tag belongs to the current user
	 * 
	 * @param ctx 
	 * @param tag : tag to be checked for
	 * @return true, if the current user owns the given tag.
	 */
	public static boolean isCurrentUserOwnerOfTag(Context ctx, BleTag tag) {
		// Non-registered users and locally added, unsynced tags count as owned without comparing
		// OIDs.
		return (new OptionalLoginUtil(ctx).isNonRegisteredUser()) || 
				(tag.getSynStatus() == BleTag.STATE.ADD_UNSYNCED) ||
				isCurrentUser(new Preferences(ctx), tag.getOid());
	}
	
	/**
	 * Returns whether a tag is connected in cloud or not
	 * @param tag
	 * @return true if CONNECTED, else false
	 */
	public static boolean isTagCloudStateConnected(BleTag tag) {
		// The constant is compared first, so a null state gives false.
		return Event.EventType.CONX_EST.getText().equals(tag.getMostRecentState());
	}

}
