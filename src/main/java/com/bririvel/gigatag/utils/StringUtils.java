/*
 * Static, stateless helpers that test strings and lists for emptiness, validate e-mail text, build
 * status texts for tags, turn an asset file into simple HTML and show non-cancelable information
 * dialogs. The "last seen" text is the most involved path. getDisconnectedText hands any positive
 * timestamp to processTimeInMiliToString. That method uses the platform's relative-time formatting
 * for recognized languages and otherwise counts seconds, minutes and hours itself. Every text
 * comes from the app's string or plural resources, so each text-building method needs a Context or
 * Activity.
 */
package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.LanguageProperty.Language;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for string checks, display texts and common dialogs
 */
public final class StringUtils {

	/**
	 * Shared text tokens for other classes; none of them is used inside this class.
	 */
	public static final String SPACE = " ";
	public static final String NOT = "!";
	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String EQUAL_QUESTION = "=?";
	public static final String OPENING_BRACKET = "(";
	public static final String CLOSING_BRACKET = ")";

    /**
     * Time formats for {@link SimpleDateFormat}
     */
    private static final String TIME_FORMAT_12_HOURS = "hh:mm aa";
    private static final String TIME_FORMAT_24_HOURS = "HH:mm";
    //Need this number for comparison of two date
    private static final long ONE_DAY_IN_MILLIS = (long) 1000 * 60 * 60 * 24;


    private StringUtils(){

	}
	
	/**
	 * Returns true for null, for the empty string and for strings that trim to nothing, such as "
	 * ". The trim drops every character up to U+0020, including tabs and newlines.
	 */
	public static boolean isEmpty(String string){
		if (TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim())){
			return true;
		}
		return false;
	}

    /**
     * Method to process the given timeInMilli to a String which is to be displayed in the list as last seen field
     */
    public static String processTimeInMiliToString(Context context, long timeInMiliSec) {
        StringBuilder lastSeenText = new StringBuilder();
        long now=System.currentTimeMillis();
        long delta=now - timeInMiliSec;
        Locale locale = Locale.getDefault();
        CharSequence dateTimeSequence;
        //Now check whether the timeDelta is less than 24 hours, then there will be no "at"
        for(Language supportedLanguage: Language.values()){
            // The first Language whose toString equals the device's language code decides the
            // format and returns at once. Only when no language matches does the manual fallback
            // further down run.
            if(supportedLanguage.toString().equals(locale.getLanguage())){
                if(delta < ONE_DAY_IN_MILLIS){
                    dateTimeSequence = DateUtils.getRelativeTimeSpanString(timeInMiliSec, now, DateUtils.SECOND_IN_MILLIS);
                    // French relative phrases are lowercased with the device locale, so they
                    // follow the "last seen" label in lower case.
                    if(null != dateTimeSequence && Language.FRENCH.toString().equals(locale.getLanguage())){
                        dateTimeSequence = new StringBuilder(dateTimeSequence.toString().toLowerCase(locale));
                    }
                } else {
                    // Beyond a day, the platform builds a date-and-time phrase with seconds as
                    // minimum resolution, an hour as transition resolution and no format flags.
                    dateTimeSequence = DateUtils.getRelativeDateTimeString(context, timeInMiliSec, DateUtils.SECOND_IN_MILLIS,
                            DateUtils.HOUR_IN_MILLIS, 0);
                    if(Language.NORWEGIAN.toString().equals(locale.getLanguage()) ||
                            Language.NORWEGIAN_NORSK_BOKMAL.toString().equals(locale.getLanguage())||
                            Language.NORWEGIAN_NYNORSK.toString().equals(locale.getLanguage())||
                            Language.DANISH.toString().equals(locale.getLanguage())||
                            Language.GERMAN.toString().equals(locale.getLanguage())){
                        // For Norwegian, Danish and German the localized "at" word goes in front
                        // of the phrase. After the insert below this gives "last seen" + " " +
                        // "at" + " " + phrase.
                        lastSeenText.append(context.getString(R.string.at) + " ");
                    }
                }
                lastSeenText.append(dateTimeSequence.toString());
                lastSeenText.insert(0, context.getString(R.string.last_seen) + " ");
                return lastSeenText.toString();
            }
        }

        Resources res = context.getResources();
        // Fallback for unrecognized languages: delta is cut down step by step to whole seconds,
        // minutes and hours, truncating each time. For example, 150000 ms gives 150 s, which is
        // not below 60, so 150/60 = 2 and the minutes plural is used with count 2.
        delta /= 1000;
        if (delta < 60) {
            lastSeenText.append(res.getQuantityString(R.plurals.seconds, (int) delta, delta+""));
        } else {
            delta /= 60;
            if (delta < 60) {
                lastSeenText.append(res.getQuantityString(R.plurals.minutes, (int) delta, delta+""));
            } else {
                delta /= 60;
                if (delta < 24) {
                    lastSeenText.append(res.getQuantityString(R.plurals.hours, (int) delta, delta+""));
                } else {
                    // From 24 hours on, the device's date format is joined with a time whose
                    // pattern follows the device's 12/24-hour setting. Locale.ENGLISH fixes the
                    // AM/PM markers to English.
                    String date = DateFormat.getDateFormat(context).format(timeInMiliSec);
                    String timeHHMM;
                    if(DateFormat.is24HourFormat(context)){
                        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_24_HOURS, Locale.ENGLISH);
                        timeHHMM = sdf.format(timeInMiliSec);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_12_HOURS, Locale.ENGLISH);
                        timeHHMM = sdf.format(timeInMiliSec);
                    }

                    lastSeenText.insert(0, date + ", " + timeHHMM);
                }
            }
        }

        lastSeenText.insert(0, context.getString(R.string.last_seen) + " ");
        return lastSeenText.toString();
    }

    /**
     * Method to get the hash code used for the notification
     */
    public static int getNotifcationHashCode(BleTag bleTag, BleTagsDatabaseWraper dbDataSource){
        // Adds the tag's hashCode to its database primary key, which is looked up by the tag's BD
        // address; int addition wraps on overflow.
        return (bleTag.hashCode() + dbDataSource
                .getTagPrimaryKey(bleTag.getgTagDefinition().getBdAddr()));
    }

    public static String fetchTextAsHtmlFromAsset(Context context, String filename) {
        try {
            // Reads the asset line by line in the platform default charset and wraps it in html,
            // body and tt tags. Each line ends with a br tag, so "a\nb" becomes
            // "<html><body><tt>a<br>b<br></tt></body></html>".
            InputStream in = context.getAssets().open(filename);
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            total.append("<html><body><tt>");
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
                total.append("<br>");
            }
            total.append("</tt></body></html>");
            in.close();
            return total.toString();
        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged, and the method returns the empty
            // string rather than partial text.
            Log.e("", "", e); // Log any exception here, but don't crash on it
        }

        return "";
    }

    public static void showFeatureUnavailableDialog(Activity activity) {
        // All three dialog helpers follow one pattern. Each builds an InfoDialogFragment with a
        // title and message from resources, makes it non-cancelable and shows it under the "info"
        // tag through the activity's fragment manager.
        InfoDialogFragment errorDlg = new InfoDialogFragment();
        errorDlg.setResourcesForDialog(activity.getString(R.string.INFO),
                activity.getString(R.string.feature_unavailable), 0, null);
        errorDlg.setCancelable(false);
        errorDlg.show(activity.getFragmentManager(), "info");
    }


    public static final boolean isValidEmail(String emailId) {
        // Blank input returns false before the platform e-mail pattern is tried, and the whole
        // string must match that pattern.
        if (!isEmpty(emailId)) {
            return Patterns.EMAIL_ADDRESS.matcher(emailId).matches();
        } else {
            return false;
        }
    }

    public static void showConnectionErrorDialog(Activity activity) {
        InfoDialogFragment errorDlg = new InfoDialogFragment();
        errorDlg.setResourcesForDialog(activity.getString(R.string.error),
                activity.getString(R.string.frag_status_no_connection), 0, null);
        errorDlg.setCancelable(false);
        errorDlg.show(activity.getFragmentManager(), "info");
    }

    public static void showGenericApiErrorDialog(Activity activity) {
        InfoDialogFragment errorDlg = new InfoDialogFragment();
        errorDlg.setResourcesForDialog(activity.getString(R.string.error),
                activity.getString(R.string.generic_api_error), 0, null);
        errorDlg.setCancelable(false);
        errorDlg.show(activity.getFragmentManager(), "info");
    }
    
    public static boolean isEmpty(List<?> list){
    	if(list == null || list.isEmpty()){
    		return true;
    	}else{
    		return false;
    	}
    }

    public static String getConnectedToOtherText(Context ctx,BleTag tagAtLastRefresh){
        String tagStatus = tagAtLastRefresh.getMostRecentConnectionWithFriendlyName();
        StringBuilder connectedToStr = new StringBuilder();
        connectedToStr.append(ctx.getString(R.string.connected_to)).append(" ");
        // The ternary's else branch takes the whole concatenation. An empty status gives only the
        // "other device" text. A non-empty status is shown, followed by the "other device" text in
        // brackets when it equals the user's nickname from Preferences.
        connectedToStr.append(isEmpty(tagStatus)?ctx.getString(R.string.other_device):tagStatus
                + (new Preferences(ctx).getUserNickname("").equals(tagStatus)?" ("+ctx.getString(R.string.other_device)+")":""));
        return connectedToStr.toString();
    }

    public static String getDisconnectedText(Context ctx,long timeStamp){
        // Zero or negative timestamps yield the out-of-range description instead of a "last seen"
        // time.
        if(timeStamp >0){
            return processTimeInMiliToString(ctx, timeStamp);
        } else {
            return ctx.getString(R.string.tag_out_of_range_sub_desc);
        }
    }

    /**
     *
     * @param obj - a number (Double,Float or Integer) or null
     * @return if obj is 0 or null then true else false
     */
    public static boolean isZero(Object obj) {
        // Each check uses equals with a boxed zero of the matching type. A Double or Float -0.0
        // therefore gives false, and so does an unlisted type such as Long 0L, because it is
        // compared with Integer 0.
        if(obj != null) {
            if(obj instanceof Double) {
                return obj.equals(0.0d);
            } else if(obj instanceof Float) {
                return obj.equals(0.0f);
            } else {// yet to check for other type
                return obj.equals(0);
            }
        } else {
            return true;
        }
    }

    /**
     * Method to setup share member count string.
     * @param memberCount member count for display
     */
    public static String getShareMemberCountString(Context context, int memberCount) {
        String replaceText;

        // Zero and one use fixed strings. Any other count, negatives included, replaces every "%@"
        // in the multiple-members text, so 5 turns each "%@" into "5".
        if (memberCount == 0) {
            replaceText = context.getString(R.string.member_count_0);
        } else if (memberCount == 1) {
            replaceText = context.getString(R.string.member_count_1);
        } else {
            replaceText = context.getString(R.string.member_count_multiple);
            replaceText = replaceText.replace("%@", String.valueOf(memberCount));
        }
        return replaceText;
    }
}
