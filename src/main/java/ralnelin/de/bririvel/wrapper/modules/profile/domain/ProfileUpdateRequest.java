package ralnelin.de.bririvel.wrapper.modules.profile.domain;

/**
 * Request for update profile settings.
 */
public class ProfileUpdateRequest {
	/**
	 * True if email notifications should be enabled for this profile.
	 */
	boolean emailActive;

	/**
	 * Sole setting sent as the JSON body of a profile update.
	 */
	public ProfileUpdateRequest(boolean pEmailActive) {
		this.emailActive = pEmailActive;
	}
}
