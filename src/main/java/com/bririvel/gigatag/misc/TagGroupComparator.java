/*
 * Orders TagGroup items by group name using String.compareTo, which is case-sensitive.
 */
package com.bririvel.gigatag.misc;

import com.bririvel.gigatag.dao.TagGroup;

import java.util.Comparator;

public class TagGroupComparator implements Comparator<TagGroup> {
    @Override
    public int compare(TagGroup tagGroup1, TagGroup tagGroup2) {

       return tagGroup1.getGroupName().compareTo(tagGroup2.getGroupName());

    }
}
