/*
 * Request body for updating a gtag, in which every field may be null. The enter and leave flags
 * are boxed here, unlike in the create request, so each of them can also be left unset.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.domain;

import android.support.annotation.Nullable;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;

public class GtagUpdateRequest {
	String friendlyName;
	GTagDefinition gtagDefinition;
	Date loss;
	Boolean lost;
	Boolean enterActive;
	Boolean leaveActive;

	public GtagUpdateRequest(@Nullable String friendlyName, @Nullable GTagDefinition gtagDefinition, @Nullable Date loss, @Nullable Boolean lost, @Nullable Boolean enterActive, @Nullable Boolean leaveActive) {
		this.friendlyName = friendlyName;
		this.gtagDefinition = gtagDefinition;
		this.loss = loss;
		this.lost = lost;
		this.enterActive = enterActive;
		this.leaveActive = leaveActive;
	}
}
