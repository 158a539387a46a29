/*
 * Page resource that pairs an image resource id with a page description id.
 */
package com.bririvel.gigatag.dao;

public class ImageResource extends PageResource {
	private int imageResouceId;

	/**
	 * Calling the overridden setter from the constructor works here because the setter only
	 * assigns the inherited field.
	 */
	public ImageResource(final int imageResouceId, final int pageDescriptionId) {
		this.imageResouceId = imageResouceId;
		this.setPageDescription(pageDescriptionId);
	}

	public int getImageResouceId() {
		return imageResouceId;
	}

	public void setImageResouceId(int imageResouceId) {
		this.imageResouceId = imageResouceId;
	}

	@Override
	protected void setPageDescription(final int pageDescriptionId) {
		this.pageDescriptionId = pageDescriptionId;
	}
}
