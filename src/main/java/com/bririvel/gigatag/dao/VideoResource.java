/*
 * Page resource that pairs a video URL with a page description id.
 */
package com.bririvel.gigatag.dao;

public class VideoResource extends PageResource {
	private String videoUrl;

	/**
	 * The constructor calls the overridden setter, which only assigns the inherited id.
	 */
	public VideoResource(final String videoUrl, final int pageDescriptionId) {
		this.videoUrl = videoUrl;
		this.setPageDescription(pageDescriptionId);
	}

	public String getUrl() {
		return videoUrl;
	}

	public void setUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	protected void setPageDescription(final int pageDescriptionId) {
		this.pageDescriptionId = pageDescriptionId;
	}
}
