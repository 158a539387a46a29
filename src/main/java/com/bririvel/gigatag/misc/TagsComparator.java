/*
 * Compares BleTag list items in stages: section-header entries go after everything else; other
 * tags are ranked by pending invitation, then by ownership or unsynced state, then by friendly
 * name. compare also rewrites each tag's pending flag from the circle map, so sorting changes the
 * tags themselves.
 */
package com.bririvel.gigatag.misc;

import com.bririvel.gigatag.dao.BleTag;

import java.util.Comparator;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.entities.Circle;

/**
 * Sorts tags before section headers.
 *
 * Tag ordering :
 * 1. Tags with pending sharing invitations
 * 2. Tags owned by logged in user or not yet synced
 * 3. Shared tags
 * Ties are ordered by friendly name.
 */
public class TagsComparator implements Comparator<BleTag> {

    private String oid;
    /**
     * May be null; in that case the tags keep whatever pending flags they already carry.
     */
    private Map<Long, Circle> pendingCirclesMap;

    public TagsComparator(Map<Long, Circle> pendingCirclesMap, String oid){
        this.pendingCirclesMap = pendingCirclesMap;
        this.oid = oid;
    }
    @Override
    public int compare(BleTag tag1, BleTag tag2) {
        int sortingResult;
        if (pendingCirclesMap!=null) {
            // A tag counts as pending only when its first circle is a key of the map; later
            // circles are not checked.
            tag1.setIsInvitationForTagPending(tag1.getCircles() != null && !tag1.getCircles().isEmpty()
                    && pendingCirclesMap.containsKey(tag1.getCircles().get(0)));
            tag2.setIsInvitationForTagPending(tag2.getCircles() != null && !tag2.getCircles().isEmpty()
                    && pendingCirclesMap.containsKey(tag2.getCircles().get(0)));
        }
        if(tag1.isSectionHeader() || tag2.isSectionHeader()){
            // Boolean.compare(false, true) is -1, so a non-header sorts before a header, and two
            // headers compare equal.
            sortingResult = Boolean.compare(tag1.isSectionHeader(),tag2.isSectionHeader());
        } else {
            sortingResult = Boolean.compare(tag1.isInvitationForTagPending(),tag2.isInvitationForTagPending());
            if (sortingResult == 0) {
                sortingResult = sortAmongMyAndSharedTags(tag1, tag2);
            } else {
                // Negated so true sorts first: compare(true, false) gives 1, which is returned as
                // -1.
                sortingResult = -sortingResult;
            }
        }

        return sortingResult;
    }

    private int sortAmongMyAndSharedTags(BleTag tag1, BleTag tag2) {
        boolean isT1UnsynedOrOwnedTag;
        // A tag with no owner id counts as the user's only if its sync status is ADD_UNSYNCED.
        if (tag1.getOid()==null) {
            isT1UnsynedOrOwnedTag = tag1.getSynStatus() == BleTag.STATE.ADD_UNSYNCED;
        } else {
            isT1UnsynedOrOwnedTag = oid.equals(tag1.getOid());
        }
        boolean isT2UnsynedOrOwnedTag;
        if (tag2.getOid()==null) {
            isT2UnsynedOrOwnedTag = (tag2.getSynStatus() == BleTag.STATE.ADD_UNSYNCED);
        } else {
            isT2UnsynedOrOwnedTag = oid.equals(tag2.getOid());
        }
        int sortingResult = Boolean.compare(isT1UnsynedOrOwnedTag, isT2UnsynedOrOwnedTag);

        if (sortingResult == 0) {
            // Case-sensitive String order, so "Z" sorts before "a".
            sortingResult = tag1.getFriendlyName().compareTo(tag2.getFriendlyName());
        } else {
            sortingResult = -sortingResult;
        }
        return sortingResult;
    }
}
