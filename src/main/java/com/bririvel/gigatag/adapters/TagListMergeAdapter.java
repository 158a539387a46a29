package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.misc.TagsComparator;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleScanUtility;
import com.bririvel.gigatag.utils.BleTagUtil;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.OptionalLoginUtil;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.entities.Circle;

/**
 * A class to merge ble tag list and section header. This class works pretty
 * much similar as a normal adapters. In addition it contains list item click
 * listener init for list icon clicks.
 * 
 */
public class TagListMergeAdapter extends ArrayAdapter<BleTag> {

    /*
     * Number of View types
     */
    private static final int NUMBER_OF_SECTIONS = 3;
    /*
     * Section header view type
     */
    public static final int TYPE_SECTION_HEADER = 1;
    /*
     * Normal row view type
     */
    public static final int TYPE_NORMAL_VIEW = 2;
    /*
     * A flag to indicate whether sync request is put for all the tags or not.
     */
    private boolean isSyncing = false;
    /*
     * A callback interface to notify listener about any list icon click event
     */
    private OnListIconClickListener onListIconClickListener;
    /*
     * A listener interface to notify when tag list gets populated
     */
    private IListDataChangedListener dataChangedListener;
    /*
     * A list of tag
     */
    protected List<BleTag> tags;
    /*
     * A map of circle which is pending for user's confirmation
     */
    private Map<Long, Circle> pendingCirclesMap;
    /*
     * A map holding the members count used for the tags.
     */
    private Map<Long, Integer> memberCountForTags;

    public TagListMergeAdapter(Context context, List<BleTag> tags) {
        super(context, R.layout.list_beacons_layout, R.id.beacon_friendly_name, tags);
        this.tags = tags;
        // Listeners are picked up only from a context that implements the interfaces. Item click
        // callbacks go to onListIconClickListener, and data change callbacks are skipped when
        // dataChangedListener is absent.
        if (context instanceof OnListIconClickListener) {
            onListIconClickListener = (OnListIconClickListener) context;
        }
        if (context instanceof IListDataChangedListener) {
            dataChangedListener = (IListDataChangedListener) context;
        }
    }

    /**
     * To update memcount in the {@link TagListMergeAdapter}
     * 
     * @param memberCountForTags
     *            a map holding the number of members as value
     */
    public void setMemberCountForTags(Map<Long, Integer> memberCountForTags) {
        this.memberCountForTags = memberCountForTags;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 to count minus 1, so with types
        // 1 and 2 the count must be at least 3. Lowering it would let a type fall outside the
        // range the ListView recycler accepts.
        return NUMBER_OF_SECTIONS;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isSectionHeader() ? TYPE_SECTION_HEADER : TYPE_NORMAL_VIEW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled per row, which keeps section headers
        // from being clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions beyond the list count as disabled, so getItem is never asked for a missing
        // index here.
        if (position < getCount()) {
            return !getItem(position).isSectionHeader();
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows nothing rather than failing.
        return tags != null ? tags.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        BleTag device = getItem(position);

        if (view == null) {
            if (device.isSectionHeader()) {
                view = inflateHeaderView();
            } else {
                view = inflateNormalView();
            }
        }
        switch (getItemViewType(position)) {
        case TYPE_SECTION_HEADER:
            // The holder type is checked because a convertView made for the other row type carries
            // a different holder. Such a row is returned without being bound.
            if (view.getTag() instanceof HeaderViewHolder) {
                HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
                processHeaderView(holder, device);
            }
            break;

        case TYPE_NORMAL_VIEW:
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                processNormalView(holder, view, position, device);
            }
            break;
        default:
            Log.d(TagListMergeAdapter.class.getSimpleName(), "default case for view type");
        }
        return view;
    }

    /**
     * To inflate header view layout.
     * 
     * @return an header view instance
     */
    private View inflateHeaderView() {
        View view;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.list_tag_header_view, null);
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.headerName = (TextView) view.findViewById(R.id.section_header_text);
        view.setTag(holder);
        return view;
    }

    /**
     * To Inflate normal view for the tag list.
     * 
     * @return a normal view instance
     */
    private View inflateNormalView() {
        View view;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.list_beacons_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.beaconFriendlyName = (TextView) view.findViewById(R.id.beacon_friendly_name);
        holder.tagImageView = (ImageView) view.findViewById(R.id.beacon_availability);
        holder.tagBatteryStrengthImageView = (ImageView) view.findViewById(R.id.tag_battery_strength);
        holder.beaconStrengthText = (TextView) view.findViewById(R.id.beacon_signal_strength);
        holder.iconSyncStatus = (ImageView) view.findViewById(R.id.tag_sync_status);
        holder.syncOverlayLayout = (RelativeLayout) view.findViewById(R.id.sync_linearlayout);
        // This listener carries no circle or tag ids, so both stay at -1. Only the sync icon case
        // is reached through it.
        holder.iconSyncStatus.setOnClickListener(new ListIconClickListener());
        holder.invitationActionLayout = view.findViewById(R.id.invitation_action_layout);
        holder.shareIconImageView = (ImageView) view.findViewById(R.id.share_icon_image_view);
        view.setTag(holder);
        return view;
    }

    /**
     * To set data into {@link ViewHolder} for header view
     * 
     * @param holder
     *            header view holder
     * @param device
     *            {@link BleTag} instance
     */
    private void processHeaderView(HeaderViewHolder holder, BleTag device) {
        // Header rows reuse BleTag, with the section title stored as the friendly name.
        String deviceName = device.getFriendlyName();

        if (!StringUtils.isEmpty(deviceName)) {
            holder.headerName.setText(deviceName);
        } else {
            holder.headerName.setText(R.string.unknown_tag);
        }
    }

    /**
     * To update {@link ViewHolder} of normal view. This particular method is
     * provide support for different type of UI based on the presence of tag.
     * 
     * @param holder
     *            normal row view holder
     * @param view
     *            normal view
     * @param position
     *            item position
     * @param device
     *            {@link BleTag} instance
     */
    private void processNormalView(ViewHolder holder, View view, int position, BleTag device) {
        String deviceName = device.getFriendlyName();

        if (!StringUtils.isEmpty(deviceName)) {
            holder.beaconFriendlyName.setText(deviceName);
        } else {
            holder.beaconFriendlyName.setText(R.string.unknown_tag);
        }
        if (device.isInvitationForTagPending()) {
            // A pending invitation can only be shown when its circle can be looked up. Without the
            // map or a circle id, the row is collapsed instead, and a null pendingCirclesMap hides
            // every pending row.
            if (pendingCirclesMap == null || device.getCircles() == null || device.getCircles().isEmpty()) {
                hideCompleteListItem(view);
            } else {
                updateViewForPendingRequest(holder, position, device);
                // Only the first circle of the tag is used for both accept and decline.
                ListIconClickListener listIconClickListener = new ListIconClickListener(device.getCircles().get(0),
                        device.getGTagId());
                view.findViewById(R.id.invitation_accept).setOnClickListener(listIconClickListener);
                view.findViewById(R.id.invitation_decline).setOnClickListener(listIconClickListener);
                restoreHiddenListItem(view);
            }
        } else {
            updateViewForTag(holder, device);
            // Clearing the listeners stops a recycled row from still accepting or declining the
            // invitation it showed before.
            view.findViewById(R.id.invitation_accept).setOnClickListener(null);
            view.findViewById(R.id.invitation_decline).setOnClickListener(null);
            restoreHiddenListItem(view);
        }
    }

    /**
     * Hide complete list item.
     *
     * @param view
     *            item view to hide
     */
    private void hideCompleteListItem(View view) {
        // GONE alone still leaves the recycled row's old layout height. A 1 px height keeps the
        // collapsed row from showing as a blank gap.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        view.setVisibility(View.GONE);
    }

    /**
     * Restore hidden list item view to its original state
     *
     * @param view
     *            item view to restore
     */
    private void restoreHiddenListItem(View view) {
        // Rows are recycled, so a row collapsed for one tag must be returned to WRAP_CONTENT
        // before it shows another. Rows that were never hidden keep their layout params untouched.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * To update {@link ViewHolder} for pending tag. When a pending tag is
     * there, view would be updated for tag {@link ViewHolder#tagImageView},
     * {@link ViewHolder#invitationActionLayout},
     * {@link ViewHolder#beaconStrengthText},
     * {@link ViewHolder#tagBatteryStrengthImageView},
     * {@link ViewHolder#iconSyncStatus},
     * {@link ViewHolder#shareIconImageView} and
     * {@link ViewHolder#tagBatteryStrengthImageView}.
     *
     * @param holder
     *            row view holder
     * @param position
     *            item position
     * @param device
     *            a tag instance
     */
    private void updateViewForPendingRequest(ViewHolder holder, int position, BleTag device) {
        if (pendingCirclesMap != null && device.getCircles() != null && !device.getCircles().isEmpty()) {
            // When no pending circle is found or the owner name is empty, the status text keeps
            // whatever the recycled row last showed.
            Circle circle = pendingCirclesMap.get(device.getCircles().get(0));

            if (circle != null) {
                /* Setting friendly name */
                String friendlyName = circle.getCircleOwnerFriendlyName();
                if (!StringUtils.isEmpty(friendlyName)) {
                    displayTagAsNormal(holder.beaconStrengthText, friendlyName);
                }
            }
        }

        /* Setting tag icon */
        int drawable;
        // Java's remainder keeps the sign of the dividend, so position 0 gives -1 and falls to the
        // default colour. Otherwise the colours cycle from position 1: 1 maroon, 2 orange, 3
        // green, 4 gray, 5 maroon.
        switch ((position - 1) % 4) {
        case 0:
            drawable = R.drawable.tag_maroon;
            break;
        case 1:
            drawable = R.drawable.tag_orange;
            break;
        case 2:
            drawable = R.drawable.tag_green;
            break;
        case 3:
            drawable = R.drawable.tag_gray;
            break;
        default:
            drawable = R.drawable.tag_maroon;
            break;
        }
        ImageUtil.setCustomImage(holder.tagImageView, false, drawable, "");
        holder.invitationActionLayout.setVisibility(View.VISIBLE);
        /* Hiding battery strength */
        updateUIForStateSynced(holder);
        holder.tagBatteryStrengthImageView.setVisibility(View.GONE);
        /* Hiding shared icon */
        holder.shareIconImageView.setVisibility(View.GONE);
    }

    /**
     * To update {@link ViewHolder} for normal tag. When a normal tag is there,
     * view would be updated for tag {@link ViewHolder#tagImageView},
     * {@link ViewHolder#invitationActionLayout},
     * {@link ViewHolder#beaconStrengthText},
     * {@link ViewHolder#tagBatteryStrengthImageView},
     * {@link ViewHolder#iconSyncStatus},
     * {@link ViewHolder#shareIconImageView} and
     * {@link ViewHolder#tagBatteryStrengthImageView}. It provide support to
     * display different type of UI based on tag's presence.
     *
     * @param holder
     *            row view holder
     * @param device
     *            a tag instance
     */
    private synchronized void updateViewForTag(ViewHolder holder, BleTag device) {
        holder.invitationActionLayout.setVisibility(View.GONE);

        Log.i("GFF-705", "Gtag " + device.getgTagDefinition().getBdAddr() + " RSSI " + BleScanUtility.getTagRange(device));
        Log.i("GFF-705", "updateViewForTag MostRecentStateChange    " + new Date(device.getMostRecentStateChange().getTime()));
        Log.i("GFF-705", "updateViewForTag LocalDisconnectTimestamp " + new Date(device.getLocalDisconnectTimestamp()));
        Log.i("GFF-705", "updateViewForTag isTagCloudStateConnected " + BackendUtil.isTagCloudStateConnected(device));
        // Status values not listed here leave the icon, battery and status text as the recycled
        // row last had them.
        switch (BleTagUtil.calculateTagStatus(device)) {
        case CONNECTED_TO_OTHER:
            Log.e("GFF-705", "connected to some other smartphone");
            displayTagAsConnectedToOther(holder, device);
            setBatteryStrenghtForInRangeTag(holder, device);
            break;
        case DISCONNECTED:
            Log.w("GFF-705", "updateViewForTag G-tag disconnected");
            setBatteryStrengthForOutOfRangeTag(holder, device);
            displayTagAsDisconnected(holder, device);
            break;
        case CONNECTED:
            Log.w("GFF-705", "updateViewForTag G-tag connected");
            setBatteryStrenghtForInRangeTag(holder, device);
            displayTagAsConnected(holder, device);
            break;
        default:
            break;
        }

        // Sync status is applied after the connection status. SYNCED and UNREGISRETED share the
        // same display and hide the sync overlay.
        switch (device.getSynStatus()) {
            case SYNCED:
            case UNREGISRETED:
                updateUIForStateSynced(holder);
                break;
            case EDIT_UNSYNCED:
                updateSyncState(holder, true);
                break;
            case ADD_UNSYNCED:
                updateSyncState(holder, false);
                break;
            default:
                Log.d(getClass().getName(), "getView() : Inside default case");
                break;
        }
    }

    /**
     * To show the syncing or unsynced state of a row, depending on whether a
     * sync request is running.
     * 
     * @param holder
     *            {@link ViewHolder}
     * @param isFadeEffect
     *            flag to determine whether transparent effect would required in
     *            UI.
     */
    private void updateSyncState(ViewHolder holder, boolean isFadeEffect) {
        // isSyncing is a single flag for all rows, and setSyncing rebinds the whole list when it
        // changes.
        if (isSyncing) {
            updateUIForStateSyncing(holder, isFadeEffect);
        } else {
            updateUIForStateUnSynced(holder, isFadeEffect);
        }
    }

    /**
     * To manage shared icon of list item. when icon is set to visible, user can
     * see shared icon for that tag.
     *
     * @param holder
     *            view holder for list item
     * @param device
     *            a tag instance
     * @param isDeviceInRange
     *            <code>true</code>, if tag is based on in range UI else
     *            <code>false</code>
     */
    private void manageSharedIcon(ViewHolder holder, BleTag device, boolean isDeviceInRange) {
        if (BackendUtil.isTagShared(getContext(), memberCountForTags, device)) {
            holder.shareIconImageView.setImageResource(isDeviceInRange ? R.drawable.icon_share_in_range
                    : R.drawable.icon_share_not_in_range);
            holder.shareIconImageView.setVisibility(View.VISIBLE);
        } else {
            // Resource id 0 clears the icon, so a recycled row does not keep a share icon from
            // another tag.
            holder.shareIconImageView.setImageResource(0);
            holder.shareIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * To set in range battery strength for a tag
     *
     * @param holder
     *            row view holder
     * @param device
     *            {@link BleTag} instance
     */
    private void setBatteryStrenghtForInRangeTag(ViewHolder holder, BleTag device) {
        switch (BleScanUtility.getTagBatteryStrength(device)) {
        case TAG_NOT_ADDED:
            // An image is always set or cleared in each case, so a recycled row never keeps
            // another tag's battery icon.
            holder.tagBatteryStrengthImageView.setImageDrawable(null);
            break;
        case BATTERY_STRENGTH_1:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_1);
            break;
        case BATTERY_STRENGTH_2:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_2);
            break;
        case BATTERY_STRENGTH_3:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_3);
            break;
        case BATTERY_STRENGTH_4:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_4);
            break;
        case BATTERY_STRENGTH_5:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_5);
            break;
        default:
            holder.tagBatteryStrengthImageView.setImageDrawable(null);
            break;
        }
    }

    /**
     * To set an out of range battery strength for a tag
     * 
     * @param holder
     *            row view {@link ViewHolder}
     * @param device
     *            {@link BleTag} instance
     */
    private void setBatteryStrengthForOutOfRangeTag(ViewHolder holder, BleTag device) {
        switch (BleScanUtility.getTagBatteryStrength(device)) {
        case TAG_NOT_ADDED:
            // Same cases as the in-range variant, but these use the "off" drawables for tags out
            // of range.
            holder.tagBatteryStrengthImageView.setImageDrawable(null);
            break;
        case BATTERY_STRENGTH_1:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_off_1);
            break;
        case BATTERY_STRENGTH_2:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_off_2);
            break;
        case BATTERY_STRENGTH_3:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_off_3);
            break;
        case BATTERY_STRENGTH_4:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_off_4);
            break;
        case BATTERY_STRENGTH_5:
            holder.tagBatteryStrengthImageView.setImageResource(R.drawable.battery_off_5);
            break;
        default:
            holder.tagBatteryStrengthImageView.setImageDrawable(null);
            break;
        }
    }

    /**
     * To add a new tag in the list, or replace it if it is already there
     * 
     * @param tag
     *            {@link BleTag} instance
     */
    public void addDevice(BleTag tag) {
        // Matching relies on BleTag.equals. An equal tag already present is replaced by the new
        // instance at the same index. No notify is sent, so sorting and headers wait for the next
        // notifyDataSetChanged.
        if (!tags.contains(tag)) {
            tags.add(tag);
        } else {
            int index = tags.indexOf(tag);
            tags.set(index, tag);
        }
    }

    /**
     * To replace the tags in the list with the given ones.
     * 
     * @param tagList
     *            a {@link List} containing {@link BleTag} instances
     */
    public void addDevices(List<BleTag> tagList) {
        if (tagList != null) {
            // clear() is overridden to empty the list without notifying. The single notify after
            // addAll then sorts the list and places the headers once. A null argument leaves the
            // list untouched.
            clear();
            tags.addAll(tagList);
            notifyDataSetChanged();
        }
    }

    /**
     * To update RSSI value for all the tags available in the list.
     * 
     * @param scannedTags
     *            a list scan results
     */
    public void updateTagList(List<BleTag> scannedTags) {
        if (tags == null || scannedTags == null) {
            return;
        }
        // Tags missing from the scan get RSSI 0, which isTagDisconnected reads as out of range.
        // Only the RSSI is copied, and the stored instances stay in the list.
        for (BleTag tag : tags) {
            if (scannedTags.contains(tag)) {
                tag.setRssi(scannedTags.get(scannedTags.indexOf(tag)).getRssi());
            } else {
                tag.setRssi(0);
            }
        }
    }

    /**
     * To update a specific tag in currently maintained tag list
     * 
     * @param scannedTag
     *            scan result for a specific tag
     */
    public void updateTag(BleTag scannedTag) {
        if (tags == null || scannedTag == null) {
            return;
        }
        if (tags.isEmpty()) {
            return;
        }
        // Only the RSSI of the stored instance is updated. The scanned object is not put into the
        // list, and no notify is sent.
        if (tags.contains(scannedTag)) {
            Log.e("", "Update tag");
            int index = tags.indexOf(scannedTag);
            tags.get(index).setRssi(scannedTag.getRssi());
        }
    }

    /**
     * To get all the tags available in the adapter
     * 
     * @return {@link List} containing {@link BleTag} instances
     */
    public List<BleTag> getmBleBeacons() {
        // This returns the live list that backs the adapter, section headers included.
        return tags;
    }

    @Override
    public void clear() {
        // Unlike ArrayAdapter.clear, this does not notify the ListView. Callers must notify after
        // changing the contents.
        tags.clear();
    }

    /**
     * Refresh single row for concerned tag instance
     * 
     * @param listView
     *            {@link ListView} instance
     * @param tag
     *            a {@link BleTag} instance of concerned tag
     */
    public void refreshSingleRow(ListView listView, BleTag tag) {
        Log.e("", "refreshSingleRow");
        int position = getPosition(tag);
        if (position >= 0) {
            // Only rows currently on screen have a child view to rebind. Off-screen rows pick up
            // the change when they are next bound.
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                // child views are indexed relative to the first visible row
                View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
                // Rebinding the existing child in place refreshes one row without re-sorting or
                // re-placing headers.
                getView(position, view, listView);
                // Listeners receive the changed position, unlike the full-list callback sent from
                // notifyDataSetChanged.
                if (dataChangedListener != null) {
                    dataChangedListener.onDataChanged(tags, position);
                }
            }
        }
    }

    /**
     * To check whether tag is available or not in the current list.
     * 
     * @return true tag not available or out of range, false tag available
     */
    public boolean isTagDisconnected(BleTag tag) {
        int position = getPosition(tag);
        // A tag absent from the list, or one whose RSSI was set to 0 by the last scan update,
        // counts as disconnected.
        return position < 0 || getItem(position).getRssi() == 0;
    }

    /**
     * To update battery for a particular tag.
     *
     * @param scannedTag
     *            scanned tag instance
     */
    public void updateTagBattery(BleTag scannedTag) {
        if (tags == null || scannedTag == null) {
            return;
        }
        if (tags.isEmpty()) {
            return;
        }
        // Only the battery strength is copied into the stored instance, and no notify is sent.
        if (tags.contains(scannedTag)) {
            Log.e("", "Update tag Battery");
            int index = tags.indexOf(scannedTag);
            tags.get(index).setBatteryStrength(scannedTag.getBatteryStrength());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        Log.e("", "Notify");
        // Every call re-sorts the list and rebuilds the headers before the ListView is told,
        // including calls made by addDevices and setSyncing. Non-registered users sort with no
        // pending circles map and an empty owner id.
        TagsComparator tagsComparator = new TagsComparator(
                (new OptionalLoginUtil(getContext())).isNonRegisteredUser() ? null : pendingCirclesMap,
                (new OptionalLoginUtil(getContext())).isNonRegisteredUser() ? "" :
                        new Preferences(getContext()).getOwnerId(""));
        // Sorting must come before header placement, because headers are inserted by position and
        // would otherwise be moved by the sort.
        Collections.sort(tags, tagsComparator);
        placeSectionHeader();
        super.notifyDataSetChanged();
        // The listener receives the list after sorting and header placement.
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(tags, memberCountForTags);
        }
    }

    /**
     * To place position for section header.
     */
    private void placeSectionHeader() {
        // Old headers are removed as they are met and new ones are inserted before the first tag
        // of each kind, so repeated calls never pile up headers. Each flag allows one header per
        // kind, so a kind is grouped under one header only if sorting left its tags contiguous.
        // For example, [P1, P2, O1, S1] (pending, own, shared) becomes [Invitations, P1, P2, My,
        // O1, Shared, S1].
        boolean isPendingSectionPlaced = false, isMyGtagsPlaced = false, isSharedWithMeTagsPlaced = false;
        ListIterator<BleTag> iterator = tags.listIterator();
        while (iterator.hasNext()) {
            BleTag tag = iterator.next();
            if (tag.isSectionHeader()) {
                iterator.remove();
                continue;
            }
            if (tag.isInvitationForTagPending() && !isPendingSectionPlaced) {
                addSectionHeader(iterator, getContext().getString(R.string.section_header_invitations));
                isPendingSectionPlaced = true;
            } else if (!tag.isInvitationForTagPending()
                    && BackendUtil.isCurrentUserOwnerOfTag(getContext(), tag)
                    && !isMyGtagsPlaced) {
                addSectionHeader(iterator, getContext().getString(R.string.my_gigatags_menu));
                isMyGtagsPlaced = true;
            } else if (!tag.isInvitationForTagPending()
                    && !BackendUtil.isCurrentUserOwnerOfTag(getContext(), tag)
                    && !isSharedWithMeTagsPlaced) {
                addSectionHeader(iterator, getContext().getString(R.string.section_header_shared_tags));
                isSharedWithMeTagsPlaced = true;
            }
        }
    }

    /**
     * To add section header view in the correct position
     * 
     * @param iterator
     *            {@link ListIterator} instance
     * @param headerName
     *            header name
     */
    private void addSectionHeader(ListIterator<BleTag> iterator, String headerName) {
        // The cursor sits just after the tag returned by next(). Stepping back puts it before that
        // tag, so the header is inserted ahead of it. The following next() returns the same tag
        // again, and the loop then continues with the element after it.
        iterator.previous();
        // A header is a plain BleTag marked as a section header. placeSectionHeader removes it
        // again before the next rebuild.
        BleTag headerTag = new BleTag();
        headerTag.setFriendlyName(headerName);
        headerTag.setIsSectionHeader(true);
        iterator.add(headerTag);
        iterator.next();
    }

    /**
     * To configure the default tag view based on its sync status.
     * 
     * @param holder
     *            {@link ViewHolder}
     * @param isFadeEffect
     *            flag to determine whether transparent effect would required in
     *            UI.
     */
    public void updateUIForStateUnSynced(ViewHolder holder, boolean isFadeEffect) {
        // The fade variant, used for EDIT_UNSYNCED, keeps the battery visible under a transparent
        // overlay. The ADD_UNSYNCED variant hides the battery under a transparent white overlay.
        if (isFadeEffect) {
            holder.tagBatteryStrengthImageView.setVisibility(View.VISIBLE);
            holder.syncOverlayLayout.setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent));
        } else {
            holder.tagBatteryStrengthImageView.setVisibility(View.GONE);
            holder.syncOverlayLayout.setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent_white));
        }
        holder.syncOverlayLayout.setVisibility(View.VISIBLE);
        holder.iconSyncStatus.setImageResource(R.drawable.icon_sync_failed);
        // This stops the rotation a recycled row may still run from the syncing state.
        holder.iconSyncStatus.clearAnimation();
    }

    /**
     * To configure the default tag view based on its sync status.
     * 
     * @param holder
     *            {@link ViewHolder}
     * @param isFadeEffect
     *            flag to determine whether transparent effect would required in
     *            UI.
     */
    public void updateUIForStateSyncing(ViewHolder holder, boolean isFadeEffect) {
        // A fresh animation is loaded on every bind, so each syncing row gets its own rotation.
        Animation myRotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        if (isFadeEffect) {
            holder.tagBatteryStrengthImageView.setVisibility(View.VISIBLE);
            holder.syncOverlayLayout.setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent));
        } else {
            holder.tagBatteryStrengthImageView.setVisibility(View.GONE);
            holder.syncOverlayLayout.setBackgroundColor(getContext().getResources().getColor(
                    R.color.transparent_white));
        }
        holder.syncOverlayLayout.setVisibility(View.VISIBLE);
        holder.iconSyncStatus.setImageResource(R.drawable.icon_sync_inprogress);
        holder.iconSyncStatus.startAnimation(myRotation);
    }

    /**
     * To configure the default tag view based on its sync status.
     * 
     * @param holder
     *            {@link ViewHolder}
     */
    public void updateUIForStateSynced(ViewHolder holder) {
        holder.tagBatteryStrengthImageView.setVisibility(View.VISIBLE);
        // Clearing the animation matters even for synced rows, because the view may be reused from
        // a row that was syncing.
        holder.iconSyncStatus.clearAnimation();
        holder.syncOverlayLayout.setVisibility(View.GONE);
    }

    /**
     * To indicate that sync request has put for all the tags.
     * 
     * @param isSyncing
     *            boolean to indicate sync status
     */
    public void setSyncing(boolean isSyncing) {
        // Notifying re-sorts the list and rebinds visible rows, so their sync icons switch between
        // syncing and unsynced.
        this.isSyncing = isSyncing;
        notifyDataSetChanged();
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * To set pending circles map and members count map from view layer.
     * 
     * @param pendingCircles
     *            {@link Map} instance for pending circle
     * @param membersCountMap
     *            {@link Map} instance holding the numbers of members
     */
    public void setPendingAndMembersCirclesMap(Map<Long, Circle> pendingCircles, Map<Long, Integer> membersCountMap) {
        // No notify is sent. The new maps take effect at the next sort or row bind.
        pendingCirclesMap = pendingCircles;
        memberCountForTags = membersCountMap;
    }

    /**
     * To change the UI layout when tag would be in lost state
     *
     * @param textView
     *            TextView to update
     */
    private void displayTagAsLost(TextView textView) {
        textView.setTextColor(getContext().getResources().getColor(R.color.orange));
        textView.setText(R.string.tag_is_lost);
    }

    /**
     * To show a status text in the normal style
     *
     * @param textView
     *            TextView to update
     * @param statusText
     *            status label text
     */
    private synchronized void displayTagAsNormal(TextView textView, String statusText) {
        textView.setTextColor(getContext().getResources()
                .getColor(R.color.dark_grey));
        textView.setText(statusText);
    }

    /**
     * To update the list item for connected tag
     *
     * @param holder
     *            {@link ViewHolder} instance
     * @param device
     *            {@link BleTag} instance
     */
    private void displayTagAsConnected(ViewHolder holder, BleTag device) {
        ImageUtil.setCustomImage(holder.tagImageView, true,
                R.drawable.immediate, device.getgTagDefinition().getBdAddr());

        if (device.isLost()) {
            displayTagAsLost(holder.beaconStrengthText);
        } else {
            displayTagAsNormal(holder.beaconStrengthText,
                    getContext().getString(R.string.label_tag_list_desc_tag_in_range));
        }
        manageSharedIcon(holder, device, true);
    }

    /**
     * To update the list item for a tag which is in-range but connected to some
     * other smartphone
     *
     * @param holder
     *            {@link ViewHolder} instance
     * @param device
     *            {@link BleTag} instance
     */
    private void displayTagAsConnectedToOther(ViewHolder holder, BleTag device) {
        ImageUtil.setCustomImage(holder.tagImageView, true,
                R.drawable.immediate, device.getgTagDefinition().getBdAddr());

        if (device.isLost()) {
            displayTagAsLost(holder.beaconStrengthText);
        } else {
            displayTagAsNormal(holder.beaconStrengthText,
                    StringUtils.getConnectedToOtherText(getContext(), device));
        }

        manageSharedIcon(holder, device, true);
    }

    /**
     * To update the list item for disconnected tag
     *
     * @param holder
     *            {@link ViewHolder} instance
     * @param device
     *            {@link BleTag} instance
     */
    private void displayTagAsDisconnected(ViewHolder holder, BleTag device) {
        ImageUtil.setCustomImage(holder.tagImageView, false,
                R.drawable.out_of_range, device.getgTagDefinition().getBdAddr());

        if (device.isLost()) {
            displayTagAsLost(holder.beaconStrengthText);
        } else {
            displayTagAsNormal(holder.beaconStrengthText,
                    StringUtils.getDisconnectedText(
                            getContext(),
                            BleTagUtil.lastDisconnectTimestamp(device)));
        }

        manageSharedIcon(holder, device, false);
    }

    /**
     * This is the callback interface for various list item icon click in the
     * list.
     * 
     */
    public interface OnListIconClickListener {
        /***
         * To notify listener about the accept invitation
         * 
         * @param circleId
         *            id of the circle
         * @param gtagId
         *            id of tag which is sent inside
         */
        void onAcceptInvitation(long circleId, long gtagId);

        /***
         * To notify listener about the decline invitation
         * 
         * @param circleId
         *            id of the circle
         * @param gtagId
         *            id of tag which is sent inside the request
         */
        void onDeclineInvitation(long circleId, long gtagId);

        /**
         * To notify the listener for sync icon click
         */
        void onSyncIconClick();
    }

    /**
     * View holder for header view
     *
     */
    protected static class HeaderViewHolder {
        TextView headerName;
    }

    /**
     * View holder class for list row representation.
     *
     */
    protected static class ViewHolder {
        TextView beaconFriendlyName;
        TextView beaconStrengthText;
        ImageView tagImageView;
        ImageView tagBatteryStrengthImageView;
        CheckBox selectedCheckBox;
        ImageView shareIconImageView;
        ImageView iconSyncStatus;
        RelativeLayout syncOverlayLayout;
        View invitationActionLayout;
    }

    /**
     * This is a listener class to listen to list item icon clicks
     */
    public class ListIconClickListener implements View.OnClickListener {
        /**
         * -1 marks a listener created without a circle or tag, as used for the sync icon.
         */
        private long circleId = -1;
        private long gtagId = -1;

        public ListIconClickListener() { }

        /**
         * Creates a click listener for list icon
         * @param circleId the id of the circle
         * @param gtagId the id of the tag
         */
        public ListIconClickListener(long circleId, long gtagId) {
            this.circleId = circleId;
            this.gtagId = gtagId;
        }

        @Override
        public void onClick(View view) {
            // One listener class serves the accept, decline and sync icons, and it tells them
            // apart by view id.
            switch (view.getId()) {
            case R.id.invitation_accept:
                onListIconClickListener.onAcceptInvitation(circleId, gtagId);
                break;
            case R.id.invitation_decline:
                onListIconClickListener.onDeclineInvitation(circleId, gtagId);
                break;
            case R.id.tag_sync_status:
                onListIconClickListener.onSyncIconClick();
                break;
            default:
                Log.d(TagListMergeAdapter.class.getSimpleName(), "default case list item click");
            }
        }
    }

    public interface IListDataChangedListener {
        /**
         * To notify that list data has been updated
         * 
         * @param dataList
         *            {@link List} instance holding {@link BleTag}s
         * @param positionChanged
         *            position of list item that changed state
         */
        public void onDataChanged(List<BleTag> dataList, int positionChanged);

        /**
         * To notify that list data has been updated
         * 
         * @param dataList
         *            {@link List} instance holding {@link BleTag}s
         * @param memberCountForTags
         *            {@link Map} holding the numbers of members as values
         */
        public void onDataChanged(List<BleTag> dataList, Map<Long, Integer> memberCountForTags);
    }
}
