/*
 * Named group of BleTag objects with a combined online status; it is a plain holder with no logic.
 */
package com.bririvel.gigatag.dao;

import java.util.List;

public class TagGroup {
	private String groupName;
	private List<BleTag> tags;
	/**
	 * Starts as ALL_OFFLINE. The tag list stays null until setTags, and nothing recomputes the
	 * status from the tags.
	 */
	private GROUP_STATUS groupStatus = GROUP_STATUS.ALL_OFFLINE;

	public TagGroup() {
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<BleTag> getTags() {
		return tags;
	}

	public void setTags(List<BleTag> tags) {
		this.tags = tags;
	}

	public GROUP_STATUS getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(GROUP_STATUS groupStatus) {
		this.groupStatus = groupStatus;
	}

	public enum GROUP_STATUS {
		ALL_ONLINE,
		ALL_OFFLINE,
		BOTH
	}
}
