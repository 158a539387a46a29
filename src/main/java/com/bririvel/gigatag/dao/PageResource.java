/*
 * Abstract base that holds a page description id; reading it is shared, and subclasses decide how
 * it is set.
 */
package com.bririvel.gigatag.dao;

public abstract class PageResource {

	protected int pageDescriptionId;

	public int getPageDescription() {
		return pageDescriptionId;
	}
	protected abstract void setPageDescription(final int pageDescriptionId);
}
